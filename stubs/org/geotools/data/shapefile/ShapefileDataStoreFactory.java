/*
 * Replacement for GeoTools' ShapefileDataStoreFactory (working): a store for a new shapefile at params "url"
 * (a URL); createSchema then writes its .dbf. Other params (e.g. "create spatial index") concern geometry.
 */
package org.geotools.data.shapefile;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Map;

import org.geotools.data.DataStore;

public class ShapefileDataStoreFactory
{
    public DataStore createNewDataStore(Map<String, Serializable> params) throws IOException
    {
        return new ShapefileDataStore((URL) params.get("url"));
    }
}
