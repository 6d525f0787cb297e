package edu.fendabex.moves.qrtda.elements.gui;

import java.awt.Component;
import java.awt.GridLayout;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JPanel;

/**
 * Shows the pictures of a message in one column, the first character at the top.
 */
public class VerticalGridOptical extends JPanel
{
   /**
    * Static art method with the signature (String text, int size, Color background), returning one
    * component per character.
    */
   private final Method getArt;

   public VerticalGridOptical(Method getArt)
   {
      // Any number of rows, one column, 5 pixels between pictures.
      this(getArt, new GridLayout(0, 1, 0, 5));
   }

   /**
    * For a panel that lays the pictures out in another grid.
    */
   protected VerticalGridOptical(Method getArt, GridLayout grid)
   {
      this.getArt = getArt;
      setLayout(grid);
   }

   /**
    * Puts this panel into the io's window.
    *
    * @param io
    * @param hv
    */
   public void activate(OpticalCommsIO io, OpticalCommsIO.Orientation hv)
   {
      io.setDisplayComponent(this);
   }

   /**
    * Lays out the pictures of the text after the ones kept (append) or in their place.
    *
    * @param text
    * @param size
    * @param append
    */
   public void display(String text, int size, boolean append)
   {
      if (!append)
         removeAll();

      try
      {
         for (Component comp : (Component[]) getArt.invoke(null, text, size, getBackground()))
            add(comp);
      }
      catch (IllegalAccessException | InvocationTargetException ex)
      {
         Throwable t = ex.getCause() == null ? ex : ex.getCause();
         System.out.println("Exception in " + getClass().getSimpleName() + ".display: " + t.getClass().getSimpleName() + " " + t.getLocalizedMessage());
      }

      revalidate();
      repaint();
   }
}
