/*
 * Replacement for GeoTools' SimpleFeatureStore (working): adds features, saved when the transaction commits
 * (at once under AUTO_COMMIT).
 */
package org.geotools.data.simple;

import java.io.IOException;

import org.geotools.data.Transaction;

public interface SimpleFeatureStore extends SimpleFeatureSource
{
    void setTransaction(Transaction transaction);

    void addFeatures(SimpleFeatureCollection features) throws IOException;
}
