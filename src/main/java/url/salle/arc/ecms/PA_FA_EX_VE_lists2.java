package url.salle.arc.ecms;

import java.util.ArrayList;
import java.util.List;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.xsd.impl.XSDBaseStringType;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.rdf.model.StmtIterator;
import org.apache.jena.vocabulary.RDF;

import url.salle.arc.InsCreatorLite;
import url.salle.arc.RDFMgr;
import url.salle.arc.Utils;

/**
 * Same layer insertion as PA_FA_EX_VE, but with logging of every wall on by default. The returned
 * array leaves index 3 as null.
 */
public class PA_FA_EX_VE_lists2 {

	/** base URIs of the input model instances*/
	private  String[] masInstancesBaseUri = new String[2];

	/** The snippets file content (one model instance)*/
	private Model moModelOriginalSnippet;
	/** next value to be used for ID references */
	private long mlNextIDRefValue = -1;
	/** The input SimModel file content (one single model instance)*/
	private Model moSimModelInstance = null;
	/**use updated ECMvalues.xml **/
	private boolean mbUseUpdatedXMLvalues = true;
	/** The code of the ECM */
	private String msMeasureCode = "";

	/** Print info in sysout */
	private static boolean mbPrintInfo = true;

	/**
	 * Method that loads the ECM snippets
	 * @param aoSimModelInstance the SimModel file content
	 * @param asSnippetsFilePath the snippets file to be used
	 * @param alNextIDRefValue the next integer value to be used for ID values
	 * @param asMeasureCode the code of the ECM (used to check errors)
	 * @return the result of adding the layers, or null on error
	 */
	public Object[] loadECM(Model aoSimModelInstance, String asSnippetsFilePath, Long alNextIDRefValue, String asMeasureCode) {
		msMeasureCode = asMeasureCode;
		try {
			//1. Check out params
			if (aoSimModelInstance == null) {
				InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): model is null",1);
				return null;
			}
			//Get instances base URI
			masInstancesBaseUri = RDFMgr.extractBaseUri(aoSimModelInstance);
			// A null alNextIDRefValue throws during unboxing, and the catch reports it through
			// error code 3.
			mlNextIDRefValue = alNextIDRefValue;
			//2. Get input model. Initialize variables
			moSimModelInstance = aoSimModelInstance;
			//3. Load snippets
			moModelOriginalSnippet = RDFMgr.loadModel(asSnippetsFilePath);
			if (moModelOriginalSnippet==null){
				InsCreatorLite.setError("loadECM", "the snippet file is not in the folder", 2);
				return null;
			}
			//Update ECM values
			if (mbUseUpdatedXMLvalues){
				RDFMgr.updateECMValues(moModelOriginalSnippet, asMeasureCode);
				//Remove XPath info
				RDFMgr.removeXPathInfo(moModelOriginalSnippet);
			}
			//update snippets
			RDFMgr.updatePrefix(moModelOriginalSnippet, masInstancesBaseUri);
			//4. Add elements
			return addLayers();
		} catch (Exception e){
			// Every exception is reported here with a null result, so callers must check for null
			// instead of catching.
			InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): errors during the application of the ECM"+e+ " Stacktrace: "+Utils.getStackTrace(e), 3);
			return null;
		}
		
	}

	/**
	 * Method that adds three new layers MOD at the start of the material layer set of every exterior wall
	 * (each material layer set is processed only once)
	 * @return the list that contains: the next ID value, the updated model, the total surface and two constants
	 */
	private Object[] addLayers() {
		/**List of material layer sets already processed */
		List<Resource> llstLayerSetsProcessed = new ArrayList<>();
		// ldSurface is reset per wall. ldSurfaceTotal also counts walls whose layer set is shared
		// and therefore skipped.
		double ldSurface = 0;
		double ldSurfaceTotal = 0;
		String[] laSimBldgSN = RDFMgr.getBuildingModelSN();
		String[] laSimResSN = RDFMgr.getResourcesGeometrySN();
		RDFMgr.initPrefixes(moSimModelInstance);
		//get building model ontology's properties and classes
		RDFNode loClassWall = RDFMgr.getNode(moSimModelInstance, laSimBldgSN, "SimWall_Wall_ExteriorAboveGrade",true);
		Property loMaterialLayerSet = (Property) RDFMgr.getNode(moSimModelInstance, laSimBldgSN, "materialLayerSet",false);
		Property loMaterialLayersProperty = (Property) RDFMgr.getNode(moSimModelInstance, laSimResSN, "materialLayers",false);
		Property loWallGrossSideArea = (Property) RDFMgr.getNode(moSimModelInstance, laSimBldgSN, "wallGrossSideArea",false);
		//get list properties
		Property loHasNext = moSimModelInstance.getProperty(moSimModelInstance.getNsPrefixURI("list"), "hasNext");
		Resource loSimWall;
		//iterators
		StmtIterator loIterWallInstances, loIterWallGrossSideArea;
		int liNumWall = 0;
		loIterWallInstances = moSimModelInstance.listStatements(null,RDF.type, loClassWall);
		while (loIterWallInstances.hasNext()){
			// Renamed instances use this counter as their suffix, so suffixes stay unique even
			// when some walls are skipped.
			liNumWall++;
			ldSurface = 0.0;
			try {
				loSimWall = loIterWallInstances.next().getSubject();
				//1. Get instance surface
				loIterWallGrossSideArea=moSimModelInstance.listStatements(loSimWall, loWallGrossSideArea, (RDFNode)null);
				// Only the first area value of a wall is read. A missing area counts as 0.
				if (loIterWallGrossSideArea.hasNext()){
					RDFNode loObject = loIterWallGrossSideArea.next().getObject();
					if (loObject.isLiteral()){
						ldSurface = loObject.asLiteral().getDouble();
						ldSurfaceTotal += ldSurface;
					}
					else
						InsCreatorLite.setError("addLayers","("+msMeasureCode+"): Expected surface value is not a literal", 1);
				}
				if (mbPrintInfo) InsCreatorLite.logInfo("Wall instance: "+loSimWall.getLocalName()+" with surface: "+ldSurface, true);
				
				//2. Get layer sets 
				StmtIterator loIterIfcMaterialLayerSet = moSimModelInstance.listStatements(loSimWall, loMaterialLayerSet, (RDFNode)null);
				//take the first material layer set instance
				if (loIterIfcMaterialLayerSet.hasNext()){
					Resource loResIfcMaterialLayerSet = ((Resource) loIterIfcMaterialLayerSet.next().getObject());
					if (mbPrintInfo) InsCreatorLite.logInfo(loResIfcMaterialLayerSet.getLocalName()+"(wall:"+liNumWall+")", true);
					//check overlapping at a material layer set level
					if (!llstLayerSetsProcessed.contains(loResIfcMaterialLayerSet)){
						llstLayerSetsProcessed.add(loResIfcMaterialLayerSet);						
					
						//2. Add the snippet to the existing model
						Model loModelSnippetCopy = ModelFactory.createModelForGraph(moModelOriginalSnippet.getGraph());
						moSimModelInstance.add(loModelSnippetCopy);
					
						//3. Rename instance in the snippets
						Resource loMaterialLayers_List_MOD_1 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_1", liNumWall);
						RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_2", liNumWall);
						Resource loMaterialLayers_List_MOD_3 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_3", liNumWall);
						Resource loSimMaterialLayer_MOD_1 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_1", liNumWall);
						Resource loSimMaterialLayer_MOD_2 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_2", liNumWall);
						Resource loSimMaterialLayer_MOD_3 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_3", liNumWall);
						RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterial_OpaqueMaterial_Default_MOD_1", liNumWall);
						RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterial_OpaqueMaterial_Default_MOD_2", liNumWall);
						RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterial_OpaqueMaterial_Default_MOD_3", liNumWall);
						
						//3.2 Set ID values for SimMaterialLayer_OpaqueMaterialLayer_Default_MOD instances 
						//DataType for IDs
						RDFDatatype loDT = new XSDBaseStringType("ID");
						// Three IDs are used per processed set. For example, starting at 7 gives
						// ID7, ID8 and ID9, leaving the counter at 10.
						RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_1, RDFMgr.getRefIDProp(moSimModelInstance), 
								moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
						mlNextIDRefValue++;
						RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_2, RDFMgr.getRefIDProp(moSimModelInstance), 
								moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
						mlNextIDRefValue++;
						RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_3, RDFMgr.getRefIDProp(moSimModelInstance), 
								moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
						mlNextIDRefValue++;

					
						//3. Link the three new lists of layers
						StmtIterator loIterFirstMaterialLayer_List = moSimModelInstance.listStatements(
								loResIfcMaterialLayerSet, loMaterialLayersProperty, (RDFNode) null);
						// The old head of the list becomes the successor of MOD_3, so the new
						// order is MOD_1, MOD_2, MOD_3 and then the original layers.
						if (loIterFirstMaterialLayer_List.hasNext()){
							Statement lstLink = loIterFirstMaterialLayer_List.next();
							Resource loMaterialLayers_List_MOD_4 = (Resource) lstLink.getObject();
							//1. remove the first material layer of the set
							moSimModelInstance.remove(lstLink);
							//link the IfcMaterialLayerSet with the first material layer of the set processed (if materialLayers exists)
							Statement loState1 = moSimModelInstance.createStatement(loResIfcMaterialLayerSet, loMaterialLayersProperty, 
									loMaterialLayers_List_MOD_1);
							moSimModelInstance.add(loState1);
							//2. connect to first material layer processed (if exist)
								Statement loState2 = moSimModelInstance.createStatement(loMaterialLayers_List_MOD_3, 
										loHasNext, loMaterialLayers_List_MOD_4);
								moSimModelInstance.add(loState2);
						} else
							InsCreatorLite.setError("addLayers", "("+msMeasureCode+"):the first material layer to be connected after the third new material layers has not found", 2);
					}
				}
			} catch (Exception e){
				// An error on one wall is logged without undoing that wall's partial changes, and
				// the loop continues.
				InsCreatorLite.setError("addLayers", "("+msMeasureCode+"): "+e+ " Stacktrace: "+Utils.getStackTrace(e), 3);
			}
		}
		InsCreatorLite.logInfo("Num walls processed: "+liNumWall+" and total surface: "+ldSurfaceTotal, true);
		Object[] loInfoModel = new Object[6];
		//0. next long for addition of new instances with ID values
		loInfoModel[0] = mlNextIDRefValue;
		// 1. the updated model instance
		loInfoModel[1] = moSimModelInstance;
		//2. surface of all walls
		loInfoModel[2] = ldSurfaceTotal;
		// Index 3 is never assigned here, so it stays null.
		loInfoModel[4] = 1;
		loInfoModel[5] = 1;
		
		return loInfoModel;
	}
	
}
