/*
 * Checks that the panel-display element adds a component to the window's image panel for a passing
 * image only while its show box is checked.
 */
package edu.fendabex.moves.qrtda.elements;

import static org.junit.jupiter.api.Assertions.*;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.swing.QRTdaGuiPanel;

import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

class QRImagePanelDisplayerTest
{
    @Test
    void showsImagesOnlyWhileTheBoxIsChecked() throws Exception
    {
        QRTdaGuiPanel win = Controls.window(new TdaEnvironment(new String[0]), QRImagePanelDisplayer.class);
        // A new panel has zero size, so it is given room before any image arrives.
        win.getImagePanel().setSize(200, 200);
        AbstractButton show = Controls.button(win.getPipeArray()[0].getGui(), "show images");
        // The first click turns showing off, so the first image must leave the panel empty; the
        // second click turns it back on.
        show.doClick();
        win.getPipeline().setStarts(List.of(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB)));
        win.getPipeline().next();
        Controls.flush();
        assertEquals(0, win.getImagePanel().getComponentCount());

        show.doClick();
        win.getPipeline().setStarts(List.of(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB)));
        win.getPipeline().next();
        Controls.flush();
        assertEquals(1, win.getImagePanel().getComponentCount());
    }
}
