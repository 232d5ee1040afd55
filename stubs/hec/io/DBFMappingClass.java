/*
 * Replacement for the DBF library's mapping (working): which field of a row object goes into which
 * column of its .dbf file, with the column's dBase type, size and decimals.
 */
package hec.io;

import hec.io.dbf.annotations.Column;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DBFMappingClass
{
    private final List<Entry> _entries = new ArrayList<>();

    /**
     * The mapping of the @Column fields that the class itself declares, in declaration order.
     */
    public static DBFMappingClass createMappingClass(Class<?> rowClass)
    {
        DBFMappingClass map = new DBFMappingClass();
        for(Field f : rowClass.getDeclaredFields())
        {
            Column col = f.getAnnotation(Column.class);
            if(col != null)
                map._entries.add(new Entry(f.getName(), col.name(), col.fieldType(), col.fieldSize(), col.numDecimal()));
        }
        return map;
    }

    /**
     * Maps a field to a column. The index arguments (tag, key and filter expressions, flags)
     * describe an index file, which this replacement does not keep.
     */
    public void addDbfMap(String fieldName, String columnName, char type, int size, int decimals,
        boolean allowNull, String indexTag, String indexKey, String indexFilter, byte indexFlags,
        boolean indexOption)
    {
        _entries.add(new Entry(fieldName, columnName, type, size, decimals));
    }

    /**
     * As above, with a description of the column.
     */
    public void addDbfMap(String fieldName, String columnName, String description, char type,
        int size, int decimals, boolean allowNull, String indexTag, String indexKey,
        String indexFilter, byte indexFlags, boolean indexOption)
    {
        _entries.add(new Entry(fieldName, columnName, type, size, decimals));
    }

    /**
     * Appends the entries of another mapping.
     */
    public void add(DBFMappingClass other)
    {
        _entries.addAll(other._entries);
    }

    List<Entry> getEntries()
    {
        return _entries;
    }

    static final class Entry
    {
        final String _fieldName;
        final String _columnName;
        final char _type;
        final int _size;
        final int _decimals;

        Entry(String fieldName, String columnName, char type, int size, int decimals)
        {
            _fieldName = fieldName;
            _columnName = columnName;
            _type = type;
            _size = size;
            _decimals = decimals;
        }
    }
}
