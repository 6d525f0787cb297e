/*
 * Checks the save-to-file element: its panel controls for format, name prefix and directory, its
 * command-line settings, and what it writes or leaves alone. Each test builds a one-element
 * window, pushes the shared image through the pipeline once per check and inspects the files on
 * disk.
 */
package edu.fendabex.moves.qrtda.elements;

import static org.junit.jupiter.api.Assertions.*;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.swing.QRTdaGuiPanel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QRImageSaveToFileTest
{
    /**
     * Its width, 30, is the value the saved files are compared against when read back.
     */
    BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);

    @Test
    void savesAsThePanelSaysIntoAMissingDirectory(@TempDir File dir) throws Exception
    {
        QRTdaGuiPanel win = Controls.window(new TdaEnvironment(new String[0]), QRImageSaveToFile.class);
        JComponent gui = win.getPipeArray()[0].getGui();
        JCheckBox enabled = Controls.all(gui, JCheckBox.class).get(0);
        enabled.doClick();
        Controls.all(gui, JComboBox.class).get(0).setSelectedItem("bmp");
        List<JTextField> fields = Controls.all(gui, JTextField.class);
        fields.get(0).setText("qr");
        fields.get(0).postActionEvent();
        // Neither level of this directory exists yet, so the save has to create both.
        File target = new File(dir, "a/b");
        fields.get(1).setText(target.getPath());
        fields.get(1).postActionEvent();

        // Saving is turned off after the settings are made, so a pass with saving disabled must
        // not create the directory at all.
        enabled.doClick();
        win.getPipeline().setStarts(List.of(image));
        win.getPipeline().next();
        assertFalse(target.exists());

        enabled.doClick();
        win.getPipeline().setStarts(List.of(image));
        win.getPipeline().next();
        // The file name is the prefix, a counter starting at 0, and the chosen format as
        // extension: qr + 0 + .bmp.
        assertEquals(30, ImageIO.read(new File(target, "qr0.bmp")).getWidth());
    }

    @Test
    void commandLineOverwriteOffSavesUnderANewName(@TempDir File dir) throws Exception
    {
        File out = new File(dir, "out.png");
        Files.writeString(out.toPath(), "old");
        // -createqrimage names a file that already exists, and -qrsaveenabled turns saving on
        // without touching the panel.
        TdaEnvironment env = new TdaEnvironment(new String[] {"-createqrimage", out.getPath(), "-qrsaveenabled", "true"});
        QRTdaGuiPanel win = Controls.window(env, QRImageSaveToFile.class);
        // The second check box is the overwrite switch; one click turns it off.
        Controls.all(win.getPipeArray()[0].getGui(), JCheckBox.class).get(1).doClick(); // overwrite off

        win.getPipeline().setStarts(List.of(image));
        win.getPipeline().next();
        // The old file keeps its content, and the image goes to the base name with counter 0
        // before the extension: out + 0 + .png.
        assertEquals("old", Files.readString(out.toPath()));
        assertEquals(30, ImageIO.read(new File(dir, "out0.png")).getWidth());
    }

    @Test
    void aFormatWithNoWriterLeavesNoFileBehind(@TempDir File dir) throws Exception
    {
        File out = new File(dir, "out.xyz");
        TdaEnvironment env = new TdaEnvironment(new String[] {"-createqrimage", out.getPath(), "-qrsaveenabled", "true"});
        QRTdaGuiPanel win = Controls.window(env, QRImageSaveToFile.class);
        win.getPipeline().setStarts(List.of(image));
        // With no image writer for the xyz extension, the image still passes on unchanged and no
        // file is created, not even an empty one.
        assertSame(image, win.getPipeline().next());
        assertFalse(out.exists());
    }
}
