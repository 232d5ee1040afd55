/*
 * Stand-in for the framework's time-series data set (plain): the records it is given.
 */
package com.rma.model;

import hec.model.ITSDataSet;
import hec.model.TSRecord;

import java.util.Vector;

public class TSDataSet implements ITSDataSet
{
    private final Vector<TSRecord> _records = new Vector<>();
    private Project _project;

    public void setProject(Project project)
    {
        _project = project;
    }

    /**
     * A new record; it joins the set only when added to getTSRecords().
     */
    public TSRecord createTSRecord(String name, String paramName)
    {
        return new TSRecord(name, paramName);
    }

    @Override
    public Vector<TSRecord> getTSRecords()
    {
        return _records;
    }
}
