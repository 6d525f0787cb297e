package edu.fendabex.moves.qrtda.elements.gui;

/**
 * Told when the user turns an option on or off.
 */
public interface YesNoListener
{
    void yesSelected(boolean yes);
}
