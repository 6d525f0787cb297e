/*
 * Checks the optical comms windows on screen. Text typed into the signal flags window must be
 * converted, logged, and shown as one picture per character, and the view must switch to a row
 * layout. The image receiver must open a decode window that shows a received frame scaled to fit.
 * Window work runs on the Swing event thread through invokeAndWait, so an assertion failing inside
 * it still fails the test.
 */
package edu.fendabex.moves.qrtda.elements.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tinkerpop.pipes.util.Pipeline;

import edu.fendabex.moves.qrtda.QRPreferences;
import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.Controls;
import edu.fendabex.moves.qrtda.elements.OpticalCommsImageReceiver;

import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Needs a display: the optical comms windows are real frames. */
class OpticalCommsWindowTest
{
   @Test
   void enteredTextIsShownAndLogged() throws Exception
   {
      // This preference is set first so the window's entry panel turns digits into numeral flags.
      QRPreferences.getInstance().put("SailorVocabKey", "Alpha + NATO Num");
      SwingUtilities.invokeAndWait(() ->
      {
         OpticalCommsWindow win = new OpticalCommsWindow(new SignalFlagsOpticalDisplay(), "Signal Flags");
         win.setVisible(true);
         JTextField field = Controls.all(win.getContentPane(), JTextField.class).get(0);
         field.setText("ab1");
         field.postActionEvent();
         // The log gets the text with its digit converted and a line end appended, while the
         // letters keep their case.
         assertEquals("ab\u2460" + OpticalCommsConstants.LINEEND, win.loggingTA.getText());
         // Three characters give three pictures in the vertical grid.
         assertEquals(3, Controls.all(win.getContentPane(), VerticalGridOptical.class).get(0).getComponentCount());

         Controls.button(win.getContentPane(), "horizontal").doClick();
         // validate lays out the new horizontal grid so positions can be compared.
         win.validate();
         Component[] comps = Controls.all(win.getContentPane(), HorizontalGridOptical.class).get(0).getComponents();
         assertEquals(3, comps.length);
         assertEquals(comps[0].getY(), comps[2].getY());
         assertTrue(comps[2].getX() > comps[0].getX());
         win.dispose();
      });
   }

   @Test
   void decodeWindowShowsReceivedFrames() throws Exception
   {
      OpticalCommsImageReceiver rec = new OpticalCommsImageReceiver(new TdaEnvironment(new String[0]), null);
      Pipeline<BufferedImage, BufferedImage> pipe = new Pipeline<>(List.of(rec));
      rec.setPipeline(pipe);
      // initialize runs on the event thread, and the decode window checked below must exist after
      // it.
      SwingUtilities.invokeAndWait(rec::initialize);
      // A 4000 x 3000 frame is larger than the window, so the icon shown must have been scaled
      // down to fit the video holder.
      pipe.setStarts(List.of(new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB)).iterator());
      pipe.next();

      SwingUtilities.invokeAndWait(() ->
      {
         // The loop searches every window for a visible decode window; returning skips the failure
         // that is thrown when none is found.
         for (Window w : Window.getWindows())
            if (w instanceof OpticalCommsDecodeWindow && w.isVisible())
            {
               JLabel lab = (JLabel) ((OpticalCommsDecodeWindow) w).getVideoHolder().getComponent(0);
               assertTrue(lab.getIcon().getIconWidth() <= ((OpticalCommsDecodeWindow) w).getVideoHolder().getWidth());
               w.dispose();
               return;
            }
         throw new AssertionError("no decode window");
      });
   }
}
