package edu.fendabex.moves.qrtda.qr;

/**
 * The text that a QR image is made from.
 */
public class QRInput
{
    private final String text;

    public QRInput(String text)
    {
        this.text = text;
    }

    /**
     * @return the text to encode
     */
    @Override
    public String toString()
    {
        return text;
    }
}
