/*
 * Replacement for the desktop framework's file listener (working): told when a watched file
 * changes.
 */
package com.rma.io;

import java.io.File;

public interface FileListener
{
    /**
     * Called with the very File object the listener was registered for.
     */
    void fileChanged(File file);
}
