package edu.fendabex.moves.qrtda.swing;

import edu.fendabex.moves.qrtda.TdaEnvironment;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Holds the configurator of one pipeline window. Closing goes through the configurator's window
 * listener, which asks before unapplied changes are dropped.
 */
@SuppressWarnings("serial")
public class QRTdaConfiguratorDialog extends JDialog
{
    public QRTdaConfiguratorDialog(Window owner, QRTdaGuiPanel pan, TdaEnvironment env)
    {
        super(owner, "Configure data flow: " + pan.getPipelineName(), ModalityType.MODELESS);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        getContentPane().add(new QRTdaConfiguratorPanel(pan, env, this));
        setSize(1000, 600);
        setLocationRelativeTo(owner);
    }
}
