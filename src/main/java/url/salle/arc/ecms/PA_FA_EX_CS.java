/*
 * Merges an RDF snippet of extra material layers into a building simulation model and splices
 * those layers onto the front of the layer list of each exterior above-grade wall. loadECM reads
 * the snippet, optionally refreshes its values, rewrites its prefixes to the model's base URIs and
 * then calls addLayers. addLayers caches the class and property handles in fields, lets
 * createDuplicatedLayerSets give walls private copies of layer sets they share with other
 * instances, adds the snippet, and then walks the walls. It skips walls whose layer list holds an
 * infrared transparent material, sums the net side area of the rest and inserts the snippet list
 * once per distinct layer set. The model, base URIs and running ID counter are shared fields that
 * every method reads and updates, so the helpers rely on addLayers having set the handles first.
 */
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
 * Every field is overwritten by loadECM and addLayers, so one instance works on one model per
 * call, and the state of the last call stays in the fields afterwards.
 */
public class PA_FA_EX_CS {

    /**
     * Filled from the target model by RDFMgr.extractBaseUri; index 1 is the namespace used as
     * prefix for every resource URI created here.
     */
    private String[] masInstancesBaseUri = new String[2];
    private String msMeasureCode = "";
    /**
     * Next free reference ID; each resource that gets an "ID" literal takes the current value and
     * then increments it, and the final value is returned in slot 0 so the caller can continue
     * numbering. Example: starting at 100 with one duplicated layer set, the copy gets ID100, the
     * four snippet layers and materials get ID101 to ID104, and 105 is returned.
     */
    private long mlNextIDRefValue = -1;
    private boolean mbUseUpdatedXMLvalues = true;   //Default value -> should be true

    /**
     * Target model, changed in place and also returned in slot 1 of the result.
     */
    private Model moSimModelInstance = null;
    /**
     * Snippet model read from file; after addLayers it no longer holds its list statements,
     * because they are removed through a second model view over the same graph.
     */
    private Model moModelOriginalSnippet = null;

    private Resource moWallClass = null;
    /**
     * Set only in createDuplicatedLayerSets, and only when some layer set needs copying;
     * createNewNodeList types new list nodes with it.
     */
    private Resource moMatLayersListClass = null;
    private Resource moIRTClass = null;
    
    private Property moMaterialLayerSetProperty = null;
    private Property moMaterialLayersProperty = null;
    private Property moLayerMaterialProperty = null;
    /**
     * hasNext and hasContents come from the model's "list" namespace and form a linked list: each
     * node points to one layer with hasContents and to the next node with hasNext, and a node
     * without hasNext ends the list.
     */
    private Property moHasNext = null;
    private Property moHasContents = null;

    /**
     * Static, so it gates the detail logging of every instance; errors and the final summary are
     * written even when it is false.
     */
    private static boolean mbPrintInfo = false;


    /**
     * Returns null when the model is null, the snippet cannot be read or any step throws, and
     * otherwise the six-slot array from addLayers. A null alNextIDRefValue throws when it is
     * unboxed below, which the catch turns into a null result.
     */
    public Object[] loadECM(Model aoSimModelInstance, String asSnippetsFilePath, Long alNextIDRefValue, String asMeasureCode){
        msMeasureCode = asMeasureCode;
        try{
            if(aoSimModelInstance == null){
            	InsCreatorLite.setError("loadECM", "(" + msMeasureCode + "): model is null", 1);
                return null;
            }

            masInstancesBaseUri = RDFMgr.extractBaseUri(aoSimModelInstance);
            mlNextIDRefValue = alNextIDRefValue;
            moSimModelInstance = aoSimModelInstance;

            // A null result is handled below as a missing snippet file.
            moModelOriginalSnippet = RDFMgr.readModel(asSnippetsFilePath);

            //To obtain the ECM snippest without DCR labels
            if(moModelOriginalSnippet == null){
            	InsCreatorLite.setError("loadECM", "the snippet file is not in the folder", 2);
                return null;
            }else{
                if(mbUseUpdatedXMLvalues){
                    RDFMgr.updateECMValues(moModelOriginalSnippet, this.msMeasureCode);
                    RDFMgr.removeXPathInfo(moModelOriginalSnippet);
                }
                // Runs on every path, after the optional value update, so snippet URIs use the
                // same base as the instances of the target model.
                RDFMgr.updatePrefix(moModelOriginalSnippet, this.masInstancesBaseUri);
            }
            return this.addLayers();

        }catch(Exception e){
        	InsCreatorLite.setError("loadECM", "(" + msMeasureCode + "): errors during the application of the ECM" + e + " Stacktrace: " + Utils.getStackTrace(e), 3);
        }

        return null;
    }


    //Creates the instance information regarding the ECM
    private Object[] addLayers(){

        // Layer sets that already received the snippet list; walls that share a set still add
        // their area, but the list is inserted only once per set.
        List<Resource> llstLayerSetsProcessed = new ArrayList<Resource>();
        double ldSurface = 0;
        double ldSurfaceTotal = 0;
        // Counts every wall visited, skipped ones included, and is passed to renameConcept as the
        // numbering input.
        int liNumWall = 0;

        String[] laSimBldgSN = RDFMgr.getBuildingModelSN();
        String[] laSimResSN = RDFMgr.getResourcesSN();
        RDFMgr.initPrefixes(moSimModelInstance);

        //To reduce the calls to the function to create properties 
        moMaterialLayerSetProperty = (Property)RDFMgr.getNode(moSimModelInstance, laSimBldgSN, "materialLayerSet", false);
		moMaterialLayersProperty = (Property)RDFMgr.getNode(moSimModelInstance, laSimResSN, "materialLayers", false);
		moLayerMaterialProperty = (Property)RDFMgr.getNode(moSimModelInstance, laSimResSN, "layerMaterial", false);

        // Same lookup as moMaterialLayersProperty, held locally for the splice step.
        Property loMaterialLayersProperty = (Property)RDFMgr.getNode(moSimModelInstance, laSimResSN, "materialLayers", false);
        Property loWallNetSideArea = (Property)RDFMgr.getNode(moSimModelInstance, laSimBldgSN, "wallNetSideArea", false);
        
        moHasNext = moSimModelInstance.getProperty(moSimModelInstance.getNsPrefixURI("list"), "hasNext");
        moHasContents = moSimModelInstance.getProperty(moSimModelInstance.getNsPrefixURI("list"), "hasContents");

        // Class handles are fetched with the last argument true, while the property lookups above
        // pass false.
        moWallClass = (Resource)RDFMgr.getNode(moSimModelInstance, laSimBldgSN, "SimWall_Wall_ExteriorAboveGrade", true);
        moIRTClass = (Resource)RDFMgr.getNode(moSimModelInstance, laSimResSN, "SimMaterial_OpaqueMaterial_InfraredTransparent", true);


        //Change the models of the snipper to be able to combine them with the original 
        RDFMgr.updateSubjects(moModelOriginalSnippet, this.masInstancesBaseUri[1]);
        
    	// Must run after the property and class lookups, which it reads from fields, and before
    	// the wall loop, so walls already point to their private copies when the snippet list is
    	// spliced in. Its boolean result is not used.
    	this.createDuplicatedLayerSets();


        // Kept aside so these list statements can be added to the model again for each layer set
        // processed in the loop.
        List<Statement> llstMaterialLayers_List = RDFMgr.getInstancesStatements(moModelOriginalSnippet, "MaterialLayers_List");
        
        //Creating a new model without the lists included within the snippet
        Model loModelSnippetWithoutLists = ModelFactory.createModelForGraph(moModelOriginalSnippet.getGraph());
        loModelSnippetWithoutLists.remove(llstMaterialLayers_List);
        
        // Adds everything in the snippet except the list nodes, a single time for all walls.
        moSimModelInstance.add(loModelSnippetWithoutLists);

        // Created on the snippet view only to get resources with these URIs; the literals are
        // written to the target model, which now holds the snippet statements for them.
        Resource loSimMaterial_MOD_1 = loModelSnippetWithoutLists.createResource(this.masInstancesBaseUri[1] + "SimMaterial_OpaqueMaterial_Default_MOD_PA_FA_EX_CS_1");
        Resource loSimMaterial_MOD_2 = loModelSnippetWithoutLists.createResource(this.masInstancesBaseUri[1] + "SimMaterial_OpaqueMaterial_Default_MOD_PA_FA_EX_CS_2");
        Resource loSimMaterialLayer_MOD_1 = loModelSnippetWithoutLists.createResource(this.masInstancesBaseUri[1] + "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FA_EX_CS_1");
        Resource loSimMaterialLayer_MOD_2 = loModelSnippetWithoutLists.createResource(this.masInstancesBaseUri[1] + "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FA_EX_CS_2");
        
        // Typed-literal datatype named "ID" used for every reference ID written here.
        RDFDatatype loDT = new XSDBaseStringType("ID");
        RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_1, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
        mlNextIDRefValue += 1;
        RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_2, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
        mlNextIDRefValue += 1;
        RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_1, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
        mlNextIDRefValue += 1;
        RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_2, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
        mlNextIDRefValue += 1;


        Statement loState1, loState2;

        StmtIterator loIterWallInstances = moSimModelInstance.listStatements(null, RDF.type, this.moWallClass);
        while(loIterWallInstances.hasNext()){

            liNumWall ++;
            ldSurface = 0;
            // The try is per wall, so an error on one wall is logged and the loop goes on with the
            // next.
            try{

                Resource loSimWall = loIterWallInstances.next().getSubject(); 
                
                StmtIterator loIterMaterialLayerSet = moSimModelInstance.listStatements(loSimWall, moMaterialLayerSetProperty, (RDFNode)null);
                // Only the first materialLayerSet of a wall is used; a wall without one adds no
                // area and is not changed.
                if (loIterMaterialLayerSet.hasNext()){
                    Resource loResMaterialLayerSet = (Resource)loIterMaterialLayerSet.next().getObject();
                	
                    if(mbPrintInfo){
                        InsCreatorLite.logInfo(loResMaterialLayerSet.getLocalName() + "(wall:" + liNumWall + ")", true);
                    }
                    
                    // Skipped walls still count in liNumWall but add nothing to ldSurfaceTotal.
                    if(this.includesTransparentMaterial(loResMaterialLayerSet)){
                        if(mbPrintInfo){
                            InsCreatorLite.logInfo("instance of wall '" + loSimWall.getLocalName() + "' includes a Infrared Transparent (IRT) material -> Application is discarded!", true);
                        }
                        continue;

                    }else{

                        //Obtains the wall surface
                        StmtIterator loIterWallNetSideArea = moSimModelInstance.listStatements(loSimWall, loWallNetSideArea, (RDFNode)null);
                        // With no wallNetSideArea the wall adds 0 to the total but its layer set
                        // is still processed.
                        if (loIterWallNetSideArea.hasNext()){
                            RDFNode loObject = loIterWallNetSideArea.next().getObject();
                            if(loObject.isLiteral()){
                                // A literal that cannot be read as a double throws here and ends
                                // up in the per-wall catch, so that wall's layer set is not
                                // extended.
                                ldSurface = loObject.asLiteral().getDouble();
                                ldSurfaceTotal += ldSurface;
                            }else{
                            	InsCreatorLite.setError("addLayers", "(" + msMeasureCode + "): Expected surface value is not a literal", 1);
                            }
                        }

                        if(mbPrintInfo){
                            InsCreatorLite.logInfo("Wall instance: " + loSimWall.getLocalName() + " with surface: " + ldSurface, true);
                        }

                        // contains relies on Resource equality, so two walls holding the same set
                        // URI trigger a single insertion.
                        if(!llstLayerSetsProcessed.contains(loResMaterialLayerSet)){

                            llstLayerSetsProcessed.add(loResMaterialLayerSet);
                            
                            /*******  To add the new instances **********/
                            moSimModelInstance.add(llstMaterialLayers_List);

                            /*Rename the instances of the Supersede Ontology */
                            
                            //MaterialLayers_List
                            Resource loMaterialLayers_List_MOD_1 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_PA_FA_EX_CS_1", liNumWall);
                            // The renamed resources returned here, not the snippet URIs, are the
                            // ones linked below; liNumWall is passed so each call gets a different
                            // wall number.
                            Resource loMaterialLayers_List_MOD_2 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_PA_FA_EX_CS_2", liNumWall);

                            // Finds the current head of the layer set's list, the node that the
                            // inserted nodes must lead to.
                            StmtIterator loIterFirstMaterialLayer_List = moSimModelInstance.listStatements(loResMaterialLayerSet, loMaterialLayersProperty, (RDFNode)null);
                            if(loIterFirstMaterialLayer_List.hasNext()){
                                Statement lstLink = loIterFirstMaterialLayer_List.next();
                                //Resource of the first material layer list
                                Resource loMaterialLayers_List_MOD_3 = (Resource)lstLink.getObject(); 
                                // The old head link is dropped before the new one is added, so the
                                // set keeps one head. After the splice the set points to MOD_1,
                                // and MOD_2 points with hasNext to the former head.
                                moSimModelInstance.remove(lstLink);

                                //Connection to the material layers list resource
                                loState1 = moSimModelInstance.createStatement(loResMaterialLayerSet, loMaterialLayersProperty, loMaterialLayers_List_MOD_1);
                                moSimModelInstance.add(loState1);

                                //Connection with the first material layers list existent in the sinppet to create a unif material layers list
                                loState2 = moSimModelInstance.createStatement(loMaterialLayers_List_MOD_2, moHasNext, loMaterialLayers_List_MOD_3);
                                moSimModelInstance.add(loState2);
                            }else{
                            	// In this case the renamed snippet nodes stay in the model without
                            	// a link from the layer set.
                            	InsCreatorLite.setError("addLayers", "(" + msMeasureCode + "): the first material layer to be connected after the third new material layers has not found", 2);
                            }
                        }
                    }
                }

            }catch (Exception e){
            	InsCreatorLite.setError("addLayers", "(" + msMeasureCode + "): " + e + " Stacktrace: " + Utils.getStackTrace(e), 3);
            }
        }
        InsCreatorLite.logInfo("Num walls processed: " + liNumWall + " and total surface: " + ldSurfaceTotal, true) ;

        // Slots: 0 next free ID, 1 the changed model, 2 total net side area of the walls not
        // skipped, 3 the square-metre unit URI for that area, 4 and 5 the constant 1.
        Object[] loInfoModel = new Object[6];
        loInfoModel[0] = mlNextIDRefValue;
        loInfoModel[1] = moSimModelInstance;
        loInfoModel[2] = ldSurfaceTotal;
        loInfoModel[3] = "http://www.ontology-of-units-of-measure.org/resource/om-2/squareMetre";
        loInfoModel[4] = 1;
        loInfoModel[5] = 1;
        return loInfoModel;
    }

    /**
	 * Duplicates the layer sets shared by exterior above-grade walls and other instances,
	 * so that the walls get their own copy.
	 * @return true if any layer set was duplicated
	 */
	private boolean createDuplicatedLayerSets(){
		
		Statement loState;

		try{
			// Resources are kept in first-seen order, and llstLayerSetInstancesName deduplicates
			// them by local name, so two sets with the same local name in different namespaces
			// count as one.
			ArrayList<Resource> llstLayerSetInstances = new ArrayList<Resource>(); 
        	ArrayList<String> llstLayerSetInstancesName = new ArrayList<String>();
			
        	StmtIterator loWallsIter = moSimModelInstance.listStatements(null, RDF.type, this.moWallClass);
        	//Creating the list of all layer sets
        	while (loWallsIter.hasNext()) {
        		Resource loWall = loWallsIter.next().getSubject();
        		StmtIterator loWallsIter2 = moSimModelInstance.listStatements(loWall, moMaterialLayerSetProperty, (RDFNode)null);
        		
        		while (loWallsIter2.hasNext()){
        			Resource loLayer = (Resource)loWallsIter2.next().getObject();
        			
        			if(!llstLayerSetInstancesName.contains(loLayer.getLocalName())){
        				llstLayerSetInstancesName.add(loLayer.getLocalName());
        				llstLayerSetInstances.add(loLayer);
        			}
        		}
        	}
        	//Creating the map of walls per layer set to be duplicated
        	HashMap<Resource, List<Resource>> llstSimWallExtAboveGradePerLayerSet = new HashMap<Resource, List<Resource>>();
        	boolean lbHasDuplications = false;
        	
        	//For each layer set intances, checks if it has to be duplicated
        	for(Resource loLayerSetInstance : llstLayerSetInstances) {
        		
        		List<Resource> llstSimWallExtAboveGrade = new ArrayList<Resource>();
        		
        		// Lists every subject that uses this layer set, walls and other instances alike.
        		StmtIterator loInstanceIter = moSimModelInstance.listStatements((Resource)null, this.moMaterialLayerSetProperty, loLayerSetInstance);
        		
        		boolean lbToBeDuplicated = false;
        		//For each instance associated to the current layer set
        		while (loInstanceIter.hasNext()){        			
        			
        			Resource loInstance = loInstanceIter.next().getSubject();
        			StmtIterator loInstanceClassIter = moSimModelInstance.listStatements(loInstance, RDF.type, (RDFNode)null);
        			
        			// Only the first rdf:type of each user is checked, and an untyped user is
        			// ignored.
        			if(loInstanceClassIter.hasNext()){
        				
        				Resource loInstanceClass = (Resource)loInstanceClassIter.next().getObject();
        				String lsInstanceClassName = loInstanceClass.getLocalName();
        				
        				//If it is not associated to a SimWall_Wall_ExteriorAboveGrade instance, it has to be duplicated
        				if(!lsInstanceClassName.equals("SimWall_Wall_ExteriorAboveGrade")){
						
        					if(mbPrintInfo){
        						InsCreatorLite.logInfo("Creating a new layer list since the current one is used by, at least, by " + lsInstanceClassName + " class", true);
        					}
        					
        					lbToBeDuplicated = true;
        				}else{
        					//In case of wall instance, it is saved
        					llstSimWallExtAboveGrade.add(loInstance);
        				}
        			}
        		} 
        		
        		// A set used only by exterior walls is left unchanged and is not added to the map.
        		if(lbToBeDuplicated){
        			
        			llstSimWallExtAboveGradePerLayerSet.put(loLayerSetInstance, llstSimWallExtAboveGrade);
        			lbHasDuplications = true;
        		}
        	}
        	
        	if(!lbHasDuplications){
        		return false;
        	}else{
        		
        		// Layer set copies are numbered 0, 1, 2 and so on. List nodes share a single
        		// counter across all copies, so their URIs do not collide between sets.
        		int liNumLayerSetCount = 0;
        		int liNumMatLayersList = 0;
        		
        		Statement lomaterialLayersRel;
        		Resource loNewMatLayersNode;
        		Resource loLayerSetClass;
        		ArrayList<Resource> loNextNodes;
        		
        		//Get the class "Layer Set"
        		String[] laSimResSN = RDFMgr.getResourcesSN();
        		loLayerSetClass = (Resource)RDFMgr.getNode(moSimModelInstance, laSimResSN, "SimMaterialLayerSet_OpaqueLayerSet_Default", true);
        		// Must be set before createNewNodeList runs, since that method types each new node
        		// with it.
        		moMatLayersListClass = (Resource)RDFMgr.getNode(moSimModelInstance, laSimResSN, "MaterialLayers_List", true);
        		
        		//For each Layer Set that has to be duplicated 
            	for(Map.Entry<Resource, List<Resource>> loLayerSetWalls : llstSimWallExtAboveGradePerLayerSet.entrySet()){
            		
            		//Obtain the current walls and add them to the new one
            		Resource loOldLayerSet = loLayerSetWalls.getKey();
            		List<Resource> llstSimWallExtAboveGrade = loLayerSetWalls.getValue();
            		
            		if(mbPrintInfo){
            			InsCreatorLite.logInfo("LayerSet " + loOldLayerSet.getLocalName() + " has to be duplicated", true);
            		}
            		
            		//Duplicate it
            		Resource loNewLayerSet = moSimModelInstance.createResource(masInstancesBaseUri[1] + "SimMaterialLayerSet_OpaqueLayerSet_Default_ICreator_ID" + liNumLayerSetCount);
            		liNumLayerSetCount++;
            		loState = moSimModelInstance.createStatement(loNewLayerSet, RDF.type, loLayerSetClass);
            		moSimModelInstance.add(loState);
            		
            		//Copy the relations and name and LocalID values
            		RDFMgr.copyInstance(moSimModelInstance, loNewLayerSet, loOldLayerSet);
            		RDFMgr.updateLiteral(moSimModelInstance, loNewLayerSet, moSimModelInstance.createProperty(laSimResSN[1] + "name"), moSimModelInstance.createTypedLiteral("CONSTRUCTION-LAYERSET-DUPLICATED-ID" + (liNumLayerSetCount - 1)));
            		RDFDatatype loDT = new XSDBaseStringType("ID");
            		RDFMgr.updateLiteral(moSimModelInstance, loNewLayerSet, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
                    mlNextIDRefValue += 1;
            		
                    //Update the material layer list adding a new relation
					StmtIterator loMatLayerNodeIter = moSimModelInstance.listStatements(loNewLayerSet, this.moMaterialLayersProperty, (RDFNode)null);
					
					// This is the link copied from the old set; it is replaced so the copy gets
					// its own list while the old list stays with the old set.
					if(loMatLayerNodeIter.hasNext()){
						
						Resource loMatLayerOldFirstNode = (Resource)loMatLayerNodeIter.next().getObject();
						moSimModelInstance.remove(moSimModelInstance.listStatements(loNewLayerSet, this.moMaterialLayersProperty, (RDFNode)null));
						
						// The head takes the counter before the loop increments it. For a
						// three-node old list the head is ID0, calls with 1 and 2 create ID1 and
						// ID2, and the call with 3 finds no next node and returns null, so the
						// next copied set starts its head at ID3.
						loNewMatLayersNode = moSimModelInstance.createResource(masInstancesBaseUri[1] + "MaterialLayers_List_ICreator_ID" + liNumMatLayersList);
						lomaterialLayersRel = moSimModelInstance.createStatement(loNewLayerSet, this.moMaterialLayersProperty, loNewMatLayersNode);
						moSimModelInstance.add(lomaterialLayersRel);
						
						loNextNodes = new ArrayList<Resource>();
						loNextNodes.add(loNewMatLayersNode);
						loNextNodes.add(loMatLayerOldFirstNode);
						
						//Copy the material layer list node by node
						while(loNextNodes != null){
							liNumMatLayersList++;
							loNextNodes = createNewNodeList(loNextNodes.get(0), loNextNodes.get(1), liNumMatLayersList);
						}
						
					}else{
						InsCreatorLite.setError("addLayers", "(" + msMeasureCode + "): Error in finding the first node of the material layer list", 2);
					}
					
					//Adding again the type of the new layer set
            		moSimModelInstance.add(loState);
            		
            		//Remove the relations between old layer list and the walls
            		Statement loState2;
            		// Only the collected exterior walls are moved to the copy; the other users
            		// keep the old set. The old links are removed first, then the new ones are
            		// added.
            		for(Resource loWall : llstSimWallExtAboveGrade){
            			loState2 = moSimModelInstance.createStatement(loWall, moMaterialLayerSetProperty, loOldLayerSet);
            			moSimModelInstance.remove(loState2);
            		}
            		
            		//Add the relations between the new layer list and the walls
            		for(Resource loWall : llstSimWallExtAboveGrade){
            			loState2 = moSimModelInstance.createStatement(loWall, moMaterialLayerSetProperty, loNewLayerSet);
            			moSimModelInstance.add(loState2);
            		}
            		            		
            	}
        	}
			
		}catch (Exception e){
			// Any changes already made before the exception stay in the model; true is returned
			// only after all copies are done.
			InsCreatorLite.setError("createDuplicatedLayerSets", "(" + msMeasureCode + "): " + e + " Stacktrace: " + Utils.getStackTrace(e), 3);
			return false;
		}
		
		return true;
	}
	
	 
    /**
	 * Copies one node of the material layers list into a new node.
	 * @param aoNewMatLayersNode new node to fill
	 * @param aoOldMatLayersNode node to copy from
	 * @param aiNumMatLayersList number used to name the next new node
	 * @return the next new and old nodes, or null if the old node is the last one
	 */
	private ArrayList<Resource> createNewNodeList(Resource aoNewMatLayersNode, Resource aoOldMatLayersNode, int aiNumMatLayersList) {
					
		Statement loNewMatLayersListState;
		Statement loNewHasContentsState;
		Statement loOldHasContentsState = null;
		Statement loOldHasNextState = null;
		Resource loNextNewMatLayerListNode;
		Resource loMatLayer;
		Resource loNextOldMatLayerListNode = null;
		
		//Create the node
		loNewMatLayersListState = moSimModelInstance.createStatement(aoNewMatLayersNode, RDF.type, this.moMatLayersListClass);
		moSimModelInstance.add(loNewMatLayersListState);
		
		//Obtain the contents of the old node and duplicate it 
		StmtIterator loHasContentsIter = moSimModelInstance.listStatements(aoOldMatLayersNode, moHasContents, (RDFNode)null);
		// Only the first hasContents is copied, and the new node points to the same layer
		// resource, so layers are shared between the old and new lists.
		if(loHasContentsIter.hasNext()){
			loOldHasContentsState = loHasContentsIter.next();
			loMatLayer = (Resource)loOldHasContentsState.getObject();
			loNewHasContentsState = moSimModelInstance.createStatement(aoNewMatLayersNode, moHasContents, loMatLayer);
			moSimModelInstance.add(loNewHasContentsState);
		}
				
		//Obtain the old hasNext and duplicate it
    	StmtIterator loHasNextIter = moSimModelInstance.listStatements(aoOldMatLayersNode, moHasNext, (RDFNode)null);
    	// The next new node is only named and linked here; its type and contents are added by the
    	// next call, using the old node returned with it.
    	if(loHasNextIter.hasNext()){
    		
    		//creating the name of the next node
    		loNextNewMatLayerListNode = moSimModelInstance.createResource(masInstancesBaseUri[1] + "MaterialLayers_List_ICreator_ID" +  aiNumMatLayersList);
    		loOldHasNextState = loHasNextIter.next();
			loNextOldMatLayerListNode = (Resource)loOldHasNextState.getObject();
			loNewHasContentsState = moSimModelInstance.createStatement(aoNewMatLayersNode, moHasNext, loNextNewMatLayerListNode);
			moSimModelInstance.add(loNewHasContentsState);
			
			ArrayList<Resource> llNextNewAndOldNodes = new ArrayList<Resource>();
			llNextNewAndOldNodes.add(loNextNewMatLayerListNode);
			llNextNewAndOldNodes.add(loNextOldMatLayerListNode);
			
    		// Order is new node first, old node second, matching the caller's get(0) and get(1).
    		return llNextNewAndOldNodes;
		}
    	
		// A null result stops the caller's loop, and the new node made by this call gets no
		// hasNext, so it ends the copied list.
		return null;
	}


	/**
     * Checks whether any layer of the layer set uses an infrared transparent material.
     * @param aoResMaterialLayerSet layer set to check
     * @return true if an infrared transparent material is found
     */
    private boolean includesTransparentMaterial(Resource aoResMaterialLayerSet){

        Resource loMaterialLayersNode;
        // Starts from the layer set's first materialLayers node; a set without a list counts as
        // having no transparent material.
        StmtIterator loIterMaterialLayers = moSimModelInstance.listStatements(aoResMaterialLayerSet, this.moMaterialLayersProperty, (RDFNode)null);
        
        if(loIterMaterialLayers.hasNext()){
            loMaterialLayersNode = (Resource)loIterMaterialLayers.next().getObject();
        }else{
            return false;
        }

        // Walks hasNext from node to node, stopping at the first node that leads to an infrared
        // transparent material or at a node without hasNext.
        while(loMaterialLayersNode != null){
            
            if(this.hasInfraredTransparentMaterial(loMaterialLayersNode)){
                return true;
            }else{
                
                StmtIterator loIterNextMaterialLayersNode = moSimModelInstance.listStatements(loMaterialLayersNode, this.moHasNext, (RDFNode)null);
                if(loIterNextMaterialLayersNode.hasNext()){
                    loMaterialLayersNode = (Resource)loIterNextMaterialLayersNode.next().getObject();
                }else{
                    return false;
                }
            } 
        }
        return false;
    }

    /**
     * Checks whether the layer of a material layers list node uses an infrared transparent material.
     * @param aoMaterialLayersNode node of the material layers list
     * @return true if the material is infrared transparent
     */
    private boolean hasInfraredTransparentMaterial(Resource aoMaterialLayersNode){

        Resource loSimMaterialLayer;
        Resource loSimMaterial;
        
        // Follows one path: node, then its first hasContents layer, then that layer's first
        // layerMaterial, and finally an explicit rdf:type statement to the infrared transparent
        // class. A missing step gives false.
        StmtIterator loHasContentsIter = moSimModelInstance.listStatements(aoMaterialLayersNode, moHasContents, (RDFNode)null);

        if(loHasContentsIter.hasNext()){

            loSimMaterialLayer = (Resource)loHasContentsIter.next().getObject();
            StmtIterator loIterSimMaterialLayer = moSimModelInstance.listStatements(loSimMaterialLayer, moLayerMaterialProperty, (RDFNode)null);
            
            if(loIterSimMaterialLayer.hasNext()){

               loSimMaterial = (Resource)loIterSimMaterialLayer.next().getObject();
               StmtIterator loIRTInstance = moSimModelInstance.listStatements(loSimMaterial, RDF.type, this.moIRTClass);
               if(loIRTInstance.hasNext()){
                   return true;
               }
            }
        }
        return false;
    }

}
