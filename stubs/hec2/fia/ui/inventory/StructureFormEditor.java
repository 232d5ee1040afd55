/*
 * Stand-in for the application's structure form editor (plain): a dialog on a structure inventory
 * that lists the inventory and each thing it is told to show.
 */
package hec2.fia.ui.inventory;

import hec2.fia.model.IStructure;
import hec2.fia.model.StructureManager;
import java.awt.Frame;
import rma.swing.ListDialog;

public class StructureFormEditor extends ListDialog
{
    public StructureFormEditor(Frame owner, boolean modal, StructureManager inventory)
    {
        super(owner, "Structure Form Editor");
        setModal(modal);
        addLine("Inventory: " + inventory.getName());
        addLine("File: " + inventory.getFile());
    }

    public void setStructureView(int view)
    {
        addLine("View: " + view);
    }

    public void fillSingleStrucureEditor()
    {
        addLine("Single structure editor");
    }

    public void fillForm(IStructure structure)
    {
        addLine("Structure: " + structure);
    }
}
