package hec2.fia.plugins.wat;

import hec.io.DBFDataList;

/**
 * The .dbf list of FiaRealizationOutput rows (event output, lifecycle, realization and
 * simulation totals): one row per structure, found by its name ignoring case. Every change goes
 * through the data storage, so save() or workspaceClosing() writes it.
 */
public class FiaOutputResultsDataList extends DBFDataList
{
    public FiaOutputResultsDataList()
    {
        super(FiaRealizationOutput.class);
    }

    /**
     * The row of the structure, or null; no row is created.
     */
    public FiaRealizationOutput getStructureDamage(String structureName)
    {
        return (FiaRealizationOutput) getDataStorage().getObjectByName(structureName);
    }

    /**
     * Adds a row with the name and values of the given output. The list keeps its own copy, so
     * the same output can be added to several lists.
     */
    public void addStructureDamage(FiaRealizationOutput output)
    {
        FiaRealizationOutput row = new FiaRealizationOutput();
        row.setName(output.getName());
        row.copyInto(output);
        getDataStorage().storeObject(row);
    }

    /**
     * Stores the given output as the row of its structure.
     */
    public void storeStructureDamage(FiaRealizationOutput output)
    {
        getDataStorage().storeObject(output);
    }

    /**
     * Resets the values of the structure's row, if it has one.
     */
    public void clearStructureData(String structureName)
    {
        FiaRealizationOutput row = getStructureDamage(structureName);
        if(row != null)
        {
            row.clear();
            getDataStorage().storeObject(row);
        }
    }

    /**
     * Adds the output into the row of its structure, creating the row when there is none. When
     * the output is that row itself, it is only stored.
     */
    public void incrementDamage(FiaRealizationOutput output)
    {
        FiaRealizationOutput row = getStructureDamage(output.getName());
        if(row == null)
        {
            row = new FiaRealizationOutput();
            row.setName(output.getName());
        }
        if(row != output)
        {
            row.incrementDamage(output);
        }
        getDataStorage().storeObject(row);
    }

    /**
     * Takes the output out of the row of its structure, if it has one (and it is not the output
     * itself).
     */
    public void decrementDamage(FiaRealizationOutput output)
    {
        FiaRealizationOutput row = getStructureDamage(output.getName());
        if(row != null && row != output)
        {
            row.decrementDamage(output);
            getDataStorage().storeObject(row);
        }
    }
}
