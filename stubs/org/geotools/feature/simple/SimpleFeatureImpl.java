/*
 * Replacement for GeoTools' simple feature (working): one row of values in its type's column order.
 */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opengis.feature.simple.SimpleFeature;

class SimpleFeatureImpl implements SimpleFeature
{
    private final SimpleFeatureTypeImpl _type;
    private final Object[] _values;

    SimpleFeatureImpl(SimpleFeatureTypeImpl type, Object[] values)
    {
        _type = type;
        _values = values;
    }

    @Override
    public Object getAttribute(String name)
    {
        int index = _type.indexOf(name);
        return index < 0 ? null : _values[index];
    }

    @Override
    public List<Object> getAttributes()
    {
        return new ArrayList<>(Arrays.asList(_values));
    }

    @Override
    public void setAttribute(String name, Object value)
    {
        int index = _type.indexOf(name);
        if (index < 0)
        {
            throw new IllegalArgumentException("No attribute " + name + " in " + _type);
        }
        // The value is stored as given; GeoTools first converts it to the column's binding, which
        // this type does not keep.
        _values[index] = value;
    }
}
