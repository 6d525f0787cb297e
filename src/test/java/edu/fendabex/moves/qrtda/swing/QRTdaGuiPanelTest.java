/*
 * Runs the shipped pipeline configurations end to end on watched temporary directories. The first
 * set's first pipeline must turn each text file dropped into the watched directory into exactly
 * one QR image file that decodes back to the text. The second set's first pipeline must show only
 * pictures that hold a QR code, and must log each path once. Each test turns the first element,
 * the watcher, off in a finally block.
 */
package edu.fendabex.moves.qrtda.swing;

import static org.junit.jupiter.api.Assertions.*;

import edu.fendabex.moves.qrtda.MainTest;
import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.Controls;
import edu.fendabex.moves.qrtda.elements.TextDirectoryWatcher;
import edu.fendabex.moves.qrtda.elements.misc.JsonConfigPipeLine;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QRTdaGuiPanelTest
{
    @Test
    void aTextFileThroughTheShippedPipelineGivesItsQRImage(@TempDir Path dir) throws Exception
    {
        // This is the first pipeline of the first shipped set, expected to have eight elements and
        // to start with a text directory watcher.
        JsonConfigPipeLine textToQR = JsonConfigPipeLine.readSets()[0].pipeLines[0];
        Path watched = Files.createDirectory(dir.resolve("text"));
        Path saved = dir.resolve("images");
        // The options point the watcher at the text folder, turn saving on, and send images to a
        // folder that does not exist yet.
        TdaEnvironment env = new TdaEnvironment(new String[] {"-textwatchdirectory", watched.toString(),
            "-qrsaveenabled", "true", "-qrdirectorypath", saved.toString()});
        QRTdaGuiPanel pan = new QRTdaGuiPanel(env);
        pan.reloadLinks(textToQR.elements, textToQR.name);
        try
        {
            assertEquals(8, pan.getPipeArray().length);
            assertTrue(pan.getPipeArray()[0] instanceof TextDirectoryWatcher);
            // The pause gives the watcher time to start before the first file appears.
            Thread.sleep(500);
            // The file is written under another name and moved atomically, so the watcher sees it
            // complete at once.
            Path tmp = Files.writeString(dir.resolve("note.tmp"), "dropped text");
            Files.move(tmp, watched.resolve("note.txt"), StandardCopyOption.ATOMIC_MOVE);

            File image = saved.resolve("QRImageExport0.png").toFile();
            // Waits up to 100 x 100 ms = 10 s for the image, then 300 ms more so the file is
            // finished before it is read.
            for(int i = 0; i < 100 && !image.exists(); i++)
                Thread.sleep(100);
            Thread.sleep(300);
            assertEquals("dropped text", MainTest.decode(ImageIO.read(image)));

            Files.createFile(watched.resolve("empty.txt")); // nothing to encode, and no end of the watcher
            // Because the empty file yields no image, the next counter value, 1, goes to
            // again.txt.
            Files.writeString(watched.resolve("again.txt"), "written in place"); // created, then modified
            File second = saved.resolve("QRImageExport1.png").toFile();
            for(int i = 0; i < 100 && !second.exists(); i++)
                Thread.sleep(100);
            // One second after the second image appears, a third image would mean that the create
            // and modify events for again.txt each produced one.
            Thread.sleep(1000);
            assertEquals("written in place", MainTest.decode(ImageIO.read(second)));
            assertFalse(saved.resolve("QRImageExport2.png").toFile().exists(), "one file gave two images");
        }
        finally
        {
            // This runs in finally so the watcher is turned off even after a failed assertion.
            pan.getPipeArray()[0].turnOff();
        }
    }

    @Test
    void onlyQRImageFilesPassTheShippedImagePipeline(@TempDir Path dir) throws Exception
    {
        // This is the first pipeline of the second shipped set, fed by an image directory watcher.
        JsonConfigPipeLine imageToBitmap = JsonConfigPipeLine.readSets()[1].pipeLines[0];
        TdaEnvironment env = new TdaEnvironment(new String[] {"-imagewatchdirectory", dir.toString()});
        QRTdaGuiPanel pan = new QRTdaGuiPanel(env);
        pan.reloadLinks(imageToBitmap.elements, imageToBitmap.name);
        // The image panel is given a size so shown images can be laid out.
        pan.getImagePanel().setSize(800, 800);
        try
        {
            Thread.sleep(500);
            // A file that is created and deleted at once must not stop the watcher.
            Files.delete(Files.createFile(dir.resolve("gone.part"))); // a temp file, gone before the watcher looks
            ImageIO.write(new java.awt.image.BufferedImage(50, 50, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", dir.resolve("blank.png").toFile());
            Thread.sleep(1000);
            // A plain black picture has no QR code, so it must not reach the panel.
            assertTrue(Controls.all(pan.getImagePanel(), javax.swing.JLabel.class).isEmpty(), "a picture without a QR code passed");

            String text = "an image file";
            Path qr = Files.createTempFile("qr", ".png");
            // A 300 x 300 QR image is made with the ZXing writer in a temp file and then copied
            // in.
            com.google.zxing.client.j2se.MatrixToImageWriter.writeToPath(new com.google.zxing.qrcode.QRCodeWriter().encode(text,
                com.google.zxing.BarcodeFormat.QR_CODE, 300, 300), "png", qr);
            Files.copy(qr, dir.resolve("qr.png")); // created, then modified
            Files.delete(qr);
            assertEquals(text, MainTest.decode(Controls.shownImage(pan)));
            Thread.sleep(1000);
            Controls.flush();
            String log = Controls.all(pan, javax.swing.JTextArea.class).stream().map(javax.swing.JTextArea::getText)
                                 .filter(t -> t.contains("watching")).findFirst().get();
            // Splitting the log on the received-path line with limit -1 keeps trailing empty
            // parts, so the number of pieces minus one is how often the path was logged. That
            // count must be 1 despite the two events.
            assertEquals(1, log.split("rcvd path: " + dir.resolve("qr.png") + "\n", -1).length - 1, log);
        }
        finally
        {
            pan.getPipeArray()[0].turnOff();
        }
    }
}
