/*
 * Replacement for GeoTools' ListFeatureCollection (working): features of one type held in a list.
 */
package org.geotools.data.collection;

import java.util.Iterator;
import java.util.List;

import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class ListFeatureCollection implements SimpleFeatureCollection
{
    private final List<SimpleFeature> _features;

    /** type: the features' type, which each feature already knows. */
    public ListFeatureCollection(SimpleFeatureType type, List<SimpleFeature> features)
    {
        // GeoTools keeps this type as the collection's schema, but here it is dropped, and there
        // is no getSchema().
        _features = features;
    }

    @Override
    public SimpleFeatureIterator features()
    {
        Iterator<SimpleFeature> iterator = _features.iterator();
        return new SimpleFeatureIterator()
        {
            @Override
            public boolean hasNext()
            {
                return iterator.hasNext();
            }

            @Override
            public SimpleFeature next()
            {
                return iterator.next();
            }

            @Override
            public void close()
            {
            }
        };
    }
}
