/*
 * Tests the map elements the server gives for an alternative, and the editors displayEditor opens
 * for them. The project is written and opened by OutputFixture before each test.
 * getGraphicElements returns one structure element for the alternative's inventory, then one
 * element per impact area of its set. displayEditor chooses the editor by the element's kind and
 * name, and shown reads back what the opened dialog lists and closes it.
 */
package hec2.fia.plugins.wat.server;

import static hec2.fia.plugins.wat.server.OutputFixture.alternative;
import static hec2.fia.plugins.wat.server.OutputFixture.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec2.map.GraphicElement;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.client.PluginClient;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GraphicElementsTest
{
    @TempDir
    Path dir;

    IFiaPluginServer server;

    @BeforeEach
    void open() throws Exception
    {
        server = RunningServer.server();
        OutputFixture.openProject(dir);
    }

    @Test
    void theInventoryThenOneElementPerImpactArea() throws Exception
    {
        List<GraphicElement> elements = server.getGraphicElements(alternative(dir, "Base"));
        // The inventory element gives the ids and coordinates of S1, S2 and S3 in file order, with
        // nothing selected; North and South follow in set order.
        assertEquals(List.of("StructureElements ids=[1, 2, 3] eastings=[5.0, 15.0, 7.0] northings=[5.0, 5.0, 8.0] selected=[]",
                "ImpactAreaElement North", "ImpactAreaElement South"), elements.stream().map(PluginClient::describe).toList());
        // The structure element carries its alternative, which displayEditor uses to find the
        // inventory.
        assertEquals("Base", elements.get(0).getModelAlternative().getName());

        // A null alternative, an unknown name and a closed project each give an empty list, not an
        // exception.
        assertEquals(List.of(), server.getGraphicElements(null));
        assertEquals(List.of(), server.getGraphicElements(alternative(dir, "Nope")));
        server.closeProject();
        assertEquals(List.of(), server.getGraphicElements(alternative(dir, "Base")));
    }

    @Test
    void theEditorOfTheStructureOrImpactAreaOfThatName() throws Exception
    {
        ModelAlternative base = alternative(dir, "Base");
        List<GraphicElement> elements = server.getGraphicElements(base);
        // The name set on the element decides which structure the form opens on, here S2.
        elements.get(0).setName("S2");
        assertTrue(server.displayEditor(elements.get(0)));
        assertEquals(List.of("Inventory: Inventory", "File: " + dir.resolve("w/fia/inv.props"), "View: 0",
                "Single structure editor", "Structure: S2"), shown("Structure Form Editor"));
        // a structure of another alternative opens in that alternative's inventory
        GraphicElement t1 = server.getGraphicElements(alternative(dir, "Alt2")).get(0);
        t1.setName("T1");
        assertTrue(server.displayEditor(t1));
        assertEquals(List.of("Inventory: Inv2", "File: " + dir.resolve("w/fia/inv2.props"), "View: 0",
                "Single structure editor", "Structure: T1"), shown("Structure Form Editor"));

        GraphicElement south = elements.get(2);
        // an impact area comes without its alternative: the host sets it
        assertFalse(server.displayEditor(south));
        south.setModelAlternative(base);
        assertTrue(server.displayEditor(south));
        // The editor opens on the impact area set of the Base alternative, with South chosen by
        // the element's index in the list.
        assertEquals(List.of("Impact area set: Upper", "Impact area: South"), shown("Impact Area Editor"));

        // This element has an alternative but is neither a structure nor an impact area element,
        // so displayEditor refuses it.
        GraphicElement other = new GraphicElement();
        other.setModelAlternative(base);
        assertFalse(server.displayEditor(other));
    }
}
