/*
 * Replacement for GeoAPI's Filter as GeoTools ships it (working): only INCLUDE, which selects every feature.
 */
package org.opengis.filter;

public interface Filter
{
    Filter INCLUDE = new Filter()
    {
    };
}
