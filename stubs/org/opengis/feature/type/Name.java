/*
 * Replacement for GeoAPI's attribute Name as GeoTools ships it (working): its toString() is the attribute's name.
 */
package org.opengis.feature.type;

public interface Name
{
}
