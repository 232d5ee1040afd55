/*
 * Stand-in for the application's cross-section set (plain): a manager whose properties file
 * names the cross-section shapefile (relative to the file's folder or absolute), e.g.
 *   name=River XS
 *   shapeFile=maps/xs.shp
 */
package hec2.fia.xsection.model;

import com.rma.model.Manager;

import java.io.File;
import java.util.Properties;

public class XSectionManager extends Manager
{
    private String _shapeFile;

    public boolean readData()
    {
        return loadData();
    }

    /**
     * The absolute path of the shapefile, or null when none is named.
     */
    public String getShapeFileName()
    {
        File file = resolve(_shapeFile);
        return file == null ? null : file.getPath();
    }

    @Override
    protected void readProperties(Properties props)
    {
        _shapeFile = props.getProperty("shapeFile");
    }

    @Override
    protected void writeProperties(Properties props)
    {
        if(_shapeFile != null)
            props.setProperty("shapeFile", _shapeFile);
    }
}
