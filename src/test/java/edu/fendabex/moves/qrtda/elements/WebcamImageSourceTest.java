/*
 * Checks the webcam image source against a folder-backed webcam driver from the test stubs. With
 * an empty folder the source must report on System.err that no device was found and mark itself
 * not ready. With picture files it must push frames, cycling through the files, at the configured
 * interval until it is turned off. Frames are caught by a sink link placed after the source in a
 * two-element pipeline.
 */
package edu.fendabex.moves.qrtda.elements;

import static org.junit.jupiter.api.Assertions.*;

import com.github.sarxos.webcam.Webcam;
import com.tinkerpop.pipes.util.Pipeline;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import stubs.camera.FolderWebcamDriver;

/**
 * The grabber keeps the camera it found in a static field, so the no-camera case runs first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WebcamImageSourceTest
{
    @Test
    @Order(1)
    void noCameraPostsError(@TempDir Path dir) throws Exception
    {
        // The folder is an empty temporary directory, so the driver offers no camera.
        Webcam.setDriver(new FolderWebcamDriver(dir.toFile()));
        // The flag starts true, so the assertion proves the source reported not ready through the
        // callback.
        boolean[] ready = {true};
        WebcamImageSource src = new WebcamImageSource(new TdaEnvironment(new String[0]), (link, r) -> ready[0] = r);
        src.setPipeline(new Pipeline<>(src));
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        // System.err is swapped for a buffer during initialize so the message can be searched, and
        // the finally block restores it even if initialize throws.
        System.setErr(new PrintStream(err, true));
        try
        {
            src.initialize();
        }
        finally
        {
            System.setErr(oldErr);
        }
        assertTrue(err.toString().contains("No capture device found"), err.toString());
        assertFalse(ready[0]);
    }

    @Test
    @Order(2)
    void folderFramesFlowAtTheInterval(@TempDir Path dir) throws Exception
    {
        ImageIO.write(image(Color.RED), "png", dir.resolve("a.png").toFile());
        ImageIO.write(image(Color.BLUE), "png", dir.resolve("b.png").toFile());
        // The driver is set after both files are written, so it finds both pictures.
        Webcam.setDriver(new FolderWebcamDriver(dir.toFile()));
        // Frames are requested every 300 ms.
        TdaEnvironment env = new TdaEnvironment(new String[] {"-cameraframeinterval", "300"});
        BlockingQueue<BufferedImage> frames = new LinkedBlockingQueue<>();
        BlockingQueue<Long> times = new LinkedBlockingQueue<>();
        WebcamImageSource src = new WebcamImageSource(env, null);
        // This minimal link records each frame and its arrival time on thread-safe queues, because
        // frames arrive on another thread, and then passes the frame on.
        QRFlowLink<BufferedImage, BufferedImage> sink = new QRFlowLink<>("sink", env, null)
        {
            @Override
            protected BufferedImage handleNextData()
            {
                BufferedImage bi = dataQueue().next();
                times.add(System.currentTimeMillis());
                frames.add(bi);
                return bi;
            }

            @Override
            public PipeCategory getCategory()
            {
                return PipeCategory.IMAGE_SINK;
            }

            @Override
            public String getShortDescription()
            {
                return "";
            }

            @Override
            public String getLongDescription()
            {
                return "";
            }
        };
        // Both links get the pipeline before initialize starts the source.
        Pipeline<BufferedImage, BufferedImage> pipe = new Pipeline<>(src, sink);
        src.setPipeline(pipe);
        sink.setPipeline(pipe);
        src.initialize();
        long last = 0;
        // Red, then blue, then red again: the third frame shows the source returning to the first
        // file.
        for(Color c : new Color[] {Color.RED, Color.BLUE, Color.RED})
        {
            // The poll waits up to 5 seconds; if it returns null, the test fails at getWidth.
            BufferedImage bi = frames.poll(5, TimeUnit.SECONDS);
            long t = times.take();
            // The 40x30 pictures arrive as 1920x1440 frames, so the centre pixel at (960, 720)
            // tests the colour of the enlarged frame.
            assertEquals(1920, bi.getWidth());
            assertEquals(1440, bi.getHeight());
            assertEquals(c.getRGB(), bi.getRGB(960, 720));
            if(last != 0)
                assertTrue(t - last >= 290 && t - last < 1000, "frame gap " + (t - last));
            last = t;
        }
        // The test waits 100 ms for any frame already in flight, clears the queue, then waits 700
        // ms, more than two intervals, during which no frame may arrive.
        src.turnOff();
        Thread.sleep(100);
        frames.clear();
        Thread.sleep(700);
        assertTrue(frames.isEmpty());
    }

    /**
     * Builds a solid 40x30 picture of one colour for the driver to serve.
     */
    private static BufferedImage image(Color c)
    {
        BufferedImage bi = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics g = bi.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 40, 30);
        g.dispose();
        return bi;
    }
}
