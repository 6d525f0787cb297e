package edu.fendabex.moves.qrtda.elements;

import edu.fendabex.moves.qrtda.TdaEnvironment;
import edu.fendabex.moves.qrtda.elements.gui.QRImageSaveToFilePanel;
import edu.fendabex.moves.qrtda.elements.misc.ElementCategory;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionLong;
import edu.fendabex.moves.qrtda.elements.misc.ElementDescriptionShort;
import edu.fendabex.moves.qrtda.elements.misc.ElementHandle;
import edu.fendabex.moves.qrtda.elements.misc.NameDefault;
import edu.fendabex.moves.qrtda.elements.misc.PipeCategory;
import edu.fendabex.moves.qrtda.elements.misc.QrtdaParameter;
import edu.fendabex.moves.qrtda.elements.misc.ReadyListener;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JComponent;

import org.apache.commons.io.FilenameUtils;

/**
 * @input BufferedImage
 * @output BufferedImage
 */
public class QRImageSaveToFile extends QRFlowLink<BufferedImage, BufferedImage>
{
    @ElementHandle
    public static String handleStr           = "BufferedImage save to file";
    @ElementCategory
    public static PipeCategory category      = PipeCategory.FILE_SYSTEM;
    @ElementDescriptionLong
    public static String descriptionLong     = "Save BufferedImage to file, options: format, prefix, path, overwrite";
    @ElementDescriptionShort
    public static String descriptionShort    = "BufferedImage->BufferedImage";

    private   QRImageSaveToFilePanel myGui;

    public static final String QRIMAGEFORMATOPTION           = "qrimageformat";
    public static final String QRFILENAMEPREFIXOPTION        = "qrimagefilenameprefix";
    public static final String QRIMAGEDIRECTORYPATHOPTION    = "qrdirectorypath";
    public static final String QROVERWRITEIMAGEOPTION        = "qroverwriteimage";
    public static final String QRIMAGESAVEENABLEDOPTION      = "qrsaveenabled";

    @QrtdaParameter
    public static final NameDefault active   = new NameDefault(QRIMAGESAVEENABLEDOPTION,      "save images",           false, Boolean.class,    "true/false");
    @QrtdaParameter
    public static final NameDefault format   = new NameDefault(QRIMAGEFORMATOPTION,           "image file format",     "png", String.class, "format");
    @QrtdaParameter
    public static final NameDefault prefix   = new NameDefault(QRFILENAMEPREFIXOPTION,        "image save name prefix","QRImageExport", String.class, "prefix");
    @QrtdaParameter
    public static final NameDefault dirPath  = new NameDefault(QRIMAGEDIRECTORYPATHOPTION,    "image save directory",  "imageDirectory", String.class, "directory");
    @QrtdaParameter
    public static final NameDefault overWrite= new NameDefault(QROVERWRITEIMAGEOPTION,        "overwrite existing file",     true, Boolean.class, "overwrite");

    public QRImageSaveToFile(TdaEnvironment env, ReadyListener lis)
    {
        super(handleStr, env, lis);
    }

    @Override
    protected BufferedImage handleNextData() throws java.util.NoSuchElementException
    {
        BufferedImage bi = dataQueue().next();

        // A missing or non-"true" option leaves saving off, and the image still passes through.
        if(Boolean.parseBoolean(env.getOptionValue(QRIMAGESAVEENABLEDOPTION)))
        {
            File f = getNewFile(env.getOptionValue(QRIMAGEFORMATOPTION));
            try
            {
                // If the file already exists this has no effect, and ImageIO.write then replaces
                // its contents.
                boolean created = f.createNewFile();
                // Re-read after getNewFile because checkMatchingType may have changed the format
                // option to the file's extension.
                String typ = env.getOptionValue(QRIMAGEFORMATOPTION);
                // With no writer for the format, write returns false and leaves the file as it was.
                if(!javax.imageio.ImageIO.write(bi, typ, f))
                {
                    if(created) f.delete();
                    throw new java.io.IOException("no image writer for format \"" + typ + "\"");
                }
                env.postLog("QRImageSaveToFile rcvd and emitd BufferedImage: " + bi.hashCode(), getPipeline());
                String msg = "QRImageSaveToFile saved: " + f.getAbsolutePath();
                env.postLog(msg, getPipeline());
                // CLI Image generation semantics call for output to terminal
                if(env.isHeadless()) System.out.println(msg);
            }
            catch(java.io.IOException ioe)
            {
                // Write failures are only logged. The image is returned either way.
                env.postLog("QRImageSaveToFile exception : " + ioe.getLocalizedMessage(), getPipeline());
            }
        }
        return bi;
    }

    /**
     * Kept per instance and never reset, so names continue across images: QRImageExport0.png,
     * QRImageExport1.png, and so on, skipping names that already exist.
     */
    int    fNameIndex = 0; // Used for making unique filenames
    String separator = System.getProperty("file.separator");
    private java.io.File getNewFile(String typ)
    {
        // Command line case first - we set the save file dir externally, and ignore "prefix" functions
        final String cli_file;
        // When "createqrimage" is set at all, its path is used as given, and the directory and
        // prefix options are ignored.
        if((cli_file = env.getOptionValue("createqrimage")) != null)
        {
            File cliFile = new File(cli_file.replaceFirst("^~", System.getProperty("user.home"))); // Expand leading tilde to the home directory
            cliFile = checkMatchingType(cliFile, typ); // Check extension and image format to avoid mistakes
            // Unless the overwrite option is "true", an existing file gets a new unique name.
            if(!Boolean.parseBoolean(env.getOptionValue(QROVERWRITEIMAGEOPTION)))
            {
                cliFile = findUniqueName(cliFile);
            }
            return cliFile;
        }

        // Normal program operation
        // Workspace 'imageDirectory' probably, may be absolute or relative
        String path = env.getOptionValue(QRIMAGEDIRECTORYPATHOPTION);
        File dirF = new File(path);
        // A relative path is resolved against the process working directory.
        if(!dirF.isAbsolute()) dirF = dirF.getAbsoluteFile();
        if(!dirF.exists()) // See if launch ws directory exists
        {
            // Launch dir doesn't exist; create it
            dirF = forceImageWorkspace(dirF);
        }
        String prefix = env.getOptionValue(QRFILENAMEPREFIXOPTION);
        File f;
        do
        {
            f = new File(dirF, prefix + (fNameIndex++) + "." + typ);
        } while(f.exists());

        return f;
    }

    /**
     * A .jpg/.jpeg pair counts as a match. Any other mismatch keeps the file name and sets the
     * format option to the file's extension, which changes the format for every later save. For
     * example, "out.gif" with format png saves as gif.
     */
    private File checkMatchingType(File f, String typ)
    {
        String ext = FilenameUtils.getExtension(f.getName());
        if(ext.equalsIgnoreCase(typ))
            return f;

        // jpg/jpeg is only mismatch we care about
        if( (ext.equalsIgnoreCase("jpeg") && typ.equalsIgnoreCase("jpg")) ||
            (ext.equalsIgnoreCase("jpg") && typ.equalsIgnoreCase("jpeg")) ) return f;

        System.out.println("Ignoring default image type of " + typ);
        // They should match unless prob with .jpg/.jpeg, so assume typ is wrong and change
        env.setOptionValue(QRIMAGEFORMATOPTION, ext);

        return f;
    }

    /**
     * Appends a counter to the base name until a free name is found, keeping the extension and
     * directory. If qr.png exists, it tries qr0.png, then qr1.png, and so on.
     */
    private File findUniqueName(File cliFile)
    {
        // See if name is unique
        int myindex = 0;
        File f = cliFile;
        String ext = FilenameUtils.getExtension(cliFile.getName());
        String basename = FilenameUtils.getBaseName(cliFile.getName());
        while(f.exists())
        {
            // Loop through file names until find available; extension remains the same
            f = new File(f.getParentFile(), basename + (myindex++) + "." + ext);
        }
        return f;
    }

    private File forceImageWorkspace(File dirF)
    {
        // If it cannot be made, the write fails and is logged.
        dirF.mkdirs();
        return dirF;
    }

    @Override
    public JComponent getGui()
    {
        if(myGui == null)
            myGui = new QRImageSaveToFilePanel(env);
        return myGui;
    }

    @Override
    public PipeCategory getCategory()
    {
        return category;
    }

    @Override
    public String getShortDescription()
    {
        return descriptionShort;
    }

    @Override
    public String getLongDescription()
    {
        return descriptionLong;
    }
}
