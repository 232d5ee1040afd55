/*
 * Replacement for the framework's DSS file manager (working, without the DSS format): each
 * paired-data record is kept under its pathname in a plain text file at pdc.fileName; writing a
 * pathname again (ignoring case) replaces that record. One record:
 *   PATHNAME=/A/B/C/D/E/F/
 *   XUNITS=StructureID
 *   YUNITS=Dollars
 *   YPARAMETER=currency
 *   LABELSUSED=false
 *   CURVES=1
 *   ORDINATES=2
 *   1.0<TAB>500.0        (x, then y of each curve)
 *   2.0<TAB>-Infinity
 *   END
 */
package com.rma.io;

import hec.heclib.dss.DSSPathname;
import hec.io.PairedDataContainer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each paired-data record as a block of plain text lines in the file named by pdc.fileName,
 * whereas the HEC-DSS library's file manager stores records in binary DSS files. Files written
 * here therefore cannot be opened as DSS files, and real DSS files cannot be read here. Each write
 * rebuilds the whole text file, and both write and read match pathnames ignoring case.
 */
public class DssFileManagerImpl
{
    private static final DssFileManagerImpl INSTANCE = new DssFileManagerImpl();
    private static final String PATHNAME = "PATHNAME=";
    private static final String END = "END";

    public static DssFileManagerImpl getDssFileManager()
    {
        return INSTANCE;
    }

    /**
     * Stores the record under pdc.fullName in the file pdc.fileName; 0 when written, -1 when the
     * file could not be read or written.
     */
    public synchronized int write(PairedDataContainer pdc)
    {
        try
        {
            File file = new File(pdc.fileName);
            List<String> lines = new ArrayList<>();
            List<List<String>> records = readRecords(file);
            boolean replaced = false;
            for(List<String> rec : records)
            {
                if(isRecord(rec, pdc.fullName))
                {
                    lines.addAll(format(pdc));
                    replaced = true;
                }
                else
                {
                    lines.addAll(rec);
                }
            }
            if(!replaced)
                lines.addAll(format(pdc));
            if(file.getAbsoluteFile().getParentFile() != null)
                file.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
            return 0;
        }
        catch(IOException e)
        {
            System.err.println("DssFileManagerImpl.write: " + e);
            return -1;
        }
    }

    /**
     * The record stored under the pathname (ignoring case) in the file, or null where there is
     * none.
     */
    public synchronized PairedDataContainer read(String fileName, String pathname) throws IOException
    {
        for(List<String> rec : readRecords(new File(fileName)))
        {
            if(isRecord(rec, pathname))
                return parse(fileName, rec);
        }
        return null;
    }

    private static List<List<String>> readRecords(File file) throws IOException
    {
        List<List<String>> records = new ArrayList<>();
        if(!file.exists())
            return records;
        List<String> rec = null;
        for(String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
        {
            if(line.startsWith(PATHNAME))
            {
                rec = new ArrayList<>();
                records.add(rec);
            }
            if(rec != null)
                rec.add(line);
            if(line.equals(END))
                rec = null;
        }
        return records;
    }

    private static boolean isRecord(List<String> rec, String pathname)
    {
        return rec.get(0).substring(PATHNAME.length()).equalsIgnoreCase(pathname);
    }

    private static List<String> format(PairedDataContainer pdc)
    {
        List<String> lines = new ArrayList<>();
        lines.add(PATHNAME + pdc.fullName);
        lines.add("XUNITS=" + pdc.xunits);
        lines.add("YUNITS=" + pdc.yunits);
        lines.add("YPARAMETER=" + pdc.yparameter);
        lines.add("LABELSUSED=" + pdc.labelsUsed);
        lines.add("CURVES=" + pdc.numberCurves);
        lines.add("ORDINATES=" + pdc.numberOrdinates);
        for(int i = 0; i < pdc.numberOrdinates; i++)
        {
            StringBuilder line = new StringBuilder().append(pdc.xOrdinates[i]);
            for(int c = 0; c < pdc.numberCurves; c++)
                line.append('\t').append(pdc.yOrdinates[c][i]);
            lines.add(line.toString());
        }
        lines.add(END);
        return lines;
    }

    private static PairedDataContainer parse(String fileName, List<String> rec)
    {
        PairedDataContainer pdc = new PairedDataContainer();
        pdc.fileName = fileName;
        pdc.fullName = value(rec, 0);
        pdc.xunits = value(rec, 1);
        pdc.yunits = value(rec, 2);
        pdc.yparameter = value(rec, 3);
        pdc.labelsUsed = Boolean.parseBoolean(value(rec, 4));
        pdc.numberCurves = Integer.parseInt(value(rec, 5));
        pdc.numberOrdinates = Integer.parseInt(value(rec, 6));
        pdc.xOrdinates = new double[pdc.numberOrdinates];
        pdc.yOrdinates = new double[pdc.numberCurves][pdc.numberOrdinates];
        for(int i = 0; i < pdc.numberOrdinates; i++)
        {
            String[] v = rec.get(7 + i).split("\t");
            pdc.xOrdinates[i] = Double.parseDouble(v[0]);
            for(int c = 0; c < pdc.numberCurves; c++)
                pdc.yOrdinates[c][i] = Double.parseDouble(v[c + 1]);
        }
        DSSPathname path = new DSSPathname(pdc.fullName);
        pdc.watershed = path.aPart();
        pdc.location = path.bPart();
        pdc.other = path.dPart();
        pdc.version = path.fPart();
        return pdc;
    }

    private static String value(List<String> rec, int line)
    {
        String s = rec.get(line);
        return s.substring(s.indexOf('=') + 1);
    }
}
