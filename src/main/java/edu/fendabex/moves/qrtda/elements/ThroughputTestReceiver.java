package edu.fendabex.moves.qrtda.elements;

import edu.fendabex.moves.qrtda.PerformanceLogger;
import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.gui.ThroughputTestReceiverPanel;
import edu.fendabex.moves.qrtda.elements.misc.ElementCategory;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionLong;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionShort;
import edu.fendabex.moves.qrtda.elements.misc.ElementHandle;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;

import java.util.NoSuchElementException;

import javax.swing.JComponent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Takes text from the pipeline and computes and displays
 * information about how its being received.
 *
 */
public class ThroughputTestReceiver extends QRFlowLink<String, String>
{
    // Logging: use pre-instantiated logging object for performance
    private final Logger  logger = LogManager.getLogger(ThroughputTestReceiver.class.getName());
    
    ////// static properties ////////
    @ElementHandle
    public static String handleStr = "Throughput test receive element";
    
    @ElementCategory
    public static PipeCategory category = PipeCategory.TEXT_SINK;
    
    @ElementDescriptionLong
    public static String descriptionLong = "One half of a throughput test application, receives text and displays stats and other info";
    
    @ElementDescriptionShort
    public static String descriptionShort = "Throughput test receiver";
    ///////////////////////////

    private ThroughputTestReceiverPanel myGui;
    
    public ThroughputTestReceiver(TdaEnvironment env, ReadyListener lis)
    {
        super("Throughput Rcv.", env, lis);
        setHandle(ThroughputTestReceiver.descriptionShort);
    }
    
    /**
     * Return the specific GUI for this handler node
     * @return GUI element
     */
    @Override
    public JComponent getGui()
    {
        if(this.myGui == null)
            this.myGui = new ThroughputTestReceiverPanel(this);
        return this.myGui;
    }
    
    /**
     * Take data off the data queue, process it, and return
     * a new data item for passing to the next node on the pipeline.
     * 
     * @return New data item for the next node in pipeline
     * @throws NoSuchElementException 
     */
    @Override
    protected String handleNextData() throws NoSuchElementException
    {
        String txt = dataQueue().next();
        ThroughputTestSender.ThroughputTestInfo ret;
        
        try
        {
            // A packet that fails to parse is logged, leaves the stats unchanged, and sends ""
            // downstream in place of the received text.
            ret = ThroughputTestSender.parseReceivedData(txt);
            updateStats(ret);
            return txt;
        }
        catch (Exception ex)
        {
            env.postLog("ThroughputTestReceiver: error parsing data: " + ex.getLocalizedMessage(), getPipeline());
            return "";
        }
    }

    
    /**
     * Return the category assigned to this element
     * @return category based on position in food-chain
     */
    @Override
    public PipeCategory getCategory()
    {
        return category;
    }
    
    /**
     * Return short descriptive text for this element,
     * suitable for an onMouseOver tooltip or the center
     * of a diagram box. 
     * 
     * @return Text
     */
    @Override
    public String getShortDescription()
    {
        return descriptionShort;
    }
    
    /**
     * Return long descriptive text suitable for describing
     * this element in detail, e.g. in Help
     * @return Text
     */
    @Override
    public String getLongDescription()
    {
        return descriptionLong;
    }
    
    
    /**************************************************************************
     * Stats
     */
    private Long    startTime     = null;
    private long    bytesReceived = 0L;
    private long    packetsReceived  = 0L;
    private float   packetRate    = 0F;  // in packets/s;
    private float   throughput    = 0F;  // in bytes/s
    private int     dropped       = 0;
    
    /**
     * Compute statistics and pass them to GUI
     * @param info parsed length and fill character of the received packet
     */
    private void updateStats(ThroughputTestSender.ThroughputTestInfo info)
    {
        // The first packet only starts the clock. Its bytes are not counted, and because
        // checkDropped is not reached, lastChar stays unset for it.
        if((startTime) == null) // first time
        {
            startTime = System.currentTimeMillis();
            return;
        }
        
        // A packet out of sequence is counted as dropped and left out of both rates.
        if(checkDropped(info))
            return;
        
        long nowTime = System.currentTimeMillis();
        long elapsed = nowTime - startTime;
        
        this.packetsReceived++;
        this.bytesReceived += info.len;
        
        // For example, 10 packets of 512 bytes over 2000 ms give 5 packets/s and 2560 bytes/s. The
        // division is done in float, so an elapsed time of 0 yields Infinity rather than an
        // exception.
        this.packetRate = (this.packetsReceived * 1000F) / elapsed ;
        this.throughput = (this.bytesReceived * 1000F) / elapsed ;
        
        updateGui();
        updateLog();
    }
    
    private Character lastChar = null;
    /**
     * Compute how many frames are missing from stream and handle the gui
     */
    private boolean checkDropped(ThroughputTestSender.ThroughputTestInfo info)
    {
        boolean ret = false;
        
        if(lastChar != null)
        {
            char lastch = lastChar.charValue();

            if(!ThroughputTestSender.isInSequence(lastch, info.character))
            {
                // A lower letter that is not the Z-to-A wrap counts the letters skipped across the
                // wrap (Y then B drops Z and A). A higher letter counts the letters skipped (B then
                // D drops C); a repeat adds 0.
                if(lastch > info.character)
                {
                    dropped += 'Z' - lastch + info.character - 'A';
                }
                else
                {
                    dropped += Math.max(0, info.character - lastch - 1);
                }
                PerformanceLogger.logDroppedPackets(logger, dropped);
                myGui.setDroppedFrames(dropped);
                
                ret = true;
            }
        }
        
        // lastChar is updated even for a dropped packet, so the next packet is compared against
        // this one.
        lastChar = info.character;
        
        return ret;
    }
    
    public void resetStats()
    {
        // lastChar is cleared too, so a reset starts a fresh sequence.
        PerformanceLogger.logMeasureReset(logger, null);
        
        this.startTime     = null;
        this.lastChar      = null;
        this.bytesReceived = 0L;
        this.packetsReceived  = 0L;
        this.packetRate    = 0F;
        this.dropped       = 0;
        this.throughput    = 0F;

        updateGui();
    }
    
    /**
     * myGui is set only once getGui has been called.
     */
    private void updateGui()
    {
        myGui.setThroughput(throughput);
        myGui.setDroppedFrames(dropped);
        myGui.setPacketRate(packetRate);
    }
    
    private void updateLog()
    {
        PerformanceLogger.logThroughput(logger, throughput);
        PerformanceLogger.logPacketRate(logger, packetRate);
    }
}
