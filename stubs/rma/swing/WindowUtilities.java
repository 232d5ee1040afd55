/*
 * Stand-in for the desktop framework's window utilities (plain).
 */
package rma.swing;

import java.awt.Window;

public class WindowUtilities
{
    public static void toFront(Window window)
    {
        window.toFront();
    }
}
