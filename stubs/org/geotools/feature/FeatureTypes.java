/*
 * Replacement for GeoTools' FeatureTypes (working): the field length of a column.
 */
package org.geotools.feature;

import org.geotools.feature.type.AttributeDescriptorImpl;
import org.opengis.feature.type.AttributeDescriptor;

public class FeatureTypes
{
    private FeatureTypes()
    {
    }

    /** The column's field width (e.g. 16 for a .dbf field C(16)), -1 when none was given. */
    public static int getFieldLength(AttributeDescriptor descriptor)
    {
        return ((AttributeDescriptorImpl) descriptor).getLength();
    }
}
