/*
 * Stand-in for the host's remote map selection interface (plain): the host hands its selection
 * changes to the plugin.
 */
package hec2.plugin.event.selection;

import hec.map.selection.GraphicElementSelectionEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RmiGraphicElementSelection extends Remote
{
    void selectionChange(GraphicElementSelectionEvent event) throws RemoteException;

    void addToSelection(GraphicElementSelectionEvent event) throws RemoteException;

    void clearSelection(GraphicElementSelectionEvent event) throws RemoteException;
}
