/*
 * Stand-in for the application's configurations that read DSS time series (plain): the DSS
 * file and the E part of their pathnames, kept as the keys dssFile and ePart.
 */
package hec2.fia.inundationConfiguration.model;

import com.rma.io.RmaFile;

import java.util.Properties;

public abstract class AbstractDssInundationConfiguration extends InundationConfiguration
    implements DssInundationConfiguration
{
    private String _dssFile;
    private String _ePart;

    protected AbstractDssInundationConfiguration(String kind)
    {
        super(kind);
    }

    @Override
    public void setDssFilePath(RmaFile dssFile)
    {
        _dssFile = dssFile == null ? null : dssFile.getAbsolutePath();
    }

    public String getEPart()
    {
        return _ePart;
    }

    public void setEPart(String ePart)
    {
        _ePart = ePart;
    }

    @Override
    protected void readProperties(Properties props)
    {
        super.readProperties(props);
        _dssFile = props.getProperty("dssFile");
        _ePart = props.getProperty("ePart");
    }

    @Override
    protected void writeProperties(Properties props)
    {
        super.writeProperties(props);
        if(_dssFile != null)
            props.setProperty("dssFile", _dssFile);
        if(_ePart != null)
            props.setProperty("ePart", _ePart);
    }
}
