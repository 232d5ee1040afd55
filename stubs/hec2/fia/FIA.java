/*
 * Stand-in for the application's start class (plain): builds the application frame, makes it the
 * browser's frame and shows it unless Browser.setNoFrameDisplayed(true) was called. Its version
 * properties are version.properties beside this class.
 */
package hec2.fia;

import com.rma.client.Browser;
import hec2.fia.client.FiaBrowserFrame;

public class FIA
{
    public static void main(String[] args)
    {
        FiaBrowserFrame frame = new FiaBrowserFrame();
        Browser.setBrowserFrame(frame);
        frame.setVisible(!Browser.isNoFrameDisplayed());
    }
}
