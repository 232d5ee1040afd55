/*
 * Replacement for GeoAPI's SimpleFeature as GeoTools ships it (working): one row of attribute values.
 */
package org.opengis.feature.simple;

import java.util.List;

public interface SimpleFeature
{
    /** The value of that column, or null when the type has no such column (e.g. the_geom here). */
    Object getAttribute(String name);

    /** The values in column order. */
    List<Object> getAttributes();

    void setAttribute(String name, Object value);
}
