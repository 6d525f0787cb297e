package edu.fendabex.moves.qrtda.elements.gui;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.JmDnsQRSender3;

import java.util.ArrayList;
import java.util.List;

import javax.jmdns.ServiceInfo;
import javax.swing.SwingUtilities;

/**
 * Control panel for JmDnsQRSender3: the receivers found on the lan, the ones to send to, and the
 * send switch
 */
public class JmDnsQRSender3Panel extends javax.swing.JPanel {

    private static final long serialVersionUID = 8871329015474302391L;
    private final JmDnsQRSender3 sender;

    /**
     * Every receiver added, kept apart from the list model so that a JmDNS thread can check it
     * at once.
     */
    private final List<ServiceInfo> receivers = new ArrayList<>();
    private final javax.swing.DefaultListModel<ServiceInfo> receiverModel = new javax.swing.DefaultListModel<>();

    public JmDnsQRSender3Panel(TdaEnvironment env, JmDnsQRSender3 sender) {
        this.sender = sender;
        initComponents();
    }

    public void setPipeIndex(int idx) {
        // Prepends to the current title, so each call adds another index.
        titleLab.setText("" + idx + " " + titleLab.getText());
    }

    /**
     * Called from a JmDNS thread; the list shows the receiver on the event thread.
     */
    public synchronized void addReceiver(ServiceInfo si) {
        receivers.add(si);
        SwingUtilities.invokeLater(() -> receiverModel.addElement(si));
    }

    /**
     * A receiver is its name and port: one that comes back under the same name on a new port is
     * another receiver.
     */
    public synchronized boolean hasReceiver(ServiceInfo si) {
        for (ServiceInfo have : receivers) {
            if (have.getQualifiedName().equals(si.getQualifiedName()) && have.getPort() == si.getPort())
                return true;
        }
        return false;
    }

    /** @return the receivers the user selected to send to */
    public List<ServiceInfo> getSelected() {
        return receiverList.getSelectedValuesList();
    }

    /**
     * The send box holds the sending state of the element.
     */
    public boolean isSendingEnabled() {
        return sendCB.isSelected();
    }

    /**
     * Called by the element when its state changes, from the box or from its on/off switch.
     * setSelected fires no action event, so this does not call back.
     */
    public void setSendingEnabled(boolean on) {
        sendCB.setSelected(on);
    }

    private void initComponents() {

        titleLab = new javax.swing.JLabel();
        receiversLab = new javax.swing.JLabel();
        receiverList = new javax.swing.JList<ServiceInfo>(receiverModel);
        receiverScroll = new javax.swing.JScrollPane(receiverList);
        sendCB = new javax.swing.JCheckBox();
        spacer = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new java.awt.GridBagLayout());

        titleLab.setText("JmDns QR sender");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        add(titleLab, gridBagConstraints);

        receiversLab.setText("receivers found (select to send)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(receiversLab, gridBagConstraints);

        // Each receiver is shown by its name, address and port.
        receiverList.setCellRenderer(new javax.swing.DefaultListCellRenderer() {

            public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                ServiceInfo si = (ServiceInfo)value;
                String txt = si.getName() + " " + String.join(",", si.getHostAddresses()) + ":" + si.getPort();
                return super.getListCellRendererComponent(list, txt, index, isSelected, cellHasFocus);
            }
        });
        receiverList.setVisibleRowCount(4);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(receiverScroll, gridBagConstraints);

        sendCB.setText("send images");
        sendCB.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sender.setSendingEnabled(sendCB.isSelected());
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(sendCB, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        // Its weighty pushes the other rows to the top.
        gridBagConstraints.weighty = 1.0;
        add(spacer, gridBagConstraints);
    }

    private javax.swing.JList<ServiceInfo> receiverList;
    private javax.swing.JScrollPane receiverScroll;
    private javax.swing.JLabel receiversLab;
    private javax.swing.JCheckBox sendCB;
    private javax.swing.JLabel spacer;
    private javax.swing.JLabel titleLab;
}
