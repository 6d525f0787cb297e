/*
 * Checks that the sound player plays queued phonetic and Morse characters one clip at a time and
 * in order. It does this by watching the default mixer's source lines rather than listening. The
 * played helper is shared with the volume test.
 */
package edu.fendabex.moves.qrtda.sound;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class SoundPlayerTest
{
    /**
     * Runs the play calls and returns the clips they opened on the default mixer, in the order
     * they played, once all of them are closed again.
     */
    static List<Clip> played(Runnable calls, int count) throws Exception
    {
        // getMixer(null) gives the system default mixer, and lines already open before the calls
        // are excluded.
        Mixer mixer     = AudioSystem.getMixer(null);
        List<Line> before   = List.of(mixer.getSourceLines());
        LinkedHashSet<Line> seen    = new LinkedHashSet<>();
        calls.run();
        long end    = System.currentTimeMillis() + 20000;
        // Polls every 2 ms, for up to 20 s, until at least count new lines have been seen and the
        // mixer is back to its earlier line count, meaning every new clip has closed. The
        // LinkedHashSet keeps first-seen order and ignores the same line on later polls.
        while((seen.size() < count || mixer.getSourceLines().length > before.size()) && System.currentTimeMillis() < end)
        {
            for(Line l: mixer.getSourceLines())
                if(!before.contains(l))
                    seen.add(l);
            Thread.sleep(2);
        }
        List<Clip> clips    = new ArrayList<>();
        // The cast relies on every new source line being a clip.
        seen.forEach(l -> clips.add((Clip) l));
        return clips;
    }

    static long frames(String name) throws Exception
    {
        // Returns the frame length of a sound resource, used to identify which file a clip was
        // opened from.
        return AudioSystem.getAudioInputStream(SoundPlayer.class.getResource(name)).getFrameLength();
    }

    @Test
    public void queuedCharactersPlayInTurn() throws Exception
    {
        long start  = System.currentTimeMillis();
        List<Clip> clips    = played(() ->
        {
            SoundPlayer.playPhonetic("B1".toCharArray());
            // B1 and e?9 must give four clips, not five: the ? plays nothing, and lowercase e
            // plays the same Morse file as E.
            SoundPlayer.playMorse("e?9".toCharArray());
        }, 4);
        List<Long> lengths  = new ArrayList<>();
        clips.forEach(c -> lengths.add((long) c.getFrameLength()));
        // Comparing lengths in frames checks both which files played and their order.
        assertEquals(List.of(frames("Bravo.wav"), frames("One.wav"), frames("E_morse_code.wav"), frames("9_number_morse_code.wav")), lengths);
        // Each clip's end wakes the play thread, well before its 5 s wait runs out.
        assertTrue(System.currentTimeMillis() - start < 8000);
    }
}
