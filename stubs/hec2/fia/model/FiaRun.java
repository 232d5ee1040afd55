/*
 * Stand-in for the application's FIA run (plain): its project and output DSS file, and the input
 * time series it builds for the model.
 */
package hec2.fia.model;

import com.rma.model.Project;
import com.rma.model.TSDataSet;

import hec.model.AbstractTSRecord;
import hec.model.ITSDataSet;
import hec.model.TSRecord;

public class FiaRun
{
    private Project _project;
    private String _dssOutputFile;

    public Project getProject()
    {
        return _project;
    }

    public void setProject(Project project)
    {
        _project = project;
    }

    public String getDSSOutputFile()
    {
        return _dssOutputFile;
    }

    public void setDSSOutputFile(String file)
    {
        _dssOutputFile = file;
    }

    /**
     * A copy of each input record that has a DSS pathname, with its F part replaced by fpart and
     * its DSS file by filename.
     */
    protected ITSDataSet createInputTSData(ITSDataSet input, String filename, String fpart)
    {
        TSDataSet set = new TSDataSet();
        set.setProject(getProject());
        for(TSRecord rec : input.getTSRecords())
        {
            if(rec == null || rec.getDSSPathname() == null)
                continue;
            TSRecord newrec = set.createTSRecord(rec.getName(), rec.getParamName());
            String[] parts = AbstractTSRecord.parseDssPath(rec.getDSSPathname());
            parts[5] = fpart;
            newrec.setDSSPathname(parts);
            newrec.setDSSFilename(filename);
            set.getTSRecords().addElement(newrec);
        }
        return set;
    }
}
