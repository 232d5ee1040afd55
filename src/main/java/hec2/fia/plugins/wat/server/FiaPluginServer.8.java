package hec2.fia.plugins.wat.server;

import com.rma.client.Browser;
import com.rma.io.RmaFile;
import com.rma.model.Manager;
import com.rma.model.Project;
import hec.geotools.datastore.datastorerepository.DataStoreRepository;
import hec.heclib.dss.DSSPathname;

import hec2.fia.FIA;
import hec2.fia.alternative.model.Alternative;
import hec2.fia.inundationConfiguration.ccp.model.CCPInundationConfiguration;
import hec2.fia.inundationConfiguration.crossSections.model.CrossSectionsInundationConfiguration;
import hec2.fia.inundationConfiguration.grids.model.GridsInundationConfiguration;
import hec2.fia.inundationConfiguration.gridsCrossSections.model.GridsCrossSectionsInundationConfiguration;
import hec2.fia.inundationConfiguration.model.InundationConfiguration;
import hec2.fia.inundationConfiguration.model.InundationConfigurationLoader;
import hec2.fia.simulation.model.Simulation;
import hec2.fia.watershedconfiguration.model.WatershedConfiguration;
import hec2.fia.xsection.model.XSectionManager;
import hec2.model.DataLocation;
import hec2.model.FileDataLocation;
import hec2.plugin.event.selection.RmiGraphicElementSelection;
import hec2.plugin.event.selection.RmiGraphicElementSelectionNotifier;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.plugin.java.AbstractJavaPluginServer;
import hec2.wat.plugin.java.impl.HecNfPlugin;
import hec2.wat.plugin.java.impl.HecNfServerHandler;
import hec2.wat.util.WatI18n;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.geotools.data.DataStore;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.opengis.feature.simple.SimpleFeature;
import org.openide.util.Exceptions;
import rma.util.RMAIO;

/**
 * This plugin server exposes FIA alternatives to WAT as linkable input and output data locations,
 * and reports the FIA version.
 */
public class FiaPluginServer extends AbstractJavaPluginServer implements HecNfPlugin, IFiaPluginServer, FiaConvergenceVariablePluginServer, RmiGraphicElementSelection, RmiGraphicElementSelectionNotifier {

  private HecNfServerHandler _nfHandler;
    
  /*
   * Looks up the Simulation named after the Alternative with a "~sim" suffix.
   */
  Simulation getSimulation(Manager alt) {
    Project p = Browser.getBrowserFrame().getCurrentProject();
    // For an alternative named Base, the lookup name is "Base~sim".
    String name = alt.getName() + "~sim";
    Simulation sim = (Simulation) p.getManager(name, Simulation.class);
    if(sim == null) {
      System.out.println("getSimulation:failed to find FIA Simulation " + name);
    }
    return sim;
  }
  
  /**
   * Direction 0 returns input locations and 1 returns output locations. Any other value returns an
   * empty mutable list. Some failure paths return Collections.EMPTY_LIST, and adding to that
   * throws UnsupportedOperationException.
   */
  public List<DataLocation> getDataLocations(ModelAlternative modelAlt, int direction) {
    List<DataLocation> list = new ArrayList<>();
    if(modelAlt == null) {
      System.out.println("getDataLocations:no ModelAlternative specified");
      return list;
    }
    Alternative alt = getFiaAlternative(modelAlt);
    if(alt == null) {
      System.out.println("getDataLocations:failed to find FiaAlt for " + modelAlt);
      return list;
    }
    if(direction == 0) {
      System.out.println("getDataLocations:retrieving input DataLocations for " + modelAlt);
      return getInputDataLocations(modelAlt, alt, list);
    } else if(direction == 1) {
      System.out.println("getDataLocations:retrieving output DataLocations for " + modelAlt);
      return getOutputDataLocations(modelAlt, alt, list);
    }
    return list;
  }

  /**
   * Input locations are appended in a fixed order: grid inputs, then grid-plus-cross-section
   * inputs, then DSS features from cross-section shapefiles, then computation points.
   */
  private List<DataLocation> getInputDataLocations(ModelAlternative modelAlt, Alternative alt, List<DataLocation> list) {
    if(alt == null) {
      System.out.println("getDataLocations:failed to find Fia Alternative for " + modelAlt);
      return Collections.EMPTY_LIST;
    }
    RmaFile inundationConfigurationPath = alt.getInundationConfigurationPath();
    InundationConfiguration inundationConfiguration = null;
    try {
      // If loading fails, the configuration stays null and only the model alternative pass at the
      // end runs. Input locations then come back as an empty list.
      inundationConfiguration = InundationConfigurationLoader.getDefault().loadInundationConfiguration(inundationConfigurationPath);
    } catch (IOException ex) {
      Exceptions.printStackTrace(ex);
    }
    // Model linking properties are stored next to the inundation configuration file
    Properties properties = new Properties();
    String mlPropertiesPath = inundationConfigurationPath.getParentFile().getAbsolutePath();
    // The properties file sits beside the configuration and shares its base name. For example,
    // /p/ic/Flood1.xml gives /p/ic/Flood1_model_linking.properties. If the file is absent, no
    // links are set and the locations are still returned.
    mlPropertiesPath = mlPropertiesPath + "/" + RMAIO.getFileNameNoExtension(inundationConfigurationPath.getName()) + "_model_linking.properties";
    File f = new File(mlPropertiesPath);
    if (f.exists()) {
      try (FileReader fr = new FileReader(f)) {
        properties.load(fr);
      } catch (IOException ex) {
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Unable to load model linking properties - {0}", f.getAbsolutePath());
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getMessage());
      }
    }
    if (inundationConfiguration != null) {
      GridsInundationConfiguration gridsIc;
      gridsIc = inundationConfiguration.getLookup().lookup(GridsInundationConfiguration.class);
      modelAlt.getFpart();
      if (gridsIc != null) {
        if (gridsIc.useAgricultureArrival()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Arrival Time (0ft hrs)"));
        }
        if (gridsIc.useAgricultureDuration()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Duration"));
        }
        if (gridsIc.useDepthVelocityGrid()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "DV"));
        }
        if (gridsIc.useInundationGrid()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Depth (Max)"));
        }
        if (gridsIc.useLifeLossArrival()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Arrival Time (2ft hrs)"));
        }
        if (gridsIc.useLifeLossDuration()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Life Loss Duration"));
        }
        for (DataLocation dataLocation : list) {
          // Grid links are keyed as name-parameter, for example "Grid From File-DV". Every
          // matching entry gets the same link.
          String property = properties.getProperty(dataLocation.getName()+ "-" + dataLocation.getParameter());
          if (property != null) {
            String[] split = property.split(",");
            // First field: index of model alternatives to link to
            int pInx = split.length > 0 ? RMAIO.parseInt(split[0], 0) : 0;
            // Second field: name of model alternative to link to
            String modelToLinkTo = split.length > 1 ? split[1] : "";
            // Third field: name of location in the model alternative above
            String downstreamName = split.length > 2 ? split[2] : "";
            // Fourth field: name of file in model alternative above
            String fileName = split.length > 3 ? split[3] : "";
            // Fifth field: parameter
            String parameter = split.length > 4 ? split[4] : "";

            dataLocation.setPrevModelIndex(pInx);
            dataLocation.setModelToLinkTo(modelToLinkTo);
            FileDataLocation downstreamLocation = new FileDataLocation(modelAlt, downstreamName, parameter);
            // Linked file paths are resolved against the project directory
            Path resolvePath = Project.getCurrentProject().getProjectFile().getParentFile().toPath();
            fileName = makeLinkedRelativePathAbsolute(resolvePath, fileName);
            // A null result from the resolver is stored as an empty file name, so the downstream
            // location never holds a null file name.
            downstreamLocation.setFilename(fileName != null ? fileName : "");
            dataLocation.setDownstreamLocation(downstreamLocation);
          }
        }
      }
      GridsCrossSectionsInundationConfiguration gridsXsIc;
      gridsXsIc = inundationConfiguration.getLookup().lookup(GridsCrossSectionsInundationConfiguration.class);
      CrossSectionsInundationConfiguration xsectionIc;
      xsectionIc = inundationConfiguration.getLookup().lookup(CrossSectionsInundationConfiguration.class);
      InundationConfiguration icWithCrossSections;
      // When both cross-section configurations exist, the grids-plus-cross-sections one supplies
      // the watershed configuration and the E part.
      icWithCrossSections = gridsXsIc != null ? gridsXsIc : xsectionIc;
      // The E part is "" when neither cross-section configuration is present. In that case no DSS
      // features are read below.
      String epart = gridsXsIc != null ? gridsXsIc.getEPart() : xsectionIc != null ? xsectionIc.getEPart() : "";
      if (gridsXsIc != null) {
        if (gridsXsIc.useAgricultureArrival()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Arrival Time (0ft hrs)"));
        }
        if (gridsXsIc.useAgricultureDuration()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Duration"));
        }
        if (gridsXsIc.useDepthVelocityGrid()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "DV"));
        }
        if (gridsXsIc.useInundationGrid()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Depth (Max)"));
        }
        if (gridsXsIc.useLifeLossArrival()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Arrival Time (2ft hrs)"));
        }
        if (gridsXsIc.useLifeLossDuration()) {
          list.add(new FileDataLocation(modelAlt, "Grid From File", "Life Loss Duration"));
        }
        // This loop walks the whole list, so entries added by the grids block above have their
        // links applied again from the same properties. When both configurations are present, the
        // "Grid From File" entries appear twice.
        for (DataLocation dataLocation : list) {
          String property = properties.getProperty(dataLocation.getName()+ "-" + dataLocation.getParameter());
          if (property != null) {
            String[] split = property.split(",");
            // First field: index of model alternatives to link to
            int pInx = split.length > 0 ? RMAIO.parseInt(split[0], 0) : 0;
            // Second field: name of model alternative to link to
            String modelToLinkTo = split.length > 1 ? split[1] : "";
            // Third field: name of location in the model alternative above
            String downstreamName = split.length > 2 ? split[2] : "";
            // Fourth field: name of file in model alternative above
            String fileName = split.length > 3 ? split[3] : "";
            // Fifth field: parameter
            String parameter = split.length > 4 ? split[4] : "";

            dataLocation.setPrevModelIndex(pInx);
            dataLocation.setModelToLinkTo(modelToLinkTo);
            FileDataLocation downstreamLocation = new FileDataLocation(modelAlt, downstreamName, parameter);
            // Linked file paths are resolved against the project directory
            Path resolvePath = Project.getCurrentProject().getProjectFile().getParentFile().toPath();
            fileName = makeLinkedRelativePathAbsolute(resolvePath, fileName);
            downstreamLocation.setFilename(fileName != null ? fileName : "");
            dataLocation.setDownstreamLocation(downstreamLocation);
          }
        }
      }
      
      /*
      * Recorded .dss timeseries data
      */
      if (icWithCrossSections != null) {
        RmaFile watershedConfigurationPath = icWithCrossSections.getWatershedConfigurationPath();
        WatershedConfiguration wc = new WatershedConfiguration();
        wc.setFile(watershedConfigurationPath);
        wc.readData();
        RmaFile crossSectionsFile = wc.getCrossSectionsFile();
        XSectionManager xs = new XSectionManager();
        xs.setFile(crossSectionsFile);
        xs.readData();
        String shapefileName = xs.getShapeFileName();
        
        // Get locations for .dss timeseries from GIS database
        String storageAreaFile = null;
        URL toURL = null;
        List<URL> urls = new ArrayList<>();
        try {
          // A missing shapefile is logged, not thrown. With no URLs, no DSS locations are added,
          // and grid locations are still returned.
          if (shapefileName != null && !shapefileName.isEmpty()) {
            File xsShapefileFile = new File(shapefileName);
            if (xsShapefileFile.exists()) {
              toURL = xsShapefileFile.toURI().toURL();
              urls.add(toURL);
            }
            else {
              String wcName = wc.getName();
              String errorMsg = "The Cross Section shapefile: \"{0}\" defined in Watershed Configuration: \"{1}\" does not exist.";
              MessageFormat mf = new MessageFormat(errorMsg);
              String msg = mf.format(new String[] {shapefileName, wcName});
              Logger.getLogger(FiaPluginServer.class.getName()).log(Level.WARNING, msg);
            }
          }
          if (storageAreaFile != null && !storageAreaFile.isEmpty()) {
            File storageAreaFileFile = new File(storageAreaFile);
            if (storageAreaFileFile.exists()) {
              URL storageAreaUrl = storageAreaFileFile.toURI().toURL();
              urls.add(storageAreaUrl);
            }
            else {
              String wcName = wc.getName();
              String errorMsg = "The Storage Area shapefile: \"{0}\" defined in Watershed Configuration: \"{1}\"does not exist.";
              MessageFormat mf = new MessageFormat(errorMsg);
              String msg = mf.format(new String[] {storageAreaFile, wcName});
              Logger.getLogger(FiaPluginServer.class.getName()).log(Level.WARNING, msg);
            }
          }
        }
        catch(MalformedURLException e) {
          Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
          return Collections.EMPTY_LIST;
        }
        
        for (URL url : urls) {
          DataStore dataStore = null;
          try {
            dataStore = DataStoreRepository.getDefault().getDataStore(url);
            String[] typeNames = dataStore.getTypeNames();
            // Only the first feature type in each data store is read.
            SimpleFeatureSource featureSource = dataStore.getFeatureSource(typeNames[0]);
            SimpleFeatureCollection features = featureSource.getFeatures();
            SimpleFeatureIterator featuresIter = features.features();
            while(featuresIter.hasNext()) {
              DSSPathname pathname = new DSSPathname();
              SimpleFeature next = featuresIter.next();
              // The feature attributes LOCATION, APART, BPART, CPART and PARAMETER are read. A
              // missing attribute becomes "". The D part is never set, and the F part is set only
              // by a linked property.
              Object attribute = next.getAttribute("LOCATION");
              String location = attribute != null ? attribute.toString() : "";
              attribute = next.getAttribute("APART");
              pathname.setAPart(attribute != null ? attribute.toString() : "");
              attribute = next.getAttribute("BPART");
              pathname.setBPart(attribute != null ? attribute.toString() : "");
              attribute = next.getAttribute("CPART");
              pathname.setCPart(attribute != null ? attribute.toString() : "");
              attribute = next.getAttribute("PARAMETER");
              String parameter = attribute != null ? attribute.toString() : "";
              // Every feature from this configuration shares one E part.
              pathname.setEPart(epart != null ? epart : "");
              DataLocation dssFileLocation = new DataLocation(modelAlt, location, parameter);
              // DSS links are keyed by the feature's LOCATION value alone, unlike grid links,
              // which are keyed as name-parameter. Here the fourth field is a parameter and the
              // fifth is a DSS F part, not a file name.
              String property = properties.getProperty(location);
              if (property != null) {
                String[] split = property.split(",");
                // First field: index of model alternatives to link to
                if (split != null && split.length > 0) {
                  dssFileLocation.setPrevModelIndex(RMAIO.parseInt(split[0], 0));
                }
                // Second field: name of model alternative to link to
                if (split != null && split.length > 1) {
                  dssFileLocation.setModelToLinkTo(split[1]);
                }
                String locName = "";
                String param = "";
                // Third field: name of location in the model alternative above
                if (split != null && split.length > 2) {
                  locName = split[2];
                }
                // Fourth field: parameter in the model alternative above
                if (split != null && split.length > 3) {
                  param = split[3];
                }
                // Fifth field: DSS F part
                if (split != null && split.length > 4) {
                  pathname.setFPart(split[4]);
                }

                DataLocation downstreamLocation = new DataLocation(modelAlt, locName, param);
                // The path is rendered only after the optional F part from the property has been
                // applied.
                downstreamLocation.setDssPath(pathname.toString());
                dssFileLocation.setDownstreamLocation(downstreamLocation);
              }
              list.add(dssFileLocation);
            }
          } catch (IOException ex) {
            Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
            return Collections.EMPTY_LIST;
          } finally {
            if (dataStore != null) {
              DataStoreRepository.getDefault().closeDataStore(dataStore);
            }
          }
        }
      }
      // Computation-point locations are appended after any grid and cross-section entries. They do
      // not replace them.
      CCPInundationConfiguration ccpIc;
      ccpIc = inundationConfiguration.getLookup().lookup(CCPInundationConfiguration.class);
      if (ccpIc != null) {
        RmaFile watershedConfigurationPath = ccpIc.getWatershedConfigurationPath();
        WatershedConfiguration wc = new WatershedConfiguration();
        wc.setFile(watershedConfigurationPath);
        wc.readData();
        RmaFile computationPointsFile = wc.getComputationPointsFile();
        URL toURL = null;
        try {
          toURL = computationPointsFile.toURI().toURL();
        }
        catch(MalformedURLException e) {
          Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
          return Collections.EMPTY_LIST;
        }
        DataStore dataStore = null;
        try {
          dataStore = DataStoreRepository.getDefault().getDataStore(toURL);
          String[] typeNames = dataStore.getTypeNames();
          SimpleFeatureSource featureSource = dataStore.getFeatureSource(typeNames[0]);
          SimpleFeatureCollection features = featureSource.getFeatures();
          SimpleFeatureIterator featuresIter = features.features();
          // Every feature becomes a location, whether or not a link property exists for it. Only
          // linked ones get a downstream DSS path.
          while (featuresIter.hasNext()) {
            DSSPathname pathname = new DSSPathname();
            SimpleFeature next = featuresIter.next();
            Object attribute = next.getAttribute("LOCATION");
            String name = attribute != null ? attribute.toString() : "";
            attribute = next.getAttribute("PARAMETER");
            String parameter = attribute != null ? attribute.toString() : "";
            attribute = next.getAttribute("APART");
            String apart = attribute != null ? attribute.toString() : "";
            pathname.setAPart(apart);
            attribute = next.getAttribute("BPART");
            String bpart = attribute != null ? attribute.toString() : "";
            pathname.setBPart(bpart);
            attribute = next.getAttribute("CPART");
            pathname.setCPart(attribute != null ? attribute.toString() : "");
            // Unlike the cross-section path, the E part comes straight from the CCP configuration,
            // with no null check.
            pathname.setEPart(ccpIc.getEPart());
            DataLocation fiaDataLocation = new DataLocation(modelAlt, name, parameter);
            String locationName = name;
            String property = properties.getProperty(locationName);
            if (property != null) {
              String[] split;
              String dlLocationName = "";
              String dlParameter = "";
              split = property.split(",");
              // First field: index of model alternatives to link to
              if (split != null && split.length > 0) {
                fiaDataLocation.setPrevModelIndex(RMAIO.parseInt(split[0], 0));
              }
              // Second field: name of model alternative to link to
              if (split != null && split.length > 1) {
                fiaDataLocation.setModelToLinkTo(split[1]);
              }
              // Third field: name of location in the model alternative above
              if (split != null && split.length > 2) {
                dlLocationName = split[2];
              }
              // Fourth field: parameter in the model alternative above
              if (split != null && split.length > 3) {
                dlParameter = split[3];
              }
              // Fifth field: DSS F part
              if (split != null && split.length > 4) {
                pathname.setFPart(split[4]);
              }

              DataLocation downstreamLocation = new DataLocation(modelAlt, dlLocationName, dlParameter);
              downstreamLocation.setDssPath(pathname.toString());
              // This overwrites the parameter taken from the fourth property field with the
              // feature's C part. For CCP links, the fourth field only matters if the C part is
              // empty.
              downstreamLocation.setParameter(pathname.cPart());
              fiaDataLocation.setDownstreamLocation(downstreamLocation);
            }
            list.add(fiaDataLocation);
          }
        } catch (IOException ex) {
          Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
          return Collections.EMPTY_LIST;
        } finally {
          if (dataStore != null) {
            DataStoreRepository.getDefault().closeDataStore(dataStore);
          }
        }
      }
    }
    // Set ModelAlternative for each
    for(DataLocation dataLocation : list) {
      dataLocation.setModelAlternative(modelAlt);
    }
    return list;
  }

  /**
   * Output is always a single Total Damage location.
   */
  private List<DataLocation> getOutputDataLocations(ModelAlternative modelAlt, Alternative alt, List<DataLocation> list) {
    if(alt == null) {
      System.out.println("getDataLocations:failed to find Fia Alternative for " + modelAlt);
      return Collections.EMPTY_LIST;
    }
    DataLocation datalocation = new DataLocation(modelAlt, "Total Damage", "Currency");
    // For a model alternative named Base, this gives "//Base/StructureId-Damage//Total
    // Damage/C00000:sim:alt:FIA-Base/". A and D are empty, B is Base, C is StructureId-Damage, E
    // is Total Damage, and F is the rest.
    datalocation.setDssPath("//" + modelAlt.getName() + "/StructureId-Damage//Total Damage/C00000:sim:alt:FIA-" + modelAlt.getName() + "/");
    list.add(datalocation);
    RmaFile inundationConfigurationPath = alt.getInundationConfigurationPath();
    InundationConfiguration inundationConfiguration = null;
    try {
      inundationConfiguration = InundationConfigurationLoader.getDefault().loadInundationConfiguration(inundationConfigurationPath);
    } catch (IOException ex) {
      Exceptions.printStackTrace(ex);
    }    
    return list;
  }

  /**
   * If the handler's app check fails or no version properties are found, the localized
   * unknown-version text is returned.
   */
  public String getVersion() {
    if(!_nfHandler.checkApp()) {
      return WatI18n.getI18n("Plugin.Server.UnknownVersion").getText();
    }
    Properties properties = RMAIO.getAppVersionProperties(FIA.class);
    String version = null;
    if(properties != null) {
        // With the "" default, a missing shortVersion key returns an empty string, not the
        // unknown-version text.
        version = properties.getProperty("shortVersion","");
    }
    if(version == null) {
      return WatI18n.getI18n("Plugin.Server.UnknownVersion").getText();
    }
    return version;
  }

}
