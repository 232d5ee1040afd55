/*
 * Stand-in for a map selection listener of the host (plain): a remote object, so the plugin calls
 * it back in the host's process; it prints each selection event it is told of and keeps it.
 */
package hec2.wat.client;

import hec.map.selection.GraphicElementSelectionEvent;
import hec.map.selection.GraphicElementSelectionEventListener;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrintingSelectionListener extends UnicastRemoteObject implements GraphicElementSelectionEventListener
{
    private final List<String> _received = new CopyOnWriteArrayList<>();

    public PrintingSelectionListener() throws RemoteException
    {
    }

    /**
     * What it was told, one line per event: the call and the elements of the event.
     */
    public List<String> getReceived()
    {
        return _received;
    }

    @Override
    public void selectionChange(GraphicElementSelectionEvent event)
    {
        receive("selectionChange", event);
    }

    @Override
    public void addToSelection(GraphicElementSelectionEvent event)
    {
        receive("addToSelection", event);
    }

    @Override
    public void clearSelection(GraphicElementSelectionEvent event)
    {
        receive("clearSelection", event);
    }

    private void receive(String call, GraphicElementSelectionEvent event)
    {
        StringBuilder line = new StringBuilder(call + ":");
        event.getElements().forEach(e -> line.append(' ').append(PluginClient.describe(e)));
        _received.add(line.toString());
        System.out.println(line);
    }
}
