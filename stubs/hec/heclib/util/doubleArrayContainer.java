/*
 * Replacement for the DSS library's double array holder (working): an array that callers change
 * in place.
 */
package hec.heclib.util;

public class doubleArrayContainer
{
    public double[] array;

    public doubleArrayContainer(int size)
    {
        array = new double[size];
    }
}
