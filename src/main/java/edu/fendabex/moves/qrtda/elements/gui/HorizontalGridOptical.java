package edu.fendabex.moves.qrtda.elements.gui;

import java.awt.GridLayout;
import java.lang.reflect.Method;

/**
 * Shows the pictures of a message in one row, the first character at the left; otherwise it is
 * the column panel.
 */
public class HorizontalGridOptical extends VerticalGridOptical
{
   public HorizontalGridOptical(Method getArt)
   {
      // One row, any number of columns, 5 pixels between pictures.
      super(getArt, new GridLayout(1, 0, 5, 0));
   }
}
