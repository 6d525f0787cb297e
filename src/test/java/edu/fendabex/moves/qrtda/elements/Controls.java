package edu.fendabex.moves.qrtda.elements;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.swing.QRTdaGuiPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** For the tests: joins elements as a window does; finds controls in the order panels add them. */
public class Controls
{
    public static QRTdaGuiPanel window(TdaEnvironment env, Class<?>... elements)
    {
        String[] names = new String[elements.length];
        for(int i = 0; i < names.length; i++)
            names[i] = elements[i].getName();
        QRTdaGuiPanel pan = new QRTdaGuiPanel(env);
        pan.reloadLinks(names, "test");
        return pan;
    }

    public static <T> List<T> all(Component c, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        if(type.isInstance(c))
            found.add(type.cast(c));
        if(c instanceof Container)
            for(Component child : ((Container) c).getComponents())
                found.addAll(all(child, type));
        return found;
    }

    public static AbstractButton button(Component c, String text)
    {
        for(AbstractButton b : all(c, AbstractButton.class))
            if(text.equals(b.getText()))
                return b;
        throw new AssertionError("no control " + text);
    }

    /** Waits up to 10 s for the window's image panel to show an image, and returns it. */
    public static BufferedImage shownImage(QRTdaGuiPanel pan) throws InterruptedException
    {
        for(int i = 0; i < 100; i++)
        {
            List<JLabel> shown = all(pan.getImagePanel(), JLabel.class);
            if(!shown.isEmpty())
                return (BufferedImage) ((ImageIcon) shown.get(0).getIcon()).getImage();
            Thread.sleep(100);
        }
        throw new AssertionError("no image reached the window");
    }

    /** Waits for what the element queued on the event thread. */
    public static void flush() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {});
    }
}
