/*
 * Stand-in for the application's life loss result row (plain): one row of LifeSimResults_old.dbf,
 * which the compute engine would write. ID is the structure's id and NAME its name; the columns
 * hold the chances and the population fatalities, day and night, over and under 65.
 */
package hec2.fia.model.lifesim;

import hec.io.dbf.annotations.Column;
import hec.model.AbstractDBFObject;

public class LifeSimModelResults extends AbstractDBFObject
{
    @Column(name = "CHDAYO65", fieldType = 'N', fieldSize = 15, numDecimal = 6, allowNull = false)
    private double _chanceDayOver65;

    @Column(name = "CHDAYU65", fieldType = 'N', fieldSize = 15, numDecimal = 6, allowNull = false)
    private double _chanceDayUnder65;

    @Column(name = "CHNITEO65", fieldType = 'N', fieldSize = 15, numDecimal = 6, allowNull = false)
    private double _chanceNightOver65;

    @Column(name = "CHNITEU65", fieldType = 'N', fieldSize = 15, numDecimal = 6, allowNull = false)
    private double _chanceNightUnder65;

    @Column(name = "FATDAYO65", fieldType = 'N', fieldSize = 15, numDecimal = 6, allowNull = false)
    private double _fatalityDayOver65;

    @Column(name = "FATDAYU65", fieldType = 'N', fieldSize = 15, numDecimal = 6, allowNull = false)
    private double _fatalityDayUnder65;

    @Column(name = "FATNITEO65", fieldType = 'N', fieldSize = 15, numDecimal = 6, allowNull = false)
    private double _fatalityNightOver65;

    @Column(name = "FATNITEU65", fieldType = 'N', fieldSize = 15, numDecimal = 6, allowNull = false)
    private double _fatalityNightUnder65;

    public double getChanceDayOver65()
    {
        return _chanceDayOver65;
    }

    public double getChanceDayUnder65()
    {
        return _chanceDayUnder65;
    }

    public double getChanceNightOver65()
    {
        return _chanceNightOver65;
    }

    public double getChanceNightUnder65()
    {
        return _chanceNightUnder65;
    }

    public double getPopulationFatalityDayOver65()
    {
        return _fatalityDayOver65;
    }

    public double getPopulationFatalityDayUnder65()
    {
        return _fatalityDayUnder65;
    }

    public double getPopulationFatalityNightOver65()
    {
        return _fatalityNightOver65;
    }

    public double getPopulationFatalityNightUnder65()
    {
        return _fatalityNightUnder65;
    }
}
