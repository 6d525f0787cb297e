/*
 * Runs two pipelines of the third configured set on one environment. The receiving pipeline shows
 * images, and the sending pipeline watches a temporary directory for text. The test checks that
 * text written there comes back decoded from the image the receiver shows. A second test checks
 * that a receiver turned off refuses new connections.
 */
package edu.fendabex.moves.qrtda.elements;

import static org.junit.jupiter.api.Assertions.*;

import edu.fendabex.moves.qrtda.MainTest;
import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.misc.JsonConfigPipeLine;
import edu.fendabex.moves.qrtda.swing.QRTdaGuiPanel;

import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.swing.JList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts JmDNS: runs in the loopback-only namespace with net.mdns.interface=127.0.0.1 (see pom and .ci/run). */
class LanSendReceiveTest
{
    @Test
    void aQRImageCrossesTheSocketToTheReceivingPipeline(@TempDir Path dir) throws Exception
    {
        // The test requires the mDNS interface property to be loopback.
        assertEquals("127.0.0.1", System.getProperty("net.mdns.interface"));
        // Set index 2 is expected to hold the receiving pipeline first and the sending one second,
        // with the sender as element 5 of the latter.
        JsonConfigPipeLine.JsonConfigPipeLineSet lan = JsonConfigPipeLine.readSets()[2];
        TdaEnvironment env = new TdaEnvironment(new String[] {"-textwatchdirectory", dir.toString()});

        QRTdaGuiPanel recvPan = new QRTdaGuiPanel(env);
        recvPan.reloadLinks(lan.pipeLines[0].elements, lan.pipeLines[0].name);
        // The panel sits in no window, so it is given a size by hand.
        recvPan.getImagePanel().setSize(800, 800);
        recvPan.getPipeArray()[0].turnOn();

        QRTdaGuiPanel sendPan = new QRTdaGuiPanel(env);
        sendPan.reloadLinks(lan.pipeLines[1].elements, lan.pipeLines[1].name);
        JmDnsQRSender3 sender = (JmDnsQRSender3) sendPan.getPipeArray()[5];
        try
        {
            JList<?> receivers = Controls.all(sender.getGui(), JList.class).get(0);
            for(int i = 0; i < 200 && receivers.getModel().getSize() == 0; i++)
                Thread.sleep(100);
            assertEquals(1, receivers.getModel().getSize());
            receivers.setSelectedIndex(0);
            sender.turnOn();

            Path tmp = Files.writeString(dir.resolve("msg.tmp"), "over the LAN");
            // Writing under a .tmp name and then moving it atomically means the watched directory
            // only ever sees a complete msg.txt.
            Files.move(tmp, dir.resolve("msg.txt"), StandardCopyOption.ATOMIC_MOVE);

            // shownImage waits up to 10 s for the receiver's panel to show an image, whose decoded
            // text must equal what was written.
            assertEquals("over the LAN", MainTest.decode(Controls.shownImage(recvPan)));
        }
        finally
        {
            // The first element of both pipelines is turned off even when an assertion fails.
            sendPan.getPipeArray()[0].turnOff();
            recvPan.getPipeArray()[0].turnOff();
        }
    }

    @Test
    void aReceiverTurnedOffTakesNoMoreConnections() throws Exception
    {
        JmDnsQRReceiver3 receiver = (JmDnsQRReceiver3) Controls.window(new TdaEnvironment(new String[0]), JmDnsQRReceiver3.class).getPipeArray()[0];
        receiver.turnOn();
        // Polls for up to 10 s until the receiver's worker has created its JmDNS, before its
        // server socket's port is read.
        for(int i = 0; i < 100 && (receiver.jmdnsThread.jmdns == null); i++)
            Thread.sleep(100);
        int port = receiver.jmdnsThread.ssock.getLocalPort();
        receiver.turnOff();
        // After turnOff, a connection to the old port must be refused.
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port));
    }
}
