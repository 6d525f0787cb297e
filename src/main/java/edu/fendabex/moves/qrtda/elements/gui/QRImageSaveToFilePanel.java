/*
 * Edits the five image-saving options kept in a TdaEnvironment: whether saving is on, the image
 * format, the file name prefix, the directory and whether existing files are overwritten. The
 * constructor builds the controls, fills the format list from ImageIO's writer formats, then
 * copies each option into its control. From then on, each control's listener writes its value back
 * to the environment as a string. The save check box also enables or disables the other controls
 * through widgetEnabler. The directory chooser is made on the first press of the choose button and
 * reused afterwards.
 */
package edu.fendabex.moves.qrtda.elements.gui;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.QRImageSaveToFile;

/**
 * Control panel for QRImageSaveToFile element
 */
public class QRImageSaveToFilePanel extends javax.swing.JPanel {

    private static final long serialVersionUID = -3170916268512542380L;
    /**
     * Null until the choose button is first pressed, then reused by later presses.
     */
    private javax.swing.JFileChooser chooser;
    /**
     * Options store that every listener writes to; the panel keeps no copy of the values.
     */
    private final TdaEnvironment env;

    public QRImageSaveToFilePanel(TdaEnvironment env) {
        this.env = env;
        initComponents();
        // The combo lists the formats ImageIO can write, in lower case.
        java.util.TreeSet<String> formats = new java.util.TreeSet<>();
        for(String s : javax.imageio.ImageIO.getWriterFormatNames())
            formats.add(s.toLowerCase());
        formatCB.setModel(new javax.swing.DefaultComboBoxModel<String>(formats.toArray(new String[0])));
        // Runs after the action listener is attached, so selecting writes the option back. A
        // format that is not listed stays in the option while the combo shows the first entry.
        formatCB.setSelectedItem(env.getOptionValue(QRImageSaveToFile.QRIMAGEFORMATOPTION));

        prefixTF.setText(env.getOptionValue(QRImageSaveToFile.QRFILENAMEPREFIXOPTION));
        dirTF.setText(env.getOptionValue(QRImageSaveToFile.QRIMAGEDIRECTORYPATHOPTION));
        // Unlike the save box, this setSelected is not followed by a handler call, so the
        // overwrite option is left as read. Only "true" in any case ticks the box.
        overwriteCB.setSelected(Boolean.parseBoolean(env.getOptionValue(QRImageSaveToFile.QROVERWRITEIMAGEOPTION)));
        // A save option other than "true" in any case clears the box and is then stored as "false"
        // by the handler call below.
        saveCB.setSelected(Boolean.parseBoolean(env.getOptionValue(QRImageSaveToFile.QRIMAGESAVEENABLEDOPTION)));
        // setSelected fires no action event, so the handler is called directly.
        saveCBActionPerformed(null);
    }

    /**
     * The other controls are disabled whenever saving is off.
     */
    private void widgetEnabler(boolean on) {
        // The save box itself is left enabled so saving can be switched back on.
        formatCB.setEnabled(on);
        prefixTF.setEnabled(on);
        dirTF.setEnabled(on);
        dirButt.setEnabled(on);
        overwriteCB.setEnabled(on);
    }

    /**
     * Rows from top: 0 title, 1 save box, 2 format, 3 prefix, 4 directory label, 5 directory field
     * and choose button, 6 overwrite box, 7 spacer. Listeners attached here react only to later
     * changes, so the constructor loads the options after this call.
     */
    private void initComponents() {

        titleLab = new javax.swing.JLabel();
        saveLab = new javax.swing.JLabel();
        saveCB = new javax.swing.JCheckBox();
        formatLab = new javax.swing.JLabel();
        formatCB = new javax.swing.JComboBox<String>();
        prefixLab = new javax.swing.JLabel();
        prefixTF = new javax.swing.JTextField();
        dirLab = new javax.swing.JLabel();
        dirTF = new javax.swing.JTextField();
        dirButt = new javax.swing.JButton();
        overwriteLab = new javax.swing.JLabel();
        overwriteCB = new javax.swing.JCheckBox();
        spacer = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new java.awt.GridBagLayout());

        titleLab.setText("QR Image Save to File");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        add(titleLab, gridBagConstraints);

        saveLab.setText("save images");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(saveLab, gridBagConstraints);

        saveCB.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(saveCB, gridBagConstraints);

        formatLab.setText("image format");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(formatLab, gridBagConstraints);

        formatCB.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Stores the selected item's text, which is one of the lower-case names placed in
                // the model by the constructor.
                env.setOptionValue(QRImageSaveToFile.QRIMAGEFORMATOPTION, formatCB.getSelectedItem().toString());
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(formatCB, gridBagConstraints);

        prefixLab.setText("file name prefix");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(prefixLab, gridBagConstraints);

        // Enter or leaving the field stores its text.
        prefixTF.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(java.awt.event.FocusEvent evt) {
                prefixTFActionPerformed(null);
            }
        });
        prefixTF.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                prefixTFActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(prefixTF, gridBagConstraints);

        dirLab.setText("directory");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(dirLab, gridBagConstraints);

        // Enter or leaving the field stores its text. A directory that does not exist is made
        // when the first image is saved.
        dirTF.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(java.awt.event.FocusEvent evt) {
                dirTFActionPerformed(null);
            }
        });
        dirTF.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dirTFActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        // Spans columns 0 and 1 and takes the spare width, leaving column 2 for the choose button.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(dirTF, gridBagConstraints);

        dirButt.setText("choose");
        dirButt.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dirButtActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        add(dirButt, gridBagConstraints);

        overwriteLab.setText("overwrite existing file");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(overwriteLab, gridBagConstraints);

        overwriteCB.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Stores exactly "true" or "false" on each click.
                env.setOptionValue(QRImageSaveToFile.QROVERWRITEIMAGEOPTION, Boolean.toString(overwriteCB.isSelected()));
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(overwriteCB, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        // Its weighty pushes the other rows to the top.
        gridBagConstraints.weighty = 1.0;
        add(spacer, gridBagConstraints);
    }

    /**
     * evt is not used, which lets the constructor call this with null to apply the loaded state.
     */
    private void saveCBActionPerformed(java.awt.event.ActionEvent evt) {
        boolean on = saveCB.isSelected();
        env.setOptionValue(QRImageSaveToFile.QRIMAGESAVEENABLEDOPTION, Boolean.toString(on));
        widgetEnabler(on);
    }

    private void prefixTFActionPerformed(java.awt.event.ActionEvent evt) {
        // Surrounding whitespace is dropped, e.g. " qr_ " is stored as "qr_". Enter followed by
        // leaving the field stores the same text twice.
        env.setOptionValue(QRImageSaveToFile.QRFILENAMEPREFIXOPTION, prefixTF.getText().trim());
    }

    private void dirTFActionPerformed(java.awt.event.ActionEvent evt) {
        // Stores the trimmed text, e.g. " out/qr " becomes "out/qr".
        env.setOptionValue(QRImageSaveToFile.QRIMAGEDIRECTORYPATHOPTION, dirTF.getText().trim());
    }

    private void dirButtActionPerformed(java.awt.event.ActionEvent evt) {
        // Built once; it opens at the current directory, and later keeps its last one.
        if(chooser == null) {
            // Opens at the typed directory resolved against the working directory, e.g. "out"
            // opens the out folder under it. An empty field resolves to the working directory.
            chooser = new javax.swing.JFileChooser(new java.io.File(dirTF.getText().trim()).getAbsoluteFile());
            // The dialog offers directories for selection, not files.
            chooser.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
        }
        // Cancelling or closing the dialog leaves the field and the stored directory unchanged.
        if(chooser.showOpenDialog(this) != javax.swing.JFileChooser.APPROVE_OPTION)
            return;
        // setText fires no action event, so the handler is called next to store the chosen path.
        dirTF.setText(chooser.getSelectedFile().getAbsolutePath());
        dirTFActionPerformed(null);
    }

    private javax.swing.JButton dirButt;
    private javax.swing.JLabel dirLab;
    private javax.swing.JTextField dirTF;
    private javax.swing.JComboBox<String> formatCB;
    private javax.swing.JLabel formatLab;
    private javax.swing.JCheckBox overwriteCB;
    private javax.swing.JLabel overwriteLab;
    private javax.swing.JLabel prefixLab;
    private javax.swing.JTextField prefixTF;
    private javax.swing.JCheckBox saveCB;
    private javax.swing.JLabel saveLab;
    private javax.swing.JLabel spacer;
    private javax.swing.JLabel titleLab;
}
