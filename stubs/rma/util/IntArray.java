/*
 * Replacement for the desktop framework's growable int array (working).
 */
package rma.util;

import java.io.Serializable;
import java.util.Arrays;

public class IntArray implements Serializable
{
    private int[] _values = new int[8];
    private int _size;

    public void add(int value)
    {
        if(_size == _values.length)
        {
            _values = Arrays.copyOf(_values, _size * 2);
        }
        _values[_size++] = value;
    }

    public int get(int index)
    {
        if(index >= _size)
        {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return _values[index];
    }

    public int size()
    {
        return _size;
    }
}
