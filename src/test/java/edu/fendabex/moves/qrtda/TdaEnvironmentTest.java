/*
 * Tests TdaEnvironment and two small helpers. They check how options combine element defaults with
 * the command line, and when path lookups succeed, return null or throw. They also check that
 * throughput lines reach the file named by the qrtda.logfile property, and that preferences stored
 * through the shared instance are seen by a new instance.
 */
package edu.fendabex.moves.qrtda;

import static org.junit.jupiter.api.Assertions.*;

import edu.fendabex.moves.qrtda.elements.QRGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TdaEnvironmentTest
{
    @Test
    void optionsStartAtElementDefaultsAndTakeTheCommandLine()
    {
        // Given options win; options that are not given keep element defaults, such as qrmargin 4
        // and error correction level H.
        TdaEnvironment env = new TdaEnvironment(new String[] {"-qrimagesize", "300", "-createqrimage", "x.png"});
        assertEquals("300", env.getOptionValue("qrimagesize"));
        assertEquals("4", env.getOptionValue("qrmargin"));
        assertEquals("H", env.getOptionValue("qrerrorcorrectionLevel"));
        assertEquals("x.png", env.getOptionValue("createqrimage"));
        // With -createqrimage given, the environment counts as headless.
        assertTrue(env.isHeadless());
        assertNull(new TdaEnvironment(new String[0]).getOptionValue("createqrimage"));
        // An option name with no following value is rejected when the environment is built.
        assertThrows(IllegalArgumentException.class, () -> new TdaEnvironment(new String[] {"-qrmargin"}));
    }

    @Test
    void elementOptionsAreListedByName()
    {
        TdaEnvironment env = new TdaEnvironment(new String[0]);
        // QRGenerator declares three options, qrimagesize among them; a null second argument is
        // enough to list them.
        assertEquals(3, new QRGenerator(env, null).getOptionNames().size());
        assertTrue(new QRGenerator(env, null).getOptionNames().contains("qrimagesize"));
    }

    @Test
    void pathsResolveOrFail(@TempDir Path dir) throws Exception
    {
        TdaEnvironment env = new TdaEnvironment(new String[0]);
        File plain = Files.writeString(dir.resolve("a.txt"), "x").toFile();
        assertEquals(dir.toFile(), env.openTextDirectory(dir.toString()));
        // A plain file opened as an image directory gives null, while a missing directory, or a
        // directory opened as an art file, throws FileNotFoundException.
        assertNull(env.openImageDirectory(plain.getPath()));
        assertEquals(plain, env.openArtFile(plain.getPath()));
        assertThrows(FileNotFoundException.class, () -> env.openTextDirectory(dir.resolve("missing").toString()));
        assertThrows(FileNotFoundException.class, () -> env.openArtFile(dir.toString()));
        // A relative name resolves against user.dir, the directory the tests run in.
        assertEquals(new File(System.getProperty("user.dir"), "pom.xml"), env.openArtFile("pom.xml"));
    }

    @Test
    void performanceLinesLandInTheLogFile() throws Exception
    {
        PerformanceLogger.logThroughput(org.apache.logging.log4j.LogManager.getLogger("perf"), 123.5f);
        // The log file path comes from the qrtda.logfile system property, which the test run must
        // set.
        String log = Files.readString(Path.of(System.getProperty("qrtda.logfile")));
        assertTrue(log.contains("throughput bytes/s: 123.5"), log);
    }

    @Test
    void preferencesAreKeptForANewInstance()
    {
        QRPreferences.getInstance().put("SailorVocabKey", "Multiple flag");
        assertEquals("Multiple flag", new QRPreferences().get("SailorVocabKey", "none"));
    }
}
