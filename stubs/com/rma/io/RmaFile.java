/*
 * Stand-in for the desktop framework's file class (a library replacement): a java.io.File.
 */
package com.rma.io;

import java.io.File;

public class RmaFile extends File
{
    public RmaFile(String path)
    {
        super(path);
    }
}
