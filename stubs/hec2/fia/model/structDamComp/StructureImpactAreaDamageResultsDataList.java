/*
 * Stand-in for the application's list of structure damage totals (plain): the rows of a
 * structureComputeTotals.dbf.
 */
package hec2.fia.model.structDamComp;

import hec.io.DBFDataList;

public class StructureImpactAreaDamageResultsDataList extends DBFDataList
{
    public StructureImpactAreaDamageResultsDataList()
    {
        super(StructureImpactAreaDamageResults.class);
    }
}
