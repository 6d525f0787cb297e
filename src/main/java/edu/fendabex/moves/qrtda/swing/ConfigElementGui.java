package edu.fendabex.moves.qrtda.swing;

import edu.fendabex.moves.qrtda.elements.QRFlowLink;
import edu.fendabex.moves.qrtda.swing.QRTdaConfiguratorPanel.ElementDescriptorWrapper;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Renders one element of the configurator's pipeline list: its handle, input and output type.
 * A type that doesn't match its neighbour's is shown in red.
 */
@SuppressWarnings("serial")
public class ConfigElementGui extends JPanel implements ListCellRenderer<Object>
{
    private final JLabel handleLab = new JLabel();
    private final JLabel inputLab = new JLabel();
    private final JLabel outputLab = new JLabel();

    /**
     * @param link the pipeline's first link; one renderer serves every row
     */
    public ConfigElementGui(QRFlowLink<?, ?> link)
    {
        setLayout(new GridLayout(3, 1));
        setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        add(handleLab);
        add(inputLab);
        add(outputLab);
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        ElementDescriptorWrapper wrap = (ElementDescriptorWrapper) value;
        handleLab.setText("" + index + " " + wrap.descriptor.handle);
        inputLab.setText("  in:  " + wrap.descriptor.input.getSimpleName());
        outputLab.setText("  out: " + wrap.descriptor.output.getSimpleName());
        inputLab.setForeground(wrap.inputGood ? list.getForeground() : Color.red);
        outputLab.setForeground(wrap.outputGood ? list.getForeground() : Color.red);
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        return this;
    }
}
