package stubs.camera;

import com.github.sarxos.webcam.WebcamDevice;
import com.github.sarxos.webcam.WebcamDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for a camera on machines without one: a webcam-capture driver whose only device serves
 * the image files (png, jpg) of a folder as its frames. A folder without images gives no device,
 * as a machine without a camera does.
 */
public class FolderWebcamDriver implements WebcamDriver
{
    private final File folder;

    /**
     * @param folder the folder whose image files are served as frames
     */
    public FolderWebcamDriver(File folder)
    {
        this.folder = folder;
    }

    @Override
    public List<WebcamDevice> getDevices()
    {
        List<WebcamDevice> lis = new ArrayList<>();
        File[] images = folder.listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(png|jpe?g)"));
        if(images != null && images.length > 0)
        {
            Arrays.sort(images);
            lis.add(new FolderWebcamDevice("Folder camera " + folder.getAbsolutePath(), images));
        }
        return lis;
    }

    @Override
    public boolean isThreadSafe()
    {
        // The device's methods are synchronized, so the library may call them from any thread.
        return true;
    }
}
