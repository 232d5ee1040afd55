/*
 * Checks that the server forwards every selection it sees to each host listener registered with
 * it, whether the selection is made through the local selector or through the host's RMI selection
 * calls, and that a removed listener gets nothing more. The same server reference is cast to both
 * the notifier and the host selection interfaces. Two printing listeners record what arrives, in
 * order, and are unexported at the end.
 */
package hec2.fia.plugins.wat.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.map.selection.GraphicElementSelectionEvent;
import hec.map.selection.GraphicElementSelector;
import hec2.map.GraphicElement;
import hec2.plugin.event.selection.RmiGraphicElementSelection;
import hec2.plugin.event.selection.RmiGraphicElementSelectionNotifier;
import hec2.wat.client.PrintingSelectionListener;

import java.nio.file.Path;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SelectionTest
{
    @TempDir
    Path dir;

    @Test
    void eachSelectionReachesEveryRegisteredHostListener() throws Exception
    {
        IFiaPluginServer server = RunningServer.server();
        OutputFixture.openProject(dir);
        RmiGraphicElementSelectionNotifier notifier = (RmiGraphicElementSelectionNotifier) server;
        RmiGraphicElementSelection host = (RmiGraphicElementSelection) server;
        PrintingSelectionListener first = new PrintingSelectionListener();
        PrintingSelectionListener second = new PrintingSelectionListener();
        notifier.addListener(first);
        notifier.addListener(second);
        // The third graphic element is the South impact area, whose name appears in each expected
        // message.
        GraphicElement south = server.getGraphicElements(OutputFixture.alternative(dir, "Base")).get(2);
        GraphicElementSelectionEvent event = new GraphicElementSelectionEvent(List.of(south));

        // The server was started inside this JVM, so a selection made through the local selector
        // reaches it.
        GraphicElementSelector.getInstance().select(event);
        host.selectionChange(event);
        host.addToSelection(event);
        host.clearSelection(event);
        notifier.removeListener(first);
        // By now only the second listener is registered, so only it gets this last
        // selectionChange.
        GraphicElementSelector.getInstance().select(event);

        List<String> all = List.of("selectionChange: ImpactAreaElement South", "selectionChange: ImpactAreaElement South",
                "addToSelection: ImpactAreaElement South", "clearSelection: ImpactAreaElement South");
        assertEquals(all, first.getReceived());
        assertEquals(List.of(all.get(0), all.get(1), all.get(2), all.get(3), all.get(0)), second.getReceived());
        notifier.removeListener(second);
        // The listeners are exported RMI objects; unexporting them stops them outliving the test.
        UnicastRemoteObject.unexportObject(first, true);
        UnicastRemoteObject.unexportObject(second, true);
    }
}
