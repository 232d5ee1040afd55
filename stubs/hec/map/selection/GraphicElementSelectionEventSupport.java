/*
 * Replacement for the map library's selection support (working): keeps listeners and hands each
 * selection event on to them. As a listener itself it hands on what its source selects.
 */
package hec.map.selection;

import java.rmi.RemoteException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GraphicElementSelectionEventSupport implements GraphicElementSelectionEventListener
{
    private final List<GraphicElementSelectionEventListener> _listeners = new CopyOnWriteArrayList<>();

    public void addListener(GraphicElementSelectionEventListener listener)
    {
        _listeners.add(listener);
    }

    public void removeListener(GraphicElementSelectionEventListener listener)
    {
        _listeners.remove(listener);
    }

    /**
     * The source is the one that made the selection; the event alone is handed on.
     */
    public void selectionChange(Object source, GraphicElementSelectionEvent event) throws RemoteException
    {
        for (GraphicElementSelectionEventListener listener : _listeners)
        {
            listener.selectionChange(event);
        }
    }

    public void addToSelection(Object source, GraphicElementSelectionEvent event) throws RemoteException
    {
        for (GraphicElementSelectionEventListener listener : _listeners)
        {
            listener.addToSelection(event);
        }
    }

    public void clearSelection(Object source, GraphicElementSelectionEvent event) throws RemoteException
    {
        for (GraphicElementSelectionEventListener listener : _listeners)
        {
            listener.clearSelection(event);
        }
    }

    @Override
    public void selectionChange(GraphicElementSelectionEvent event) throws RemoteException
    {
        selectionChange(this, event);
    }

    @Override
    public void addToSelection(GraphicElementSelectionEvent event) throws RemoteException
    {
        addToSelection(this, event);
    }

    @Override
    public void clearSelection(GraphicElementSelectionEvent event) throws RemoteException
    {
        clearSelection(this, event);
    }
}
