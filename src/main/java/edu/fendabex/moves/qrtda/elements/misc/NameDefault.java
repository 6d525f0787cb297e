package edu.fendabex.moves.qrtda.elements.misc;

/**
 * Describes one element option: its name (the key in the environment and on the command line),
 * a description, the default value, the value type and the name of the command-line argument.
 */
public class NameDefault
{
    private final String name;
    private final String description;
    private final Object defaultValue;
    private final Class<?> type;
    private final String argName;

    public NameDefault(String name, String description, Object defaultValue, Class<?> type, String argName)
    {
        this.name = name;
        this.description = description;
        this.defaultValue = defaultValue;
        this.type = type;
        this.argName = argName;
    }

    public String getName()
    {
        return name;
    }

    public Object getDefaultValue()
    {
        return defaultValue;
    }
}
