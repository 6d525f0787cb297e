/*
 * Passes each image through unchanged and, while enabled, shows a copy of it in the video holder
 * of a decode window. initialize opens that window and enables display, and yesSelected, called
 * from the options panel, switches display on or off afterwards. Drawing is queued onto the Swing
 * event thread. An image larger than the holder is scaled down to fit with its aspect ratio kept,
 * and the new image replaces whatever the holder showed before.
 */
package edu.fendabex.moves.qrtda.elements;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.gui.OpticalCommsDecodeWindow;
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
import java.util.NoSuchElementException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** Receives a BufferedImage and possibly displays it locally.
 *  
 *  This receives the data and just passes it along untouched. It 
 * is here to connect the swing display element to the input.
 */

public class OpticalCommsImageReceiver extends QRFlowLink<BufferedImage, BufferedImage>   implements YesNoListener
{
    @ElementHandle              public static String          handleStr        = "BufferedImage local displayer";
    @ElementCategory            public static PipeCategory    category         = PipeCategory.INFORMATIONAL;
    @ElementDescriptionLong     public static String          descriptionLong  = "Shows input image in gui";
    @ElementDescriptionShort    public static String          descriptionShort = "BufferedImage->BufferedImage";

    private boolean isEnabled = false;
    private QRImagePanelDisplayerOptions myGui;
    private OpticalCommsDecodeWindow decodeWindow;

    public OpticalCommsImageReceiver(TdaEnvironment env, ReadyListener lis)
    {
        super(handleStr, env, lis);
    }

    @Override
    public void initialize()
    {
            // Enables display only after the window exists, because handleNextData uses
            // decodeWindow whenever isEnabled is true.
            decodeWindow = OpticalCommsDecodeWindow.show(env, getPipeline());
            isEnabled = true;
    }
    
    @Override
    protected BufferedImage handleNextData() throws NoSuchElementException
    {
        BufferedImage bImage = dataQueue().next();
        if (isEnabled)
        {
            // The Swing components are changed on the event thread; handleNextData returns at once
            // without waiting for the drawing to finish.
            SwingUtilities.invokeLater(() ->
            {
                // Starts as the original image, so an image that already fits is shown at its own
                // size without copying.
                BufferedImage working = bImage;
                JPanel pan = decodeWindow.getVideoHolder();
                // If the window has no video holder, nothing is drawn, but the image is still
                // returned downstream.
                if (pan != null)
                {
                    Dimension d = pan.getSize();
                    // Scales only when the image is wider or taller than the panel; smaller images
                    // are never enlarged.
                    if (bImage.getWidth() > d.width || bImage.getHeight() > d.height)
                    {
                        float panW = d.width,
                                panH = d.height,
                             imgW = bImage.getWidth(),
                             imgH = bImage.getHeight();

                        float widthscale = panW / imgW;
                        float heightscale = panH / imgH;

                        // Tries width-fit first, then switches to height-fit if the result is too
                        // tall. With a 400x300 panel: an 800x400 image gives scales 0.5 and 0.75,
                        // and width-fit gives 400x200, which fits. A 400x600 image gives scales
                        // 1.0 and 0.5; width-fit gives 400x600, whose height exceeds 300, so
                        // height-fit gives 200x300.
                        float newWidth = imgW * widthscale,
                              newHeight = imgH * widthscale;
                        if (newHeight > panH)
                        {
                            newWidth = imgW * heightscale;
                            newHeight = imgH * heightscale;
                        }

                        // The casts truncate toward zero, and TYPE_INT_RGB has no alpha channel,
                        // so transparency in the source becomes opaque in the copy.
                        working = new BufferedImage((int) newWidth, (int) newHeight, BufferedImage.TYPE_INT_RGB);

                        Graphics g = working.createGraphics();
                        g.drawImage(bImage, 0, 0, (int) newWidth, (int) newHeight, null);
                        g.dispose();
                    }
                    JLabel imageLab = new JLabel(new ImageIcon(working));
                    // Removing the old label first means the holder only ever shows the latest
                    // image.
                    pan.removeAll();
                    pan.add(imageLab, BorderLayout.CENTER);
                    pan.doLayout();
                }
            });
        }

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
        if (myGui == null)
           myGui = new  QRImagePanelDisplayerOptions(this);
        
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
