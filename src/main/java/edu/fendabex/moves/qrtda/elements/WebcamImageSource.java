/*
 * Camera source element. Turning it on builds a WebcamCaptureLibraryFrameGrabber from the camera
 * name and frame interval options and starts it; the grabber feeds frames into this element's
 * pipeline, and handleNextData passes each frame on unchanged. initialize turns it on at once.
 * turnOn and turnOff are synchronized and share the grabber field. That field is non-null only
 * after a successful start, so a repeated turnOn starts no second grabber.
 */
package edu.fendabex.moves.qrtda.elements;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.misc.ElementCategory;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionLong;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionShort;
import edu.fendabex.moves.qrtda.elements.misc.ElementHandle;
import edu.fendabex.moves.qrtda.elements.misc.NameDefault;
import edu.fendabex.moves.qrtda.elements.misc.NoCaptureDeviceFound;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.QrtdaParameter;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;

import java.awt.image.BufferedImage;
import java.util.NoSuchElementException;

/**
 * Starts a WebcamCaptureLibraryFrameGrabber, which feeds each camera frame into this element's
 * pipeline; the frames are passed on as they come.
 */
public class WebcamImageSource extends QRFlowLink<BufferedImage, BufferedImage>
{
    @ElementHandle
    public static String handleStr = "Camera frame source";
    @ElementCategory
    public static PipeCategory category = PipeCategory.IMAGE_SOURCE;
    @ElementDescriptionLong
    public static String descriptionLong = "Grabs camera frames, options: camera name, frame interval, output BufferedImage";
    @ElementDescriptionShort
    public static String descriptionShort = "Camera->BufferedImage";

    public static final String CAMERANAMEOPTION = "cameraname";
    public static final String FRAMEINTERVALOPTION = "cameraframeinterval";

    /**
     * TdaEnvironment reads these static QrtdaParameter fields to seed option defaults, so
     * cameraname starts out empty and cameraframeinterval starts at 1000.
     */
    @QrtdaParameter
    public static final NameDefault camName = new NameDefault(CAMERANAMEOPTION, "camera name (empty: the default camera)", "", String.class, "name");
    @QrtdaParameter
    public static final NameDefault interval = new NameDefault(FRAMEINTERVALOPTION, "milliseconds between frames", 1000, Number.class, "ms");

    private FrameGrabberRunnable grabber;

    public WebcamImageSource(TdaEnvironment env, ReadyListener lis)
    {
        super(handleStr, env, lis);
    }

    @Override
    protected BufferedImage handleNextData() throws NoSuchElementException
    {
        // Frames arrive already as BufferedImage, so each one is returned as taken.
        return dataQueue().next();
    }

    @Override
    public void initialize()
    {
        turnOn();
    }

    @Override
    public boolean hasOnOffSwitch()
    {
        return true;
    }

    @Override
    public synchronized void turnOn()
    {
        if(grabber != null)
            return;
        String name = env.getOptionValue(CAMERANAMEOPTION);
        WebcamCaptureLibraryFrameGrabber grab = new WebcamCaptureLibraryFrameGrabber();
        // A missing or empty option is passed to the grabber as null instead of a name.
        grab.setMrlOrName(name == null || name.isEmpty() ? null : name);
        // The interval must parse as a long. A value such as "1000.5", or a missing option, throws
        // NumberFormatException out of turnOn.
        grab.setSleepTime(Long.parseLong(env.getOptionValue(FRAMEINTERVALOPTION)));
        try
        {
            grab.beginGrab(env, this);
            // The grabber is kept only after beginGrab returns. A failed start leaves the field
            // null, so a later turnOn tries again.
            grabber = grab;
            showReady(true);
        }
        catch(NoCaptureDeviceFound ex)
        {
            // A missing camera is reported, not thrown. With a null component the error dialog has
            // no parent window.
            env.postError("Camera frame source: " + ex.getLocalizedMessage(), null);
            showReady(false);
        }
    }

    @Override
    public synchronized void turnOff()
    {
        // The null check lets turnOff run when nothing was started; in either case the element
        // then shows not ready.
        if(grabber != null)
            grabber.stopGrab();
        grabber = null;
        showReady(false);
    }

    @Override
    public PipeCategory getCategory()
    {
        return category;
    }

    @Override
    public String getShortDescription()
    {
        return descriptionShort;
    }

    @Override
    public String getLongDescription()
    {
        return descriptionLong;
    }
}
