/*
 * Checks the configurator dialog on a live pipeline window. The dialog must list and draw the two
 * loaded elements, and its up, delete and apply buttons must rebuild the window's pipeline in the
 * new order. Swing work runs on the event thread through invokeAndWait, and the pipeline array is
 * read between those calls.
 */
package edu.fendabex.moves.qrtda.swing;

import static org.junit.jupiter.api.Assertions.*;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.Controls;
import edu.fendabex.moves.qrtda.elements.QRFlowLink;
import edu.fendabex.moves.qrtda.elements.ThroughputTestReceiver;
import edu.fendabex.moves.qrtda.elements.ThroughputTestSender;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Needs a display: the configurator is a real dialog over the pipeline window. */
class ConfiguratorWindowTest
{
    @Test
    void upDeleteAndApplyReloadTheRunningPipeline() throws Exception
    {
        TdaEnvironment env = new TdaEnvironment(new String[0]);
        JFrame frame = new JFrame();
        QRTdaGuiPanel pan = new QRTdaGuiPanel(env);
        QRTdaConfiguratorDialog[] dialog = new QRTdaConfiguratorDialog[1];
        SwingUtilities.invokeAndWait(() ->
        {
            frame.getContentPane().add(pan);
            frame.pack();
            frame.setVisible(true);
            // A sender and then a receiver are loaded under the name test.
            pan.reloadLinks(new String[] {ThroughputTestSender.class.getName(), ThroughputTestReceiver.class.getName()}, "test");
            Controls.button(pan, "configure").doClick();
        });
        // The old sender is kept to show that apply builds new element objects rather than
        // reordering the old ones.
        QRFlowLink<?, ?> oldSender = pan.getPipeArray()[0];
        SwingUtilities.invokeAndWait(() ->
        {
            // The dialog is found as the visible configurator among the frame's owned windows.
            for(java.awt.Window w : frame.getOwnedWindows())
                if(w instanceof QRTdaConfiguratorDialog && w.isVisible())
                    dialog[0] = (QRTdaConfiguratorDialog) w;
            JList<?> list = Controls.all(dialog[0], JList.class).get(0);
            assertEquals(2, list.getModel().getSize());
            java.awt.image.BufferedImage shot = new java.awt.image.BufferedImage(list.getWidth(), 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
            list.paint(shot.getGraphics());
            // Row 10 of a 20 pixel high strip painted from the list must hold more than one
            // colour, which a blank list would not.
            assertTrue(java.util.stream.IntStream.range(0, list.getWidth()).anyMatch(x -> shot.getRGB(x, 10) != shot.getRGB(0, 10)),
                       "the list draws its entries");
            list.setSelectedIndex(1);
            // Moving the receiver up and applying swaps the two elements.
            Controls.button(dialog[0], "up").doClick();
            Controls.button(dialog[0], "apply changes").doClick();
        });
        QRFlowLink<?, ?>[] links = pan.getPipeArray();
        assertTrue(links[0] instanceof ThroughputTestReceiver);
        assertTrue(links[1] instanceof ThroughputTestSender);
        assertNotSame(oldSender, links[1]);
        // The new first element must be attached to the panel's current pipeline.
        assertSame(pan.getPipeline(), links[0].getPipeline());

        SwingUtilities.invokeAndWait(() ->
        {
            JList<?> list = Controls.all(dialog[0], JList.class).get(0);
            list.setSelectedIndex(0);
            // Deleting the receiver, now first, must leave only the sender after apply.
            Controls.button(dialog[0], "delete").doClick();
            Controls.button(dialog[0], "apply changes").doClick();
            dialog[0].dispose();
            frame.dispose();
        });
        assertEquals(1, pan.getPipeArray().length);
        assertTrue(pan.getPipeArray()[0] instanceof ThroughputTestSender);
    }
}
