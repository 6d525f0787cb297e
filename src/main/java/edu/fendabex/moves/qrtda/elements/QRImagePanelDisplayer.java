/*
 * Shows each image passing through the pipeline in the environment's image panel for that
 * pipeline, then passes the same image on unchanged. handleNextData schedules the display on the
 * Swing event thread and scales down images that exceed the panel. The options GUI receives this
 * object as its YesNoListener and switches display on or off through yesSelected.
 */
package edu.fendabex.moves.qrtda.elements;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.gui.QRImagePanelDisplayerOptions;
import edu.fendabex.moves.qrtda.elements.gui.YesNoListener;
import edu.fendabex.moves.qrtda.elements.misc.ElementCategory;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionLong;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionShort;
import edu.fendabex.moves.qrtda.elements.misc.ElementHandle;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Display BufferedImage in the shared BufferedImagePanel
 * @input BufferedImage
 * @output BufferedImage
 */
public class QRImagePanelDisplayer extends QRFlowLink<BufferedImage, BufferedImage> implements YesNoListener
{
    @ElementHandle
    public static String handleStr = "BufferedImage local displayer";
    @ElementCategory
    public static PipeCategory category      = PipeCategory.INFORMATIONAL;
    @ElementDescriptionLong
    public static String descriptionLong     = "Shows input image in gui";
    @ElementDescriptionShort
    public static String descriptionShort    = "BufferedImage->BufferedImage";

    /**
     * Written by yesSelected and read in handleNextData; when it is false, images pass through
     * without being shown.
     */
    private boolean isEnabled = true; // "enabled"

    private QRImagePanelDisplayerOptions myGui; // The actually displayed gui

    public QRImagePanelDisplayer(final TdaEnvironment env, ReadyListener lis)
    {
        super(handleStr, env, lis);
    }

    @Override
    protected BufferedImage handleNextData() throws java.util.NoSuchElementException
    {
        // Declared final so the event-thread lambda can capture it; the lambda runs later, usually
        // after this method has already returned the image.
        final BufferedImage bImage = dataQueue().next();
        if(isEnabled)
        {
            // Enabled just means 'active'; the image is shown on the event thread
            SwingUtilities.invokeLater(() ->
            {
                BufferedImage working = bImage;
                // The panel is looked up from the environment for each image by pipeline; with no
                // panel, the image is simply not shown.
                JPanel pan = env.getImagePanel(getPipeline());

                if(pan != null)
                {
                    // Too big? Then scale
                    Dimension d = pan.getSize();
                    // Only images larger than the panel in either dimension are scaled. Smaller
                    // ones are shown at their own size, as is any image while the panel, not laid
                    // out yet, has no size.
                    if(d.width > 0 && d.height > 0 && (bImage.getWidth() > d.width || bImage.getHeight() > d.height))
                    {
                        float panW = d.width;
                        float panH = d.height;
                        float imgW = bImage.getWidth();
                        float imgH = bImage.getHeight();

                        // The width scale is tried first, and if the height then overflows the
                        // panel, the height scale is used instead; both keep the aspect ratio.
                        // Example: for a 400x300 panel and a 400x900 image, a width scale of 1.0
                        // gives 400x900, which is too tall, so a height scale of 0.333 gives
                        // 133x300 after truncation.
                        float widthscale  = panW/imgW;
                        float heightscale = panH/imgH;

                        float newWidth  = imgW * widthscale;
                        float newHeight = imgH * widthscale;
                        if(newHeight > panH) // Oops, height won't fit
                        {
                            newWidth = imgW * heightscale;
                            newHeight= imgH * heightscale;
                        }
                        // The scaled copy is TYPE_INT_RGB and has no alpha channel.
                        working = new BufferedImage((int)newWidth, (int)newHeight, BufferedImage.TYPE_INT_RGB);
                        Graphics g = working.createGraphics();
                        g.drawImage(bImage, 0, 0, (int)newWidth, (int)newHeight, null);
                        g.dispose();
                    }
                    JLabel imageLab = new JLabel(new ImageIcon(working));
                    // Clearing the panel first means each image replaces the one shown before it.
                    pan.removeAll();
                    pan.add(imageLab, BorderLayout.CENTER);
                    pan.doLayout();
                }
            });
        }
        // The original, unscaled image is returned whether or not it was shown.
        return bImage;
    }

    @Override
    public void yesSelected(boolean yes)
    {
        isEnabled = yes;
    }

    @Override
    public JComponent getGui()
    {
        // The options panel is created once and given this element as its listener.
        if(myGui == null)
            myGui = new QRImagePanelDisplayerOptions(this);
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
