package edu.fendabex.moves.qrtda.elements;

import com.google.common.io.Files;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.gui.DirectoryWatcher;
import edu.fendabex.moves.qrtda.elements.gui.QRDirectoryWatcherPanel;
import edu.fendabex.moves.qrtda.elements.misc.ElementCategory;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionLong;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionShort;
import edu.fendabex.moves.qrtda.elements.misc.ElementHandle;
import edu.fendabex.moves.qrtda.elements.misc.NameDefault;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.QrtdaParameter;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Arrays;
import java.util.NoSuchElementException;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;

/**
 * Loads text from files that are created or modified within a watched
 * directory, and passes that text to the pipe
 *
 */
public class TextDirectoryWatcher extends QRFlowLink<String, String> implements DirectoryWatcher
{
    ////// static properties ////////
    @ElementHandle
    public static String handleStr = "QR text directory to String";
    
    @ElementCategory
    public static PipeCategory category = PipeCategory.TEXT_SOURCE;
    
    @ElementDescriptionLong
    public static String descriptionLong = "Watches directory, emits path to new text file";
    
    @ElementDescriptionShort
    public static String descriptionShort = "Emits path to new text file";
    ///////////////////////////
    
    
    private QRDirectoryWatcherPanel myGui;
    private volatile Thread watcherThread;
    private String lastDirectoryPath = ".";
    public static final String TEXTWATCHERDIRECTORYOPTION = "textwatchdirectory";
    @QrtdaParameter
    public static final NameDefault textDir = new NameDefault(TEXTWATCHERDIRECTORYOPTION, "directory to watch for text files", "", String.class, "directory");
    
    public TextDirectoryWatcher(TdaEnvironment env, ReadyListener lis)
    {
        super(handleStr, env, lis);
    }
    
    /**
     * Return the specific GUI for this handler node
     * @return GUI element
     * 
     */
    @Override
    public JComponent getGui()
    {
        // The panel is created lazily. setPipeIndex goes through getGui, so it forces creation
        // too.
        if(this.myGui == null)
            this.myGui = new QRDirectoryWatcherPanel(this.env, this, "QR text directory watcher", "textDirectory");
        return this.myGui;
    }

    @Override
    public boolean hasOnOffSwitch()
    {
        return true;
    }

    @Override
    public void turnOff()
    {
        killLoop();
    }

    @Override
    public void turnOn()
    {
        // This restarts on the last directory that opened successfully, or "." if none has yet.
        beginDirectoryWatch(this.lastDirectoryPath);
    }

    /** Save pipeline index for later status reporting by the GUI */
    @Override
    public void setPipeIndex(int idx)
    {
        ((QRDirectoryWatcherPanel)getGui()).setPipeIndex(idx);
    }

        
    /**
     * Take data off the data queue, process it, and return
     * a new data item for passing to the next node on the pipeline.
     * 
     * @return New data item for the next node in pipeline
     * @throws NoSuchElementException 
     */
    @Override
    protected String handleNextData() throws NoSuchElementException
    {
        // Loops until some queued file can be read. A file that cannot be read, for example one
        // deleted after its event arrived, is skipped and the next queued path is tried. Only
        // IOException is caught, so anything else the queue throws leaves the loop.
        while(true)
        {
             try
            {
                String path = dataQueue().next();
                File  f = new File(path);
                // The whole file is read as UTF-8 and becomes one data item.
                return Files.toString(f, Charset.forName("UTF-8"));
            
            } 
            catch (IOException ex)
            {
                // fall through to loop again
            }
        }

    }

    /**
     * Start watcher thread
     */
    @Override
    public void initialize()
    {
        // The option's declared default is "", so an unset option goes straight to
        // openTextDirectory as an empty path.
        beginDirectoryWatch(env.getOptionValue(TEXTWATCHERDIRECTORYOPTION));
    }

    /**
     * Watch the given directoryPath on this machine
     * @param directoryPath 
     */
    @Override
    public void beginDirectoryWatch(String directoryPath)
    {
        File dirFile;
        try
        {
            dirFile = env.openTextDirectory(directoryPath);
        }
        catch (FileNotFoundException ex)
        {
            dirFile = null;
            env.postError("Can't find directory " + directoryPath, myGui);
        }
        
        // dirFile is null either after FileNotFoundException, in which case two errors get posted,
        // or when openTextDirectory returns null.
        if(dirFile == null)
        {
            env.postError("Path specified is not a directory", myGui);
        }
        else
        {
            // The path is recorded only after it opened, so turnOn never retries a path that
            // failed.
            lastDirectoryPath = directoryPath;
            // Any earlier watcher is interrupted first, so that two threads do not feed the same
            // pipeline.
            killLoop();
            watcherThread = new Thread(new QrDirWatcher(dirFile), "QR text directory watcher th.");
            watcherThread.setPriority(Thread.NORM_PRIORITY);
            // With a GUI the watcher dies with the application. Headless, the non-daemon thread is
            // what keeps the JVM running.
            watcherThread.setDaemon(!env.isHeadless());
            watcherThread.start();
                    
            showReady(true);
        }
    }
    
    /*
     *  Stop watcher thread
     */
    @Override
    public void killLoop()
    {
        // The interrupt wakes watcher.take(), which throws InterruptedException, and the thread
        // then ends.
        if(watcherThread != null && watcherThread.isAlive())
            watcherThread.interrupt();
    }
    
   
    /* Watching service functions */
    class QrDirWatcher implements Runnable
    {
        private final File dir;
        
        public QrDirWatcher(File dir)
        {
            this.dir = dir;
        }
        
        @Override
        public void run()
        {
            WatchService watcher;
            Path dirP;

            try
            {
                watcher = FileSystems.getDefault().newWatchService();
                dirP = dir.toPath();
                // Only creations and modifications are reported; deletions are ignored. One file
                // written in several steps can raise several events; the file is sent again only
                // once it has changed.
                dirP.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
            } 
            catch (IOException ex)
            {
                // SwingUtilities.invokeLater is used because we're now on a non-event thread
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        JOptionPane.showMessageDialog(myGui, "Can't setup watch directory: "+ex.getClass().getSimpleName()+": "+ex.getLocalizedMessage());
                    }
                } );
                // endLoop and showReady run on this worker thread, not on the Swing event thread.
                myGui.endLoop();
                showReady(false);
                return;
            }

            // We have a good watch service started, run loop until interrupted
            env.postLog("QRTextDirectoryWatcher watching " + dir.getAbsolutePath(), getPipeline());
            String lastSent = null; // path, time and length of the file sent last
            
            while (true)
            {
                WatchKey key;
                
                try
                {
                    // Wait for key to be signaled
                    key = watcher.take();
                }
                catch(InterruptedException x)
                {
                    // Interruption is the normal way this loop ends; killLoop triggers it.
                    IOUtils.closeQuietly(watcher);
                    if(watcherThread != Thread.currentThread())
                        return; // a watcher begun since then keeps the buttons and the ready state
                    myGui.endLoop(); // because we were likely interrupted externally
                    showReady(false);

                    return;
                }

                // Check for events, and ignore overflow
                for (WatchEvent<?> event: key.pollEvents())
                {
                    WatchEvent.Kind<?> kind = event.kind();

                    // OVERFLOW means events were lost. Files whose events were lost are not picked
                    // up.
                    if (kind == StandardWatchEventKinds.OVERFLOW)
                        continue;
                    
                    
                    // Process create and modify events
                    
                    @SuppressWarnings("unchecked")
                    WatchEvent<Path> ev = (WatchEvent<Path>)event;
                    Path filename = ev.context();
                    // Path.endsWith compares whole name elements, not a string suffix, so only a
                    // file named exactly .DS_Store matches.
                    if(filename.endsWith(".DS_Store")) // skip macOS folder metadata file
                        continue;
                    
                    env.postLog("QRTextDirectoryWatcher saw " + filename.toString(), getPipeline());
                    
                    // Check to see if file is a plain text file
                    // Caution: extension matching is platform-specific
                    if(!filename.toString().toLowerCase().endsWith(".txt"))
                        continue;
                    
                    // Schedule pipeline iteration on the filename
                    Path child = dirP.resolve(filename);
                    File f = child.toFile();
                    String sent = child + " " + f.lastModified() + " " + f.length();
                    // A file just created is still empty; it is sent once its text is written.
                    if(f.length() == 0 || sent.equals(lastSent))
                        continue; // not written yet, or already sent and unchanged since
                    lastSent = sent;
                    // The event context is a name relative to the watched directory. The resolved
                    // full path is what handleNextData opens. Each accepted file is one start for
                    // the pipeline.
                    getPipeline().setStarts(Arrays.asList(child.toString()));
                    getPipeline().iterate();                }

                // Finish and return the key to the queue
                // If all directories are inaccessible, exit the thread
                boolean valid = key.reset();
                
                // reset returns false once the key is no longer valid, for example when the
                // directory has been deleted. The thread then stops watching.
                if (!valid)
                    break;
            }

            IOUtils.closeQuietly(watcher);
            myGui.endLoop(); // because we stopped
            showReady(false);
        }
    }
    
    /**
     * Return the category assigned to this element
     * @return category based on position in food-chain
     */
    @Override
    public PipeCategory getCategory()
    {
        return category;
    }
    
    /**
     * Return short descriptive text for this element,
     * suitable for an onMouseOver tooltip or the center
     * of a diagram box. 
     * 
     * @return Text
     */
    @Override
    public String getShortDescription()
    {
        return descriptionShort;
    }
    
    /**
     * Return long descriptive text suitable for describing
     * this element in detail, e.g. in Help
     * @return Text
     */
    @Override
    public String getLongDescription()
    {
        return descriptionLong;
    }
}
