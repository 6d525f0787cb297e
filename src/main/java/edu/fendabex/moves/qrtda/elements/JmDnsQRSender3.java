/*
 * Discovers image receivers over JmDNS and sends each image passing through the pipeline to the
 * receivers selected in the panel. The constructor creates a JmDNS instance and registers a
 * listener for the receiver's service type; each newly found service is added to the panel unless
 * it is already listed. In handleNextData, if the panel's sending switch is on, the image is
 * PNG-encoded and written over a new TCP connection to each selected receiver. The image is always
 * returned unchanged to the next element.
 */
package edu.fendabex.moves.qrtda.elements;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.gui.JmDnsQRSender3Panel;
import edu.fendabex.moves.qrtda.elements.misc.ElementCategory;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionLong;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionShort;
import edu.fendabex.moves.qrtda.elements.misc.ElementHandle;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Receive a buffered image, capture the jmdns listener(s), and send the image
 *  to those listeners.
 *  Only if sending is turned on in the gui, other wise just forward the bufferedimage out
 */
public class JmDnsQRSender3 extends QRFlowLink<BufferedImage, BufferedImage>
{
    @ElementHandle              public static String           handleStr        = "JmDns QRSender";
    @ElementCategory            public static PipeCategory     category         = PipeCategory.IMAGE_SINK;
    @ElementDescriptionLong     public static String           descriptionLong  = "Send QR image over lan through JmDns discovery at _qrimagereceiver_service._tcp.local.";
    @ElementDescriptionShort    public static String           descriptionShort = "Send QRimage over lan through JmDns discovery";

    private JmDnsQRSender3Panel myGui;
    
    boolean isSendingEnabled = false;  

    /**
     * Created once, by the constructor, and kept for the element's lifetime.
     */
    JmDNS jmdns;
    SvcListener svcListener;

    final Logger logger = LoggerFactory.getLogger(JmDnsQRSender3.class);

    public JmDnsQRSender3(TdaEnvironment env, ReadyListener lis)
    {
        super(handleStr, env, lis);
        // Discovery starts as soon as the element is built, before turnOn is called, so receivers
        // can be listed and selected in advance.
        startStopJmdnsListener(true);
    }

    @Override
    protected BufferedImage handleNextData() throws NoSuchElementException
    {
        BufferedImage bi = starts.next();
        // Sending is decided by the panel's switch state; setSendingEnabled keeps that switch in
        // step with the isSendingEnabled field.
        if (myGui.isSendingEnabled())
        {
            List<ServiceInfo> lis = myGui.getSelected();
            // Sends go one receiver at a time on the calling thread. sendBufferedImage catches its
            // own exceptions, so a failing receiver is logged and the remaining receivers are
            // still tried.
            for (ServiceInfo si : lis)
            {
                sendBufferedImage(bi, si);
            }
        }
        return bi;
    }

    /**
     * Connects to the first IPv4 address and the port that the service advertised, and writes one
     * PNG image per connection, matching the one image per connection that JmDnsQRReceiver3 reads.
     * A service without an IPv4 address makes the array access throw, and that is logged like any
     * other failure.
     */
    private void sendBufferedImage(BufferedImage bi, ServiceInfo si)
    {
        // Closing the image stream leaves the socket open, so the socket is closed here.
        try (Socket sock = new Socket(si.getInet4Addresses()[0], si.getPort()))
        {
            OutputStream outs = sock.getOutputStream();
            ImageOutputStream ios = ImageIO.createImageOutputStream(outs);
            
            // PNG is lossless, so the QR module edges reach the receiver exactly as they were
            // generated.
            Iterator itr = ImageIO.getImageWritersByFormatName("png");
            if (! itr.hasNext())
                throw new Exception("no readers");

            ImageWriter iw = (ImageWriter)itr.next();
            iw.setOutput(ios);
            iw.write(bi);
            
            // Flushing and closing the image stream pushes every buffered byte onto the socket
            // before the try block closes the socket.
            ios.flush();
            ios.close();
        }
        catch (Exception ex)
        {
            String msg = "Exception sending through FTPClient: " + ex.getClass().getSimpleName() + ": " +   ex.getLocalizedMessage();
            logger.error(msg);
            env.postLog(msg, getPipeline());
        }
    }

    private void startStopJmdnsListener(boolean start)
    {
        // The null check limits this element to one JmDNS instance. If creation fails, the error
        // is posted to the log and jmdns stays null, so no receivers are discovered.
        if (jmdns == null)
        {
            try {jmdns = JmDNS.create();}
            catch (IOException ex)
            {
                env.postLog("Error creating JmDNS object", getPipeline());
                return;
            }

            // Uses the receiver's own service-type constant, so both sides advertise and browse
            // the same type.
            jmdns.addServiceListener(JmDnsQRReceiver3.QRIMAGERECEIVER_SERVICE, svcListener = new SvcListener());
        }
    }

    @Override
    public void setPipeIndex(int idx)
    {
        ((JmDnsQRSender3Panel)getGui()).setPipeIndex(idx);
    }

    class SvcListener implements ServiceListener
    {
        @Override
        public void serviceAdded(ServiceEvent event)
        {
            System.out.println("Service added");
            // Looks up the full ServiceInfo by type and name; alreadyHave prevents the same
            // receiver from being listed twice in the panel.
            ServiceInfo si = event.getDNS().getServiceInfo(event.getType(), event.getName());
            if (! alreadyHave(si))
                myGui.addReceiver(event.getDNS().getServiceInfo(event.getType(), event.getName()));
        }

        @Override
        public void serviceRemoved(ServiceEvent event)
        {
            // Only prints a message, so a receiver that disappears stays listed in the panel.
            System.out.println("Service removed");
        }

        @Override
        public void serviceResolved(ServiceEvent event)
        {
            System.out.println("Service resolved");
        }
    }

    private boolean alreadyHave(ServiceInfo si)
    {
        // Goes through getGui so the panel exists even if the listener fires before anything else
        // has requested the GUI.
        return ((JmDnsQRSender3Panel)getGui()).hasReceiver(si);
    }

    @Override
    public JComponent getGui()
    {
        if (myGui == null)
           myGui = new  JmDnsQRSender3Panel(env, this);
        
        return myGui;
    }
    
    @Override
    public boolean hasOnOffSwitch()
    {
        return true;
    }
    
    @Override
    public void turnOff()
    {
        setSendingEnabled(false);
    }
    
    @Override
    public void turnOn()
    {
        setSendingEnabled(true);
    }
    
    public void setSendingEnabled(boolean selected)
    {
        // The ready indicator changes only on a real transition, while the panel's switch is
        // updated on every call.
        if (isSendingEnabled != selected)
            startStopSending(selected);
        
        isSendingEnabled = selected;
        ((JmDnsQRSender3Panel)getGui()).setSendingEnabled(selected);
    }
            
    private void startStopSending(boolean selected)
    {
        showReady(selected);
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
