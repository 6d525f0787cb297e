/*
 * Tests JmDnsQRSender3 in windows built by Controls.window. The first test checks that the
 * pipeline's on/off switch and the sender's own send box stay in step. The second checks that a
 * receiver announced twice is listed once. The third checks that each sent image arrives over a
 * connection the sender closes. Each test closes the sender's JmDNS instance when it is done.
 */
package edu.fendabex.moves.qrtda.elements;

import static org.junit.jupiter.api.Assertions.*;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.gui.JmDnsQRSender3Panel;
import edu.fendabex.moves.qrtda.swing.QRTdaGuiPanel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import javax.imageio.ImageIO;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.swing.AbstractButton;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

/** Starts JmDNS: runs in the loopback-only namespace with net.mdns.interface=127.0.0.1 (see pom and .ci/run). */
class JmDnsQRSender3Test
{
    /**
     * One environment without options is shared within a test instance; JUnit by default makes a
     * new instance for each test method.
     */
    TdaEnvironment env = new TdaEnvironment(new String[0]);

    @Test
    void theOnOffSwitchAndTheSendBoxAreOneState() throws Exception
    {
        QRTdaGuiPanel win = Controls.window(env, JmDnsQRSender3.class);
        JmDnsQRSender3 sender = (JmDnsQRSender3) win.getPipeArray()[0];
        AbstractButton onOff = Controls.button(win, "on"), send = Controls.button(sender.getGui(), "send images");
        // Clicking the window's switch turns the sender on, which must also tick the panel's send
        // box.
        onOff.doClick();
        assertTrue(send.isSelected());
        assertTrue(((JmDnsQRSender3Panel) sender.getGui()).isSendingEnabled());
        // Unticking the send box must reach the link and then untick the window's switch through a
        // ready report queued on the event thread; flush waits for that queued update before the
        // check.
        send.doClick();
        Controls.flush();
        assertFalse(onOff.isSelected());
        assertFalse(sender.isSendingEnabled);
        sender.jmdns.close();
    }

    @Test
    void aReceiverFoundTwiceIsListedOnce() throws Exception
    {
        QRTdaGuiPanel recvWin = Controls.window(env, JmDnsQRReceiver3.class);
        AbstractButton advertise = Controls.button(recvWin, "advertise receiver on lan");
        advertise.doClick();
        JmDnsQRSender3 sender = (JmDnsQRSender3) Controls.window(env, JmDnsQRSender3.class).getPipeArray()[0];
        JList<?> list = Controls.all(sender.getGui(), JList.class).get(0);
        // Polls for up to 20 s until the sender has discovered the advertised receiver.
        for(int i = 0; i < 200 && list.getModel().getSize() == 0; i++)
            Thread.sleep(100);
        ServiceInfo found = (ServiceInfo) list.getModel().getElementAt(0);

        // Hands the already-listed service to the sender's listener a second time, as if JmDNS had
        // announced it again.
        sender.svcListener.serviceAdded(new ServiceEvent(sender.jmdns)
        {
            public JmDNS getDNS() { return sender.jmdns; }
            public String getType() { return found.getType(); }
            public String getName() { return found.getName(); }
            public ServiceInfo getInfo() { return found; }
        });
        // The half-second sleep and the flush give any list update, from a worker or from the
        // event thread, time to land before the count is checked.
        Thread.sleep(500);
        Controls.flush();
        assertEquals(1, list.getModel().getSize());
        // A second click stops the advertising started above.
        advertise.doClick();
        sender.jmdns.close();
    }

    @Test
    void eachSentImageEndsItsConnection() throws Exception
    {
        // Port 0 lets the system pick a free port; a service of the receiver's type is registered
        // on that port, so the sender finds this server socket as a receiver.
        try(ServerSocket server = new ServerSocket(0); JmDNS dns = JmDNS.create(InetAddress.getByName("127.0.0.1")))
        {
            dns.registerService(ServiceInfo.create(JmDnsQRReceiver3.QRIMAGERECEIVER_SERVICE, "socket end", server.getLocalPort(), "test"));
            QRTdaGuiPanel win = Controls.window(env, JmDnsQRSender3.class);
            JmDnsQRSender3 sender = (JmDnsQRSender3) win.getPipeArray()[0];
            JList<?> list = Controls.all(sender.getGui(), JList.class).get(0);
            // Polls for up to 20 s and selects the listed service whose port matches the test
            // server; the loop ends once a row is selected.
            for(int i = 0; i < 200 && list.getSelectedIndex() < 0; i++)
            {
                Thread.sleep(100);
                for(int j = 0; j < list.getModel().getSize(); j++)
                    if(((ServiceInfo) list.getModel().getElementAt(j)).getPort() == server.getLocalPort())
                        list.setSelectedIndex(j);
            }
            sender.turnOn();
            // One 20×10 image is set as the pipeline's start, and next() pulls it through the
            // sender.
            win.getPipeline().setStarts(List.of(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB)));
            win.getPipeline().next();
            try(Socket in = server.accept())
            {
                // The read fails after 5 s instead of hanging if the connection is never closed.
                in.setSoTimeout(5000);
                byte[] sent = in.getInputStream().readAllBytes(); // up to the sender's close
                // A width of 20 shows that a complete, readable image arrived.
                assertEquals(20, ImageIO.read(new ByteArrayInputStream(sent)).getWidth());
            }
            sender.jmdns.close();
        }
    }
}
