package edu.fendabex.moves.qrtda.elements.gui;

/**
 * Names shared by the optical comms windows and panels.
 */
public class OpticalCommsConstants
{
   /**
    * The signal flag vocabularies, in the order the vocabulary combo box shows them. The entry
    * panel switches on these exact strings.
    */
   public static final String[] VOCABULARIES =
   {
      "Alpha + NATO Num",
      "Alpha + ICS Num",
      "Single flag ICS",
      "Multiple flag",
      "Special NATO",
      "Navy maneuver"
   };

   /** Ends each line written to the log text area. */
   public static final String LINEEND = "\n";
}
