/*
 * Stand-in for the host's window manager (plain): its main window is the application's frame.
 */
package hec2.windows;

import com.rma.client.Browser;

import java.awt.Frame;

public class WindowManager
{
    private static final WindowManager DEFAULT = new WindowManager();

    public static WindowManager getDefault()
    {
        return DEFAULT;
    }

    public Frame getMainWindow()
    {
        return Browser.getBrowserFrame();
    }
}
