/*
 * Converts each incoming ZXing BitMatrix into a BufferedImage with MatrixToImageWriter and passes
 * the image on. It posts the hash codes of the input and output to the pipeline log, and records
 * input, generation-end and output marks with PerformanceLogger in that order around the
 * conversion.
 */
package edu.fendabex.moves.qrtda.elements;

import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

import edu.fendabex.moves.qrtda.PerformanceLogger;
import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.misc.ElementCategory;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionLong;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionShort;
import edu.fendabex.moves.qrtda.elements.misc.ElementHandle;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;

import java.awt.image.BufferedImage;
import java.util.NoSuchElementException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QRBufferedImageGenerator extends QRFlowLink<BitMatrix, BufferedImage>
{
    private final Logger logger = LogManager.getLogger(QRBufferedImageGenerator.class.getName());
    @ElementHandle              public static String          handleStr        = "BufferedImage generator";
    @ElementCategory            public static PipeCategory    category         = PipeCategory.QR_GENERATION;
    @ElementDescriptionLong     public static String          descriptionLong  = "Format conversion";
    @ElementDescriptionShort    public static String          descriptionShort = "Format conversion: BufferedImage->BufferedImage";

    public QRBufferedImageGenerator(TdaEnvironment env, ReadyListener lis)
    {
        super(handleStr, env, lis);
    }

    @Override
    protected BufferedImage handleNextData() throws NoSuchElementException
    {
        BitMatrix bMatrix = dataQueue().next();
        // The three performance marks bracket the work: this one when the input is taken, the next
        // when the conversion finishes, and the last just before returning.
        PerformanceLogger.logElementInput(this.logger, null);
        
        // Hash codes let log lines from this element be matched with the same objects in
        // neighbouring elements.
        env.postLog("QRBufferedImageGenerator, recvd BitMatrix: "  + bMatrix.hashCode(), this.getPipeline());
        // Produces one pixel per matrix cell, with set cells black and unset cells white under the
        // library's default settings.
        BufferedImage bi = MatrixToImageWriter.toBufferedImage(bMatrix);
        PerformanceLogger.logQRGenerationEnd(this.logger, null);
        env.postLog("QRBufferedImageGenerator, emitd BufferedImage: "  + bi.hashCode(), this.getPipeline());
        
        PerformanceLogger.logElementOutput(this.logger, null);
        return bi;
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
