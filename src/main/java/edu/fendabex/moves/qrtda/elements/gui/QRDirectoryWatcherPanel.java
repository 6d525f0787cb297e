/*
 * Lets the user pick a directory and start or stop a watch loop on it, handing the path to the
 * supplied DirectoryWatcher. The read-only text area is the one place the path lives: the
 * constructor and setDirectoryPath write it, the select button overwrites it with the chooser's
 * pick, and beginHandler reads it when the loop starts. The file chooser is built lazily and
 * cached, so setDirectoryPath discards it to make the next one open at the new location. The begin
 * handler switches the buttons to the running state, but only endLoop, called from outside,
 * switches them back.
 */
package edu.fendabex.moves.qrtda.elements.gui;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.QRFlowLink;

import java.awt.GridBagConstraints;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Control panel for a thread that watches a directory for incoming QR images
 */
@SuppressWarnings("serial")
public class QRDirectoryWatcherPanel extends javax.swing.JPanel 
{
    /**
     * Created by getChooser and then reused; null only before that first call or right after
     * setDirectoryPath clears it.
     */
    private javax.swing.JFileChooser chooser;
    private final DirectoryWatcher watcher;
    private final TdaEnvironment env;
    /**
     * Set only when the watcher is also a QRFlowLink; its pipeline receives the log message for a
     * bad path, and while this is null getChooserDirectory neither logs nor insists on a
     * directory.
     */
    private QRFlowLink<?,?> qlink;
    /**
     * Always replaced by the constructor argument; later reads of the path go to the text area,
     * not to this field.
     */
    String initialPath = "imageDirectory";

    public QRDirectoryWatcherPanel(TdaEnvironment env, DirectoryWatcher watcher, String title, 
            String initialPath) 
    {
        this.watcher = watcher;
        if(watcher instanceof QRFlowLink)
            this.qlink = (QRFlowLink<?,?>)watcher;
        this.env = env;
        this.initialPath = initialPath;

        initComponents();
        ta.setText(initialPath);
        titleLabel.setText(title);

        // The path is resolved before the first chooser exists so the dialog opens there; a null
        // result makes JFileChooser start in the user's default directory.
        File dir = getChooserDirectory();
        getChooser(dir);
    }

    public String getDirectoryPath() {
        return ta.getText().trim();
    }

    public void setDirectoryPath(String s) {
        ta.setText(s);
        // Clearing the cache is required because getChooser ignores its argument once a chooser
        // exists.
        chooser = null;
        getChooser(getChooserDirectory());
    }

    /** Resolve the path in the text area, falling back to one relative to user.dir; logs and returns null if unusable */
    private File getChooserDirectory() 
    {
        String fn = ta.getText().trim();
        File dir = new File(fn);
        // Tried only when the path as written does not exist, e.g. "images" run from directory D
        // becomes D/images.
        if(!dir.exists())
            dir = new File(System.getProperty("user.dir"), fn);
        
        // Without a flow link any existing file is accepted, even a plain file; with one it must
        // be a directory.
        if(dir.exists() && (dir.isDirectory() || qlink==null))
            return dir;
        if(qlink != null)
            env.postLog(fn + " not found or is not directory", qlink.getPipeline()); 
        return null;
    }

    //initialize to a starting directory
    private JFileChooser getChooser(File start) 
    {
        if(chooser == null) {
            chooser = new JFileChooser(start);
            chooser.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
            chooser.setMultiSelectionEnabled(false);
        }
        return chooser;
    }

    public void setPipeIndex(int idx) {
        // Prepends the index, e.g. idx 3 turns title "watcher" into "3 watcher"; each further call
        // adds another prefix.
        titleLabel.setText(""+idx+" "+titleLabel.getText());
    } 
    
    @SuppressWarnings("unchecked")
    private void initComponents() {

        titleLabel = new javax.swing.JLabel();
        ta = new javax.swing.JTextArea();
        selectButt = new javax.swing.JButton();
        spacer = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        beginButt = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        endButt = new javax.swing.JButton();

        setLayout(new java.awt.GridBagLayout());

        titleLabel.setText("QR image directory watcher");
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        add(titleLabel, gridBagConstraints);

        ta.setEditable(false);
        ta.setColumns(2);
        ta.setLineWrap(true);
        ta.setRows(2);
        ta.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.lightGray));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        add(ta, gridBagConstraints);

        selectButt.setText("select directory");
        selectButt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectDirectoryHandler(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        add(selectButt, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Row 50 lies below every other row, and its weighty of 1 takes the spare height so the
        // controls stay packed at the top.
        gridBagConstraints.gridy = 50;
        gridBagConstraints.weighty = 1.0;
        add(spacer, gridBagConstraints);

        jLabel3.setText("directory");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(jLabel3, gridBagConstraints);

        beginButt.setForeground(new java.awt.Color(51, 153, 0));
        beginButt.setText("begin watch loop");
        beginButt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                beginHandler(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        add(beginButt, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(jSeparator1, gridBagConstraints);

        endButt.setForeground(new java.awt.Color(153, 0, 0));
        endButt.setText("end watch loop");
        endButt.setEnabled(false);
        endButt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                endLoopHandler(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        add(endButt, gridBagConstraints);
   }

    private void selectDirectoryHandler(java.awt.event.ActionEvent evt) {
        // Normally has no effect because the constructor and setDirectoryPath both leave a cached
        // chooser behind.
        getChooser(null);
        int ret = chooser.showOpenDialog(this);
        // Cancel leaves the shown path unchanged.
        if(ret == javax.swing.JFileChooser.CANCEL_OPTION) 
            return;
        
        // The area is unlocked only while the absolute path is written, then locked again so the
        // user cannot type into it.
        ta.setEditable(true);
        String path = chooser.getSelectedFile().getAbsolutePath();
        ta.setText(path);
        ta.setEditable(false);
    } 

    private void beginHandler(java.awt.event.ActionEvent evt) {
        String path = ta.getText().trim();
        beginButt.setEnabled(false);
        endButt.setEnabled(true);
        // The buttons switch before the watcher is called, so the end button is already live while
        // the loop starts.
        watcher.beginDirectoryWatch(path);
    }

    /**
     * Returns the buttons to the idle state; the end button's handler does not do this itself, so
     * whatever sees the loop finish must call it.
     */
    public void endLoop() {
        beginButt.setEnabled(true);
        endButt.setEnabled(false);
   }

     private void endLoopHandler(java.awt.event.ActionEvent evt) {
        // Only asks the watcher to stop; the buttons stay in the running state until endLoop is
        // called.
        watcher.killLoop();
   }

    private javax.swing.JButton beginButt;
    private javax.swing.JButton endButt;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JButton selectButt;
    private javax.swing.JLabel spacer;
    private javax.swing.JTextArea ta;
    private javax.swing.JLabel titleLabel;
}
