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

/**
 * Applies the ECM called "PA_FA_ID_CW": the material of the first air gap layer of the exterior wall 
 * layer sets is replaced by the material defined in the snippet.
 *
 */
public class PA_FA_ID_CW {
	
	private String[] masInstancesBaseUri =new String[2];
	private String msMeasureCode="";
	
	private long mlNextIDRefValue= -1;
	
	private boolean mbUseUpdatedXMLvalues = true; // whether the snippet values are updated from the XML values
	
	private Model moSimModelInstance=null; //output model: the one where the model of instances is saved	
	private Model moModelOriginalSnippet=null;  //input model: the one having the snippet of code to be applied

	private Resource moWallClass= null;  // SimWall_Wall_ExteriorAboveGrade
	private Resource moMatLayersListClass= null; 
	private Resource moIRTClass= null; // SimMaterial_OpaqueMaterial_InfraredTransparent
	
	private Resource moSimMaterialAirGap= null; // SimMaterial_OpaqueMaterial_AirGap

	private Property  moMaterialLayerSetProperty= null;			
	private Property moMaterialLayersProperty= null;
	private Property moLayerMaterialProperty= null;
	private Property moHasNext= null;
	private Property moHasContents= null;

	
	private static boolean mbPrintInfo = false;
	
	/**
	 * 
	 * @param aoSimModelInstance : Jena model to which the ECM has to be added
	 * @param alNextIDRefValue : next value have to be used to set a new SimObject ID
	 * @return: information about the modified model, or null in case of errors
	 */
	@SuppressWarnings("unchecked")
	public Object[] loadECM(Model aoSimModelInstance, String asSnippetsFilePath, Long alNextIDRefValue, String asMeasureCode) {

		// The measure code is stored first so that every error message below, including those from
		// an early return, can name the measure.
		msMeasureCode= asMeasureCode;

		try {

			// A null model ends the call with null. No base URI is read and no snippet is loaded.
			if(aoSimModelInstance==null){
				InsCreatorLite.setError("loadECM","("+ msMeasureCode +"): model is null",1);
				return null;
			}
			masInstancesBaseUri= RDFMgr.extractBaseUri(aoSimModelInstance);		
			// A null alNextIDRefValue fails when it is unboxed here. The catch below turns that
			// into an error and a null result.
			mlNextIDRefValue= alNextIDRefValue;	
			
			moSimModelInstance= aoSimModelInstance;			
			moModelOriginalSnippet = RDFMgr.loadModel(asSnippetsFilePath);
			 // to control if it does not find the file in the folder
	        if (moModelOriginalSnippet == null)	{
	        	InsCreatorLite.setError("loadECM","the snippet file is not in the folder",2);
	        	return null;
	        } 		
			
			// The XML values and XPath data are applied before the prefixes are updated, so the
			// updated snippet is what gets rewritten to the instance namespaces.
			if(mbUseUpdatedXMLvalues){
				RDFMgr.updateECMValues(moModelOriginalSnippet, asMeasureCode); // updating values contained in the temporal xml file
				RDFMgr.removeXPathInfo(moModelOriginalSnippet);
			}						
			// The snippet prefixes are matched to the base URIs of the instance model, so snippet
			// resources land in the same namespace as the instances.
			RDFMgr.updatePrefix(moModelOriginalSnippet, masInstancesBaseUri);

			// Any exception thrown inside addLayers that is not caught there reaches the catch
			// below and gives null.
			return addLayers();
			
		} catch (Exception e) {
			InsCreatorLite.setError("loadECM","("+ msMeasureCode +"): errors during the application of the ECM"+e + " Stacktrace: " +Utils.getStackTrace(e), 3);
			return null;
		}

	}

	/**
	 * Replaces the material of the first air gap layer of each wall layer set.
	 * @return information about the modified model
	 */
	@SuppressWarnings("rawtypes")
	private Object[] addLayers(){
		
		// control of LayerSet instances that have been processed 	
		List<Resource> llstLayerSetsProcessed= new ArrayList<Resource>();

		int liNumWall =0;
		double ldSurface=0;
		double ldSurfaceTotal=0;
		
		String[] laSimBldgSN= RDFMgr.getBuildingModelSN();
		String[] laSimResSN= RDFMgr.getResourcesGeometrySN();
		
		// The prefixes must be registered before any RDFMgr update call, because those updates are
		// built with the prefix string.
		RDFMgr.initPrefixes(moSimModelInstance); // to add the prefixes (to the PREFIX_STRING), needed to the update process
		
		// Properties needed to find the layerset corresponding to the constructions 	
		moMaterialLayerSetProperty =(Property) RDFMgr.getNode(moSimModelInstance, laSimBldgSN,
				"materialLayerSet",false);			
		moMaterialLayersProperty= (Property)  RDFMgr.getNode(moSimModelInstance, laSimResSN,
				"materialLayers",false);
		moLayerMaterialProperty=(Property)  RDFMgr.getNode(moSimModelInstance, laSimResSN,
				"layerMaterial",false);								

		// Property needed to locate the wall surface
		Property  loWallNetSideArea= (Property) RDFMgr.getNode(moSimModelInstance, laSimBldgSN,
				"wallNetSideArea", false);
		
		// Properties needed to manage the layer list attached to layersets
		moHasNext= moSimModelInstance.getProperty(moSimModelInstance.getNsPrefixURI("list"), "hasNext");
		// Both list properties come from the model's "list" prefix. If that prefix is missing, the
		// namespace passed here is null.
		moHasContents=  moSimModelInstance.getProperty(moSimModelInstance.getNsPrefixURI("list"), "hasContents");					

		moWallClass=(Resource) RDFMgr.getNode(moSimModelInstance, laSimBldgSN, "SimWall_Wall_ExteriorAboveGrade", true);  // SimWall_Wall_ExteriorAboveGrade				
		
		moSimMaterialAirGap = (Resource) RDFMgr.getNode(moSimModelInstance, laSimResSN, "SimMaterial_OpaqueMaterial_AirGap" , true); // SimMaterial_OpaqueMaterial_AirGap
		moIRTClass= (Resource) RDFMgr.getNode(moSimModelInstance, laSimResSN, "SimMaterial_OpaqueMaterial_InfraredTransparent" , true); // SimMaterial_OpaqueMaterial_InfraredTransparent 
				
		Model loModelSnippetCopy = null;// snippet model to be added to the model of instances
	
		//update URIs of instances contained in the snippet using selected namespace 
		RDFMgr.updateSubjects(moModelOriginalSnippet,masInstancesBaseUri[1]);

		// duplicating the layer sets shared by walls and instances of other classes
		createDuplicatedLayerSets();

		// adding the final version of the snippet to the model
		loModelSnippetCopy= ModelFactory.createModelForGraph(moModelOriginalSnippet.getGraph());		
		// The snippet graph, with its subjects already renamed, is merged into the instance model.
		// The snippet material then exists before any layer is pointed at it.
		moSimModelInstance.add(loModelSnippetCopy); // adding the final version of the snippet to the model	
		
		// This resource is created in the snippet model, but it has the same URI as the merged
		// material. Statements about it therefore refer to the instance model's material.
		Resource loSimMaterial_MOD_1 = loModelSnippetCopy
				.createResource(masInstancesBaseUri[1] + "SimMaterial_OpaqueMaterial_Default_MOD_PA_FA_ID_CW_1");		
		RDFDatatype loDT= new XSDBaseStringType("ID");
		RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_1, 
		RDFMgr.getRefIDProp(moSimModelInstance), // SimObject_RefID
		moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT)); 	
		
		mlNextIDRefValue ++;
		
		StmtIterator loIterWallInstances= moSimModelInstance.listStatements(null, RDF.type, moWallClass);
		
		// for each wall replace the material of the first air gap layer of its layer set
		while(loIterWallInstances.hasNext()){


			// The wall count includes walls with no layer set and walls that are skipped, so it
			// counts walls visited, not walls changed.
			liNumWall++;
			// The surface is reset for each wall so that a wall without a wallNetSideArea logs 0
			// and adds nothing to the total.
			ldSurface=0;

			try {
				
				Resource loSimWall= loIterWallInstances.nextStatement().getSubject();				
				StmtIterator loIterMaterialLayerSet= moSimModelInstance.listStatements(loSimWall, moMaterialLayerSetProperty, (RDFNode) null);

				// Only the first materialLayerSet of a wall is considered.
				if(loIterMaterialLayerSet.hasNext()){

					// layer set of the wall
					Resource loResIfcMaterialLayerSet= (Resource) loIterMaterialLayerSet.nextStatement().getObject();


					if(mbPrintInfo)	InsCreatorLite.logInfo(loResIfcMaterialLayerSet.getLocalName()+ "(wall:"+liNumWall +")",true);
					
					// walls whose layer set includes InfraredTransparent material are skipped
					if(includesTransparentMaterial(loResIfcMaterialLayerSet)){
						if(mbPrintInfo)InsCreatorLite.logInfo("instance of wall '" + loSimWall.getLocalName() + "' includes a Infrared Transparent (IRT) material -> Application is discarded!", true);					
					} else {
						
						// loking for wall area
						StmtIterator  loIterWallNetArea= moSimModelInstance.listStatements(loSimWall, loWallNetSideArea, (RDFNode) null);												
						if(loIterWallNetArea.hasNext()){
							RDFNode loObject=  loIterWallNetArea.nextStatement().getObject();
							if(loObject.isLiteral()){  
								ldSurface=  loObject.asLiteral().getDouble();											
								// The surface is added for every wall that is not skipped. This
								// includes walls whose layer set was already handled by an earlier
								// wall.
								ldSurfaceTotal+=ldSurface;
							} else {
								InsCreatorLite.setError("addLayers","("+ msMeasureCode +"): Expected surface value is not a literal",1);
							} // end if
						} // end if: wall area
						if(mbPrintInfo) InsCreatorLite.logInfo("Wall instance: " + loSimWall.getLocalName() +"" +
								" with surface: "+ ldSurface, true);

						// If the layer set has an air gap layer, the material of the first one is replaced
						if(!llstLayerSetsProcessed.contains(loResIfcMaterialLayerSet)){
							
								llstLayerSetsProcessed.add(loResIfcMaterialLayerSet);	
								
								Resource loSimMaterialLayer=  containsAirChamber(loResIfcMaterialLayerSet);	
								if(loSimMaterialLayer!=null){			
									
									// replacing the material layer in this layer set
									StmtIterator loStateTripleIter= moSimModelInstance.listStatements(loSimMaterialLayer,
											moLayerMaterialProperty, (RDFNode) null);								
									// Only the first layerMaterial statement of the layer is
									// replaced. It is removed before the new link is added, so the
									// layer keeps exactly that one material link.
									if(loStateTripleIter.hasNext()){
										Statement loStateTriple= loStateTripleIter.nextStatement();
										moSimModelInstance.remove(loStateTriple);
										Statement loState1 = moSimModelInstance.createStatement(loSimMaterialLayer, moLayerMaterialProperty , 
												loSimMaterial_MOD_1);
										moSimModelInstance.add(loState1);			
									}							
									
								} 
						} 
					} 
				} 
			} catch (Exception e) {
				InsCreatorLite.setError("addLayers","("+ msMeasureCode +"): "+e + " Stacktrace: " +Utils.getStackTrace(e), 3);
			}
		} // end while: walls iterator		
		InsCreatorLite.logInfo("Num walls processed: "+ liNumWall +" and total surface: "+ ldSurfaceTotal,true);
		
		// Result layout: [0] next free RefID, [1] the modified model, [2] total surface in m², [3]
		// the unit URI of that surface, [4] status, where 1 means no errors, [5] count of
		// SimObjects added.
		Object[] loInfoModel = new Object[6];
		loInfoModel[0]= mlNextIDRefValue;
		loInfoModel[1]= moSimModelInstance;
		loInfoModel[2]= ldSurfaceTotal;
		loInfoModel[3]=  "http://www.ontology-of-units-of-measure.org/resource/om-2/squareMetre";
		loInfoModel[4]= 1;// Value by default: There are no errors during ECM execution
		// Only the snippet material is counted here. The duplicated layer sets are not included in
		// this count.
		loInfoModel[5]= 1;// Number of SimObjects added by this ECM
		
		return loInfoModel;
	}

	/**
	 * Return true if any layer of the given layer set has an InfraredTransparent material
	 * @param aoResMaterialLayerSet
	 * @return
	 */
	private boolean includesTransparentMaterial(Resource aoResMaterialLayerSet) {

		// The list is walked through hasNext from its first node. On the first transparent layer
		// it returns true without looking further.
		StmtIterator loIterMaterialLayers= moSimModelInstance.listStatements(aoResMaterialLayerSet, 
				moMaterialLayersProperty, (RDFNode) null); 

		// A layer set with no materialLayers counts as having no transparent material.
		if(loIterMaterialLayers.hasNext()){  // contains just one materialLayers (List_Node)

			Resource loMaterialLayersNode=  (Resource) loIterMaterialLayers.nextStatement().getObject();				

			while(loMaterialLayersNode!= null){

				if(hasInfraredTransparentMaterial(loMaterialLayersNode)){
					return true;
				} else {
					StmtIterator loIter2= moSimModelInstance.listStatements(loMaterialLayersNode, moHasNext, (RDFNode) null);
					if(loIter2.hasNext()){  
						loMaterialLayersNode=  (Resource) loIter2.nextStatement().getObject();
					} else {
						loMaterialLayersNode=null;
						return false;
					}
				} // end if: else
			} // end while
		} 
		return false;		
	}

	/**
	 * Return true if input node contains information of a SimMaterialLayer including a material of type
	 *  SimMaterial_OpaqueMaterial_InfraredTransparent
	 *  
	 * @param aoMaterialLayersNode
	 * @return
	 */
	private boolean hasInfraredTransparentMaterial(Resource aoMaterialLayersNode) {

		// material layer
		StmtIterator loHasContentsIter=  moSimModelInstance.listStatements(aoMaterialLayersNode,	moHasContents,(RDFNode) null);
		// A node with no hasContents, or a layer with no material, gives false rather than an
		// error.
		if(loHasContentsIter.hasNext()){  // hasContents points to a SimMaterialLayer
			Resource loSimMaterialLayer= (Resource) loHasContentsIter.nextStatement().getObject();
			// material of the layer
			StmtIterator loIterSimMaterialLayer= moSimModelInstance.listStatements(loSimMaterialLayer, moLayerMaterialProperty, (RDFNode) null);
			if(loIterSimMaterialLayer.hasNext()){
				Resource loSimMaterial= (Resource) loIterSimMaterialLayer.nextStatement().getObject();
				StmtIterator loIRTInstance=  moSimModelInstance.listStatements(loSimMaterial, RDF.type, moIRTClass);
				if(loIRTInstance.hasNext()){
					return true;
				}						
			} // end if: iterator of material
		}		
		return false;
	}

	/**
	 * Check if the layerset associated to the wall includes a layer having AirGap Material
	 * @param aoSimMaterialLayerSet: layer set URI
	 * @return the AirGap layer if the layer set includes one (if more than one return the first one)
	 */
	private Resource containsAirChamber(Resource aoSimMaterialLayerSet) {

		// Only the first materialLayers list of the set is searched. A set without one gives null.
		StmtIterator loIterSimMaterialLayerSet= moSimModelInstance.listStatements(aoSimMaterialLayerSet, moMaterialLayersProperty, (RDFNode) null);
		if(loIterSimMaterialLayerSet.hasNext()){  // contains just one materialLayers (List_Node)
			Resource loMaterialLayers_List=  (Resource) loIterSimMaterialLayerSet.nextStatement().getObject();	
			return checkAirGapMaterialLayer(loMaterialLayers_List);
		}
		return null;
	} // end containsAirChamber

	/**
	 * Recursive function to explore the materialLayer list
	 * 
	 * @param aoMaterialLayers_List
	 * @return the AirGap layer if the list includes one (if more than one retun the first one)
	 */
	private Resource checkAirGapMaterialLayer(Resource aoMaterialLayers_List) {

		Resource loSimMaterialLayer= null;

		// All statements of the list node are read, and hasNext is followed by recursion. The
		// recursion depth grows with the length of the list. Which branch is tried first depends
		// on the order in which the model returns the statements.
		StmtIterator loIterNodesList=moSimModelInstance.listStatements(aoMaterialLayers_List, null, (RDFNode) null);
		while (loIterNodesList.hasNext()){
			Statement loState= loIterNodesList.nextStatement();
			Property loProp=  loState.getPredicate();
			if(loProp.equals(moHasContents)){ // hasContents
				loSimMaterialLayer= checkAirGapMaterial((Resource) loState.getObject());
			}else if(loProp.equals(moHasNext)){ // hasNext
				loSimMaterialLayer= checkAirGapMaterialLayer((Resource) loState.getObject());
			}
			// The search stops at the first non-null result, so an air gap found in a deeper node
			// is returned as is.
			if(loSimMaterialLayer!=null){
				break;// if more than one AirGap layer take the first one
			}
		} // end while: nodes iterator	
		return loSimMaterialLayer;
	} // end checkAirGap

	/**
	 * Check if a given layer includes AirGap material
	 * @param aoSimMaterialLayer
	 * @return
	 */
	private Resource checkAirGapMaterial(Resource aoSimMaterialLayer){

		// checking if the layer includes AirGap material		
		StmtIterator loMaterialIter= moSimModelInstance.listStatements(aoSimMaterialLayer, moLayerMaterialProperty, (RDFNode) null);
		if(loMaterialIter.hasNext()){
			Resource loMaterial= (Resource) loMaterialIter.nextStatement().getObject();				
			// The material counts as an air gap only through an explicit rdf:type of the AirGap
			// class.
			StmtIterator loMaterialTypeIter= moSimModelInstance.listStatements(loMaterial, RDF.type, moSimMaterialAirGap);	
			if(loMaterialTypeIter.hasNext()){
				return aoSimMaterialLayer;	
			}					
		}
		return null;
	} // end chekAirGapMaterial

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private boolean createDuplicatedLayerSets(){

		try{
			// listing of layersets used in the model
			ArrayList<Resource> llstLayerSetInstances= new ArrayList<Resource>();
			ArrayList<String> llstLayerSetInstancesName= new ArrayList<String>();
			StmtIterator loWallsIter= moSimModelInstance.listStatements(null, RDF.type, moWallClass);
			StmtIterator loWallsIter2= null;
			while(loWallsIter.hasNext()){
				Resource loWall= loWallsIter.nextStatement().getSubject();
				loWallsIter2= moSimModelInstance.listStatements(loWall, moMaterialLayerSetProperty, (RDFNode) null);
				while(loWallsIter2.hasNext()){
					Resource loLayer= (Resource) loWallsIter2.nextStatement().getObject();
					// Layer sets are deduplicated by local name. Two sets with the same local name
					// in different namespaces are treated as one.
					if(!llstLayerSetInstancesName.contains(loLayer.getLocalName())){
						llstLayerSetInstancesName.add(loLayer.getLocalName());
						llstLayerSetInstances.add(loLayer);
					}
				}
			}

			HashMap<Resource, List<Resource>> llstSimWallExtAboveGradePerLayerSet= new HashMap<Resource, List<Resource>>();
			boolean lbHasDuplications = false;
			for(Resource loLayerSetInstance : llstLayerSetInstances){

				ArrayList<Resource> llstSimWallExtAboveGrade = new ArrayList<Resource>();			
				StmtIterator loInstanceIter= moSimModelInstance.listStatements(null, moMaterialLayerSetProperty, loLayerSetInstance);

				// A layer set is marked for duplication as soon as one of its users has a first
				// rdf:type other than SimWall_Wall_ExteriorAboveGrade. Users with no type are
				// ignored.
				boolean lbToBeDuplicated = false;
				while(loInstanceIter.hasNext()){

					Resource loInstance= loInstanceIter.nextStatement().getSubject();
					StmtIterator loInstanceClassIter= moSimModelInstance.listStatements(loInstance, RDF.type, (RDFNode) null);

					if(loInstanceClassIter.hasNext()){

						Resource loInstanceClass= (Resource) loInstanceClassIter.nextStatement().getObject();
						String lsInstanceClassName= loInstanceClass.getLocalName();
						if(!lsInstanceClassName.equals("SimWall_Wall_ExteriorAboveGrade")){
							if(mbPrintInfo) InsCreatorLite.logInfo("Creating a new layer list" +
									" since the current one is used by, at least, by " +lsInstanceClassName + " class",true);
							lbToBeDuplicated = true;
						}else{
							// The walls using the set are collected so they can later be moved to
							// the copy. The other users keep the original set.
							llstSimWallExtAboveGrade.add(loInstance);
						}
					}
				}
				if(lbToBeDuplicated){
					llstSimWallExtAboveGradePerLayerSet.put(loLayerSetInstance, llstSimWallExtAboveGrade);
					lbHasDuplications = true;
				}
			}		

			// If no layer set is shared, false is returned and nothing is created.
			if(!lbHasDuplications) return false;
			else{
				
				int liNumLayerSetCount=0;
				int liNumMatLayersList=0;
				String[] laSimResSN= RDFMgr.getResourcesSN();

				// layer set class in the resources namespace
				Resource loLayerSetClass=(Resource) RDFMgr.getNode(moSimModelInstance, laSimResSN, 
						"SimMaterialLayerSet_OpaqueLayerSet_Default", true);

				// material layer class
				moMatLayersListClass=(Resource) RDFMgr.getNode(moSimModelInstance, laSimResSN, 
						"MaterialLayers_List", true);

				for (Map.Entry <Resource, List<Resource>>  loLayerSetWalls: llstSimWallExtAboveGradePerLayerSet.entrySet()) {
					
					Resource loOldLayerSet= loLayerSetWalls.getKey();
					List<Resource> llstSimWallExtAboveGrade = loLayerSetWalls.getValue();

					if(mbPrintInfo)InsCreatorLite.logInfo("LayerSet "+loOldLayerSet.getLocalName() +" has to be duplicated",true);
					
					Resource loNewLayerSet = moSimModelInstance.createResource(this.masInstancesBaseUri[1]+
							"SimMaterialLayerSet_OpaqueLayerSet_Default_ICreator_ID"+liNumLayerSetCount);
					liNumLayerSetCount++;
					// it creates a link between the instance and the namespace of the class
					Statement loNewLayerSetState = moSimModelInstance.createStatement(loNewLayerSet, RDF.type, loLayerSetClass);

					// it create the new instance as a copy of the original one
					RDFMgr.copyInstance(moSimModelInstance,loNewLayerSet, loOldLayerSet); 
					// changing the name of the new layer set by adding a suffix
					RDFMgr.updateLiteral(moSimModelInstance, loNewLayerSet,
							moSimModelInstance.createProperty(laSimResSN[1]+"name"), 
							moSimModelInstance.createTypedLiteral("CONSTRUCTION-LAYERSET-DUPLICATED-ID" +(liNumLayerSetCount-1)));

					// Changing the ID Reference Value of construction layer set instances
					RDFDatatype loDT= new XSDBaseStringType("ID");
					// The copy gets its own RefID so it does not collide with the original's
					// copied ID.
					RDFMgr.updateLiteral(moSimModelInstance, loNewLayerSet, 
							RDFMgr.getRefIDProp(moSimModelInstance), // SimObject_RefID
							moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT)); // assigning a new IDRef val
					mlNextIDRefValue ++;		

					// creating the layer material list of the current layerset		

					// getting the first node of the material layer list						
					StmtIterator loMatLayerNodeIter= moSimModelInstance.listStatements(loNewLayerSet, moMaterialLayersProperty, (RDFNode) null);							
					if(loMatLayerNodeIter.hasNext()){		

						Resource loMatLayerOldFirstNode= (Resource) loMatLayerNodeIter.nextStatement().getObject();

						// remove materialLayers property from the new layer set 
						moSimModelInstance.remove(moSimModelInstance.listStatements(loNewLayerSet, moMaterialLayersProperty, (RDFNode) null));

						// creating first node of the list							
						Resource loNewMatLayersNode= moSimModelInstance.createResource(this.masInstancesBaseUri[1]+
								"MaterialLayers_List_ICreator_ID"+liNumMatLayersList);
						// adding the propery materialLayersList to the duplicated layer 							
						Statement lomaterialLayersRel = moSimModelInstance.createStatement(loNewLayerSet, moMaterialLayersProperty, 
								loNewMatLayersNode);
						moSimModelInstance.add(lomaterialLayersRel);

						// creating the rest of the nodes of the list							
						ArrayList<Resource> loNextNodes= new ArrayList<Resource>();
						loNextNodes.add(loNewMatLayersNode);
						// The pair holds the new node and the original node it mirrors. Each step
						// returns the next such pair, or null after the last node.
						loNextNodes.add(loMatLayerOldFirstNode);												
						while(loNextNodes!= null){
							// The node counter is not reset between layer sets, so list node URIs
							// stay unique across all copies. The first node uses the current
							// value, and each next node uses the value after the increment.
							liNumMatLayersList ++;
							loNextNodes= createNewNodeList(loNextNodes.get(0), loNextNodes.get(1), liNumMatLayersList) ;
						}

					} else {
						InsCreatorLite.setError("createDuplicatedLayerSets",
								"Error in finding the first node of the material layer list.",2);
					}					

					// The type statement is added only after the copy and the list rebuild have
					// finished.
					moSimModelInstance.add(loNewLayerSetState);		

					// removing wall access to the selected layer set instance (old layer set instance)
					for(Resource loWall : llstSimWallExtAboveGrade){												
						// The walls are unlinked from the old set first and then linked to the
						// copy. The other classes keep the original set.
						Statement loState= moSimModelInstance.createStatement(loWall, moMaterialLayerSetProperty, 
								loOldLayerSet);
						moSimModelInstance.remove(loState);						
					}

					// adding a link between wall and the new layer set
					for(Resource loWall : llstSimWallExtAboveGrade){
						Statement loState = moSimModelInstance.createStatement(loWall, moMaterialLayerSetProperty, 
								loNewLayerSet);
						moSimModelInstance.add(loState);						
					}

				} // end for: layer set instances list																		
				return true;
			} // end if: has duplications				
		}catch (Exception e) {
			InsCreatorLite.setError("createDuplicatedLayerSets","("+ msMeasureCode +"): "+e + " Stacktrace: " +Utils.getStackTrace(e), 3);
			return false;
		} // end try
	}// end createDuplicatedLayerSets	
	
	private ArrayList<Resource> createNewNodeList(Resource aoNewMatLayersNode, Resource aoOldMatLayersNode, 
			int aiNumMatLayersList) {

		// it  adds the new materialLayer list of the duplicated layer set as instance of the corresponding class
		Statement loNewMatLayersListState = moSimModelInstance.createStatement(aoNewMatLayersNode,  RDF.type, moMatLayersListClass);		
		// Every new list node is typed as MaterialLayers_List, including the last one.
		moSimModelInstance.add(loNewMatLayersListState);
		Statement loOldHasContentsState= null;
		Statement loOldHasNextState= null;
		// material layer
		StmtIterator loHasContentsIter=  moSimModelInstance.listStatements(aoOldMatLayersNode, moHasContents, (RDFNode) null);
		if(loHasContentsIter.hasNext()){									
			loOldHasContentsState= loHasContentsIter.nextStatement();
			Resource loMatLayer= (Resource) loOldHasContentsState.getObject();
			// the new list takes a copy of the layer with its own RefID, so replacing the material
			// of the copy leaves the original layer set as it is
			Resource loNewMatLayer= moSimModelInstance.createResource(this.masInstancesBaseUri[1]+
					"SimMaterialLayer_ICreator_ID"+aiNumMatLayersList);
			moSimModelInstance.add(loNewMatLayer, RDF.type, loMatLayer.getPropertyResourceValue(RDF.type));
			RDFMgr.copyInstance(moSimModelInstance, loNewMatLayer, loMatLayer);
			RDFMgr.updateLiteral(moSimModelInstance, loNewMatLayer, RDFMgr.getRefIDProp(moSimModelInstance),
					moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, new XSDBaseStringType("ID")));
			mlNextIDRefValue ++;
			// adding the propery hasContents to the new materialLayer 							
			Statement loNewHasContentsState = moSimModelInstance.createStatement(aoNewMatLayersNode, moHasContents, loNewMatLayer);
			moSimModelInstance.add(loNewHasContentsState);
		} 

		//hasNext 
		Resource loNextOldMatLayerListNode=null;
		StmtIterator loHasNextIter=  moSimModelInstance.listStatements(aoOldMatLayersNode, moHasNext, (RDFNode) null);
		// Only the first hasNext is followed. When there is none, null is returned and the rebuild
		// loop ends.
		if (loHasNextIter.hasNext()){
			// creating the new node
			Resource loNextNewMatLayerListNode= moSimModelInstance.createResource(this.masInstancesBaseUri[1]+
					"MaterialLayers_List_ICreator_ID"+aiNumMatLayersList);			
			loOldHasNextState= loHasNextIter.nextStatement();
			// old next node 				
			loNextOldMatLayerListNode= (Resource) loOldHasNextState.getObject();
			// adding the property hasNext to new new node
			Statement loNewHasContentsState = moSimModelInstance.createStatement(aoNewMatLayersNode, moHasNext, loNextNewMatLayerListNode);
			moSimModelInstance.add(loNewHasContentsState);
			ArrayList<Resource> llNextNewAndOldNodes = new ArrayList<Resource>();
			llNextNewAndOldNodes.add(loNextNewMatLayerListNode);
			llNextNewAndOldNodes.add(loNextOldMatLayerListNode);
			return llNextNewAndOldNodes;

		}
		return null;	
	}

	
}
