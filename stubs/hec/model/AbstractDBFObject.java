/*
 * Replacement for the DBF library's row object (working): a row with an id and a name, whose
 * fields a DBFMappingClass maps to the columns of its .dbf file. By default the mapping is the ID
 * and NAME columns followed by the class's @Column fields; a subclass may build its own in
 * createMappingInfo.
 */
package hec.model;

import hec.io.DBFMappingClass;

import java.lang.reflect.Field;

public abstract class AbstractDBFObject implements DataStruct
{
    /** Index tags of the id and name columns. */
    public static final String ID_TAG = "ID_TAG";
    public static final String NAME_TAG = "NAME_TAG";

    /** Column names of the id and name, and the width of the name column. */
    protected String FD_ID = "ID";
    protected String FD_NAME = "NAME";
    protected int NAME_SIZE = 64;

    protected DBFMappingClass _dbfMap;

    private int _id;
    private String _name;
    private boolean _modified;

    public int getId()
    {
        return _id;
    }

    public void setId(int id)
    {
        _id = id;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public boolean isModified()
    {
        return _modified;
    }

    public void setModified(boolean modified)
    {
        _modified = modified;
    }

    /**
     * The mapping of this row's fields to columns, built by createMappingInfo on first use.
     */
    public DBFMappingClass getDbfMap()
    {
        if(_dbfMap == null)
            createMappingInfo();
        return _dbfMap;
    }

    protected void createMappingInfo()
    {
        _dbfMap = new DBFMappingClass();
        _dbfMap.addDbfMap("_id", FD_ID, 'N', 8, 0, false, ID_TAG, FD_ID, ".NOT. DELETED()", (byte) 20, false);
        _dbfMap.addDbfMap("_name", FD_NAME, "Name", 'C', NAME_SIZE, 0, true, NAME_TAG,
            "UPPER(" + FD_NAME + ")", ".NOT. DELETED()", (byte) 0, false);
        _dbfMap.add(DBFMappingClass.createMappingClass(getClass()));
    }

    /**
     * The value of the given field of this row (null when it cannot be read).
     */
    public Object getFieldObject(Field field)
    {
        try
        {
            field.setAccessible(true);
            return field.get(this);
        }
        catch(IllegalAccessException e)
        {
            return null;
        }
    }

    /**
     * Sets the given field of this row; false when the field cannot take the value.
     */
    public boolean setFieldObject(Field field, Object value)
    {
        try
        {
            field.setAccessible(true);
            field.set(this, value);
            return true;
        }
        catch(IllegalAccessException | IllegalArgumentException e)
        {
            return false;
        }
    }
}
