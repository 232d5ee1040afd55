package hec2.fia.plugins.wat.server;

import com.rma.io.DssFileManagerImpl;
import com.rma.io.RmaFile;
import com.rma.model.ComputeProgressListener;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.prep.PreparedGeometry;
import com.vividsolutions.jts.index.strtree.STRtree;
import hec.heclib.dss.DSSPathname;
import hec.io.PairedDataContainer;
import hec2.fia.model.TimeOfDay;
import hec2.fia.simulation.computation.output.SimulationOutputReader;
import hec2.fia.simulation.computation.output.SimulationOutputRecord;
import hec2.plugin.event.selection.RmiGraphicElementSelection;
import hec2.plugin.event.selection.RmiGraphicElementSelectionNotifier;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.plugin.java.AbstractJavaPluginServer;
import hec2.wat.plugin.java.impl.HecNfPlugin;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FiaPluginServer extends AbstractJavaPluginServer implements HecNfPlugin, IFiaPluginServer, FiaConvergenceVariablePluginServer,
        RmiGraphicElementSelection, RmiGraphicElementSelectionNotifier  {
    
    /**
     * Name is the key into boundaryDamage. The polygon is prepared because it is tested once for
     * every structure whose point falls inside its envelope.
     */
    private class PolygonBoundary {
        String name;
        PreparedGeometry polygon;
    }

    /**
     * Reads every structure record in outputDirectory and writes one paired-data record per metric
     * to outputDssFilePath, with x = structure sequence number. It then writes one single-ordinate
     * record per boundary and damage type. It returns true only when the last DSS write returns 0.
     * Earlier non-zero codes are only logged.
     */
    private boolean writeDssOutput(ModelAlternative modelAlt, String fpart, ComputeProgressListener computeListener, String outputDirectory, String outputDssFilePath,  List<PolygonBoundary> boundaries) throws IOException {
        String dir = outputDirectory;
        RmaFile file = new RmaFile(dir);
        // A missing directory fails before any DSS record is written, so no partial output exists
        // in that case.
        if (!file.exists()) {
            throw new IOException("Fia output diectory: " + outputDirectory + ".\nDoes not exist.  Can't summarize results into DSS output");
        }



        SimulationOutputReader reader = new SimulationOutputReader(file);
        // Every boundary is inserted before the first query. A JTS STRtree builds itself on the
        // first query and rejects inserts after that.
        STRtree boundaryIndex = new STRtree();
        Map<String, Map<String, BoundaryDamage>> boundaryDamage = new HashMap<>();
            for (PolygonBoundary boundary : boundaries) {
                // The tree is keyed on the polygon's bounding box, so a query only narrows
                // candidates. The contains test below decides membership.
                boundaryIndex.insert(boundary.polygon.getGeometry().getEnvelopeInternal(), boundary);
                // map of damage type -> accumulated boundary damage
                Map<String, BoundaryDamage> damageMap = new HashMap<>();
                // Day and night population share E part and parameter. Their DSS pathnames stay
                // distinct because the C part includes the map key.
                damageMap.put("PopulationAtRiskDay", new BoundaryDamage("Population At Risk","Population At Risk","People"));
                damageMap.put("PopulationAtRiskNight", new BoundaryDamage("Population At Risk","Population At Risk","People"));
                damageMap.put("TotalLifeLoss", new BoundaryDamage("Total Life Loss","LifeLoss","People"));
                damageMap.put("TotalDamage", new BoundaryDamage("Total Damage","Currency","Dollars"));
                damageMap.put("LOLO65DAY", new BoundaryDamage("Life Loss","LifeLoss","People"));
                damageMap.put("LOLU65DAY", new BoundaryDamage("Life Loss","LifeLoss","People"));
                damageMap.put("LOLO65NIGHT", new BoundaryDamage("Life Loss","LifeLoss","People"));
                damageMap.put("LOLU65NIGHT", new BoundaryDamage("Life Loss","LifeLoss","People"));
                // Boundaries with the same name share one accumulator map. Structures falling in
                // either polygon add to the same totals and produce only one set of records.
                boundaryDamage.put(boundary.name, damageMap);
            }
        
        // Failures while iterating records happen outside the try block below, so they propagate
        // to the caller instead of being logged.
        Iterator<SimulationOutputRecord> iterator = reader.getIterator();

        int length = 0;
        GeometryFactory gf = new GeometryFactory();
            List<Geometry> damageLocation = new ArrayList<>();
            List<Double> totalDamage = new ArrayList<>();
            List<Double> populationAtRiskDay = new ArrayList<>();
            List<Double> populationAtRiskNight = new ArrayList<>();
            List<Double> populationOver65DayLifeLoss = new ArrayList<>();
            List<Double> populationUnder65DayLifeLoss = new ArrayList<>();
            List<Double> populationOver65NightLifeLoss = new ArrayList<>();
            List<Double> populationUnder65NightLifeLoss = new ArrayList<>();
            List<Double> populationTotalLifeLoss = new ArrayList<>();
            // All per-structure lists grow in lockstep, one entry per record, so index i refers to
            // the same structure in every list.
            List<Double> id = new ArrayList<>();
        while (iterator.hasNext()) {
            SimulationOutputRecord next = iterator.next();
                // Easting is x and northing is y. The point is tested against the boundary
                // polygons with no transformation, so both must use the same coordinate system.
                Point p = gf.createPoint(new Coordinate(next.getEasting(), next.getNorthing()));
                damageLocation.add(p);
                // Total damage is car + content + other + structure damage for this record.
                double td = sum(next.getCarDamage(), sum(next.getContentDamage(), sum(next.getOtherDamage(), next.getStructureDamage())));
                totalDamage.add(td);
                // TWO_PM supplies every "day" value and TWO_AM every "night" value.
                double popAtRiskDay = sum(next.getPopulationOver65(TimeOfDay.TWO_PM), next.getPopulationUnder65(TimeOfDay.TWO_PM));
                double popAtRiskNight = sum(next.getPopulationOver65(TimeOfDay.TWO_AM), next.getPopulationUnder65(TimeOfDay.TWO_AM));
                double popOver65Day = sum(next.getLifeLossEvacuatingOver65(TimeOfDay.TWO_PM), next.getLifeLossNotMobilizedOver65(TimeOfDay.TWO_PM));
                double popUnder65Day = sum(next.getLifeLossEvacuatingUnder65(TimeOfDay.TWO_PM), next.getLifeLossNotMobilizedUnder65(TimeOfDay.TWO_PM));
                double popOver65Night = sum(next.getLifeLossEvacuatingOver65(TimeOfDay.TWO_AM), next.getLifeLossNotMobilizedOver65(TimeOfDay.TWO_AM));
                double popUnder65Night = sum(next.getLifeLossEvacuatingUnder65(TimeOfDay.TWO_AM), next.getLifeLossNotMobilizedUnder65(TimeOfDay.TWO_AM));
                // Total life loss adds all four age/time groups. For example, day 0.5 + 0.2 and
                // night 1.0 + 0.3 give 2.0.
                double totalLifeLoss = sum(popOver65Day, sum(popUnder65Day, sum(popOver65Night, popUnder65Night)));
                populationOver65DayLifeLoss.add(popOver65Day);
                populationUnder65DayLifeLoss.add(popUnder65Day);
                populationOver65NightLifeLoss.add(popOver65Night);
                populationUnder65NightLifeLoss.add(popUnder65Night);
                populationTotalLifeLoss.add(totalLifeLoss);
                populationAtRiskDay.add(sum(next.getPopulationOver65(TimeOfDay.TWO_PM), next.getPopulationUnder65(TimeOfDay.TWO_PM)));
                populationAtRiskNight.add(sum(next.getPopulationOver65(TimeOfDay.TWO_AM), next.getPopulationUnder65(TimeOfDay.TWO_AM)));
                // Incrementing before adding makes ids 1-based: the third record gets x = 3.0. The
                // id is record order in the output, not an identifier read from the record.
                length++;
                id.add((double)length);


                // Candidate boundaries whose envelope covers the point. The result list may be
                // empty, and then the structure counts toward no boundary.
                List query = boundaryIndex.query(p.getEnvelopeInternal());
                for (Object object : query) {
                    PolygonBoundary b=(PolygonBoundary)object;
                    // A point lying exactly on a polygon edge is not contained, so that structure
                    // is left out of every boundary total.
                    if (b.polygon.contains(p)){
                        Map<String, BoundaryDamage> damageMap = boundaryDamage.get(b.name);
                        damageMap.get("PopulationAtRiskDay").damage=sum(damageMap.get("PopulationAtRiskDay").damage,popAtRiskDay);
                        damageMap.get("PopulationAtRiskNight").damage=sum(damageMap.get("PopulationAtRiskNight").damage,popAtRiskNight);
                        damageMap.get("TotalDamage").damage=sum(damageMap.get("TotalDamage").damage,td);
                        damageMap.get("TotalLifeLoss").damage=sum(damageMap.get("TotalLifeLoss").damage,totalLifeLoss);
                        damageMap.get("LOLO65DAY").damage=sum(damageMap.get("LOLO65DAY").damage,popOver65Day);
                        damageMap.get("LOLU65DAY").damage=sum(damageMap.get("LOLU65DAY").damage,popUnder65Day);
                        damageMap.get("LOLO65NIGHT").damage=sum(damageMap.get("LOLO65NIGHT").damage,popOver65Night);
                        damageMap.get("LOLU65NIGHT").damage=sum(damageMap.get("LOLU65NIGHT").damage,popUnder65Night);
                        // Each structure is credited to at most one boundary. Where polygons
                        // overlap, the first containing candidate returned by the query takes it.
                        break;
                    }
                }
            }
            // no records: write a single placeholder ordinate
            if (length==0){                
                // With no records, each series still gets exactly one ordinate. id.get(0) then
                // always exists for the boundary records written below, which use it as their x
                // value.
                length=1;
                totalDamage.add(Double.NEGATIVE_INFINITY);
                populationAtRiskDay.add(Double.NEGATIVE_INFINITY);
                populationAtRiskNight.add(Double.NEGATIVE_INFINITY);
                populationOver65DayLifeLoss.add(Double.NEGATIVE_INFINITY);
                populationUnder65DayLifeLoss.add(Double.NEGATIVE_INFINITY);
                populationOver65NightLifeLoss.add(Double.NEGATIVE_INFINITY);
                populationUnder65NightLifeLoss.add(Double.NEGATIVE_INFINITY);
                populationTotalLifeLoss.add(Double.NEGATIVE_INFINITY);
                id.add(Double.NEGATIVE_INFINITY);
            }

            int rv = 0;
            // Any exception from here on stops the remaining writes and returns false. Records
            // already written stay in the file.
            try {
                PairedDataContainer pdc = new PairedDataContainer();
                pdc.fileName = outputDssFilePath;
                DSSPathname pathname = new DSSPathname();
                pathname.setBPart(modelAlt.getName());
                pathname.setCPart("StructureId-Damage");
                pathname.setEPart("Total Damage");
                pathname.setFPart(fpart);
                pdc.fullName = pathname.getPathname();          
                // One container is reused for every record. Each block resets the counts, both
                // ordinate arrays, the units and the parameter so that nothing carries over from
                // the previous write.
                pdc.numberCurves = 1;
                pdc.numberOrdinates = length;
                pdc.labelsUsed = false;
                pdc.xOrdinates = new double[length];
                pdc.yOrdinates = new double[1][length];

                pdc.xunits = "StructureID";
                pdc.yunits = "Dollars";
                pdc.yparameter = "currency";

                pdc.fullName = pathname.pathname();
                pdc.watershed = pathname.aPart();
                pdc.location = pathname.bPart();
                pdc.other = pathname.dPart();
                pdc.version = pathname.fPart();
                // x and y arrays are both sized to length, which covers every list because the
                // lists grew together.
                for (int i = 0; i < length; i++) {
                    pdc.yOrdinates[0][i] = totalDamage.get(i);
                    pdc.xOrdinates[i] = id.get(i);    
                }
                // A non-zero return code is logged and the remaining records are still written.
                rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                if (rv != 0) {
                    computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA Structure compute totals");
                    System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA Structure compute totals");
                }
                
                pathname = new DSSPathname();
                pathname.setBPart(modelAlt.getName());
                pathname.setCPart("StructureId-Population At Risk Day");
                pathname.setEPart("Population At Risk");
                pathname.setFPart(fpart);
                pdc.fullName = pathname.getPathname();

                pdc.numberCurves = 1;
                pdc.numberOrdinates = length;
                pdc.labelsUsed = false;
                pdc.xOrdinates = new double[length];
                pdc.yOrdinates = new double[1][length];

                pdc.xunits = "StructureID";
                pdc.yunits = "People";
                pdc.yparameter = "Population At Risk";

                pdc.fullName = pathname.pathname();
                pdc.watershed = pathname.aPart();
                pdc.location = pathname.bPart();
                pdc.other = pathname.dPart();
                pdc.version = pathname.fPart();
                for (int i = 0; i < length; i++) {
                    pdc.yOrdinates[0][i] = populationAtRiskDay.get(i);
                    pdc.xOrdinates[i] = id.get(i);
                }
                rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                if (rv != 0) {
                    computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA Structure Population At Risk Day");
                    System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA Structure Population At Risk Day");
                }

                pathname = new DSSPathname();
                pathname.setBPart(modelAlt.getName());
                pathname.setCPart("StructureId-Population At Risk Night");
                pathname.setEPart("Population At Risk");
                pathname.setFPart(fpart);
                pdc.fullName = pathname.getPathname();

                pdc.numberCurves = 1;
                pdc.numberOrdinates = length;
                pdc.labelsUsed = false;
                pdc.xOrdinates = new double[length];
                pdc.yOrdinates = new double[1][length];

                pdc.xunits = "StructureID";
                pdc.yunits = "People";
                pdc.yparameter = "Population At Risk";

                pdc.fullName = pathname.pathname();
                pdc.watershed = pathname.aPart();
                pdc.location = pathname.bPart();
                pdc.other = pathname.dPart();
                pdc.version = pathname.fPart();
                for (int i = 0; i < length; i++) {
                    pdc.yOrdinates[0][i] = populationAtRiskNight.get(i);
                    pdc.xOrdinates[i] = id.get(i);    
                }
                rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                if (rv != 0) {
                    computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA Structure Population At Risk Night");
                    System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA Structure Population At Risk Night");
                }

                pathname = new DSSPathname();
                pathname.setBPart(modelAlt.getName());
                pathname.setCPart("StructureId-LOL");
                pathname.setEPart("Life Loss");
                pathname.setFPart(fpart);
                pdc.fullName = pathname.getPathname();

                pdc.numberCurves = 1;
                pdc.numberOrdinates = length;
                pdc.labelsUsed = false;
                pdc.xOrdinates = new double[length];
                pdc.yOrdinates = new double[1][length];

                pdc.xunits = "StructureID";
                pdc.yunits = "People";
                pdc.yparameter = "LifeLoss";

                pdc.fullName = pathname.pathname();
                pdc.watershed = pathname.aPart();
                pdc.location = pathname.bPart();
                pdc.other = pathname.dPart();
                pdc.version = pathname.fPart();
                for (int i = 0; i < length; i++) {
                    pdc.yOrdinates[0][i] = populationTotalLifeLoss.get(i);
                    pdc.xOrdinates[i] = id.get(i);
                }
                rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                if (rv != 0) {
                    computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA Structure Total Life Loss");
                    System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA Structure Total Life Loss");
                }

                pathname = new DSSPathname();
                pathname.setBPart(modelAlt.getName());
                pathname.setCPart("StructureId-LOLO65DAY");
                pathname.setEPart("Life Loss");
                pathname.setFPart(fpart);
                pdc.fullName = pathname.getPathname();

                pdc.numberCurves = 1;
                pdc.numberOrdinates = length;
                pdc.labelsUsed = false;
                pdc.xOrdinates = new double[length];
                pdc.yOrdinates = new double[1][length];

                pdc.xunits = "StructureID";
                pdc.yunits = "People";
                pdc.yparameter = "LifeLoss";

                pdc.fullName = pathname.pathname();
                pdc.watershed = pathname.aPart();
                pdc.location = pathname.bPart();
                pdc.other = pathname.dPart();
                pdc.version = pathname.fPart();
                for (int i = 0; i < length; i++) {
                    pdc.yOrdinates[0][i] = populationOver65DayLifeLoss.get(i);
                    pdc.xOrdinates[i] = id.get(i);
                }
                rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                if (rv != 0) {
                    computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA Structure People Over65 Day Life Loss");
                    System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA Structure People Over65 Day Life Loss");
                }

                pathname = new DSSPathname();
                pathname.setBPart(modelAlt.getName());
                pathname.setCPart("StructureId-LOLU65DAY");
                pathname.setEPart("Life Loss");
                pathname.setFPart(fpart);
                pdc.fullName = pathname.getPathname();

                pdc.numberCurves = 1;
                pdc.numberOrdinates = length;
                pdc.labelsUsed = false;
                pdc.xOrdinates = new double[length];
                pdc.yOrdinates = new double[1][length];

                pdc.xunits = "StructureID";
                pdc.yunits = "People";
                pdc.yparameter = "LifeLoss";

                pdc.fullName = pathname.pathname();
                pdc.watershed = pathname.aPart();
                pdc.location = pathname.bPart();
                pdc.other = pathname.dPart();
                pdc.version = pathname.fPart();
                for (int i = 0; i < length; i++) {
                    pdc.yOrdinates[0][i] = populationUnder65DayLifeLoss.get(i);
                    pdc.xOrdinates[i] = id.get(i);    
                }
                rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                if (rv != 0) {
                    computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA Structure People Under 65 Day Life Loss");
                    System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA Structure People Under 65 Day Life Loss");
                }

                pathname = new DSSPathname();
                pathname.setBPart(modelAlt.getName());
                pathname.setCPart("StructureId-LOLO65NIGHT");
                pathname.setEPart("Life Loss");
                pathname.setFPart(fpart);
                pdc.fullName = pathname.getPathname();

                pdc.numberCurves = 1;
                pdc.numberOrdinates = length;
                pdc.labelsUsed = false;
                pdc.xOrdinates = new double[length];
                pdc.yOrdinates = new double[1][length];

                pdc.xunits = "StructureID";
                pdc.yunits = "People";
                pdc.yparameter = "LifeLoss";

                pdc.fullName = pathname.pathname();
                pdc.watershed = pathname.aPart();
                pdc.location = pathname.bPart();
                pdc.other = pathname.dPart();
                pdc.version = pathname.fPart();
                for (int i = 0; i < length; i++) {
                    pdc.yOrdinates[0][i] = populationOver65NightLifeLoss.get(i);
                    pdc.xOrdinates[i] = id.get(i);
                }
                rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                if (rv != 0) {
                    computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA Structure People Over 65 Night Life Loss");
                    System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA Structure People Over 65 Night Life Loss");
                }

                 pathname = new DSSPathname();
                pathname.setBPart(modelAlt.getName());
                pathname.setCPart("StructureId-LOLU65NIGHT");
                pathname.setEPart("Life Loss");
                pathname.setFPart(fpart);
                pdc.fullName = pathname.getPathname();

                pdc.numberCurves = 1;
                pdc.numberOrdinates = length;
                pdc.labelsUsed = false;
                pdc.xOrdinates = new double[length];
                pdc.yOrdinates = new double[1][length];

                pdc.xunits = "StructureID";
                pdc.yunits = "People";
                pdc.yparameter = "LifeLoss";

                pdc.fullName = pathname.pathname();
                pdc.watershed = pathname.aPart();
                pdc.location = pathname.bPart();
                pdc.other = pathname.dPart();
                pdc.version = pathname.fPart();
                for (int i = 0; i < length; i++) {
                    pdc.yOrdinates[0][i] = populationUnder65NightLifeLoss.get(i);
                    pdc.xOrdinates[i] = id.get(i);    
                }
                rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                if (rv != 0) {
                    computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA Structure People Under 65 Night Life Loss");
                    System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA Structure People Under 65 Night Life Loss");
                }
           
           
                // HashMap order, so boundary records are written in no fixed order. Each still has
                // its own pathname through the C part.
                Set<String> keySet = boundaryDamage.keySet();
                Iterator<String> keySetIterator = keySet.iterator();
                while(keySetIterator.hasNext()){
                    String boundaryKey = keySetIterator.next();
                    Map<String, BoundaryDamage> bdMap = boundaryDamage.get(boundaryKey);
                    Set<String> bdKeys = bdMap.keySet();
                    Iterator<String> bdKeyIterator= bdKeys.iterator();
                    while(bdKeyIterator.hasNext()){
                        String dmgTypeKey = bdKeyIterator.next();
                        BoundaryDamage get = bdMap.get(dmgTypeKey);
             
                        pathname = new DSSPathname();
                        pathname.setBPart(modelAlt.getName());
                        // The C part is boundary name, hyphen, damage key, for example
                        // "Reach1-TotalDamage". A boundary name containing "-" makes the split
                        // ambiguous for readers of the file.
                        pathname.setCPart(boundaryKey+"-"+ dmgTypeKey);
                        pathname.setEPart(get.epart);
                        pathname.setFPart(fpart);
                        pdc.fullName = pathname.getPathname();

                        pdc.numberCurves = 1;
                        // A boundary record holds one ordinate: the sum over its structures.
                        pdc.numberOrdinates = 1;
                        pdc.labelsUsed = false;
                        pdc.xOrdinates = new double[1];
                        pdc.yOrdinates = new double[1][1];

                        pdc.xunits = "Boundary";
                        pdc.yunits = get.units;
                        pdc.yparameter = get.parameter;

                        pdc.fullName = pathname.pathname();
                        pdc.watershed = pathname.aPart();
                        pdc.location = pathname.bPart();
                        pdc.other = pathname.dPart();
                        pdc.version = pathname.fPart();
                        for (int i = 0; i < 1; i++) {
                            pdc.yOrdinates[0][i] = get.damage;
                            // x is the first structure id (1.0), or the negative-infinity
                            // placeholder when no records were read.
                            pdc.xOrdinates[i] = id.get(i);    
                        }
                        rv = DssFileManagerImpl.getDssFileManager().write(pdc);
                        if (rv != 0) {
                            computeListener.addLogMessage("DSS returned " + rv + " during writing of FIA " + pathname.cPart());
                            System.out.println("writeDssOutput:DSS returned " + rv + " during writing of FIA " + pathname.cPart());
                        }
                    }
                }            
            } catch (Exception e) {
                // The message is sent to both the console and the compute listener, so the failure
                // is visible in either place.
                System.out.println("writeDssOutput:Exception writing DSS output "+e);
                computeListener.addErrorMessage("Error writing Structure Compute Totals to DSS " + e);
                return false;
            }
        
        return rv == 0;
    }

    /**
     * Running total for one damage type within one boundary. The E part, parameter and units are
     * fixed at construction and copied into the DSS record.
     */
    private class BoundaryDamage {
        
        public BoundaryDamage(String epart, String parameter, String units) {
            this.epart = epart;
            this.units = units;
            this.parameter=parameter;
        }
        
        /**
         * Starts at 0, so a boundary that contains no structure writes 0, not the
         * negative-infinity placeholder used for the per-structure series.
         */
        double damage=0;
        String epart="";
        String units;
        String parameter;
        
    }
}
