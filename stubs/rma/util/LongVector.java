/*
 * Replacement for the desktop framework's growable long vector (working); the code only creates
 * it with an initial capacity.
 */
package rma.util;

public class LongVector
{
    private long[] _values;

    public LongVector(int capacity)
    {
        _values = new long[capacity];
    }
}
