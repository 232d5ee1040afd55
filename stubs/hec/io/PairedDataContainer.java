/*
 * Replacement for the DSS library's paired-data record (working): the public fields that a
 * paired-data record is written from.
 */
package hec.io;

public class PairedDataContainer
{
    public String fileName;
    public String fullName;
    public String watershed;
    public String location;
    public String other;
    public String version;
    public int numberCurves;
    public int numberOrdinates;
    public boolean labelsUsed;
    public double[] xOrdinates;
    public double[][] yOrdinates;
    public String xunits;
    public String yunits;
    public String yparameter;
}
