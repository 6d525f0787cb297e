/*
 * Holds entered text unchanged; toString hands back exactly the string given to the constructor.
 */
package edu.fendabex.moves.misc;

/**
 * Text that the user entered.
 */
public class TextObject
{
    private final String text;

    public TextObject(String text)
    {
        this.text = text;
    }

    @Override
    public String toString()
    {
        return text;
    }
}
