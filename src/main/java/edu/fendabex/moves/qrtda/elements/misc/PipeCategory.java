/*
 * Names nine places that an element can take in the data flow, each with a one-line text for
 * display. An element declares its own category in a static field marked ElementCategory, and
 * QRAvailableElements reads that field and casts it to this type.
 */
package edu.fendabex.moves.qrtda.elements.misc;

/**
 * The place of an element in the data flow; the configurator groups the elements by it.
 */
public enum PipeCategory
{
    TEXT_SOURCE("Elements that bring text into the data flow"),
    TEXT_SINK("Elements that take text out of the data flow"),
    IMAGE_SOURCE("Elements that bring images into the data flow"),
    IMAGE_SINK("Elements that take images out of the data flow"),
    QR_GENERATION("Elements that make QR images"),
    QR_DECODING("Elements that read QR images"),
    INFORMATIONAL("Elements that show what passes through"),
    FILE_SYSTEM("Elements that read or write files"),
    MISCELLANEOUS("Other elements");

    private final String description;

    PipeCategory(String description)
    {
        this.description = description;
    }

    /**
     * Returns the text given to the constant; no constant has a null text.
     */
    public String getDescription()
    {
        return description;
    }
}
