package edu.fendabex.moves.qrtda;

import com.tinkerpop.pipes.util.Pipeline;

import edu.fendabex.moves.qrtda.elements.QRFlowLink;
import edu.fendabex.moves.qrtda.elements.misc.NameDefault;
import edu.fendabex.moves.qrtda.elements.misc.QRAvailableElements;
import edu.fendabex.moves.qrtda.elements.misc.QrtdaParameter;
import edu.fendabex.moves.qrtda.swing.QRTdaGuiPanel;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One per run. Holds the options of all elements, and joins the elements to the windows that
 * show their pipelines: logs, source text, image panels and errors go through here.
 */
public class TdaEnvironment
{
    private final Logger logger = LogManager.getLogger(TdaEnvironment.class.getName());

    private final HashMap<String, String> options = new HashMap<>();
    private final ArrayList<QRTdaGuiPanel> panels = new ArrayList<>();
    private final boolean headless;
    private volatile String lastTextSource;

    /**
     * Options start with every element's declared defaults, then take the "-name value" pairs
     * of the command line. With -createqrimage, or without a display, the run is headless.
     *
     * @param args command line
     */
    public TdaEnvironment(String[] args)
    {
        for(QRAvailableElements.QRElementDescriptor ed : QRAvailableElements.elementMap.values())
            putDefaults(ed.element);

        for(int i = 0; i < args.length; i++)
        {
            if(!args[i].startsWith("-") || args[i].length() < 2)
                throw new IllegalArgumentException("Expected -option, found: " + args[i]);
            if(i + 1 >= args.length)
                throw new IllegalArgumentException("No value for option " + args[i]);
            options.put(args[i].substring(1), args[++i]);
        }
        headless = options.containsKey("createqrimage") || GraphicsEnvironment.isHeadless();
    }

    private void putDefaults(Class<?> element)
    {
        for(Field field : element.getDeclaredFields())
        {
            if(field.isAnnotationPresent(QrtdaParameter.class) && Modifier.isStatic(field.getModifiers()))
            {
                try
                {
                    NameDefault nd = (NameDefault) field.get(null);
                    options.put(nd.getName(), String.valueOf(nd.getDefaultValue()));
                }
                catch(IllegalAccessException ex)
                {
                    throw new RuntimeException("Can't read option of " + element.getSimpleName(), ex);
                }
            }
        }
    }

    /** @return the option's value, or null if no element declares it and none was given */
    public synchronized String getOptionValue(String name)
    {
        return options.get(name);
    }

    public synchronized void setOptionValue(String name, String value)
    {
        options.put(name, value);
    }

    public boolean isHeadless()
    {
        return headless;
    }

    public void setLastTextSource(String text)
    {
        lastTextSource = text;
    }

    public String getLastTextSource()
    {
        return lastTextSource;
    }

    /** Called by a window's panel when it (re)builds its pipeline */
    public synchronized void registerPanel(QRTdaGuiPanel pan)
    {
        if(!panels.contains(pan))
            panels.add(pan);
    }

    private synchronized QRTdaGuiPanel findPanel(Pipeline pipeline)
    {
        for(QRTdaGuiPanel pan : panels)
            if(pipeline != null && pan.getPipeline() == pipeline)
                return pan;
        return null;
    }

    /**
     * Writes to the log area of the window showing the pipeline; without one, to the log file.
     */
    public void postLog(String msg, Pipeline pipeline)
    {
        QRTdaGuiPanel pan = findPanel(pipeline);
        if(pan == null)
            logger.info(msg);
        else
            pan.appendLog(msg);
    }

    /**
     * Shows the text in the source-text area of the window showing the pipeline.
     */
    public void postSourceContent(String text, Pipeline pipeline)
    {
        QRTdaGuiPanel pan = findPanel(pipeline);
        if(pan != null)
            pan.setSourceContent(text);
    }

    /**
     * Shows an error dialog over the component; headless, writes the error to stderr.
     */
    public void postError(String msg, Component comp)
    {
        logger.error(msg);
        if(headless)
            System.err.println(msg);
        else
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(comp, msg, "Error", JOptionPane.ERROR_MESSAGE));
    }

    /** @return the image panel of the window showing the pipeline, or null */
    public JPanel getImagePanel(Pipeline pipeline)
    {
        QRTdaGuiPanel pan = findPanel(pipeline);
        return pan == null ? null : pan.getImagePanel();
    }

    /** @return the links of the panel's pipeline, in flow order */
    public QRFlowLink[] getPipeArray(QRTdaGuiPanel pan)
    {
        return pan.getPipeArray();
    }

    /**
     * @param path absolute, or relative to the working directory
     * @return the file
     * @throws FileNotFoundException if there is none
     */
    public File openArtFile(String path) throws FileNotFoundException
    {
        File f = resolve(path);
        if(!f.isFile())
            throw new FileNotFoundException(f.getPath());
        return f;
    }

    /** @return the directory, or null if the path names a plain file */
    public File openImageDirectory(String path) throws FileNotFoundException
    {
        return openDirectory(path);
    }

    /** @return the directory, or null if the path names a plain file */
    public File openTextDirectory(String path) throws FileNotFoundException
    {
        return openDirectory(path);
    }

    private File openDirectory(String path) throws FileNotFoundException
    {
        File f = resolve(path);
        if(!f.exists())
            throw new FileNotFoundException(f.getPath());
        return f.isDirectory() ? f : null;
    }

    private File resolve(String path)
    {
        if(path == null)
            path = "";
        File f = new File(path.replaceFirst("^~", System.getProperty("user.home")));
        return f.isAbsolute() ? f : new File(System.getProperty("user.dir"), path);
    }
}
