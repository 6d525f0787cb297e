/*
 * Checks the optical comms display classes against a test IO that records the components they
 * install and the text they report as entered. One test lays out the semaphore display's pictures
 * in a column and then in a row. The others check how the signal flags display and entry panel
 * convert digits under the chosen vocabulary, and that the choice is kept in the shared
 * preferences.
 */
package edu.fendabex.moves.qrtda.elements.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.fendabex.moves.misc.TextObject;
import edu.fendabex.moves.qrtda.QRPreferences;
import edu.fendabex.moves.qrtda.elements.Controls;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class OpticalCommsDisplayTest
{
   /** Stands in for the window: keeps what the display and entry panels hand it. */
   static class TestIO implements OpticalCommsIO
   {
      /**
       * These hold the last components handed over; a later call replaces the earlier one.
       */
      JComponent display, input;
      /**
       * Each entered text is kept in order, whichever overload delivered it.
       */
      List<String> entered = new ArrayList<>();

      public void setInputComponent(JComponent comp) { input = comp; }
      public void setDisplayComponent(JComponent comp) { display = comp; }
      public void textEntered(String text) { entered.add(text); }
      public void textEntered(TextObject text) { entered.add(text.toString()); }
   }

   @Test
   void oneBlankPictureEachCharacterInColumnOrRow()
   {
      TestIO io = new TestIO();
      SemaphoreOpticalDisplay disp = new SemaphoreOpticalDisplay();
      disp.activate(io, OpticalCommsIO.Orientation.VERTICAL);
      // After a call with false and then one with true, three pictures are present, so the true
      // call added to the earlier content rather than replacing it.
      disp.display("AB", 20, false);
      disp.display("c", 20, true);

      JComponent column = io.display;
      // A size plus doLayout gives the components real positions to compare.
      column.setSize(300, 300);
      column.doLayout();
      Component[] comps = column.getComponents();
      assertEquals(3, comps.length);
      for (int i = 0; i < 3; i++)
      {
         // Each character is a label whose icon has the requested 20 x 20 size; the same x with
         // rising y means a column.
         Icon icon = ((JLabel) comps[i]).getIcon();
         assertEquals(20, icon.getIconWidth());
         assertEquals(20, icon.getIconHeight());
         assertEquals(comps[0].getX(), comps[i].getX());
         assertTrue(i == 0 || comps[i].getY() > comps[i - 1].getY());
      }

      // Switching orientation installs a new component instead of relaying out the old one.
      disp.setOrientation(OpticalCommsIO.Orientation.HORIZONTAL);
      JComponent row = io.display;
      assertNotSame(column, row);
      row.setSize(300, 300);
      row.doLayout();
      comps = row.getComponents();
      assertEquals(3, comps.length);
      for (int i = 1; i < 3; i++)
      {
         // The same y with rising x means a row.
         assertEquals(comps[0].getY(), comps[i].getY());
         assertTrue(comps[i].getX() > comps[i - 1].getX());
      }

      // Displaying with false replaces the content, and both the new row and the earlier column
      // drop to 2 pictures, so the call reaches both containers.
      disp.display("XY", 20, false);
      assertEquals(2, row.getComponentCount());
      assertEquals(2, column.getComponentCount());
   }

   @Test
   void natoVocabularyTurnsDigitsIntoNumeralFlags()
   {
      // The vocabulary is set before the display is built, because the entry panel takes its
      // choice from this preference.
      QRPreferences.getInstance().put("SailorVocabKey", "Alpha + NATO Num");
      TestIO io = new TestIO();
      SignalFlagsOpticalDisplay disp = new SignalFlagsOpticalDisplay();
      disp.activate(io, OpticalCommsIO.Orientation.VERTICAL);

      // The display echoes its text into the entry field.
      disp.display("A12", 20, false);
      AbstractButton enter = Controls.button(io.input, "enter");
      enter.doClick();
      // Under the NATO numbers choice the letter A stays, while the digits 1 and 2 come back as
      // other characters.
      assertEquals("A\u2460\u2461", io.entered.get(0));

      // Echoed back, converted text passes the conversion again unchanged.
      disp.display(io.entered.get(0), 20, false);
      enter.doClick();
      assertEquals("A\u2460\u2461", io.entered.get(1));

      // Switching the combo to ICS numbers leaves the digits as they are.
      Controls.all(io.input, JComboBox.class).get(0).setSelectedItem("Alpha + ICS Num");
      disp.display("A12", 20, false);
      enter.doClick();
      assertEquals("A12", io.entered.get(2));
   }

   @Test
   void vocabularyChoiceIsKept()
   {
      QRPreferences.getInstance().put("SailorVocabKey", "Alpha + NATO Num");
      TestIO io = new TestIO();
      // Changing the combo on one panel writes the preference, so a second panel built afterwards
      // must start with the same choice.
      Controls.all(new SignalFlagsEntryPanel(io), JComboBox.class).get(0).setSelectedItem("Navy maneuver");

      assertEquals("Navy maneuver", QRPreferences.getInstance().get("SailorVocabKey", null));
      assertEquals("Navy maneuver", Controls.all(new SignalFlagsEntryPanel(io), JComboBox.class).get(0).getSelectedItem());
   }
}
