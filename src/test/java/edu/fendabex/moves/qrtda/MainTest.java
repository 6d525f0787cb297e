/*
 * Checks Main's command-line path end to end. One test feeds a line on standard input, then reads
 * the written image back and decodes it with ZXing. The other runs Main in a child JVM with empty
 * input and expects it to fail with a message. decode is public and static, so other tests use it
 * to read the images that pipelines show.
 */
package edu.fendabex.moves.qrtda;

import static org.junit.jupiter.api.Assertions.*;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MainTest
{
    public static String decode(BufferedImage bi) throws Exception
    {
        BinaryBitmap bm = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(bi)));
        // PURE_BARCODE tells the reader that the image holds only an unskewed code, which fits the
        // generated square cropped from the file.
        return new QRCodeReader().decode(bm, java.util.Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    @Test
    void aTypedLineBecomesTheImageFile(@TempDir Path dir) throws Exception
    {
        Path out = dir.resolve("out.png");
        InputStream in = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try
        {
            // The code must hold only "some text", so the leading empty line is expected not to
            // become the encoded content.
            System.setIn(new ByteArrayInputStream("\nsome text\n".getBytes()));
            System.setOut(new PrintStream(printed, true));
            Main.main(new String[] {"-createqrimage", out.toString(), "-qrimagesize", "300", "-legendenabled", "true"});
        }
        finally
        {
            // Standard input and output are JVM-wide, so they are restored even if main throws.
            System.setIn(in);
            System.setOut(stdout);
        }
        BufferedImage bi = ImageIO.read(out.toFile());
        assertEquals(300, bi.getWidth());
        assertEquals(375, bi.getHeight()); // legend of 0.25 below the image
        // Only the top 300×300 square is decoded, which leaves out the 75 legend rows (0.25 × 300)
        // below it.
        assertEquals("some text", decode(bi.getSubimage(0, 0, 300, 300)));
        // Main is expected to print the absolute path of the file it wrote.
        assertTrue(printed.toString().contains(out.toAbsolutePath().toString()), printed.toString());
    }

    @Test
    void inputThatEndsWithoutALineEndsTheRunWithAMessage(@TempDir Path dir) throws Exception
    {
        // A child JVM with the same java command and class path lets the exit status be checked.
        // Input comes from /dev/null, so the first read sees end of input. The qrtda.logfile
        // property puts the child's log file in the temporary directory.
        Process p = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp", System.getProperty("java.class.path"),
                                       "-Dqrtda.logfile=" + dir.resolve("log"), Main.class.getName(), "-createqrimage", "out.png")
            .directory(dir.toFile()).redirectInput(ProcessBuilder.Redirect.from(new java.io.File("/dev/null"))).start();
        // The error stream is read to its end before waitFor, so the child cannot block on a full
        // pipe.
        String err = new String(p.getErrorStream().readAllBytes());
        assertEquals(1, p.waitFor());
        assertEquals("IOException when reading from command line: end of input", err.trim());
        // No image file may be left when reading failed.
        assertFalse(dir.resolve("out.png").toFile().exists());
    }
}
