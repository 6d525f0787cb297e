/*
 * Builds a lookup when the class loads, from each listed element class to a descriptor found by
 * its simple name. A descriptor reads the static fields marked ElementHandle, ElementCategory and
 * ElementDescriptionLong by reflection. It takes the element's input and output classes from the
 * type arguments of its generic superclass.
 */
package edu.fendabex.moves.qrtda.elements.misc;

import edu.fendabex.moves.qrtda.elements.JmDnsQRReceiver3;
import edu.fendabex.moves.qrtda.elements.JmDnsQRSender3;
import edu.fendabex.moves.qrtda.elements.OpticalCommsImageReceiver;
import edu.fendabex.moves.qrtda.elements.QRBufferedImageGenerator;
import edu.fendabex.moves.qrtda.elements.QRGenerator;
import edu.fendabex.moves.qrtda.elements.QRImageDecoder;
import edu.fendabex.moves.qrtda.elements.QRImageDirectoryWatcher;
import edu.fendabex.moves.qrtda.elements.QRImageFilter;
import edu.fendabex.moves.qrtda.elements.QRImageFromFile;
import edu.fendabex.moves.qrtda.elements.QRImageLegendAppender;
import edu.fendabex.moves.qrtda.elements.QRImageOverlayer;
import edu.fendabex.moves.qrtda.elements.QRImagePanelDisplayer;
import edu.fendabex.moves.qrtda.elements.QRImageSaveToFile;
import edu.fendabex.moves.qrtda.elements.QRInputFromText;
import edu.fendabex.moves.qrtda.elements.TextDirectoryWatcher;
import edu.fendabex.moves.qrtda.elements.TextFromCommandLineSource;
import edu.fendabex.moves.qrtda.elements.ThroughputTestReceiver;
import edu.fendabex.moves.qrtda.elements.ThroughputTestSender;
import edu.fendabex.moves.qrtda.elements.WebcamImageSource;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Every element class of the program, described from its annotated static fields.
 */
public class QRAvailableElements
{
    /**
     * A new element must be added here to be found. Its superclass must be parameterized with two
     * plain classes, or the static block fails and the class can't be loaded.
     */
    private static final Class<?>[] ELEMENTS = {
        JmDnsQRReceiver3.class, JmDnsQRSender3.class, OpticalCommsImageReceiver.class,
        QRBufferedImageGenerator.class, QRGenerator.class, QRImageDecoder.class,
        QRImageDirectoryWatcher.class, QRImageFilter.class, QRImageFromFile.class,
        QRImageLegendAppender.class, QRImageOverlayer.class, QRImagePanelDisplayer.class,
        QRImageSaveToFile.class, QRInputFromText.class, TextDirectoryWatcher.class,
        TextFromCommandLineSource.class, ThroughputTestReceiver.class, ThroughputTestSender.class,
        WebcamImageSource.class
    };

    /** Simple class name -> descriptor */
    public static final HashMap<String, QRElementDescriptor> elementMap = new HashMap<>();

    /**
     * Runs once at class load. Two listed classes with the same simple name would leave only the
     * later one in the map.
     */
    static
    {
        for(Class<?> c : ELEMENTS)
            elementMap.put(c.getSimpleName(), new QRElementDescriptor(c));
    }

    public static QRElementDescriptor getElementDescriptor(String simpleName)
    {
        // Returns null for a name that isn't listed.
        return elementMap.get(simpleName);
    }

    /**
     * What the configurator shows and drags of an element class.
     */
    public static class QRElementDescriptor
    {
        public Class<?> element;
        public String handle;
        public PipeCategory category;
        public String longDescription;
        /** The class of the data the element takes */
        public Class<?> input;
        /** The class of the data the element emits */
        public Class<?> output;

        public QRElementDescriptor(Class<?> element)
        {
            this.element = element;
            // Each of these is null when the class declares no field with that mark.
            handle = (String) annotated(ElementHandle.class);
            category = (PipeCategory) annotated(ElementCategory.class);
            longDescription = (String) annotated(ElementDescriptionLong.class);

            // Only the direct superclass is read. For example, a class declared as extending
            // X<String, QRInput> gives input String and output QRInput. A non-generic superclass,
            // or a parameterized argument such as List<String>, throws ClassCastException.
            Type[] args = ((ParameterizedType) element.getGenericSuperclass()).getActualTypeArguments();
            input = (Class<?>) args[0];
            output = (Class<?>) args[1];
        }

        private Object annotated(Class<? extends java.lang.annotation.Annotation> anno)
        {
            // Only fields declared in the class itself are searched, and the first match is used.
            // The order of getDeclaredFields isn't fixed, so two fields with the same mark give no
            // set choice.
            for(Field f : element.getDeclaredFields())
            {
                if(f.isAnnotationPresent(anno))
                {
                    try
                    {
                        // A null receiver works only for a static field. A private field, which is
                        // not made accessible here, lands in the catch block.
                        return f.get(null);
                    }
                    catch(IllegalAccessException ex)
                    {
                        throw new RuntimeException(element.getSimpleName() + "." + f.getName(), ex);
                    }
                }
            }
            return null;
        }

        @Override
        public String toString()
        {
            // Lets lists and trees show the element's display name; this is null if no field
            // carries ElementHandle.
            return handle;
        }
    }
}
