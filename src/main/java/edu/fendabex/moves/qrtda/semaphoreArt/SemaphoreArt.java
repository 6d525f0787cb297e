package edu.fendabex.moves.qrtda.semaphoreArt;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Semaphore pictures, one per character. A picture is read from this package's resource named by
 * the character's code point in four upper-case hex digits (0041.png for A). No pictures are
 * shipped, so every character shows a blank placeholder of the asked size.
 */
public class SemaphoreArt
{
   /**
    * Rows of {menu text, text entered}: semaphore procedure signals, sent as the letters that make
    * them up.
    */
   public static final String[][] SPECIALMENU =
   {
      {"Error (eight E's)", "EEEEEEEE"},
      {"Received (R)", "R"},
      {"Go ahead, invitation to transmit (K)", "K"},
      {"Wait (AS)", "AS"},
      {"Repeat (IMI)", "IMI"},
      {"End of message (AR)", "AR"}
   };

   /**
    * Builds the components that show the text, one per character.
    *
    * @param text
    * @param size width and height of each picture
    * @param background
    * @return one label per character
    * @throws IOException if a picture exists but can't be read
    */
   public static JComponent[] getStringComponents(String text, int size, Color background) throws IOException
   {
      JComponent[] comps = new JComponent[text.length()];
      for (int i = 0; i < comps.length; i++)
      {
         JLabel lab = new JLabel(new ImageIcon(getArt(Character.toUpperCase(text.charAt(i)), size)));
         lab.setOpaque(true);
         lab.setBackground(background);
         comps[i] = lab;
      }
      return comps;
   }

   /**
    * The picture of the character scaled to size x size; a blank white image of that size when the
    * picture is missing.
    */
   private static BufferedImage getArt(char c, int size) throws IOException
   {
      BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();
      g.setColor(Color.white);
      g.fillRect(0, 0, size, size);

      URL url = SemaphoreArt.class.getResource(String.format("%04X.png", (int) c));
      if (url != null)
         g.drawImage(ImageIO.read(url), 0, 0, size, size, null);
      g.dispose();
      return img;
   }
}
