/*
 * Builds a small GridBag form: a title, two check boxes and a spacer, in rows 0 to 3. Each box
 * forwards its new state straight to the JmDnsQRReceiver3 passed in. The panel never reads state
 * back from the receiver, so the boxes show only what the user clicked here.
 */
package edu.fendabex.moves.qrtda.elements.gui;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.JmDnsQRReceiver3;

/**
 * Control panel for JmDnsQRReceiver3: advertise the receiving service, and pass received images on
 */
public class JmDnsQRReceiverPanel3 extends javax.swing.JPanel {

    private static final long serialVersionUID = -2119823094470146052L;
    /**
     * The listeners made in initComponents read this field when a box is clicked.
     */
    private final JmDnsQRReceiver3 receiver;

    public JmDnsQRReceiverPanel3(TdaEnvironment env, JmDnsQRReceiver3 receiver) {
        this.receiver = receiver;
        initComponents();
    }

    private void initComponents() {

        titleLab = new javax.swing.JLabel();
        advertiseCB = new javax.swing.JCheckBox();
        receiveCB = new javax.swing.JCheckBox();
        spacer = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new java.awt.GridBagLayout());

        titleLab.setText("JmDns QR receiver");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The 5-pixel bottom inset separates the title from the boxes below it.
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        add(titleLab, gridBagConstraints);

        // Both start off, as the receiver does.
        advertiseCB.setText("advertise receiver on lan");
        advertiseCB.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The box's state is read after the click has toggled it, so checking the box
                // calls setAdvertising(true) and unchecking it calls setAdvertising(false).
                receiver.setAdvertising(advertiseCB.isSelected());
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // WEST keeps the box at the left of its cell instead of centred under the title.
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(advertiseCB, gridBagConstraints);

        receiveCB.setText("pass received images on");
        receiveCB.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // As with the advertise box, the receiver gets the state the box has after the
                // click.
                receiver.setReceivingEnabled(receiveCB.isSelected());
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(receiveCB, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        // Its weighty pushes the other rows to the top.
        gridBagConstraints.weighty = 1.0;
        add(spacer, gridBagConstraints);
    }

    private javax.swing.JCheckBox advertiseCB;
    private javax.swing.JCheckBox receiveCB;
    private javax.swing.JLabel spacer;
    private javax.swing.JLabel titleLab;
}
