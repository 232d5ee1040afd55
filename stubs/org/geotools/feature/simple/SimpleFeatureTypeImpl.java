/*
 * Replacement for GeoTools' simple feature type (working): a name, a coordinate reference system and columns.
 */
package org.geotools.feature.simple;

import java.util.Collections;
import java.util.List;

import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

class SimpleFeatureTypeImpl implements SimpleFeatureType
{
    private final String _name;
    private final CoordinateReferenceSystem _crs;
    private final List<AttributeDescriptor> _descriptors;

    SimpleFeatureTypeImpl(String name, CoordinateReferenceSystem crs, List<AttributeDescriptor> descriptors)
    {
        _name = name;
        _crs = crs;
        _descriptors = Collections.unmodifiableList(descriptors);
    }

    @Override
    public List<AttributeDescriptor> getAttributeDescriptors()
    {
        return _descriptors;
    }

    @Override
    public AttributeDescriptor getDescriptor(String name)
    {
        int index = indexOf(name);
        return index < 0 ? null : _descriptors.get(index);
    }

    @Override
    public CoordinateReferenceSystem getCoordinateReferenceSystem()
    {
        // This returns whatever CRS was set on the builder, though there is no geometry column; in
        // GeoTools a type's CRS comes from its default geometry, so it would be null.
        return _crs;
    }

    int indexOf(String name)
    {
        for (int i = 0; i < _descriptors.size(); i++)
        {
            if (_descriptors.get(i).getLocalName().equals(name))
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString()
    {
        return _name + _descriptors.stream().map(AttributeDescriptor::getLocalName).toList();
    }
}
