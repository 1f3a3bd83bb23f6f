package url.salle.arc.ecms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class PA_FA_IN_CA {

	private String[] masInstancesBaseUri = new String[2];
	private String msMeasureCode = ""; 
	private long mlNextIDRefValue = -1;
	private boolean mbUseUpdatedXMLvalues = true;
	private Model moSimModelInstance = null;
	private Model moModelOriginalSnippet = null;
	private Resource moWallClass = null;
	private Resource moIRTClass = null;
	private Resource moMatLayersListClass = null;
	private Property moMaterialLayerSetProperty = null;
	private Property moMaterialLayersProperty = null;
	private Property moLayerMaterialProperty = null;
	private Property moHasNext = null;
	private Property moHasContents = null;	
	private static boolean mbPrintInfo = false; //Variable to print Console info
	
	
	/**
	 * Function that adds a new layers to a set of material layers associated to a set of selected walls
	 * @param aoSimModelInstance Model of the input simulation model
	 * @param asSnippetsFilePath Location of the snippet file associated to the measure
	 * @param alNextIDRefValue long of the next value for the next available ID
	 * @param asMeasureCode String associated to the code of the measure
	 * @return Object[] that contains the outputs for the QUANTITY
		* [0] long: value of the last used Ref Id to be use by the next measure
		* [1] Model: get the output model after having applied the measure
		* [2] double: value of the QUANTITY computed
		* [3] String: get the unit associated to the QUANTITY computed
		* [4] int: value that indicates the type of action done in the model -> (1: Added, 2: Replaced)
		* [5] int: value that indicates the number of instances added or replaced in the model 
	 */
	@SuppressWarnings("static-access")	
	public Object[] loadECM(Model aoSimModelInstance, String asSnippetsFilePath, Long alNextIDRefValue, String asMeasureCode){

		//Variables		
		this.msMeasureCode = asMeasureCode;
		
		try{
			if(aoSimModelInstance == null){
				InsCreatorLite.setError("loadECM", "("+this.msMeasureCode+"): model is null", 1);
				// A null return tells the caller that the measure was not applied; all later
				// failures also return null.
				return null;
			}
			
			//Get the base URI of the model
			this.masInstancesBaseUri = RDFMgr.extractBaseUri(aoSimModelInstance);
			
			//Establish the next available ID for the refIds
			this.mlNextIDRefValue = alNextIDRefValue;
			
			//Load the model of the instance
			this.moSimModelInstance = aoSimModelInstance;
			
			//Load the snippet model
			this.moModelOriginalSnippet = RDFMgr.loadModel(asSnippetsFilePath);
			
			//If the snippet is not found the process should finish
			if (this.moModelOriginalSnippet == null){
				InsCreatorLite.setError("loadECM", "the snippet file is not in the folder", 2);
				return null;
			}
					
			// The XML values are applied to the snippet before the prefixes are updated, so the
			// updated values are also carried into the instance.
			if (mbUseUpdatedXMLvalues == true) {			
				//Update ECM values according to the input xml file
				RDFMgr.updateECMValues(moModelOriginalSnippet, asMeasureCode);
				
				//Remove XPath
				RDFMgr.removeXPathInfo(this.moModelOriginalSnippet);
			}
			
			//Updates the prefixes of the snippet with the instance prefixes
			RDFMgr.updatePrefix(this.moModelOriginalSnippet, masInstancesBaseUri);
				
			//Compute the necessary data for the application as well as add new material layers to the walls
			return this.addLayers();

		}
		catch(Exception loErr){
			InsCreatorLite.setError("loadECM", "("+this.msMeasureCode+"): errors during the application of the ECM"+loErr+" Stacktrace: "+Utils.getStackTrace(loErr), 3);
		}

		return null;
	}
	
	
	/**
	 * Process that adds layers to theresources associated to the walls (materialLayerSets)
	 * @return Object[] that contains the outputs for the QUANTITY
	 		* [0] long: value of the last used Ref Id to be use by the next measure
	 		* [1] Model: get the output model after having applied the measure
	 		* [2] double: value of the QUANTITY computed
	 		* [3] String: get the unit associated to the QUANTITY computed
			* [4] int: value that indicates the type of action done in the model -> (1: Added, 2: Replaced)
			* [5] int: value that indicates the number of instances added or replaced in the model 
	 */
	private Object[] addLayers() {
		
		//Variables
		List<Resource> llstLayerSetsProcessed = new ArrayList<Resource>();		
		int liNumWall = 0;
		double ldSurface = 0, ldSurfaceTotal = 0;
		final String lsUnitSquareMetre = "http://www.ontology-of-units-of-measure.org/resource/om-2/squareMetre";
		Resource loIfcMaterialLayerSet, loMaterialLayers_List_MOD_1;
		Property loWallNetSideArea;

		//Initialize variables
	   	String[] laSimBldgSN = RDFMgr.getBuildingModelSN();
	   	String[] laSimResSN = RDFMgr.getResourcesGeometrySN();
	   	
	   	//Add prefixes to the model
	   	RDFMgr.initPrefixes(moSimModelInstance);
	   	
	   	//Load required Property instances
		moMaterialLayerSetProperty = (Property) RDFMgr.getNode(moSimModelInstance, laSimBldgSN, "materialLayerSet", false);
		moMaterialLayersProperty = (Property) RDFMgr.getNode(moSimModelInstance, laSimResSN, "materialLayers", false);
		moLayerMaterialProperty = (Property) RDFMgr.getNode(moSimModelInstance, laSimResSN, "layerMaterial", false);
		loWallNetSideArea = (Property) RDFMgr.getNode(moSimModelInstance, laSimBldgSN, "wallNetSideArea", false);
		// Both list properties are looked up under the instance's "list" prefix, which
		// initPrefixes has just registered.
		moHasNext = moSimModelInstance.getProperty(moSimModelInstance.getNsPrefixURI("list"), "hasNext");
		moHasContents = moSimModelInstance.getProperty(moSimModelInstance.getNsPrefixURI("list"), "hasContents");
		
		//Get all the necessary classes
		moWallClass = (Resource) RDFMgr.getNode(moSimModelInstance, laSimBldgSN, "SimWall_Wall_ExteriorAboveGrade", true);
		moIRTClass = (Resource) RDFMgr.getNode(moSimModelInstance, laSimResSN, "SimMaterial_OpaqueMaterial_InfraredTransparent", true);
		
		//Updates snippet subjects with instance uri
		RDFMgr.updateSubjects(this.moModelOriginalSnippet,this.masInstancesBaseUri[1]);
		
		//Duplicate Layersets of selected walls that are associated with other objects and not only with the selected walls
		createDuplicatedLayerSets();
		
		//Model over the snippet graph; the MaterialLayers_List statements are removed from it and the rest is added to the instance
		Model loModelSnippetWithoutLists = ModelFactory.createModelForGraph(moModelOriginalSnippet.getGraph());		
		// The list-node statements are held back from the merge because they are re-added once per
		// processed layerset further down.
		List<Statement> llstMaterialLayers_List = RDFMgr.getInstancesStatements(moModelOriginalSnippet, "MaterialLayers_List");
		// The view shares the snippet's graph, so this removal also drops these statements from
		// moModelOriginalSnippet itself; llstMaterialLayers_List still holds them for later use.
		loModelSnippetWithoutLists.remove(llstMaterialLayers_List);
		moSimModelInstance.add(loModelSnippetWithoutLists);
		
		//Modified snippet resources
		Resource loSimMaterial_MOD_1 = loModelSnippetWithoutLists.createResource(this.masInstancesBaseUri[1]+"SimMaterial_OpaqueMaterial_AirGap_MOD_PA_FA_IN_CA_1");
		Resource loSimMaterial_MOD_2 = loModelSnippetWithoutLists.createResource(this.masInstancesBaseUri[1]+"SimMaterial_OpaqueMaterial_Default_MOD_PA_FA_IN_CA_2");
		Resource loSimMaterial_MOD_3 = loModelSnippetWithoutLists.createResource(this.masInstancesBaseUri[1]+"SimMaterial_OpaqueMaterial_Default_MOD_PA_FA_IN_CA_3");
		Resource loSimMaterial_MOD_4 = loModelSnippetWithoutLists.createResource(this.masInstancesBaseUri[1]+"SimMaterial_OpaqueMaterial_Default_MOD_PA_FA_IN_CA_4");
		
		Resource loSimMaterialLayer_MOD_1 = loModelSnippetWithoutLists.createResource(this.masInstancesBaseUri[1]+"SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FA_IN_CA_1");
		Resource loSimMaterialLayer_MOD_2 = loModelSnippetWithoutLists.createResource(this.masInstancesBaseUri[1]+"SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FA_IN_CA_2");
		Resource loSimMaterialLayer_MOD_3 = loModelSnippetWithoutLists.createResource(this.masInstancesBaseUri[1]+"SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FA_IN_CA_3");
		Resource loSimMaterialLayer_MOD_4 = loModelSnippetWithoutLists.createResource(this.masInstancesBaseUri[1]+"SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FA_IN_CA_4");
		
		//Add refId to snippet resources
		//Avoid repeating IDs for the different layers
		RDFDatatype loDT = new XSDBaseStringType("ID");
		// Each of the eight new resources consumes one refId in turn; with a next value of 100
		// they get ID100 to ID107 and the counter ends at 108.
		RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_1, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
		mlNextIDRefValue = mlNextIDRefValue+1;
		RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_2, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
		mlNextIDRefValue = mlNextIDRefValue+1;
		RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_3, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
		mlNextIDRefValue = mlNextIDRefValue+1;
		RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_4, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
		mlNextIDRefValue = mlNextIDRefValue+1;
		RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_1, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
		mlNextIDRefValue = mlNextIDRefValue+1;
		RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_2, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
		mlNextIDRefValue = mlNextIDRefValue+1;
		RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_3, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
		mlNextIDRefValue = mlNextIDRefValue+1;
		RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_4, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
		mlNextIDRefValue = mlNextIDRefValue+1;
		
		StmtIterator loIterWallInstances;
		
		//Get all the exterior above grade wall instances
		loIterWallInstances = moSimModelInstance.listStatements (null, RDF.type, moWallClass);
		
		//Go through all the wall instances
		while (loIterWallInstances.hasNext()) {
			
			// The counter grows for every exterior wall, including those skipped, and provides the
			// suffix of the renamed list node.
			liNumWall++;
			ldSurface = 0;
			
			// An error on one wall is logged and the loop goes on with the next wall.
			try {
				
				//Get wall instance
				Resource loSimWall = loIterWallInstances.next().getSubject();
				
				//Get the MaterialLayerSet associated to the wall
				StmtIterator loIterMaterialLayerSet = moSimModelInstance.listStatements(loSimWall, moMaterialLayerSetProperty, (RDFNode)null); 
				if (loIterMaterialLayerSet.hasNext() == true) {
					
					//Get the wall material layer set
					loIfcMaterialLayerSet = (Resource) loIterMaterialLayerSet.next().getObject();
					if (mbPrintInfo == true) {
						InsCreatorLite.logInfo(loIfcMaterialLayerSet.getLocalName()+"(wall:"+liNumWall+")", true);
					}					
					
					//Check whether the material layer set includes a material IRT to not apply the measure
					if (includesTransparentMaterial(loIfcMaterialLayerSet) == false) {
						
						//Get the netSideArea of the wall
						StmtIterator loIterWallNetSideArea = moSimModelInstance.listStatements(loSimWall, loWallNetSideArea, (RDFNode)null);
						if (loIterWallNetSideArea.hasNext() == true) {
							RDFNode loObject = loIterWallNetSideArea.next().getObject();
							if (loObject.isLiteral() == true) {
								ldSurface = loObject.asLiteral().getDouble();
								ldSurfaceTotal += ldSurface;
							}
							else {
								InsCreatorLite.setError("addLayers", "("+msMeasureCode+"): Expected surface value is not a literal", 1);
							}
						}
						
						if (mbPrintInfo == true) {
							InsCreatorLite.logInfo("Wall instance: "+loSimWall.getLocalName()+ " with surface: "+ldSurface, true);
						}
						
						//If the layerset is not already processed
						if(llstLayerSetsProcessed.contains(loIfcMaterialLayerSet) == false) {
							
							llstLayerSetsProcessed.add(loIfcMaterialLayerSet);
							
							//Add layers
							moSimModelInstance.add(llstMaterialLayers_List);
							
							//Rename the Materiallayerlist adding the number of the wall
							loMaterialLayers_List_MOD_1 = RDFMgr.renameConcept(moSimModelInstance, this.masInstancesBaseUri, "MaterialLayers_List_MOD_PA_FA_IN_CA_1", liNumWall);
							
							//Link layerset with first material layer
							StmtIterator loIterFirstMaterialLayer_List = moSimModelInstance.listStatements(loIfcMaterialLayerSet, moMaterialLayersProperty, (RDFNode)null);
							if(loIterFirstMaterialLayer_List.hasNext() == true){
								
								Statement lstLink = loIterFirstMaterialLayer_List.next();

								//Get the object of the triple
								Resource loMaterialLayers_List = (Resource) lstLink.getObject();
								
								//Since list structures are not homogeneous, it is checked whether the first network node has reference to other nodes
								loMaterialLayers_List = RDFMgr.getLastNodeList( moSimModelInstance, loMaterialLayers_List);
										
								//Link last element of the list with the new ones
								Statement loState1 = moSimModelInstance.createStatement(loMaterialLayers_List, moHasNext, loMaterialLayers_List_MOD_1);
								moSimModelInstance.add(loState1);

							}
							else {
								InsCreatorLite.setError("addLayers", "("+msMeasureCode+"):" +
										"the first material layer to be connected after the third new material layers has not found", 2);						
							}
						}
					}
					else {
						if (mbPrintInfo == true) {
							InsCreatorLite.logInfo("instance of wall '" +loSimWall.getLocalName() + "' includes a Infrared Transparent (IRT) material -> Application is discarded!", true);
						}						
					}					
				}

			}
			catch (Exception loErr) {				
				InsCreatorLite.setError("addLayers", "("+this.msMeasureCode+"): "+loErr+" Stacktrace: "+Utils.getStackTrace(loErr), 3);			  	   
			}
		}
		
		//Update output parameters
		InsCreatorLite.logInfo("Num walls processed: "+liNumWall + " and total surface: "+ldSurfaceTotal, true);
		
		//Define object of output parameters as well as add them to the instance model
		Object[] loInfoModel = new Object[6];
		//OutPut parameters
	   	loInfoModel[0] = this.mlNextIDRefValue;
	   	// The same instance model passed in is returned, now modified in place.
	   	loInfoModel[1] = moSimModelInstance;
	   	// The total is the sum of wallNetSideArea over the eligible walls in square metres; walls
	   	// with no area statement or a non-literal value contribute 0.
	   	loInfoModel[2] = ldSurfaceTotal;
	   	loInfoModel[3] = lsUnitSquareMetre;
	   	// The action type is always reported as added (1), and the instance count is always 1,
	   	// whatever the number of walls processed.
	   	loInfoModel[4] = 1;
	   	loInfoModel[5] = 1;

		return loInfoModel;
		
	}

	/**
	 * Process to determine if a set of layers includes any material layer with an InfraredTransparent material
	 * @param aoResMaterialLayerSet Resource of the material layerset to be analyzed
	 * @return true if the materialLayerSet includes any material layer linked to an InfraredTransparent material
	 */
	private boolean includesTransparentMaterial(Resource aoResMaterialLayerSet) {
		boolean lbIRTExists = false;
		
		//Get all the MaterialLayers_List nodes associated to the layerset
		StmtIterator loIterMaterialLayers = moSimModelInstance.listStatements(aoResMaterialLayerSet, moMaterialLayersProperty, (RDFNode)null); 
		if (loIterMaterialLayers.hasNext() == true) {
			
			//Get the first node of the material layers list
			Resource loMaterialLayersNode = (Resource) loIterMaterialLayers.next().getObject();
			
			//Iterate through all the material layers and check whether any InfraredTransparent material exists
			while (loMaterialLayersNode != null) {
				
				//Check whether it is an InfraredTransparent Material
				lbIRTExists = hasInfraredTransparentMaterial(loMaterialLayersNode);
				
				if (lbIRTExists == true) {
					return true;
				}
				else {
					//Iterate until the last node is found
					StmtIterator loNextMaterialLayersNode = moSimModelInstance.listStatements(loMaterialLayersNode, moHasNext, (RDFNode)null);
					if (loNextMaterialLayersNode.hasNext() == true) {
						loMaterialLayersNode = (Resource) loNextMaterialLayersNode.next().getObject();
					}
					else {
						return false;
					}
				}					
			}
			return false;				
		}
		else {
			return false;
		}		
	}
	
	/**
	 * Process that checks whether a "MaterialLayers_List" instance includes an InfraredTransparent material
	 * @param aoMaterialLayersNode node of the material layers list
	 * @return true if the material of the node's layer is InfraredTransparent
	 */
	private boolean hasInfraredTransparentMaterial(Resource aoMaterialLayersNode) {

		//Get the material layer content
		StmtIterator loHasContentsIter = moSimModelInstance.listStatements(aoMaterialLayersNode, moHasContents, (RDFNode)null);
		// Only the first hasContents, layerMaterial and rdf:type match of each kind is considered.
		if (loHasContentsIter.hasNext()) {
			//Get the MaterialLayer instance
			Resource loSimMaterialLayer = (Resource) loHasContentsIter.next().getObject();
			
			//Get the associated material of the materialLayer instance
			StmtIterator loIterSimMaterialLayer = moSimModelInstance.listStatements(loSimMaterialLayer, moLayerMaterialProperty, (RDFNode)null);
			if (loIterSimMaterialLayer.hasNext() == true) {
				//Get material instance
				Resource loSimMaterial = (Resource) loIterSimMaterialLayer.next().getObject();
				
				//Check whether the material is InfraredTransparent
				StmtIterator loIRTInstance = moSimModelInstance.listStatements(loSimMaterial, RDF.type, moIRTClass);
				if (loIRTInstance.hasNext() == true) {			
					return true;
				}				
			}						
		}
		
		return false;
	}
	
	/**
	 * Process to duplicate materiallayersets associated to specific walls but that are also associated to other
	 * @return true if any layerset has been duplicated
	 */
	private boolean createDuplicatedLayerSets() {
		
		try {
			
			//Variables related to the Layer
			ArrayList<Resource> llstLayerSetInstances = new ArrayList<Resource>();
			// Layersets are kept unique by local name, so two layersets with equal local names in
			// different namespaces count as one.
			ArrayList<String> llstLayerSetInstancesName = new ArrayList<String>();
			
			//Iterate through all the walls to get the associated layers
			StmtIterator loWallsIter = moSimModelInstance.listStatements(null, RDF.type, this.moWallClass);
			while (loWallsIter.hasNext()) {
				
				//Get the wall instance				
				Resource loWall = loWallsIter.next().getSubject();
				
				//Get the layers associated to the wall			
				StmtIterator loWallsIter2 = moSimModelInstance.listStatements(loWall, this.moMaterialLayerSetProperty, (RDFNode)null);
				while (loWallsIter2.hasNext()) {
					
					//Get the object of the layer statement
					Resource loLayer = (Resource) loWallsIter2.next().getObject();
					
					//Check if the layer is already included in the list of Arrays
					if (llstLayerSetInstancesName.contains(loLayer.getLocalName()) == false) {
						llstLayerSetInstancesName.add(loLayer.getLocalName());
						llstLayerSetInstances.add(loLayer);					
					}				
				}
			}
			
			//Variables
			Resource loNewLayerSet, loOldLayerSet, loInstance, loMatLayerOldFirstNode, loNewMatLayersNode;
			StmtIterator loInstanceIter, loInstanceClassIter, loMatLayerNodeIter;
			HashMap<Resource, List<Resource>> llstSimWallExtAboveGradePerLayerSet = new HashMap<Resource, List<Resource>>();
			List<Resource> llstSimWallExtAboveGrade;
			String lsInstanceClassName;
			boolean lbHasDuplications = false, lbToBeDuplicated;
			
			//Iterate through all the layerSets to be checked
			for (Resource loLayerSetInstance : llstLayerSetInstances) {
				
				llstSimWallExtAboveGrade = new ArrayList<Resource>();
				
				//Iterate through all the instances to check whether the instances are of class ExteriorWall.
				//If there is any class not of this type, it should be duplicated
				loInstanceIter = moSimModelInstance.listStatements(null, moMaterialLayerSetProperty, loLayerSetInstance);
				lbToBeDuplicated = false;
				while (loInstanceIter.hasNext()) {
					
					//Get the instance
					loInstance = loInstanceIter.next().getSubject();
					
					//Check the class of the instance
					loInstanceClassIter = moSimModelInstance.listStatements(loInstance, RDF.type, (RDFNode)null);
					// Only the first rdf:type of each subject is checked, so a subject with
					// several types may be classified by any one of them.
					if (loInstanceClassIter.hasNext() == true) {
						
						//Get the whole name of the class
						lsInstanceClassName = ((Resource)loInstanceClassIter.next().getObject()).getLocalName();
						
						if (lsInstanceClassName.equals("SimWall_Wall_ExteriorAboveGrade") == false) {
						
							//Print that the layer set will be duplicated
							if (mbPrintInfo == true) {
								InsCreatorLite.logInfo("Creating a new layer list since the current one is used, at least, by "
										+lsInstanceClassName +" class", true);
							}
							lbToBeDuplicated = true;
						}
						else {
							llstSimWallExtAboveGrade.add(loInstance);
						}						
					}						
				}
				
				//If the layers has to be duplicated
				if (lbToBeDuplicated == true) {
					
					//The layersets has to be duplicated
					llstSimWallExtAboveGradePerLayerSet.put(loLayerSetInstance, llstSimWallExtAboveGrade);				
					
					//Update the Flag
					lbHasDuplications = true;
				}				
			}		
			
			//Only execute this step when it is required
			if (lbHasDuplications == true) {
								
				int liNumLayerSetCount = 0, liNumMatLayersList = 0;
				Resource loLayerSetClass;
				Statement loNewLayerSetState, loState, lomaterialLayersRel;
				String[] laSimResSN = RDFMgr.getResourcesSN();
				
				//Get the class of the layersets
				loLayerSetClass = (Resource) RDFMgr.getNode(this.moSimModelInstance, laSimResSN, "SimMaterialLayerSet_OpaqueLayerSet_Default", true);				
				this.moMatLayersListClass = (Resource) RDFMgr.getNode(this.moSimModelInstance, laSimResSN, "MaterialLayers_List", true);
				
				for(Map.Entry<Resource, List<Resource>> loLayerSetWalls : llstSimWallExtAboveGradePerLayerSet.entrySet()){
				
					//Get the layer set and the instances associated to Walls
					loOldLayerSet = loLayerSetWalls.getKey();
					llstSimWallExtAboveGrade = loLayerSetWalls.getValue();
					
					if (mbPrintInfo == true) {
						InsCreatorLite.logInfo("LayerSet " +loOldLayerSet.getLocalName() + " has to be duplicated", true);
					}
					
					// The copy numbers start from 0 on each call, so layerset and list node names
					// can clash if this runs again on the same model.
					loNewLayerSet = this.moSimModelInstance.createResource(this.masInstancesBaseUri[1]+"SimMaterialLayerSet_OpaqueLayerSet_Default_ICreator_ID"+liNumLayerSetCount);
					liNumLayerSetCount++;
					
					//Create the rdf:type of the layerset
					loNewLayerSetState = this.moSimModelInstance.createStatement(loNewLayerSet, RDF.type, loLayerSetClass);
					
					//Copy the information from the original layerset
					RDFMgr.copyInstance(this.moSimModelInstance, loNewLayerSet, loOldLayerSet);
					
					//Set the name of the duplicated layerset
					RDFMgr.updateLiteral(moSimModelInstance, loNewLayerSet, this.moSimModelInstance.createProperty(laSimResSN[1]+"name"), this.moSimModelInstance.createTypedLiteral("CONSTRUCTION-LAYERSET-DUPLICATED-ID"+(liNumLayerSetCount-1)));
				    
					//Add refID to the duplicated instances
					RDFDatatype loDT = new XSDBaseStringType("ID");
				    // Each duplicated layerset consumes one refId before the snippet layers take
				    // theirs in addLayers.
				    RDFMgr.updateLiteral(moSimModelInstance, loNewLayerSet, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+this.mlNextIDRefValue, loDT));
				    this.mlNextIDRefValue = this.mlNextIDRefValue + 1;			    
					
					//Get the first link of the list of the old layer
				    loMatLayerNodeIter = moSimModelInstance.listStatements(loNewLayerSet, this.moMaterialLayersProperty, (RDFNode) null);
					if(loMatLayerNodeIter.hasNext() == true) {
						loMatLayerOldFirstNode = (Resource) loMatLayerNodeIter.next().getObject();
						
						//Remove current layer list associated to the layerset property
						moSimModelInstance.remove(moSimModelInstance.listStatements(loNewLayerSet, this.moMaterialLayersProperty, (RDFNode) null));
						
						loNewMatLayersNode = this.moSimModelInstance.createResource(this.masInstancesBaseUri[1]+"MaterialLayers_List_ICreator_ID"+liNumMatLayersList);
						lomaterialLayersRel = this.moSimModelInstance.createStatement(loNewLayerSet, this.moMaterialLayersProperty, loNewMatLayersNode);
						this.moSimModelInstance.add(lomaterialLayersRel);
						
						//Create the first node of the list associated to the new layerset
						ArrayList<Resource> loNextNodes = new ArrayList<Resource>();
						loNextNodes.add(loNewMatLayersNode);
						loNextNodes.add(loMatLayerOldFirstNode);
						
						//Create the complete list
						while(loNextNodes != null) {
							// The counter is raised before each call, so for a given layerset the
							// head is named with the current value and the later nodes with the
							// values after it. For example, starting at 0 a three-node list yields
							// ID0, ID1 and ID2, and the next layerset starts at ID3.
							liNumMatLayersList++;
							loNextNodes = createNewNodeList(loNextNodes.get(0), loNextNodes.get(1), liNumMatLayersList);
						}
					}
					else{
						InsCreatorLite.setError("createDuplicatedLayerSets", "Error in finding the first node of the material layer list.", 2);
					}
					
					//Add new layerset to the model
					moSimModelInstance.add(loNewLayerSetState);
											
					//Disconnect the Walls from the previous layerset and connect them with the new one
					
					//Remove
					for (Resource loWall : llstSimWallExtAboveGrade) {
						// The walls are moved to the copy only, so the other owners keep the
						// unchanged original layerset.
						loState = moSimModelInstance.createStatement(loWall, this.moMaterialLayerSetProperty, loOldLayerSet);
						this.moSimModelInstance.remove(loState);
					}
					
					//Add
					for (Resource loWall : llstSimWallExtAboveGrade) {
						loState = moSimModelInstance.createStatement(loWall, this.moMaterialLayerSetProperty, loNewLayerSet);
						this.moSimModelInstance.add(loState);
					}					
				}							
			}
			else {
				//It is not necessary to execute the duplication
				return false;
			}
		}
		catch (Exception loErr){
			InsCreatorLite.setError("createDuplicatedLayerSets", "("+msMeasureCode+"): "+loErr+" Stacktrace: "+Utils.getStackTrace(loErr), 3);
			return false;
		}
		
		// True means at least one layerset was duplicated; false covers both nothing to duplicate
		// and a caught error.
		return true;
	}
	
	/**
	 * Process to create the materialLayerLists to be included in the new layerset
	 * @param aoNewMatLayersNode new node for the list
	 * @param aoOldMatLayersNode old node for the list
	 * @param aiNumMatLayersList num of lists created
	 * @return List of two nodes: next new layer list and next old list, or null if the old node has no next node
	 */
	private ArrayList<Resource> createNewNodeList(Resource aoNewMatLayersNode, Resource aoOldMatLayersNode, int aiNumMatLayersList){
		
		Statement loNewFirstLayerSetState, loLayerSetInstanceState;
		Resource loMatLayer, loNextOldMatLayerListNode, loNextNewMatLayerListNode;
		StmtIterator loHasContentsIter, loHasNextIter;
				
		//Add resource type to the material layer list node
		loNewFirstLayerSetState = this.moSimModelInstance.createStatement(aoNewMatLayersNode, RDF.type, this.moMatLayersListClass);
		this.moSimModelInstance.add(loNewFirstLayerSetState);
		
		//Get the HasContents and hasNext elements of the original node to generate the duplication
		Statement loOldHasContentsState = null, loOldHasNextState = null;
		
		loHasContentsIter = moSimModelInstance.listStatements(aoOldMatLayersNode, this.moHasContents, (RDFNode) null);
		if (loHasContentsIter.hasNext() == true) {
			
			loOldHasContentsState = loHasContentsIter.next();			
			loMatLayer = (Resource) loOldHasContentsState.getObject();
			
			//Create new HasContent instance associated to the new list
			loLayerSetInstanceState = this.moSimModelInstance.createStatement(aoNewMatLayersNode, moHasContents, loMatLayer);
			this.moSimModelInstance.add(loLayerSetInstanceState);
		}
		
		loHasNextIter = moSimModelInstance.listStatements(aoOldMatLayersNode, this.moHasNext, (RDFNode) null);
		if (loHasNextIter.hasNext() == true) {
			
			// The name passed in is used for the next node, so the caller must pass a fresh number
			// on each call to avoid merging nodes.
			loNextNewMatLayerListNode = this.moSimModelInstance.createResource(this.masInstancesBaseUri[1]+"MaterialLayers_List_ICreator_ID"+aiNumMatLayersList);
			loOldHasNextState = loHasNextIter.next();
			loNextOldMatLayerListNode = (Resource) loOldHasNextState.getObject();			
			
			//Create new listNext instance associated to the new list
			loLayerSetInstanceState = this.moSimModelInstance.createStatement(aoNewMatLayersNode, moHasNext, loNextNewMatLayerListNode);
			this.moSimModelInstance.add(loLayerSetInstanceState);
			
			ArrayList<Resource> llNextNewAndOldNodes = new ArrayList<Resource>();
			llNextNewAndOldNodes.add(loNextNewMatLayerListNode);
			llNextNewAndOldNodes.add(loNextOldMatLayerListNode);
			
			return llNextNewAndOldNodes;
		}
		
		// null marks the end of the old list and ends the caller's loop.
		return null;	
	}	
}
