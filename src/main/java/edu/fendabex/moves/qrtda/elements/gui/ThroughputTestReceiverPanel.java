/*
 * Shows three statistics of a ThroughputTestReceiver as text labels and offers a reset button. The
 * setters are called with new values; each formats its number and queues the label update on the
 * Swing event thread. The reset button calls resetStats on the receiver and does not itself change
 * the labels. Each value label reads 0 until its setter is first called.
 */
package edu.fendabex.moves.qrtda.elements.gui;

import edu.fendabex.moves.qrtda.elements.ThroughputTestReceiver;

import javax.swing.SwingUtilities;

/**
 * Display panel for the throughput test receiver: throughput, packet rate and dropped frames
 */
public class ThroughputTestReceiverPanel extends javax.swing.JPanel {

    private static final long serialVersionUID = -6263525369016357251L;
    /**
     * Used only by the reset button.
     */
    private final ThroughputTestReceiver receiver;

    public ThroughputTestReceiverPanel(ThroughputTestReceiver receiver) {
        this.receiver = receiver;
        initComponents();
    }

    /*
     * The setters are called from the pipeline's thread, so the labels are set on the event
     * thread.
     */
    public void setThroughput(float bytesPerSec) {
        // One decimal place, e.g. 1234.56f shows as "1234.6". String.format uses the default
        // locale, so the decimal separator may be a comma.
        SwingUtilities.invokeLater(() -> throughputValLab.setText(String.format("%.1f", bytesPerSec)));
    }

    public void setPacketRate(float packetsPerSec) {
        // Two decimal places, e.g. 2.5f shows as "2.50".
        SwingUtilities.invokeLater(() -> rateValLab.setText(String.format("%.2f", packetsPerSec)));
    }

    public void setDroppedFrames(int dropped) {
        // The argument is captured by the lambda. invokeLater runs queued updates in call order,
        // so the last call's value is the one left showing.
        SwingUtilities.invokeLater(() -> droppedValLab.setText(Integer.toString(dropped)));
    }

    /**
     * Rows from top: 0 title, 1 to 3 the statistic rows from addRow, 4 reset button, 5 spacer.
     */
    private void initComponents() {

        titleLab = new javax.swing.JLabel();
        throughputLab = new javax.swing.JLabel();
        throughputValLab = new javax.swing.JLabel();
        rateLab = new javax.swing.JLabel();
        rateValLab = new javax.swing.JLabel();
        droppedLab = new javax.swing.JLabel();
        droppedValLab = new javax.swing.JLabel();
        resetButt = new javax.swing.JButton();
        spacer = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new java.awt.GridBagLayout());

        titleLab.setText("Throughput test receiver");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        add(titleLab, gridBagConstraints);

        throughputLab.setText("throughput (bytes/s)");
        addRow(throughputLab, throughputValLab, 1);
        rateLab.setText("packet rate (packets/s)");
        addRow(rateLab, rateValLab, 2);
        droppedLab.setText("dropped frames");
        addRow(droppedLab, droppedValLab, 3);

        resetButt.setText("reset");
        resetButt.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Runs on the event thread; the labels change only when the setters are next
                // called.
                receiver.resetStats();
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(resetButt, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        // Its weighty pushes the other rows to the top.
        gridBagConstraints.weighty = 1.0;
        add(spacer, gridBagConstraints);
    }

    /**
     * Adds a name label and its value label, which starts at 0, in the given row.
     */
    private void addRow(javax.swing.JLabel nameLab, javax.swing.JLabel valLab, int row) {
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        // Name labels right-aligned in column 0 and values left-aligned in column 1 line up as two
        // columns across all rows.
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(nameLab, gridBagConstraints);

        valLab.setText("0");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // Gives column 1 the spare width, so the name column stays at its natural width.
        gridBagConstraints.weightx = 1.0;
        add(valLab, gridBagConstraints);
    }

    private javax.swing.JLabel droppedLab;
    private javax.swing.JLabel droppedValLab;
    private javax.swing.JLabel rateLab;
    private javax.swing.JLabel rateValLab;
    private javax.swing.JButton resetButt;
    private javax.swing.JLabel spacer;
    private javax.swing.JLabel throughputLab;
    private javax.swing.JLabel throughputValLab;
    private javax.swing.JLabel titleLab;
}
