/*
 * Replacement for the DSS library's double holder (working): one double that callers change in
 * place.
 */
package hec.heclib.util;

public class doubleContainer
{
    public double value;

    public doubleContainer(double value)
    {
        this.value = value;
    }
}
