/*
 * Replacement for the map library's selection listener (working). It is remote, so that a listener
 * of the host, in another process, is called back where it lives.
 */
package hec.map.selection;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface GraphicElementSelectionEventListener extends Remote
{
    void selectionChange(GraphicElementSelectionEvent event) throws RemoteException;

    void addToSelection(GraphicElementSelectionEvent event) throws RemoteException;

    void clearSelection(GraphicElementSelectionEvent event) throws RemoteException;
}
