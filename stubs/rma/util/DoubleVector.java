/*
 * Replacement for the desktop framework's growable double vector (working); the code only
 * creates it with an initial capacity.
 */
package rma.util;

public class DoubleVector
{
    private double[] _values;

    public DoubleVector(int capacity)
    {
        _values = new double[capacity];
    }
}
