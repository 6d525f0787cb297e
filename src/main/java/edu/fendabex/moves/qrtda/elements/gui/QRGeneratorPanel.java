/*
 * Edits three QR generator settings kept as strings in the TdaEnvironment options: image edge
 * size, error correction level and margin. The constructor fills each widget from the current
 * option values, and each widget's listener writes its value straight back under the same option
 * key, so once an edit is accepted the environment holds what the panel shows. Only the size field
 * is validated, on Enter or when focus leaves it; the combo box and spinner can only produce
 * values from their own fixed ranges.
 */
package edu.fendabex.moves.qrtda.elements.gui;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.QRGenerator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Control panel for QR generator element
 */
@SuppressWarnings("serial")
public class QRGeneratorPanel 
extends JPanel 
{
    /**
     * Shared option store; the panel keeps no copy of the values itself.
     */
    private final TdaEnvironment env;

    @SuppressWarnings("rawtypes")
	public QRGeneratorPanel(TdaEnvironment tda) {
        env = tda;
        initComponents();

        // The stored margin must parse as an integer or construction fails with
        // NumberFormatException; if it differs from the model's starting 4, setValue fires the
        // change listener, which writes the same value back.
        marginSpinner.setValue(Integer.parseInt(env.getOptionValue(QRGenerator.IMAGEMARGINOPTION)));
        // Copied without a check; the text is validated only once the user presses Enter or leaves
        // the field.
        sizeTF.setText(env.getOptionValue(QRGenerator.PIXELSIZEOPTION)); 

            // Initialize ErrorCorrectionLevel combo
            com.google.zxing.qrcode.decoder.ErrorCorrectionLevel[] corLevs = 
                    com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.values();
            // The combo lists the constant names of the zxing ErrorCorrectionLevel enum, the same
            // form its listener later writes to the option.
            String[] names = new String[corLevs.length];
            for(int i=0; i<corLevs.length; i++)
                names[i] = corLevs[i].name();
            // A fresh DefaultComboBoxModel selects its first name, and that stays selected if the
            // stored option value is not among the names.
            errcorrLevelCB.setModel(new DefaultComboBoxModel<String>(names));
            
            errcorrLevelCB.setSelectedItem(env.getOptionValue(QRGenerator.ERRORCORRECTIONOPTION));
    }

    /**
     * Empty: unlike the other panels, this title label is not numbered.
     */
    public void setPipeIndex(int idx) {}

    @SuppressWarnings("unchecked")
    private void initComponents() {

        typeLab = new JLabel();
        jLabel1 = new JLabel();
        errcorrLevelCB = new JComboBox<String>();
        jLabel2 = new JLabel();
        marginSpinner = new JSpinner();
        jLabel3 = new JLabel();
        spacer = new JLabel();
        sizeTF = new JTextField();

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new GridBagLayout());

        typeLab.setText("Image edge size");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(typeLab, gridBagConstraints);

        jLabel1.setText("Error Correction Level");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.ipadx = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jLabel1, gridBagConstraints);

        errcorrLevelCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                errcorrLevelCBActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        add(errcorrLevelCB, gridBagConstraints);

        jLabel2.setText("Margin (default = 4 squares)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jLabel2, gridBagConstraints);

        // Starts at 4 and allows 0 to 100 in steps of 1; the constructor then replaces the 4 with
        // the stored option.
        marginSpinner.setModel(new SpinnerNumberModel(4, 0, 100, 1));
        marginSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                marginSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        add(marginSpinner, gridBagConstraints);

        jLabel3.setText("QR generator");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        add(jLabel3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.weighty = 1.0;
        // The spacer's weighty of 1 in row 7 takes all spare height, keeping rows 0 to 6 packed at
        // the top.
        add(spacer, gridBagConstraints);

        sizeTF.setMinimumSize(new Dimension(100, 28));
        sizeTF.setPreferredSize(new Dimension(100, 28));
        sizeTF.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                sizeTFFocusLost(evt);
            }
        });
        sizeTF.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sizeTFActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        add(sizeTF, gridBagConstraints);
    } 

    private void sizeTFActionPerformed(ActionEvent evt) {
        String val = sizeTF.getText().trim();
        //Parse to make sure it looks like an integer
            try {
                // Only the integer form is checked, so "-5" or "0" are stored, while "30.5" or an
                // empty field bring up the error dialog.
                Integer.parseInt(val);
            }
            catch(NumberFormatException t) {
                JOptionPane.showMessageDialog(this, 
                    "The entered value must be an integer", "Format Error", JOptionPane.ERROR_MESSAGE);
                // A rejected value is not written, so the option keeps its previous size while the
                // bad text stays in the field.
                return;
            }
    	// The trimmed text is stored, e.g. " 300 " becomes "300".
    	env.setOptionValue(QRGenerator.PIXELSIZEOPTION, val);
    }

    private void errcorrLevelCBActionPerformed(ActionEvent evt) {
    	// The selected item is one of the names set in the constructor, so the option receives a
    	// plain level name.
    	env.setOptionValue(QRGenerator.ERRORCORRECTIONOPTION, errcorrLevelCB.getSelectedItem().toString());
    }

    private void marginSpinnerStateChanged(ChangeEvent evt) {
    	// The model holds Integers, so e.g. 6 is stored as "6".
    	env.setOptionValue(QRGenerator.IMAGEMARGINOPTION, marginSpinner.getValue().toString());
    }

    private void sizeTFFocusLost(FocusEvent evt) {
        // Leaving the field validates and stores it just as Enter does, so bad text raises the
        // dialog again on each focus loss. The temporary loss to that dialog itself is skipped.
        if(!evt.isTemporary())
            sizeTFActionPerformed(null);
    }

    public JComboBox errcorrLevelCB;

    public JSpinner marginSpinner;

    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JTextField sizeTF;
    private JLabel spacer;
    private JLabel typeLab;
}
