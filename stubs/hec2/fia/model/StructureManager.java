/*
 * Stand-in for the application's structure inventory (plain): its properties file names, under
 * "structures", a CSV file (relative to the inventory's file) of lines
 * id,name,x,y[,foundationHeight], with an optional header line starting with "id".
 */
package hec2.fia.model;

import com.rma.model.Manager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class StructureManager extends Manager
{
    private String _structuresPath;
    private final List<Structure> _structures = new ArrayList<>();

    @Override
    protected void readProperties(Properties props)
    {
        _structuresPath = props.getProperty("structures");
        _structures.clear();
        if(_structuresPath == null)
            return;
        File csv = resolve(_structuresPath);
        try
        {
            for(String line : Files.readAllLines(csv.toPath()))
            {
                if(line.isBlank() || line.trim().toLowerCase().startsWith("id"))
                    continue;
                String[] f = line.split(",", -1);
                double fh = f.length > 4 && !f[4].isBlank() ? Double.parseDouble(f[4].trim()) : 0;
                _structures.add(new Structure(Long.parseLong(f[0].trim()), f[1].trim(),
                    Double.parseDouble(f[2].trim()), Double.parseDouble(f[3].trim()), fh));
            }
        }
        catch(IOException e)
        {
            System.out.println("StructureManager: cannot read " + csv + ": " + e);
        }
    }

    @Override
    protected void writeProperties(Properties props)
    {
        if(_structuresPath != null)
            props.setProperty("structures", _structuresPath);
    }

    public int getObjectCount()
    {
        return _structures.size();
    }

    /**
     * The structure of that name, or null.
     */
    public Object getObject(String name)
    {
        for(Structure s : _structures)
        {
            if(s.getName().equals(name))
                return s;
        }
        return null;
    }

    /**
     * The structure of that id, or null.
     */
    public Object getObject(long id)
    {
        for(Structure s : _structures)
        {
            if(s.getId() == id)
                return s;
        }
        return null;
    }

    public String getStructName(int index)
    {
        return _structures.get(index).getName();
    }

    public String getStructNameAt(int index)
    {
        return getStructName(index);
    }

    public String getStructureName(int index)
    {
        return getStructName(index);
    }

    public long[] getIds()
    {
        return _structures.stream().mapToLong(Structure::getId).toArray();
    }

    public double[] getEastings()
    {
        return _structures.stream().mapToDouble(Structure::getX).toArray();
    }

    public double[] getNorthings()
    {
        return _structures.stream().mapToDouble(Structure::getY).toArray();
    }
}
