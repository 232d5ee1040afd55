/*
 * Checks that starting the server through main binds a server whose version matches shortVersion
 * in the FIA version.properties resource, and that startup trimmed the browser frame's File menu
 * down to Exit. The menu is read from the application frame held by Browser.
 */
package hec2.fia.plugins.wat.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rma.client.Browser;
import com.rma.client.BrowserAction;

import hec2.fia.FIA;

import java.awt.Component;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import org.junit.jupiter.api.Test;

class StartTest
{
    @Test
    void mainBindsTheServerThatAnswersAndTrimsTheFileMenu() throws Exception
    {
        Properties props = new Properties();
        // The resource is looked up next to the FIA class, in its package.
        try(InputStream in = FIA.class.getResourceAsStream("version.properties"))
        {
            props.load(in);
        }
        assertEquals(props.getProperty("shortVersion"), RunningServer.server().getVersion());

        JMenu fileMenu = Browser.getBrowserFrame().getJMenuBar().getMenu(0);
        List<String> names = new ArrayList<>();
        for(Component comp : fileMenu.getMenuComponents())
        {
            // The Reopen submenu must have been removed from the menu.
            assertFalse(comp == Browser.getBrowserFrame().getReopenMenu());
            // Only items driven by a BrowserAction are counted, so separators and other components
            // are skipped.
            if(comp instanceof JMenuItem && ((JMenuItem) comp).getAction() instanceof BrowserAction)
                names.add(((BrowserAction) ((JMenuItem) comp).getAction()).getName());
        }
        // New, open and close project are gone, and only Exit is left.
        assertEquals(List.of("exitAction"), names);
        // of the two separators, only the one above the Reopen menu went with it
        assertEquals(2, fileMenu.getMenuComponentCount());
        // What is left is a separator followed by Exit.
        assertTrue(fileMenu.getMenuComponent(0) instanceof JSeparator);
    }
}
