package edu.fendabex.moves.qrtda.elements;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.misc.ElementCategory;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionLong;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionShort;
import edu.fendabex.moves.qrtda.elements.misc.ElementHandle;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.NoSuchElementException;

/**
* Accepts a buffered image, checks whether it has a decodable QR image
in it and only passes on valid images. Does not guarantee that the BufferedImage
is not weird in some way that will foil later pipes.
*/
public class QRImageFilter extends QRFlowLink<BufferedImage, BufferedImage> {
    @ElementHandle public static String handleStr = "Filter recognized QR images";  
    @ElementCategory public static PipeCategory category = PipeCategory.QR_DECODING;
    @ElementDescriptionLong public static String descriptionLong = "Filter received images and only pass valid QR images";
    @ElementDescriptionShort public static String descriptionShort = "BufferedImage->valid QR buffered image";
    
    public QRImageFilter(TdaEnvironment env, ReadyListener lis) {
        super(handleStr, env, lis);
    }

    /**
     * Accept an image, see how much damage was done ;-)
     * 
     * @return image if it's deemed valid for further processing
     * @throws NoSuchElementException 
     */
    @Override
    protected BufferedImage handleNextData() throws NoSuchElementException {
        // This traps/skips null data; see comments in QRGenerator 
        while (true) {
            // Null images are skipped, and an empty queue ends the loop with
            // NoSuchElementException.
            BufferedImage image = dataQueue().next();
            if (image == null) {
                continue;
            }
            
            env.postLog("QRImageFilter recvd img: "+image.hashCode(), getPipeline());
            LuminanceSource source = new BufferedImageLuminanceSource(image);
            // The bitmap is built only for the trial decode below and is not passed on.
            BinaryBitmap bm = new BinaryBitmap(new HybridBinarizer(source));
            
            HashMap<DecodeHintType, Object> hints = new HashMap<>();
            // TRY_HARDER spends more time searching, so fewer real QR images are rejected.
            hints.put(DecodeHintType.TRY_HARDER, true);
            QRCodeReader rdr = new QRCodeReader();
            String msg = null;
            
            // This is a trial decode to check image validity; the decoded result is not used,
            // images that fail to decode are logged and skipped.
            try {
                // The decoded text is discarded; the original BufferedImage is what goes
                // downstream.
                rdr.decode(bm, hints);
                return image;
            } catch (NotFoundException ex) {
                // Only these three decode failures are caught; any other exception propagates out
                // of the pipe.
                msg = "Image not detected";
                
            } catch (ChecksumException ex) {
                msg = "Image analysis shows checksum exception";
            } catch (FormatException ex) {
                msg = "Image analysis shows format exception";
            } 
            // A rejected image is logged and the loop takes the next one, so nothing is emitted
            // for it.
            env.postLog(msg, getPipeline());    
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
