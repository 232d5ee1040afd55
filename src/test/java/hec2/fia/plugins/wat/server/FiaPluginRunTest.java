/*
 * Tests FiaPluginRun.createInputTSData, which builds a new data set from the input records for a
 * run. It leaves out unusable records and may rewrite each record's DSS F part and file. rows
 * flattens the result into name|parameter|path|file strings, so each case fits in one assertion.
 */
package hec2.fia.plugins.wat.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rma.model.TSDataSet;

import hec.model.AbstractTSRecord;
import hec.model.TSRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Calls createInputTSData as the compute engine does on a run.
 */
class FiaPluginRunTest
{
    @Test
    void seriesTakeTheGivenFPartUpToItsLastColonAndTheRunsOutputFile()
    {
        // The record's F part a:b:3 has two colons. The given grp:FIA:Plan1, up to its last colon
        // (grp:FIA:), replaces a:b:, and the trailing 3 is kept. The file becomes the run's output
        // file run.dss, not in.dss or the out.dss argument.
        assertEquals(List.of("Flow|Q|/B/L/FLOW/01JAN2011/1HOUR/grp:FIA:3/|run.dss"),
            rows(input(record("Flow", "/B/L/FLOW/01JAN2011/1HOUR/a:b:3/", "in.dss")), "grp:FIA:Plan1"));
    }

    @Test
    void recordsWithoutPathAreLeftOutAndOthersKeepTheirFPart()
    {
        // This record has a file but no DSS path; it is dropped, and so is the null entry.
        TSRecord noPath = new TSRecord("None", "Q");
        noPath.setDSSFilename("in.dss");
        // one colon does not match the pattern; two colons do, but the given F part has none
        assertEquals(List.of("F1|Q|/A/B/C/D/E/F:fred/|a.dss", "F2|Q|/A/B/C/D/E/x:y:z/|out.dss"),
            rows(input(null, noPath, record("F1", "/A/B/C/D/E/F:fred/", "a.dss"), record("F2", "/A/B/C/D/E/x:y:z/", "b.dss")), "Plan1"));
    }

    private static TSDataSet input(TSRecord... records)
    {
        TSDataSet set = new TSDataSet();
        for(TSRecord rec : records)
            set.getTSRecords().add(rec);
        return set;
    }

    private static List<String> rows(TSDataSet input, String fpart)
    {
        FiaPluginRun run = new FiaPluginRun();
        // This is the file name the first test expects for records whose F part is rewritten.
        run.setDSSOutputFile("run.dss");
        List<String> rows = new ArrayList<>();
        for(TSRecord rec : run.createInputTSData(input, "out.dss", fpart).getTSRecords())
            rows.add(rec.getName() + "|" + rec.getParamName() + "|" + rec.getDSSPathname() + "|" + rec.getDSSFilename());
        return rows;
    }

    private static TSRecord record(String name, String path, String file)
    {
        TSRecord rec = new TSRecord(name, "Q");
        rec.setDSSPathname(AbstractTSRecord.parseDssPath(path));
        rec.setDSSFilename(file);
        return rec;
    }
}
