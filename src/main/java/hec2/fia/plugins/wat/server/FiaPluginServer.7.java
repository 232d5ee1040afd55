package hec2.fia.plugins.wat.server;

import com.rma.io.RmaFile;
import hec.geotools.datastore.datastorerepository.DataStoreRepository;
import hec.heclib.dss.DSSPathname;
import hec2.fia.alternative.model.Alternative;
import hec2.fia.inundationConfiguration.ccp.model.CCPInundationConfiguration;
import hec2.fia.inundationConfiguration.crossSections.model.CrossSectionsInundationConfiguration;
import hec2.fia.inundationConfiguration.grids.model.GridsInundationConfiguration;
import hec2.fia.inundationConfiguration.gridsCrossSections.model.GridsCrossSectionsInundationConfiguration;
import hec2.fia.inundationConfiguration.model.InundationConfiguration;
import hec2.fia.inundationConfiguration.model.InundationConfigurationLoader;
import hec2.fia.watershedconfiguration.model.WatershedConfiguration;
import hec2.fia.xsection.model.XSectionManager;
import hec2.model.DataLocation;
import hec2.model.FileDataLocation;
import hec2.plugin.event.selection.RmiGraphicElementSelection;
import hec2.plugin.event.selection.RmiGraphicElementSelectionNotifier;
import hec2.plugin.lang.ModelLinkingException;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.plugin.java.AbstractJavaPluginServer;
import hec2.wat.plugin.java.impl.HecNfPlugin;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.geotools.data.DataStore;
import org.geotools.data.FeatureWriter;
import org.geotools.data.Transaction;
import org.geotools.feature.FeatureTypes;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.openide.util.Exceptions;
import rma.util.RMAIO;

public class FiaPluginServer  extends AbstractJavaPluginServer 
	implements HecNfPlugin, IFiaPluginServer, FiaConvergenceVariablePluginServer,
		RmiGraphicElementSelection,
		RmiGraphicElementSelectionNotifier
{
	/**
	 * Records how each data location links to an upstream model's output. DSS parts are written
	 * into the configuration's feature files, and the link properties are written to a file beside
	 * the configuration. Returns false only when the model alternative is null or has no FIA
	 * alternative.
	 */
	@Override
	public boolean setDataLocations(ModelAlternative modelAlt, List<DataLocation> locations) 
		throws ModelLinkingException 
	{
		if(modelAlt == null)
		{
			System.out.println("setDataLocations:no ModelAlternative specified");
			return false;
		}
		Alternative alt = getFiaAlternative(modelAlt);
		if(alt == null)
		{
			System.out.println("setDataLocations:failed to find FiaAlt for " + modelAlt);
			return false;
		}

		RmaFile inundationConfigurationPath = alt.getInundationConfigurationPath();
		InundationConfiguration inundationConfiguration = null;
		try
		{
			// A load failure is only printed, and the method goes on with no
			// configuration-specific linking.
			inundationConfiguration = 
				InundationConfigurationLoader.getDefault().loadInundationConfiguration(
					inundationConfigurationPath);
		}
		catch (IOException ex)
		{
			Exceptions.printStackTrace(ex);
		}

		String mlPropertiesPath;
		modelAlt.getFpart();
		Properties properties = new Properties();
		if (inundationConfiguration != null)
		{
			// The configuration's type is taken from its lookup, and that type decides which
			// branch runs.
			InundationConfiguration iconfig =
				inundationConfiguration.getLookup().
				lookup(InundationConfiguration.class);
			if (iconfig instanceof GridsInundationConfiguration)
			{
				for (int i = 0; i < locations.size(); ++i)
				{
					DataLocation dataLocation = locations.get(i);
					if (dataLocation != null)
					{
						// In a grids configuration, every non-null location must link to a file.
						// Any other link aborts the call before the properties file is written.
						if (!(dataLocation.getDownStreamLocation() instanceof FileDataLocation))
						{
							throw new ModelLinkingException("Unable to link \"" + dataLocation.getName() + "\" to \""
									+ dataLocation.getModelToLinkTo() + "\"");
						}
						FileDataLocation downstreamLocation = (FileDataLocation) dataLocation.getDownStreamLocation();
						String fileName = downstreamLocation.getFilename();
						fileName = this.makeAbsoluteLinkedPathRelative(fileName);
						String prevModelIndex = Integer.toString(dataLocation.getPrevModelIndex());
						String modelToLinkTo = dataLocation.getModelToLinkTo();
						// A null filename becomes empty so that the value still has five
						// comma-separated fields.
						fileName = fileName == null ? "" : fileName;
						// File entries are keyed as name-parameter, with the filename before the
						// parameter. For example, "Gage1-Stage" maps to
						// "0,ModelA,Out1,out/depth.tif,Stage".
						String propertyKey = dataLocation.getName() + "-" + dataLocation.getParameter();
						String downstreamName = downstreamLocation.getName();
						properties.setProperty(propertyKey, 
									prevModelIndex + "," + modelToLinkTo + "," + downstreamName + "," + fileName + "," + downstreamLocation.getParameter());
					}
				}
	        }
			else if (iconfig instanceof GridsCrossSectionsInundationConfiguration)
			{
				GridsCrossSectionsInundationConfiguration gridsXsIc = (GridsCrossSectionsInundationConfiguration)iconfig;
				int numGrids = 0;
				List<DataLocation> dssLocations = new ArrayList<>();
				Map<String, DataLocation> dssLocationMap = new HashMap<>();
				for (int i = 0; i < locations.size(); ++i)
				{
					DataLocation dl = locations.get(i);
					DataLocation downstreamLocation = dl.getDownStreamLocation();
					if (downstreamLocation instanceof FileDataLocation)
					{
						FileDataLocation downStreamFileLoc = (FileDataLocation)downstreamLocation;
						String fileName = downStreamFileLoc.getFilename();
						fileName = this.makeAbsoluteLinkedPathRelative(fileName);
						String prevModelIndex = Integer.toString(dl.getPrevModelIndex());
						String modelToLinkTo = dl.getModelToLinkTo();
						fileName = fileName == null ? "" : fileName;
						String propertyKey = dl.getName() + "-" + dl.getParameter();
						String downstreamName = downStreamFileLoc.getName();
						properties.setProperty(propertyKey,
								prevModelIndex + "," + modelToLinkTo + "," + downstreamName + "," + fileName + "," + downStreamFileLoc.getParameter());
					}
					else
					{
						// Non-file locations are keyed by name, so a later location with the same
						// name replaces an earlier one.
						dssLocations.add(dl);
						dssLocationMap.put(dl.getName(), dl);
					}
				}
				RmaFile watershedConfigurationPath = gridsXsIc.getWatershedConfigurationPath();
				WatershedConfiguration wc = new WatershedConfiguration();
				wc.setFile(watershedConfigurationPath);
				wc.readData();
				RmaFile crossSectionsFile = wc.getCrossSectionsFile();
				XSectionManager xs = new XSectionManager();
				xs.setFile(crossSectionsFile);
				xs.readData();
				String shapefileName = xs.getShapeFileName();
				String storageAreaFile = null;
				URL toURL = null;
				URL storageAreaUrl = null;
				List<URL> urlList = new ArrayList<>();
				try
				{
					if (shapefileName != null && !shapefileName.isEmpty())
					{
						toURL = new File(shapefileName).toURI().toURL();
						urlList.add(toURL);
					}
					if (storageAreaFile != null && !storageAreaFile.isEmpty())
					{
						storageAreaUrl = new File(storageAreaFile).toURI().toURL();
						urlList.add(storageAreaUrl);
					}
				}
				catch (MalformedURLException e)
				{
					// A bad path is logged and leaves that file out of the list, so no features
					// are updated for it.
					Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
				}
				for (URL url : urlList)
				{
					DataStore dataStore = null;
					FeatureWriter< SimpleFeatureType, SimpleFeature > featureWriter = null;
					try
					{
						dataStore = DataStoreRepository.getDefault().getDataStore(url);
						// Only the store's first feature type is read and written.
						SimpleFeatureType schema = dataStore.getSchema(dataStore.getTypeNames()[0]);
						// The scan starts from the current field widths, so the fields can only
						// grow and never shrink.
						int origMaxApartSize = FeatureTypes.getFieldLength(schema.getDescriptor("APART"));
						int origMaxBpartSize = FeatureTypes.getFieldLength(schema.getDescriptor("BPART"));
						int origMaxCpartSize = FeatureTypes.getFieldLength(schema.getDescriptor("CPART"));
						int maxApartSize = origMaxApartSize;
						int maxBpartSize = origMaxBpartSize;
						int maxCpartSize = origMaxCpartSize;
						// update APART, BPART and CPART to have fix lengths
						for (int i = 0; i < locations.size(); ++i)
						{
							DataLocation dl = locations.get(i);
							DataLocation downStreamLocation = dl.getDownStreamLocation();
							// Only DSS-backed locations count here. File-linked locations have
							// already been written to the properties above.
							if (downStreamLocation != null && !(downStreamLocation instanceof FileDataLocation))
							{
								String dssPath = downStreamLocation.getDssPath();
								DSSPathname dssPathname = new DSSPathname(dssPath);
								maxApartSize = Math.max(dssPathname.aPart() != null ? dssPathname.aPart().length() : 0, maxApartSize);
								maxBpartSize = Math.max(dssPathname.aPart() != null ? dssPathname.bPart().length() : 0, maxBpartSize);
								maxCpartSize = Math.max(dssPathname.aPart() != null ? dssPathname.cPart().length() : 0, maxCpartSize);
							}
						}
						// If any DSS part is longer than its field allows, the pooled store is
						// closed and the shapefile is rewritten with wider fields. The store is
						// then reopened so the writer below works against the widened schema.
						if (maxApartSize > origMaxApartSize || maxBpartSize > origMaxBpartSize || maxCpartSize > origMaxCpartSize)
						{
							DataStoreRepository.getDefault().closeDataStore(dataStore);
							resizeShapeFile(url, maxApartSize, maxBpartSize, maxCpartSize);
							dataStore = DataStoreRepository.getDefault().getDataStore(url);
						}
						featureWriter = dataStore.getFeatureWriter(dataStore.getTypeNames()[0], Transaction.AUTO_COMMIT);
						while (featureWriter.hasNext())
						{
							SimpleFeature next = featureWriter.next();
							Object attribute = next.getAttribute("LOCATION");
							String locationName = attribute != null ? attribute.toString() : "";
							// Features whose LOCATION matches no DSS-backed location are skipped,
							// and write() is not called for them.
							DataLocation dl = dssLocationMap.get(locationName);
							DataLocation downStreamLocation = dl != null ? dl.getDownStreamLocation() : null;
							if (downStreamLocation != null)
							{
								String dssPath = downStreamLocation.getDssPath();
								DSSPathname dssPathname = new DSSPathname(dssPath);
								String value = dssPathname.aPart();
								// A missing or empty part is written as a single space, never as
								// null or an empty string.
								next.setAttribute("APART", value != null && !value.isEmpty() ? value : " ");
								value = dssPathname.bPart();
								next.setAttribute("BPART", value != null && !value.isEmpty() ? value : " ");
								value = dssPathname.cPart();
								next.setAttribute("CPART", value != null && !value.isEmpty() ? value : " ");
								featureWriter.write();
								// Every matched feature overwrites the E part, so the last one
								// written decides the value that is saved.
								gridsXsIc.setEPart(dssPathname.ePart());
								String fpart1 = dssPathname.fPart();
								// DSS entries are keyed by location name alone, and the F part
								// comes last. For example, index 2, model "ModelA", downstream
								// "Out1", parameter "Flow" and F part "RUN1" give
								// "2,ModelA,Out1,Flow,RUN1".
								properties.setProperty(locationName,
										Integer.toString(dl.getPrevModelIndex()) + "," + dl.getModelToLinkTo() + "," + downStreamLocation.getName() + ","
										+ downStreamLocation.getParameter() + "," + (fpart1 != null ? fpart1 : "")
								);
							}
						}
					}
					catch (IOException ex)
					{
						// A failure on one shapefile is only logged. The loop moves on, and any
						// properties already set are kept.
						Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
					}
					finally
					{
						// The writer is closed before its store is handed back to the repository.
						if (featureWriter != null)
						{
							try
							{
								featureWriter.close();
							}
							catch (IOException e)
							{
								Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
							}
						}
						if (dataStore != null)
						{
							DataStoreRepository.getDefault().closeDataStore(dataStore);
						}
					}
				}
				// Warning rules are updated only after all shapefiles have been processed.
				String warningIssuanceName = alt.getWarningIssuanceName();
				if( warningIssuanceName != null )
				{
					updateWarningRules( inundationConfiguration, warningIssuanceName );
				}
			}
			else if (iconfig instanceof CrossSectionsInundationConfiguration)
			{
				CrossSectionsInundationConfiguration xsectionIc = (CrossSectionsInundationConfiguration)iconfig;
				RmaFile watershedConfigurationPath = xsectionIc.getWatershedConfigurationPath();
				WatershedConfiguration wc = new WatershedConfiguration();
				wc.setFile(watershedConfigurationPath);
				wc.readData();
				RmaFile crossSectionsFile = wc.getCrossSectionsFile();
				XSectionManager xs = new XSectionManager();
				xs.setFile(crossSectionsFile);
				xs.readData();
				String shapefileName = xs.getShapeFileName();
				String storageAreaFile = null;
				URL toURL = null;
				List<URL> urlList = new ArrayList<>();
				try
				{
					if (shapefileName != null && !shapefileName.isEmpty())
					{
						toURL = new File(shapefileName).toURI().toURL();
						urlList.add(toURL);
					}
					if (storageAreaFile != null && !storageAreaFile.isEmpty())
					{
						URL storageAreaUrl = new File(storageAreaFile).toURI().toURL();
						urlList.add(storageAreaUrl);
					}
				}
				catch (MalformedURLException e)
				{
					Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
				}
				Map<String, DataLocation> dssLocationMap = new HashMap<>();
				for (int i = 0; i < locations.size(); ++i)
				{
					DataLocation dl = locations.get(i);
					// Every location is mapped here, including file-linked ones. Only those with a
					// downstream location update a feature.
					dssLocationMap.put(dl.getName(), dl);
				}
				for (URL url : urlList)
				{
					DataStore dataStore = null;
					FeatureWriter< SimpleFeatureType, SimpleFeature > featureWriter = null;
					try
					{
						dataStore = DataStoreRepository.getDefault().getDataStore(url);
						SimpleFeatureType schema = dataStore.getSchema(dataStore.getTypeNames()[0]);
						int origMaxApartSize = FeatureTypes.getFieldLength(schema.getDescriptor("APART"));
						int origMaxBpartSize = FeatureTypes.getFieldLength(schema.getDescriptor("BPART"));
						int origMaxCpartSize = FeatureTypes.getFieldLength(schema.getDescriptor("CPART"));
						int maxApartSize = origMaxApartSize;
						int maxBpartSize = origMaxBpartSize;
						int maxCpartSize = origMaxCpartSize;
						// update APART, BPART and CPART to have fix lengths
						for (int i = 0; i < locations.size(); ++i)
						{
							DataLocation dl = locations.get(i);
							DataLocation downStreamLocation = dl.getDownStreamLocation();
							// Unlike the combined grids and cross-sections branch, every non-null
							// downstream location widens the fields here.
							if (downStreamLocation != null)
							{
								String dssPath = downStreamLocation.getDssPath();
								DSSPathname dssPathname = new DSSPathname(dssPath);
								maxApartSize = Math.max(dssPathname.aPart() != null ? dssPathname.aPart().length() : 0, maxApartSize);
								maxBpartSize = Math.max(dssPathname.aPart() != null ? dssPathname.bPart().length() : 0, maxBpartSize);
								maxCpartSize = Math.max(dssPathname.aPart() != null ? dssPathname.cPart().length() : 0, maxCpartSize);
							}
						}
						if(maxApartSize > origMaxApartSize || maxBpartSize > origMaxBpartSize || maxCpartSize > origMaxCpartSize)
						{
							DataStoreRepository.getDefault().closeDataStore(dataStore);
							resizeShapeFile(url, maxApartSize, maxBpartSize, maxCpartSize);
							dataStore = DataStoreRepository.getDefault().getDataStore(url);
						}
						featureWriter = dataStore.getFeatureWriter(dataStore.getTypeNames()[0], Transaction.AUTO_COMMIT);
						while(featureWriter.hasNext())
						{
							SimpleFeature next = featureWriter.next();
							Object attribute = next.getAttribute("LOCATION");
							String locationName = attribute != null ? attribute.toString() : "";
							DataLocation dl = dssLocationMap.get(locationName);
							DataLocation downStreamLocation = dl != null ? dl.getDownStreamLocation() : null;
							if(downStreamLocation != null)
							{
								String dssPath = downStreamLocation.getDssPath();
								DSSPathname dssPathname = new DSSPathname(dssPath);
								String value = dssPathname.aPart();
								next.setAttribute("APART", value != null && !value.isEmpty() ? value : " ");
								value = dssPathname.bPart();
								next.setAttribute("BPART", value != null && !value.isEmpty() ? value : " ");
								value = dssPathname.cPart();
								next.setAttribute("CPART", value != null && !value.isEmpty() ? value : " ");
								featureWriter.write();
								String fpart1 = dssPathname.fPart();
								properties.setProperty(locationName,
										Integer.toString(dl.getPrevModelIndex()) + "," + dl.getModelToLinkTo() + "," + downStreamLocation.getName() + ","
										+ downStreamLocation.getParameter() + ","+ (fpart1 != null ? fpart1 : "")
								);
								xsectionIc.setEPart(dssPathname.ePart());
							}
						}
					}
					catch (IOException ex)
					{
						Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
					}
					finally
					{
						if(featureWriter != null)
						{
							try
							{
								featureWriter.close();
							}
							catch (IOException e)
							{
								Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
							}
						}
						if(dataStore != null)
						{
							DataStoreRepository.getDefault().closeDataStore(dataStore);
						}
					}
				}
				String warningIssuanceName = alt.getWarningIssuanceName();
				if( warningIssuanceName != null )
				{
					updateWarningRules( xsectionIc, warningIssuanceName );
				}
			}
			else if (iconfig instanceof CCPInundationConfiguration)
			{
				CCPInundationConfiguration ccpIc = (CCPInundationConfiguration)iconfig;
				RmaFile watershedConfigurationPath = ccpIc.getWatershedConfigurationPath();
				WatershedConfiguration wc = new WatershedConfiguration();
				wc.setFile(watershedConfigurationPath);
				wc.readData();
				RmaFile computationPointsFile = wc.getComputationPointsFile();	
				URL toURL = null;
				try
				{
					toURL = computationPointsFile.toURI().toURL();
				}
				catch (MalformedURLException e)
				{
					Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
				}
				DataStore dataStore = null;
				FeatureWriter<SimpleFeatureType, SimpleFeature> featureWriter = null;
				try
				{
					// The CCP branch never widens the part fields. Values go in at the shapefile's
					// current widths.
					dataStore = DataStoreRepository.getDefault().getDataStore(toURL);
					featureWriter = dataStore.getFeatureWriter(dataStore.getTypeNames()[0], Transaction.AUTO_COMMIT);
					// Features and locations are paired by position, not by name. The loop stops
					// at whichever runs out first, and the property key comes from the feature's
					// LOCATION attribute rather than from the location's own name.
					for (int idx = 0; featureWriter.hasNext() && idx < locations.size(); ++idx)
					{
						DataLocation dl = locations.get(idx);
						SimpleFeature next = featureWriter.next();
						DataLocation downStreamLocation = dl.getDownStreamLocation();
						Object attribute = next.getAttribute("LOCATION");
						String locationName = attribute != null ? attribute.toString() : "";
						if(downStreamLocation != null)
						{
							String dssPath = downStreamLocation.getDssPath();
							DSSPathname dssPathname = new DSSPathname(dssPath);
							String value = dssPathname.aPart();
							next.setAttribute("APART", value != null && !value.isEmpty() ? value : " ");
							value = dssPathname.bPart();
							next.setAttribute("BPART", value != null && !value.isEmpty() ? value : " ");
							value = dssPathname.cPart();
							next.setAttribute("CPART", value != null && !value.isEmpty() ? value : " ");
							featureWriter.write();
							ccpIc.setEPart(dssPathname.ePart());
							String fpart1 = dssPathname.fPart();
							properties.setProperty(locationName,
									Integer.toString(dl.getPrevModelIndex()) + "," + dl.getModelToLinkTo() + "," + downStreamLocation.getName() 
									+ "," + downStreamLocation.getParameter() + "," + (fpart1 != null ? fpart1 : "")
							);
						}
					}
				}
				catch (IOException ex)
				{
					Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
				}
				finally
				{
					if(featureWriter != null)
					{
						try
						{
							featureWriter.close();
						}
						catch (IOException e)
						{
							Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
						}
					}
					if(dataStore != null)
					{
						DataStoreRepository.getDefault().closeDataStore(dataStore);
					}
				}
			}
			// This saves the E part changes made above. It is called for every configuration type,
			// including types that no branch handled.
			iconfig.saveData();
		}
		// The properties file sits beside the inundation configuration file. For example,
		// "/proj/ic1.xml" gives "/proj/ic1_model_linking.properties".
		mlPropertiesPath = inundationConfigurationPath.getParentFile().getAbsolutePath();
		mlPropertiesPath = mlPropertiesPath + "/" + RMAIO.getFileNameNoExtension(inundationConfigurationPath.getName()) + "_model_linking.properties";
		File mlPropertiesFile = new File(mlPropertiesPath);
		// This file is rewritten even when the configuration failed to load, in which case no
		// properties are added.
		try (FileWriter writer = new FileWriter(mlPropertiesFile))
		{
			properties.store(writer, "");
		}
		catch (IOException ex)
		{
			// A failed write is only logged, and the method still returns true.
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, 
								"Unable to write model linking properties - {0}", mlPropertiesFile.getAbsolutePath());
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getMessage());
		}
		return true;
	}


}
