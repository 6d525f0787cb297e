package edu.fendabex.moves.qrtda;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * User settings kept across runs, in the java.util.prefs user tree.
 */
public class QRPreferences
{
    private static QRPreferences instance;

    private final Preferences prefs = Preferences.userNodeForPackage(QRPreferences.class);

    public static synchronized QRPreferences getInstance()
    {
        if(instance == null)
            instance = new QRPreferences();
        return instance;
    }

    QRPreferences()
    {
    }

    public String get(String key, String def)
    {
        return prefs.get(key, def);
    }

    /**
     * Stores the value and writes it out at once, so a later run sees it.
     */
    public void put(String key, String value)
    {
        prefs.put(key, value);
        try
        {
            prefs.flush();
        }
        catch(BackingStoreException ex)
        {
            System.err.println("QRPreferences: can't save " + key + ": " + ex.getLocalizedMessage());
        }
    }
}
