package edu.fendabex.moves.qrtda.sound;

import edu.fendabex.moves.qrtda.QRPreferences;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSlider;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A volume slider for the menu bar.
 *
 */
public class VolumeMenuItem extends JSlider implements MenuElement, ChangeListener
{

    public VolumeMenuItem()
    {
        // These bounds are placeholders; the real minimum and maximum are set below.
        super(0, 30, 15);
        super.setOrientation(JSlider.HORIZONTAL);
        super.setMajorTickSpacing(10);
        super.setPaintTicks(true);
        super.setPaintLabels(true);

        // Slider max comes from the gain range of the sound files
        int[] mm    = SoundPlayer.getVolumeSliderMinMax();
        // The lower bound is fixed rather than taken from the gain range.
        super.setMinimum(-40);          // near silent
        super.setMaximum(mm[1]);
        
        // JSlider clamps a stored value that lies outside the current min/max.
        super.setValue(Integer.parseInt(QRPreferences.getInstance().get("SailorVolumeKey", "0")));
        // ChangeListener: when value changes here, write to QRPreferences.  
        super.addChangeListener(this); 
    }
    
    @Override
    public void stateChanged(ChangeEvent e) 
    {
        // Saves only when a drag ends, so one preference write is made per adjustment.
        if(!getValueIsAdjusting())
        {
            QRPreferences.getInstance().put("SailorVolumeKey", ""+getValue());
        }
    }
    
    // Forward menu mouse events to the slider
    @Override
    public void processMouseEvent(MouseEvent event, MenuElement[] path, MenuSelectionManager manager)
    {
        // Lets clicks and drags inside the open menu move the thumb: processEvent hands drags
        // to processMouseMotionEvent, the rest to processMouseEvent.
        super.processEvent(event);
    }

    @Override
    public void processKeyEvent(KeyEvent event, MenuElement[] path, MenuSelectionManager manager)
    {
    }

    @Override
    public void menuSelectionChanged(boolean isIncluded)
    {
    }

    @Override
    public MenuElement[] getSubElements()
    {
        // This item has no sub-elements.
        return new MenuElement[0];
    }

    @Override
    public Component getComponent()
    {
        return this;
    }
    
    /**
     * Menu bar with a single "Volume" menu holding the slider.
     */
    public static class VolumeMenuBar extends JMenuBar
    {
        public VolumeMenuBar()
        {
            JMenu jm;
            super.add(jm    = new JMenu("Volume"));
            jm.add(new VolumeMenuItem());
        }
    }
    
}
