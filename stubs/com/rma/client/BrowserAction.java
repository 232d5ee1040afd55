/*
 * Stand-in for the desktop framework's named menu action (plain): performed, it runs what it was
 * given (nothing when given null).
 */
package com.rma.client;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

public class BrowserAction extends AbstractAction
{
    private final String _name;
    private final Runnable _run;

    public BrowserAction(String name, String text, Runnable run)
    {
        super(text);
        _name = name;
        _run = run;
    }

    public String getName()
    {
        return _name;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if(_run != null)
            _run.run();
    }
}
