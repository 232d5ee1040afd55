/*
 * Replacement for GeoTools' SimpleFeatureIterator (working): next() past the end throws NoSuchElementException.
 */
package org.geotools.data.simple;

import org.opengis.feature.simple.SimpleFeature;

public interface SimpleFeatureIterator
{
    boolean hasNext();

    SimpleFeature next();

    void close();
}
