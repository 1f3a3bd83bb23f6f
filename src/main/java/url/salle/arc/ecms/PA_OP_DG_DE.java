/*
 * Applies a measure held in an RDF snippet file to a simulation model: the snippet is loaded and
 * adjusted, its frame-and-divider instance is split off, and the rest is merged into the model
 * with new IDs and names. Then every exterior detailed window whose frame area is smaller than its
 * wall's net side area is relinked to the new material list and gets its own renamed copy of the
 * frame-and-divider instance. loadECM must run first, because it sets the model, snippet, base URI
 * and ID counter fields that removeAndAddLayers and the helpers read. The ID counter is shared
 * state: each assigned ID or name consumes one value, and the final value is returned to the
 * caller.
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
 * Holds the state of one application; each loadECM call overwrites the fields, so one instance
 * should not serve two applications at once.
 */
public class PA_OP_DG_DE {

	/**
	 * Replaced in loadECM by the base URI pair of the target model, and used to rename snippet
	 * concepts and rewrite the snippet prefixes.
	 */
	private String[] masInstancesBaseUri = new String[2];

	private String msMeasureCode = "";

	/**
	 * Stays -1 until loadECM copies the caller's value; it is incremented after every ID or name
	 * is built from it.
	 */
	private long mlNextIDRefValue = -1;

	/**
	 * Always true here, so the snippet values are updated for the measure code and its XPath info
	 * is removed before merging.
	 */
	private boolean mbUseUpdatedXMLvalues = true;

	private Model moSimModelInstance = null;
	/**
	 * The snippet's frame-and-divider triples are removed from this model before the rest of it is
	 * merged into the simulation model.
	 */
	private Model moModelOriginalSnippet = null;

	private Resource moWindowClass = null;

	/**
	 * Simulation properties
	 */
	private Property
		moMaterialListProp = null,

		moHasContentsProp = null,
		moHasNextProp = null,

		moWindowAreaProp = null,

		moSimWindow_FrmAndDivNameProps = null,

		moSimWindow_FrmAndDivNamePropsNameProp = null,
		moSimWindow_FrmAndDivNamePropsFrmWidth = null,
		moSimWindow_ConstructionName = null,
		
		moNameBldgProp = null,
		moNameResProp = null,
		moWindowBldgSurfName = null,
		moWallNetSideArea = null,
		moWindow_VertexXCoord_1_4 = null,
		moWindow_VertexYCoord_1_4 = null,
		moWindow_VertexZCoord_1_4 = null;

	/**
	 * Namespace lists from RDFMgr, used to resolve every property and class name in
	 * removeAndAddLayers and extractSimFrameAndDividerProps.
	 */
	private String[] maSimBldgSN = null;
	private String[] maSimResSN = null;

	/**
	 * Static and false, so the per-window log lines are off for every instance.
	 */
	private static boolean mbPrintInfo = false;

	/**
	 * Load the ECM to be merged
	 * 		The measure is applied to the exterior detailed windows where the frame fits in the wall.
	 * 		Each window gets its own copy of the frame and divider properties of the snippet,
	 * 		named "Frame-" followed by 1000 plus the current ID counter.
	 *
	 * @param aoSimModelInstance 	Simulation model instance to update
	 * @param asSnippetsFilePath	Path of the snippet file of the measure
	 * @param alNextIDRefValue		Next value available to use to create ID
	 * @param asMeasureCode			Code of the measure
	 *
	 * @return 			Object list, or null on error
	 * 						- Next available ID value
	 * 						- Building simulation instances model with the applied modification
	 * 						- Total window surface
	 * 						- Unit of the surface
	 * 						- Two fixed values (1)
	 */
	public Object[] loadECM(Model aoSimModelInstance, String asSnippetsFilePath, Long alNextIDRefValue, String asMeasureCode) {

		// Stored before the try block so that the error messages, including the one in the catch,
		// can name the measure.
		this.msMeasureCode =  asMeasureCode;

		try {

			// A null model returns null with error code 1; callers must treat a null result as
			// failure.
			if(aoSimModelInstance == null) {
				InsCreatorLite.setError("loadECM", "("+asMeasureCode+"): model is null", 1);
				return null;
			}

			this.masInstancesBaseUri = RDFMgr.extractBaseUri(aoSimModelInstance);

			// Unboxing a null Long throws here; the catch below then returns null.
			this.mlNextIDRefValue = alNextIDRefValue;

			this.moSimModelInstance = aoSimModelInstance;

			this.moModelOriginalSnippet = RDFMgr.loadModel(asSnippetsFilePath);

			if(this.moModelOriginalSnippet == null) {
				InsCreatorLite.setError("loadECM", "the snippet file is not in the folder", 2);
				return null;
			}

			// Values are updated before the prefixes are rewritten, and both happen before
			// removeAndAddLayers merges the snippet.
			if(mbUseUpdatedXMLvalues) {
				RDFMgr.updateECMValues(this.moModelOriginalSnippet, asMeasureCode);
				RDFMgr.removeXPathInfo(this.moModelOriginalSnippet);
			}

			RDFMgr.updatePrefix(this.moModelOriginalSnippet, masInstancesBaseUri);

			return removeAndAddLayers();
		}
		catch(Exception loEx) {
			// Any exception that escapes the per-window handling returns null, but the caller's
			// model may already hold merged triples, since all changes are made to it in place.
			InsCreatorLite.setError("loadECM", "("+this.msMeasureCode+"): errors during the application of the ECM" + loEx + " Stacktrace: " + Utils.getStackTrace(loEx), 3);
			return null;
		}
	}

	/**
	 * Replace the material list of every exterior window where the frame fits and add a frame to it
	 *
	 * @return 					Object list with the next ID value, the updated model and the total window surface
	 */
	private Object[] removeAndAddLayers() {

		// Local variables
		int 	  liMaterialInsNum 	= 0,
				  liNumWindow 	= 0;

		double	ldSurface 		= 0,
				ldSurfaceTotal 	= 0;

		// These must be set before the getNode lookups below and before
		// extractSimFrameAndDividerProps, which reads maSimResSN.
		this.maSimBldgSN = RDFMgr.getBuildingModelSN();
		this.maSimResSN = RDFMgr.getResourcesSN();

		RDFMgr.initPrefixes(this.moSimModelInstance);

		// Properties and resurces
		this.moWindowAreaProp 		= (Property) RDFMgr.getNode(this.moSimModelInstance, this.maSimBldgSN, "windowArea", false);
		this.moMaterialListProp 	= (Property) RDFMgr.getNode(this.moSimModelInstance, this.maSimBldgSN, "materialList", false);

		// Both list properties come from the model's "list" prefix; getCoordinateValues uses them
		// to walk the vertex coordinate lists.
		this.moHasContentsProp = this.moSimModelInstance.getProperty(this.moSimModelInstance.getNsPrefixURI("list"), "hasContents");
		this.moHasNextProp = this.moSimModelInstance.getProperty(this.moSimModelInstance.getNsPrefixURI("list"), "hasNext");

		moNameResProp = this.moSimModelInstance.createProperty("http://www.opteemal.eu/schema/2017/01/ResourcesGeneral#name");
		moNameBldgProp = this.moSimModelInstance.createProperty("http://www.opteemal.eu/schema/2017/01/BuildingModel#name");
		
		this.moSimWindow_ConstructionName = (Property) RDFMgr.getNode(this.moSimModelInstance, this.maSimBldgSN, "simWindow_ConstructionName", false);

		this.moSimWindow_FrmAndDivNameProps 			= (Property) RDFMgr.getNode(this.moSimModelInstance, this.maSimBldgSN, "simWindow_FrmAndDivName", false);
		this.moSimWindow_FrmAndDivNamePropsNameProp 	= (Property) RDFMgr.getNode(this.moSimModelInstance, this.maSimResSN, "simFrameAndDividerProps_Name", false);
		this.moSimWindow_FrmAndDivNamePropsFrmWidth 	= (Property) RDFMgr.getNode(this.moSimModelInstance, this.maSimResSN, "simFrameAndDividerProps_FrmWidth", false);

		this.moWindowBldgSurfName = (Property) RDFMgr.getNode(this.moSimModelInstance, this.maSimBldgSN, "simWindow_BldgSurfName", false);
		this.moWallNetSideArea = (Property) RDFMgr.getNode(this.moSimModelInstance, this.maSimBldgSN, "wallNetSideArea", false);
		this.moWindow_VertexXCoord_1_4 = (Property) RDFMgr.getNode(this.moSimModelInstance, this.maSimBldgSN, "simWindow_VertexXCoord_1_4", false);
		this.moWindow_VertexYCoord_1_4 = (Property) RDFMgr.getNode(this.moSimModelInstance, this.maSimBldgSN, "simWindow_VertexYCoord_1_4", false);
		this.moWindow_VertexZCoord_1_4 = (Property) RDFMgr.getNode(this.moSimModelInstance, this.maSimBldgSN, "simWindow_VertexZCoord_1_4", false);
		this.moWindowClass = (Resource) RDFMgr.getNode(this.moSimModelInstance, this.maSimBldgSN, "SimWindow_Window_ExteriorDetailed", true);

		//Read the frame width from the snippet

		double frameWidth = 0;

		// Only the first frame width statement in the snippet is read. If there is none,
		// frameWidth stays 0 and the frame area becomes 0.
		StmtIterator loListFrame = this.moModelOriginalSnippet.listStatements(null, this.moSimWindow_FrmAndDivNamePropsFrmWidth, (RDFNode) null);

		if(loListFrame.hasNext()) {
			RDFNode loFrameW = loListFrame.next().getObject();
			if(loFrameW.isLiteral()) {
				frameWidth = loFrameW.asLiteral().getDouble();
			}
			else {
				InsCreatorLite.setError("thereIsSpaceForTheFrame", "("+this.msMeasureCode+"): Expected the window is connected to a wall", 1);
			}
		}

		// Must run before the merge on the next line, so the original frame instance is not added
		// as is; each applied window gets a renamed copy instead.
		Model loModelSimFrameAndDividerPropsOri = extractSimFrameAndDividerProps(this.moModelOriginalSnippet);

		this.moSimModelInstance.add(this.moModelOriginalSnippet);

		// Datatype for the typed "ID..." RefID literals assigned below.
		RDFDatatype loDT = new XSDBaseStringType("ID");

		// liMaterialInsNum is always 0, so the material list and glazing materials are renamed
		// once and shared by every window that gets the measure.
		Resource     loSimList_MaterialList_MOD_1                    = RDFMgr.renameConcept(this.moSimModelInstance, this.masInstancesBaseUri, "SimList_MaterialList_MOD_PA_OP_DG_DE_1", liMaterialInsNum);

		// Example with a start value of 500: list name CONSTRUCTION-LIST-500, list RefID ID501,
		// glazing RefIDs ID502 to ID504, material names MATERIAL-505 to MATERIAL-507, leaving the
		// counter at 508 before the window loop.
		RDFMgr.updateLiteral(this.moSimModelInstance, loSimList_MaterialList_MOD_1, moNameBldgProp,
				this.moSimModelInstance.createLiteral("CONSTRUCTION-LIST-" + this.mlNextIDRefValue));
		this.mlNextIDRefValue++;
		
		RDFMgr.updateLiteral(this.moSimModelInstance, loSimList_MaterialList_MOD_1, RDFMgr.getRefIDProp(this.moSimModelInstance), this.moSimModelInstance.createTypedLiteral("ID" + this.mlNextIDRefValue, loDT));
		this.mlNextIDRefValue++;

		// The three list nodes are renamed but get no new RefID or name.
		RDFMgr.renameConcept(this.moSimModelInstance, this.masInstancesBaseUri, "Materials_List_MOD_PA_OP_DG_DE_1", liMaterialInsNum);
		RDFMgr.renameConcept(this.moSimModelInstance, this.masInstancesBaseUri, "Materials_List_MOD_PA_OP_DG_DE_2", liMaterialInsNum);
		RDFMgr.renameConcept(this.moSimModelInstance, this.masInstancesBaseUri, "Materials_List_MOD_PA_OP_DG_DE_3", liMaterialInsNum);

		Resource     loSimMaterial_GlazingMaterial_MOD_PA_OPTEEMAL_1            = RDFMgr.renameConcept(this.moSimModelInstance, this.masInstancesBaseUri, "SimMaterial_GlazingMaterial_Glazing_MOD_PA_OP_DG_DE_1", liMaterialInsNum);
		Resource     loSimMaterial_GlazingMaterial_MOD_PA_OPTEEMAL_2            = RDFMgr.renameConcept(this.moSimModelInstance, this.masInstancesBaseUri, "SimMaterial_GlazingMaterial_Gas_MOD_PA_OP_DG_DE_2", liMaterialInsNum);
		Resource     loSimMaterial_GlazingMaterial_MOD_PA_OPTEEMAL_3            = RDFMgr.renameConcept(this.moSimModelInstance, this.masInstancesBaseUri, "SimMaterial_GlazingMaterial_Glazing_MOD_PA_OP_DG_DE_3", liMaterialInsNum);

		RDFMgr.updateLiteral(this.moSimModelInstance, loSimMaterial_GlazingMaterial_MOD_PA_OPTEEMAL_1, RDFMgr.getRefIDProp(this.moSimModelInstance), this.moSimModelInstance.createTypedLiteral("ID" + this.mlNextIDRefValue, loDT));
		this.mlNextIDRefValue++;

		RDFMgr.updateLiteral(this.moSimModelInstance, loSimMaterial_GlazingMaterial_MOD_PA_OPTEEMAL_2, RDFMgr.getRefIDProp(this.moSimModelInstance), this.moSimModelInstance.createTypedLiteral("ID" + this.mlNextIDRefValue, loDT));
		this.mlNextIDRefValue++;

		RDFMgr.updateLiteral(this.moSimModelInstance, loSimMaterial_GlazingMaterial_MOD_PA_OPTEEMAL_3, RDFMgr.getRefIDProp(this.moSimModelInstance), this.moSimModelInstance.createTypedLiteral("ID" + this.mlNextIDRefValue, loDT));
		this.mlNextIDRefValue++;
		
		RDFMgr.updateLiteral(this.moSimModelInstance, loSimMaterial_GlazingMaterial_MOD_PA_OPTEEMAL_1, moNameResProp,
				this.moSimModelInstance.createLiteral("MATERIAL-" + this.mlNextIDRefValue));
		this.mlNextIDRefValue++;
		
		RDFMgr.updateLiteral(this.moSimModelInstance, loSimMaterial_GlazingMaterial_MOD_PA_OPTEEMAL_2, moNameResProp,
				this.moSimModelInstance.createLiteral("MATERIAL-" + this.mlNextIDRefValue));
		this.mlNextIDRefValue++;
		
		RDFMgr.updateLiteral(this.moSimModelInstance, loSimMaterial_GlazingMaterial_MOD_PA_OPTEEMAL_3, moNameResProp,
				this.moSimModelInstance.createLiteral("MATERIAL-" + this.mlNextIDRefValue));
		this.mlNextIDRefValue++;

		int total= 0;
		int applied= 0;

		StmtIterator loIterWindowInstances = this.moSimModelInstance.listStatements(null, RDF.type, this.moWindowClass);

		while(loIterWindowInstances.hasNext()) {
			// Counts every window, including skipped ones and ones that fail, so frame copy
			// indices follow the iteration position and have gaps for windows that were not
			// changed.
			liNumWindow++;
			// Reset so a window without an area value does not log the previous window's surface.
			ldSurface =0.0;
			try {

				Resource loSimWindow = loIterWindowInstances.next().getSubject();

				if(mbPrintInfo) {
					InsCreatorLite.logInfo(loSimWindow.getLocalName()+"(window:"+liNumWindow+")", true);
				}

				// Windows whose frame does not fit keep their links and add nothing to the surface
				// total.
				if(thereIsSpaceForTheFrame(loSimWindow, frameWidth)) {

					// All existing material list and construction name values are removed first,
					// so an applied window ends with exactly one of each: the shared new list.
					removeRelation(loSimWindow, moMaterialListProp);
					removeRelation(loSimWindow, moSimWindow_ConstructionName);

	  				// Only the first window area value is summed; a non-literal value is logged
	  				// and contributes nothing.
	  				StmtIterator loIterWindowSideArea = this.moSimModelInstance.listStatements(loSimWindow, moWindowAreaProp, (RDFNode) null);

	  				if(loIterWindowSideArea.hasNext()) {
	  					RDFNode loObject = loIterWindowSideArea.next().getObject();

	  					if(loObject.isLiteral()) {
	  						ldSurface = loObject.asLiteral().getDouble();
	  						ldSurfaceTotal +=ldSurface;
	  					}
	  					else
	  						InsCreatorLite.setError("addLayers", "("+this.msMeasureCode+"): Expected surface value is not a literal", 1);
	  				}

	  				if(mbPrintInfo) {
	  					InsCreatorLite.logInfo("Window instance: " + loSimWindow.getLocalName()+ " with surface: " + ldSurface, true);
	  				}

	  				// Create link between the window and the new material list
					Statement loState= this.moSimModelInstance.createStatement(loSimWindow, this.moMaterialListProp, loSimList_MaterialList_MOD_1);
					this.moSimModelInstance.add(loState);

					// The construction name points to the same list resource as the material list
					// link.
					loState= this.moSimModelInstance.createStatement(loSimWindow, this.moSimWindow_ConstructionName, loSimList_MaterialList_MOD_1);
					this.moSimModelInstance.add(loState);

					//Replicate per each window
					Model   loModelSimFrameAndDividerPropsCopy = ModelFactory.createDefaultModel();

					loModelSimFrameAndDividerPropsCopy.add(loModelSimFrameAndDividerPropsOri);

					// The window index makes each copy's name distinct.
					Resource loSimFrameAndDividerProps_1 = RDFMgr.renameConcept(loModelSimFrameAndDividerPropsCopy, this.masInstancesBaseUri, "SimFrameAndDividerProps_PA_OP_DG_DE_1", liNumWindow);

					RDFMgr.updateLiteral(loModelSimFrameAndDividerPropsCopy, loSimFrameAndDividerProps_1, RDFMgr.getRefIDProp(this.moSimModelInstance), loModelSimFrameAndDividerPropsCopy.createTypedLiteral("ID" +	this.mlNextIDRefValue, loDT));
					this.mlNextIDRefValue++;
					// The name uses 1000 plus the counter after the RefID increment. With the
					// counter at 508, the first applied window gets ID508 and Frame-1509, leaving
					// 510.
					RDFMgr.updateLiteral(loModelSimFrameAndDividerPropsCopy, loSimFrameAndDividerProps_1, this.moSimWindow_FrmAndDivNamePropsNameProp, loModelSimFrameAndDividerPropsCopy.createTypedLiteral("Frame-" + (1000+this.mlNextIDRefValue)));
					this.mlNextIDRefValue++;
					// The copy is merged only after its RefID and name are set.
					this.moSimModelInstance.add(loModelSimFrameAndDividerPropsCopy);

					// Create link between the window and its new frame properties
					loState= this.moSimModelInstance.createStatement(loSimWindow, this.moSimWindow_FrmAndDivNameProps, loSimFrameAndDividerProps_1);
					this.moSimModelInstance.add(loState);

					applied++;
				}
				total++;
			}
			catch(Exception loEx) {
				// A failure on one window is logged and the loop goes on; that window is not
				// counted in total.
				InsCreatorLite.setError("addLayers", "("+this.msMeasureCode+"): "+ loEx + " Stacktrace: " + Utils.getStackTrace(loEx), 3);
			}
		}

		// applied counts windows that got the frame; total counts windows processed without an
		// exception.
		InsCreatorLite.logInfo("Num windows processed: " + applied +" and total windows: "+total, true);


		// Callers read results by position: next ID value, model, summed area of the applied
		// windows, area unit URI, then two fixed 1 values.
		Object[] loInfoModel = new Object[6];
		loInfoModel[0] = this.mlNextIDRefValue;
		loInfoModel[1] = this.moSimModelInstance;
		loInfoModel[2] = ldSurfaceTotal;
		loInfoModel[3] = "http://www.ontology-of-units-of-measure.org/resource/om-2/squareMetre";
		loInfoModel[4] = 1;
		loInfoModel[5] = 1;
		return loInfoModel;
	}
	
	/**
	 * Returns true only when the computed frame area is strictly below the wall's net side area.
	 * Without a wall or an area value, wallNetArea stays 0, so the result is false. Without usable
	 * coordinates, frameArea stays 0, and the frame fits whenever the wall area is positive.
	 */
	private boolean thereIsSpaceForTheFrame(Resource loSimWindow, double frameWidth) {

		double wallNetArea = 0.0;
		double frameArea = 0.0;

		StmtIterator loListWall = this.moSimModelInstance.listStatements(loSimWindow, this.moWindowBldgSurfName, (RDFNode) null);

		if(loListWall.hasNext()) {

			// Only the first wall link is used.
			RDFNode loWall = loListWall.next().getObject();

			if(loWall.isResource()) {
				StmtIterator loIterWindowSideArea = this.moSimModelInstance.listStatements((Resource) loWall, this.moWallNetSideArea, (RDFNode) null);

				if(loIterWindowSideArea.hasNext()) {
					RDFNode loObject = loIterWindowSideArea.next().getObject();

					if(loObject.isLiteral()) {
						wallNetArea = loObject.asLiteral().getDouble();
					}
					else
						InsCreatorLite.setError("addLayers", "("+this.msMeasureCode+"): Expected surface value is not a literal", 1);
				}
			}
			else {
				InsCreatorLite.setError("thereIsSpaceForTheFrame", "("+this.msMeasureCode+"): Expected the window is connected to a wall", 1);
			}
		}
		Double[] listX = null;
		Double[] listY = null;
		Double[] listZ = null;

		StmtIterator loListX = this.moSimModelInstance.listStatements(loSimWindow, this.moWindow_VertexXCoord_1_4, (RDFNode) null);
		if(loListX.hasNext()) {
			RDFNode loListXRes = loListX.next().getObject();
			// The coordinate object is cast to Resource; a literal there throws
			// ClassCastException, which the window loop catches.
			listX = getCoordinateValues(this.moSimModelInstance, (Resource) loListXRes).toArray(new Double[0]);
		}

		StmtIterator loListY = this.moSimModelInstance.listStatements(loSimWindow, this.moWindow_VertexYCoord_1_4, (RDFNode) null);
		if(loListY.hasNext()) {
			RDFNode loListYRes = loListY.next().getObject();
			listY = getCoordinateValues(this.moSimModelInstance, (Resource) loListYRes).toArray(new Double[0]);
		}

		StmtIterator loListZ = this.moSimModelInstance.listStatements(loSimWindow, this.moWindow_VertexZCoord_1_4, (RDFNode) null);
		if(loListZ.hasNext()) {
			RDFNode loListZRes = loListZ.next().getObject();
			listZ = getCoordinateValues(this.moSimModelInstance, (Resource) loListZRes).toArray(new Double[0]);
		}

		// The frame area is computed only when all three coordinate lists are there and hold
		// exactly four values. Otherwise frameArea stays 0.
		if(listX != null && listY != null && listZ != null && listX.length == listY.length && listY.length == listZ.length && listZ.length == 4) {
			// Width from vertices 1-2, height from vertices 0-1
			
			double width = Math.sqrt(Math.pow(listX[2]-listX[1], 2)+Math.pow(listY[2]-listY[1], 2)+Math.pow(listZ[2]-listZ[1], 2));
			double height = Math.sqrt(Math.pow(listX[0]-listX[1], 2)+Math.pow(listY[0]-listY[1], 2)+Math.pow(listZ[0]-listZ[1], 2));

			// The frame is a band of frameWidth around the window: four corner squares plus two
			// strips along the width and two along the height. Example: frameWidth 0.05, width
			// 1.2, height 1.5 gives 0.01 + 0.12 + 0.15 = 0.28.
			frameArea = 4*(frameWidth*frameWidth) + 2*(frameWidth*width) + 2*(frameWidth*height);
		}

		// Equality counts as not fitting, so in the example a wall net area of 0.28 rejects the
		// window.
		if(frameArea >= wallNetArea) {
			InsCreatorLite.logInfo("("+this.msMeasureCode+"): the frame don't fit, the measure won't be applied for this window", true);
			return false;
		}
		else
			return true;
	}
	
	/**
	 * Walks a linked list recursively, taking the first hasContents literal of each node and then
	 * following the first hasNext link, so values keep list order. A node without contents adds
	 * nothing, but the walk continues; non-literal contents throw. Recursion depth equals the list
	 * length.
	 */
	private List<Double> getCoordinateValues(Model aoModel, Resource aoResPoints_List) {

		List<Double> llstValues = new ArrayList<Double>();

		StmtIterator loIterSimGeomPoint = aoModel.listStatements(aoResPoints_List, this.moHasContentsProp, (RDFNode) null);

		if(loIterSimGeomPoint.hasNext()) {
			RDFNode loPoint = loIterSimGeomPoint.next().getObject();
			llstValues.add(loPoint.asLiteral().getDouble());
		}

		loIterSimGeomPoint = aoModel.listStatements(aoResPoints_List, this.moHasNextProp, (RDFNode) null);
		//if there are more
		if(loIterSimGeomPoint.hasNext()) {
			llstValues.addAll(getCoordinateValues(aoModel, (Resource) loIterSimGeomPoint.next().getObject()));
		}

		return llstValues;
	}

	/**
	 * Extract simFrameAndDividerProps from snippet model
	 *
	 * @param aoSnippetModel 			Model obtained from snippet file
	 *
	 * @return 							Model with the simFrameAndDividerProps
	 */
	private Model extractSimFrameAndDividerProps(Model aoSnippetModel) {

		//Build model to return
		Model   loModelSimFrameAndDividerProps = ModelFactory.createDefaultModel();

		// The class is resolved against the simulation model's namespaces, which is why maSimResSN
		// must already be set.
		Resource loSimFrameAndDividerPropsClass = (Resource) RDFMgr.getNode(this.moSimModelInstance, this.maSimResSN, "SimFrameAndDividerProps", true);

		StmtIterator loSimFrameAndDividerPropsIter = aoSnippetModel.listStatements( null, RDF.type, loSimFrameAndDividerPropsClass);

		// Only the first frame-and-divider instance is extracted, and only triples whose subject
		// is that instance. With none, an empty model is returned and the snippet is unchanged.
		if(loSimFrameAndDividerPropsIter.hasNext()) {

			//Obtain all properties and values of the instance
			StmtIterator loSimFrameAndDividerPropsInstIter = aoSnippetModel.listStatements(loSimFrameAndDividerPropsIter.next().getSubject(), null, (RDFNode)null);

			//List where the triple are added
			ArrayList<Statement> llstStatements = new ArrayList<Statement>();

			//Iteration to copy the triples of the instance
			while( loSimFrameAndDividerPropsInstIter.hasNext() ) {

				Statement loState = loSimFrameAndDividerPropsInstIter.next();
				llstStatements.add(loState);
				loModelSimFrameAndDividerProps.add(loState);
			}

			//Remove the copied triples from the snippet
			for(Statement loState : llstStatements)
				aoSnippetModel.remove(loState);

			return loModelSimFrameAndDividerProps;

		}
		else
			return loModelSimFrameAndDividerProps;
	}

	/**
	 * Removes every value of aoProperty on loSubject, collecting the statements first so that the
	 * model is not changed while it is being iterated.
	 */
	private void removeRelation(Resource loSubject, Property aoProperty) {
		StmtIterator loRelationIter = moSimModelInstance.listStatements(loSubject, aoProperty, (RDFNode) null);

		ArrayList<Statement> llstRelations =  new ArrayList<Statement>();

		while(loRelationIter.hasNext()) {
			Statement loState = this.moSimModelInstance.createStatement(loSubject, aoProperty, loRelationIter.next().getObject());
			llstRelations.add(loState);
		}

		//Remove the collected relations
		for(Statement loState : llstRelations)
			moSimModelInstance.remove(loState);
	}

}
