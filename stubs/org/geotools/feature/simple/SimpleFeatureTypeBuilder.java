/*
 * Replacement for GeoTools' SimpleFeatureTypeBuilder (working): builds a feature type column by column.
 */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;

import org.geotools.feature.type.AttributeDescriptorImpl;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class SimpleFeatureTypeBuilder
{
    private String _name;
    private CoordinateReferenceSystem _crs;
    private final List<AttributeDescriptor> _descriptors = new ArrayList<>();
    private int _length = -1;

    public void setName(String name)
    {
        _name = name;
    }

    public void setCRS(CoordinateReferenceSystem crs)
    {
        _crs = crs;
    }

    /** Sets the field length of the next column added by name. */
    public SimpleFeatureTypeBuilder length(int length)
    {
        _length = length;
        return this;
    }

    /** Adds a column with the length set before. Stores write every column as a character field. */
    public void add(String name, Class<?> binding)
    {
        _descriptors.add(new AttributeDescriptorImpl(name, _length));
        _length = -1;
    }

    public void add(AttributeDescriptor descriptor)
    {
        _descriptors.add(descriptor);
    }

    public SimpleFeatureType buildFeatureType()
    {
        return new SimpleFeatureTypeImpl(_name, _crs, new ArrayList<>(_descriptors));
    }
}
