/*
 * Stand-in for the application's editor manager (plain): each editor is a non-modal window titled
 * with the editor it stands for, listing what it was given.
 */
package hec2.fia.ui;

import com.rma.model.Manager;
import hec.fia.model.IImpactAreaSet;
import hec.fia.model.ImpactArea;
import hec2.fia.alternative.model.Alternative;
import java.util.List;
import rma.swing.ListDialog;

public class EditorManager
{
    /**
     * The impact area editor on a set, opened at one of its areas (null for none). It is always
     * non-modal.
     */
    public static void showImpactAreaManager(IImpactAreaSet set, ImpactArea area, boolean modal)
    {
        ListDialog.show("Impact Area Editor", List.of("Impact area set: " + ((Manager)set).getName(),
                "Impact area: " + (area == null ? null : area.getName())));
    }

    /**
     * The editor with the given title on an alternative's data.
     */
    public static void showEditor(String title, Alternative alt)
    {
        ListDialog.show(title, List.of("Alternative: " + alt.getName(),
                "File: " + alt.getFile(),
                "Impact area set: " + alt.getImpactAreaSetPath(),
                "Inundation configuration: " + alt.getInundationConfigurationPath(),
                "Structure inventory: " + alt.getStructureInventoryName(),
                "Warning issuance: " + alt.getWarningIssuanceName()));
    }
}
