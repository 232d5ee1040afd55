/*
 * Replacement for the map library's selector (working): the application's one selection source.
 * A selection made with select reaches every listener.
 */
package hec.map.selection;

import java.rmi.RemoteException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GraphicElementSelector
{
    private static final GraphicElementSelector INSTANCE = new GraphicElementSelector();

    private final List<GraphicElementSelectionEventListener> _listeners = new CopyOnWriteArrayList<>();

    public static GraphicElementSelector getInstance()
    {
        return INSTANCE;
    }

    public void addListener(GraphicElementSelectionEventListener listener)
    {
        _listeners.add(listener);
    }

    public void select(GraphicElementSelectionEvent event) throws RemoteException
    {
        for (GraphicElementSelectionEventListener listener : _listeners)
        {
            listener.selectionChange(event);
        }
    }
}
