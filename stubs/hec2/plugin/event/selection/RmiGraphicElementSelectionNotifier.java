/*
 * Stand-in for the host's remote selection notifier (plain): the host registers listeners for the
 * plugin's map selections.
 */
package hec2.plugin.event.selection;

import hec.map.selection.GraphicElementSelectionEventListener;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RmiGraphicElementSelectionNotifier extends Remote
{
    void addListener(GraphicElementSelectionEventListener listener) throws RemoteException;

    void removeListener(GraphicElementSelectionEventListener listener) throws RemoteException;
}
