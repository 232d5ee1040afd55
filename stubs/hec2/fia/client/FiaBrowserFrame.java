/*
 * Stand-in for the application's main frame (plain): the framework frame under the application's
 * name.
 */
package hec2.fia.client;

import com.rma.client.BrowserFrame;

public class FiaBrowserFrame extends BrowserFrame
{
    public FiaBrowserFrame()
    {
        super("FIA");
    }
}
