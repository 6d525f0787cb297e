package edu.fendabex.moves.qrtda.elements;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.misc.NoCaptureDeviceFound;

/**
 * Grabs camera frames on its own thread and feeds each one to the pipeline of the given link.
 */
public interface FrameGrabberRunnable
{
    void beginGrab(TdaEnvironment env, QRFlowLink<?, ?> qlink) throws NoCaptureDeviceFound;

    void stopGrab();

    void setThreadPriority(int prior);

    void setMrlOrName(String mrl);

    void setSleepTime(long time);
}
