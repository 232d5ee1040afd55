/*
 * Replacement for GeoTools' FileDataStoreFinder (working): the store of the shapefile at a URL.
 */
package org.geotools.data;

import java.io.IOException;
import java.net.URL;

import org.geotools.data.shapefile.ShapefileDataStore;

public class FileDataStoreFinder
{
    private FileDataStoreFinder()
    {
    }

    public static DataStore getDataStore(URL url) throws IOException
    {
        return new ShapefileDataStore(url);
    }
}
