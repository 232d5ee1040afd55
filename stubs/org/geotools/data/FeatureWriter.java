/*
 * Replacement for GeoTools' FeatureWriter (working): walks a store's features; write() keeps the changes
 * of the current one, close() saves them.
 */
package org.geotools.data;

import java.io.IOException;

public interface FeatureWriter<T, F>
{
    boolean hasNext() throws IOException;

    F next() throws IOException;

    void write() throws IOException;

    void close() throws IOException;
}
