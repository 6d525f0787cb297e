package edu.fendabex.moves.qrtda.elements;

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

//*****************************************************//
/** 
* Accepts a directory path, starts a dir watcher. As image containing files
appear in the directory, emits their paths into the pipeline.
* 
* Note: next Pipe input must accept a String.
*/
public class QRImageDirectoryWatcher extends QRFlowLink<String, String> implements DirectoryWatcher {
    @ElementHandle public static String handleStr = "QR image directory watcher";  
    @ElementCategory public static PipeCategory category = PipeCategory.IMAGE_SOURCE;
    @ElementDescriptionLong public static String descriptionLong = "Watches directory, emits path to new image file";
    @ElementDescriptionShort public static String descriptionShort = "Emits path to new image file";
    /**
     * The default value is a bare directory name; env.openImageDirectory decides how it is
     * resolved.
     */
    public static final String IMAGEWATCHDIRECTORYOPTION = "imagewatchdirectory";
    
    @QrtdaParameter
    public static final NameDefault imageDir = new NameDefault(IMAGEWATCHDIRECTORYOPTION, 
                                                               "directory to watch for images", 
                                                               "imageWatchDirectory", String.class, 
                                                               "directory");
    private QRDirectoryWatcherPanel myGui;
    private volatile Thread watcherThread;
  
    public QRImageDirectoryWatcher(TdaEnvironment env, ReadyListener lis) {
        super(handleStr, env, lis);
    }

    // Should instance or set a customized GUI
    @Override
    public JComponent getGui() {
        if (myGui == null) {
            myGui = new QRDirectoryWatcherPanel(env, this, "QR image directory watcher", "imageDirectory");
        }
        return myGui;
    }
    
   /**
     * Sends path of newly-added image to pipeline.
     * @return name of new image
     * @throws NoSuchElementException 
     */
    @Override
    protected String handleNextData() throws NoSuchElementException {
        // Unlike the other links, null items are not skipped here; toString needs a non-null item.
        Object o = dataQueue().next();
        String s = o.toString();
        env.postLog("QRImageDirectoryWatcher snding: "+s, getPipeline());
        return s;
   }
    
     /**
     * Here we open and validate that the watch directory exists, then init the
     * loop thread.
     */
    @Override
    public void initialize() {
        // The directory option is read each time initialize runs.
        beginDirectoryWatch(env.getOptionValue(IMAGEWATCHDIRECTORYOPTION));
     }
        
     /**
     * Call to initiate directory watching
     * 
     * @param directoryPath name of directory to watch
     */
    @Override
    public void beginDirectoryWatch(String directoryPath) {
        File dirFile;
        try {
            // A FileNotFoundException leaves dirFile null, so both the error post and the dialog
            // below are shown.
            dirFile = env.openImageDirectory(directoryPath);
        } catch (FileNotFoundException ex) {
            dirFile = null;
            env.postError("Can't find directory "+directoryPath, myGui);
        }
        if (dirFile != null) {
            // killLoop only interrupts the old thread and does not wait for it, so the old watcher
            // may still be finishing when the new one starts.
            killLoop();  // just in case the user changes directories while there's one active
            watcherThread = new Thread(new QrDirWatcher(dirFile), "QR image directory watcher");
            watcherThread.setPriority(Thread.NORM_PRIORITY);
            // In headless mode the thread is not a daemon, so it keeps the JVM alive. With a GUI
            // it does not block exit.
            watcherThread.setDaemon(!env.isHeadless());  
            watcherThread.start();
            // Ready is reported before the thread has registered the watch; a setup failure in the
            // thread later reports false.
            showReady(true);
        } else {
            JOptionPane.showMessageDialog(myGui, "Path specified is not a directory");
        }        
     }
     
   /**
     * Call to kill the watch loop.
     * <br>
     * Implemented as an interrupt; the watcher thread notices that it's
     * been interrupted while waiting for events, and exits.
     */
     @Override
     public void killLoop() {
         if (watcherThread != null && watcherThread.isAlive()) {
            watcherThread.interrupt();
        }
     }
    
    ////////////
    /** 
    * Operates as a thread, watching the directory, sends new files into the pipeline
    */
    class QrDirWatcher implements Runnable {

        private final File dir;  // the directory to watch
        
        public QrDirWatcher(File dir) {
            this.dir = dir;
        }

        @Override
        public void run() {
            WatchService watcher;
            Path dirP;
            
            try {
                watcher = FileSystems.getDefault().newWatchService();
                dirP = dir.toPath();
                // Both create and modify events are handled. One new file can raise several
                // events; the path goes into the pipeline again only once the file has changed.
                dirP.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);

            } catch (Exception ex) {
                // The dialog is shown on the Swing event thread; endLoop and showReady below run
                // on the watcher thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(myGui, "Can't setup watch directory: "
                        + ex.getClass().getSimpleName() + ": "
                        + ex.getLocalizedMessage());
                    }
                });
                myGui.endLoop();
                showReady(false);
                return;
            }

            env.postLog("QRImageDirectoryWatcher watching "+dir.getAbsolutePath(), getPipeline());
            String lastSent = null;  // path, time and length of the file delivered last
            
            for (;;) {
                WatchKey key;
                try {
                    // take blocks until events arrive; an interrupt from killLoop ends the watcher
                    // here.
                    key = watcher.take();
                } catch (InterruptedException x) {
                    IOUtils.closeQuietly(watcher);
                    if (watcherThread != Thread.currentThread()) {
                        return;   // a watcher begun since then keeps the buttons and the ready state
                    }
                    myGui.endLoop();   // get gui to enable buttons
                    showReady(false);
                    return;
                }

                for (WatchEvent<?> event : key.pollEvents()) {
                    WatchEvent.Kind<?> kind = event.kind();

                    // On OVERFLOW, events have been lost, and files in them are not delivered.
                    if (kind == StandardWatchEventKinds.OVERFLOW) {
                        continue;
                    }

                    // The filename is the context of the event, resolve path
                    // to File. 
                    WatchEvent<Path> ev = (WatchEvent<Path>) event;
                    Path filename = ev.context();
                    // Path.endsWith compares whole name elements, not a string suffix, so only a
                    // file named exactly .DS_Store is skipped.
                    if (filename.endsWith(".DS_Store")) {   // kludge, but it works
                        continue;
                    }
                    
                    env.postLog("QRImageDirectoryWatcher saw "+filename.toString(), getPipeline());
                    
                    // Wait until the new file is completely written; we may see create and modify
                    // events on files that are still being written. If the file can't be renamed
                    // to itself, it's not finished yet. Sleep briefly on each failed attempt
                    // so that the loop doesn't eat CPU.
                    Path child = dirP.resolve(filename);
                    File f = child.toFile();
                    // The file is treated as complete once it can be renamed to itself. A file
                    // that is gone, such as a short-lived temp file, is not waited for.
                    while (f.exists() && !f.renameTo(f)) {  
                        try {
                            // An interrupt during this sleep comes from killLoop. Its flag is set
                            // again, so the watcher ends at the next take.
                            Thread.sleep(250);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                    String sent = child + " " + f.lastModified() + " " + f.length();
                    // A file just created is still empty; it is delivered once it is written.
                    if (f.length() == 0 || sent.equals(lastSent)) {
                        continue;   // not written yet, or already delivered and unchanged since
                    }
                    lastSent = sent;
                    
                    // Deliver the newly-added file into current pipeline and then iterate the pipe.
                    getPipeline().setStarts(Arrays.asList(child.toString()));
                    // iterate runs the whole pipeline on this watcher thread for this one path
                    // before the next event is handled.
                    getPipeline().iterate();
                }
                // The key must be reset to receive further events. It returns false once the
                // directory is no longer watchable, and then the watcher ends.
                boolean valid = key.reset();
                if (!valid) {
                    break;
                }
            }

            // This is reached only when the key becomes invalid; an interrupt returns earlier.
            IOUtils.closeQuietly(watcher);
            myGui.endLoop();   // gui to enable buttons
            showReady(false);
        }
    }
    
    @Override
    public PipeCategory getCategory() {
        return category;
    }

    @Override
    public String getShortDescription() {
        return descriptionShort;
    }
 
    @Override
    public String getLongDescription() {
        return descriptionLong;
    }
}
