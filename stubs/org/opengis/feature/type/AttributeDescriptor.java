/*
 * Replacement for GeoAPI's AttributeDescriptor as GeoTools ships it (working): one column of a feature type.
 */
package org.opengis.feature.type;

public interface AttributeDescriptor
{
    Name getName();

    String getLocalName();
}
