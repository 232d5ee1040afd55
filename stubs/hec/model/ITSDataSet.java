/*
 * Stand-in for the library's time-series data set interface (plain).
 */
package hec.model;

import java.util.List;

public interface ITSDataSet
{
    List<TSRecord> getTSRecords();
}
