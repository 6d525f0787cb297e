/*
 * Converts each upstream BufferedImage into a ZXing BinaryBitmap, which the next link receives.
 * The image is wrapped in a BufferedImageLuminanceSource, which is handed to a HybridBinarizer.
 * The QR content is not decoded here.
 */
package edu.fendabex.moves.qrtda.elements;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.misc.ElementCategory;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionLong;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionShort;
import edu.fendabex.moves.qrtda.elements.misc.ElementHandle;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;

import java.awt.image.BufferedImage;
import java.util.NoSuchElementException;

//*****************************************************//
/** 
* Accepts images, outputs binarized image.
*/
public class QRImageDecoder extends QRFlowLink<BufferedImage, BinaryBitmap>  {
    @ElementHandle public static String handleStr = "Native image from BufferedImage";  
    @ElementCategory public static PipeCategory category = PipeCategory.QR_DECODING;
    @ElementDescriptionLong public static String descriptionLong = "BufferedImage->BinaryBitmap";
    @ElementDescriptionShort public static String descriptionShort = "BufferedImage->BinaryBitmap";
    
    public QRImageDecoder(TdaEnvironment env, ReadyListener lis) {
        super(handleStr, env, lis);
    }

    /**
     * Main method of ZXing image processing. Wrap BufferedImage into a LuminanceSource, and
     * binarize the image; this is the result that is returned.
     * 
     * @return binary image bitmap
     * @throws NoSuchElementException 
     */
    @Override
    protected BinaryBitmap handleNextData() throws NoSuchElementException {
        // This traps/skips null data; see comments in QRGenerator
        while (true) {
            // Null inputs are skipped by looping; a non-null image gives a result on the first
            // pass, and when upstream runs out, next() throws NoSuchElementException.
            BufferedImage image = dataQueue().next();
            if (image == null) {
                continue;
            }
            // Only the image's hash code is logged, the same way QRImageFilter logs it, so an
            // entry can be matched to the same object there.
            env.postLog("QRImageDecoder recvd img: "+image.hashCode(), getPipeline());
            LuminanceSource source = new BufferedImageLuminanceSource(image);
            // A new source and binarizer are built for each image, so no state carries over
            // between inputs.
            return new BinaryBitmap(new HybridBinarizer(source));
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
