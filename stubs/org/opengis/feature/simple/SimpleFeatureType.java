/*
 * Replacement for GeoAPI's SimpleFeatureType as GeoTools ships it (working): the columns of a feature type.
 */
package org.opengis.feature.simple;

import java.util.List;

import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public interface SimpleFeatureType
{
    List<AttributeDescriptor> getAttributeDescriptors();

    /** The column of that name, or null. */
    AttributeDescriptor getDescriptor(String name);

    CoordinateReferenceSystem getCoordinateReferenceSystem();
}
