/*
 * Applies the ECM to a Jena building model. loadECM first checks the instance model and loads the
 * snippet. It then refreshes the snippet and re-prefixes it before handing off to addLayers.
 * addLayers finds every subject typed as a floor-over-earth slab and skips slabs whose layer set
 * holds an infrared-transparent material. For each remaining distinct layer set, it chains the
 * snippet's five material layers onto the tail of that set's linked list. Shared fields carry the
 * instance model, snippet, base URIs, resolved properties and a running reference-ID counter
 * between these steps, so addLayers depends on loadECM having filled them. The result is an
 * Object[] giving the next ID, the model, the total slab area and whether anything changed.
 */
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
 * This class implements/emulates the ECM that appends the material layers of the snippet
 * (sand, bitumen felt, XPS insulation, cement and ceramic floor) to the material layer sets
 * of the floor-over-earth slabs in the instance.
 */
public class PA_FL_NC_DE {
	
	/**
	 * Filled by RDFMgr.extractBaseUri in loadECM; element 1 is passed to updateSubjects as the
	 * building model URI that the snippet subjects are rewritten to.
	 */
	private String[] masInstancesBaseUri = new String[2];
	private String msMeasureCode = "";
	
	/**
	 * Next free reference ID. It is seeded from loadECM's argument, advanced by ten for each layer
	 * set that receives the snippet, and returned in slot 0 of the result array.
	 */
	private long mlNextIDRefValue = -1;
	
	private boolean mbUseUpdatedXMLvalues = true; //Indicates if the snippet values are updated with the current ECM values
	
	/**
	 * Snippet parsed from the given file; its statements are added to the instance once per
	 * extended layer set, after its prefixes and subjects have been rewritten.
	 */
	private Model moModelOriginalSnippet;
	private Model moSimModelInstance = null;
	
	/**
	 * The classes and properties below are resolved against the instance model at the start of
	 * addLayers and are null until then. The helper methods read them, so they depend on addLayers
	 * having run first.
	 */
	private Resource moFloorOverEarthSlabClass = null;
	private Resource moIRTClass = null;
	private Property moMaterialLayerSetProperty = null; //Property connecting the slab with the set of material layers
	private Property moMaterialLayersProperty = null; //Property connecting the set with the layers of the set
	/**
	 * Links a material layer to its material; used by hasInfraredTransparentMaterial to reach the
	 * material whose type is tested.
	 */
	private Property moLayerMaterialProperty = null;
	/**
	 * List vocabulary taken from the instance's 'list' namespace prefix: hasContents points a list
	 * node to its item, and hasNext points it to the following node.
	 */
	private Property moHasContents = null;
	private Property moHasNext = null;
	
	/**
	 * Static switch for the per-slab logging calls in addLayers; the summary log lines are written
	 * regardless of it.
	 */
	private static boolean mbPrintInfo = false;
	
	
	/**
	 * Performs the intervention in the element corresponding to the measure ID (specified by the asMeasureCode parameter)
	 * @param aoSimModelInstance
	 * @param asSnippetsFilePath
	 * @param alNextIDRefValue
	 * @param asMeasureCode
	 * @return
	 */
	public Object[] loadECM(Model aoSimModelInstance, String asSnippetsFilePath, Long alNextIDRefValue, String asMeasureCode) {
		
		Object[] loInfoModel;
		// Stored first so that every error message, including those raised in addLayers, can be
		// tagged with the measure code.
		msMeasureCode = asMeasureCode;
		
		try {
						
			// A null model or a missing snippet ends the call with null, after an error is
			// recorded with its own code (1 and 2 respectively).
			if(aoSimModelInstance==null) {InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): model is null", 1); return null;}
								
			this.masInstancesBaseUri = RDFMgr.extractBaseUri(aoSimModelInstance);
			this.mlNextIDRefValue = alNextIDRefValue;
			this.moSimModelInstance = aoSimModelInstance;
			this.moModelOriginalSnippet = RDFMgr.loadModel(asSnippetsFilePath);
			if(this.moModelOriginalSnippet == null) {InsCreatorLite.setError("loadECM", "the snippet file is not in the folder", 2); return null;}
			
			// With the flag at its default of true, the snippet's values are refreshed for this
			// measure code and its XPath annotations are removed before it is merged.
			if(this.mbUseUpdatedXMLvalues) {
				RDFMgr.updateECMValues(this.moModelOriginalSnippet, asMeasureCode);
				RDFMgr.removeXPathInfo(moModelOriginalSnippet);
			}
			
			// Rewrites the snippet prefixes to the instance base URIs, so that merged resources
			// fall in the instance namespace.
			RDFMgr.updatePrefix(this.moModelOriginalSnippet, this.masInstancesBaseUri);
			
	    	// Any exception thrown here or inside addLayers is reported with code 3 and turns the
	    	// result into null, so callers must check for null before reading the array.
	    	loInfoModel = this.addLayers();
			
		}catch(Exception e) {
			InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): "+ "errors during the application of the ECM"+ e +" Stacktrace: "+ Utils.getStackTrace(e), 3);
			return null;
		}
		
		return loInfoModel;
	}
	
	/**
	 * Walks the slabs, merges the snippet into each distinct layer set and builds the result
	 * array.
	 */
	private Object[] addLayers() {
		
		// Layer sets already extended. Slabs that share a set still add their area, but the layers
		// are not appended a second time.
		List<Resource> llstLayerSetsProcessed = new ArrayList<Resource>();

		// The first counter counts every slab seen, skipped ones included, and also serves as the
		// suffix for renamed snippet concepts. The second counts layer sets actually extended.
		int liNumFloorOverEarthSlabProcessed = 0, liNumGroundSlabModified = 0;
		double ldSurface = 0, ldSurfaceTotal = 0;
		Object[] loInfoModel;

		String[] laSimBldgSN = RDFMgr.getBuildingModelSN(); //retrieve building concepts
    	String[] laSimResSN = RDFMgr.getResourcesGeometrySN(); //retrieve concepts info for Geometry resources
    	
    	RDFMgr.initPrefixes(this.moSimModelInstance);
		
		//Properties related to surfaces
		this.moMaterialLayerSetProperty = (Property) RDFMgr.getNode(this.moSimModelInstance, laSimBldgSN, "materialLayerSet", false);
		this.moMaterialLayersProperty = (Property) RDFMgr.getNode(this.moSimModelInstance, laSimResSN, "materialLayers", false);
		this.moLayerMaterialProperty = (Property) RDFMgr.getNode(this.moSimModelInstance, laSimResSN, "layerMaterial", false);
    	// Area property read once per slab; its value is summed as square metres, matching the
    	// unit URI placed in the result.
    	Property loSlabNetArea = (Property) RDFMgr.getNode(this.moSimModelInstance, laSimBldgSN, "slabNetArea", false);
		//Properties related to LISP structure
        String lsListNS = this.moSimModelInstance.getNsPrefixURI("list");

    	// Both list properties come from the instance's own 'list' prefix rather than from RDFMgr
    	// lookups.
    	this.moHasNext = this.moSimModelInstance.getProperty(lsListNS, "hasNext");
    	this.moHasContents = this.moSimModelInstance.getProperty(lsListNS, "hasContents");
    	
        this.moFloorOverEarthSlabClass = (Resource) RDFMgr.getNode(this.moSimModelInstance, laSimBldgSN, "SimSlab_Floor_FloorOverEarth", true);
        this.moIRTClass = (Resource) RDFMgr.getNode(this.moSimModelInstance, laSimResSN, "SimMaterial_OpaqueMaterial_InfraredTransparent",  true); //Infrared transparent Class

    	
    	//Update of prefixes and extraction of subjects of the snippet
    	RDFMgr.updateSubjects(this.moModelOriginalSnippet, this.masInstancesBaseUri[1]); //update snippet URIs with the new building model URI, except the ontology ones
    	
    	// Selects only subjects that carry an rdf:type statement naming the floor-over-earth slab
    	// class.
    	StmtIterator loIterGroundSlabInstances = this.moSimModelInstance.listStatements(null, RDF.type, moFloorOverEarthSlabClass);
    	while (loIterGroundSlabInstances.hasNext()) {
    		liNumFloorOverEarthSlabProcessed++;
    		ldSurface = 0;
    		
    		try {
    			// Each slab is handled in its own try block, so a failure is recorded and the loop
    			// moves on to the next slab.
    			Resource loSimFloorSlab = loIterGroundSlabInstances.next().getSubject();
				// Only the first materialLayerSet of a slab is used; a slab with none is counted
				// but otherwise left alone.
				StmtIterator loIterIfcMaterialLayerSet = moSimModelInstance.listStatements(loSimFloorSlab, this.moMaterialLayerSetProperty, (RDFNode)null);
				if(loIterIfcMaterialLayerSet.hasNext()) {
					Resource loResMaterialLayerSet = (Resource) loIterIfcMaterialLayerSet.next().getObject();
					
					if(mbPrintInfo)InsCreatorLite.logInfo(loResMaterialLayerSet.getLocalName()+"(Slab:"+liNumFloorOverEarthSlabProcessed+")", true);
					//test if MaterialLayers enclose a IRT material
					if(this.includesTransparentMaterial(loResMaterialLayerSet)) {
						// Slabs whose set holds an infrared-transparent material are skipped
						// before their area is read, so they add nothing to the total.
						if(mbPrintInfo)InsCreatorLite.logInfo("instance of slab '"+loSimFloorSlab.getLocalName()+"' includes a Infrared Transparent (IRT) material -> Application is discarded!", true);
		    			continue;
					}
					
					// Only the first slabNetArea value is read; a non-literal is reported and
					// leaves ldSurface at 0. Example: two slabs of 12.5 and 7.5 m2 that share one
					// set give a total of 20, although the set is extended only once.
					StmtIterator loIterSlabFloorGrossArea = this.moSimModelInstance.listStatements(loSimFloorSlab, loSlabNetArea, (RDFNode)null); 
					if(loIterSlabFloorGrossArea.hasNext()) {
						RDFNode loObject = loIterSlabFloorGrossArea.next().getObject();					
						if(loObject.isLiteral()) { 
							ldSurface = loObject.asLiteral().getDouble(); // in m2
							ldSurfaceTotal += ldSurface;
						}else
							InsCreatorLite.setError("addLayers", "("+msMeasureCode+"): "+"Expected surface value is not a literal", 1);
					}	
					
					if(mbPrintInfo)InsCreatorLite.logInfo("Roof slab instance: "+loSimFloorSlab.getLocalName()+ " with surface: "+ldSurface, true);
					
					//Append the snippet layers to each material layer set only once
					if(!llstLayerSetsProcessed.contains(loResMaterialLayerSet)) {
						llstLayerSetsProcessed.add(loResMaterialLayerSet);
						// Wraps the snippet's graph as a model and adds all of its statements to
						// the instance.
						Model loModelSnippetCopy = ModelFactory.createModelForGraph(this.moModelOriginalSnippet.getGraph()); 
				    	this.moSimModelInstance.add(loModelSnippetCopy); //append snippet to the instance
				    	
				    	// Each snippet concept is renamed with the slab counter as its suffix, so
				    	// a set extended at slab 3 gets nodes distinct from one extended at slab
				    	// 1. Only the first list node is kept, as the link target for the append
				    	// below.
				    	Resource loMaterialLayers_List_MOD_1 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_PA_FL_NC_DE_1", liNumFloorOverEarthSlabProcessed);
				    	RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_PA_FL_NC_DE_2", liNumFloorOverEarthSlabProcessed);
				    	RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_PA_FL_NC_DE_3", liNumFloorOverEarthSlabProcessed);
				    	RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_PA_FL_NC_DE_4", liNumFloorOverEarthSlabProcessed);
				    	RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_PA_FL_NC_DE_5", liNumFloorOverEarthSlabProcessed);
				    	
				    	// Variable suffixes differ from concept suffixes here. What matters is
				    	// that concepts _1 to _5 receive their IDs and names in that order below.
				    	Resource loSimMaterialLayer_MOD_1 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FL_NC_DE_1", liNumFloorOverEarthSlabProcessed);
				    	Resource loSimMaterialLayer_MOD_3 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FL_NC_DE_2", liNumFloorOverEarthSlabProcessed);
				    	Resource loSimMaterialLayer_MOD_5 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FL_NC_DE_3", liNumFloorOverEarthSlabProcessed);
				    	Resource loSimMaterialLayer_MOD_4 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FL_NC_DE_4", liNumFloorOverEarthSlabProcessed);
				    	Resource loSimMaterialLayer_MOD_2 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_FL_NC_DE_5", liNumFloorOverEarthSlabProcessed);
				    	
				    	Resource loSimMaterial_MOD_1 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterial_OpaqueMaterial_Default_MOD_PA_FL_NC_DE_1", liNumFloorOverEarthSlabProcessed); 
				    	Resource loSimMaterial_MOD_3 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterial_OpaqueMaterial_Default_MOD_PA_FL_NC_DE_2", liNumFloorOverEarthSlabProcessed); 
				    	Resource loSimMaterial_MOD_5 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterial_OpaqueMaterial_Default_MOD_PA_FL_NC_DE_3", liNumFloorOverEarthSlabProcessed);
				    	Resource loSimMaterial_MOD_4 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterial_OpaqueMaterial_Default_MOD_PA_FL_NC_DE_4", liNumFloorOverEarthSlabProcessed);
				    	Resource loSimMaterial_MOD_2 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterial_OpaqueMaterial_Default_MOD_PA_FL_NC_DE_5", liNumFloorOverEarthSlabProcessed); 
				    	
				    	//The RefID assignation
						RDFDatatype loDT =  new XSDBaseStringType("ID");
				    	
				    	// Ten consecutive IDs are assigned, first to the five layers and then to
				    	// the five materials. Example: with the counter at 100, the layers get
				    	// ID100 to ID104, the materials get ID105 to ID109, and the counter ends
				    	// at 110.
				    	RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_1, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+this.mlNextIDRefValue, loDT));
				    	this.mlNextIDRefValue++;
				    	RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_3, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+this.mlNextIDRefValue, loDT));
				    	this.mlNextIDRefValue++;
				    	RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_5, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+this.mlNextIDRefValue, loDT));
				    	this.mlNextIDRefValue++;
				    	RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_4, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+this.mlNextIDRefValue, loDT));
				    	this.mlNextIDRefValue++;
				    	RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_2, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+this.mlNextIDRefValue, loDT));
				    	this.mlNextIDRefValue++;
				    	
				    	RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_1, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+this.mlNextIDRefValue, loDT));
				    	this.mlNextIDRefValue++;
				    	RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_3, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+this.mlNextIDRefValue, loDT));
				    	this.mlNextIDRefValue++;
				    	RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_5, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+this.mlNextIDRefValue, loDT));
				    	this.mlNextIDRefValue++;
				    	RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_4, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+this.mlNextIDRefValue, loDT));
				    	this.mlNextIDRefValue++;
				    	RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_2, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+this.mlNextIDRefValue, loDT));
				    	this.mlNextIDRefValue++;
				    	
				    	// Names use the counter after all ten increments, so in the example above
				    	// all five layers share the suffix 110, e.g. 'Miscellaneous-Sand-110'.
				    	RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_1, RDFMgr.materialLayerName(moSimModelInstance), moSimModelInstance.createLiteral("Miscellaneous-Sand-" + this.mlNextIDRefValue));
				    	RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_3, RDFMgr.materialLayerName(moSimModelInstance), moSimModelInstance.createLiteral("Bitumen-felt-layer-" + this.mlNextIDRefValue));
				    	RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_5, RDFMgr.materialLayerName(moSimModelInstance), moSimModelInstance.createLiteral("XPS-Extruded-Polystyrene-" + this.mlNextIDRefValue));
				    	RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_4, RDFMgr.materialLayerName(moSimModelInstance), moSimModelInstance.createLiteral("Cement-" + this.mlNextIDRefValue));
				    	RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_2, RDFMgr.materialLayerName(moSimModelInstance), moSimModelInstance.createLiteral("Gres-ceramic-floor-"+ mlNextIDRefValue));
				    	
				    	//Walk the material layers list to its last node
				    	StmtIterator loIterFirstMaterialLayer_List = this.moSimModelInstance.listStatements(loResMaterialLayerSet, this.moMaterialLayersProperty, (RDFNode)null);
				    	Statement loSt;
				    	Resource loMaterialLayersList = null;
				    	while(loIterFirstMaterialLayer_List != null) {
				    		loSt = null;
				    		StmtIterator loIterFirstMaterialLayer_List_Temp = null;
				    		try {
					    		if(loIterFirstMaterialLayer_List.hasNext()) {
					    			loSt = loIterFirstMaterialLayer_List.next();
					    			loMaterialLayersList = (Resource)loSt.getObject();
					    			loIterFirstMaterialLayer_List_Temp = this.moSimModelInstance.listStatements(loMaterialLayersList, this.moHasNext, (RDFNode)null);
					    			// Clearing the iterator ends the loop unless the current node
					    			// has a successor, in which case the successor's iterator is
					    			// used in the next round.
					    			loIterFirstMaterialLayer_List = null;
					    			if(loIterFirstMaterialLayer_List_Temp.hasNext())  {
					    				loIterFirstMaterialLayer_List = loIterFirstMaterialLayer_List_Temp;
					    			}				    			
					    		}else break;
				    		}catch(Exception e) {
				    			InsCreatorLite.setError("addLayers", "("+msMeasureCode+"): "+ "Error in the MaterialLayers property relation for object "+loSt.getObject().toString() + e +" Stacktrace: "+ Utils.getStackTrace(e), 3);
				    		}
				    	}
				    	// Linking the old tail to the first renamed snippet node appends the
				    	// snippet's layers after the existing ones, which keep their order.
				    	Statement loState1 = this.moSimModelInstance.createStatement(loMaterialLayersList, this.moHasNext, loMaterialLayers_List_MOD_1);
				    	this.moSimModelInstance.add(loState1);
						
						// Counted only once the tail link is in place, so slot 5 of the result
						// reflects sets actually extended.
						liNumGroundSlabModified++;
						
				    }						
				}				
			}catch(Exception e) {
				InsCreatorLite.setError("addLayers", "("+msMeasureCode+"): "+ e +" Stacktrace: "+ Utils.getStackTrace(e), 3);
			}
    	}
    	InsCreatorLite.logInfo("Num roof slabs processed: " + liNumFloorOverEarthSlabProcessed + " and total surface: " + ldSurfaceTotal, true);
    	
    	// Slots hold 0 the next free ID, 1 the modified model, 2 the total area, 3 the unit URI of
    	// that area, 4 the constant 1, and 5 a flag: 1 if at least one set was extended, otherwise
    	// 0.
    	loInfoModel = new Object[6];
    	loInfoModel[0] = mlNextIDRefValue;
    	loInfoModel[1] = this.moSimModelInstance;
    	loInfoModel[2] = ldSurfaceTotal;
    	loInfoModel[3] = "http://www.ontology-of-units-of-measure.org/resource/om-2/squareMetre";
    	loInfoModel[4] = 1;
    	if(liNumGroundSlabModified>0)loInfoModel[5] = 1;
    	else {
    		InsCreatorLite.logInfo(msMeasureCode+" measure has not been applied because there are no pitched roofs in the building. Right?", true);
    		loInfoModel[5] = 0;
    	}
		return loInfoModel;
	}
	
    /**
     * Returns the list's values in order as floats. The head's hasContents value is read as a
     * double and narrowed, and the rest is read through iterateVertexCoord. A node without
     * hasContents adds nothing, but its successors are still read.
     */
    public ArrayList<Float> iterateDoubleList(Model aoModel, Resource aoDoubleList) {
    	
		ArrayList<Float> llstVertices = new ArrayList<Float>();
    	
		// Uses moHasContents and moHasNext, so addLayers must have resolved them before this
		// method is called.
		StmtIterator loter1 = aoModel.listStatements(aoDoubleList, this.moHasContents, (RDFNode)null);
		if(loter1.hasNext()) llstVertices.add((float) loter1.next().getObject().asLiteral().getDouble());
	
		StmtIterator loter2 = aoModel.listStatements(aoDoubleList, this.moHasNext, (RDFNode)null);
		if(loter2.hasNext()) llstVertices.addAll(iterateVertexCoord(aoModel, (Resource) loter2.next().getObject()));

		return llstVertices;
    }
	
    /**
     * Recursive walk with one call per list node, so stack depth grows with list length; each
     * value is read directly as a float.
     */
    public ArrayList<Float> iterateVertexCoord(Model aoModel, Resource aoDoubleList) {
    	
		ArrayList<Float> llstVertices = new ArrayList<Float>();
    	
		StmtIterator loter1 = aoModel.listStatements(aoDoubleList, this.moHasContents, (RDFNode)null);
		if(loter1.hasNext()) llstVertices.add(loter1.next().getObject().asLiteral().getFloat());
	
		StmtIterator loter2 = aoModel.listStatements(aoDoubleList, this.moHasNext, (RDFNode)null);
		if(loter2.hasNext())
			llstVertices.addAll(iterateVertexCoord(aoModel, (Resource) loter2.next().getObject()));
	
		return llstVertices;
    }


    /**
     * Returns true when the given materialLayerSet resource includes a transparent material
     * @param aoResMaterialLayerSet
     * @return
     */
	private boolean includesTransparentMaterial(Resource aoResMaterialLayerSet) {

		// Only the first materialLayers value of the set is followed; a set with no list yields
		// false.
		StmtIterator loIterMaterialLayers = this.moSimModelInstance.listStatements(aoResMaterialLayerSet, this.moMaterialLayersProperty, (RDFNode)null); 
		
		Resource loMaterialLayersNode;
		StmtIterator loNextMaterialLayersNode;
		if(loIterMaterialLayers.hasNext()) {
			loMaterialLayersNode = (Resource) loIterMaterialLayers.next().getObject();
			// Checks each node and then moves along hasNext, returning true at the first
			// infrared-transparent material and false at the tail.
			while(loMaterialLayersNode != null) {
				if(this.hasInfraredTransparentMaterial(loMaterialLayersNode)) return true;
					
				loNextMaterialLayersNode = this.moSimModelInstance.listStatements(loMaterialLayersNode, this.moHasNext, (RDFNode)null);
				if(loNextMaterialLayersNode.hasNext()) loMaterialLayersNode = (Resource) loNextMaterialLayersNode.next().getObject();
				else return false;
			}
		}
		return false;
	}

	/**
	 * Tests if the given MaterialLayersNode includes a SimMaterialLayer associated with a IRT material
	 * @param aoMaterialLayersNode
	 * @return
	 */
	private boolean hasInfraredTransparentMaterial(Resource aoMaterialLayersNode) {
		
		// Follows node to layer through hasContents and layer to material through layerMaterial,
		// taking only the first value at each step; a break anywhere in this chain yields false.
		StmtIterator loHasContentsIter = this.moSimModelInstance.listStatements(aoMaterialLayersNode, this.moHasContents, (RDFNode)null);
		Resource loSimMaterialLayer;
		Resource loSimMaterial;
		if(loHasContentsIter.hasNext()) {
			loSimMaterialLayer = (Resource)loHasContentsIter.next().getObject();
			StmtIterator loIterSimMaterialLayer = this.moSimModelInstance.listStatements(loSimMaterialLayer, this.moLayerMaterialProperty, (RDFNode)null); //Test if the material layer has a Transparent material 
			if(loIterSimMaterialLayer.hasNext()) {
				loSimMaterial = (Resource)loIterSimMaterialLayer.next().getObject();
				// True only if the instance model holds a statement typing the material with the
				// infrared-transparent class.
				StmtIterator loIRTInstance = this.moSimModelInstance.listStatements(loSimMaterial, RDF.type, this.moIRTClass);
				if(loIRTInstance.hasNext()) return true;
			}
		}
	return false;
	}
}
