/*
 * Draws a picture file, centered, over each incoming QR image when the active option is "true" and
 * a file path is set; otherwise the image passes on unchanged. handleNextData takes the next image
 * from the data queue and resolves the path through the environment. It then hands the image and
 * the file to overlayImage, which reads the file, has scaleOverlay resize it by the ratio option,
 * and draws it over a copy of the QR image with the transparency option as alpha. A missing file,
 * an unreadable image or a non-numeric option posts an error, and the original input is emitted.
 */
package edu.fendabex.moves.qrtda.elements;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.gui.QRImageOverlayerPanel;
import edu.fendabex.moves.qrtda.elements.misc.ElementCategory;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionLong;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionShort;
import edu.fendabex.moves.qrtda.elements.misc.ElementHandle;
import edu.fendabex.moves.qrtda.elements.misc.NameDefault;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.QrtdaParameter;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * Overlays an optional small image onto the center of the QR image
 * Injects a BufferedImage containing the QR image, overlaid with an optional small image
 * @input BufferedImage QR generated image
 * @input String, overlay image path
 * input float, overlay image opacity
 * @output BufferedImage
 */
public class QRImageOverlayer extends QRFlowLink<BufferedImage, BufferedImage>
{
    @ElementHandle
    public static String handleStr           = "QR Image Overlayer";
    @ElementCategory
    public static PipeCategory category      = PipeCategory.QR_GENERATION;
    @ElementDescriptionLong
    public static String descriptionLong     = "Add overly image to input, options: overlay image path, transparency, size, output BufferedImage";
    @ElementDescriptionShort
    public static String descriptionShort    = "BufferedImage->add overlay->BufferedImage";

    public static final String IMAGEOVERLAYFILEPATHOPTION    = "imageoverlayfilepath";
    public static final String IMAGEOVERLAYTRANSPARENCYOPTION= "imageoverlaytransparency";
    public static final String IMAGEOVERLAYSIZERATIOOPTION   = "imageoverlaysizeratio";
    public static final String IMAGEOVERLAYACTIVEOPTION      = "imageoverlayactive";

    @QrtdaParameter
    public static final NameDefault path     = new NameDefault(IMAGEOVERLAYFILEPATHOPTION,    "overlay image",        "", File.class, "file");
    /**
     * The transparency value is used as the alpha of a SRC_OVER composite, so the default 1.0
     * draws the overlay fully opaque and 0 leaves it invisible.
     */
    @QrtdaParameter
    public static final NameDefault xparency = new NameDefault(IMAGEOVERLAYTRANSPARENCYOPTION,"overlay image transparency (0-1.0)", 1.d, Number.class, "transparency");
    /**
     * The ratio scales the overlay relative to its own pixel size, not the QR image's: a 400x400
     * file at the default 0.25 becomes 100x100 whatever the QR size.
     */
    @QrtdaParameter
    public static final NameDefault ratio    = new NameDefault(IMAGEOVERLAYSIZERATIOOPTION,   "overlay image proportional size (0-1.0)", 0.25d, Number.class, "size");
    @QrtdaParameter
    public static final NameDefault active   = new NameDefault(IMAGEOVERLAYACTIVEOPTION,      "do overlaying", false,  Boolean.class, "true/false" );

    /**
     * Created on the first getGui call; it is also passed as the component for error posts.
     */
    private QRImageOverlayerPanel myGui;

    public QRImageOverlayer(TdaEnvironment env, ReadyListener lis)
    {
        super(handleStr, env, lis);
    }

    @Override
    protected BufferedImage handleNextData() throws java.util.NoSuchElementException
    {
        BufferedImage bi = dataQueue().next();
        // inspect data
        env.postLog("QRImageOverlayer, recvd BufferedImage: " + bi.hashCode(), getPipeline());
        // Get overlay path; if not null, process
        String overlayPath;

        // Inactive, or a missing or empty path, means no overlay, and the input image is returned
        // as is.
        if(Boolean.parseBoolean(env.getOptionValue(IMAGEOVERLAYACTIVEOPTION)) && (overlayPath = env.getOptionValue(IMAGEOVERLAYFILEPATHOPTION)) != null && overlayPath.length() > 0)
        {
            try
            {
                // openArtFile turns the option path into a File; its FileNotFoundException is
                // caught below, and the unchanged input image is then emitted.
                File f = env.openArtFile(overlayPath);
                BufferedImage newBI = overlayImage(bi, f);
                // A null result means overlayImage has already posted an error, so control falls
                // through to return the input image.
                if(newBI != null)
                {
                    env.postLog("QRImageOverlayer, emitd BufferedImage: " + newBI.hashCode(), getPipeline());
                    return newBI;
                }
            }
            catch(java.io.FileNotFoundException ex)
            {
                env.postError("Overlay file not found: " + overlayPath, myGui);
            }
        }
        // Reached when inactive, when no path is set, when the file is missing or when the overlay
        // failed; the same input object is logged and emitted.
        env.postLog("QRImageOverlayer, emitd BufferedImage: " + bi.hashCode(), getPipeline());
        return bi;
    }

    @Override
    public JComponent getGui()
    {
        if(myGui == null)
            myGui = new QRImageOverlayerPanel(env);
        return myGui;
    }


    private BufferedImage overlayImage(BufferedImage qrcode, File overlay)
    {
        try
        {
            BufferedImage read = ImageIO.read(overlay);
            // ImageIO.read returns null for a file that is no image it can read.
            if(read == null)
                throw new java.io.IOException("not a readable image: " + overlay.getName());
            // Scaling comes before centering because the offsets depend on the scaled size.
            BufferedImage scaledOverlay = scaleOverlay(read);

            // center
            Integer deltaHeight = qrcode.getHeight() - scaledOverlay.getHeight();
            // Example: a 200x200 QR image and a 25x15 scaled overlay give deltas 175 and 185, and
            // integer division makes the draw offsets 87 and 92. An overlay larger than the QR
            // image gives negative deltas, so it stays centered and is clipped at the edges.
            Integer deltaWidth = qrcode.getWidth() - scaledOverlay.getWidth();

            // A new ARGB image the size of the QR image receives both drawings, so the input image
            // itself is not drawn on and the output has an alpha channel.
            BufferedImage combined = new BufferedImage(qrcode.getWidth(), qrcode.getHeight(), BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g2 = (java.awt.Graphics2D)combined.getGraphics();
            g2.drawImage(qrcode, 0, 0, null);

            // The composite is set only after the QR image is drawn, so the alpha applies to the
            // overlay alone and the QR pixels keep full strength.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Float.parseFloat(env.getOptionValue(IMAGEOVERLAYTRANSPARENCYOPTION))));
            g2.drawImage(scaledOverlay, Math.round(deltaWidth.intValue() / 2), Math.round(deltaHeight.intValue() / 2), null);
            g2.dispose();
            return combined;
        }
        catch(java.io.IOException | NumberFormatException ex)
        {
            // The NumberFormatException catch also covers a bad ratio option, because scaleOverlay
            // parses that option inside this try.
            env.postError( "QRBufferedImageGenerator,error scaling overlay: " + ex.getClass().getSimpleName() + ", " + ex.getLocalizedMessage(), myGui);
            return null;
        }
    }

    private BufferedImage scaleOverlay(BufferedImage overlay)
    {
        // Width and height are each multiplied by the ratio and rounded: a 150x90 file at 0.25
        // gives 37.5 and 22.5, rounded to 38x23.
        Float ratioVal = Float.parseFloat(env.getOptionValue(IMAGEOVERLAYSIZERATIOOPTION));
        Integer scaledWidth  = Math.round(overlay.getWidth () * ratioVal);
        Integer scaledHeight = Math.round(overlay.getHeight() * ratioVal);

        BufferedImage imageBuff = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics g = imageBuff.createGraphics();
        // SCALE_SMOOTH produces the resized picture, and the black background argument makes any
        // transparent pixels of the overlay come out opaque black.
        g.drawImage(overlay.getScaledInstance(scaledWidth, scaledHeight,
                        Image.SCALE_SMOOTH), 0, 0, Color.black, null);

        g.dispose();
        return imageBuff;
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
