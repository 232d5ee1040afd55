/*
 * Replacement for the DBF library's data list (working): the rows of one .dbf file of a project,
 * reached through the DBFDataStorage that getDataStorage() gives for the file set with setFile.
 */
package hec.io;

import com.rma.io.RmaFile;
import com.rma.model.Project;

import hec.model.AbstractDBFObject;

public class DBFDataList
{
    private final Class<? extends AbstractDBFObject> _rowClass;
    private Project _project;
    private RmaFile _file;
    private DBFDataStorage _storage;

    protected DBFDataList(Class<? extends AbstractDBFObject> rowClass)
    {
        _rowClass = rowClass;
    }

    public void setProject(Project project)
    {
        _project = project;
    }

    public void setFile(RmaFile file)
    {
        _file = file;
    }

    /**
     * The storage of the file, created on the first call.
     */
    public DBFDataStorage getDataStorage()
    {
        if(_storage == null)
            _storage = new DBFDataStorage(_file, _rowClass);
        return _storage;
    }
}
