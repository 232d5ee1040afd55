/*
 * Stand-in for the framework's manager deletion (plain): deletes the manager's file.
 */
package com.rma.factories;

import com.rma.model.Manager;

public class DeleteManagerFactory
{
    public static void deleteManager(Manager manager)
    {
        if(manager.getFile() != null)
            manager.getFile().delete();
    }
}
