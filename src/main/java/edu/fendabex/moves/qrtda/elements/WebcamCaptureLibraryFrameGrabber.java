package edu.fendabex.moves.qrtda.elements;

import com.github.sarxos.webcam.Webcam;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.misc.NoCaptureDeviceFound;
import edu.fendabex.moves.qrtda.elements.misc.QRWebcamResolutions;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

/**
 * Grabs frames from a webcam on a background thread and feeds them to the pipeline
 *
 */
public class WebcamCaptureLibraryFrameGrabber implements FrameGrabberRunnable, Runnable
{   
    private long sleepTime = 1000; // millisecs for sleep between captures
    
    private TdaEnvironment env;
    private QRFlowLink<?, ?> qlink;
    private String mrlOrName;
    private int threadPriority = Thread.NORM_PRIORITY;
    private Thread thread;
    
    private static Webcam webcam;
   
    private String className = WebcamCaptureLibraryFrameGrabber.class.getSimpleName();
    
    public WebcamCaptureLibraryFrameGrabber() {}
    
    /**
     * 
     * @param mrlOrName Name of the video device for capture
     * @param sleepTime millisecs between captures
     * @param threadPriority priority of the capture thread
     * @param env
     * @throws NoCaptureDeviceFound 
     */
    public WebcamCaptureLibraryFrameGrabber(String mrlOrName, long sleepTime, int threadPriority, TdaEnvironment env) throws NoCaptureDeviceFound
    {
        // qlink stays null until beginGrab supplies it.
        this();
        this.mrlOrName = mrlOrName;
        this.sleepTime = sleepTime;
        this.threadPriority = threadPriority;
        this.env = env;
    }

    @Override
    public void beginGrab(TdaEnvironment env, QRFlowLink<?, ?> qlink) throws NoCaptureDeviceFound
    {
        this.env = env;
        this.qlink = qlink;
        
        // The camera is static. Once one instance has found it, mrlOrName on later instances is
        // ignored.
        if(webcam == null) // camera is shared by all instances; look it up only once
        {
            if(mrlOrName == null)
            {
                webcam = Webcam.getDefault();
            }
            else
            {
                webcam = findCam();
            }
            
            if(webcam == null)
                throw new NoCaptureDeviceFound();
        }
        
        // The custom sizes must be registered before setViewSize so that the 1440 size is
        // accepted. The view size must also be set before open, because the library refuses to
        // change resolution on an open camera.
        webcam.setCustomViewSizes(QRWebcamResolutions.HERO4_RESOLUTIONS);
        
        Dimension dim = QRWebcamResolutions.R1440_43;
        
        webcam.setViewSize(dim);
        
        webcam.open();
        
        env.postLog(className + ": camera = " + webcam.getName(), qlink.getPipeline());
        env.postLog(className + ": image size set to " + dim.width + "x"+dim.height, qlink.getPipeline());
        
        thread = new Thread(this, className+" thread");
        thread.setPriority(threadPriority);
        // This thread does not keep the JVM alive.
        thread.setDaemon(true); // kill when app terminates
        thread.start();
    }
    
    private Webcam findCam()
    {
        List<Webcam> lis = Webcam.getWebcams();
        
        for(Webcam cam : lis)
        {
            if(mrlOrName.equals(cam.getName()))
                return cam;
        }
        
        // An unmatched name falls back to the default camera. beginGrab throws only when no camera
        // is found at all.
        return Webcam.getDefault();
    }

    @Override
    public void stopGrab()
    {
        if(thread != null)
            thread.interrupt();
        thread = null;
        
        // The shared camera is closed but its static reference is kept, so the next beginGrab
        // reopens the same device.
        if(webcam != null)
            webcam.close();
    }

    @Override
    public void run()
    {
        try
        {
            while(true)
            {
                long lastGrabAt = System.currentTimeMillis();
                BufferedImage bi = webcam.getImage();
                
                boolean success = (bi != null);
                
                if(success)
                {
                    // Each captured frame is one start for the pipeline, fed from this capture
                    // thread.
                    qlink.getPipeline().setStarts(Arrays.asList(bi));
                    qlink.getPipeline().iterate();
                }
                else
                    env.postLog(className + ": Couldn't read frame", qlink.getPipeline());

                // Back off on rate if pipeline exec starts to take longer than grab rate
                long nowTime = System.currentTimeMillis();
                // The sleep is at least sleepTime, and longer when a pass was slow. For sleepTime
                // 1000 and a grab plus pipeline pass of 1500 ms, it sleeps 1500 ms.
                Thread.sleep(Math.max(sleepTime,  nowTime - lastGrabAt));
            }
        }
        catch (InterruptedException ex)
        {
            // Interruption from stopGrab is the only way this loop ends. A beginGrab since then has
            // put its own thread in the field, which stays.
            if(thread == Thread.currentThread())
                thread = null;
        }
    }

    @Override
    public void setThreadPriority(int prior)
    {
        this.threadPriority = prior;
    }

    @Override
    public void setMrlOrName(String mrl)
    {
      this.mrlOrName = mrl;
    }

    @Override
    public void setSleepTime(long time)
    {
        this.sleepTime = time;
    }
}
