/*
 * Resolves SignalFlagArt.getStringComponents reflectively and shares that Method between a
 * vertical and a horizontal signal flag panel. activate and setOrientation hand the stored IO to
 * whichever panel matches the orientation, which then installs a new entry panel; display and
 * setBackground always reach both panels.
 */
package edu.fendabex.moves.qrtda.elements.gui;

import edu.fendabex.moves.qrtda.signalflagsArt.SignalFlagArt;

import java.awt.Color;
import java.lang.reflect.Method;

/**
 *  Accommodates vertical and horizontal display for flags art.
 */
public class SignalFlagsOpticalDisplay implements OpticalCommsDisplay
{
   private final SignalFlagsVerticalOptical vertPan;
   private final SignalFlagsHorizontalOptical horizPan;
      
   private OpticalCommsIO currentIO;
   
   public SignalFlagsOpticalDisplay()
   {
      Method getArt = null;
      try
      {
         // Looks up getStringComponents(String, int, Color); a failed lookup stops construction
         // with a RuntimeException.
         getArt = SignalFlagArt.class.getMethod("getStringComponents", String.class, int.class, Color.class);
      }
      catch (NoSuchMethodException | SecurityException ex)
      {
         throw new RuntimeException("Program error in SignalFlagsOpticalDisplay constructor");
      }
      
      vertPan = new SignalFlagsVerticalOptical(getArt);
      horizPan = new SignalFlagsHorizontalOptical(getArt);
   }

   /** Invokes the proper  panel 
    */
   @Override
   public void activate(OpticalCommsIO io, OpticalCommsIO.Orientation hv)
   {
      // Stored so setOrientation can reactivate a panel later, which requires activate to have run
      // first.
      currentIO = io;
      if (hv == OpticalCommsIO.Orientation.HORIZONTAL)
         horizPan.activate(io, OpticalCommsIO.Orientation.HORIZONTAL);
      else
         vertPan.activate(io, OpticalCommsIO.Orientation.VERTICAL);
   }

   /** Show the string in both panels.
    * 
    * @param text
    * @param size
    * @param append 
    */
   @Override
   public void display(String text, int size, boolean append)
   {
      // Sending to both panels keeps the inactive one current, so an orientation switch needs no
      // resend.
      vertPan.display(text, size, append);
      horizPan.display(text, size, append);
   }

   @Override
   public void setOrientation(OpticalCommsIO.Orientation hv)
   {
      // Reactivating builds a fresh SignalFlagsEntryPanel and makes it the IO's input component.
      if (hv == OpticalCommsIO.Orientation.HORIZONTAL)
         horizPan.activate(currentIO, hv);
      else
         vertPan.activate(currentIO, hv);
   }
   
   @Override
   public void setBackground(Color c)
   {
      vertPan.setBackground(c);
      horizPan.setBackground(c);
   }
}
