/*
 * Advertises a JmDNS service of type QRIMAGERECEIVER_SERVICE on a port the system picks, and
 * accepts TCP connections on a daemon listener thread. Each accepted socket goes to a pool of 10
 * workers, and each worker decodes one image with ImageIO and puts it on the shared queue inQ. A
 * separate queue-reader thread takes images off inQ one at a time, sets each as the pipeline's
 * only start and iterates the pipeline, so handleNextData emits it downstream. turnOn and turnOff
 * switch advertising and receiving together, and the setters act only when the state actually
 * changes.
 */
package edu.fendabex.moves.qrtda.elements;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.gui.JmDnsQRReceiverPanel3;
import edu.fendabex.moves.qrtda.elements.misc.ElementCategory;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionLong;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionShort;
import edu.fendabex.moves.qrtda.elements.misc.ElementHandle;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Receive a BufferedImage of a QR code by advertising a jmdns service, run a socket, and read the image
  * once it starts sending.  Forward the image on in the pipe.
  */
public class JmDnsQRReceiver3 extends QRFlowLink  <BufferedImage, BufferedImage>
{
    public static final String QRIMAGERECEIVER_SERVICE  = "_qrimagereceiver_service._tcp.local.";
    @ElementHandle              public static String          handleStr        = "JmDns QRReceiver";
    @ElementCategory            public static PipeCategory    category         = PipeCategory.IMAGE_SOURCE;
    @ElementDescriptionLong     public static String          descriptionLong  = "Receive QR image over lan through JmDns discovery at " + QRIMAGERECEIVER_SERVICE;
    @ElementDescriptionShort    public static String          descriptionShort = "Receive QR image over lan through JmDns discovery";

    private JmDnsQRReceiverPanel3 myGui;
    /**
     * These flags hold the current state so that the setters start or stop work only on a change;
     * calling setAdvertising(true) twice does not create a second listener thread.
     */
    boolean isAdvertising        = false;
    boolean isReceivingEnabled   = false;

    /**
     * Incremented on each emitted image and used only to number the log lines.
     */
    int count = 0;
    JmDnsListenerThread jmdnsThread;

    ExecutorService executor;

    public JmDnsQRReceiver3(TdaEnvironment env, ReadyListener lis)
    {
        super(handleStr, env, lis);
    }

    @Override
    protected BufferedImage handleNextData() throws NoSuchElementException
    {
        // starts holds the single-image list that QueueReaderThread set just before it called
        // iterate, so next() returns that image.
        env.postLog("QJmDnsQRReceiver3(" + count++ + ") emitd bufferedimage", getPipeline());
        return starts.next();
    }

    @Override
    public boolean hasOnOffSwitch()
    {
        return true;
    }
    
    @Override
    public void turnOff()
    {
        setAdvertising(false);
        setReceivingEnabled(false);
    }
    
    @Override
    public void turnOn()
    {
        setAdvertising(true);
        setReceivingEnabled(true);
    }
    
    //==========================================================
    //============= advertising an jmdns service ===============
    //==========================================================

    public void setAdvertising(boolean onOff)
    {
        if (isAdvertising != onOff)
            startStopAdvertising(onOff);
        
        isAdvertising = onOff;
    }
    
    public void setReceivingEnabled(boolean yesNo)
    {
        if (isReceivingEnabled != yesNo)
            startStopReceiving(yesNo);
        
        isReceivingEnabled = yesNo;
    }
            
    private void startStopAdvertising(boolean start)
    {
        if ( (!start) && (jmdnsThread != null))
        {
            jmdnsThread.kill();
            jmdnsThread = null;
            // The pool is shut down here, so startStopAdvertising's other branch must build a new
            // one before any connection can be handed to readImage.
            executor.shutdown();  // its threads end; turning on again sets up a new pool
        }
        else
        {
            // The pool is created before the listener thread because that thread starts in its own
            // constructor and may call readImage, which needs executor, as soon as a connection
            // arrives.
            setupThreadPool();

            // No start call is needed, because the JmDnsListenerThread constructor starts the
            // thread itself.
            jmdnsThread = new JmDnsListenerThread();
        }
    }

    private void setupThreadPool()
    {
        executor = Executors.newFixedThreadPool(10);        
    }

    /**
     * Owns the server socket and the JmDNS registration; its run loop ends only when accept
     * throws, which kill forces by closing the socket.
     */
    class JmDnsListenerThread extends Thread
    {
        ServerSocket ssock;
        JmDNS jmdns;
        boolean killed = false;

        public JmDnsListenerThread()
        {
            setPriority(Thread.NORM_PRIORITY);
            // As a daemon thread it does not keep the JVM alive when the application exits.
            setDaemon(true);
            super.start();
        }

        @Override
        public void run()
        {
            try
            {
                ssock = new ServerSocket(0, 10);  //use any port, recover with ssock.getLocalPort()
                // The responder is bound to the local host's address, and the advertised service
                // points at that host.
                jmdns = JmDNS.create(InetAddress.getLocalHost());
                env.postLog("Listening for connections on port " + ssock.getLocalPort(), getPipeline());
                // The service carries the port the system chose, so a sender that discovers the
                // service can connect without a fixed port.
                ServiceInfo svc = ServiceInfo.create(QRIMAGERECEIVER_SERVICE, "QR Image Receiver", ssock.getLocalPort(), "A service which receives QR Images");
                jmdns.registerService(svc);

                while (true)
                {
                    Socket connectionSock = ssock.accept();
                    env.postLog("Connection established with " + connectionSock, getPipeline());
                    // The socket goes to the pool so the accept loop is not held up while one
                    // sender's image is still being read.
                    readImage(connectionSock);
                }
            }
            catch (IOException ex)
            {
                // kill sets killed before it closes the server socket, so the exception that
                // accept then throws is treated as a normal shutdown and is not logged.
                if (killed)
                    return;  // kill closed the server socket
                final Logger logger = LoggerFactory.getLogger(JmDnsQRReceiver3.class);
                logger.error("JMDnsQRReceiver3 exception: ", ex);
                String err = "JmDnsQRReceiver3 exception: " + ex.getClass().getSimpleName() + ": " + ex.getLocalizedMessage();
                System.err.println(err);
                env.postLog(err, getPipeline());
            }
        }

        public void kill()
        {
            // Acts only once run has created jmdns. Setting jmdns to null afterwards makes a
            // second kill do nothing.
            if (jmdns != null)
            {
                jmdns.unregisterAllServices();
                try {jmdns.close();} catch (IOException x) {}
                jmdns = null;
                killed = true;
                try {ssock.close();} catch (IOException x) {}
                interrupt();
            }
        }
    }
    
    
    //==========================================================
    //============= Receive image through the socket ===========
    //==========================================================

    private void startStopReceiving(boolean start)
    {
        // The ready indicator follows the receiving state, not the advertising state.
        showReady(start);
        if (start)
            startQueueReader();
        else
            stopQueueReader();
    }

    /**
     * Each connection carries exactly one image, and the worker closes the socket after reading
     * it.
     */
    private void readImage(Socket sock)
    {
        Runnable t = new ReceiverThread(sock);
        executor.execute(t);
    }

    /**
     * Reads one image from one socket and queues it. Any failure, including an unrecognised
     * format, is logged, and the finally block closes the socket on every path.
     */
    class ReceiverThread implements Runnable
    {
        Socket sock;
        JmDNS jmdns;
        boolean killed = false;

        public ReceiverThread(Socket sock)
        {
            this.sock = sock;
        }
        
        @Override
        public void run()
        {
            try
            {
                InputStream ins = sock.getInputStream();
                ImageInputStream iis = ImageIO.createImageInputStream(ins);

                Iterator itr = ImageIO.getImageReaders(iis);

                // Ensures that some ImageIO reader recognises the stream's format before reading;
                // otherwise the exception path logs the failure and nothing is queued.
                if (! itr.hasNext())
                    throw new Exception("no readers");

                BufferedImage bi = ImageIO.read(iis);
                // inQ has no capacity bound, so put does not block the worker.
                inQ.put(bi);

                ins.close();
                sock.close();
            }
            catch (Exception ex)
            {
                final Logger logger = LoggerFactory.getLogger(JmDnsQRReceiver3.class);
                logger.error("JmDnsQRReceiver2 exception: ", ex);
                System.err.println("JmDnsQRReceiver3 exception: " + ex.getClass().getSimpleName() + ": " + ex.getLocalizedMessage());
            }
            finally
            {
                try {sock.close();} catch (IOException x) {}
            }
        }
    }

    /**
     * Unbounded queue shared by the pool workers, which add images, and QueueReaderThread, which
     * removes them. Images that arrive while receiving is off stay here until the reader is
     * started again.
     */
    LinkedBlockingQueue inQ = new LinkedBlockingQueue();

    private void startQueueReader()
    {
        // Ensures that only one reader thread runs; a new one is created only after the old one
        // has cleared inQReaderThread on interruption.
        if (inQReaderThread == null)
        {
            inQReaderThread = new QueueReaderThread();
            inQReaderThread.start();
        }
    }

    private void stopQueueReader()
    {
        // The interrupt makes take throw InterruptedException, and the thread then clears
        // inQReaderThread so that startQueueReader can create a fresh one.
        if (inQReaderThread != null)
            inQReaderThread.interrupt();
    }

    Thread inQReaderThread;
    class QueueReaderThread extends Thread
    {
        public QueueReaderThread()
        {
            setPriority(Thread.NORM_PRIORITY);
            setDaemon(true);
        }

        @Override
        public void run()
        {
            try
            {
                while (true)
                {
                    // Blocks until a worker queues an image, so images are pushed in the order
                    // they arrived.
                    BufferedImage bi = (BufferedImage)inQ.take();
                    ArrayList list = new ArrayList();
                    list.add(bi);
                    // Each image becomes the pipeline's entire start list before iterate runs, so
                    // one image at a time passes through handleNextData and on downstream.
                    getPipeline().setStarts(list);
                    getPipeline().iterate();
                }
            }
            catch (InterruptedException ex)
            {
                inQReaderThread = null;
            }
        }
    }
    
    
    //===================================================================
    //============= Standard methods for QRTDA framework  ===============
    //===================================================================
    
	@Override
	public JComponent getGui()
	{
        // The panel is built on first request and reused afterwards.
        if (myGui == null)
           myGui = new  JmDnsQRReceiverPanel3(env, this);
        
        return myGui;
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
