/*
 * Builds an entry row for signal flag messages: a vocabulary combo with a help button, a card
 * panel holding either a text field or a strip of flag images with a plus button, and an enter
 * button. The vocabulary, restored from and saved to QRPreferences, decides which card shows and
 * which popup the plus button opens. On the flags card, a popup choice or setValue draws the flags
 * as image labels and rewrites the text field from them. Enter or return trims the field, swaps
 * digits for NATO numerals when that vocabulary is chosen, and passes the text to the
 * OpticalCommsIO.
 */
package edu.fendabex.moves.qrtda.elements.gui;

import edu.fendabex.moves.misc.TextObject;
import edu.fendabex.moves.qrtda.QRPreferences;
import edu.fendabex.moves.qrtda.signalflagsArt.SignalFlagArt;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jiconfont.icons.FontAwesome;
import jiconfont.swing.IconFontSwing;

/**
 * Implements entry panel for signal flag messages. A card layout shows one of
 * two subpanels. The flags subpanel uses a popup menu to allow the user to
 * choose flags. Uses jiconfont to render fontawesome icons.
 *
 */
public class SignalFlagsEntryPanel extends JPanel
{
   /**
    * The names of the two cards of cardPanel, given when initComponents adds them.
    */
   public static final String TEXTFIELD_CARD = "textCard";
   /**
    * These names are also the only values currentCard holds.
    */
   public static final String FLAGSPANEL_CARD = "flagsCard";

   /**
    * Mirrors the card last shown by vocabHandler; setValue draws flag images only when this is
    * FLAGSPANEL_CARD. It starts at the text card, which CardLayout shows first because it is added
    * first.
    */
   private String currentCard = TEXTFIELD_CARD;

   /**
    * Receives submitted text; it must be set through the io constructor before enter or return is
    * used.
    */
   private OpticalCommsIO io;

   /**
    * Creates the panel and attaches it to the given IO.
    *
    * @param io
    */
   public SignalFlagsEntryPanel(OpticalCommsIO io)
   {
      // Full construction runs first, so io is still null when the constructor's vocabulary
      // selection triggers vocabHandler, which never reads io.
      this();
      this.io = io;
   }

   public SignalFlagsEntryPanel()
   {
      // The FontAwesome font is registered before initComponents builds the question and plus
      // icons from it.
      IconFontSwing.register(FontAwesome.getIconFont());

      initComponents();

      // Try to get all the text bigger
      Font font = textField.getFont();
      // Each control grows 8 points over its default, e.g. a 12-point font becomes 20.
      textField.setFont(font.deriveFont(font.getSize2D() + 8.0F));

      font = vocabCombo.getFont();
      vocabCombo.setFont(font.deriveFont(font.getSize2D() + 8.0F));

      font = questionButt.getFont();
      questionButt.setFont(font.deriveFont(font.getSize2D() + 8.0F));

      font = addButt.getFont();
      addButt.setFont(font.deriveFont(font.getSize2D() + 8.0F));

      
      // Items in all four popups report to menuListener, so every flag choice ends in setValue.
      SignalFlagArt.loadSingleFlagPopup(singleFlagPopup, ev -> menuListener(ev));
      SignalFlagArt.loadMultipleFlagPopup(multipleFlagPopup, ev -> menuListener(ev));
      SignalFlagArt.loadSpecialFlagPopup(specialFlagPopup, ev -> menuListener(ev));
      SignalFlagArt.loadManeuverFlagPopup(maneuverFlagPopup, ev -> menuListener(ev));

      // Restores the vocabulary vocabHandler saved under the same key, defaulting to the
      // NATO-numeral text vocabulary; selecting a listed item fires the combo's action event, so
      // vocabHandler shows the matching card.
      String pref = QRPreferences.getInstance().get("SailorVocabKey", "Alpha + NATO Num");
      vocabCombo.setSelectedItem(pref);
   }

   /**
    * Puts the text where it belongs, with focus on the text field ready for a
    * return-key entry.
    *
    * @param charString
    */
   public void setValue(String charString)
   {
      // The field is filled even on the flags card; null leaves it empty.
      textField.setText(charString);
      clearFlags();            // _Should_ be nothing here, but put in to clear from previous use

      // On the text card this return also skips relayout and refocus below.
      if (currentCard.equals(TEXTFIELD_CARD))
         return;

      if (charString != null && charString.length() > 0)
      {
         try
         {
            // Icons are requested at size 20; a null result leaves only the raw text in the field.
            SignalFlagArt.FlagImageIcon[] icons = SignalFlagArt.getIcons(charString, 20);
            if (icons != null)
            {
               putInEntryField(icons, true);
               // Rewriting from each icon's charStr makes what enter submits match the flags
               // shown.
               textField.setText(getStringFromIcons(icons));
            }

         }
         catch (IOException ioe)
         {
            // The early return skips relayout and refocus, leaving the strip empty after
            // clearFlags.
            System.out.println("Exception in SignalFlagsEntryPanel.menuListener: " + ioe.getLocalizedMessage());
            return;
         }
      }

      // Labels were added or removed directly on flagsPanel, so layout and painting must be redone
      // for the change to show.
      revalidate();
      repaint();

      textField.requestFocus();
      textField.selectAll();
   }

   private String getStringFromIcons(SignalFlagArt.FlagImageIcon[] icons)
   {
      // Joins charStr in icon order; an empty array yields an empty string.
      StringBuilder sb = new StringBuilder();
      for (SignalFlagArt.FlagImageIcon icon : icons)
         sb.append(icon.charStr);
      return sb.toString();
   }
   
   /** Removes everything from the flagsPanel except the button
    */
   private void clearFlags()
   {
      // getComponents returns an array snapshot, so removing while looping skips nothing; addButt
      // is the only JButton here and is kept.
      for (Component comp: flagsPanel.getComponents())
         if ( !(comp instanceof JButton))
            flagsPanel.remove(comp);
   }

   /**
    * Empties the entry
    */
   public void clear()
   {
      // With null, the field empties, flag labels go, and the length check skips icon lookup.
      setValue(null);
   }

   private void menuListener(ActionEvent ev)
   {
      // Every popup item must be a SignalFlagArt.FlagsMenuItem; its data[1] entry is what setValue
      // renders.
      SignalFlagArt.FlagsMenuItem menI = (SignalFlagArt.FlagsMenuItem) ev.getSource();
      String charString = menI.data[1];
      setValue(charString);
   }

   /**
    * Inserts flag images into the flagsPanel, in front of the button
    *
    * @param icons
    */
   private void putInEntryField(ImageIcon[] icons, boolean clearFirst)
   {
      // Use grid bag constraints each add
      GridBagConstraints gbc = new GridBagConstraints();
      
      // Add components in front of the button, which is always at end
      int count = flagsPanel.getComponentCount(); // includes the button
      // After clearFlags only the button is left, so count is 1 and labels start at column 0;
      // three icons take columns 0, 1 and 2 while the button stays at column 100.
      gbc.gridx = count - 1;
      gbc.gridy = 0;
      gbc.insets = new Insets(0,3,0,3);
      
      for (int i = 0; i < icons.length; ++i)
      {
         flagsPanel.add(new JLabel(icons[i]), gbc);
         gbc.gridx++;
      }
   }

   /**
    * Whenever the Alpha+NATO vocabulary is chosen, substitute NATO signal
    * flag numerals for ASCII. Otherwise, just return the input string
    * unchanged.
    *
    * @param text
    * @return "NATO" code
    */
   private String checkForAlternateDigits(String text)
   {
      // Only the exact "Alpha + NATO Num" label triggers substitution; every other vocabulary
      // passes text through unchanged.
      if (!vocabCombo.getSelectedItem().toString().equals("Alpha + NATO Num"))
         return text;

      char[] chars = text.toCharArray();

      // Each character Character.isDigit accepts is replaced by its ascii2natoDigits entry; e.g.
      // "AB12" keeps A and B and maps both digits, and the length is unchanged.
      for (int i = 0; i < chars.length; ++i)
         if (Character.isDigit(chars[i]))
            chars[i] = SignalFlagArt.ascii2natoDigits.get(chars[i]);

      return new String(chars);
   }

   private JFrame findMyFrame()
   {
      Container c = this;
      // Climbs the parents until a JFrame, so the help button needs this panel inside one.
      while (true)
      {
         c = c.getParent();
         if (c instanceof JFrame)
            return (JFrame) c;
      }
   }

   /**
    * This method is called from within the constructor to initialize the form.
    * WARNING: Do NOT modify this code. The content of this method is always
    * regenerated by the Form Editor.
    */
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents()
   {
      java.awt.GridBagConstraints gridBagConstraints;

      singleFlagPopup = new javax.swing.JPopupMenu();
      multipleFlagPopup = new javax.swing.JPopupMenu();
      specialFlagPopup = new javax.swing.JPopupMenu();
      maneuverFlagPopup = new javax.swing.JPopupMenu();
      jLabel1 = new javax.swing.JLabel();
      questionButt = new javax.swing.JButton();
      vocabCombo = new javax.swing.JComboBox<>();
      cardPanel = new javax.swing.JPanel();
      textField = new javax.swing.JTextField();
      flagsPanel = new javax.swing.JPanel();
      addButt = new javax.swing.JButton();
      enterButt = new javax.swing.JButton();

      setLayout(new java.awt.GridBagLayout());

      jLabel1.setText("Vocabulary");
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
      add(jLabel1, gridBagConstraints);

      questionButt.setIcon(IconFontSwing.buildIcon(FontAwesome.QUESTION, 18f));
      questionButt.setToolTipText("Explain vocabulary options");
      questionButt.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            questionClicked(evt);
         }
      });
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
      add(questionButt, gridBagConstraints);

      // Items come from OpticalCommsConstants.VOCABULARIES; the switches below match these labels
      // as exact strings.
      vocabCombo.setModel(new javax.swing.DefaultComboBoxModel<>(OpticalCommsConstants.VOCABULARIES));
      vocabCombo.setToolTipText("Choose vocabulary");
      vocabCombo.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            vocabHandler(evt);
         }
      });
      add(vocabCombo, new java.awt.GridBagConstraints());

      cardPanel.setLayout(new java.awt.CardLayout());

      textField.setToolTipText("Type text here (or use plus button for some vocabularies)");
      textField.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            textFieldHandler(evt);
         }
      });
      cardPanel.add(textField, TEXTFIELD_CARD);

      flagsPanel.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.lightGray));
      flagsPanel.setVerifyInputWhenFocusTarget(false);
      flagsPanel.setLayout(new java.awt.GridBagLayout());

      addButt.setIcon(IconFontSwing.buildIcon(FontAwesome.PLUS, 18f));
      addButt.setToolTipText("Choose from vocabulary list");
      addButt.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            plusButtHandler(evt);
         }
      });
      gridBagConstraints = new java.awt.GridBagConstraints();
      // Column 100 with weightx 1 and an EAST anchor keeps the plus button at the right, past
      // labels placed from column 0.
      gridBagConstraints.gridx = 100;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
      gridBagConstraints.weightx = 1.0;
      flagsPanel.add(addButt, gridBagConstraints);

      cardPanel.add(flagsPanel, FLAGSPANEL_CARD);

      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
      add(cardPanel, gridBagConstraints);

      enterButt.setText("enter");
      enterButt.setToolTipText("Submit text to be displayed");
      enterButt.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            enterButtClickHandler(evt);
         }
      });
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
      add(enterButt, gridBagConstraints);
   }// </editor-fold>//GEN-END:initComponents

   private void plusButtHandler(java.awt.event.ActionEvent evt)//GEN-FIRST:event_plusButtHandler
   {//GEN-HEADEREND:event_plusButtHandler
      // Each flag vocabulary opens its own popup at the card panel's top-left; text vocabularies
      // have no case, so nothing opens.
      String vocab = vocabCombo.getSelectedItem().toString();

      switch (vocab)
      {
         case "Single flag ICS":

            singleFlagPopup.show(cardPanel, 0, 0);
            break;

         case "Multiple flag":
            multipleFlagPopup.show(cardPanel, 0, 0);
            break;

         case "Special NATO":
            specialFlagPopup.show(cardPanel, 0, 0);
            break;
         case "Navy maneuver":
            maneuverFlagPopup.show(cardPanel, 0, 0);
            break;
      }
   }//GEN-LAST:event_plusButtHandler

   private void vocabHandler(java.awt.event.ActionEvent evt)//GEN-FIRST:event_vocabHandler
   {//GEN-HEADEREND:event_vocabHandler
      String vocab = vocabCombo.getSelectedItem().toString();

      // Text vocabularies show the field and the four flag vocabularies show the strip;
      // currentCard is updated too because setValue reads it rather than the layout.
      switch (vocab)
      {
         case "Alpha + NATO Num":
         case "Alpha + ICS Num":
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, SignalFlagsEntryPanel.TEXTFIELD_CARD);
            currentCard = SignalFlagsEntryPanel.TEXTFIELD_CARD;
            break;

         case "Single flag ICS":
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, SignalFlagsEntryPanel.FLAGSPANEL_CARD);
            currentCard = SignalFlagsEntryPanel.FLAGSPANEL_CARD;
            break;

         case "Multiple flag":
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, SignalFlagsEntryPanel.FLAGSPANEL_CARD);
            currentCard = SignalFlagsEntryPanel.FLAGSPANEL_CARD;
            break;

         case "Special NATO":
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, SignalFlagsEntryPanel.FLAGSPANEL_CARD);
            currentCard = SignalFlagsEntryPanel.FLAGSPANEL_CARD;
            break;
         case "Navy maneuver":
            ((CardLayout) cardPanel.getLayout()).show(cardPanel, SignalFlagsEntryPanel.FLAGSPANEL_CARD);
            currentCard = SignalFlagsEntryPanel.FLAGSPANEL_CARD;
            break;
      }

      // Saved under the key the constructor reads, so the next panel starts with this choice;
      // labels without a case are still saved and logged.
      QRPreferences preferences = QRPreferences.getInstance();
      preferences.put("SailorVocabKey", vocab);

      // Write to logger text area
      Container c = this;
      // Appends the choice to the first OpticalCommsWindow ancestor's log; with no such ancestor,
      // as during construction, the loop ends at null.
      while ((c = c.getParent()) != null)
      {
         if (c instanceof OpticalCommsWindow)
         {
            ((OpticalCommsWindow) c).loggingTA.append(vocab + OpticalCommsConstants.LINEEND);
            break;
         }
      }
   }//GEN-LAST:event_vocabHandler

   private void enterButtClickHandler(java.awt.event.ActionEvent evt)//GEN-FIRST:event_enterButtClickHandler
   {//GEN-HEADEREND:event_enterButtClickHandler
      // Trimming precedes digit substitution; an empty field still sends an empty TextObject.
      String text = textField.getText().trim();
      text = checkForAlternateDigits(text);
      
      io.textEntered(new TextObject(text));
      
      // Focus returns with the text selected, so new typing replaces the last entry.
      textField.requestFocus();
      textField.selectAll();
   }//GEN-LAST:event_enterButtClickHandler

   private void textFieldHandler(java.awt.event.ActionEvent evt)//GEN-FIRST:event_textFieldHandler
   {//GEN-HEADEREND:event_textFieldHandler
      String text = textField.getText().trim();
      text = checkForAlternateDigits(text);
      
      io.textEntered(new TextObject(text));
      
      // Return was pressed in the field, which therefore has focus; only the selection is reset.
      textField.selectAll();
   }//GEN-LAST:event_textFieldHandler

   private void questionClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_questionClicked
   {//GEN-HEADEREND:event_questionClicked
      // The dialog's owner is the JFrame found above this panel.
      SignalFlagsVocabularyHelpDialog dialog = new SignalFlagsVocabularyHelpDialog(findMyFrame(), "Signal Flag Vocabularies", true);
      dialog.setVisible(true);
   }//GEN-LAST:event_questionClicked

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JButton addButt;
   private javax.swing.JPanel cardPanel;
   private javax.swing.JButton enterButt;
   private javax.swing.JPanel flagsPanel;
   private javax.swing.JLabel jLabel1;
   private javax.swing.JPopupMenu maneuverFlagPopup;
   private javax.swing.JPopupMenu multipleFlagPopup;
   private javax.swing.JButton questionButt;
   private javax.swing.JPopupMenu singleFlagPopup;
   private javax.swing.JPopupMenu specialFlagPopup;
   private javax.swing.JTextField textField;
   private javax.swing.JComboBox<String> vocabCombo;
   // End of variables declaration//GEN-END:variables
}
