package edu.fendabex.moves.qrtda.signalflagsArt;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Signal flag pictures, one per character, and the tables behind the vocabulary popups. Letters
 * stand for the alphabet flags and ASCII digits for the International Code numeral pennants; the
 * other flags have characters of their own: the NATO numeral flags those of ascii2natoDigits, the
 * substitutes DINGBAT NEGATIVE CIRCLED DIGIT ONE to FOUR, and the TURN, CORPEN and SPEED flags the
 * characters below.
 *
 * A picture is read from this package's resource named by the character's code point in four
 * upper-case hex digits (0041.png for A). No pictures are shipped, so every character shows a
 * blank placeholder of the asked size.
 */
public class SignalFlagArt
{
   /** The NATO TURN flag (CLOCKWISE OPEN CIRCLE ARROW). */
   private static final char TURN = '\u21BB';
   /** The NATO CORPEN (course) pennant (UPWARDS ARROW WITH TIP RIGHTWARDS). */
   private static final char CORPEN = '\u21B1';
   /** The NATO SPEED flag (RIGHT-POINTING DOUBLE ANGLE QUOTATION MARK). */
   private static final char SPEED = '\u00BB';

   /**
    * ASCII digit to the character of the NATO numeral flag of that digit: CIRCLED DIGIT ZERO to
    * NINE. None of them is a Character.isDigit digit, so text already converted passes a second
    * conversion unchanged.
    */
   public static final Map<Character, Character> ascii2natoDigits = Map.of(
      '0', '\u24EA', '1', '\u2460', '2', '\u2461', '3', '\u2462', '4', '\u2463',
      '5', '\u2464', '6', '\u2465', '7', '\u2466', '8', '\u2467', '9', '\u2468');

   /** Rows of {menu text, text entered}: the International Code single-flag signals. */
   private static final String[][] SINGLEFLAGS =
   {
      {"A - I have a diver down; keep well clear at slow speed", "A"},
      {"B - I am taking in, or discharging, or carrying dangerous goods", "B"},
      {"C - Affirmative", "C"},
      {"D - Keep clear of me; I am maneuvering with difficulty", "D"},
      {"E - I am altering my course to starboard", "E"},
      {"F - I am disabled; communicate with me", "F"},
      {"G - I require a pilot", "G"},
      {"H - I have a pilot on board", "H"},
      {"I - I am altering my course to port", "I"},
      {"J - I am on fire and have dangerous cargo on board; keep well clear of me", "J"},
      {"K - I wish to communicate with you", "K"},
      {"L - You should stop your vessel instantly", "L"},
      {"M - My vessel is stopped and making no way through the water", "M"},
      {"N - Negative", "N"},
      {"O - Man overboard", "O"},
      {"P - All persons should report on board as the vessel is about to proceed to sea", "P"},
      {"Q - My vessel is healthy and I request free pratique", "Q"},
      {"R - (no single-flag meaning)", "R"},
      {"S - I am operating astern propulsion", "S"},
      {"T - Keep clear of me; I am engaged in pair trawling", "T"},
      {"U - You are running into danger", "U"},
      {"V - I require assistance", "V"},
      {"W - I require medical assistance", "W"},
      {"X - Stop carrying out your intentions and watch for my signals", "X"},
      {"Y - I am dragging my anchor", "Y"},
      {"Z - I require a tug", "Z"}
   };

   /** Rows of {menu text, text entered}: some International Code multiple-flag signals. */
   private static final String[][] MULTIPLEFLAGS =
   {
      {"AC - I am abandoning my vessel", "AC"},
      {"AN - I need a doctor", "AN"},
      {"CB - I require immediate assistance", "CB"},
      {"DX - I am sinking", "DX"},
      {"NC - I am in distress and require immediate assistance", "NC"},
      {"UW - I wish you a pleasant voyage", "UW"},
      {"YU - I am going to communicate with your station by means of the International Code of Signals", "YU"}
   };

   /** Rows of {menu text, text entered}: the NATO substitutes. */
   private static final String[][] SPECIALFLAGS =
   {
      {"1st substitute - repeats the first flag of the hoist", "\u2776"},
      {"2nd substitute - repeats the second flag of the hoist", "\u2777"},
      {"3rd substitute - repeats the third flag of the hoist", "\u2778"},
      {"4th substitute - repeats the fourth flag of the hoist", "\u2779"}
   };

   /** Rows of {menu text, text entered}: some manoeuvre signals, numbers in NATO numeral flags. */
   private static final String[][] MANEUVERFLAGS =
   {
      {"TURN 090 - ships turn together to course 090", TURN + "\u24EA\u2468\u24EA"},
      {"CORPEN 180 - ships turn in succession to course 180", CORPEN + "\u2460\u2467\u24EA"},
      {"SPEED 15 - speed 15 knots", SPEED + "\u2460\u2464"}
   };

   /* The additional String[] is the {menu text, text entered} row of this item */
   public static class FlagsMenuItem extends JMenuItem
   {
      public String[] data;

      public FlagsMenuItem(String text, String[] data)
      {
         super(text);
         this.data = data;
      }
   }

   /* A flag picture with the character it stands for */
   public static class FlagImageIcon extends ImageIcon
   {
      public String charStr;

      public FlagImageIcon(Image img, String charStr)
      {
         super(img);
         this.charStr = charStr;
      }
   }

   /**
    * One icon per character of the text.
    *
    * @param text
    * @param size width and height of each picture
    * @return the icons, each with its (upper-case) character
    * @throws IOException if a picture exists but can't be read
    */
   public static FlagImageIcon[] getIcons(String text, int size) throws IOException
   {
      FlagImageIcon[] icons = new FlagImageIcon[text.length()];
      for (int i = 0; i < icons.length; i++)
      {
         char c = Character.toUpperCase(text.charAt(i));
         icons[i] = new FlagImageIcon(getArt(c, size), String.valueOf(c));
      }
      return icons;
   }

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
      FlagImageIcon[] icons = getIcons(text, size);
      JComponent[] comps = new JComponent[icons.length];
      for (int i = 0; i < comps.length; i++)
      {
         JLabel lab = new JLabel(icons[i]);
         lab.setOpaque(true);
         lab.setBackground(background);
         comps[i] = lab;
      }
      return comps;
   }

   public static void loadSingleFlagPopup(JPopupMenu popup, ActionListener lis)
   {
      loadPopup(popup, lis, SINGLEFLAGS);
   }

   public static void loadMultipleFlagPopup(JPopupMenu popup, ActionListener lis)
   {
      loadPopup(popup, lis, MULTIPLEFLAGS);
   }

   public static void loadSpecialFlagPopup(JPopupMenu popup, ActionListener lis)
   {
      loadPopup(popup, lis, SPECIALFLAGS);
   }

   public static void loadManeuverFlagPopup(JPopupMenu popup, ActionListener lis)
   {
      loadPopup(popup, lis, MANEUVERFLAGS);
   }

   private static void loadPopup(JPopupMenu popup, ActionListener lis, String[][] rows)
   {
      for (String[] data : rows)
      {
         FlagsMenuItem mi = new FlagsMenuItem(data[0], data);
         mi.addActionListener(lis);
         popup.add(mi);
      }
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

      URL url = SignalFlagArt.class.getResource(String.format("%04X.png", (int) c));
      if (url != null)
         g.drawImage(ImageIO.read(url), 0, 0, size, size, null);
      g.dispose();
      return img;
   }
}
