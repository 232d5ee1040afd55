/*
 * Stand-in for the desktop framework's project tree node of a manager (plain): opening it shows a
 * window titled with the manager's name that lists the manager and its file.
 */
package com.rma.ui;

import com.rma.model.Manager;
import java.util.List;
import rma.swing.ListDialog;

public class ManagerNode
{
    private final Manager _manager;

    public ManagerNode(Manager manager)
    {
        _manager = manager;
    }

    public void openManager()
    {
        ListDialog.show(_manager.getName(), List.of("Manager: " + _manager.getName(), "File: " + _manager.getFile()));
    }
}
