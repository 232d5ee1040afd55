/*
 * Replacement for GeoTools' Query (working): the columns to read. A store has one type, and INCLUDE is
 * the only filter, so type name and filter select nothing more.
 */
package org.geotools.data;

import org.opengis.filter.Filter;

public class Query
{
    private final String[] _propertyNames;

    public Query(String typeName, Filter filter, String[] propertyNames)
    {
        _propertyNames = propertyNames;
    }

    public String[] getPropertyNames()
    {
        return _propertyNames;
    }
}
