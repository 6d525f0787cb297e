/*
 * Builds the Swing controls for one throughput test sender: a packet-size spinner, a pause
 * spinner, and start and stop buttons. Each spinner's change listener copies the new value into a
 * volatile field, so getPacketSize and getSleepMs never touch a Swing model. Both fields start at
 * their declared defaults, and those defaults also seed the spinner models. The buttons flip their
 * enabled states and then call the sender's start or stop, so only one of them is enabled at a
 * time.
 */
package edu.fendabex.moves.qrtda.elements.gui;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.ThroughputTestSender;

/**
 * Control panel for the throughput test sender: packet size, pause between packets, start and stop
 */
public class ThroughputTestSenderPanel extends javax.swing.JPanel {

    private static final long serialVersionUID = 2637302711593457734L;
    /**
     * The element that the buttons start and stop; the panel calls only its start and stop
     * methods.
     */
    private final ThroughputTestSender sender;

    /**
     * Copies of the spinner values, read by the sender's thread.
     */
    private volatile int packetSize = ThroughputTestSender.DEFAULT_MSG_LENGTH;
    /**
     * Also seeds the pause spinner; it is cast to int there because the spinner model is
     * Integer-typed.
     */
    private volatile long sleepMs = 100;

    /**
     * Field initializers run before this body, so initComponents builds the spinners at
     * DEFAULT_MSG_LENGTH and 100 ms.
     */
    public ThroughputTestSenderPanel(TdaEnvironment env, ThroughputTestSender sender) {
        this.sender = sender;
        initComponents();
    }

    /** @return length of each packet, header included */
    public int getPacketSize() {
        // Returns the copy kept by the spinner listener, not the spinner's own value.
        return packetSize;
    }

    /** @return pause after each packet, in milliseconds */
    public long getSleepMs() {
        return sleepMs;
    }

    /**
     * Lays out five GridBag rows: the title across both columns, two label and spinner pairs, the
     * two buttons, and an empty spacer.
     */
    private void initComponents() {

        titleLab = new javax.swing.JLabel();
        sizeLab = new javax.swing.JLabel();
        sizeSpinner = new javax.swing.JSpinner();
        sleepLab = new javax.swing.JLabel();
        sleepSpinner = new javax.swing.JSpinner();
        startButt = new javax.swing.JButton();
        stopButt = new javax.swing.JButton();
        spacer = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new java.awt.GridBagLayout());

        titleLab.setText("Throughput test sender");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // REMAINDER lets the title span the label column and the spinner column.
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        add(titleLab, gridBagConstraints);

        sizeLab.setText("packet size (bytes)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(sizeLab, gridBagConstraints);

        // Sizes below the header's length make packets the receiver rejects.
        sizeSpinner.setModel(new javax.swing.SpinnerNumberModel(packetSize, 1, 1000000, 1));
        // The listener runs on every committed change, including a typed value, so packetSize
        // always stays within the model's range of 1 to 1,000,000.
        sizeSpinner.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                // The model holds Integer values, so the cast to Number and intValue never loses
                // anything.
                packetSize = ((Number)sizeSpinner.getValue()).intValue();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The spinner column takes all of the extra width, and the labels keep their preferred
        // size.
        gridBagConstraints.weightx = 1.0;
        add(sizeSpinner, gridBagConstraints);

        sleepLab.setText("pause between packets (ms)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(sleepLab, gridBagConstraints);

        // The range is 0 to 60000 ms in steps of 10, and 0 means no pause between packets.
        sleepSpinner.setModel(new javax.swing.SpinnerNumberModel((int)sleepMs, 0, 60000, 10));
        sleepSpinner.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                // Widens the Integer model value to the long field.
                sleepMs = ((Number)sleepSpinner.getValue()).longValue();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(sleepSpinner, gridBagConstraints);

        startButt.setForeground(new java.awt.Color(51, 153, 0));
        startButt.setText("start");
        startButt.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startButtActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(startButt, gridBagConstraints);

        stopButt.setForeground(new java.awt.Color(153, 0, 0));
        stopButt.setText("stop");
        // The panel starts in the stopped state, so only start can be clicked first.
        stopButt.setEnabled(false);
        stopButt.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stopButtActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(stopButt, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        // Its weighty pushes the other rows to the top.
        gridBagConstraints.weighty = 1.0;
        add(spacer, gridBagConstraints);
    }

    private void startButtActionPerformed(java.awt.event.ActionEvent evt) {
        // Only one of the two buttons is enabled at a time.
        startButt.setEnabled(false);
        stopButt.setEnabled(true);
        // The buttons are flipped before the call, so a second start click can't reach the sender
        // while it is running.
        sender.start();
    }

    private void stopButtActionPerformed(java.awt.event.ActionEvent evt) {
        startButt.setEnabled(true);
        stopButt.setEnabled(false);
        // This mirrors start: the buttons are restored first, and then the sender is stopped.
        sender.stop();
    }

    private javax.swing.JLabel sizeLab;
    private javax.swing.JSpinner sizeSpinner;
    private javax.swing.JLabel sleepLab;
    private javax.swing.JSpinner sleepSpinner;
    private javax.swing.JLabel spacer;
    private javax.swing.JButton startButt;
    private javax.swing.JButton stopButt;
    private javax.swing.JLabel titleLab;
}
