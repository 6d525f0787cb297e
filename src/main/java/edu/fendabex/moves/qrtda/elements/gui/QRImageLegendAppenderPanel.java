/*
 * Switches a legend appender on or off and sets how much of the image height it uses, keeping both
 * as strings in the TdaEnvironment options. The constructor loads both options into the widgets
 * and then runs the checkbox handler once, which writes the enabled flag back and enables or greys
 * out the percentage controls to match. After that, the checkbox and spinner listeners each write
 * their own option on every change.
 */
package edu.fendabex.moves.qrtda.elements.gui;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.QRImageLegendAppender;

/**
 * Control panel for QRimagelegendappenderelement
 */
public class QRImageLegendAppenderPanel extends javax.swing.JPanel {

    private static final long serialVersionUID = -1589070123399492189L;
    private javax.swing.JFileChooser chooser;
    private final TdaEnvironment env;

    public QRImageLegendAppenderPanel(TdaEnvironment env) {
        this.env = env;
        initComponents();
        // Float.parseFloat throws on text that is not a number; a stored value other than the
        // model's starting 0.25 fires the change listener, which writes it back in Float.toString
        // form, e.g. "0.30" becomes "0.3".
        percentSpinner.setValue(Float.parseFloat(env.getOptionValue(QRImageLegendAppender.IMAGEAPPENDERPERCENTOPTION)));
        // Boolean.parseBoolean treats only "true", in any letter case, as on; any other text,
        // including null, means off.
        appendCB.setSelected(Boolean.parseBoolean(env.getOptionValue(QRImageLegendAppender.IMAGEAPPENDERENABLEDOPTION)));
        // Passing null works because the handler never reads its event; the call syncs the
        // widgets' enabled state and normalizes the stored flag, e.g. "TRUE" is rewritten as
        // "true".
        appendCBActionPerformed(null);
    }

    public void setPipeIndex(int idx) {
        // Prepends the index, e.g. 2 turns "QR Legend Appender" into "2 QR Legend Appender"; a
        // second call adds a second prefix.
        titleLab.setText("" + idx + " " + titleLab.getText());
    }

    /**
     * Greys out the percentage controls when appending is off; the spinner's value and its option
     * are left as they are.
     */
    private void widgetEnabler(boolean on) {
        percentSpinner.setEnabled(on);
        percentLab.setEnabled(on);
    }

    @SuppressWarnings("unchecked")
	private void initComponents() {

        titleLab = new javax.swing.JLabel();
        onOffLab = new javax.swing.JLabel();
        appendCB = new javax.swing.JCheckBox();
        percentLab = new javax.swing.JLabel();
        percentSpinner = new javax.swing.JSpinner();
        spacer = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new java.awt.GridBagLayout());

        titleLab.setText("QR Legend Appender");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        add(titleLab, gridBagConstraints);

        onOffLab.setText("append legend");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        add(onOffLab, gridBagConstraints);

        appendCB.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                appendCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(appendCB, gridBagConstraints);

        percentLab.setText("image height percentage");
        percentLab.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        add(percentLab, gridBagConstraints);

        // The value is a fraction from 0 to 1 in steps of 0.05, e.g. 0.25 rather than 25, even
        // though the label reads percentage.
        percentSpinner.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0.25f), Float.valueOf(0f), Float.valueOf(1f), Float.valueOf(0.05f)));
        // Stays disabled until the constructor's call to the checkbox handler enables it.
        percentSpinner.setEnabled(false);
        percentSpinner.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                percentSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        // No gridx is set, so the spinner goes in the next cell after the label on row 4 and takes
        // the rest of the row.
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        add(percentSpinner, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        // No grid position is set; the weighty of 1 takes the spare height so the other rows stay
        // at the top.
        gridBagConstraints.weighty = 1.0;
        add(spacer, gridBagConstraints);
    } 

    private void appendCBActionPerformed(java.awt.event.ActionEvent evt) {
        boolean on = appendCB.isSelected();
        env.setOptionValue(QRImageLegendAppender.IMAGEAPPENDERENABLEDOPTION, Boolean.toString(on));
        widgetEnabler(on);
    } 

    private void percentSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {
        // Written on every spinner step, e.g. one step up from 0.25 stores "0.3".
        env.setOptionValue(QRImageLegendAppender.IMAGEAPPENDERPERCENTOPTION, percentSpinner.getValue().toString());
    } 

    private javax.swing.JCheckBox appendCB;
    private javax.swing.JLabel onOffLab;
    private javax.swing.JLabel percentLab;
    private javax.swing.JSpinner percentSpinner;
    private javax.swing.JLabel spacer;
    private javax.swing.JLabel titleLab;
}
