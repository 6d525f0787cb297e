package edu.fendabex.moves.qrtda.elements;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.misc.ElementCategory;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionLong;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionShort;
import edu.fendabex.moves.qrtda.elements.misc.ElementHandle;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.NoSuchElementException;

import javax.swing.JComponent;

/**
 * Takes text from the command line as a source
 *
 */
public class TextFromCommandLineSource extends QRFlowLink<Object, String>
{
    ////// static properties ////////
    @ElementHandle
    public static String handleStr = "Text from command line source";
    
    @ElementCategory
    public static PipeCategory category = PipeCategory.TEXT_SOURCE;
    
    @ElementDescriptionLong
    public static String descriptionLong = "Take text input from command line and pipe it";
    
    @ElementDescriptionShort
    public static String descriptionShort = "Text from command line";
    ///////////////////////////

    private BufferedReader br;

    public TextFromCommandLineSource(TdaEnvironment env, ReadyListener lis)
    {
        super(handleStr, env, lis);
    }
    
    /**
     * Return the specific GUI for this handler node. This element is
     * no-op for headless operation, so it has no GUI in either version
     * @return Null
     */
    @Override
    public JComponent getGui()
    {
        // With no panel, the element has no controls in either GUI or headless mode.
        return null;
    }

    /**
     * Initialize queue etc. to ensure handleNextData gets called
     */
    @Override
    public void initialize()
    {
        // handleNextData never reads the queue, so this single empty start only makes the pipeline
        // pull once. Its content is never used.
        getPipeline().setStarts(Arrays.asList(""));
        // This call blocks until a non-empty line is typed on the console.
        getPipeline().next(); // insure first call to handleNextData()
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
        String line = null;
        
        try
        {
            // One reader over System.in serves every call, so the lines it has buffered are kept.
            if(br == null)
                br = new BufferedReader(new InputStreamReader(System.in));
            while(true)
            {
                System.out.println("Enter text to encode (Return delimits):");
                line = br.readLine();
                // At the end of input there is nothing left to encode.
                if(line == null)
                    throw new IOException("end of input");
                // Empty lines are prompted for again. A line of spaces has length above zero and
                // is accepted.
                if(line.length() > 0)
                    break;
            }
        }
        catch (IOException ex)
        {
            System.err.println("IOException when reading from command line: " + ex.getLocalizedMessage());
            // Any read error, or the end of input, ends the whole JVM with status 1, not just
            // this element.
            System.exit(1);
        }
        
        return line;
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
