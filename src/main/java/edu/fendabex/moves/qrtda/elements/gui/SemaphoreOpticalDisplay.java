/*
 * Pairs a vertical and a horizontal semaphore optical panel that share one reflective handle to
 * SemaphoreArt.getStringComponents. activate and setOrientation route to whichever panel matches
 * the orientation, while display and setBackground always go to both. The IO passed to activate is
 * kept so setOrientation can reactivate a panel later.
 */
package edu.fendabex.moves.qrtda.elements.gui;

import edu.fendabex.moves.qrtda.semaphoreArt.SemaphoreArt;

import java.awt.Color;
import java.lang.reflect.Method;

public class SemaphoreOpticalDisplay implements OpticalCommsDisplay
{
   private final SemaphoreVerticalOptical vertPan;
   private final SemaphoreHorizontalOptical horizPan;

   private OpticalCommsIO currentIO;

   public SemaphoreOpticalDisplay()
   {
      Method getArt = null;
      try
      {
         // Resolves getStringComponents(String, int, Color) once and hands the same Method to both
         // panel constructors.
         getArt = SemaphoreArt.class.getMethod("getStringComponents", String.class, int.class, Color.class);
      }
      catch (NoSuchMethodException | SecurityException ex)
      {
         throw new RuntimeException("Program error in SignalFlagsOpticalDisplay constructor");
      }

      vertPan = new SemaphoreVerticalOptical(getArt);
      horizPan = new SemaphoreHorizontalOptical(getArt);
   }

   @Override
   public void activate(OpticalCommsIO io, OpticalCommsIO.Orientation hv)
   {
      // setOrientation reuses this IO, so activate must run before any orientation change.
      currentIO = io;
      if (hv == OpticalCommsIO.Orientation.HORIZONTAL)
         horizPan.activate(io, OpticalCommsIO.Orientation.HORIZONTAL);
      else
         vertPan.activate(io, OpticalCommsIO.Orientation.VERTICAL);
   }

   @Override
   public void display(String text, int size, boolean append)
   {
      // Both panels receive each string whichever one is active, so switching orientation does not
      // need a resend.
      vertPan.display(text, size, append);
      horizPan.display(text, size, append);
   }

   @Override
   public void setOrientation(OpticalCommsIO.Orientation hv)
   {
      // Re-activating the panel creates a fresh entry panel for the stored IO.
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
