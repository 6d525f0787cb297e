/*
 * Builds one entry of the set-choice list. setElement clears the panel and rebuilds it each time
 * it is called. It stacks a bold numbered name, the description and one indented line per pipeline
 * in a single GridBag column. It keeps the set so getPipeLineSet returns whichever set the entry
 * last showed.
 */
package edu.fendabex.moves.qrtda.swing;

import edu.fendabex.moves.qrtda.elements.misc.JsonConfigPipeLine;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One entry of the configuration-choice list: the set's number, name and description, and the
 * elements of each of its pipelines.
 */
@SuppressWarnings("serial")
public class JsonSetListElementPan extends JPanel
{
    private JsonConfigPipeLine.JsonConfigPipeLineSet set;

    public JsonSetListElementPan()
    {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.lightGray),
                                                     BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    }

    public void setElement(JsonConfigPipeLine.JsonConfigPipeLineSet set, int number)
    {
        this.set = set;
        // Dropping the old labels lets one panel be refilled with another set without rows piling
        // up.
        removeAll();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0;

        JLabel nameLab = new JLabel("" + number + ". " + set.name);
        nameLab.setFont(nameLab.getFont().deriveFont(Font.BOLD));
        add(nameLab, gbc);
        add(new JLabel(set.description), gbc);

        // Only the pipeline lines added after this point get the 20-pixel left indent; the name
        // and description were added with zero insets.
        gbc.insets = new Insets(0, 20, 0, 0);
        for(JsonConfigPipeLine pl : set.pipeLines)
        {
            StringBuilder sb = new StringBuilder("<html><i>" + pl.name + ":</i> ");
            for(int i = 0; i < pl.elements.length; i++)
            {
                String nm = pl.elements[i];
                // Each element is shown by the text after its last dot, so x.y.A and x.y.B render
                // as "A → B"; a name with no dot gives lastIndexOf -1, and substring(0) keeps it
                // whole.
                sb.append(i == 0 ? "" : " &rarr; ").append(nm.substring(nm.lastIndexOf('.') + 1));
            }
            add(new JLabel(sb.toString()), gbc);
        }
    }

    public JsonConfigPipeLine.JsonConfigPipeLineSet getPipeLineSet()
    {
        return set;
    }
}
