/*
 * Turns each QRInput from the upstream iterator into a square QR BitMatrix using ZXing's
 * QRCodeWriter. The error correction level, margin and pixel size are read from the environment by
 * the option-name constants on every input, so a changed option applies to the next input. The
 * three NameDefault fields marked QrtdaParameter are the entries that QRFlowLink.getOptionNames
 * finds by reflection. Before encoding, the text is posted to the environment as source content
 * and stored as the last text source. The GUI panel is built lazily and also receives the pipe
 * index.
 */
package edu.fendabex.moves.qrtda.elements;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.gui.QRGeneratorPanel;
import edu.fendabex.moves.qrtda.elements.misc.ElementCategory;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionLong;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionShort;
import edu.fendabex.moves.qrtda.elements.misc.ElementHandle;
import edu.fendabex.moves.qrtda.elements.misc.NameDefault;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.QrtdaParameter;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;
import edu.fendabex.moves.qrtda.qr.QRInput;

import java.util.HashMap;
import java.util.NoSuchElementException;

import javax.swing.JComponent;

/**
* Accepts text, generates a BitMatrix image. 
* ZXing QRCodeWriter is used as a generator; the text arrives
* in the QRInput wrapper.
*/
public class QRGenerator extends QRFlowLink<QRInput, BitMatrix> {             
    @ElementHandle public static String handleStr = "QR generator";  
    @ElementCategory public static PipeCategory category = PipeCategory.QR_GENERATION;
    @ElementDescriptionLong public static String descriptionLong = "Text to QR image generator, options: image size, error correction, margin, output BitMatrix";
    @ElementDescriptionShort public static String descriptionShort = "Text to QR image generator";
    
    // Options annotations
    public static final String ERRORCORRECTIONOPTION = "qrerrorcorrectionLevel";
    public static final String IMAGEMARGINOPTION = "qrmargin";
    public static final String PIXELSIZEOPTION = "qrimagesize";
    
    /**
     * getOptionNames reads this with field.get(null), so these fields must stay static and hold a
     * NameDefault.
     */
    @QrtdaParameter
    public static final NameDefault corr = new NameDefault(ERRORCORRECTIONOPTION,
                                                           "error correctionlevel (H, Q, M or L)",
                                                            "H", String.class, "level");
    @QrtdaParameter
    public static final NameDefault margin = new NameDefault(IMAGEMARGINOPTION,
                                                             "image margin in squares",
                                                             4, Number.class, "size");
    @QrtdaParameter
    public static final NameDefault size = new NameDefault(PIXELSIZEOPTION,
                                                           "image size in pixels",
                                                           550, Number.class, "size");    
    private QRGeneratorPanel myGui;
    
    public QRGenerator(TdaEnvironment env, ReadyListener lis) {
        super(handleStr, env, lis);
    }

    @Override
    protected BitMatrix handleNextData() throws NoSuchElementException {
        // Loops only to skip null inputs and inputs that fail to encode; when upstream runs out,
        // next() throws NoSuchElementException, which ends it.
        while (true) {
            // This traps null data; it's treated like an error and skipped,
            // so the null data can't cascade through the pipeline.
            QRInput qrinput = dataQueue().next();
            if (qrinput == null) {
                continue;
            }
            
            env.postLog("QRGenerator recvd QRInput: "+qrinput.hashCode(), getPipeline());
            String txtSrc = qrinput.toString();
            env.postSourceContent(txtSrc, getPipeline());
            env.setLastTextSource(txtSrc);

            QRCodeWriter writer = new QRCodeWriter();
            HashMap<EncodeHintType, Object> hints = new HashMap<>();
            
            // valueOf accepts only the enum names H, Q, M or L, and parseInt only a plain integer;
            // a bad option value throws here, outside the try, and leaves this method instead of
            // skipping the input.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(env.getOptionValue(ERRORCORRECTIONOPTION)));
            hints.put(EncodeHintType.MARGIN, Integer.parseInt(env.getOptionValue(IMAGEMARGINOPTION)));
                        
            // The one size sets both width and height, so 550 gives a 550 by 550 matrix.
            int intsz = Integer.parseInt(env.getOptionValue(PIXELSIZEOPTION));
            
            try {
                BitMatrix bm = writer.encode(txtSrc, BarcodeFormat.QR_CODE, intsz, intsz, hints);
                env.postLog("QRGenerator emitd BitMatrix: "+bm.hashCode(), getPipeline());
                return bm;
            } catch (WriterException ex ) {
                env.postLog("QRWriterException : "+ex.getLocalizedMessage(), getPipeline());
            }
        }
    }

    @Override
    public JComponent getGui() {
        // Created once and reused, so the panel keeps its state across getGui calls; setPipeIndex
        // goes through here, so it also builds the panel if needed.
        if (myGui == null)
            myGui = new QRGeneratorPanel(env);
        return myGui;
    }
    
    @Override
    public void setPipeIndex(int idx) {
        ((QRGeneratorPanel)getGui()).setPipeIndex(idx);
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
