package edu.fendabex.moves.qrtda.swing;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.QRFlowLink;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.QRAvailableElements;
import edu.fendabex.moves.qrtda.elements.misc.QRAvailableElements.QRElementDescriptor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * Lets the user modify a process graph. <b>This is all subject to change!</b>
 */
public class QRTdaConfiguratorPanel extends javax.swing.JPanel
{
	private static final long serialVersionUID = 6134979571044265559L;
	
	static final String elementPath    = "edu/fendabex/moves/qrtda/elements";
	static final String elementPackage = "edu.fendabex.moves.qrtda.elements";
	static final String jarSeparator   = "!";
	static final String fileSep        = System.getProperty("file.separator");

	private HashMap<PipeCategory, MutableTreeNode> catMap = new HashMap<PipeCategory, MutableTreeNode>(); 
 	private ElementTreeModel treeMod;
 	private QRTdaGuiPanel pan;
 	private QRTdaConfiguratorDialog dialog;
 	
    public QRTdaConfiguratorPanel()
    {
        initComponents();

        // The left list represents the pipes in the engine configuration.
        // Elements dropped from the source tree are inserted here; changes are
        // not applied until "apply changes" is pressed.
        // TODO Create a renderer to show the described element icons.
        
        elementJList.setModel(new DefaultListModel<ElementDescriptorWrapper>());
        elementJList.setDragEnabled(true);
        elementJList.setDropMode(DropMode.ON);
        elementJList.setTransferHandler(new ListTransferHandler());
        
        // The root node needs to be in place
        // otherwise expandRow fails to expand the rest of the node
        // TODO create a renderer to expand on the descriptions
        
        availableJTree.setModel(treeMod = new ElementTreeModel());
        availableJTree.setCellRenderer(new TreeElementRenderer());
        availableJTree.setDragEnabled(true);
        availableJTree.setTransferHandler(new TreeTransferHandler());
        
        // Lets the tree show the tooltip text the renderer sets on each cell.
        ToolTipManager.sharedInstance().registerComponent(availableJTree);      

        fillData();

        // Specifying single-node names to availableJTree.expandPath(TreePath) doesn't work
        // you need to walk all visible paths, I guess
        for (int i=0; i<availableJTree.getRowCount(); i++)
     	   availableJTree.expandRow(i);
                   
        // Hidden only after expansion, because the expansion walk starts from the visible root
        // row.
        availableJTree.setRootVisible(false);
        
    }

    /**
     * This constructor is used when the configurator dialog is accessed from an 
     * interactive GUI panel. Here, we can use the panel's 'reloadLinks' method
     * to apply the configured flow elements in the dialog.
     */
    public QRTdaConfiguratorPanel(QRTdaGuiPanel pan, TdaEnvironment env, QRTdaConfiguratorDialog dialog)
    {
    	this();
    	this.pan = pan;
    	this.dialog = dialog;
    	
    	// Closing the dialog goes through windowLis, which asks before discarding unapplied edits.
    	dialog.addWindowListener(windowLis);
    	
    	boolean rendererAdded = false;
    	
    	// Clears the list entries; removeAll would take the list's own renderer pane away, and
    	// then no entry is drawn.
    	((DefaultListModel)elementJList.getModel()).clear();
    	QRFlowLink[] links = env.getPipeArray(pan);
    	for (QRFlowLink qrfl : links)
    	{
    		// Descriptors are looked up by the link's simple class name.
    		QRElementDescriptor qed = QRAvailableElements.getElementDescriptor(qrfl.getClass().getSimpleName());
    		
    		if (!rendererAdded)
    		{
    			// Create a renderer; give it the link type
    			rendererAdded = true;
    			// The cell renderer is built from the first link only. With no links, the list
    			// keeps its default renderer.
    			elementJList.setCellRenderer(new ConfigElementGui(qrfl));
    		}
    		((DefaultListModel)elementJList.getModel()).addElement(new ElementDescriptorWrapper(qed));
    	}
    	elementJList.repaint();
    	
    }
    
    LeftListener selLis = new LeftListener();
    
    private boolean isDirty()
    {
    	// TODO measure the remove, add and move events?
    	
    	return saveButt.isEnabled();
    }

    WindowListener windowLis = new WindowAdapter()
    {
		@Override
		public void windowClosing(WindowEvent e)
		{
			// If we are dirty (changed, but not saved) ask the user if they really want to close.

			if (isDirty())
    		{
       			Object [] options = {"YES", "CANCEL"};
       			int ret = JOptionPane.showOptionDialog(null, "Exit without applying changes?", "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
       			
       			// Index 1 is "CANCEL". Closing the option dialog returns
       			// JOptionPane.CLOSED_OPTION, which falls through to dispose.
       			if (ret == 1) return;
       		}
			
			dialog.dispose();
		}
    	
    };
	
    class LeftListener extends MouseAdapter
    {
    	/**
    	 * Set up to display which element was last selected
    	 * in the left list.
    	 */
		@Override
		public void mouseClicked(MouseEvent e)
		{
			setSelectedBorder((JComponent)e.getComponent(), true);
		}
    	
    }
    
    private JComponent oldSelected = null;
    private Border oldBorder = null;
    private final Border selBorder = BorderFactory.createLineBorder(Color.red, 5);
    
	private void setSelectedBorder(JComponent c, boolean yn) 
    {
    	// The previous component's border is restored before the new one is saved. Clicking the
    	// same component twice then saves its original border, not the red one.
    	if (oldSelected != null)
    		oldSelected.setBorder(oldBorder);

    	oldBorder = c.getBorder();
    	c.setBorder(selBorder);

    	oldSelected = c;
	} 
     
    private void fillData()
    {
        PipeCategory[] cats = PipeCategory.values();
        
        int pos = 0;
        for (PipeCategory cat : cats)
        {
           DefaultMutableTreeNode nod = new DefaultMutableTreeNode(cat);
           // Categories are added in enum declaration order, one per value.
           treeMod.insertNodeInto(nod, (DefaultMutableTreeNode)treeMod.getRoot(), pos++);
           catMap.put(cat, nod);
        }

        Set<String> keys = QRAvailableElements.elementMap.keySet();
        
        for (String nm : keys)
        {
        	QRElementDescriptor ed = QRAvailableElements.getElementDescriptor(nm);
        	
        	DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(ed);
        	
        	
        	// Each element goes in at index 0, so a category lists its elements in reverse of the
        	// key set's iteration order. Every PipeCategory value already has a node from the loop
        	// above, so the lookup finds a parent for any non-null category.
        	treeMod.insertNodeInto(dmtn, catMap.get(ed.category), 0);
        }

    }
 
	/**
	 * Checks that each element's output type matches the next element's input type,
	 * marking the wrappers accordingly.
	 * @return true if every adjacent pair is compatible
	 */
    boolean isListConsistent()
    {
    	// Step through the list of data elements.
    	// Try to steer clear of JComponents, just interrogate the model
    	
    	DefaultListModel lisMod = (DefaultListModel)elementJList.getModel();
    	
    	int sz = lisMod.getSize();
    	boolean overallRet = true;
    	for (int i=0; i<sz-1; i++)
    	{
    		ElementDescriptorWrapper wrap1 = (ElementDescriptorWrapper)lisMod.getElementAt(i);
    		wrap1.outputGood = true;
    		// Only the first element is reset here; the others got inputGood in the step before.
    		if (i == 0)
    			wrap1.inputGood = true;
    		QRElementDescriptor qed1 = wrap1.descriptor;
    		
    	
     		ElementDescriptorWrapper wrap2 = (ElementDescriptorWrapper)lisMod.getElementAt(i+1);
     		wrap2.outputGood = true;
     		wrap2.inputGood = true;
     		QRElementDescriptor qed2 = wrap2.descriptor;   		
     		
    		// Test for output/input compatibility.
    		// TODO at some point we could create an equality criterion for these
    		// categories. Stuff could then get arbitrarily complicated.

    		boolean ok = qed1.output == qed2.input;
    		
    		wrap1.outputGood = ok;
    		wrap2.inputGood = ok;
    		
    		if (!ok)
    			overallRet = false;
    	}
        	
    	return overallRet;
    }

    /**
     * Shared by both transfer handlers so the tree's offers and the list's checks use the same
     * flavor.
     */
    private final DataFlavor flav = new DataFlavor(QRElementDescriptor.class, "QR flow element"); 
    
	/**
	 * Handle drops onto the leftList: elements dropped from the tree are
	 * inserted at the drop location.
	 * The left list uses a List model instead of a DefaultTreeModel because
	 * we want it to follow the data flow for the active pipeline list.
	 */
    class ListTransferHandler extends TransferHandler
    {
		private static final long serialVersionUID = 1L;

		/**
    	 * Accept only transfers offering the flow element flavor
    	 */
    	@Override
    	public boolean canImport(TransferSupport support)
    	{
    		// Any transfer offering the element flavor is accepted. The tree's Transferable
    		// reports every flavor as supported, so any drag from the tree passes this check.
    		return support.getTransferable().isDataFlavorSupported(flav);
    	}
    	
    	@Override
    	public boolean importData(TransferSupport support)
    	{
    		System.out.println("importData");
    		
			try
			{
				JList.DropLocation dl = (JList.DropLocation)support.getDropLocation();
				// With DropMode.ON the index is the item under the cursor. The new element goes in
				// before that item, pushing it down.
				int row = dl.getIndex(); // row == -1 when last location
				
				QRElementDescriptor node = (QRElementDescriptor)support.getTransferable().getTransferData(flav);			
				DefaultListModel mod = (DefaultListModel)elementJList.getModel();
				
				if (row == -1) {
					Object o;
					mod.addElement(o = new ElementDescriptorWrapper(node));
					elementJList.setSelectedIndex(mod.indexOf(o));
				}
				else {
					mod.add(row, new ElementDescriptorWrapper(node));
					elementJList.setSelectedIndex(row);
				}
				isListConsistent();
				
				// Every edit enables "apply changes". isDirty reads that state, and saving
				// disables it again.
				saveButt.setEnabled(true);
				elementJList.repaint();
				return true;
			}
			// A category node gives a StringSelection, no element, and nothing is dropped.
			catch (UnsupportedFlavorException | IOException | ClassCastException ex)
			{
				return false;
			}
    	}
    	
    	public int getSourceActions(JComponent c) {
    		// Copy only, so the available-elements tree is never changed by a drag. The same
    		// element can be dropped any number of times.
    		return COPY;
    	}
    }

    /**
     * Handle the 'available elements' tree.
     */
    class TreeTransferHandler extends TransferHandler
    {
		private static final long serialVersionUID = 1L;

		public int getSourceActions(JComponent c) {
    		return COPY;
    	}
    	
		public Transferable createTransferable(JComponent c) {
			
			return new Transferable()
			{
				@Override
				public DataFlavor[] getTransferDataFlavors()
				{
					return new DataFlavor[]{flav};				
				}
				
				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor)
				{
					return true;
				}
				
				/**
				 * Returns the data for the node currently selected in availableJTree.
				 * The flavor parameter is not examined.
				 */
				@Override
				public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
				{
					System.out.println("getTransferData");
					
					// Reads whatever node is selected at drop time. The flavor argument is not
					// examined. Only element nodes yield a QRElementDescriptor; category and other
					// nodes yield a StringSelection.
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)availableJTree.getSelectionModel().getSelectionPath().getLastPathComponent();
					if (node.getUserObject() instanceof QRElementDescriptor)
						return node.getUserObject();
					else if (node.getUserObject() instanceof PipeCategory)
						return new StringSelection(((PipeCategory)node.getUserObject()).name());
					else
						return new StringSelection(node.getUserObject().toString());
				}			
			};
		}

     }
     
    /**
     * May not need anything fancy...
     */
    class ElementTreeModel extends DefaultTreeModel
    {
 		private static final long serialVersionUID = 1L;
 		
		public ElementTreeModel()
        {
           super(new DefaultMutableTreeNode("Elements"));
        }
    }	   
    
    class TreeElementRenderer extends DefaultTreeCellRenderer
    {
 		private static final long serialVersionUID = 1L;
 		private Font fxwd;
 		
 		/**
 		 * Reused across calls to avoid allocating a builder per cell, so it is cleared at the
 		 * start of each use.
 		 */
 		StringBuilder sb = new StringBuilder();
 		
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			TreeElementRenderer comp = (TreeElementRenderer)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			
	        // The monospaced font is built once, at the size of the first cell's default font, so
	        // the space padding lines up the columns.
	        if (fxwd == null)
	        {
		        fxwd = comp.getFont();

		        fxwd = new Font ("Courier", Font.PLAIN, fxwd.getSize());
	        }
	        
	        comp.setFont(fxwd);
			
			DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)value;
			value = dmtn.getUserObject();
			
			if (value instanceof QRElementDescriptor)
			{
				QRElementDescriptor qed = (QRElementDescriptor)value;
				sb.setLength(0);
				sb.append(qed.element.getSimpleName());
				
				int len = sb.length();
				// Pads to fixed character columns at 25, 65 and 85. A class name of 3 characters
				// gets 22 spaces. A name of 25 characters or more gets none, which shifts the
				// later columns right.
				len = Math.max(25 - len, 0);
				for (int i=0; i<len; i++)
					sb.append(' ');
				
				sb.append(qed.handle);
		        
				len = sb.length();
				len = Math.max(65 - len, 0);
				for (int i=0; i<len; i++)
					sb.append(' ');
				
				sb.append(qed.input.getSimpleName());
				
				len = sb.length();
				len = Math.max(85 - len, 0);
				for (int i=0; i<len; i++)
					sb.append(' ');
				
				sb.append(qed.output.getSimpleName());
				comp.setText(sb.toString());
				
				comp.setToolTipText(qed.longDescription);				
			}
			else if (value instanceof PipeCategory)
			{
				PipeCategory cat = (PipeCategory)value;
				// The html prefix makes the label render its text as bold; no closing tags are
				// needed.
				comp.setText("<html><b>"+cat.toString());
				// Set after the super call, which assigns the selection-dependent foreground, so
				// this color wins.
				comp.setForeground(getRenderColor(cat));
				comp.setToolTipText(cat.getDescription());
			}
			return comp;
		}
		
		private Color getRenderColor(PipeCategory cat)
		{
			if (cat == PipeCategory.TEXT_SOURCE || cat == PipeCategory.IMAGE_SOURCE)
				return Color.blue;
			else if (cat == PipeCategory.TEXT_SINK || cat == PipeCategory.IMAGE_SINK) 
				return Color.red;
			else
				return Color.black;			
		}
    }
    
	public class ElementDescriptorWrapper
	{
		public QRElementDescriptor descriptor;
		public boolean inputGood = true;
		public boolean outputGood = true;
		
		public ElementDescriptorWrapper(QRElementDescriptor descriptor)
		{
			this.descriptor = descriptor;
		}
	}
	
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        splitPane = new javax.swing.JSplitPane();
        leftPan = new javax.swing.JPanel();
        elementListScroller = new javax.swing.JScrollPane();
        elementJList = new javax.swing.JList<>();
        buttPan = new javax.swing.JPanel();
        upButt = new javax.swing.JButton();
        downButt = new javax.swing.JButton();
        delButt = new javax.swing.JButton();
        saveButt = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        rightPan = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        availableJTree = new javax.swing.JTree();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        leftPan.setLayout(new java.awt.GridBagLayout());

        elementListScroller.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        elementJList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        elementJList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                elementJListValueChanged(evt);
            }
        });
        elementListScroller.setViewportView(elementJList);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        leftPan.add(elementListScroller, gridBagConstraints);

        buttPan.setLayout(new java.awt.GridBagLayout());

        upButt.setText("up");
        upButt.setEnabled(false);
        upButt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upButtActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.5;
        buttPan.add(upButt, gridBagConstraints);

        downButt.setText("down");
        downButt.setEnabled(false);
        downButt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                downButtActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        buttPan.add(downButt, gridBagConstraints);

        delButt.setText("delete");
        delButt.setEnabled(false);
        delButt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                delButtActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        buttPan.add(delButt, gridBagConstraints);

        saveButt.setText("apply changes");
        saveButt.setEnabled(false);
        saveButt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        buttPan.add(saveButt, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        leftPan.add(buttPan, gridBagConstraints);

        jLabel4.setText("Data flow name: ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        leftPan.add(jLabel4, gridBagConstraints);

        splitPane.setLeftComponent(leftPan);

        rightPan.setLayout(new java.awt.GridBagLayout());

        availableJTree.setDragEnabled(true);
        jScrollPane2.setViewportView(availableJTree);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        rightPan.add(jScrollPane2, gridBagConstraints);

        jLabel1.setText("Flow pipe elements");
        jLabel1.setMaximumSize(new java.awt.Dimension(335, 16));
        jLabel1.setMinimumSize(new java.awt.Dimension(335, 16));
        jLabel1.setPreferredSize(new java.awt.Dimension(335, 16));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        rightPan.add(jLabel1, gridBagConstraints);

        jLabel2.setText("Input data type");
        jLabel2.setMaximumSize(new java.awt.Dimension(140, 16));
        jLabel2.setMinimumSize(new java.awt.Dimension(140, 16));
        jLabel2.setPreferredSize(new java.awt.Dimension(140, 16));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        rightPan.add(jLabel2, gridBagConstraints);

        jLabel3.setText("Output data type");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        rightPan.add(jLabel3, gridBagConstraints);

        splitPane.setRightComponent(rightPan);

        add(splitPane, java.awt.BorderLayout.CENTER);
    }// </editor-fold>                        
    
    /**
     * Set while a button handler changes the model or selection, so elementJListValueChanged skips
     * the events those changes fire. Each handler saves and restores the previous value instead of
     * clearing it, so a nested call keeps the outer state.
     */
    boolean	inButtonHandlers = false;
    // Variables declaration - do not modify                     
    private javax.swing.JTree availableJTree;
    private javax.swing.JPanel buttPan;
    private javax.swing.JButton delButt;
    private javax.swing.JButton downButt;
    private javax.swing.JList elementJList;
    private javax.swing.JScrollPane elementListScroller;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JPanel leftPan;
    private javax.swing.JPanel rightPan;
    private javax.swing.JButton saveButt;
    private javax.swing.JSplitPane splitPane;
    private javax.swing.JButton upButt;
    // End of variables declaration                   
         
    /**
     * If something is selected, determine if it's first or last.  Set or clear 
     * the Up and Down buttons as appropriate.
     */
    private void adjustUpDown()
    {
    	// In a list of 3, maxIdx is 2: at idx 2 only "up" is enabled, and at idx 0 only "down" is.
    	// In an empty list, idx is -1 and maxIdx is -1, so both stay disabled.
    	int idx = elementJList.getSelectedIndex();
    	int maxIdx = elementJList.getModel().getSize()-1;
    	
		downButt.setEnabled(idx != -1 && idx != maxIdx);
		upButt.setEnabled(idx > 0);
    }
    
    private void elementJListValueChanged(ListSelectionEvent evt)
    {

    	// Skips intermediate drag-selection events and events caused by the button handlers, which
    	// set the button states themselves.
    	if (!evt.getValueIsAdjusting() && !inButtonHandlers)
        {
        	boolean somethingSelected = elementJList.getSelectedIndex() != -1;
        	// All three buttons start from "anything selected". adjustUpDown then narrows up and
        	// down by position.
        	downButt.setEnabled(somethingSelected);
        	upButt.setEnabled(somethingSelected);
    		delButt.setEnabled(somethingSelected);
        	
        	adjustUpDown();
        }
    }

     private void saveButtActionPerformed(java.awt.event.ActionEvent evt)
     {
    	 // Step through the elementJList and build a pipe name list.  The order in
    	 // the list prescribes order in the data flow.  Pass the array back to the
    	 // pan for reloading and redrawing.

    	 boolean oldbool = inButtonHandlers;
    	 inButtonHandlers = true;
    	 
    	 DefaultListModel mod = (DefaultListModel)elementJList.getModel();
    	 Enumeration elems = mod.elements();
    	 
    	 ArrayList<String> segs = new ArrayList<String>(mod.size());
    	 while (elems.hasMoreElements())
    	 {
    		 ElementDescriptorWrapper wrap = (ElementDescriptorWrapper)elems.nextElement();
    		 // Fully qualified class names, in list order, which becomes the data flow order.
    		 segs.add(wrap.descriptor.element.getName() );
    	 }
    	 
    	 // pan is set only by the three-argument constructor.
    	 pan.reloadLinks(segs.toArray(new String[mod.size()]), null);
    	 saveButt.setEnabled(false);
    	 
    	 inButtonHandlers = oldbool;
     }
    
     private void upButtActionPerformed(java.awt.event.ActionEvent evt)
     {
    	 boolean oldbool = inButtonHandlers;
    	 inButtonHandlers = true;
    	 
    	 DefaultListModel mod = (DefaultListModel)elementJList.getModel();
    	 int idx = elementJList.getSelectedIndex();
    	 // Moves the element above the selection down past it, which swaps the two. With [A,B,C]
    	 // and C selected (idx 2), B is removed to give [A,C] and then reinserted at 2 to give
    	 // [A,C,B]. C is then reselected at 1. This needs idx > 0, which adjustUpDown ensures by
    	 // enabling "up" only then.
    	 Object o = mod.getElementAt(idx-1);
    	 mod.removeElementAt(idx-1);
    	 mod.add(idx, o);
    	 elementJList.setSelectedIndex(idx-1);
    	 saveButt.setEnabled(true);
    	 adjustUpDown();
    	 
    	 inButtonHandlers = oldbool;
     }
    
     private void downButtActionPerformed(java.awt.event.ActionEvent evt)
     {
    	 boolean oldbool = inButtonHandlers;
    	 inButtonHandlers = true;
    	 
    	 DefaultListModel mod = (DefaultListModel)elementJList.getModel();
    	 int idx = elementJList.getSelectedIndex();
    	 // Removes the selected element and reinserts it one slot later. With [A,B,C] and A
    	 // selected (idx 0), this gives [B,C] and then [B,A,C], and A is reselected at 1. This
    	 // needs a selection that is not the last row, which adjustUpDown ensures for "down".
    	 Object o = mod.getElementAt(idx);
    	 mod.removeElementAt(idx);
    	 mod.add(idx+1, o);
    	 elementJList.setSelectedIndex(idx+1);
    	 saveButt.setEnabled(true);
    	 adjustUpDown();
    	 
    	 inButtonHandlers = oldbool;    	 
     }
    
     private void delButtActionPerformed(java.awt.event.ActionEvent evt)
     {
    	 boolean oldbool = inButtonHandlers;
    	 inButtonHandlers = true;
    	 
    	 DefaultListModel mod = (DefaultListModel)elementJList.getModel();
    	 int idx = elementJList.getSelectedIndex();
    	 mod.removeElementAt(idx);
    	 saveButt.setEnabled(true);
    	 // Removing the element changes the selection, and the listener ignores that change while
    	 // inButtonHandlers is set, so the delete button is recomputed here.
    	 delButt.setEnabled(elementJList.getSelectedIndex() != -1);
    	 adjustUpDown();
    	 
    	 inButtonHandlers = oldbool;    	 
     }
}
