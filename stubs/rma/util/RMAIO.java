/*
 * Replacement for the desktop framework's path, name and message helpers (working).
 */
package rma.util;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class RMAIO
{
    private static final String INVALID_FILE_NAME_CHARS = "\\/:*?\"<>|";

    /**
     * dir and name joined by one separator.
     */
    public static String concatPath(String dir, String name)
    {
        if(dir == null || dir.isEmpty())
            return name;
        if(dir.endsWith("/") || dir.endsWith("\\"))
            return dir + name;
        return dir + File.separator + name;
    }

    /**
     * The path up to its last separator ("" when it has none).
     */
    public static String getDirectoryFromPath(String path)
    {
        int idx = lastSeparator(path);
        return idx < 0 ? "" : path.substring(0, idx);
    }

    /**
     * The path after its last separator.
     */
    public static String getFileFromPath(String path)
    {
        return path.substring(lastSeparator(path) + 1);
    }

    /**
     * The file name of the path without its extension.
     */
    public static String getFileNameNoExtension(String path)
    {
        String name = getFileFromPath(path);
        int idx = name.lastIndexOf('.');
        return idx < 0 ? name : name.substring(0, idx);
    }

    public static boolean isFullPath(String path)
    {
        return path != null && new File(path).isAbsolute();
    }

    public static int parseInt(String text, int defaultValue)
    {
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch(RuntimeException e)
        {
            return defaultValue;
        }
    }

    /**
     * The user's name with each character that a file name cannot hold replaced by '_'.
     */
    public static String userNameToFileName(String userName)
    {
        StringBuilder name = new StringBuilder(userName);
        for(int i = 0; i < name.length(); i++)
        {
            if(INVALID_FILE_NAME_CHARS.indexOf(name.charAt(i)) >= 0)
                name.setCharAt(i, '_');
        }
        return name.toString();
    }

    /**
     * The application's version properties: the resource "version.properties" beside the given
     * class (null when there is none).
     */
    public static Properties getAppVersionProperties(Class<?> appClass)
    {
        try(InputStream in = appClass.getResourceAsStream("version.properties"))
        {
            if(in == null)
                return null;
            Properties props = new Properties();
            props.load(in);
            return props;
        }
        catch(IOException e)
        {
            return null;
        }
    }

    public static void postError(Component parent, String message)
    {
        post(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    public static void postWarning(Component parent, String message)
    {
        post(parent, message, "Warning", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Prints the message to stderr and, where there is a display, shows it in a non-modal dialog.
     */
    private static void post(Component parent, String message, String title, int type)
    {
        System.err.println(title + ": " + message);
        if(GraphicsEnvironment.isHeadless())
            return;
        SwingUtilities.invokeLater(() ->
        {
            JDialog dialog = new JOptionPane(message, type).createDialog(parent, title);
            dialog.setModal(false);
            dialog.setVisible(true);
        });
    }

    private static int lastSeparator(String path)
    {
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }
}
