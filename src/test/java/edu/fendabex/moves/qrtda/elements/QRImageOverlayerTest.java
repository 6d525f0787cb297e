/*
 * Checks that the overlay element, driven only through its panel's controls, blends a loaded
 * picture into the centre of each passing image while its box is checked. When the box is off, or
 * when the chosen file does not read as an image, the element must hand the image on untouched.
 * The same white frame is fed three times, so the sameness checks compare against the unchanged
 * input object.
 */
package edu.fendabex.moves.qrtda.elements;

import static org.junit.jupiter.api.Assertions.*;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.swing.QRTdaGuiPanel;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QRImageOverlayerTest
{
    @Test
    void theChosenOverlayIsAppliedOnlyWhileActive(@TempDir File dir) throws Exception
    {
        File art = new File(dir, "art.png");
        // The overlay is written to a file so the element has to read it through its path field; a
        // fresh TYPE_INT_RGB image is all black.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", art); // black
        BufferedImage white = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = white.getGraphics();
        // The fill uses the graphics' default colour, which the assertions below take to be white.
        g.fillRect(0, 0, 100, 100);
        g.dispose();

        QRTdaGuiPanel win = Controls.window(new TdaEnvironment(new String[0]), QRImageOverlayer.class);
        JComponent gui = win.getPipeArray()[0].getGui();
        JCheckBox active = Controls.all(gui, JCheckBox.class).get(0);
        // The first check box is the on switch, and one click turns it on.
        active.doClick();
        JTextField path = Controls.all(gui, JTextField.class).get(0);
        path.setText(art.getPath());
        // postActionEvent fires the field's action listeners, as pressing Enter would, so the
        // element picks up the new path.
        path.postActionEvent();
        List<JSpinner> spinners = Controls.all(gui, JSpinner.class);
        spinners.get(0).setValue(0.5f); // transparency
        spinners.get(1).setValue(0.5f); // size ratio: 20x20 in the middle

        win.getPipeline().setStarts(List.of(white));
        BufferedImage out = (BufferedImage) win.getPipeline().next();
        // The overlay covers columns 40 to 59, a 20 pixel square centred in 100 (40 + 20 + 40), so
        // 39 and 60 are the nearest white pixels on either side. Inside, black at half
        // transparency over white gives a channel near 0x80, within 2.
        assertEquals(0xffffff, out.getRGB(39, 50) & 0xffffff);
        assertEquals(0x80, out.getRGB(40, 50) & 0xff, 2);
        assertEquals(0x80, out.getRGB(59, 59) & 0xff, 2);
        assertEquals(0xffffff, out.getRGB(60, 50) & 0xffffff);

        // With the box off, the very same object must pass through.
        active.doClick();
        win.getPipeline().setStarts(List.of(white));
        assertSame(white, win.getPipeline().next());

        active.doClick();
        path.setText(new File(dir, "notes.txt").getPath());
        java.nio.file.Files.writeString(new File(dir, "notes.txt").toPath(), "no image");
        // The action event comes after the text file is written, so the element reads real content
        // that is not an image.
        path.postActionEvent();
        win.getPipeline().setStarts(List.of(white));
        assertSame(white, win.getPipeline().next()); // a file that is no image leaves it as it was
    }
}
