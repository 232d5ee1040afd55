/*
 * Replacement for the DBF library's data storage (working): the rows of one .dbf file, read and
 * written through javadbf with the columns of the row class's mapping. init() reads the file
 * (none: no rows), storeObject keeps a row (replacing the row of the same name, ignoring case, or
 * else of the same id), save() writes the whole file, and workspaceClosing() writes what was
 * stored since the last save and lets the rows go. Numbers that are not finite are written as
 * empty fields; an empty field leaves the row's field at its default when read.
 */
package hec.io;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFRow;
import com.linuxense.javadbf.DBFWriter;

import hec.model.AbstractDBFObject;
import hec.model.DataStruct;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DBFDataStorage
{
    private final File _file;
    private final Class<? extends AbstractDBFObject> _rowClass;
    private final List<AbstractDBFObject> _rows = new ArrayList<>();
    private final Map<String, AbstractDBFObject> _byName = new HashMap<>();
    private List<DBFMappingClass.Entry> _entries;
    private List<Field> _fields;
    private boolean _stored;
    private int _maxId;

    public DBFDataStorage(File file, Class<? extends AbstractDBFObject> rowClass)
    {
        _file = file;
        _rowClass = rowClass;
    }

    /**
     * Reads the rows of the file; columns of the mapping that the file lacks keep their defaults.
     */
    public void init()
    {
        _rows.clear();
        _byName.clear();
        _stored = false;
        _maxId = 0;
        if(!_file.exists())
            return;
        mapping();
        try(DBFReader reader = new DBFReader(new FileInputStream(_file)))
        {
            Set<String> columns = new HashSet<>();
            for(int i = 0; i < reader.getFieldCount(); i++)
                columns.add(reader.getField(i).getName().toUpperCase(Locale.ROOT));
            DBFRow row;
            while((row = reader.nextRow()) != null)
            {
                AbstractDBFObject obj = newRow();
                for(int i = 0; i < _entries.size(); i++)
                {
                    String col = _entries.get(i)._columnName;
                    if(!columns.contains(col.toUpperCase(Locale.ROOT)))
                        continue;
                    Object value = toFieldType(row.getObject(col), _fields.get(i).getType());
                    if(value != null)
                        obj.setFieldObject(_fields.get(i), value);
                }
                obj.setModified(false);
                _rows.add(obj);
                index(obj);
            }
        }
        catch(IOException e)
        {
            throw new UncheckedIOException("Cannot read " + _file, e);
        }
    }

    public int getObjectCount()
    {
        return _rows.size();
    }

    /**
     * The rows. The code only passes "" (all rows), which is the only filter evaluated here.
     */
    public DataStruct[] getObjectList(String filter)
    {
        return _rows.toArray(new DataStruct[0]);
    }

    /**
     * The row of that name, ignoring case, or null.
     */
    public DataStruct getObjectByName(String name)
    {
        return name == null ? null : _byName.get(name.toUpperCase(Locale.ROOT));
    }

    /**
     * Keeps the row: it replaces the row of the same name (or, without a name, of the same id),
     * taking its id when it has none, or else is added with the next free id when it has none.
     */
    public void storeObject(DataStruct obj)
    {
        AbstractDBFObject row = (AbstractDBFObject) obj;
        AbstractDBFObject same = (AbstractDBFObject) getObjectByName(row.getName());
        if(same != row)
        {
            int idx = -1;
            for(int i = 0; i < _rows.size() && idx < 0; i++)
            {
                AbstractDBFObject r = _rows.get(i);
                if(r == row || r == same
                    || same == null && row.getName() == null && row.getId() > 0 && r.getId() == row.getId())
                    idx = i;
            }
            if(idx >= 0)
            {
                if(row.getId() <= 0)
                    row.setId(_rows.get(idx).getId());
                _rows.set(idx, row);
            }
            else
            {
                if(row.getId() <= 0)
                    row.setId(_maxId + 1);
                _rows.add(row);
            }
            index(row);
        }
        _stored = true;
    }

    /**
     * Writes every row to the file; false when it cannot be written.
     */
    public boolean save()
    {
        mapping();
        DBFField[] fields = new DBFField[_entries.size()];
        for(int i = 0; i < fields.length; i++)
        {
            DBFMappingClass.Entry e = _entries.get(i);
            fields[i] = e._type == 'C' ? new DBFField(e._columnName, DBFDataType.CHARACTER, e._size)
                : new DBFField(e._columnName, DBFDataType.fromCode(e._type), e._size, e._decimals);
        }
        File dir = _file.getAbsoluteFile().getParentFile();
        if(dir != null)
            dir.mkdirs();
        try(DBFWriter writer = new DBFWriter(new FileOutputStream(_file)))
        {
            writer.setFields(fields);
            for(AbstractDBFObject row : _rows)
            {
                Object[] values = new Object[fields.length];
                for(int i = 0; i < values.length; i++)
                    values[i] = toColumnValue(row.getFieldObject(_fields.get(i)), _entries.get(i)._type);
                writer.addRecord(values);
                row.setModified(false);
            }
        }
        catch(IOException | DBFException e)
        {
            System.err.println("DBFDataStorage.save: cannot write " + _file + ": " + e);
            return false;
        }
        _stored = false;
        return true;
    }

    /**
     * Writes what was stored or modified since the last save, then lets the rows go.
     */
    public void workspaceClosing()
    {
        boolean modified = _stored;
        for(AbstractDBFObject row : _rows)
            modified |= row.isModified();
        if(modified)
            save();
        _rows.clear();
        _byName.clear();
    }

    private void index(AbstractDBFObject row)
    {
        _maxId = Math.max(_maxId, row.getId());
        if(row.getName() != null)
            _byName.put(row.getName().toUpperCase(Locale.ROOT), row);
    }

    private AbstractDBFObject newRow()
    {
        try
        {
            return _rowClass.getDeclaredConstructor().newInstance();
        }
        catch(ReflectiveOperationException e)
        {
            throw new IllegalStateException("Cannot create a " + _rowClass.getName(), e);
        }
    }

    /**
     * The mapping's entries and the row class's fields they name.
     */
    private void mapping()
    {
        if(_entries != null)
            return;
        _entries = newRow().getDbfMap().getEntries();
        _fields = new ArrayList<>();
        for(DBFMappingClass.Entry e : _entries)
            _fields.add(findField(e._fieldName));
    }

    private Field findField(String name)
    {
        for(Class<?> c = _rowClass; c != null; c = c.getSuperclass())
        {
            try
            {
                return c.getDeclaredField(name);
            }
            catch(NoSuchFieldException e)
            {
                // look in the superclass
            }
        }
        throw new IllegalStateException(_rowClass.getName() + " has no field " + name);
    }

    private static Object toFieldType(Object value, Class<?> type)
    {
        if(value == null || type == String.class)
            return value == null ? null : value.toString();
        if(type == boolean.class || type == Boolean.class)
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
        Number n = value instanceof Number ? (Number) value : Double.valueOf(value.toString().trim());
        if(type == int.class || type == Integer.class)
            return n.intValue();
        if(type == long.class || type == Long.class)
            return n.longValue();
        if(type == float.class || type == Float.class)
            return n.floatValue();
        if(type == short.class || type == Short.class)
            return n.shortValue();
        return n.doubleValue();
    }

    private static Object toColumnValue(Object value, char type)
    {
        if(type == 'C')
            return value == null ? null : value.toString();
        if(value instanceof Number)
        {
            double d = ((Number) value).doubleValue();
            return Double.isFinite(d) ? (Object) d : null;
        }
        return value;
    }
}
