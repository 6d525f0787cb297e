/*
 * Reads each upstream file path into a BufferedImage with ImageIO, such as the paths the directory
 * watcher emits. Files that can't be read are logged and skipped, and the next path is taken, so
 * the link emits only images that were successfully read.
 */
package edu.fendabex.moves.qrtda.elements;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.misc.ElementCategory;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionLong;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionShort;
import edu.fendabex.moves.qrtda.elements.misc.ElementHandle;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

import javax.imageio.ImageIO;

//*****************************************************//
/** 
* Accepts an image file path, returns the image read from it.
*/
public class QRImageFromFile extends QRFlowLink<String, BufferedImage>  {
    @ElementHandle public static String handleStr = "QR BufferedImage from file";  
    @ElementCategory public static PipeCategory category = PipeCategory.QR_DECODING;
    @ElementDescriptionLong public static String descriptionLong = "Receives image file path, reads and creates BufferedImage";
    @ElementDescriptionShort public static String descriptionShort = "String path -> BufferedImage";
    
    public QRImageFromFile(TdaEnvironment env, ReadyListener lis) {
        super(handleStr, env, lis);
    }

    /**
     * Get path to image file that has been delivered. Open and create the BufferedImage object.
     * @return buffered image
     * @throws NoSuchElementException 
     */
    @Override
    protected BufferedImage handleNextData() throws NoSuchElementException {
        // Unlike the other links, a null path is not skipped; new File(null) throws
        // NullPointerException.
        while (true) {  // Unreadable files are logged and skipped
            String path = dataQueue().next();
            env.postLog("QRImageFromFile rcvd path: "+path, getPipeline());
            File file = new File(path);
            try {
                BufferedImage bi = ImageIO.read(file);
                // ImageIO.read returns null when no installed reader recognizes the file format,
                // so that case falls through to the log line below instead of returning.
                if (bi != null) {
                    return bi;
                }
            } catch (IOException ioe ) {
                // After an IOException both this message and the generic one below are logged,
                // then the loop reads the next path; a missing file, for example, gives two log
                // lines and no output.
                env.postLog("QRImageFromFile exception : "+ioe.getLocalizedMessage(), getPipeline());
            }
            env.postLog("QRImageFromFile exception : could not read image file", getPipeline());
        }
    }
    
 
    

    @Override
    public PipeCategory getCategory() {
        return category;
    }

    @Override
    public String getShortDescription() {
        return descriptionShort;
    }
 
    @Override
    public String getLongDescription() {
        return descriptionLong;
    }
}
