/*
 * Replacement for GeoTools' shapefile store (working): the attribute table of a shapefile, i.e. its .dbf,
 * read and written through javadbf. One type, named after the file. Geometry is neither read nor written:
 * the_geom reads as null and the .shp and .shx are left as they are.
 */
package org.geotools.data.shapefile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFWriter;

import org.geotools.data.DataStore;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FeatureWriter;
import org.geotools.data.Query;
import org.geotools.data.Transaction;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.feature.FeatureTypes;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.feature.type.AttributeDescriptorImpl;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;

public class ShapefileDataStore implements DataStore, SimpleFeatureStore
{
    private final String _typeName;
    private final File _dbf;
    private Transaction _transaction = Transaction.AUTO_COMMIT;
    // null until read (or created); dispose() drops them
    private DBFField[] _fields;
    private Charset _charset;
    private SimpleFeatureType _schema;
    private List<SimpleFeature> _features;

    /** url: the shapefile (e.g. file:/data/xs.shp); its table is xs.dbf beside it. */
    public ShapefileDataStore(URL url) throws IOException
    {
        File file;
        try
        {
            file = new File(url.toURI());
        }
        catch (URISyntaxException e)
        {
            throw new IOException(e);
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        _typeName = dot > 0 ? name.substring(0, dot) : name;
        _dbf = new File(file.getParentFile(), _typeName + ".dbf");
    }

    @Override
    public String[] getTypeNames() throws IOException
    {
        return new String[] {_typeName};
    }

    @Override
    public SimpleFeatureType getSchema(String typeName) throws IOException
    {
        load();
        return _schema;
    }

    /** Every column becomes a character field of the column's length. */
    @Override
    public void createSchema(SimpleFeatureType type) throws IOException
    {
        List<AttributeDescriptor> descriptors = type.getAttributeDescriptors();
        _fields = new DBFField[descriptors.size()];
        for (int i = 0; i < _fields.length; i++)
        {
            AttributeDescriptor descriptor = descriptors.get(i);
            // GeoTools picks each .dbf field type from the attribute's binding, for example a
            // numeric field for Integer or Double; these descriptors keep only a name and a
            // length, so a character field is all that can be written.
            _fields[i] = new DBFField(descriptor.getLocalName(), DBFDataType.CHARACTER, FeatureTypes.getFieldLength(descriptor));
        }
        _schema = type;
        _features = new ArrayList<>();
        save();
    }

    @Override
    public SimpleFeatureSource getFeatureSource(String typeName) throws IOException
    {
        // This store is itself the source, so setTransaction on it changes the store's own
        // transaction for every caller; in GeoTools each source is a separate object with its own
        // transaction.
        return this;
    }

    /** The writer saves on close what write() kept, whatever the transaction (the code uses AUTO_COMMIT). */
    @Override
    public FeatureWriter<SimpleFeatureType, SimpleFeature> getFeatureWriter(String typeName, Transaction transaction) throws IOException
    {
        load();
        return new Writer();
    }

    @Override
    public void dispose()
    {
        _fields = null;
        _charset = null;
        _schema = null;
        _features = null;
    }

    @Override
    public SimpleFeatureCollection getFeatures() throws IOException
    {
        load();
        return new ListFeatureCollection(_schema, new ArrayList<>(_features));
    }

    @Override
    public SimpleFeatureCollection getFeatures(Query query) throws IOException
    {
        load();
        String[] names = query.getPropertyNames();
        SimpleFeatureTypeBuilder typeBuilder = new SimpleFeatureTypeBuilder();
        typeBuilder.setName(_typeName);
        typeBuilder.setCRS(_schema.getCoordinateReferenceSystem());
        for (String name : names)
        {
            AttributeDescriptor descriptor = _schema.getDescriptor(name);
            if (descriptor == null)
            {
                throw new IOException("No attribute " + name + " in " + _dbf);
            }
            typeBuilder.add(descriptor);
        }
        SimpleFeatureType type = typeBuilder.buildFeatureType();
        SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);
        List<SimpleFeature> features = new ArrayList<>();
        for (SimpleFeature feature : _features)
        {
            for (String name : names)
            {
                builder.add(feature.getAttribute(name));
            }
            features.add(builder.buildFeature(null));
        }
        return new ListFeatureCollection(type, features);
    }

    @Override
    public void setTransaction(Transaction transaction)
    {
        _transaction = transaction;
    }

    /** The features' values are taken in this store's column order. */
    @Override
    public void addFeatures(SimpleFeatureCollection collection) throws IOException
    {
        // In GeoTools this returns the ids of the added features; here nothing is returned.
        load();
        List<SimpleFeature> added = new ArrayList<>();
        SimpleFeatureIterator iterator = collection.features();
        while (iterator.hasNext())
        {
            added.add(iterator.next());
        }
        iterator.close();
        if (_transaction instanceof DefaultTransaction)
        {
            ((DefaultTransaction) _transaction).onCommit(() ->
            {
                _features.addAll(added);
                save();
            });
        }
        else
        {
            _features.addAll(added);
            save();
        }
    }

    private void load() throws IOException
    {
        if (_features != null)
        {
            return;
        }
        try (InputStream in = new FileInputStream(_dbf))
        {
            DBFReader reader = new DBFReader(in);
            SimpleFeatureTypeBuilder typeBuilder = new SimpleFeatureTypeBuilder();
            typeBuilder.setName(_typeName);
            DBFField[] fields = new DBFField[reader.getFieldCount()];
            for (int i = 0; i < fields.length; i++)
            {
                fields[i] = reader.getField(i);
                typeBuilder.add(new AttributeDescriptorImpl(fields[i].getName(), fields[i].getLength()));
            }
            SimpleFeatureType schema = typeBuilder.buildFeatureType();
            SimpleFeatureBuilder builder = new SimpleFeatureBuilder(schema);
            List<SimpleFeature> features = new ArrayList<>();
            Object[] row;
            while ((row = reader.nextRecord()) != null)
            {
                for (Object value : row)
                {
                    builder.add(value);
                }
                features.add(builder.buildFeature(null));
            }
            _charset = reader.getCharset();
            _fields = fields;
            _schema = schema;
            _features = features;
        }
        catch (DBFException e)
        {
            throw new IOException(_dbf + ": " + e.getMessage(), e);
        }
    }

    private void save() throws IOException
    {
        try (OutputStream out = new FileOutputStream(_dbf))
        {
            DBFWriter writer = _charset != null ? new DBFWriter(out, _charset) : new DBFWriter(out);
            writer.setFields(_fields);
            for (SimpleFeature feature : _features)
            {
                List<Object> values = feature.getAttributes();
                Object[] row = new Object[_fields.length];
                for (int i = 0; i < row.length; i++)
                {
                    Object value = values.get(i);
                    row[i] = value != null && _fields[i].getType() == DBFDataType.CHARACTER ? value.toString() : value;
                }
                writer.addRecord(row);
            }
            writer.close();
        }
        catch (DBFException e)
        {
            throw new IOException(_dbf + ": " + e.getMessage(), e);
        }
    }

    private SimpleFeature copy(SimpleFeature feature)
    {
        SimpleFeatureBuilder builder = new SimpleFeatureBuilder(_schema);
        for (Object value : feature.getAttributes())
        {
            builder.add(value);
        }
        return builder.buildFeature(null);
    }

    /**
     * In GeoTools a FeatureWriter also has remove() and hands back a new blank feature to append
     * once no rows remain; this writer only walks and rewrites existing rows, and next() past the
     * end throws.
     */
    private class Writer implements FeatureWriter<SimpleFeatureType, SimpleFeature>
    {
        private int _index = -1;
        private SimpleFeature _current;
        private boolean _written;

        @Override
        public boolean hasNext() throws IOException
        {
            return _index + 1 < _features.size();
        }

        /** A copy: its changes reach the store only through write(). */
        @Override
        public SimpleFeature next() throws IOException
        {
            if (!hasNext())
            {
                throw new NoSuchElementException();
            }
            _index++;
            _current = copy(_features.get(_index));
            return _current;
        }

        @Override
        public void write() throws IOException
        {
            _features.set(_index, _current);
            _written = true;
        }

        @Override
        public void close() throws IOException
        {
            if (_written)
            {
                save();
            }
        }
    }
}
