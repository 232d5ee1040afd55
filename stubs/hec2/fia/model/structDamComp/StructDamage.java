/*
 * Stand-in for the application's structure damage row (plain): one row of structureCompute.dbf,
 * the per-structure result that the compute engine would write. ID is the structure's id and
 * NAME its name; the damages and the water surface elevation are columns of their own.
 */
package hec2.fia.model.structDamComp;

import hec.io.dbf.annotations.Column;
import hec.model.AbstractDBFObject;

public class StructDamage extends AbstractDBFObject
{
    @Column(name = "DMG_STRUCT", fieldType = 'N', fieldSize = 15, numDecimal = 2, allowNull = false)
    private float _structDamage;

    @Column(name = "DMG_CONT", fieldType = 'N', fieldSize = 15, numDecimal = 2, allowNull = false)
    private float _contentDamage;

    @Column(name = "DMG_CAR", fieldType = 'N', fieldSize = 15, numDecimal = 2, allowNull = false)
    private float _carDamage;

    @Column(name = "DMG_TOTAL", fieldType = 'N', fieldSize = 15, numDecimal = 2, allowNull = false)
    private float _totalDamage;

    @Column(name = "WSE", fieldType = 'N', fieldSize = 15, numDecimal = 2, allowNull = false)
    private float _wse;

    public int getStructureId()
    {
        return getId();
    }

    public float getStructDamage()
    {
        return _structDamage;
    }

    public float getContentDamage()
    {
        return _contentDamage;
    }

    public float getCarDamage()
    {
        return _carDamage;
    }

    public float getTotalDamage()
    {
        return _totalDamage;
    }

    public float getWse()
    {
        return _wse;
    }
}
