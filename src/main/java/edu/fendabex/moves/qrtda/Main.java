package edu.fendabex.moves.qrtda;

import com.tinkerpop.pipes.Pipe;

import edu.fendabex.moves.qrtda.elements.QRFlowLink;
import edu.fendabex.moves.qrtda.elements.QRImageSaveToFile;
import edu.fendabex.moves.qrtda.elements.misc.JsonConfigPipeLine;
import edu.fendabex.moves.qrtda.swing.ChooseConfigurationDialog;
import edu.fendabex.moves.qrtda.swing.QRTdaGuiPanel;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The program's start. With "-createqrimage FILE" it runs headless: a line typed on the terminal
 * becomes one QR image file. Otherwise the user picks a data-flow configuration and each of its
 * pipelines opens in a window. Any other "-option value" pair sets that option.
 */
public class Main
{
    public static void main(String[] args) throws IOException
    {
        TdaEnvironment env = new TdaEnvironment(args);
        JsonConfigPipeLine.JsonConfigPipeLineSet[] sets = JsonConfigPipeLine.readSets();

        if(env.getOptionValue("createqrimage") != null)
        {
            runCommandLine(env, sets);
            return;
        }

        JsonConfigPipeLine.JsonConfigPipeLineSet[] choices = Arrays.stream(sets).filter(s -> !s.commandLine)
                                                                   .toArray(JsonConfigPipeLine.JsonConfigPipeLineSet[]::new);
        JsonConfigPipeLine.JsonConfigPipeLineSet chosen = ChooseConfigurationDialog.show(choices);
        if(chosen == null)
            System.exit(0);

        SwingUtilities.invokeLater(() ->
        {
            int offset = 0;
            for(JsonConfigPipeLine pl : chosen.pipeLines)
            {
                JFrame frame = new JFrame(chosen.name + ": " + pl.name);
                QRTdaGuiPanel pan = new QRTdaGuiPanel(env);
                frame.getContentPane().add(pan);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.pack();
                frame.setLocation(offset, offset);
                offset += 40;
                frame.setVisible(true);
                pan.reloadLinks(pl.elements, pl.name);
            }
        });
    }

    /**
     * Runs the command-line set with saving on; its text source waits for the typed line.
     */
    static void runCommandLine(TdaEnvironment env, JsonConfigPipeLine.JsonConfigPipeLineSet[] sets)
    {
        env.setOptionValue(QRImageSaveToFile.QRIMAGESAVEENABLEDOPTION, "true");
        for(JsonConfigPipeLine.JsonConfigPipeLineSet set : sets)
        {
            if(!set.commandLine)
                continue;
            for(JsonConfigPipeLine pl : set.pipeLines)
                for(Pipe link : (List<Pipe>) JsonConfigPipeLine.makePipeline(pl.elements, env, null).getPipes())
                    ((QRFlowLink<?, ?>) link).initialize();
        }
    }
}
