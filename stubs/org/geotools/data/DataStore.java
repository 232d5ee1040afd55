/*
 * Replacement for GeoTools' DataStore (working): one shapefile's attribute table (its .dbf).
 */
package org.geotools.data;

import java.io.IOException;

import org.geotools.data.simple.SimpleFeatureSource;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public interface DataStore
{
    /** The one type name: the file's base name. */
    String[] getTypeNames() throws IOException;

    SimpleFeatureType getSchema(String typeName) throws IOException;

    /** Sets the columns of a new store and writes its empty .dbf. */
    void createSchema(SimpleFeatureType type) throws IOException;

    SimpleFeatureSource getFeatureSource(String typeName) throws IOException;

    FeatureWriter<SimpleFeatureType, SimpleFeature> getFeatureWriter(String typeName, Transaction transaction) throws IOException;

    void dispose();
}
