package stubs.camera;

import com.github.sarxos.webcam.Webcam;

import edu.fendabex.moves.qrtda.Main;

import java.io.File;
import java.util.Arrays;

/**
 * STAND-IN for a camera on machines without one: starts the program with FolderWebcamDriver as
 * the webcam driver, so the camera frames are the image files of a folder.
 *
 * Usage: FolderCameraLauncher IMAGEFOLDER [program arguments]
 */
public class FolderCameraLauncher
{
    public static void main(String[] args) throws Exception
    {
        if(args.length < 1)
        {
            System.err.println("Usage: " + FolderCameraLauncher.class.getName() + " IMAGEFOLDER [program arguments]");
            System.exit(1);
        }
        Webcam.setDriver(new FolderWebcamDriver(new File(args[0])));
        Main.main(Arrays.copyOfRange(args, 1, args.length));
    }
}
