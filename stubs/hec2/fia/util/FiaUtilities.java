/*
 * Stand-in for the application's window utilities (plain).
 */
package hec2.fia.util;

import java.awt.Window;
import rma.swing.WindowUtilities;

public class FiaUtilities
{
    public static void toFront(Window window)
    {
        WindowUtilities.toFront(window);
    }
}
