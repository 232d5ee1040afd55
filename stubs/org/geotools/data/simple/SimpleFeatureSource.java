/*
 * Replacement for GeoTools' SimpleFeatureSource (working): reads a store's features.
 */
package org.geotools.data.simple;

import java.io.IOException;

import org.geotools.data.Query;

public interface SimpleFeatureSource
{
    SimpleFeatureCollection getFeatures() throws IOException;

    /** The features with only the query's columns. */
    SimpleFeatureCollection getFeatures(Query query) throws IOException;
}
