/*
 * Horizontal grid optical that, after the superclass activates, installs a new
 * SignalFlagsEntryPanel bound to the IO as its input component and mirrors each displayed string
 * into that panel.
 */
package edu.fendabex.moves.qrtda.elements.gui;

import java.lang.reflect.Method;

public class SignalFlagsHorizontalOptical extends HorizontalGridOptical
{
   private SignalFlagsEntryPanel panel;

   public SignalFlagsHorizontalOptical(Method getArt)
   {
      super(getArt);
   }

   @Override
   public void activate(OpticalCommsIO io, OpticalCommsIO.Orientation hv)
   {
      super.activate(io, hv);

      io.setInputComponent(panel = new SignalFlagsEntryPanel(io));
   }

   @Override
   public void display(String text, int size, boolean append)
   {
      super.display(text, size, append);
      
      // Until activate runs there is no panel; each activate replaces it, so only the latest panel
      // is updated.
      if (panel != null)
         panel.setValue(text);
   }
}
