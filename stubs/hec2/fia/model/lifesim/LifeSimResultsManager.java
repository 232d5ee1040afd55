/*
 * Stand-in for the application's life loss results manager (plain): the rows of the
 * LifeSimResults_old.dbf set with setFile, found by structure id or by structure name (ignoring
 * case). The file is read on the first look-up and let go by close().
 */
package hec2.fia.model.lifesim;

import com.rma.model.Manager;

import hec.io.DBFDataStorage;
import hec.model.DataStruct;

import java.util.HashMap;
import java.util.Map;

public class LifeSimResultsManager extends Manager
{
    private DBFDataStorage _storage;
    private final Map<Integer, LifeSimModelResults> _byId = new HashMap<>();

    public LifeSimModelResults getLifeSimResults(int structureId)
    {
        load();
        return _byId.get(structureId);
    }

    public LifeSimModelResults getLifeSimResults(String structureName)
    {
        load();
        return (LifeSimModelResults) _storage.getObjectByName(structureName);
    }

    public void close()
    {
        if(_storage != null)
            _storage.workspaceClosing();
        _storage = null;
        _byId.clear();
    }

    private void load()
    {
        if(_storage != null)
            return;
        _storage = new DBFDataStorage(getFile(), LifeSimModelResults.class);
        _storage.init();
        for(DataStruct d : _storage.getObjectList(""))
            _byId.put(((LifeSimModelResults) d).getId(), (LifeSimModelResults) d);
    }
}
