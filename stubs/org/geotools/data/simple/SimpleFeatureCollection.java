/*
 * Replacement for GeoTools' SimpleFeatureCollection (working): features to iterate over.
 */
package org.geotools.data.simple;

public interface SimpleFeatureCollection
{
    SimpleFeatureIterator features();
}
