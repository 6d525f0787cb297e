/*
 * Frame that joins an OpticalCommsDisplay to an entry area, a picture area and a log. The
 * constructor builds the Swing form, then hands itself to the display through activate, which
 * fills the scroller and the input holder through setDisplayComponent and setInputComponent; the
 * form must therefore exist first. Entered text reaches textEntered, which redraws the pictures,
 * appends a log line and plays the phonetic sounds. The radio buttons only forward the chosen
 * orientation to the display.
 */
package edu.fendabex.moves.qrtda.elements.gui;

import edu.fendabex.moves.misc.TextObject;
import edu.fendabex.moves.qrtda.signalflagsArt.SignalFlagArt;
import edu.fendabex.moves.qrtda.sound.SoundPlayer;
import edu.fendabex.moves.qrtda.sound.VolumeMenuItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The optical comms program: text entered below is shown as semaphore or signal flag pictures,
 * written to the log and spoken phonetically. Start it with "semaphore" or "flags" (the default).
 *
 */
public class OpticalCommsWindow extends JFrame implements OpticalCommsIO
{
   /** Width and height of each picture in the display. */
   private static final int ART_SIZE = 80;

   private final OpticalCommsDisplay display;

   public static void main(String[] args)
   {
      // With no argument the window shows flags. Any argument other than the two names prints
      // usage and exits with status 1 before any window opens.
      String kind = args.length > 0 ? args[0] : "flags";
      if (!kind.equals("semaphore") && !kind.equals("flags"))
      {
         System.err.println("Usage: OpticalCommsWindow [semaphore | flags]");
         System.exit(1);
      }

      // The display and the window are built and shown on the event thread.
      SwingUtilities.invokeLater(() ->
      {
         OpticalCommsWindow win;
         if (kind.equals("semaphore"))
            win = new OpticalCommsWindow(new SemaphoreOpticalDisplay(), "Semaphore");
         else
            win = new OpticalCommsWindow(new SignalFlagsOpticalDisplay(), "Signal Flags");
         win.setVisible(true);
      });
   }

   /**
    * Creates the window and activates the display in it, vertically.
    *
    * @param display
    * @param title
    */
   public OpticalCommsWindow(OpticalCommsDisplay display, String title)
   {
      super(title);
      this.display = display;
      // This must run before activate, because activate puts its panels into the input holder and
      // scroller created here.
      initComponents();
      setJMenuBar(new VolumeMenuItem.VolumeMenuBar());

      display.setBackground(Color.lightGray);
      // VERTICAL matches the radio button that initComponents selects.
      display.activate(this, OpticalCommsIO.Orientation.VERTICAL);

      super.setSize(900, 700);
      super.setLocationByPlatform(true);
   }

   @Override
   public void setInputComponent(JComponent comp)
   {
      // Clearing first keeps a single entry panel; revalidate and repaint make the swap show on
      // screen.
      inputHolder.removeAll();
      inputHolder.add(comp, BorderLayout.CENTER);
      inputHolder.revalidate();
      inputHolder.repaint();
   }

   @Override
   public void setDisplayComponent(JComponent comp)
   {
      // A viewport holds one view, so the new panel replaces the earlier one.
      displayScroller.setViewportView(comp);
   }

   @Override
   public void textEntered(TextObject text)
   {
      // Both overloads go through the String version, so either kind of input is shown, logged and
      // spoken the same way.
      textEntered(text.toString());
   }

   /**
    * Shows the text in place of the last one, logs it and speaks it.
    *
    * @param text
    */
   @Override
   public void textEntered(String text)
   {
      // Passing false as append clears the pictures already shown before drawing these.
      display.display(text, ART_SIZE, false);
      loggingTA.append(text + OpticalCommsConstants.LINEEND);

      // NATO numeral flags are spoken as their digits.
      char[] chars = text.toCharArray();
      // For each map entry whose value equals a character, that character is replaced in place by
      // the entry's key. A text character equal to value V is therefore spoken as its key K.
      for (int i = 0; i < chars.length; i++)
         for (Map.Entry<Character, Character> ent : SignalFlagArt.ascii2natoDigits.entrySet())
            if (ent.getValue() == chars[i])
               chars[i] = ent.getKey();
      // Only the sound uses the converted characters; the display and the log keep the text as
      // entered.
      SoundPlayer.playPhonetic(chars);
   }

   private void orientationHandler(java.awt.event.ActionEvent evt)
   {
      // Both buttons share this handler, and it rereads which one is selected instead of using the
      // event.
      display.setOrientation(verticalRB.isSelected() ? OpticalCommsIO.Orientation.VERTICAL : OpticalCommsIO.Orientation.HORIZONTAL);
   }

   /**
    * This method is called from within the constructor to initialize the form.
    */
   private void initComponents()
   {
      java.awt.GridBagConstraints gridBagConstraints;

      orientationGroup = new javax.swing.ButtonGroup();
      orientationPan = new javax.swing.JPanel();
      orientationLab = new javax.swing.JLabel();
      verticalRB = new javax.swing.JRadioButton();
      horizontalRB = new javax.swing.JRadioButton();
      displayScroller = new javax.swing.JScrollPane();
      bottomPan = new javax.swing.JPanel();
      inputHolder = new javax.swing.JPanel();
      logScroller = new javax.swing.JScrollPane();
      loggingTA = new javax.swing.JTextArea();

      // Closing this window ends the program.
      setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

      orientationPan.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
      orientationLab.setText("Orientation");
      orientationPan.add(orientationLab);

      // The group makes the two buttons exclusive, so exactly one orientation is selected.
      orientationGroup.add(verticalRB);
      verticalRB.setSelected(true);
      verticalRB.setText("vertical");
      verticalRB.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            orientationHandler(evt);
         }
      });
      orientationPan.add(verticalRB);

      orientationGroup.add(horizontalRB);
      horizontalRB.setText("horizontal");
      horizontalRB.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            orientationHandler(evt);
         }
      });
      orientationPan.add(horizontalRB);

      getContentPane().add(orientationPan, java.awt.BorderLayout.NORTH);
      // The pictures go into the centre scroller, so a long message can be scrolled instead of
      // being cut off.
      getContentPane().add(displayScroller, java.awt.BorderLayout.CENTER);

      bottomPan.setLayout(new java.awt.GridBagLayout());

      inputHolder.setLayout(new java.awt.BorderLayout());
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0;
      // The input holder spans the full bottom width, with 5 pixels above and below it.
      gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
      bottomPan.add(inputHolder, gridBagConstraints);

      // The user cannot type into the log; text gets into it only through append.
      loggingTA.setEditable(false);
      // Five rows set the log's preferred height in the bottom panel.
      loggingTA.setRows(5);
      logScroller.setViewportView(loggingTA);
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0;
      bottomPan.add(logScroller, gridBagConstraints);

      getContentPane().add(bottomPan, java.awt.BorderLayout.SOUTH);
   }

   private javax.swing.JPanel bottomPan;
   private javax.swing.JScrollPane displayScroller;
   private javax.swing.JRadioButton horizontalRB;
   private javax.swing.JPanel inputHolder;
   private javax.swing.JScrollPane logScroller;
   /** The log of entered text and vocabulary choices; SignalFlagsEntryPanel appends to it. */
   public javax.swing.JTextArea loggingTA;
   private javax.swing.ButtonGroup orientationGroup;
   private javax.swing.JLabel orientationLab;
   private javax.swing.JPanel orientationPan;
   private javax.swing.JRadioButton verticalRB;
}
