/*
 * Builds the lists of tracking variables a FIA plugin offers (convergence, save-flag,
 * per-impact-area save-flag and output variables) and fills their values from the records of a
 * simulation's output directory. Each fill method resets every variable to zero, reads the records
 * in one pass, and hands each record with each variable to fillTrackableVariable. That method
 * picks what to add by the variable's name, ignoring case and any impact-area suffix, and skips
 * records of other areas for variables bound to an impact area. Names are the only link between
 * the builders and the summing, and sumValues keeps invalid record values out of every sum except
 * the structure count.
 */
package hec2.fia.plugins.wat.server;

import com.rma.io.RmaFile;

import hec.data.Parameter;
import hec.model.OutputVariable;

import hec2.fia.alternative.model.Alternative;
import hec2.fia.model.TimeOfDay;
import hec2.fia.simulation.computation.output.SimulationOutputReader;
import hec2.fia.simulation.computation.output.SimulationOutputRecord;
import hec2.map.GraphicElement;
import hec2.map.graphicElements.ImpactAreaElement;
import hec2.wat.model.tracking.AbstractTrackableVariable;
import hec2.wat.model.tracking.ConvergenceVariable;
import hec2.wat.model.tracking.DoubleConvergenceVariable;
import hec2.wat.model.tracking.GraphicElementSaveFlagVariable;
import hec2.wat.model.tracking.GraphicElementTrackableVariable;
import hec2.wat.model.tracking.OutputVariableImpl;
import hec2.wat.model.tracking.SaveFlagVariable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rma.util.RMAConst;

/**
 * Holds no state, since every member is static, so each builder returns a new list and the methods
 * may be called in any order.
 */
public class FiaAlternativeVariableFactory {
	/**
	 * The two population names appear only in the save-flag and output lists, never in the
	 * convergence list, and are summed at TimeOfDay.TWO_PM for day and TWO_AM for night.
	 */
	public static final String POPULATION_AT_RISK_DAY = "Population At Risk Day";
	public static final String POPULATION_AT_RISK_NIGHT = "Population At Risk Night";
	
	/**
	 * Summed as content, other, structure and car damage of each record, either over all records
	 * or over one impact area's records.
	 */
	public static final String TOTAL_DAMAGE = "Total Damage";
	/**
	 * Not among the convergence variables; it adds the eight life-loss terms of each record.
	 */
	public static final String TOTAL_LIFE_LOSS = "Total Life Loss";
	/** Ends the name of an impact area's variable, before the area's name. */
	private static final String AT_IMPACT_AREA = " at impact area:";
	
	/**
	 * These four names map to one age group at one time each: day reads TimeOfDay.TWO_PM, night
	 * reads TWO_AM, each as evacuating plus not-mobilized life loss.
	 */
	public static final String LIFELOSS_O65_DAY = "Total Life Loss Day Over 65";
	public static final String LIFELOSS_U65_DAY = "Total Life Loss Day Under 65";
	public static final String LIFELOSS_O65_NIGHT = "Total Life Loss Night Over 65";
	public static final String LIFELOSS_U65_NIGHT = "Total Life Loss Night Under 65";
	
	public static final String TOTAL_ACREAGE_FLOODED = "Total Acreage Flooded";
	public static final String TOTAL_CROP_DAMAGE = "Total Agrculture Damage";
	
	/**
	 * Counted as one per record reached, not read from any record field.
	 */
	public static final String TOTAL_STRUCTURES_DAMAGED = "Total Structures Damaged";

	/**
	 * Returns a new list of eight variables, without TOTAL_LIFE_LOSS or the population names, each
	 * tagged with pluginName, which fillTrackableVariable prints when it meets an unknown name.
	 */
	public static List<ConvergenceVariable> getConvergenceVariables(String pluginName) {
		final List <ConvergenceVariable> VARIABLES = new ArrayList<>();
		
		ConvergenceVariable cv = new DoubleConvergenceVariable();
		cv.setName(TOTAL_DAMAGE);
		cv.setPlugin(pluginName);
		cv.setDescription("Total urban damage.");
		cv.setParamId(Parameter.PARAMID_CURENCY);
		cv.setUnits("$");
		VARIABLES.add(cv);
		
		cv = new DoubleConvergenceVariable();
		cv.setName(LIFELOSS_O65_DAY);
		cv.setPlugin(pluginName);
		cv.setDescription("Total Life Loss Day Over 65");
		cv.setParamId(Parameter.PARAMID_COUNT);
		cv.setUnits("LifeLoss");
		VARIABLES.add(cv);
		
		cv = new DoubleConvergenceVariable();
		cv.setName(LIFELOSS_U65_DAY);
		cv.setPlugin(pluginName);
		cv.setDescription("Total Life Loss Day Under 65");
		cv.setParamId(Parameter.PARAMID_COUNT);
		cv.setUnits("LifeLoss");
		VARIABLES.add(cv);
		
		cv = new DoubleConvergenceVariable();
		cv.setName(LIFELOSS_O65_NIGHT);
		cv.setPlugin(pluginName);
		cv.setDescription("Total Life Loss Night Over 65");
		cv.setParamId(Parameter.PARAMID_COUNT);
		cv.setUnits("LifeLoss");
		VARIABLES.add(cv);
		
		cv = new DoubleConvergenceVariable();
		cv.setName(LIFELOSS_U65_NIGHT);
		cv.setPlugin(pluginName);
		cv.setDescription("Total Life Loss Night Under 65");
		cv.setParamId(Parameter.PARAMID_COUNT);
		cv.setUnits("LifeLoss");
		VARIABLES.add(cv);
		
		cv = new DoubleConvergenceVariable();
		cv.setName(TOTAL_ACREAGE_FLOODED);
		cv.setPlugin(pluginName);
		cv.setDescription("Total acreage flooded for an impact area.");
		cv.setParamId(Parameter.PARAMID_AREA);
		cv.setUnits("$");
		VARIABLES.add(cv);
				
		cv = new DoubleConvergenceVariable();
		cv.setName(TOTAL_CROP_DAMAGE);
		cv.setPlugin(pluginName);
		cv.setDescription("Total agriculture damage for an impact area.");
		cv.setParamId(Parameter.PARAMID_CURENCY);
		cv.setUnits("$");
		VARIABLES.add(cv);
		
		cv = new DoubleConvergenceVariable();
		cv.setName(TOTAL_STRUCTURES_DAMAGED);
		cv.setPlugin(pluginName);
		cv.setDescription("Total number of structures damaged for all impact areas.");
		cv.setParamId(Parameter.PARAMID_COUNT);
		cv.setUnits("Structure Count");
		VARIABLES.add(cv);
		return VARIABLES;
	}
	/**
	 * Does nothing beyond a console message when either argument is null; otherwise rebuilds every
	 * variable's total from scratch.
	 */
	public static void fillConvergenceVariables(List<ConvergenceVariable> cVars, String simulationDirectory) throws IOException {
		if ((cVars==null) ||(simulationDirectory==null)) {
			System.out.println("fillConvergenceVariables vars or sim directory");
			return;
		}
		// Values are reset only after the reader and its iterator are obtained, so a failure there
		// leaves the earlier values in place.
		RmaFile directory = new RmaFile(simulationDirectory);
		SimulationOutputReader reader = new SimulationOutputReader(directory);
		Iterator<SimulationOutputRecord> iterator = reader.getIterator();
		// The reset is needed because fillTrackableVariable adds to the current value; without it
		// a second fill of the same list would double every total.
		for (ConvergenceVariable cVar:cVars) {
			cVar.setValue(0.);
		}
		// Records are read once and each is offered to every variable, so 3 records and 2
		// variables give 6 calls of fillTrackableVariable.
		while (iterator.hasNext()) {
			SimulationOutputRecord next = iterator.next();
			for (ConvergenceVariable cVar:cVars) {
				// Each element must be an AbstractTrackableVariable holding a Double, or the cast
				// or the unboxing in fillTrackableVariable fails.
				fillTrackableVariable(next,(AbstractTrackableVariable)cVar);
			}
		}
	}
	/**
	 * Same steps as for convergence variables, applied to save-flag variables, including the null
	 * check, the reset after opening the reader and the single pass over records.
	 */
	public static void fillSaveFlagVariables(List<SaveFlagVariable> cVars, String simulationDirectory) throws IOException {
		if ((cVars==null) ||(simulationDirectory==null)) {
			System.out.println("fillSaveFlagVariables vars or sim directory");
			return;
		}
		RmaFile directory = new RmaFile(simulationDirectory);
		SimulationOutputReader reader = new SimulationOutputReader(directory);
		Iterator<SimulationOutputRecord> iterator = reader.getIterator();
		for (SaveFlagVariable cVar:cVars) {
			cVar.setValue(0.);
		}
		while (iterator.hasNext()) {
			SimulationOutputRecord next = iterator.next();
			for (SaveFlagVariable cVar:cVars) {
				fillTrackableVariable(next,(AbstractTrackableVariable)cVar);
			}
		}
	}
	/**
	 * Same steps, applied to output variables. Each element is cast to a Double-valued
	 * AbstractTrackableVariable, and any element that is not one throws ClassCastException.
	 */
	public static void fillTrackableVariables(List<OutputVariable> cVars, String simulationDirectory) throws IOException {
		if ((cVars==null) ||(simulationDirectory==null)) {
			System.out.println("fillTrackableVariables:no vars or sim directory");
			return;
		}
		RmaFile directory = new RmaFile(simulationDirectory);
		SimulationOutputReader reader = new SimulationOutputReader(directory);
		Iterator<SimulationOutputRecord> iterator = reader.getIterator();
		for (OutputVariable cVar:cVars) {
			AbstractTrackableVariable<Double> var = (AbstractTrackableVariable<Double>)cVar;
			var.setValue(0.);
		}
		while (iterator.hasNext()) {
			SimulationOutputRecord next = iterator.next();
			for (OutputVariable cVar:cVars) {
				fillTrackableVariable(next,(AbstractTrackableVariable<Double>)cVar);
			}
		}
	}
	/**
	 * Adds one record's share to one variable's running total, chosen by the variable's base name;
	 * the caller must have reset the value first and calls this once per record.
	 */
	private static void fillTrackableVariable(SimulationOutputRecord outputRecord,AbstractTrackableVariable<Double> convergenceVariable) {
		// Starting from the current value lets totals grow across calls; every branch adds to dmg
		// and the last line writes it back.
		double dmg = convergenceVariable.getValue();
		// An impact area's variable carries the suffix AT_IMPACT_AREA + its name, left out here.
		final String name = convergenceVariable.getName().split(AT_IMPACT_AREA)[0];
		// Stays null for variables not bound to a graphic element, so the area filter below never
		// applies to them.
		GraphicElement area = convergenceVariable instanceof GraphicElementTrackableVariable ? ((GraphicElementTrackableVariable)convergenceVariable).getGraphicElement() : null;

		// Damage is tested before the general area filter and does its own filtering; a bound
		// variable whose element is not an ImpactAreaElement adds nothing here.
		if (TOTAL_DAMAGE.equalsIgnoreCase(name)) {
			if (convergenceVariable instanceof GraphicElementTrackableVariable) {
				GraphicElementTrackableVariable geVar = (GraphicElementTrackableVariable)convergenceVariable;
				GraphicElement graphicElement = geVar.getGraphicElement();
				if (graphicElement instanceof ImpactAreaElement) {
					ImpactAreaElement iae = (ImpactAreaElement)graphicElement;
					// The record's impact area name must equal the element's, ignoring case, so "North"
					// takes no records from "North Levee".
					if (outputRecord.getImpactAreaName().equalsIgnoreCase(iae.getName())) {
						// Invalid parts are skipped, so structure 1000, car invalid, other 50 and
						// content 200 give 1250.
						double value = (sumValues(outputRecord.getContentDamage(),sumValues(outputRecord.getOtherDamage(),sumValues(outputRecord.getStructureDamage(), outputRecord.getCarDamage()))));
						dmg = sumValues(dmg,value);				
					}
				}
				
			}else{	//Total Area
				// An unbound damage variable takes every record, so it totals all impact areas.
				double value = (sumValues(outputRecord.getContentDamage(),sumValues(outputRecord.getOtherDamage(),sumValues(outputRecord.getStructureDamage(), outputRecord.getCarDamage()))));
				dmg = sumValues(dmg,value);
			}

		}else if (area instanceof ImpactAreaElement && !outputRecord.getImpactAreaName().equalsIgnoreCase(area.getName())) {
			// A variable bound to an impact area takes only the records of that area, as damage
			// does above.
		}else if (TOTAL_LIFE_LOSS.equalsIgnoreCase(name)) {
			// Eight terms: evacuating and not-mobilized life loss, over and under 65, at day and
			// night times; a record with 1, 0, 2, 0 evacuating and 0, 1, 0, 0 not mobilized adds
			// 4.
			dmg = sumValues(dmg,outputRecord.getLifeLossEvacuatingOver65(TimeOfDay.TWO_PM));
			dmg = sumValues(dmg,outputRecord.getLifeLossEvacuatingUnder65(TimeOfDay.TWO_PM));
			dmg = sumValues(dmg,outputRecord.getLifeLossEvacuatingOver65(TimeOfDay.TWO_AM));
			dmg = sumValues(dmg,outputRecord.getLifeLossEvacuatingUnder65(TimeOfDay.TWO_AM));
			
			dmg = sumValues(dmg,outputRecord.getLifeLossNotMobilizedOver65(TimeOfDay.TWO_PM));
			dmg = sumValues(dmg,outputRecord.getLifeLossNotMobilizedUnder65(TimeOfDay.TWO_PM));
			dmg = sumValues(dmg,outputRecord.getLifeLossNotMobilizedOver65(TimeOfDay.TWO_AM));
			dmg = sumValues(dmg,outputRecord.getLifeLossNotMobilizedUnder65(TimeOfDay.TWO_AM));
		}else if (POPULATION_AT_RISK_DAY.equalsIgnoreCase(name)) {
			// Day population is both age groups at TimeOfDay.TWO_PM.
			dmg = sumValues(dmg,outputRecord.getPopulationOver65(TimeOfDay.TWO_PM));
			dmg = sumValues(dmg,outputRecord.getPopulationUnder65(TimeOfDay.TWO_PM));
		}else if (POPULATION_AT_RISK_NIGHT.equalsIgnoreCase(name)) {
			// Night population is both age groups at TimeOfDay.TWO_AM.
			dmg = sumValues(dmg,outputRecord.getPopulationOver65(TimeOfDay.TWO_AM));
			dmg = sumValues(dmg,outputRecord.getPopulationUnder65(TimeOfDay.TWO_AM));
		}else if (LIFELOSS_O65_DAY.equalsIgnoreCase(name)) {
			// Each age-and-time variable adds the evacuating and not-mobilized life loss of that
			// one group, so the four together equal TOTAL_LIFE_LOSS for the same records.
			dmg = sumValues(dmg,outputRecord.getLifeLossEvacuatingOver65(TimeOfDay.TWO_PM));
			dmg = sumValues(dmg,outputRecord.getLifeLossNotMobilizedOver65(TimeOfDay.TWO_PM));
		}else if (LIFELOSS_U65_DAY.equalsIgnoreCase(name)) {
			dmg = sumValues(dmg,outputRecord.getLifeLossEvacuatingUnder65(TimeOfDay.TWO_PM));
			dmg = sumValues(dmg,outputRecord.getLifeLossNotMobilizedUnder65(TimeOfDay.TWO_PM));
		}else if (LIFELOSS_O65_NIGHT.equalsIgnoreCase(name)) {
			dmg = sumValues(dmg,outputRecord.getLifeLossEvacuatingOver65(TimeOfDay.TWO_AM));
			dmg = sumValues(dmg,outputRecord.getLifeLossNotMobilizedOver65(TimeOfDay.TWO_AM));
		}else if (LIFELOSS_U65_NIGHT.equalsIgnoreCase(name)) {
			dmg = sumValues(dmg,outputRecord.getLifeLossNotMobilizedUnder65(TimeOfDay.TWO_AM));
			dmg = sumValues(dmg,outputRecord.getLifeLossEvacuatingUnder65(TimeOfDay.TWO_AM));
		}else if (TOTAL_ACREAGE_FLOODED.equalsIgnoreCase(name)) {
		
		}				
		else if (TOTAL_CROP_DAMAGE.equalsIgnoreCase(name)) {
			
		}else if (TOTAL_STRUCTURES_DAMAGED.equalsIgnoreCase(name)) {
			// Adds 1 per record that reaches here with plain addition rather than sumValues, so 3
			// records counted after a reset give 3.
			dmg += 1;
		}else {
			// An unknown name adds nothing; the value is still written back unchanged.
			System.out.println("fillTrackableVariable:unknown Trackable Variable "+convergenceVariable.getPlugin()+":"+name);
		}
		// Written back on every path, including the skipped and unknown ones, where it equals the
		// value read at the start.
		convergenceVariable.setValue(dmg);
	}
	/**
	 * Returns a new list of eleven save-flag variables covering every name this class sums, all
	 * unbound, so each totals all impact areas.
	 */
	public static List<SaveFlagVariable> getSaveFlagVariables(String pluginName) {
		final List <SaveFlagVariable> VARIABLES = new ArrayList<>();
		SaveFlagVariable sfv = new SaveFlagVariable();
		sfv.setName(TOTAL_DAMAGE);
		sfv.setPlugin(pluginName);
		sfv.setDescription("Total urban damage for all impact area.");
		sfv.setParamId(Parameter.PARAMID_CURENCY);
		sfv.setUnits("$");
		VARIABLES.add(sfv);

		sfv = new SaveFlagVariable();
		sfv.setName(POPULATION_AT_RISK_DAY);
		sfv.setPlugin(pluginName);
		sfv.setDescription("Population At Risk Day");
		sfv.setParamId(Parameter.PARAMID_COUNT);
		sfv.setUnits("Population At Risk");
		VARIABLES.add(sfv);
		
		sfv = new SaveFlagVariable();
		sfv.setName(POPULATION_AT_RISK_NIGHT);
		sfv.setPlugin(pluginName);
		sfv.setDescription("Population At Risk Night");
		sfv.setParamId(Parameter.PARAMID_COUNT);
		sfv.setUnits("Population At Risk");
		VARIABLES.add(sfv);

		sfv = new SaveFlagVariable();
		sfv.setName(TOTAL_LIFE_LOSS);
		sfv.setPlugin(pluginName);
		sfv.setDescription("Total Life Loss");
		sfv.setParamId(Parameter.PARAMID_COUNT);
		sfv.setUnits("LifeLoss");
		VARIABLES.add(sfv);
		
		sfv = new SaveFlagVariable();
		sfv.setName(LIFELOSS_O65_DAY);
		sfv.setPlugin(pluginName);
		sfv.setDescription("Total Life Loss Day Over 65");
		sfv.setParamId(Parameter.PARAMID_COUNT);
		sfv.setUnits("LifeLoss");
		VARIABLES.add(sfv);
		
		sfv = new SaveFlagVariable();
		sfv.setName(LIFELOSS_U65_DAY);
		sfv.setPlugin(pluginName);
		sfv.setDescription("Total Life Loss Day Under 65");
		sfv.setParamId(Parameter.PARAMID_COUNT);
		sfv.setUnits("LifeLoss");
		VARIABLES.add(sfv);
		
		sfv = new SaveFlagVariable();
		sfv.setName(LIFELOSS_O65_NIGHT);
		sfv.setPlugin(pluginName);
		sfv.setDescription("Total Life Loss Night Over 65");
		sfv.setParamId(Parameter.PARAMID_COUNT);
		sfv.setUnits("LifeLoss");
		VARIABLES.add(sfv);
		
		sfv = new SaveFlagVariable();
		sfv.setName(LIFELOSS_U65_NIGHT);
		sfv.setPlugin(pluginName);
		sfv.setDescription("Total Life Loss Night Under 65");
		sfv.setParamId(Parameter.PARAMID_COUNT);
		sfv.setUnits("LifeLoss");
		VARIABLES.add(sfv);

		sfv = new SaveFlagVariable();
		sfv.setName(TOTAL_ACREAGE_FLOODED);
		sfv.setPlugin(pluginName);
		sfv.setDescription("Total acreage flooded for an impact area.");
		sfv.setParamId(Parameter.PARAMID_AREA);
		sfv.setUnits("$");
		VARIABLES.add(sfv);
		
		sfv = new SaveFlagVariable();
		sfv.setName(TOTAL_CROP_DAMAGE);
		sfv.setPlugin(pluginName);
		sfv.setDescription("Total agriculture damage for an impact area.");
		sfv.setParamId(Parameter.PARAMID_CURENCY);
		sfv.setUnits("$");
		VARIABLES.add(sfv);
		
		sfv = new SaveFlagVariable();
		sfv.setName(TOTAL_STRUCTURES_DAMAGED);
		sfv.setPlugin(pluginName);
		sfv.setDescription("Total number of structures damaged for all impact areas.");
		sfv.setParamId(Parameter.PARAMID_COUNT);
		sfv.setUnits("Structure Count");
		VARIABLES.add(sfv);
		return VARIABLES;
	}
	
	/**
	 * Returns four variables bound to iae; a null iae throws NullPointerException at getName, and
	 * a null name gives the suffix text "null".
	 */
	public static List<GraphicElementSaveFlagVariable> getSaveFlagVariables(String pluginName, ImpactAreaElement iae) {
		final List <GraphicElementSaveFlagVariable> VARIABLES = new ArrayList<>();		
		// Only damage and life loss get this suffix, as in "Total Damage at impact area:North".
		// The two population variables keep the plain names shared by every area, but count only
		// this area's records.
		final String atImpactAreaString = AT_IMPACT_AREA + iae.getName();
		// Binding the variable to iae is what makes fillTrackableVariable keep only records whose
		// impact area name equals iae's, ignoring case.
		GraphicElementSaveFlagVariable sfv = new GraphicElementSaveFlagVariable(iae);
		sfv.setName(TOTAL_DAMAGE+atImpactAreaString);
		sfv.setPlugin(pluginName);
		sfv.setDescription("Urban damage for specified impact area.");
		sfv.setParamId(Parameter.PARAMID_CURENCY);
		sfv.setUnits("$");
		VARIABLES.add(sfv);
		
		sfv = new GraphicElementSaveFlagVariable(iae);
		// After its suffix is stripped this matches TOTAL_LIFE_LOSS, and the general area filter
		// limits it to this area's records.
		sfv.setName(TOTAL_LIFE_LOSS+atImpactAreaString);
		sfv.setPlugin(pluginName);
		sfv.setDescription("Total life loss for an impact area.");
		sfv.setParamId(Parameter.PARAMID_COUNT);
		sfv.setUnits("LifeLoss");
		VARIABLES.add(sfv);

		sfv = new GraphicElementSaveFlagVariable(iae);
		sfv.setName(POPULATION_AT_RISK_DAY);
		sfv.setPlugin(pluginName);
		sfv.setDescription("Population At Risk Day");
		sfv.setParamId(Parameter.PARAMID_COUNT);
		sfv.setUnits("Population At Risk");
		VARIABLES.add(sfv);
		
		sfv = new GraphicElementSaveFlagVariable(iae);
		sfv.setName(POPULATION_AT_RISK_NIGHT);
		sfv.setPlugin(pluginName);
		sfv.setDescription("Population At Risk Night");
		sfv.setParamId(Parameter.PARAMID_COUNT);
		sfv.setUnits("Population At Risk");
		VARIABLES.add(sfv);

		return VARIABLES;
	}

	/**
	 * Returns null, not an empty list, for a null element or any element that is not an
	 * ImpactAreaElement, so callers must check the result.
	 */
	public static List<GraphicElementSaveFlagVariable> getSaveFlagVariables(String pluginName,GraphicElement graphicElement) {
		if (graphicElement instanceof ImpactAreaElement) {
			ImpactAreaElement iae = (ImpactAreaElement) graphicElement;
			return getSaveFlagVariables(pluginName,iae);
		}
		return null;
	}

	/**
	 * Four variables are always returned; with life loss on the list grows to 9, and with
	 * agriculture also on to 11. A null alternative throws NullPointerException at the first flag
	 * read.
	 */
	public static List<OutputVariable> getOutputVariables(Alternative alternative, String pluginName) {
		final List <OutputVariable> vars = new ArrayList<>();
		OutputVariableImpl outputVar = new OutputVariableImpl();
		outputVar.setName(TOTAL_DAMAGE);
		outputVar.setPlugin(pluginName);
		outputVar.setDescription("Total urban damage for all impact area.");
		outputVar.setParamId(Parameter.PARAMID_CURENCY);
		outputVar.setUnits("$");
		vars.add(outputVar);
		
		outputVar  = new OutputVariableImpl();
		outputVar.setName(TOTAL_STRUCTURES_DAMAGED);
		outputVar.setPlugin(pluginName);
		outputVar.setDescription("Total number of structures damaged for all impact areas.");
		outputVar.setParamId(Parameter.PARAMID_COUNT);
		outputVar.setUnits("Structure Count");
		vars.add(outputVar);

		outputVar  = new OutputVariableImpl();
		outputVar.setName(POPULATION_AT_RISK_DAY);
		outputVar.setPlugin(pluginName);
		outputVar.setDescription("Population At Risk Day");
		outputVar.setParamId(Parameter.PARAMID_COUNT);
		outputVar.setUnits("Population At Risk Day");
		vars.add(outputVar);
		
		outputVar  = new OutputVariableImpl();
		outputVar.setName(POPULATION_AT_RISK_NIGHT);
		outputVar.setPlugin(pluginName);
		outputVar.setDescription("Population At Risk Night");
		outputVar.setParamId(Parameter.PARAMID_COUNT);
		outputVar.setUnits("Population At Risk Night");
		vars.add(outputVar);

		// The five life-loss variables are offered only when the alternative computes life loss.
		if (alternative.getComputeLifeLoss()) {
			outputVar  = new OutputVariableImpl();
			outputVar.setName(TOTAL_LIFE_LOSS);
			outputVar.setPlugin(pluginName);
			outputVar.setDescription("Total Life Loss");
			outputVar.setParamId(Parameter.PARAMID_COUNT);
			outputVar.setUnits("LifeLoss");
			vars.add(outputVar);
			
			outputVar  = new OutputVariableImpl();
			outputVar.setName(LIFELOSS_O65_DAY);
			outputVar.setPlugin(pluginName);
			outputVar.setDescription("Total Life Loss Day Over 65");
			outputVar.setParamId(Parameter.PARAMID_COUNT);
			outputVar.setUnits("LifeLoss");
			vars.add(outputVar);
			
			outputVar  = new OutputVariableImpl();
			outputVar.setName(LIFELOSS_U65_DAY);
			outputVar.setPlugin(pluginName);
			outputVar.setDescription("Total Life Loss Day Under 65");
			outputVar.setParamId(Parameter.PARAMID_COUNT);
			outputVar.setUnits("LifeLoss");
			vars.add(outputVar);
			
			outputVar  = new OutputVariableImpl();
			outputVar.setName(LIFELOSS_O65_NIGHT);
			outputVar.setPlugin(pluginName);
			outputVar.setDescription("Total Life Loss Night Over 65");
			outputVar.setParamId(Parameter.PARAMID_COUNT);
			outputVar.setUnits("LifeLoss");
			vars.add(outputVar);
			
			outputVar  = new OutputVariableImpl();
			outputVar.setName(LIFELOSS_U65_NIGHT);
			outputVar.setPlugin(pluginName);
			outputVar.setDescription("Total Life Loss Night Under 65");
			outputVar.setParamId(Parameter.PARAMID_COUNT);
			outputVar.setUnits("LifeLoss");
			vars.add(outputVar);
		}
		
		// Acreage and agriculture damage are offered only when the alternative computes
		// agriculture.
		if (alternative.getComputeAgriculture()) {
			outputVar  = new OutputVariableImpl();
			outputVar.setName(TOTAL_ACREAGE_FLOODED);
			outputVar.setPlugin(pluginName);
			outputVar.setDescription("Total acreage flooded for an impact area.");
			outputVar.setParamId(Parameter.PARAMID_AREA);
			outputVar.setUnits("$");
			vars.add(outputVar);
			
			outputVar  = new OutputVariableImpl();
			outputVar.setName(TOTAL_CROP_DAMAGE);
			outputVar.setPlugin(pluginName);
			outputVar.setDescription("Total agriculture damage for an impact area.");
			outputVar.setParamId(Parameter.PARAMID_CURENCY);
			outputVar.setUnits("$");
			vars.add(outputVar);
		}
		
		return vars;
	}
	
	/*
	 * Sum two values that could be invalid, where only the valid value is added;
	 * if both are invalid, value2 is returned.
	 */
	private static double sumValues(double value1, double value2) {
		// With the 0 start set by the fill methods, an invalid record value leaves the total
		// unchanged: sumValues(12, invalid) gives 12, and sumValues(invalid, 3) gives 3.
		if (RMAConst.isValidValue(value1)&&RMAConst.isValidValue(value2)) {
			return value1+value2;
		} else if (!RMAConst.isValidValue(value1)) {
			return value2; 
		} else if (!RMAConst.isValidValue(value2)) {
			return value1; 
		} else {
			return Double.NEGATIVE_INFINITY;
		}
	}
}
