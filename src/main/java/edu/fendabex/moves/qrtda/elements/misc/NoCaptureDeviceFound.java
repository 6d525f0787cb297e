package edu.fendabex.moves.qrtda.elements.misc;

/**
 * Thrown when no camera can be found for frame capture.
 */
public class NoCaptureDeviceFound extends Exception
{
    public NoCaptureDeviceFound()
    {
        super("No capture device found");
    }
}
