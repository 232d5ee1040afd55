/*
 * Replacement for the GeoTools data store repository library (working): hands out a shapefile store for a
 * URL and disposes it when it is given back.
 */
package hec.geotools.datastore.datastorerepository;

import java.io.IOException;
import java.net.URL;

import org.geotools.data.DataStore;
import org.geotools.data.shapefile.ShapefileDataStore;

public class DataStoreRepository
{
    private static final DataStoreRepository _default = new DataStoreRepository();

    public static DataStoreRepository getDefault()
    {
        return _default;
    }

    /** A new store over the shapefile at url; it reads the file's current .dbf. */
    public DataStore getDataStore(URL url) throws IOException
    {
        return new ShapefileDataStore(url);
    }

    public void closeDataStore(DataStore dataStore)
    {
        dataStore.dispose();
    }
}
