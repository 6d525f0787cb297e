/*
 * Checks the volume slider menu item. Its range must follow a real clip's master gain range, and
 * its value must be stored in the shared preferences when an adjustment ends. The next clip must
 * play at that value, and mouse events passed through the menu path must move the slider.
 */
package edu.fendabex.moves.qrtda.sound;

import edu.fendabex.moves.qrtda.QRPreferences;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSliderUI;

import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

public class VolumeMenuItemTest
{
    @Test
    public void sliderTopIsTheClipGainRange() throws Exception
    {
        Clip clip   = AudioSystem.getClip();
        // A real clip is opened only to read its master gain bounds, then closed.
        clip.open(AudioSystem.getAudioInputStream(SoundPlayer.class.getResource("Alfa.wav")));
        FloatControl range  = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
        clip.close();
        // The slider works in whole decibels, with the minimum rounded up and the maximum rounded
        // down so both lie inside the gain range; for example, -80.5 to 6.02 gives -80 and 6.
        int max = (int) Math.floor(range.getMaximum());
        assertArrayEquals(new int[] {(int) Math.ceil(range.getMinimum()), max}, SoundPlayer.getVolumeSliderMinMax());
        assertEquals(max, new VolumeMenuItem().getMaximum());
    }

    @Test
    public void sliderVolumeIsStoredAndTheNextClipPlaysAtIt() throws Exception
    {
        VolumeMenuItem slider   = new VolumeMenuItem();
        // -30 is stored because it is set while not adjusting; -25, set during an adjustment, is
        // stored only once adjusting ends.
        slider.setValue(-30);
        slider.setValueIsAdjusting(true);
        slider.setValue(-25);
        assertEquals("-30", QRPreferences.getInstance().get("SailorVolumeKey", null));
        slider.setValueIsAdjusting(false);
        assertEquals("-25", QRPreferences.getInstance().get("SailorVolumeKey", null));
        // The clip opened for the next character must already carry the stored gain.
        Clip clip   = SoundPlayerTest.played(() -> SoundPlayer.playPhonetic(new char[] {'a'}), 1).get(0);
        assertEquals(-25f, ((FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN)).getValue(), 0.01f);
    }

    @Test
    public void aDragForwardedByTheOpenMenuMovesTheThumbAndItsReleaseStoresTheVolume() throws Exception
    {
        VolumeMenuItem slider   = new VolumeMenuItem();
        slider.setValue(0);
        slider.setSize(300, 60);
        // Waiting on an empty task lets that layout finish before thumb positions are read.
        SwingUtilities.invokeAndWait(() -> {}); // the slider lays out its track on the resize
        BasicSliderUI ui    = (BasicSliderUI) slider.getUI();
        int from    = 0, to = 0; // where the thumb stands at 0 and at -20
        // Scanning right to left keeps overwriting, so from and to end as the leftmost x whose
        // value is at least 0 and at least -20.
        for(int x = slider.getWidth(); x > 0; x--)
        {
            from    = ui.valueForXPosition(x) >= 0 ? x : from;
            to      = ui.valueForXPosition(x) >= -20 ? x : to;
        }
        // Press at the 0 position, drag to the -20 position and release there, each sent through
        // the menu element method as an open menu would send it.
        int[][] moves   = {{MouseEvent.MOUSE_PRESSED, from}, {MouseEvent.MOUSE_DRAGGED, to}, {MouseEvent.MOUSE_RELEASED, to}};
        for(int[] m : moves)
        {
            slider.processMouseEvent(new MouseEvent(slider, m[0], 0L, MouseEvent.BUTTON1_DOWN_MASK, m[1], 10, 1, false, MouseEvent.BUTTON1),
                                     new MenuElement[] {slider}, MenuSelectionManager.defaultManager());
            if(m[0] == MouseEvent.MOUSE_DRAGGED)
                assertEquals(-20, slider.getValue(), 1);
        }
        // The release ends the adjustment, so the stored preference must equal the final value.
        assertEquals(""+slider.getValue(), QRPreferences.getInstance().get("SailorVolumeKey", null));
    }
}
