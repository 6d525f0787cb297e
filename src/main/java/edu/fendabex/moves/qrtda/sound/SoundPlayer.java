/*
 * Plays letters and digits as recorded sounds, either as spoken phonetic words or as Morse code,
 * on a single background thread. Callers only put work on a shared queue and return at once: each
 * character is looked up in a table, its resource stream is queued, and Morse characters also
 * queue a pause length. The play thread takes items in order, opens each sound as a clip at the
 * gain saved in preferences, and waits until the clip's STOP event interrupts it. The static
 * initializer fills the lookup maps and starts the thread when the class is first used.
 */
package edu.fendabex.moves.qrtda.sound;

import edu.fendabex.moves.qrtda.QRPreferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class SoundPlayer 
{
    /**
     * Rows hold the character, the sound resource name and the spoken name; digits have a null
     * name, so getPhoneticName returns null for them.
     */
    private static final Object[][] phonetic =
    {                                            
        {'a', "Alfa.wav", "Alfa"},
        {'b', "Bravo.wav", "Bravo"},
        {'c', "Charlie.wav", "Charlie"},
        {'d', "Delta.wav", "Delta"},
        {'e', "Echo.wav", "Echo"},
        {'f', "Foxtrot.wav", "Foxtrot"},
        {'g', "Golf.wav", "Golf"},
        {'h', "Hotel.wav", "Hotel"},
        {'i', "India.wav", "India"},
        {'j', "Juliet.wav", "Juliet"},
        {'k', "Kilo.wav", "Kilo"},
        {'l', "Lima.wav", "Lima"},
        {'m', "Mike.wav", "Mike"},
        {'n', "November.wav", "November"},
        {'o', "Oscar.wav", "Oscar"},
        {'p', "Papa.wav", "Papa"},
        {'q', "Quebec.wav", "Quebec"},
        {'r', "Romeo.wav", "Romeo"},
        {'s', "Sierra.wav", "Sierra"},
        {'t', "Tango.wav", "Tango"},
        {'u', "Uniform.wav", "Uniform"},
        {'v', "Victor.wav", "Victor"},
        {'w', "Whiskey.wav", "Whiskey"},
        {'x', "Xray.wav", "Xray"},
        {'y', "Yankee.wav", "Yankee"},
        {'z', "Zulu.wav", "Zulu"},
        {'0', "Zero.wav", null},
        {'1', "One.wav", null},
        {'2', "Two.wav", null},
        {'3', "Three.wav", null},
        {'4', "Four.wav", null},
        {'5', "Five.wav", null},
        {'6', "Six.wav", null},
        {'7', "Seven.wav", null},
        {'8', "Eight.wav", null},
        {'9', "Nine.wav", null},      
    };      
    
    /**
     * Rows hold the character and its Morse sound resource; as in the phonetic table, keys are
     * lowercase and lookups lowercase their input.
     */
    private static final Object[][] morse=
    {
        {'a', "A_morse_code.wav"},
        {'b', "B_morse_code.wav"},
        {'c', "C_morse_code.wav"},
        {'d', "D_morse_code.wav"},
        {'e', "E_morse_code.wav"},
        {'f', "F_morse_code.wav"},
        {'g', "G_morse_code.wav"},
        {'h', "H_morse_code.wav"},
        {'i', "I_morse_code.wav"},
        {'j', "J_morse_code.wav"},
        {'k', "K_morse_code.wav"},
        {'l', "L_morse_code.wav"},
        {'m', "M_morse_code.wav"},
        {'n', "N_morse_code.wav"},
        {'o', "O_morse_code.wav"},
        {'p', "P_morse_code.wav"},
        {'q', "Q_morse_code.wav"},
        {'r', "R_morse_code.wav"},
        {'s', "S_morse_code.wav"},
        {'t', "T_morse_code.wav"},
        {'u', "U_morse_code.wav"},
        {'v', "V_morse_code.wav"},
        {'w', "W_morse_code.wav"},
        {'x', "X_morse_code.wav"},
        {'y', "Y_morse_code.wav"},
        {'z', "Z_morse_code.wav"},
        {'0', "0_number_morse_code.wav"},
        {'1', "1_number_morse_code.wav"},
        {'2', "2_number_morse_code.wav"},
        {'3', "3_number_morse_code.wav"},
        {'4', "4_number_morse_code.wav"},
        {'5', "5_number_morse_code.wav"},
        {'6', "6_number_morse_code.wav"},
        {'7', "7_number_morse_code.wav"},
        {'8', "8_number_morse_code.wav"},
        {'9', "9_number_morse_code.wav"},
    };
            
    private static final HashMap<Character, String> phoneticFileMap = new HashMap<>();
    private static final HashMap<Character, String> phoneticNameMap = new HashMap<>();
    private static final HashMap<Character, String> morseMap;
    
    private static final Thread playThread;
    /**
     * Holds three kinds of item: an InputStream or a URL to play, or a Long giving milliseconds to
     * pause; offers do not wait for room.
     */
    private static final LinkedBlockingQueue<Object> queue;
    /**
     * Pause queued after every Morse character, giving the gap between letters.
     */
    public static final long MORSE_INTER_CHARACTER_SLEEP_MS    = 100; // ms.
    
    static
    {
        for(Object[] entry: phonetic)
        {
            phoneticFileMap.put((Character)entry[0], (String)entry[1]);
            phoneticNameMap.put((Character)entry[0], (String)entry[2]);
        }
        
        morseMap = new HashMap<>();
        for(Object[] entry: morse)
            morseMap.put((Character)entry[0], (String)entry[1]);
        // The queue is created before the thread starts, because Runner takes from it straight
        // away.
        queue    = new LinkedBlockingQueue<>();
        playThread    = new Thread(new Runner(), "PlayThread");
        playThread.setPriority(Thread.NORM_PRIORITY + 1);
        playThread.start();
    }
    
    /**
     * The only consumer of the queue, so sounds play one at a time in the order they were queued.
     */
    static class Runner implements Runnable 
    {
        @Override
        public void run() 
        {
            while(true)
            {
                try
                {
                    Object o    = queue.take();
                    // The InputStream branch wraps its stream in a BufferedInputStream because
                    // AudioSystem needs mark and reset to detect the audio format.
                    if(o instanceof URL)
                        _play((URL) o);
                    else if(o instanceof InputStream)
                        _play(new BufferedInputStream((InputStream) o));
                    else                    // Long: sleep (for morse spacing)
                        Thread.sleep((Long) o);
                }
                catch(InterruptedException t) 
                {
                    // Interrupts end the current playback; keep serving the queue
                }
            }    
        }
    }
    
    /**
     * Returns null for digits and for characters with no row; for example, 'B' is lowercased to
     * 'b' and gives "Bravo".
     */
    public static String getPhoneticName(char c)
    {
        return phoneticNameMap.get(Character.toLowerCase(c));
    }
    
    /**
     * A pause is queued even when a character has no sound, so "a b" gives A, pause, pause, B,
     * pause.
     */
    public static void playMorse(char[] chars)
    {
        for(char c: chars)
        {
            play(c, morseMap);
            queue.offer(MORSE_INTER_CHARACTER_SLEEP_MS);
        }
    }
    
    /**
     * No pause is queued here, so the words follow each other directly.
     */
    public static void playPhonetic(char[] chars)
    {
        for(char c: chars)
            play(c, phoneticFileMap);
    }
    
    private static void play(char c, HashMap<Character, String> map)
    {
        // Lowercasing lets 'Q' and 'q' both find "Quebec.wav" or "Q_morse_code.wav"; a character
        // with no entry, such as a space, is skipped.
        String fn    = map.get(Character.toLowerCase(c));
        if(fn != null)
            play(SoundPlayer.class.getResourceAsStream(fn));        
    }    
    
    private static void play(Object source)
    {
        // Returns without waiting; the play thread plays the item later.
        queue.offer(source);
    }
    
    private static void _play(InputStream is)
    {
        // Closing the audio stream closes the resource stream under it.
        try (AudioInputStream sound = AudioSystem.getAudioInputStream(is))
        {
            // Blocks until the clip ends; the try block then closes the stream.
            _play(sound);
        }
        catch (IOException | InterruptedException | LineUnavailableException | UnsupportedAudioFileException t) 
        {
            if(!(t instanceof InterruptedException))    // interrupts are the normal end of playback
                System.out.println("SoundPlayer exception: " + t.getClass().getSimpleName() + " " + t.getLocalizedMessage());
        }
    }
    
    private static void _play(URL url)
    {
        try
        {
            // Reads from the file system, so the URL has to name a local file.
            File soundFile = new File(url.toURI());
            AudioInputStream sound = AudioSystem.getAudioInputStream(soundFile);
            _play(sound);
        }
        catch (IOException | InterruptedException | URISyntaxException | LineUnavailableException | UnsupportedAudioFileException t) 
        {
            if(!(t instanceof InterruptedException))
                System.out.println("SoundPlayer exception: " + url.toExternalForm() + " " + t.getClass().getSimpleName() + " " + t.getLocalizedMessage());
        }
    }
    
    // Do actual play.  Blocks
    private static void _play(AudioInputStream sound) throws LineUnavailableException, IOException, InterruptedException
    {
        // The saved gain is an integer number of decibels for MASTER_GAIN; the default "0" leaves
        // the level unchanged.
        float volf = Integer.parseInt(QRPreferences.getInstance().get("SailorVolumeKey", "0"));

        DataLine.Info info = new DataLine.Info(Clip.class, sound.getFormat());
        Clip clip = (Clip) AudioSystem.getLine(info);
        // Opening the clip reads all of the audio data into it before playback starts.
        clip.open(sound);
        FloatControl volcontrol = (FloatControl)clip.getControl(FloatControl.Type.MASTER_GAIN);
        volcontrol.setValue(volf);
        
        // Block until the clip finishes playing. Call to release stuff. The listener is added
        // before start, so even a very short clip's STOP is seen.
        clip.addLineListener((LineEvent event) ->
        {
            // STOP comes when the clip reaches its end; closing the line frees it, and the
            // interrupt wakes the play thread so the next queued item can start.
            if(event.getType() == LineEvent.Type.STOP) 
            {
                event.getLine().close();
                playThread.interrupt();
            }
        });
        // start returns at once, so the sleep below is what makes this method wait for the clip.
        clip.start();
        Thread.sleep(5000);  // cut short by the interrupt from the STOP listener
    }
    
    // Returns range of gain that's available for the first clip
    public static int[] getVolumeSliderMinMax()
    {
        int[] range    = {-10, 5};  // defaults in case of errors
        try
        {
            // The gain range comes from a clip opened with this one file's format.
            InputStream inps = SoundPlayer.class.getResourceAsStream("Alfa.wav");
            AudioInputStream sound = AudioSystem.getAudioInputStream(new BufferedInputStream(inps));
            DataLine.Info info = new DataLine.Info(Clip.class, sound.getFormat());
            Clip clip = (Clip) AudioSystem.getLine(info);
            clip.open(sound);
            FloatControl volcontrol = (FloatControl)clip.getControl(FloatControl.Type.MASTER_GAIN);

            // Round up the min, round down the max
            double max  = Math.floor(volcontrol.getMaximum());
            // For example, a control reporting -80.0 to 6.02 gives min -80 and max 6, keeping both
            // ends inside the control's range.
            double min  = Math.ceil(volcontrol.getMinimum());
            range[0]    = (int) min;
            range[1]    = (int) max;
            clip.close();   // the probe clip only served to read the range
            sound.close();
            System.out.println("vol min/max: " + min + "/" + max);
        }
        catch (IOException | LineUnavailableException | UnsupportedAudioFileException ex)
        {
            // On failure the range keeps its defaults of -10 to 5.
            System.err.println("Error in SoundPlayer.getVolumeSliderMinMax(): " + ex.getClass().getSimpleName() + ": " + ex.getLocalizedMessage());            
        }
        
        return range;
    }
    
}
