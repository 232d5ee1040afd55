/*
 * Stand-in for the desktop framework's browser (plain): holds the application frame and the two
 * start settings.
 */
package com.rma.client;

public class Browser
{
    private static BrowserFrame _frame;
    private static boolean _canExitJVM = true;
    private static boolean _noFrameDisplayed;

    public static BrowserFrame getBrowserFrame()
    {
        return _frame;
    }

    public static void setBrowserFrame(BrowserFrame frame)
    {
        _frame = frame;
    }

    public static boolean canExitJVM()
    {
        return _canExitJVM;
    }

    public static void setCanExitJVM(boolean canExit)
    {
        _canExitJVM = canExit;
    }

    public static boolean isNoFrameDisplayed()
    {
        return _noFrameDisplayed;
    }

    public static void setNoFrameDisplayed(boolean noFrame)
    {
        _noFrameDisplayed = noFrame;
    }
}
