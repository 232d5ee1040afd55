/*
 * Replacement for the DBF library's file name registry (working): the .dbf file name, relative to
 * the project, under which the rows of a class are kept.
 */
package hec.io;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DBFFileNameFactory
{
    private static final Map<String, String> FILE_NAMES = new ConcurrentHashMap<>();

    public static void setFileNameForClass(String className, String fileName)
    {
        FILE_NAMES.put(className, fileName);
    }
}
