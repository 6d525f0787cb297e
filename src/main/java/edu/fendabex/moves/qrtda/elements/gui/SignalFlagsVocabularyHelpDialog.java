/*
 * Shows a fixed help text about the signal flag vocabularies in a read-only, word-wrapped text
 * area, with a Close button below it. The constructor builds the window, loads the text and moves
 * to its start, then gives the dialog a fixed size and centres it over the parent.
 */
package edu.fendabex.moves.qrtda.elements.gui;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Explains the six signal flag vocabularies of SignalFlagsEntryPanel.
 *
 */
public class SignalFlagsVocabularyHelpDialog extends JDialog
{
   /**
    * Built once as a constant; each entry except the last is followed by two
    * OpticalCommsConstants.LINEEND separators.
    */
   private static final String HELPTEXT =
      "Alpha + NATO Num: type letters and digits. Letters show as the alphabet flags, digits as the NATO numeral flags."
      + OpticalCommsConstants.LINEEND + OpticalCommsConstants.LINEEND
      + "Alpha + ICS Num: type letters and digits. Letters show as the alphabet flags, digits as the International Code numeral pennants."
      + OpticalCommsConstants.LINEEND + OpticalCommsConstants.LINEEND
      + "Single flag ICS: the plus button lists the alphabet flags with their International Code single-flag meanings."
      + OpticalCommsConstants.LINEEND + OpticalCommsConstants.LINEEND
      + "Multiple flag: the plus button lists some International Code signals of two flags."
      + OpticalCommsConstants.LINEEND + OpticalCommsConstants.LINEEND
      + "Special NATO: the plus button lists the four substitutes, each repeating a flag higher in the same hoist."
      + OpticalCommsConstants.LINEEND + OpticalCommsConstants.LINEEND
      + "Navy maneuver: the plus button lists some manoeuvre signals (TURN, CORPEN, SPEED followed by NATO numeral flags)."
      + OpticalCommsConstants.LINEEND + OpticalCommsConstants.LINEEND
      + "Choose an entry, then press enter to display it.";

   /**
    * modal is passed to JDialog, so with true, showing the dialog blocks input to the parent until
    * it closes.
    */
   public SignalFlagsVocabularyHelpDialog(JFrame parent, String title, boolean modal)
   {
      super(parent, title, modal);
      initComponents();
      helpTA.setText(HELPTEXT);
      // Puts the caret at the start so the view shows the first line rather than wherever setText
      // left the caret.
      helpTA.setCaretPosition(0);

      // Sets a fixed 500 by 420 size rather than packing; the width then decides where the text
      // wraps.
      super.setSize(500, 420);
      // Centres on the parent, or on the screen when parent is null.
      super.setLocationRelativeTo(parent);
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   private void initComponents()
   {
      jScrollPane1 = new javax.swing.JScrollPane();
      helpTA = new javax.swing.JTextArea();
      closeButt = new javax.swing.JButton();

      // Closing from the title bar disposes the dialog, as the Close button does.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

      helpTA.setEditable(false);
      helpTA.setLineWrap(true);
      // Together with line wrap, this breaks lines between words to fit the area's width.
      helpTA.setWrapStyleWord(true);
      helpTA.setMargin(new java.awt.Insets(5, 5, 5, 5));
      jScrollPane1.setViewportView(helpTA);
      getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

      closeButt.setText("Close");
      closeButt.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            dispose();
         }
      });
      javax.swing.JPanel buttPan = new javax.swing.JPanel();
      buttPan.add(closeButt);
      getContentPane().add(buttPan, java.awt.BorderLayout.SOUTH);
   }

   private javax.swing.JScrollPane jScrollPane1;
   private javax.swing.JTextArea helpTA;
   private javax.swing.JButton closeButt;
}
