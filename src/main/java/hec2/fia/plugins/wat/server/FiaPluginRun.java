package hec2.fia.plugins.wat.server;

import com.rma.model.TSDataSet;

import hec.model.AbstractTSRecord;
import hec.model.ITSDataSet;
import hec.model.TSRecord;

import hec2.fia.model.FiaRun;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This subclass of FiaRun is needed to over write the method
 *  createInputTSData. The original couldn't handle paths that had
 *  specified fparts and an option of F for all time series in the person's 
 *  dss file being used.(See the original implementation of 
 *  createInputTSData  creates an F part)
 */
public class FiaPluginRun extends FiaRun
{
	/**Creates the time series data needed for any time series 
	 * associated with HEC-FIA model.
	 */
	@Override
	protected ITSDataSet createInputTSData(ITSDataSet inputTSdata,
		String filename,
		String fpart) 
	{
		TSDataSet set = new TSDataSet(); 

		set.setProject(getProject());
		//Create New TS Records
		List recvec = inputTSdata.getTSRecords();

		// Null records are skipped, and records with a null DSS path are left out of the new set.
		for(int i = 0; i < recvec.size(); i++) {
			TSRecord rec = (TSRecord)recvec.get(i);
			if(rec != null) {
				TSRecord newrec = set.createTSRecord(rec.getName(), rec.getParamName());
				String dssFileName = rec.getDSSFilename();
				String path = rec.getDSSPathname();
		
				if(path != null) {
					String[] parts = AbstractTSRecord.parseDssPath(path);
					// Blank parts become empty strings so the F part can be matched without a null
					// check.
					for(int j = 0; j < 6; j++)
						if(parts[j] == null) parts[j] = "";
		
					/*
					 * Made this here so we can parse out the F or f if the user
					 * requested all data in user's fpart.
					 *   e.g. /BASIN/LOCATION/FLOW/01JAN2011/1HOUR/F:fred/
					 *        will be matched by this.
					 */
					Pattern pattern = Pattern.compile(".*:.*:.*[0-9]*");
					// The pattern finds a match only when the F part contains at least two colons.
					Matcher matcher = pattern.matcher(parts[5]);
					if (matcher.find()) {
						dssFileName = filename;
						int index = parts[5].lastIndexOf(":");
						if ( index >= 0) {
							// tempFPart keeps the text from the last colon onward. Example:
							// "x:y:z" gives ":z", and with fpart "a:b" the new F part is "a:z".
							String tempFPart = parts[5].substring(index);
							/*
							 * Need the filename of where all the data we are writting
							 * out is to be stored. This is the "output" from the FiaContrl
							 * Need to remove our fpart and append the F:fred or f:fred so
							 * we will get the correct DSS file.
							 */
							index = fpart.lastIndexOf(":");
							if ( index >= 0) {
								parts[5] = fpart.substring(0, index ) + tempFPart;
								dssFileName = getDSSOutputFile();
							}
						}
					}
									
					// The F part is rewritten only when both it and fpart contain a colon.
					// Otherwise the parsed part is kept.
					newrec.setDSSPathname(parts);
					newrec.setDSSFilename(dssFileName);
		
					set.getTSRecords().addElement(newrec);
				}
			}
		}
	
		return set;
	}
}
