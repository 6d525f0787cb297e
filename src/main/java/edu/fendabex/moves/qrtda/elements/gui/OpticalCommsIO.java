package edu.fendabex.moves.qrtda.elements.gui;

import edu.fendabex.moves.misc.TextObject;

import javax.swing.JComponent;

/**
 * The window side of an optical comms display. The displays put their picture panel and their
 * entry panel into it, and the entry panels hand it the text the user entered.
 */
public interface OpticalCommsIO
{
   /** How the pictures of a message are laid out: one row or one column. */
   public static enum Orientation
   {
      HORIZONTAL, VERTICAL
   }

   /**
    * Shows the entry panel, replacing any earlier one.
    *
    * @param comp
    */
   public void setInputComponent(JComponent comp);

   /**
    * Shows the panel holding the pictures, replacing any earlier one.
    *
    * @param comp
    */
   public void setDisplayComponent(JComponent comp);

   public void textEntered(String text);

   public void textEntered(TextObject text);
}
