/*
 * Shows a single check box and reports each click to the YesNoListener passed to the constructor,
 * handing it the box's new state. The panel stores no option itself and tells the listener nothing
 * until the first click.
 */
package edu.fendabex.moves.qrtda.elements.gui;

/**
 * Control panel for the image displaying elements: one check box that turns showing on or off
 */
@SuppressWarnings("serial")
public class QRImagePanelDisplayerOptions extends javax.swing.JPanel {

    /**
     * Receives true when the box becomes checked and false when it is cleared.
     */
    private final YesNoListener lis;

    public QRImagePanelDisplayerOptions(YesNoListener lis) {
        this.lis = lis;
        initComponents();
    }

    private void initComponents() {

        titleLab = new javax.swing.JLabel();
        showCB = new javax.swing.JCheckBox();
        spacer = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new java.awt.GridBagLayout());

        titleLab.setText("Image display");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        add(titleLab, gridBagConstraints);

        // Starts checked: the displayers show images from the start (the optical receiver once
        // initialized).
        showCB.setText("show images");
        // setSelected fires no action event, so the listener is not called for this starting
        // state.
        showCB.setSelected(true);
        showCB.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(showCB, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // Its weighty pushes the title and box to the top.
        gridBagConstraints.weighty = 1.0;
        add(spacer, gridBagConstraints);
    }

    private void showCBActionPerformed(java.awt.event.ActionEvent evt) {
        // Reads the state after the click, so from the checked start the first click sends false.
        lis.yesSelected(showCB.isSelected());
    }

    private javax.swing.JCheckBox showCB;
    private javax.swing.JLabel spacer;
    private javax.swing.JLabel titleLab;
}
