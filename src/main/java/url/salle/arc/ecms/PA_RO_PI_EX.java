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
 * .Apply PA_RO_PI_EX.
 */
public class PA_RO_PI_EX 
{
	/**
	 * .Simulation Model Instance base URI
	 */
	private String masInstancesBaseUri[] = new String[2];
	
	/**
	 * .The reference of the measure, used for error reporting and calculations.
	 */
	private String msMeasureCode = "";
	
	/**
	 * .the next refID literal value to use in the creation of new instances.
	 */
	private long mlNextIDRefValue = -1;
	
	/**
	 * .to decide is we have to load ECM values from the current XML or provide those contained in the snippets
	 */
	private boolean mbUseUpdatedXMLvalues = true;

	/**
	 * .Loaded sim model instance containing all resources
	 */
	private Model moSimModelInstance = null;
	
	/**
	 * .Loaded measure
	 */
	private Model moModelOriginalSnippet = null;	
	
	/**
	 * .Roof slab class
	 */
	private Resource moRoofSlabClass = null;
	
	/**
	 * .Infrared Transparent Material class
	 */
	private Resource moIRTClass = null;
	
	/**
	 * .Property to get the roof slab materiaLayerSet  
	 */
	private Property moMaterialLayerSetProperty = null;
	
	/**
	 * .Property to get the material layerSet list
	 */
	private Property moMaterialLayersProperty = null;
	
	/**
	 * .Property to get the material of a layer
	 */
	private Property moLayerMaterialProperty = null;

	/**
	 * .hasNext property, to know if another node follows in the lists
	 */
	private Property moHasNext = null;

	/**
	 * .hasContents node, to get the value/s  in the lists
	 */
	private Property moHasContents = null;
	
	/**
	 * .to flag if the info of the program should also be directed to the standard output, to avoid to flood the interface.
	 */
	private static boolean mbPrintInfo = false;
	
	/**
	 * .Loads the measure snippet and applies it to the simulation model
	 * @param aoSimModelInstance the simulation model to which the measure is to be applied.
	 * @param asSnippetsFilePath the full path to the file containing the snippet
	 * @param alNextIDRefValue the next refID literal value to use in the creation of new instances.
	 * @param asMeasureCode the measure code to apply
	 * @return the information of the modified model, or null on error
	 */
	public Object[] loadECM(Model aoSimModelInstance, String asSnippetsFilePath, Long alNextIDRefValue, String asMeasureCode)
	{		
		// The measure code is stored before any check so that error messages raised later,
		// including the one in the outer catch, can name it.
		msMeasureCode = asMeasureCode;
		
		try {
			// This check must come before extractBaseUri, which reads the model. A null model
			// returns null with error code 1.
			if(aoSimModelInstance == null) {
	   			InsCreatorLite.setError("loadECM", "(" + asMeasureCode + "): model is null", 1);
				return null;
			}
			
			masInstancesBaseUri = RDFMgr.extractBaseUri(aoSimModelInstance);
			mlNextIDRefValue = alNextIDRefValue;
			moSimModelInstance = aoSimModelInstance;
			
			// A null result means the snippet could not be loaded. The sim model is still
			// untouched at this point.
			moModelOriginalSnippet = RDFMgr.loadModel(asSnippetsFilePath);
			if(moModelOriginalSnippet == null) {
				InsCreatorLite.setError("loadECM", "the snippet file is not in the folder", 2);
				return null;
			}
					
			// When this is on, the snippet values are replaced by the current ECM values for this
			// measure code, and the XPath info is then removed from the snippet. The order
			// matters: updateECMValues runs before removeXPathInfo.
			if(mbUseUpdatedXMLvalues) {
				// we get the current value fixed in the XML, so if the user changed it, that value is used.
				RDFMgr.updateECMValues(moModelOriginalSnippet, asMeasureCode);
				RDFMgr.removeXPathInfo(moModelOriginalSnippet);
			}	
	
			// The snippet prefixes are rewritten to the sim model base URIs before addLayers
			// copies the snippet into the model.
			RDFMgr.updatePrefix(moModelOriginalSnippet, masInstancesBaseUri);				
			
			return addLayers();
		} 
		catch(Exception e) {
			// Any exception escaping addLayers ends the whole application and returns null.
			// Per-slab failures are caught inside the loop instead.
			InsCreatorLite.setError("loadECM", "(" + msMeasureCode + "): errors during the application of the ECM" + e + " Stacktrace: " + Utils.getStackTrace(e), 3);
			return null;
		}
	}
	
	
	/**
	 * .Add material layers in all pitched building roofs
	 * @return an array with: the next refID value, the modified model, the total roof slab surface,
	 * the surface unit, 1, and 1 if at least one roof slab was modified (0 otherwise).
	 */
	private Object[] addLayers()
	{
		// This holds the material layer sets already extended. A set shared by several slabs
		// receives the four layers only once.
		List<Resource> llstLayerSetsProcessed = new ArrayList<Resource>();
		int liNumRoofSlabProcessed = 0;
		int liNumRoofSlabModified = 0;
		double ldSurface = 0;
		double ldSurfaceTotal = 0;
		
		Resource loResMaterialLayerSet = null;
		
		String[] laSimBldgSN = RDFMgr.getBuildingModelSN();
		String[] laSimResSN = RDFMgr.getResourcesGeometrySN();
			
		// The prefixes must be initialised before getNsPrefixURI("list") below is called.
		RDFMgr.initPrefixes(moSimModelInstance);
		moMaterialLayerSetProperty = (Property) RDFMgr.getNode(moSimModelInstance, laSimBldgSN, "materialLayerSet", false);
		moMaterialLayersProperty = (Property) RDFMgr.getNode(moSimModelInstance, laSimResSN, "materialLayers", false);
		moLayerMaterialProperty = (Property) RDFMgr.getNode(moSimModelInstance, laSimResSN, "layerMaterial", false);
		Property loSlabNetArea = (Property) RDFMgr.getNode(moSimModelInstance, laSimBldgSN, "slabNetArea", false);
		
		moHasNext =  moSimModelInstance.getProperty(moSimModelInstance.getNsPrefixURI("list"), "hasNext");
		moHasContents =  moSimModelInstance.getProperty(moSimModelInstance.getNsPrefixURI("list"), "hasContents");	
		
		moRoofSlabClass = (Resource) RDFMgr.getNode(moSimModelInstance, laSimBldgSN, "SimSlab_RoofSlab_RoofUnderAir", true);
		moIRTClass = (Resource) RDFMgr.getNode(moSimModelInstance, laSimResSN, "SimMaterial_OpaqueMaterial_InfraredTransparent", true); 
		
		// The snippet subjects are moved to the second base URI once, before the loop. Every later
		// copy of the snippet uses these subjects.
		RDFMgr.updateSubjects(moModelOriginalSnippet, masInstancesBaseUri[1]);
		
		StmtIterator loIterRoofSlabInstances = moSimModelInstance.listStatements(null, RDF.type, moRoofSlabClass);	
		
		while(loIterRoofSlabInstances.hasNext()) {
			// This counter rises for every roof slab, including the ones skipped below. It is also
			// the suffix passed to renameConcept, so the suffixes can have gaps but never repeat.
			liNumRoofSlabProcessed++;
			ldSurface = 0;
			Resource loSimRoofSlab = null;
			
			try {
				loSimRoofSlab = loIterRoofSlabInstances.next().getSubject();
				
				// Flat roofs are skipped. They add no surface and are never modified.
				if(!isAPitchedRoof(moSimModelInstance, loSimRoofSlab))
					continue;
				
				StmtIterator loIterIfcMaterialLayerSet = moSimModelInstance.listStatements(loSimRoofSlab,
						moMaterialLayerSetProperty, (RDFNode)null);	
				
				// Only the first materialLayerSet of a slab is considered.
				if(loIterIfcMaterialLayerSet.hasNext()) {
					loResMaterialLayerSet = (Resource) loIterIfcMaterialLayerSet.next().getObject();
					
					if(mbPrintInfo) 
						InsCreatorLite.logInfo(loResMaterialLayerSet.getLocalName() + "(Slab:" + liNumRoofSlabProcessed + ")", true);
					
					// A slab whose layer set holds an IRT material is skipped before its surface
					// is read. Its area is therefore left out of the total.
					if(includesTransparentMaterial(loResMaterialLayerSet)) {
						InsCreatorLite.logInfo("instance of slab '" + loSimRoofSlab.getLocalName() +"' includes a Infrared Transparent (IRT) material -> Application is discarded!", true);
						continue;
					}		
	
					StmtIterator loIterSlabRoofGrossArea = moSimModelInstance.listStatements(loSimRoofSlab,
							loSlabNetArea, (RDFNode)null);	

					// The area is added for every pitched, non-IRT slab, even when its layer set
					// was already extended by an earlier slab. A non-literal value only logs an
					// error and adds nothing.
					if(loIterSlabRoofGrossArea.hasNext()) {
						RDFNode loObject = loIterSlabRoofGrossArea.next().getObject();	
						if(loObject.isLiteral()) {
							ldSurface = loObject.asLiteral().getDouble();
							ldSurfaceTotal += ldSurface;
						}
			            else
			            	InsCreatorLite.setError("addLayers", "(" + msMeasureCode + "): Expected surface value is not a literal", 1);
					}
					
					if(mbPrintInfo) 
						InsCreatorLite.logInfo("Roof slab instance: " + loSimRoofSlab.getLocalName() + " with surface: " + ldSurface, true);	
					
					if(!llstLayerSetsProcessed.contains(loResMaterialLayerSet)) {
						llstLayerSetsProcessed.add(loResMaterialLayerSet);
					
						//we start creating the new elements from the original snippet
						Model loModelSnippetCopy = ModelFactory.createModelForGraph(moModelOriginalSnippet.getGraph());	
						moSimModelInstance.add(loModelSnippetCopy);
						
						//we start replacing the URIs
						Resource loMaterialLayers_List_MOD_1 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_PA_RO_PI_EX_1" ,liNumRoofSlabProcessed); // added list
						RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_PA_RO_PI_EX_2" ,liNumRoofSlabProcessed); // added list	
						RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_PA_RO_PI_EX_3" ,liNumRoofSlabProcessed); // added list	
						Resource loMaterialLayers_List_MOD_4 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_PA_RO_PI_EX_4" ,liNumRoofSlabProcessed); // added list	
			
						Resource loSimMaterialLayer_MOD_1 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri,  "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_RO_PI_EX_1", liNumRoofSlabProcessed); // added finishing layer
						Resource loSimMaterialLayer_MOD_2 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri,  "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_RO_PI_EX_2", liNumRoofSlabProcessed); // added air chamber
						Resource loSimMaterialLayer_MOD_3 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri,  "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_RO_PI_EX_3", liNumRoofSlabProcessed); // added insulation layer
						Resource loSimMaterialLayer_MOD_4 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri,  "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_RO_PI_EX_4", liNumRoofSlabProcessed); // added VCL layer
						
						Resource loSimMaterial_MOD_1 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri,  "SimMaterial_OpaqueMaterial_Default_MOD_PA_RO_PI_EX_1", liNumRoofSlabProcessed); // added material
						Resource loSimMaterial_MOD_2 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri,  "SimMaterial_OpaqueMaterial_AirGap_MOD_PA_RO_PI_EX_2", liNumRoofSlabProcessed); // added material
						Resource loSimMaterial_MOD_3 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri,  "SimMaterial_OpaqueMaterial_Default_MOD_PA_RO_PI_EX_3", liNumRoofSlabProcessed); // added material
						Resource loSimMaterial_MOD_4 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri,  "SimMaterial_OpaqueMaterial_Default_MOD_PA_RO_PI_EX_4", liNumRoofSlabProcessed); // added material
						
						//we update the reference of the material layers: we also have to update the next ID literal value for the next instance.
						RDFDatatype loDT = new XSDBaseStringType("ID");				
						RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_1, RDFMgr.getRefIDProp(moSimModelInstance),
								moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
						mlNextIDRefValue++;
						RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_2, RDFMgr.getRefIDProp(moSimModelInstance),
									moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
						mlNextIDRefValue++;
						RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_3, RDFMgr.getRefIDProp(moSimModelInstance),
									moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
						mlNextIDRefValue++;
						RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_4, RDFMgr.getRefIDProp(moSimModelInstance),
								moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
						mlNextIDRefValue++;
						
						RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_1, RDFMgr.getRefIDProp(moSimModelInstance),
								moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));				
						mlNextIDRefValue++;
						RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_2, RDFMgr.getRefIDProp(moSimModelInstance),
									moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));				
						mlNextIDRefValue++;
						RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_3, RDFMgr.getRefIDProp(moSimModelInstance),
									moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));				
						mlNextIDRefValue++;
						RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_4, RDFMgr.getRefIDProp(moSimModelInstance),
								moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));				
						mlNextIDRefValue++;
								
						//we set the names of the new material layers
						RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_1, RDFMgr.materialLayerName(moSimModelInstance),
								moSimModelInstance.createLiteral("FINISHING LAYER-" + mlNextIDRefValue));
						mlNextIDRefValue++;
						RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_2, RDFMgr.materialLayerName(moSimModelInstance),
								moSimModelInstance.createLiteral("AIR CHAMBER-" + mlNextIDRefValue));
						mlNextIDRefValue++;
						RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_3, RDFMgr.materialLayerName(moSimModelInstance),
								moSimModelInstance.createLiteral("INSULATION LAYER-" + mlNextIDRefValue));
						mlNextIDRefValue++;
						RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_4, RDFMgr.materialLayerName(moSimModelInstance),
								moSimModelInstance.createLiteral("VCL LAYER-" + mlNextIDRefValue));
						mlNextIDRefValue++;							
						
						//we replace the first node of the material layer set list with the 4 added list nodes
						Resource loSimMaterialLayerSet = null;
						Resource loMaterialLayers_List_ORI_2 = null;	
										
						//we extract the first list (SimSlab level) 
						StmtIterator loIterFirstMaterialLayer_List = moSimModelInstance.listStatements(loResMaterialLayerSet, moMaterialLayersProperty, (RDFNode)null);
						if(loIterFirstMaterialLayer_List.hasNext()) {
							Statement loState = loIterFirstMaterialLayer_List.next();
							loSimMaterialLayerSet = loState.getSubject();
							Resource loMaterialLayer_List = (Resource)loState.getObject();
							
							//we extract the second list (point to the beginning of a list with several element)
							StmtIterator lohasNext = moSimModelInstance.listStatements(loMaterialLayer_List, moHasNext, (RDFNode)null);
							// This step needs a second original node. With a one-node list nothing
							// is removed or linked, and the error below is logged. The snippet
							// triples added above stay in the model.
							if(lohasNext.hasNext()){
								loMaterialLayers_List_ORI_2 = (Resource) lohasNext.next().getObject();
								
								//we remove the first node of the previous list
								StmtIterator loIterMaterialLayer_List = moSimModelInstance.listStatements(loMaterialLayer_List, null, (RDFNode)null);
								moSimModelInstance.remove(loIterMaterialLayer_List);
								
								//we remove the reference to that previous list in the material layer set
								moSimModelInstance.remove(moSimModelInstance.createStatement(loResMaterialLayerSet, moMaterialLayersProperty, loMaterialLayer_List));
							}
						}
						
						// Both values are set only when the old head was found and removed, so the
						// set never ends up with two heads.
						if(loSimMaterialLayerSet != null && loMaterialLayers_List_ORI_2 != null) {
							//we connect the material layer set with the first added list node
							Statement loState1 = moSimModelInstance.createStatement(loSimMaterialLayerSet, moMaterialLayersProperty, loMaterialLayers_List_MOD_1);
							moSimModelInstance.add(loState1);
							
							//we connect the last added list node (the 4th) with the rest of the original list
							Statement loState2 = moSimModelInstance.createStatement(loMaterialLayers_List_MOD_4, moHasNext, loMaterialLayers_List_ORI_2);
							moSimModelInstance.add(loState2);
							
							// This counts layer sets actually spliced, not slabs. It feeds the
							// flag in the last slot of the result.
							liNumRoofSlabModified++;
	
						}
						else
							InsCreatorLite.setError("addLayers", "(" + msMeasureCode + "): Can find the first layer for '" + loSimRoofSlab.getLocalName() + "' slab", 2);
					}
				}
			}
			catch(Exception e) {
				// The error is logged and the loop carries on with the next slab. Changes already
				// made for this slab are not undone.
				InsCreatorLite.setError("addLayers", "(" + msMeasureCode + "): Element(" + liNumRoofSlabProcessed + "): " + loSimRoofSlab.getLocalName() + " error:" + e + " Stacktrace: " + Utils.getStackTrace(e), 3);			
			}
		}

		InsCreatorLite.logInfo("Num roof slabs processed: " + liNumRoofSlabProcessed + " and total surface: " + ldSurfaceTotal, true);
		
		// Result layout: [0] next refID value, [1] the model, [2] total area, [3] unit URI, [4]
		// the constant 1, [5] 1 if any layer set was spliced, otherwise 0.
		Object[] loInfoModel = new Object[6];
		loInfoModel[0] = mlNextIDRefValue;
		loInfoModel[1] = moSimModelInstance;
		loInfoModel[2] = ldSurfaceTotal;
		loInfoModel[3] = "http://www.ontology-of-units-of-measure.org/resource/om-2/squareMetre";
		loInfoModel[4] = 1;
		
		if(liNumRoofSlabModified > 0)
			loInfoModel[5] = 1;
		else
			loInfoModel[5] = 0;
		
		return loInfoModel;
	}
	
	/**
	 * .To determine if the roof is a pitched roof or not
	 * @param aoModel
	 * @param aoSimRoofSlab
	 * @return true if it is pitched
	 */
	private boolean isAPitchedRoof(Model aoModel, Resource aoSimRoofSlab)
	{
		Property loSimSlab_Vertex_1_120_Z_Coord;
		
		try {
			
			// The Z coordinates of the slab vertices are read from a linked list under this
			// property.
			loSimSlab_Vertex_1_120_Z_Coord = aoModel.getProperty(aoModel.getNsPrefixURI("simbldg"), "simSlab_Vertex_1_120_Z_Coord"); 
			
		    ArrayList<Float> llstVerticesZ = null;
			float v1, v2, v3, v4;
			StmtIterator loter1 = aoModel.listStatements(aoSimRoofSlab, loSimSlab_Vertex_1_120_Z_Coord, (RDFNode)null);	 
			
			if(loter1.hasNext()) {
				llstVerticesZ = iterateVertexCoord(aoModel, (Resource) loter1.next().getObject());
				// Three values are read before the size is checked. A list with fewer than three
				// values throws, and the catch below then returns false.
				v1 = llstVerticesZ.get(0); v2 = llstVerticesZ.get(1); v3 = llstVerticesZ.get(2);
				
				// A slab counts as pitched when any vertex Z differs, using exact float equality.
				// For example, Z values 3.0, 3.0, 5.2 give a pitched roof.
				if(llstVerticesZ.size() == 3)	{ // triangle slab or pitched roof					
						
						if(v1 == v2 && v1 == v3)
							return false;
						else
							return true;
				}
				else if (llstVerticesZ.size() == 4) { // square slab or pitched roof
					v4 = llstVerticesZ.get(3);
					
					if(v1 == v2 && v1 == v3 && v1 == v4)
						return false;
					else
						return true;
				}
				else
					return false;
				
			}
		} catch (Exception e) {
			InsCreatorLite.setError("isAPitchedRoof", "(" + msMeasureCode + " - element: " + aoSimRoofSlab.getLocalName() + "): " + e + " Stacktrace: " + Utils.getStackTrace(e), 3);

			return false;
		}
	    // This is reached when the slab has no Z coordinate list, which also counts as not
	    // pitched.
	    return false;		
	}
	

	/**
	 * .To get the double values in a double list
	 * @param aoModel
	 * @param aoDoubleList
	 * @return the double values as floats in an array
	 */
	public ArrayList<Float> iterateDoubleList (Model aoModel, Resource aoDoubleList){
	    ArrayList<Float> llstVertices = new ArrayList<Float>();

	    // Only the head value is read here, as a double narrowed to float. The tail of the list is
	    // read by iterateVertexCoord.
	    StmtIterator loter1 = aoModel.listStatements(aoDoubleList, moHasContents, (RDFNode)null);	    
	    if(loter1.hasNext())
	    	llstVertices.add((float) loter1.next().getObject().asLiteral().getDouble());
	   
	    StmtIterator loter2 = aoModel.listStatements(aoDoubleList, moHasNext, (RDFNode)null);
	    if(loter2.hasNext())
	    	llstVertices.addAll(iterateVertexCoord(aoModel, (Resource) loter2.next().getObject()));
		 	    
	    return llstVertices;
	}
	
	/**
	 * .To get the Vertex Co-ordinates in a list of double values
	 * @param aoModel
	 * @param aoDoubleList
	 * @return the Vertex Co-ordinates list of double values
	 */
	public ArrayList<Float> iterateVertexCoord(Model aoModel, Resource aoDoubleList){
	    ArrayList<Float> llstVertices = new ArrayList<Float>();

	    StmtIterator loter1 = aoModel.listStatements(aoDoubleList, moHasContents, (RDFNode)null);	    
	    // Only the first hasContents of a node is read. A node without one adds nothing, but the
	    // walk still continues through hasNext.
	    if(loter1.hasNext())
	    	llstVertices.add(loter1.next().getObject().asLiteral().getFloat());
	   
	    StmtIterator loter2 = aoModel.listStatements(aoDoubleList, moHasNext, (RDFNode)null);
	    // The recursion depth equals the list length, one call per node.
	    if(loter2.hasNext())
	    	llstVertices.addAll(iterateVertexCoord(aoModel, (Resource) loter2.next().getObject()));
		 	    
	    return llstVertices;
	}	
	
	/**
	 * .Determine if the slab material layer set includes an Infrared Transparent Material
	 * @param aoResMaterialLayerSet
	 * @return true if it includes
	 */
	private boolean includesTransparentMaterial(Resource aoResMaterialLayerSet)
	{	
		// With no materialLayers list, the set is reported as having no IRT material.
		StmtIterator loIterMaterialLayers = moSimModelInstance.listStatements(aoResMaterialLayerSet, moMaterialLayersProperty, (RDFNode)null);	
		if(loIterMaterialLayers.hasNext()) {	
			Statement loState = loIterMaterialLayers.next();			
			Resource loMaterialLayersNode = (Resource) loState.getObject();

			// The walk goes node by node along hasNext and stops at the first IRT match or at the
			// node with no successor.
			while(loMaterialLayersNode != null) {
				if(hasInfraredTransparentMaterial(loMaterialLayersNode))
					return true;
				else {
					StmtIterator loNextMaterialLayersNode = moSimModelInstance.listStatements(loMaterialLayersNode, moHasNext, (RDFNode)null);	
					if(loNextMaterialLayersNode.hasNext()) {
						Statement loNextState = loNextMaterialLayersNode.next();	
						loMaterialLayersNode = (Resource) loNextState.getObject();	
					}
					else
						return false;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * .Determine if a node in a material layers list has an Infrared Transparent Material
	 * @return true if it has
	 */
	private boolean hasInfraredTransparentMaterial(Resource aoMaterialLayersNode)
	{
		// Only the first hasContents and the first layerMaterial of the node are checked. The
		// material must be typed directly as the IRT class to match.
		StmtIterator loHasContentsIter = moSimModelInstance.listStatements(aoMaterialLayersNode, moHasContents, (RDFNode)null);	
		if(loHasContentsIter.hasNext()) {
			Resource loSimMaterialLayer = (Resource) loHasContentsIter.next().getObject();
			
			StmtIterator loIterSimMaterialLayer = moSimModelInstance.listStatements(loSimMaterialLayer, moLayerMaterialProperty, (RDFNode)null);
			if(loIterSimMaterialLayer.hasNext()) {
				Resource loSimMaterial = (Resource) loIterSimMaterialLayer.next().getObject();
				
				StmtIterator loIRTInstance = moSimModelInstance.listStatements(loSimMaterial, RDF.type, moIRTClass);
				if(loIRTInstance.hasNext())
					return true;
			}
		}
		
		return false;			
	}

}
