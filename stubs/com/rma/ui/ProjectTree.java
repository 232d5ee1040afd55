/*
 * Stand-in for the desktop framework's project tree (plain): hands out the node of a manager.
 */
package com.rma.ui;

import com.rma.model.Manager;

public class ProjectTree
{
    public ManagerNode getNodeForManager(Manager manager)
    {
        return new ManagerNode(manager);
    }
}
