/*
 * Shows and drives one pipeline. reloadLinks builds the pipeline from class names, numbers its
 * links and registers the panel with the environment. It then lays out one bordered panel per link
 * through showLinks before it initializes each link. Links report readiness through setReady,
 * which hands the change to the event thread, as appendLog and setSourceContent also do, so these
 * may be called from worker threads. The readyLabs and onOffBoxes maps are keyed by link and
 * rebuilt on every reload; they tie a link's report to its label and switch.
 */
package edu.fendabex.moves.qrtda.swing;

import com.tinkerpop.pipes.util.Pipeline;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.QRFlowLink;
import edu.fendabex.moves.qrtda.elements.gui.ShowWindow;
import edu.fendabex.moves.qrtda.elements.misc.JsonConfigPipeLine;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The window content for one pipeline: each element's panel under its index and handle, with
 * its on/off switch and ready state; the image panel, the source text and the log that the
 * environment writes to.
 */
@SuppressWarnings("serial")
public class QRTdaGuiPanel extends JPanel implements ReadyListener
{
    private final TdaEnvironment env;
    /**
     * Volatile because reloadLinks replaces the pipeline and the link array while other threads
     * may read them through getPipeline and getPipeArray; a reload swaps in a whole new array
     * rather than changing the old one.
     */
    private volatile Pipeline pipeline;
    /**
     * Starts as an empty array, so the first reload's turn-off loop has nothing to visit.
     */
    private volatile QRFlowLink<?, ?>[] links = new QRFlowLink<?, ?>[0];
    private String pipelineName = "";

    /**
     * Filled by showLinks; a link missing from these maps, such as one without a switch or one
     * from an earlier pipeline, makes showReadyState skip that control.
     */
    private final HashMap<QRFlowLink<?, ?>, JLabel> readyLabs = new HashMap<>();
    private final HashMap<QRFlowLink<?, ?>, JCheckBox> onOffBoxes = new HashMap<>();

    public QRTdaGuiPanel(TdaEnvironment env)
    {
        this.env = env;
        initComponents();
    }

    /**
     * Builds the links of the named classes, in flow order, into one new pipeline and shows their
     * panels. The links of the earlier pipeline are turned off first.
     *
     * @param classNames fully qualified element class names
     * @param name the pipeline's name; null keeps the current one
     */
    public void reloadLinks(String[] classNames, String name)
    {
        if(name != null)
            pipelineName = name;
        // Old links with a switch are turned off before the new ones are built, so the replaced
        // pipeline's parts are stopped even though its objects are dropped.
        for(QRFlowLink<?, ?> old : links)
            if(old.hasOnOffSwitch())
                old.turnOff();

        Pipeline newPipeline = JsonConfigPipeLine.makePipeline(classNames, env, this);
        // toArray into a QRFlowLink array throws ArrayStoreException if any pipe is not a
        // QRFlowLink.
        QRFlowLink<?, ?>[] newLinks = ((List<?>) newPipeline.getPipes()).toArray(new QRFlowLink<?, ?>[0]);
        // Each link learns its position, 0 for the first, which matches the index shown in its
        // panel header.
        for(int i = 0; i < newLinks.length; i++)
            newLinks[i].setPipeIndex(i);
        // showLinks reads the links field, so both fields must be assigned before the layout is
        // built.
        pipeline = newPipeline;
        links = newLinks;
        env.registerPanel(this);

        // The panels and the readyLabs entries exist before initialize runs, so a ready report
        // made during initialization finds its label.
        showLinks();
        for(QRFlowLink<?, ?> link : newLinks)
            link.initialize();
    }

    private void showLinks()
    {
        nameLab.setText("Data flow: " + pipelineName);
        elementsPan.removeAll();
        readyLabs.clear();
        onOffBoxes.clear();

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        for(int i = 0; i < links.length; i++)
        {
            QRFlowLink<?, ?> link = links[i];
            JPanel headPan = new JPanel(new FlowLayout(FlowLayout.LEFT));
            headPan.add(new JLabel("" + i + " " + link.getHandle()));
            if(link.hasOnOffSwitch())
            {
                JCheckBox onOffCB = new JCheckBox("on");
                // The box only asks the link to turn on or off; its shown state is set again from
                // the link's ready reports in showReadyState.
                onOffCB.addActionListener(ev ->
                {
                    if(onOffCB.isSelected())
                        link.turnOn();
                    else
                        link.turnOff();
                });
                onOffBoxes.put(link, onOffCB);
                headPan.add(onOffCB);
            }
            JLabel readyLab = new JLabel();   // empty until the link reports its state
            readyLabs.put(link, readyLab);
            headPan.add(readyLab);

            JPanel linkPan = new JPanel(new BorderLayout());
            linkPan.setBorder(BorderFactory.createLineBorder(Color.lightGray));
            linkPan.add(headPan, BorderLayout.NORTH);
            JComponent gui = link.getGui();
            if(gui != null)
                linkPan.add(gui, BorderLayout.CENTER);
            elementsPan.add(linkPan, gbc);
        }
        // A last empty label takes all the vertical weight and the spare height, which keeps the
        // link panels packed at the top.
        gbc.weighty = 1.0;
        elementsPan.add(new JLabel(), gbc);
        // Components were removed and added after the panel may already be showing, so it must be
        // laid out and painted again.
        elementsPan.revalidate();
        elementsPan.repaint();
    }

    @Override
    public void setReady(QRFlowLink<?, ?> link, boolean ready)
    {
        // Links may report from any thread; the label and switch are updated later on the event
        // thread.
        SwingUtilities.invokeLater(() -> showReadyState(link, ready));
    }

    private void showReadyState(QRFlowLink<?, ?> link, boolean ready)
    {
        JLabel lab = readyLabs.get(link);
        if(lab != null)
        {
            lab.setText(ready ? "ready" : "not ready");
            lab.setForeground(ready ? new Color(51, 153, 0) : new Color(153, 0, 0));
        }
        // The switch mirrors readiness, so a link that stops itself also unticks its box;
        // setSelected fires no action event, so this does not turn the link on or off again.
        JCheckBox cb = onOffBoxes.get(link);
        if(cb != null)
            cb.setSelected(ready);
    }

    public Pipeline getPipeline()
    {
        return pipeline;
    }

    public QRFlowLink<?, ?>[] getPipeArray()
    {
        return links;
    }

    public String getPipelineName()
    {
        return pipelineName;
    }

    public JPanel getImagePanel()
    {
        return imagePan;
    }

    public void appendLog(String msg)
    {
        SwingUtilities.invokeLater(() -> logTA.append(msg + "\n"));
    }

    public void setSourceContent(String text)
    {
        SwingUtilities.invokeLater(() -> sourceTA.setText(text));
    }

    private void initComponents()
    {
        nameLab = new JLabel();
        configButt = new JButton("configure");
        showLogButt = new JButton("show log");
        elementsPan = new JPanel(new GridBagLayout());
        imagePan = new JPanel(new BorderLayout());
        sourceTA = new JTextArea(4, 30);
        logTA = new JTextArea(6, 30);

        setLayout(new BorderLayout());

        JPanel topPan = new JPanel(new FlowLayout(FlowLayout.LEFT));
        topPan.add(nameLab);
        topPan.add(configButt);
        topPan.add(showLogButt);
        add(topPan, BorderLayout.NORTH);

        configButt.addActionListener(ev -> configButtActionPerformed());
        // The log window gets a copy of the log text as it stands when the button is pressed.
        showLogButt.addActionListener(ev -> new ShowWindow(logTA.getText(), this).showWindow());

        JScrollPane elementsScroller = new JScrollPane(elementsPan);
        elementsScroller.setPreferredSize(new Dimension(330, 600));

        imagePan.setPreferredSize(new Dimension(500, 400));
        imagePan.setBorder(BorderFactory.createTitledBorder("image"));
        sourceTA.setEditable(false);
        sourceTA.setLineWrap(true);
        logTA.setEditable(false);
        JScrollPane sourceScroller = new JScrollPane(sourceTA);
        sourceScroller.setBorder(BorderFactory.createTitledBorder("source text"));
        JScrollPane logScroller = new JScrollPane(logTA);
        logScroller.setBorder(BorderFactory.createTitledBorder("log"));

        JSplitPane textSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, sourceScroller, logScroller);
        JSplitPane rightSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, imagePan, textSplit);
        // The image panel takes 70 percent of any extra height, and the source and log share the
        // rest.
        rightSplit.setResizeWeight(0.7);
        add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, elementsScroller, rightSplit), BorderLayout.CENTER);
    }

    private void configButtActionPerformed()
    {
        // Each press makes a new modeless dialog, so the pipeline window stays usable while the
        // dialog is open.
        QRTdaConfiguratorDialog dialog = new QRTdaConfiguratorDialog(SwingUtilities.getWindowAncestor(this), this, env);
        dialog.setVisible(true);
    }

    private JButton configButt;
    private JPanel elementsPan;
    private JPanel imagePan;
    private JTextArea logTA;
    private JLabel nameLab;
    private JButton showLogButt;
    private JTextArea sourceTA;
}
