/*
 * Replacement for GeoTools' DataStoreFinder (working): the store of the shapefile at params "url" (a URL).
 */
package org.geotools.data;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.geotools.data.shapefile.ShapefileDataStore;

public class DataStoreFinder
{
    private DataStoreFinder()
    {
    }

    public static DataStore getDataStore(Map<String, ?> params) throws IOException
    {
        return new ShapefileDataStore((URL) params.get("url"));
    }
}
