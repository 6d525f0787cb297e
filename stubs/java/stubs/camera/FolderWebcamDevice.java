package stubs.camera;

import com.github.sarxos.webcam.WebcamDevice;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * STAND-IN for a camera device on machines without one: each frame is the next image file of a
 * folder, in name order and starting again after the last, scaled to the resolution set.
 */
public class FolderWebcamDevice implements WebcamDevice
{
    /** VGA, and the 1440 (4:3) size the program's grabber sets before it opens the camera */
    private static final Dimension[] RESOLUTIONS = { new Dimension(640, 480), new Dimension(1920, 1440) };

    private final String name;
    private final File[] images;
    private Dimension resolution = RESOLUTIONS[0];
    private int nextImage = 0;
    private boolean open = false;

    /**
     * @param name the camera name
     * @param images the image files served as frames, in order
     */
    public FolderWebcamDevice(String name, File[] images)
    {
        this.name = name;
        this.images = images;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public Dimension[] getResolutions()
    {
        return RESOLUTIONS;
    }

    @Override
    public synchronized Dimension getResolution()
    {
        return resolution;
    }

    @Override
    public synchronized void setResolution(Dimension size)
    {
        resolution = size;
    }

    /**
     * @return the next image file, scaled to the resolution; null if the camera is closed or the
     * file can't be read
     */
    @Override
    public synchronized BufferedImage getImage()
    {
        if(!open)
            return null;
        File f = images[nextImage];
        nextImage = (nextImage + 1) % images.length;
        try
        {
            BufferedImage img = ImageIO.read(f);
            if(img == null)
                return null;
            BufferedImage frame = new BufferedImage(resolution.width, resolution.height, BufferedImage.TYPE_INT_RGB);
            Graphics g = frame.createGraphics();
            g.drawImage(img, 0, 0, resolution.width, resolution.height, null);
            g.dispose();
            return frame;
        }
        catch(IOException ex)
        {
            return null;
        }
    }

    @Override
    public synchronized void open()
    {
        open = true;
    }

    @Override
    public synchronized void close()
    {
        open = false;
    }

    @Override
    public void dispose()
    {
        close();
    }

    @Override
    public synchronized boolean isOpen()
    {
        return open;
    }
}
