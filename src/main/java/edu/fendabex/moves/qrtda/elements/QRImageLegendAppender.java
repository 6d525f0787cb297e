package edu.fendabex.moves.qrtda.elements;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.gui.QRImageLegendAppenderPanel;
import edu.fendabex.moves.qrtda.elements.misc.ElementCategory;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionLong;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionShort;
import edu.fendabex.moves.qrtda.elements.misc.ElementHandle;
import edu.fendabex.moves.qrtda.elements.misc.NameDefault;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.QrtdaParameter;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.JComponent;

/**
 * Places a caption under a QR Image
 * @input BufferedImage QR generated image
 * @input boolean, caption enable / disable
 * input float, caption height as a fraction of the image height
 * @output BufferedImage with caption appended
 */
public class QRImageLegendAppender extends QRFlowLink<BufferedImage, BufferedImage>
{
    @ElementHandle
    public static String handleStr   = "QR Image Legend Appender";
    @ElementCategory
    public static PipeCategory category = PipeCategory.MISCELLANEOUS;
    @ElementDescriptionLong
    public static String descriptionLong  = "Add bottom legend to QR Image showing decoded text, option: height percentage, output: BufferedImage";
    @ElementDescriptionShort
    public static String descriptionShort = "BufferedImage->add legend->BufferedImage";

    /**
     * These keys name both the environment options read below and the parameters declared after
     * them.
     */
    public static final String IMAGEAPPENDERPERCENTOPTION = "legendsizepercentage";
    public static final String IMAGEAPPENDERENABLEDOPTION = "legendenabled";

    @QrtdaParameter
    public static final NameDefault percent = new NameDefault(IMAGEAPPENDERPERCENTOPTION, "legend proportional size (0-1.0)", 0.25d,  Number.class, "size");
    @QrtdaParameter
    public static final NameDefault active  = new NameDefault(IMAGEAPPENDERENABLEDOPTION, "append legend", false, Boolean.class, "true/false");

    private QRImageLegendAppenderPanel myGui;

    public QRImageLegendAppender(TdaEnvironment env, ReadyListener lis)
    {
        super(handleStr, env, lis);
    }

    @Override
    protected BufferedImage handleNextData() throws java.util.NoSuchElementException
    {
        BufferedImage bi = dataQueue().next();

        // parseBoolean gives false for a missing option or any text other than "true" (any case),
        // so the legend is off by default and the image passes through unchanged.
        boolean enabled = Boolean.parseBoolean(env.getOptionValue(IMAGEAPPENDERENABLEDOPTION));
        if(!enabled) return bi; // nothing to do

        env.postLog("QRImageLegendAppender, recvd BufferedImage: " + bi.hashCode(), getPipeline());

        // A fraction of the image height, not a percent. A missing or non-numeric option makes
        // parseFloat throw.
        float sizePercent = Float.parseFloat(env.getOptionValue(IMAGEAPPENDERPERCENTOPTION));
        int   height      = bi.getHeight();
        // Truncated toward zero, e.g. 201 px * 0.25 = 50.25, so the legend is 50 px.
        int   legHeight   = (int)(height * sizePercent);

        // Same width as the QR image. The legend strip is added below it.
        BufferedImage combined = new BufferedImage(bi.getWidth(), bi.getHeight() + legHeight, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g2 = (java.awt.Graphics2D)combined.getGraphics();

        // Saved here so the drawing colors can be put back before returning.
        Color saveColor = g2.getColor(); // Restore upon return
        Color saveBack  = g2.getBackground();

        g2.setRenderingHints(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,
                                                RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
        g2.drawImage(bi, 0, 0, null); // QR image at top

        // Text legend (caption)
        // fill background of legend area (in case subsequent text draw does not completely replace background)
        g2.setBackground(new java.awt.Color(238, 238, 238));
        // clearRect paints with the background color set just above, so the strip is grey even
        // when there is no text.
        g2.clearRect(0, bi.getHeight(), bi.getWidth(), legHeight);
        g2.setColor(java.awt.Color.black);

        // Get source to decode from TdaEnvironment; the text we decoded from the image
        String textSrc = env.getLastTextSource();
        // A null source is treated like empty text, so the legend strip stays blank.
        if(textSrc == null) textSrc = "";

        if(!textSrc.isEmpty()) // Attributes cannot be added to empty text
        {
            // Largest font where all the text still fits in the legend area
            AttributedString text = new AttributedString(textSrc);
            // The width passed in, less 8, matches breakWidth below, so the fitted font wraps the
            // same way when drawn.
            text.addAttribute(TextAttribute.FONT, calcFontSize(textSrc, bi.getWidth() - 8, legHeight, g2));
            AttributedCharacterIterator acItr = text.getIterator();
            int start = acItr.getBeginIndex();
            int end   = acItr.getEndIndex();

            // Text wrap and draw
            java.awt.font.FontRenderContext frc = g2.getFontRenderContext();
            // Uses the same render context as calcFontSize, so the line breaks match those it
            // measured.
            LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(acItr, frc);
            float breakWidth = bi.getWidth() - 8.f;           // Width indent from edge, 4 on left, 4 on right
            float drawPosY   = bi.getHeight() + 3.f;          // Left indent 4 - Top indent chosen to allow for decenders "q", "g"

            lineMeasurer.setPosition(start);
            while (lineMeasurer.getPosition() < end)
            {
                // Each call consumes at least one character, so the position always advances and
                // the loop ends.
                TextLayout layout = lineMeasurer.nextLayout(breakWidth);
                float drawPosX = 4.f;                         // Left indent
                // TextLayout draws at its baseline. Ascent is added before drawing, and descent
                // plus leading after, to reach the next line.
                drawPosY += layout.getAscent();
                layout.draw(g2, drawPosX, drawPosY);
                drawPosY += layout.getDescent() + layout.getLeading();
            }
        }

        // Restore drawing colors
        g2.setColor(saveColor);
        g2.setBackground(saveBack);
        g2.dispose();

        env.postLog("QRImageLegendAppender, emitd BufferedImage: " + combined.hashCode(), getPipeline());
        return combined;
    }

    /**
     * Tries the default label font in bold at 32, 30, ... 10 pt and returns the first size whose
     * wrapped lines fit in height. 8 pt is never tried because the loop needs fontsize > 8. If
     * nothing fits, the 32 pt font is returned, and text below the image edge is cut off.
     */
    private Font calcFontSize(String textsrc, int width, int height, java.awt.Graphics2D g2)
    {
        float smallestfontsize = 8.f;
        float fontsize = 32.f;
        Font biggest = new javax.swing.JLabel().getFont().deriveFont(Font.BOLD, fontsize);
        while(fontsize > smallestfontsize)
        {
            Font f = biggest.deriveFont(fontsize);
            // Decremented before measuring, so f keeps the size being tested.
            fontsize -= 2.f; // For next time

            // Render text with this font to determine how much it'll fit in our size area; if too big, we'll go round again
            AttributedString text = new AttributedString(textsrc);
            text.addAttribute(TextAttribute.FONT, f);
            AttributedCharacterIterator acItr = text.getIterator();
            int end   = acItr.getEndIndex();

            // Text wrap and draw
            java.awt.font.FontRenderContext frc = g2.getFontRenderContext();
            LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(acItr, frc);
            float drawnHeight = 0.f;
            while (lineMeasurer.getPosition() < end)
            {
                TextLayout layout = lineMeasurer.nextLayout(width);
                Rectangle2D bnds = layout.getBounds();
                // The extra 3 px per line is counted only here. The draw loop spaces lines by
                // ascent, descent and leading instead.
                drawnHeight += bnds.getHeight()+3; // Seems like we need a few extra pixels to compensate for free space below q and g
            }

            if(drawnHeight <= height) return f;
        }
        return biggest;
    }

    @Override
    public JComponent getGui()
    {
        // Created on first request and reused afterwards.
        if(myGui == null)
            myGui = new QRImageLegendAppenderPanel(env);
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
