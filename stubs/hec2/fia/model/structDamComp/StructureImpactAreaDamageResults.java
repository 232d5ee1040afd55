/*
 * Stand-in for the application's structure damage totals row (plain): one row of
 * structureComputeTotals.dbf, which the compute engine would write. ID is the structure's id and
 * NAME its name; URBAN_DMG holds its total urban structure damage.
 */
package hec2.fia.model.structDamComp;

import hec.io.dbf.annotations.Column;
import hec.model.AbstractDBFObject;

public class StructureImpactAreaDamageResults extends AbstractDBFObject
{
    @Column(name = "URBAN_DMG", fieldType = 'N', fieldSize = 15, numDecimal = 2, allowNull = false)
    private double _totalUrbanStructureDamage;

    public double getTotalUrbanStructureDamage()
    {
        return _totalUrbanStructureDamage;
    }
}
