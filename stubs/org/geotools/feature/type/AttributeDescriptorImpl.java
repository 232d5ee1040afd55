/*
 * Replacement for GeoTools' attribute descriptor (working): a column's name and field length.
 */
package org.geotools.feature.type;

import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.Name;

public class AttributeDescriptorImpl implements AttributeDescriptor
{
    private final String _name;
    private final int _length;

    /** length: the field width, -1 for none given. */
    public AttributeDescriptorImpl(String name, int length)
    {
        _name = name;
        _length = length;
    }

    @Override
    public Name getName()
    {
        return new Name()
        {
            @Override
            public String toString()
            {
                return _name;
            }
        };
    }

    @Override
    public String getLocalName()
    {
        return _name;
    }

    public int getLength()
    {
        return _length;
    }
}
