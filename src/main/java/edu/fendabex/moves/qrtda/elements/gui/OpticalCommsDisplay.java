package edu.fendabex.moves.qrtda.elements.gui;

import java.awt.Color;

/**
 * Shows text as optical signals (semaphore, signal flags) in the window of an OpticalCommsIO.
 */
public interface OpticalCommsDisplay
{
   /**
    * Puts the display panel of the given orientation and its entry panel into the io's window.
    *
    * @param io
    * @param hv
    */
   public void activate(OpticalCommsIO io, OpticalCommsIO.Orientation hv);

   /**
    * Shows one picture per character of the text.
    *
    * @param text
    * @param size width and height of each picture
    * @param append keep the pictures already shown and add these after them
    */
   public void display(String text, int size, boolean append);

   public void setOrientation(OpticalCommsIO.Orientation hv);

   public void setBackground(Color c);
}
