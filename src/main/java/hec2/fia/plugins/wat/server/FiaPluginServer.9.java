package hec2.fia.plugins.wat.server;

import com.rma.client.Browser;
import com.rma.client.BrowserFrame;
import com.rma.client.MapSchematic;
import com.rma.io.FileListener;
import com.rma.io.RmaFile;
import com.rma.model.StreamAlignmentContainer;
import hec.map.MapPanel;
import hec.map.selection.GraphicElementSelectionEvent;
import hec.map.selection.GraphicElementSelectionEventListener;
import hec.map.selection.GraphicElementSelectionEventSupport;
import hec.model.OutputVariable;
import hec2.fia.alternative.model.Alternative;
import hec2.fia.model.FiaProject;
import hec2.map.GraphicElement;
import hec2.plugin.PluginException;
import hec2.plugin.event.selection.RmiGraphicElementSelection;
import hec2.plugin.event.selection.RmiGraphicElementSelectionNotifier;
import hec2.plugin.model.ModelAlternative;
import hec2.wat.model.tracking.ConvergenceVariable;
import hec2.wat.model.tracking.GraphicElementSaveFlagVariable;
import hec2.wat.model.tracking.SaveFlagVariable;
import hec2.wat.plugin.java.AbstractJavaPluginServer;
import hec2.wat.plugin.java.impl.HecNfPlugin;
import hec2.wat.plugin.java.impl.HecNfServerHandler;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.geotools.data.DataStore;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.FileDataStoreFinder;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.feature.FeatureTypes;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.openide.util.Exceptions;
import rma.util.DoubleVector;
import rma.util.LongVector;
import rma.util.RMAConst;

public class FiaPluginServer extends AbstractJavaPluginServer
                             implements HecNfPlugin, 
                                        IFiaPluginServer, 
                                        FiaConvergenceVariablePluginServer,
                                        RmiGraphicElementSelection,          
                                        RmiGraphicElementSelectionNotifier

{

  private HecNfServerHandler _nfHandler;

  public class StreamAlignFileListener implements FileListener
  {
      private StreamAlignmentContainer _streamAlign;
      public StreamAlignFileListener(StreamAlignmentContainer sac)
      {
          _streamAlign = sac;
      }
      public StreamAlignmentContainer getAlignment()
      {
          return _streamAlign;
      }
      /**
       * Reloads only when the changed file is the same object as the container's file. It then
       * repaints every map panel of the browser frame; with no frame, nothing is repainted.
       */
      public void fileChanged(File f)
      {
          if(f == _streamAlign.getFile())
          {
              _streamAlign.reload();
              BrowserFrame bf = Browser.getBrowserFrame();
              if(bf == null)
              {
                  return;
              }
              java.util.List<MapSchematic> msList = bf.getMapSchematicList();
              for(int i = 0; msList != null && i < msList.size(); i++)
              {
                  MapSchematic ms = msList.get(i);
                  MapPanel mp = ms.getMapPanel();
                  if(mp != null)
                  {
                      mp.paintMap();
                  }
              }
          }
      }
  }

    public String getDirectory() throws RemoteException
    {  
        return _nfHandler.getDirectory();
    }

    @Override
    public java.util.List<ConvergenceVariable> getAvailConvVariables(ModelAlternative modelAlt)
    {
        return FiaAlternativeVariableFactory.getConvergenceVariables("FIA");
    }
    @Override
    public java.util.List<ConvergenceVariable> computeConvVariables(java.util.List<ConvergenceVariable> cVars, ModelAlternative modelAlt) 
    {
        // The run directory is the alternative's run directory plus its name. For example, runs
        // and Alt1 give runs/Alt1 on a system that uses / as the separator.
        String simDir = modelAlt.getRunDirectory();
        simDir += File.separator + modelAlt.getName();
        if(simDir != null)
        {
            try 
            {
                FiaAlternativeVariableFactory.fillConvergenceVariables(cVars, simDir);
            } 
            catch (IOException ex) 
            {
                Exceptions.printStackTrace(ex);
                // On an IOException an empty list is returned instead of cVars.
                return Collections.emptyList();
            }
        }
        return cVars;
    }

    @Override
    public java.util.List<SaveFlagVariable> computeSaveFlagVariables(java.util.List<SaveFlagVariable> sVars, ModelAlternative modelAlt) throws RemoteException 
    {
        String simDir = modelAlt.getRunDirectory();
        simDir += File.separator + modelAlt.getName();
        if(simDir != null)
        {
            try 
            {
                FiaAlternativeVariableFactory.fillSaveFlagVariables(sVars, simDir);
            } 
            catch (IOException ex) 
            {
                Exceptions.printStackTrace(ex);
                return Collections.emptyList();
            }
        }
        return sVars;
    }

    @Override
    public java.util.List<SaveFlagVariable> getAvailSaveFlagVariables(ModelAlternative modelAlt) throws RemoteException
    {
        return FiaAlternativeVariableFactory.getSaveFlagVariables("FIA");
    }

    public static void main(String args[]) 
    {
        try 
        {
            // 1901 is the default port handed to getRmiPort. Startup exceptions are printed, not
            // rethrown, so main returns normally.
            AbstractJavaPluginServer.init(getRmiPort(args, 1901), FiaPluginServer.class.getName());
            System.out.println("main:FIA server up and running");
            
        } 
        catch (Exception ex) 
        {
            Exceptions.printStackTrace(ex);
        }
    }
    @Override
    public List<GraphicElementSaveFlagVariable> getAvailSaveFlagVariables(ModelAlternative mAlt, GraphicElement ge) throws RemoteException 
    {
        return FiaAlternativeVariableFactory.getSaveFlagVariables("FIA",ge);
    }

    @Override
    public List<OutputVariable> getAvailOutputVariables(ModelAlternative modelAlt) throws RemoteException 
    {
        Alternative fiaAlternative = getFiaAlternative(modelAlt);
        return FiaAlternativeVariableFactory.getOutputVariables(fiaAlternative, "FIA");
    }

    @Override
    public List<OutputVariable> computeOutputVariables(List<OutputVariable> oVars, ModelAlternative modelAlt) throws RemoteException 
    {
        
        String simDir = modelAlt.getRunDirectory();
        simDir += File.separator + modelAlt.getName();          

        // fillTrackableVariables receives this copy, but the original oVars list is what gets
        // returned. Both lists hold the same OutputVariable objects.
        java.util.List<OutputVariable> ovvList = new ArrayList<>();
        for(OutputVariable outputVariable : oVars)
        {
            ovvList.add(outputVariable);
        }
        
        if(simDir != null)
        {
            try
            {
                FiaAlternativeVariableFactory.fillTrackableVariables(ovvList, simDir);
            }
            catch (IOException ex)
            {
                Exceptions.printStackTrace(ex);
                // On an IOException an empty list is returned instead of the list passed in.
                return Collections.emptyList();
            }
        }
        return oVars;
    }

    // Writes a copy of the shapefile with resized APART/BPART/CPART fields, then replaces the original files with it.
    private void resizeShapeFile(URL shapefileURL, int maxApartSize, int maxBpartSize, int maxCpartSize){
        String UPDATED_PREFIX = "Updated_"; 
        URL fromUrl = null;
        URL resizedURL = null;      
        File fromShapeFile=null;        
        try {
            fromShapeFile = new File(shapefileURL.toURI());
        } catch (URISyntaxException ex) {
            Exceptions.printStackTrace(ex);
            return;
        } 
        File parentDirectory = fromShapeFile.getParentFile();        
        try {
            fromUrl = shapefileURL;
            // The copy is written next to the original. For example, C:/data/struct.shp gives
            // C:/data/Updated_struct.shp, so the later renames stay within one directory.
            resizedURL =  new File(fromShapeFile.getParentFile().getAbsolutePath()+ "/"+ UPDATED_PREFIX + fromShapeFile.getName()).toURI().toURL();            
        } catch (MalformedURLException e) {
            Logger.getLogger(FiaPluginServer.class.getName()).log(Level.SEVERE, e.getMessage(), e);
        }             
        DataStore fromDataStore = null;
        DataStore resizedDataStore = null;         
        DefaultTransaction transaction = new DefaultTransaction("create");
        
        try{
            fromDataStore = FileDataStoreFinder.getDataStore(fromUrl);            
            Map<String, Serializable> params = new HashMap<String, Serializable>();
            params.put("url", resizedURL);
            params.put("create spatial index", Boolean.TRUE);
            ShapefileDataStoreFactory dataStoreFactory = new ShapefileDataStoreFactory();
            resizedDataStore = dataStoreFactory.createNewDataStore(params);           
            
            // Only the first type name of the source store is read. Its schema is rebuilt with the
            // three requested field lengths.
            SimpleFeatureType resizeSchema =  createFeatureType(fromDataStore.getSchema( fromDataStore.getTypeNames()[0] ), maxApartSize, maxBpartSize, maxCpartSize);
            resizedDataStore.createSchema(resizeSchema);
            SimpleFeatureBuilder resizeBuilder = new SimpleFeatureBuilder(resizeSchema);
            SimpleFeatureSource  featureSource = fromDataStore.getFeatureSource(fromDataStore.getTypeNames()[0]);
            SimpleFeatureIterator features = featureSource.getFeatures().features();
            List<SimpleFeature> resizeFeatures = new ArrayList<>();
            SimpleFeature next = null;
            while(features.hasNext()){
                next = features.next();
                List<Object> attributes = next.getAttributes();
                // Attributes are added in source order. This matches the rebuilt schema because
                // createFeatureType keeps the descriptor order.
                for (Object object : attributes) {
                    resizeBuilder.add(object);
                }
                SimpleFeature resizeFeature = resizeBuilder.buildFeature(null);
                resizeFeatures.add(resizeFeature);
            }
            SimpleFeatureSource featureSource1 = resizedDataStore.getFeatureSource(resizedDataStore.getTypeNames()[0]);
                      
            ((SimpleFeatureStore)featureSource1).setTransaction(transaction);
            ((SimpleFeatureStore)featureSource1).addFeatures(new ListFeatureCollection(resizeSchema,resizeFeatures));
            // Features reach the new files only on commit. An IOException or
            // NoSuchElementException returns before the renaming step, so the original files are
            // kept.
            transaction.commit();      
        } catch (IOException | NoSuchElementException e) {
            System.out.println(e.getMessage());
            Logger.getLogger(FiaPluginServer.class.getName()).log(Level.INFO, e.getMessage(), e);
            return;           
        } finally {
            // The transaction is closed and both stores are disposed before the rename loop runs,
            // so the stores no longer hold the files being replaced.
            try {
                transaction.close();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            if (fromDataStore != null ) fromDataStore.dispose();
            if (resizedDataStore != null ) resizedDataStore.dispose();
        }  
                             
        // Every file in the directory whose name starts with the prefix is picked up, not only
        // this shapefile's parts. For example, Updated_struct.dbf replaces struct.dbf and
        // Updated_struct.shx replaces struct.shx.
        File [] files = parentDirectory.listFiles( new FileFilter() {                       
                        @Override
                        public boolean accept(File pathname) {
                            return (pathname.getName().startsWith(UPDATED_PREFIX));
                        }
                    } );
        for(File file : files){
            File parent = file.getParentFile();
            String name = file.getName();
            String newName = name.substring(UPDATED_PREFIX.length(), name.length());
            File f = new File(parent.getAbsolutePath()+ File.separator + newName);
            // The file at the target name is deleted before the rename, so the prefixed copy can
            // take its place.
            f.delete();
            file.renameTo(f);
        }                                       
                
    }

    
    /**
     * Builds a type named "Location" in the source CRS. The geometry column keeps its own
     * descriptor. Every other column is redeclared as a String of its source field length, except
     * APART, BPART and CPART, which take the given sizes. Name matching ignores case.
     */
    private static SimpleFeatureType createFeatureType(SimpleFeatureType schema, int maxApartSize, int maxBpartSize, int maxCpartSize) {
    
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName( "Location" );
        
        // add attributes in order
        CoordinateReferenceSystem crs = schema.getCoordinateReferenceSystem();
        builder.setCRS(crs); // <- Coordinate reference system

        List<AttributeDescriptor> fieldDescriptors = schema.getAttributeDescriptors();
        for(int i=0; i < fieldDescriptors.size(); i++){
            AttributeDescriptor ad = fieldDescriptors.get(i);
            // Only a column named the_geom, in any case, is treated as geometry.
            if( ad.getName().toString().toLowerCase().equals("the_geom")  ){
                builder.add(ad);
            } else {
                int length = FeatureTypes.getFieldLength(ad);
                if( ad.getName().toString().toUpperCase().equals("APART")) length = maxApartSize;
                else if( ad.getName().toString().toUpperCase().equals("BPART")) length = maxBpartSize;
                else if( ad.getName().toString().toUpperCase().equals("CPART")) length = maxCpartSize;                
                 builder.length(length).add(ad.getLocalName(), String.class);
            }
        }           
        final SimpleFeatureType LOCATION = builder.buildFeatureType();        
        return LOCATION;
    }    
    
    public class StructuresInfo
    {
        LongVector idVect;
        DoubleVector eVect;
        DoubleVector nVect;
        
        public StructuresInfo(int start, int end)
        {
            // The range is inclusive at both ends. For example, start 10 and end 14 give 5 slots
            // in each vector.
            int len = end - start + 1;
            
            idVect = new LongVector(len);
            eVect = new DoubleVector(len);
            nVect = new DoubleVector(len);
        }
    }

    public class ModelLinkingComputeException extends IOException
    {
        public ModelLinkingComputeException(String msg)
        {
            super(msg);
        }
    }

    private GraphicElementSelectionEventSupport _geSupport = new GraphicElementSelectionEventSupport();
    @Override
    public void addListener(GraphicElementSelectionEventListener listener) throws RemoteException
    {
        _geSupport.addListener(listener);
    }
    public void removeListener(GraphicElementSelectionEventListener listener) throws RemoteException
    {
        _geSupport.removeListener(listener);
    }
    public void selectionChange(GraphicElementSelectionEvent event) throws RemoteException
    {
        _geSupport.selectionChange(this, event);
    }
    public void addToSelection(GraphicElementSelectionEvent event) throws RemoteException
    {
        _geSupport.addToSelection(this, event);
    }
    public void clearSelection(GraphicElementSelectionEvent event) throws RemoteException
    {
        _geSupport.clearSelection(this, event);
    }

    /**
     * Adds two values, treating any value RMAConst rejects as absent. For example, sum(3, invalid)
     * is 3. If both are invalid, val2 is returned unchanged.
     */
    private double sum(double val1, double val2)
    {
        if(RMAConst.isValidValue(val2) && RMAConst.isValidValue(val1))
        {
            return (val1 + val2);
        }
        else if(RMAConst.isValidValue(val1))
        {
            return val1;
        }
        else
        {
            return val2;
        }
    }

  @Override
  public boolean importWatershed(File srcWatershedDirectory, File destinationWatershedDirectory) throws RemoteException {
    //first close any open project  
    String currentProjectName = "";
    String currentProjectFile = null;
    // The name and file are captured before closeProject. Every later step uses these copies.
    currentProjectName = this.getProjectName();
    currentProjectFile = this.getProjectFile();
    
    // The open project is closed before its files are deleted and overwritten.
    this.closeProject();    
    
    Path destinationPath = destinationWatershedDirectory.toPath();
    
    //delete destination watershed files    
    try {        
        // The destination directory itself is removed along with its contents. If it does not
        // exist, visitFileFailed continues and nothing is deleted.
        Files.walkFileTree(destinationPath, new DeleteFileVisitor());
    } catch (IOException ex) {
        throw new RemoteException(ex.getMessage());
    }
    
    //copy src to destination    
    Path sourcePath = srcWatershedDirectory.toPath();   
    
    try {
        // Files.copy is called without options, so it throws if a destination file already exists.
        // That is why the destination tree is deleted first.
        Files.walkFileTree(sourcePath, new CopyFileVisitor(sourcePath,destinationPath));
    } catch (IOException ex) {
        Exceptions.printStackTrace(ex);
        throw new RemoteException(ex.getMessage());
    }  
    
    //rename restored watershed files    
    File[] listFiles = destinationPath.toFile().listFiles(new FilenameFilter() {
        
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith("projection") || name.endsWith("log") || name.endsWith("prj");
        }
    });
    
    for(File file : listFiles){
        String parentDirectory = file.getParent();
        String fileName = file.getName();
        // The stem ends at the first dot. For example, Source.prj with project Current becomes
        // Current.prj, and a.b.log takes the stem "a".
        int lastIndexOf = fileName.indexOf(".");
        String fileNameNoExtension = lastIndexOf>=0 ? fileName.substring(0, lastIndexOf): fileName;
        String newName = parentDirectory + File.separator + fileName.replace(fileNameNoExtension, currentProjectName );
        file.renameTo(new File(newName));
    }
    
    //rename restored watershed project
    FiaProject project = new FiaProject(null, new RmaFile(currentProjectFile));
    project.loadProjectFile();
    project.setName(currentProjectName);
    project.saveProject();
    project.close();
    
    //re-open the watershed
    try {
        // The project is reopened from the parent of the destination directory. True is returned
        // only when opening succeeds; a PluginException becomes a RemoteException.
        this.openProject(currentProjectName, destinationWatershedDirectory.getParent());
        return true;
    } catch (PluginException ex) {
        Exceptions.printStackTrace(ex);
        throw new RemoteException(ex.getMessage());
    }
  }
    
    private  class CopyFileVisitor implements FileVisitor<Path>
    {

        private final Path mSourcePath;
        private final Path mDestinationPath;

        public CopyFileVisitor(Path sourcePath, Path destinationPath)
        {
            mSourcePath = sourcePath;
            mDestinationPath = destinationPath;
        }

        @Override
        public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException
        {
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException
        {
            // For example, with source /a/ws and file /a/ws/maps/x.shp, the copy goes to
            // <destination>/maps/x.shp. Missing parent directories are created first.
            Path relativize = mSourcePath.relativize(file);
            Path destination = mDestinationPath.resolve(relativize);
            File parentDirectory = destination.toFile().getParentFile();
            if (!parentDirectory.exists())
            {
                parentDirectory.mkdirs();
            }
            Files.copy(file, destination);
            return FileVisitResult.CONTINUE;
        }

        /**
         * Entries that cannot be visited are skipped and the copy continues.
         */
        @Override
        public FileVisitResult visitFileFailed(final Path file, final IOException exc) throws IOException
        {
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(final Path dir, final IOException exc) throws IOException
        {
            return FileVisitResult.CONTINUE;
        }

    }    

    private class DeleteFileVisitor implements FileVisitor<Path>
    {

        @Override
        public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException
        {
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException
        {
            Files.delete(file);
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFileFailed(final Path file, final IOException exc) throws IOException
        {
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(final Path dir, final IOException e) throws IOException
        {
            // A directory is deleted only after its contents have been visited. A failure while
            // listing it is rethrown, which ends the walk.
            if (e == null) {
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            } else {
                // directory iteration failed
                System.out.println("Exception while iterating directory.");
                throw e;
            }
        }

    }    

    private static interface PostComputeCleanupAction
    {
        void cleanUp();
        
    }
      
  public static char invalidFileNameChars [] = {'?','\\','/','*','"','<','>','|', '/', '&',';', '\'',  '`', '[', ']','(', ')',':','%', '!','~' };
  /**
   * Replaces each character listed in invalidFileNameChars with replacementChar. For example,
   * "a/b:c" with '_' gives "a_b_c". Null and empty input are returned as given.
   */
  private static String userNameToFileName(String userName, char replacementChar)
  {
    if (userName == null || userName.length() < 1) {
      return userName;
    }
    StringBuffer temp = new StringBuffer(userName);
    int len = invalidFileNameChars.length;
    for (int i = 0; i < temp.length(); i++) {
      char c = temp.charAt(i);
      for (int j = 0; j < len; j++) {
        if (c == invalidFileNameChars[j]) {
          temp.setCharAt(i, replacementChar);
          break;
        }
      }
    }
    return temp.toString();
  }

}
