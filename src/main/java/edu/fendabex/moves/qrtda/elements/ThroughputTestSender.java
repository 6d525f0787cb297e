package edu.fendabex.moves.qrtda.elements;

import edu.fendabex.moves.qrtda.PerformanceLogger;
import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.gui.ThroughputTestSenderPanel;
import edu.fendabex.moves.qrtda.elements.misc.ElementCategory;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionLong;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionShort;
import edu.fendabex.moves.qrtda.elements.misc.ElementHandle;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;

import java.util.Arrays;
import java.util.NoSuchElementException;

import javax.swing.JComponent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Takes text from a timer thread emitting strings
 * of sequential letters of a given length.
 *
 * Data format is:
 * 
 *   header character-field delimiter length-field delimiter data-field
 *
 * Length field includes entire string, header and fields and the
 * delimiters.
 * 
 */
public class ThroughputTestSender extends QRFlowLink<String, String>
{
    // Logging: use pre-instantiated logging object for performance
    private final Logger  logger = LogManager.getLogger(ThroughputTestSender.class.getName());
    
    
    /**
     * Header and delimiter are the same "~", so split() yields an empty first element.
     * CHARFIELD=1, LENFIELD=2 and DATAFIELD=3 depend on that.
     */
    public static String MSG_HEADER = "~", MSG_DELIMITER = "~";
    public static int DEFAULT_MSG_LENGTH = 512; // bytes
    public static String DEFAULT_MSG_LENGTH_S = "512"; // bytes
    private ThroughputTestSenderPanel myGui;

    public static class ThroughputTestInfo 
    {
        public int len;
        public char character;
    }
    
    ////// static properties ////////
    @ElementHandle
    public static String handleStr = "Throughput test send element";
    
    @ElementCategory
    public static PipeCategory category = PipeCategory.TEXT_SOURCE;
    
    @ElementDescriptionLong
    public static String descriptionLong = "One half of a throughput test application, sends text and displays statistics";
    
    @ElementDescriptionShort
    public static String descriptionShort = "Throughput sender";
    ///////////////////////////

    private Thread runThread;

    
    public ThroughputTestSender(TdaEnvironment env, ReadyListener lis)
    {
        super("Throughput sender", env, lis);
    }
    
    /**
     * Return the specific GUI for this handler node
     * @return GUI element
     */
    @Override
    public JComponent getGui()
    {
        if(this.myGui == null)
            this.myGui = new ThroughputTestSenderPanel(this.env, this);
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
        return dataQueue().next();
    }
    
    public void start()
    {
        PerformanceLogger.logThroughputTestStart(logger, null);

        if(runThread == null)
        {
            runThread = new Thread(new handler());
            runThread.setPriority(Thread.NORM_PRIORITY);
            runThread.start();
        }
    }
    
    public void stop()
    {
        PerformanceLogger.logThroughputTestStop(logger, null);

        Thread ending = runThread;
        if(ending != null)
        {
            killed = true;
            ending.interrupt();
            // The thread clears runThread and killed as it ends, so a start right after this
            // begins a new thread.
            try {ending.join();} catch (InterruptedException ex) {}
        }
    }
    
    private volatile boolean killed = false;
    
    class handler implements Runnable
    {
        @Override
        public void run()
        {
            // Only the killed flag ends this loop. The interrupt from stop just cuts the sleep
            // short, and the swallowed exception leads back to the flag check.
            while(!killed)
            {
                try
                {
                    String txt = getNextText();
                    getPipeline().setStarts(Arrays.asList(txt));
                    getPipeline().iterate();
                    Thread.sleep(myGui.getSleepMs());
                }
                catch (InterruptedException ex)
                {
                }
            }
            // Clearing both lets start create a new thread. Calling start while a thread still
            // exists only logs.
            runThread = null;
            killed = false;
        }
    }
    
    private final StringBuilder sb = new StringBuilder();
    private static final char c[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private int c_idx = 0;
    private static final int CHARFIELD = 1, LENFIELD = 2, DATAFIELD=3;
    
    private char getNextChar()
    {
        // The letters cycle A..Z and then back to A, matching the wrap that isInSequence accepts.
        char ch = c[c_idx++];
        if(c_idx >= c.length)
            c_idx = 0;
        return ch;
    }
    
    /**
     * Return next string in sequence, e.g. ~A~512~AAA..., ~B~512~BBB....etc. New string length is set by user in gui
     */
    private String getNextText()
    {
        char ch = getNextChar(); // fill character for this packet

        sb.setLength(0);
        sb.append(MSG_HEADER);
        sb.append(ch);
        sb.append(MSG_DELIMITER);
        // The length field is the full packet size, header included. For size 512, "~A~512~" is 7
        // characters, so 505 copies of A follow and the total is 512.
        sb.append(myGui.getPacketSize());
        sb.append(MSG_DELIMITER);

        // If the packet size is smaller than the header, n is negative and no data is appended.
        // The string is then longer than its length field, and the receiver rejects it.
        int n = myGui.getPacketSize() - sb.length();
        
        for(int i = 0; i < n; i++)
            sb.append(ch);
        
        return sb.toString();
    }
    
    /**
     * Check whether second comes after first, or wraps from the
     * last letter of the sequence back to the first
     * @param first
     * @param second
     * @return True if in sequence, else false
     */
    public static boolean isInSequence(char first, char second)
    {
        // Only the next letter counts: A then C returns false, as do equal letters.
        if(second == first + 1)
            return true;
        
        // Otherwise only the wrap from the last letter to the first counts
        return ((first == c[c.length-1] && second == c[0]));
    }
    
    /**
     * Check for length and data characters
     * @param s Data member received
     * @return Length and fill character of the packet
     * @throws Exception if the data is malformed
     */
    public static ThroughputTestInfo parseReceivedData(String s) throws Exception
    {
        // split drops trailing empty strings. A packet with no data characters therefore has no
        // DATAFIELD element, and reading it throws ArrayIndexOutOfBoundsException.
        String sa[] = s.split(MSG_DELIMITER);
        
        // One is for the single character field. For "~A~512~" this is 1+1+1+3+1 = 7.
        int overhead = MSG_HEADER.length() + 1 + MSG_DELIMITER.length() + sa[LENFIELD].length() + MSG_DELIMITER.length(); 
        
        ThroughputTestInfo ret = new ThroughputTestInfo();
        
        // A length field that is not numeric throws NumberFormatException. The receiver treats it
        // as a parse error.
        ret.len         = Integer.parseInt(sa[LENFIELD]);
        ret.character   = sa[CHARFIELD].charAt(0);
        
        int datafieldlen = sa[DATAFIELD].length();
        
        if(datafieldlen + overhead != ret.len)
            throw new Exception("Bad data format");
        
        // Every data character must match the character field
        for(int i = 0; i < datafieldlen; i++)
        {
            char ch = sa[DATAFIELD].charAt(i);
            if(ch != ret.character )
                throw new Exception("Bad data character");
        }
        
        return ret;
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
}
