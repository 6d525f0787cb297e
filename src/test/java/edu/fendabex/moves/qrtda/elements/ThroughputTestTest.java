/*
 * Checks the throughput test pair: a sender whose panel produces packets of a set size with a set
 * pause between them, and a receiver whose panel shows throughput, packet rate and dropped count.
 * One test runs both elements in a window for a timed burst and reads the receiver's labels. The
 * other feeds hand-made packet strings to the receiver alone to check its reset and its gap
 * counting.
 */
package edu.fendabex.moves.qrtda.elements;

import static org.junit.jupiter.api.Assertions.*;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.swing.QRTdaGuiPanel;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

class ThroughputTestTest
{
    /**
     * Each test instance gets a fresh environment with no command-line options.
     */
    TdaEnvironment env = new TdaEnvironment(new String[0]);

    /** throughput, packet rate, dropped, as the receiver panel shows them */
    static float[] shown(JComponent gui) throws Exception
    {
        // The panel is flushed first so its labels hold the latest figures before they are read.
        Controls.flush();
        List<JLabel> labs = Controls.all(gui, JLabel.class);
        float[] v = new float[3];
        for(int i = 0; i < 3; i++)
            v[i] = Float.parseFloat(labs.get(2 + 2 * i).getText().replace(',', '.'));
        return v;
    }

    @Test
    void senderPanelDrivesPacketsThatTheReceiverPanelMeasures() throws Exception
    {
        QRTdaGuiPanel win = Controls.window(env, ThroughputTestSender.class, ThroughputTestReceiver.class);
        JComponent send = win.getPipeArray()[0].getGui(), recv = win.getPipeArray()[1].getGui();
        List<JSpinner> spinners = Controls.all(send, JSpinner.class);
        spinners.get(0).setValue(100); // packet size
        spinners.get(1).setValue(50);  // pause, ms
        Controls.button(send, "start").doClick();
        // This gives about 700 ms of sending at one packet per 50 ms pause.
        Thread.sleep(700);
        Controls.button(send, "stop").doClick();
        Thread.sleep(200);

        float[] v = shown(recv);
        // A 50 ms pause allows at most 1000 / 50 = 20 packets per second, so the rate must be
        // above 0 and no more than 20 plus rounding.
        assertTrue(v[1] > 0 && v[1] <= 20.01f, "rate " + v[1]);
        // Throughput divided by rate is bytes per packet, which must come out at the set size of
        // 100, within 1.
        assertEquals(100, v[0] / v[1], 1);
        assertEquals(0, v[2]);
        Thread.sleep(300);
        // Once the sender has stopped, figures read 300 ms later must be unchanged.
        assertArrayEquals(v, shown(recv)); // stopped

        Controls.button(recv, "reset").doClick();
        assertArrayEquals(new float[3], shown(recv));
    }

    @Test
    void aResetStartsAFreshSequenceAndAGapOfOneLetterCountsOneDropped() throws Exception
    {
        QRTdaGuiPanel win = Controls.window(env, ThroughputTestReceiver.class);
        JComponent recv = win.getPipeArray()[0].getGui();
        // Each string carries a sequence letter between tildes, so A, B and C in a row are
        // consecutive.
        win.getPipeline().setStarts(List.of("~A~10~AAAA", "~B~10~BBBB", "~C~10~CCCC"));
        win.getPipeline().iterate();
        Controls.button(recv, "reset").doClick();
        win.getPipeline().setStarts(List.of("~A~10~AAAA", "~B~10~BBBB", "~C~10~CCCC"));
        // After the reset the receiver must take A as a fresh start rather than a repeat, so
        // nothing counts as dropped.
        win.getPipeline().iterate();
        assertEquals(0, shown(recv)[2]);
        // After C, the letter E skips only D, so the dropped count goes to 1.
        win.getPipeline().setStarts(List.of("~E~10~EEEE"));
        win.getPipeline().iterate();
        assertEquals(1, shown(recv)[2]);
    }
}
