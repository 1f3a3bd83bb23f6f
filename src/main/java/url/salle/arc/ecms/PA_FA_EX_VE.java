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
 * Applies an ECM to a SimModel instance: for every exterior above-grade wall, three snippet layers
 * are put in front of its material layer set. Instances are stateful, because loadECM stores the
 * model, the snippet and the ID counter in fields that addLayers then reads.
 */
public class PA_FA_EX_VE {

	/** base URIs of the input model instances*/
	private  String[] masInstancesBaseUri = new String[2];
	/** The code of the ECM */
	private String msMeasureCode = "";
	
	/** next value to be used for ID references */
	private long mlNextIDRefValue = -1;

	/** The snippets file content (one model instance)*/
	private Model moModelOriginalSnippet;
	/** The input SimModel file content (one single model instance)*/
	private Model moSimModelInstance = null;
	/** Print info in sysout */
	private static boolean mbPrintInfo = false;
	/**use updated ECMvalues.xml **/
	private boolean mbUseUpdatedXMLvalues = true;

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

			// Unboxing a null Long throws here, and the catch below turns that into an error and a
			// null result.
			mlNextIDRefValue = alNextIDRefValue;
			//2. Get input model. Initialize variables
			moSimModelInstance = aoSimModelInstance;
			//3. Load snippets
			moModelOriginalSnippet = RDFMgr.loadModel(asSnippetsFilePath);
			if (moModelOriginalSnippet==null){
				InsCreatorLite.setError("loadECM", "the snippet file is not in the folder",3);
				return null;
			}
			// ECM values are written into the loaded snippet before its prefixes are updated, so
			// every copy merged per wall already carries them.
			if (mbUseUpdatedXMLvalues){
				RDFMgr.updateECMValues(moModelOriginalSnippet, asMeasureCode);
				//Remove XPath info
				RDFMgr.removeXPathInfo(moModelOriginalSnippet);
			}
			//update snippets
			RDFMgr.updatePrefix(moModelOriginalSnippet, masInstancesBaseUri);

			//4. Add layers from snippet
			return addLayers();
		} catch (Exception e){
			// Any exception from loading or from addLayers ends up here, so callers only ever see
			// null and never a thrown exception.
			InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): errors during the application of the ECM. " + e + " Stacktrace: "+Utils.getStackTrace(e),4);
			return null;
		}
		
	}

	/**
	 * Method that adds three new layers at the start of the material layer set of every exterior wall
	 * (each material layer set is processed only once)
	 * @return the list that contains: the next ID value, the updated model, the total surface, the unit of measure and two constants
	 */
	private Object[] addLayers() {
		/**List of material layer sets already processed */
		List<Resource> llstLayerSetsProcessed = new ArrayList<>();
		// ldSurface holds the area of the current wall and is reset for each wall. ldSurfaceTotal
		// holds the sum over every wall visited, including walls whose layer set was already
		// processed.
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
			// The wall counter is incremented before the work, so renamed snippet instances carry
			// suffix 1 for the first wall, 2 for the second, and so on. Numbers of skipped walls
			// are simply never used.
			liNumWall++;
			ldSurface = 0.0;
			try {
				loSimWall = loIterWallInstances.next().getSubject();
				//1. Get instance surface
				loIterWallGrossSideArea=moSimModelInstance.listStatements(loSimWall, loWallGrossSideArea, (RDFNode)null);
				// Only the first wallGrossSideArea value counts. A wall with no area adds 0 and is
				// still processed.
				if (loIterWallGrossSideArea.hasNext()){
					RDFNode loObject = loIterWallGrossSideArea.next().getObject();
					if (loObject.isLiteral()){
						ldSurface = loObject.asLiteral().getDouble();
						ldSurfaceTotal += ldSurface;
					}
					else
						InsCreatorLite.setError("addLayers", "("+msMeasureCode+"): Expected surface value is not a literal", 1);
				}
				if (mbPrintInfo) InsCreatorLite.logInfo("Wall instance: "+loSimWall.getLocalName()+" with surface: "+ldSurface, true);
				
				//2. Get layer sets 
				StmtIterator loIterIfcMaterialLayerSet = moSimModelInstance.listStatements(loSimWall, loMaterialLayerSet, (RDFNode)null);
				//take the first material layer set instance
				if (loIterIfcMaterialLayerSet.hasNext()){
					Resource loResIfcMaterialLayerSet = ((Resource) loIterIfcMaterialLayerSet.next().getObject());
					if (mbPrintInfo) InsCreatorLite.logInfo(loResIfcMaterialLayerSet.getLocalName()+"(wall:"+liNumWall+")", true);
					//2.2 Check that the material layer set has not already processed (if two walls or instances maps to the same layer set)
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
						// Each processed layer set uses three consecutive IDs. For example, a
						// start value of 100 gives ID100, ID101 and ID102, and the next set starts
						// at 103.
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
						// The current head list node of the set is taken as MOD_4, and the set is
						// then re-pointed to MOD_1. Inside the snippet, MOD_1 is followed by MOD_2
						// and then MOD_3, and MOD_3 is chained to the old head.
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
				// A failure is logged per wall and the loop moves on to the next wall. Changes
				// made for that wall before the failure are kept.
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
		//set default units of measure for quantity elements of the ECM
		loInfoModel[3] = "http://www.ontology-of-units-of-measure.org/resource/om-2/squareMetre";
		loInfoModel[4] = 1;
		loInfoModel[5] = 1;
		
		return loInfoModel;
	}

}
