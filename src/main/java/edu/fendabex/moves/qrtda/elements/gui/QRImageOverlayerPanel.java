/*
 * Edits the four image-overlay options kept in a TdaEnvironment: whether overlaying is on, the
 * image file path, the overlay's transparency and its size ratio. The constructor builds the
 * controls, then copies each option into its control. From then on, every control's listener
 * writes its value straight back to the environment as a string, so the environment, not the
 * panel, holds the settings. The active check box also enables or disables the other controls
 * through widgetEnabler. The file chooser is made on the first press of the choose button and
 * reused by every later press.
 */
package edu.fendabex.moves.qrtda.elements.gui;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.QRImageOverlayer;

/**
 * Control panel for QRImageOverlayer element
 */
public class QRImageOverlayerPanel extends javax.swing.JPanel {

    private static final long serialVersionUID = 4424716934170367707L;
    /**
     * Null until the choose button is first pressed, then reused by every later press.
     */
    private javax.swing.JFileChooser chooser;
    /**
     * Options store that every listener reads from or writes to; the panel keeps no copy of the
     * option values.
     */
    private final TdaEnvironment env;

    /**
     * The environment must already hold the transparency and size ratio options as float text such
     * as "0.5". Float.parseFloat throws NumberFormatException on other text and
     * NullPointerException on a missing value, and the constructor then fails.
     */
    public QRImageOverlayerPanel(TdaEnvironment env) {
        this.env = env;
        initComponents();
        // The spinner models hold Float values, so the options are parsed as floats. Setting the
        // values fires the change listeners, which write the options back.
        fileTF.setText(env.getOptionValue(QRImageOverlayer.IMAGEOVERLAYFILEPATHOPTION));
        // If the parsed value equals the spinner's starting value (1 for transparency, 0.25 for
        // ratio), SpinnerNumberModel fires no change, so that option is left as read rather than
        // rewritten.
        xparencySpinner.setValue(Float.parseFloat(env.getOptionValue(QRImageOverlayer.IMAGEOVERLAYTRANSPARENCYOPTION)));
        ratioSpinner.setValue(Float.parseFloat(env.getOptionValue(QRImageOverlayer.IMAGEOVERLAYSIZERATIOOPTION)));
        // Boolean.parseBoolean gives true only for "true" in any case, so "TRUE" ticks the box and
        // anything else, including a missing value, leaves it clear. The handler call below then
        // stores the option back as exactly "true" or "false".
        activeCB.setSelected(Boolean.parseBoolean(env.getOptionValue(QRImageOverlayer.IMAGEOVERLAYACTIVEOPTION)));
        // setSelected fires no action event, so the handler is called directly.
        activeCBActionPerformed(null);
    }

    /**
     * The file and size controls are disabled whenever overlaying is off.
     */
    private void widgetEnabler(boolean on) {
        // The active check box itself is not touched here, so it stays usable to switch overlaying
        // back on.
        fileTF.setEnabled(on);
        fileButt.setEnabled(on);
        xparencySpinner.setEnabled(on);
        ratioSpinner.setEnabled(on);
    }

    /**
     * Rows from top: 0 title, 1 active box, 2 file label, 3 file field and choose button, 4
     * transparency, 5 size ratio, 6 spacer. Listeners attached here react only to later changes,
     * which is why the constructor loads the options after this call.
     */
    private void initComponents() {

        titleLab = new javax.swing.JLabel();
        activeLab = new javax.swing.JLabel();
        activeCB = new javax.swing.JCheckBox();
        fileLab = new javax.swing.JLabel();
        fileTF = new javax.swing.JTextField();
        fileButt = new javax.swing.JButton();
        xparencyLab = new javax.swing.JLabel();
        xparencySpinner = new javax.swing.JSpinner();
        ratioLab = new javax.swing.JLabel();
        ratioSpinner = new javax.swing.JSpinner();
        spacer = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new java.awt.GridBagLayout());

        titleLab.setText("QR Image Overlayer");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        add(titleLab, gridBagConstraints);

        activeLab.setText("overlay image");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(activeLab, gridBagConstraints);

        activeCB.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                activeCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(activeCB, gridBagConstraints);

        fileLab.setText("overlay image file");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(fileLab, gridBagConstraints);

        // Enter or leaving the field stores its text as the path.
        fileTF.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(java.awt.event.FocusEvent evt) {
                fileTFActionPerformed(null);
            }
        });
        fileTF.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileTFActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        // Spans columns 0 and 1 and takes all spare width (weightx 1.0), leaving column 2 for the
        // choose button on the same row.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(fileTF, gridBagConstraints);

        fileButt.setText("choose");
        fileButt.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fileButtActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        add(fileButt, gridBagConstraints);

        xparencyLab.setText("transparency (1 = opaque)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(xparencyLab, gridBagConstraints);

        // The value is the overlay's alpha, 1 fully opaque.
        xparencySpinner.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(1f), Float.valueOf(0f), Float.valueOf(1f), Float.valueOf(0.05f)));
        xparencySpinner.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                // Runs on every value change, including each arrow step, so every intermediate
                // value is written. The model holds Floats, so toString gives text such as "0.35",
                // which the constructor's parseFloat reads back.
                env.setOptionValue(QRImageOverlayer.IMAGEOVERLAYTRANSPARENCYOPTION, xparencySpinner.getValue().toString());
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(xparencySpinner, gridBagConstraints);

        ratioLab.setText("size ratio (0-1)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(ratioLab, gridBagConstraints);

        // Scales the overlay's own size. The least step keeps the scaled overlay from shrinking
        // to nothing.
        ratioSpinner.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0.25f), Float.valueOf(0.05f), Float.valueOf(1f), Float.valueOf(0.05f)));
        ratioSpinner.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                // Same write-back as the transparency spinner, for the size ratio option.
                env.setOptionValue(QRImageOverlayer.IMAGEOVERLAYSIZERATIOOPTION, ratioSpinner.getValue().toString());
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(ratioSpinner, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        // Its weighty pushes the other rows to the top.
        gridBagConstraints.weighty = 1.0;
        add(spacer, gridBagConstraints);
    }

    /**
     * Stores the box state and applies it to the other controls. evt is not used, which lets the
     * constructor call this with null.
     */
    private void activeCBActionPerformed(java.awt.event.ActionEvent evt) {
        boolean on = activeCB.isSelected();
        env.setOptionValue(QRImageOverlayer.IMAGEOVERLAYACTIVEOPTION, Boolean.toString(on));
        widgetEnabler(on);
    }

    private void fileTFActionPerformed(java.awt.event.ActionEvent evt) {
        // Surrounding whitespace is dropped before storing, e.g. " logo.png " is stored as
        // "logo.png"; the field's own text keeps the spaces.
        env.setOptionValue(QRImageOverlayer.IMAGEOVERLAYFILEPATHOPTION, fileTF.getText().trim());
    }

    private void fileButtActionPerformed(java.awt.event.ActionEvent evt) {
        // Built once; it opens where the current path points, and later keeps its last directory.
        if(chooser == null) {
            // The start directory is the parent of the typed path resolved against the working
            // directory, e.g. "img/logo.png" opens in the img folder. An empty field resolves to
            // the working directory itself and so opens its parent; a null parent makes
            // JFileChooser use the user's default directory.
            chooser = new javax.swing.JFileChooser(new java.io.File(fileTF.getText().trim()).getAbsoluteFile().getParentFile());
            chooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
        }
        // Cancelling or closing the dialog leaves the field and the stored path unchanged.
        if(chooser.showOpenDialog(this) != javax.swing.JFileChooser.APPROVE_OPTION)
            return;
        // setText fires no action event, so the handler is called next to store the chosen path.
        fileTF.setText(chooser.getSelectedFile().getAbsolutePath());
        fileTFActionPerformed(null);
    }

    private javax.swing.JCheckBox activeCB;
    private javax.swing.JLabel activeLab;
    private javax.swing.JButton fileButt;
    private javax.swing.JLabel fileLab;
    private javax.swing.JTextField fileTF;
    private javax.swing.JLabel ratioLab;
    private javax.swing.JSpinner ratioSpinner;
    private javax.swing.JLabel spacer;
    private javax.swing.JLabel titleLab;
    private javax.swing.JLabel xparencyLab;
    private javax.swing.JSpinner xparencySpinner;
}
