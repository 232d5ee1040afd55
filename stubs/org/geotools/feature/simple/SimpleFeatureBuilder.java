/*
 * Replacement for GeoTools' SimpleFeatureBuilder (working): collects values in column order and builds a feature.
 */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class SimpleFeatureBuilder
{
    private final SimpleFeatureTypeImpl _type;
    private final List<Object> _values = new ArrayList<>();

    public SimpleFeatureBuilder(SimpleFeatureType type)
    {
        _type = (SimpleFeatureTypeImpl) type;
    }

    /** Sets the next column's value. */
    public void add(Object value)
    {
        _values.add(value);
    }

    /**
     * Builds a feature of the values added so far (columns not given are null) and starts over.
     * Features carry no id here: nothing reads one.
     */
    public SimpleFeature buildFeature(String id)
    {
        Object[] values = new Object[_type.getAttributeDescriptors().size()];
        for (int i = 0; i < values.length && i < _values.size(); i++)
        {
            values[i] = _values.get(i);
        }
        _values.clear();
        return new SimpleFeatureImpl(_type, values);
    }
}
