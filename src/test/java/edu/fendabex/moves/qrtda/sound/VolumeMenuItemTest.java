package edu.fendabex.moves.qrtda.sound;

import edu.fendabex.moves.qrtda.QRPreferences;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

public class VolumeMenuItemTest
{
    @Test
    public void sliderTopIsTheClipGainRange() throws Exception
    {
        Clip clip   = AudioSystem.getClip();
        clip.open(AudioSystem.getAudioInputStream(SoundPlayer.class.getResource("Alfa.wav")));
        FloatControl range  = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
        clip.close();
        int max = (int) Math.floor(range.getMaximum());
        assertArrayEquals(new int[] {(int) Math.ceil(range.getMinimum()), max}, SoundPlayer.getVolumeSliderMinMax());
        assertEquals(max, new VolumeMenuItem().getMaximum());
    }

    @Test
    public void sliderVolumeIsStoredAndTheNextClipPlaysAtIt() throws Exception
    {
        VolumeMenuItem slider   = new VolumeMenuItem();
        slider.setValue(-30);
        slider.setValueIsAdjusting(true);
        slider.setValue(-25);
        assertEquals("-30", QRPreferences.getInstance().get("SailorVolumeKey", null));
        slider.setValueIsAdjusting(false);
        assertEquals("-25", QRPreferences.getInstance().get("SailorVolumeKey", null));
        Clip clip   = SoundPlayerTest.played(() -> SoundPlayer.playPhonetic(new char[] {'a'}), 1).get(0);
        assertEquals(-25f, ((FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN)).getValue(), 0.01f);
    }
}
