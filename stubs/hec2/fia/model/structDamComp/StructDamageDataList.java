/*
 * Stand-in for the application's list of structure damage rows (plain): the rows of a
 * structureCompute.dbf.
 */
package hec2.fia.model.structDamComp;

import hec.io.DBFDataList;

public class StructDamageDataList extends DBFDataList
{
    public StructDamageDataList()
    {
        super(StructDamage.class);
    }
}
