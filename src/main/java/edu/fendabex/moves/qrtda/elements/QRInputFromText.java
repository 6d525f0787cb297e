/*
 * Converts each string from the upstream link into a QRInput for the QR generator, and logs the
 * string's length to the window showing this pipeline. The static annotated fields describe the
 * element for listing and choosing, and the overrides return them.
 */
package edu.fendabex.moves.qrtda.elements;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.misc.ElementCategory;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionLong;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionShort;
import edu.fendabex.moves.qrtda.elements.misc.ElementHandle;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;
import edu.fendabex.moves.qrtda.qr.QRInput;

import java.util.NoSuchElementException;

import javax.swing.JComponent;

/**
 * Wraps text from a text source into the QRInput that the QR generator takes.
 */
public class QRInputFromText extends QRFlowLink<String, QRInput>
{
    @ElementHandle
    public static String handleStr = "QRInput from text";
    @ElementCategory
    public static PipeCategory category = PipeCategory.QR_GENERATION;
    @ElementDescriptionLong
    public static String descriptionLong = "Wraps text for the QR generator";
    @ElementDescriptionShort
    public static String descriptionShort = "String->QRInput";

    public QRInputFromText(TdaEnvironment env, ReadyListener lis)
    {
        super(handleStr, env, lis);
    }

    @Override
    protected QRInput handleNextData() throws NoSuchElementException
    {
        // The method declares NoSuchElementException for the case where no further string is
        // available from the data queue.
        String txt = dataQueue().next();
        // Only the length is logged, not the text. A null string would throw here, before any
        // QRInput is made.
        env.postLog("QRInputFromText recvd text of length " + txt.length(), getPipeline());
        return new QRInput(txt);
    }

    @Override
    public JComponent getGui()
    {
        // This element has no controls, so it returns null rather than a panel.
        return null;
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
