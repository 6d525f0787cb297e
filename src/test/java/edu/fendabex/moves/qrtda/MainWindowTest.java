/*
 * Runs Main with no arguments on a separate thread and finds the set-choice dialog it shows. It
 * picks the set at index 3 and presses OK. It then waits for the one showing frame titled
 * "Throughput test…" and checks that its panel holds two links.
 */
package edu.fendabex.moves.qrtda;

import static org.junit.jupiter.api.Assertions.*;

import edu.fendabex.moves.qrtda.elements.Controls;
import edu.fendabex.moves.qrtda.swing.QRTdaGuiPanel;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Needs a display: the start's dialog and windows are real. */
class MainWindowTest
{
    @Test
    void theChosenSetOpensOneWindowPerPipeline() throws Exception
    {
        // main runs on its own thread, so the test thread can find and drive the dialog while main
        // is still running.
        Thread start = new Thread(() ->
        {
            try
            {
                Main.main(new String[0]);
            }
            catch(Exception ex)
            {
                throw new RuntimeException(ex);
            }
        });
        start.start();
        JDialog[] dialog = new JDialog[1];
        // Polls every 100 ms for up to about 10 s for a showing JDialog; if none appears,
        // dialog[0] stays null and the lookup below fails.
        for(int i = 0; i < 100 && dialog[0] == null; i++)
        {
            Thread.sleep(100);
            for(Window w : Window.getWindows())
                if(w instanceof JDialog && w.isShowing())
                    dialog[0] = (JDialog) w;
        }
        // Swing controls are touched only on the event thread; invokeAndWait rethrows a failed
        // assertion to the test wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(() ->
        {
            JList<?> sets = Controls.all(dialog[0], JList.class).get(0);
            assertEquals(5, sets.getModel().getSize()); // the command-line set is not offered
            sets.setSelectedIndex(3);                   // throughput test
            Controls.button(dialog[0], "OK").doClick();
        });
        // Waits at most 5 s for main to return after OK; the frames are then searched for on the
        // event thread, every 100 ms for up to about 5 s.
        start.join(5000);
        List<JFrame> frames = new ArrayList<>();
        for(int i = 0; i < 50 && frames.isEmpty(); i++)
        {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() ->
            {
                for(Frame f : Frame.getFrames())
                    if(f.isShowing() && f.getTitle().startsWith("Throughput test"))
                        frames.add((JFrame) f);
            });
        }
        assertEquals(1, frames.size());
        // The frame's content pane is expected to hold the QRTdaGuiPanel as its first child.
        QRTdaGuiPanel pan = (QRTdaGuiPanel) frames.get(0).getContentPane().getComponent(0);
        assertEquals(2, pan.getPipeArray().length);
        // Disposing the frame on the event thread closes the window this test opened.
        SwingUtilities.invokeAndWait(() -> frames.get(0).dispose());
    }
}
