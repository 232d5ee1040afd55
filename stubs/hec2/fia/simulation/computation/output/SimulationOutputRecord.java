/*
 * Stand-in for the application's simulation output record of one structure (plain): one line
 * of the output CSV. Each column is named after its getter without "get"; the columns that
 * depend on the time of day end in "_" and the TimeOfDay constant, e.g.
 *   StructureName,ImpactAreaName,Easting,Northing,StructureDamage,ContentDamage,OtherDamage,
 *   CarDamage,WatersurfaceElevation,PopulationOver65_TWO_AM,PopulationOver65_TWO_PM,...
 * A missing column or an empty cell reads as 0.
 */
package hec2.fia.simulation.computation.output;

import hec2.fia.model.TimeOfDay;

import java.util.Map;

public class SimulationOutputRecord
{
    private final Map<String, String> _values;

    SimulationOutputRecord(Map<String, String> values)
    {
        _values = values;
    }

    public String getStructureName()
    {
        return _values.get("StructureName");
    }

    public String getImpactAreaName()
    {
        return _values.get("ImpactAreaName");
    }

    public double getEasting()
    {
        return number("Easting");
    }

    public double getNorthing()
    {
        return number("Northing");
    }

    public double getStructureDamage()
    {
        return number("StructureDamage");
    }

    public double getContentDamage()
    {
        return number("ContentDamage");
    }

    public double getOtherDamage()
    {
        return number("OtherDamage");
    }

    public double getCarDamage()
    {
        return number("CarDamage");
    }

    public double getWatersurfaceElevation()
    {
        return number("WatersurfaceElevation");
    }

    public double getPopulationOver65(TimeOfDay time)
    {
        return number("PopulationOver65_" + time);
    }

    public double getPopulationUnder65(TimeOfDay time)
    {
        return number("PopulationUnder65_" + time);
    }

    public double getLifeLossEvacuatingOver65(TimeOfDay time)
    {
        return number("LifeLossEvacuatingOver65_" + time);
    }

    public double getLifeLossEvacuatingUnder65(TimeOfDay time)
    {
        return number("LifeLossEvacuatingUnder65_" + time);
    }

    public double getLifeLossNotMobilizedOver65(TimeOfDay time)
    {
        return number("LifeLossNotMobilizedOver65_" + time);
    }

    public double getLifeLossNotMobilizedUnder65(TimeOfDay time)
    {
        return number("LifeLossNotMobilizedUnder65_" + time);
    }

    private double number(String column)
    {
        String value = _values.get(column);
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }
}
