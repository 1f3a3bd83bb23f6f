/*
 * Applies an insulation measure to a simulation model held in a Jena RDF graph. loadECM must run
 * first: it stores the model, its base URIs, the next free ID and a snippet model read from file
 * in fields that addLayers and its helpers then read. addLayers selects slabs with getTopSlabs and
 * gives them private copies of any layer set shared with other classes. Unless a first layer is
 * infrared transparent, it merges the snippet once per distinct layer set and splices its list
 * nodes into the slab's layer list and its ceiling's list. The result is a six-element array
 * holding the next free ID, the model, the total area and an applied flag.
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

/*
PA_RO_TS_CI: This Energy Conservation Measure is designed to insulate pitched roofs by installing thermal insulation at the level of the attic floor.
*/
public class PA_RO_TS_CI 
{
	//VARIABLES FROM loadECM
	private String[] masInstancesBaseUri = new String[2];
	/**
	 * Measure code from loadECM, used to pick updated values in the snippet and to tag every error
	 * and log message.
	 */
	private String msMeasureCode = "";
	/**
	 * Next free numeric ID. Each new material, layer or duplicated layer set takes one value and
	 * increments it, and the final value goes back to the caller in result slot 0. It stays -1
	 * until loadECM runs.
	 */
	private long mlNextIDRefValue = -1;
	/**
	 * When true, loadECM applies updateECMValues and removeXPathInfo to the snippet before its
	 * prefixes are updated.
	 */
	private boolean mbUseUpdatedXMLvalues = true; //if true the snippet contains UDPDATED values only the ID values are used as source

	//contains the SIM (simulation) model instance to which the ECM is applied
	private Model moSimModelInstance = null;

	//FOR THE UNITS MANAGER AND UTILS (Simulation model names)
	private String[] maSimBldgSN = null;
	/**
	 * Namespace arrays filled at the start of addLayers and passed to RDFMgr.getNode to resolve
	 * classes and properties by local name.
	 */
	private String[] maSimResSN = null;
	private String[] maSimCoreSN = null;

	//MEASURE SPECIFIC VARIABLES
	private Resource moSlabFloorClass = null;
	/**
	 * Set only inside createDuplicatedLayerSets when a duplication is needed; createNewNodeList
	 * types every new list node with it, so it must be set before that helper runs.
	 */
	private Resource moMatLayersListClass = null;
	/**
	 * Compared by local name, not by full URI, against the first layer's material type in
	 * areThereTransparentMaterials.
	 */
	private Resource moInfraredTransparentClass = null;
	private Property moMaterialLayerSetProperty = null;
	private Property moMaterialLayersProperty = null;
	private Property moLayerMaterialProperty = null;
	/**
	 * Links a floor slab to the slab on its other side; addLayers follows it to reach the
	 * ceiling's layer set.
	 */
	private Property moSimSlabOutsdBndCondObject = null;
	/**
	 * Links one list node to the next; a node without it is the list's tail.
	 */
	private Property moHasNext = null;
	/**
	 * Links a list node to the material layer it carries.
	 */
	private Property moHasContents = null;

	//Snippets
	private Model moModelOriginalSnippet;

	//GENERAL VARIABLES
	private static boolean mbPrintInfo = false;

///////////////////////////////////////////////////////////////////////////////////////

	/**
	* When it is necessary to apply the generic ECM.
	* @param asSnippetsFilePath path of the snippet file
	*/
	public Object[] loadECM(Model aoSimModelInstance, String asSnippetsFilePath, Long alNextIDRefValue, String asMeasureCode)
	{
		// Stored first so that even the null-model error below can report which measure failed.
		msMeasureCode = asMeasureCode;
		try
		{		
			if(aoSimModelInstance == null)
			{
				InsCreatorLite.setError("loadECM", "(" + msMeasureCode + "): model is null", 1);
				return null;
			}

			// Slot 1 of the returned array is used throughout as the base URI for every resource
			// this class creates.
			masInstancesBaseUri = RDFMgr.extractBaseUri(aoSimModelInstance);

			// The Long argument is unboxed here, so a null value throws, and the catch below turns
			// that into an error and a null result.
			mlNextIDRefValue = alNextIDRefValue;

			moSimModelInstance = aoSimModelInstance;
		
			// A null model means the file could not be read, and the measure is then reported as
			// not applied.
			moModelOriginalSnippet=RDFMgr.loadModel(asSnippetsFilePath);

			//if not found the snippet is not applied
			if(moModelOriginalSnippet==null)
			{
				InsCreatorLite.setError("loadECM", "the snippet file is not in the folder", 2);
				return null;
			}	

			if(mbUseUpdatedXMLvalues)
			{
				RDFMgr.updateECMValues(moModelOriginalSnippet, asMeasureCode);
				RDFMgr.removeXPathInfo(moModelOriginalSnippet);
			}

			// Runs after the optional value update and before addLayers merges the snippet into
			// the simulation model.
			RDFMgr.updatePrefix(moModelOriginalSnippet, masInstancesBaseUri);

			// Any exception escaping addLayers is caught below, so the caller receives either the
			// result array or null.
			return addLayers();
		}
		catch(Exception e)
		{
			// Level 3 is used here and in the other catch blocks; levels 1 and 2 mark data
			// problems that do not stop processing.
			InsCreatorLite.setError("loadECM", "(" + msMeasureCode + "): errors during the application of the ECM" + e + " Stacktrace: " + Utils.getStackTrace(e), 3);
			return null;
		}
	}
	
///////////////////////////////////////////////////////////////////////////////////////

   private Object[] addLayers()
	{
		// Layer sets already spliced. Slabs that share one layer set get new layers only once,
		// through the first slab that reaches it.
		List<Resource> llstLayerSetsProcessed = new ArrayList<Resource>();
		// Processed counts every slab that has a layer set; modified counts only those whose list
		// head was rewired. Modified decides result slot 5.
		int liNumRoofSlabProcessed = 0, liNumRoofSlabModified = 0;
		// ldSurface holds the area read for the current slab, and ldSurfaceTotal sums every
		// literal area found, including slabs whose layer set was already spliced.
		double ldSurface = 0, ldSurfaceTotal = 0;

		//GENERAL LOAD
		maSimBldgSN = RDFMgr.getBuildingModelSN();

		maSimResSN = RDFMgr.getResourcesGeometrySN();

		maSimCoreSN = RDFMgr.getSimCoreSN();
	
		RDFMgr.initPrefixes(moSimModelInstance);

		//MEASURE SPECIFIC LOAD
		moMaterialLayerSetProperty = (Property)RDFMgr.getNode(moSimModelInstance, maSimBldgSN, "materialLayerSet", false);

		moMaterialLayersProperty = (Property)RDFMgr.getNode(moSimModelInstance, maSimResSN, "materialLayers", false);

		moLayerMaterialProperty = (Property)RDFMgr.getNode(moSimModelInstance, maSimResSN, "layerMaterial", false);

		moHasContents  = moSimModelInstance.getProperty(moSimModelInstance.getNsPrefixURI("list"), "hasContents");

		moSimSlabOutsdBndCondObject = (Property)RDFMgr.getNode(moSimModelInstance, maSimBldgSN, "simSlab_OutsdBndCondObject", false);

		Property loSlabNetArea = (Property)RDFMgr.getNode(moSimModelInstance, maSimBldgSN, "slabNetArea", false);

		moHasNext  = moSimModelInstance.getProperty(moSimModelInstance.getNsPrefixURI("list"), "hasNext");

		// The class whose instances getTopSlabs scans as candidate roof slabs.
		moSlabFloorClass = (Resource) RDFMgr.getNode(moSimModelInstance, maSimBldgSN, "SimSlab_Floor_InterzoneFloor", true);

		moInfraredTransparentClass = (Resource) RDFMgr.getNode(moSimModelInstance, maSimResSN, "SimMaterial_OpaqueMaterial_InfraredTransparent", true);

		boolean lbdisable=false;
		if(!lbdisable)
		{
			// Subjects of the template snippet are moved to the model's instance base before any
			// copy of it is merged.
			RDFMgr.updateSubjects(moModelOriginalSnippet, masInstancesBaseUri[1]);

			//get the information from the roof
			ArrayList<Resource> llstInterzoneFloor = getTopSlabs(moSimModelInstance);

			//if a layer inside a slab is duplicated their floor connection has to be changed. This is necessary below to make sure that tops are processed if a layer is not used in any other list.
			createDuplicatedLayerSets(llstInterzoneFloor);

			//if there ar transparent materials maybe it does not have to be applied
			if(!areThereTransparentMaterials(llstInterzoneFloor))
			{
				//process roofs of the building
				for(Resource loInterzoneFloor : llstInterzoneFloor)
				{
					// Each slab has its own try block, so one malformed slab is logged and the
					// loop continues with the next.
					try
					{
						//get the roof slab ceiling
						Resource loSimSlab_Ceiling = null;
						// Only the first outside-boundary object is used as the ceiling.
						StmtIterator loSimSlabCeilingIter = moSimModelInstance.listStatements(loInterzoneFloor, moSimSlabOutsdBndCondObject, (RDFNode)null);
						if(loSimSlabCeilingIter.hasNext())
							loSimSlab_Ceiling = (Resource)loSimSlabCeilingIter.next().getObject();

						StmtIterator loIterIfcMaterialLayerSet = moSimModelInstance.listStatements(loInterzoneFloor, moMaterialLayerSetProperty, (RDFNode)null); //a slab has only one material layer set
						if(loIterIfcMaterialLayerSet.hasNext())
						{
							Resource loResMaterialLayerSet = (Resource)loIterIfcMaterialLayerSet.next().getObject();

							// Stays null when there is no ceiling or the ceiling has no layer set;
							// in that case only the floor's list receives a new node.
							Resource loResMaterialLayerSetCeiling = null;
							if(loSimSlab_Ceiling != null)
							{
								StmtIterator loIterIfcMaterialLayerSetCeiling = moSimModelInstance.listStatements(loSimSlab_Ceiling, moMaterialLayerSetProperty, (RDFNode)null);
								if(loIterIfcMaterialLayerSetCeiling.hasNext())
									loResMaterialLayerSetCeiling = (Resource)loIterIfcMaterialLayerSetCeiling.next().getObject();
							}

							if(mbPrintInfo)
								InsCreatorLite.logInfo( loResMaterialLayerSet.getLocalName() + "(Slab:" + liNumRoofSlabProcessed + ")", true);

							// Incremented before the renames, so the numbers passed to them skip
							// values. For slabs A and B sharing one set and C with its own set, A
							// is renamed with 1, B reaches 2 but is skipped, and C gets 3.
							liNumRoofSlabProcessed ++;

							//Discover the area of the slabs if not used the area is not included in the report
							StmtIterator loIterSlabRoofGrossArea = moSimModelInstance.listStatements(loInterzoneFloor, loSlabNetArea, (RDFNode)null);
							if(loIterSlabRoofGrossArea.hasNext()) //process only if an area is assigned
							{
								RDFNode loObject = loIterSlabRoofGrossArea.next().getObject();
								// A non-literal area is reported and left out of the total, but
								// the slab is still modified.
								if(loObject.isLiteral())
								{
									ldSurface = loObject.asLiteral().getDouble();

									//Report area
									ldSurfaceTotal += ldSurface;
								}
								else
									InsCreatorLite.setError("addLayers", "(" + msMeasureCode + "): Expected surface value is not a literal", 1);
							}

							if(mbPrintInfo)
								InsCreatorLite.logInfo( "Roof slab instance: " + loInterzoneFloor.getLocalName() + " with surface: " + ldSurface, true);

							// Contains uses Resource equality, so a layer set reached again
							// through another slab is skipped.
							if(!llstLayerSetsProcessed.contains(loResMaterialLayerSet))
							{
								llstLayerSetsProcessed.add(loResMaterialLayerSet);

								//duplicate
								Model loModelSnippetCopy = ModelFactory.createModelForGraph(moModelOriginalSnippet.getGraph());
								// The snippet's statements are merged into the simulation model.
								// Each of the following renameConcept calls receives a template
								// name and the slab counter.
								moSimModelInstance.add(loModelSnippetCopy);

								//RENAME
								Resource loMaterialLayers_List_MOD_1 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_PA_RO_TS_CI_1", liNumRoofSlabProcessed);

								// The ceiling variants are renamed for every set, but they are
								// only linked in when the ceiling's layer set and its list are
								// found.
								Resource loMaterialLayers_List_MOD_1_Ceiling = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_PA_RO_TS_CI_Ceiling_1", liNumRoofSlabProcessed);

								Resource loSimMaterialLayer_MOD_1 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_RO_TS_CI_1", liNumRoofSlabProcessed);

								Resource loSimMaterialLayer_MOD_1_Ceiling = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_RO_TS_CI_Ceiling_1", liNumRoofSlabProcessed);

								Resource loSimMaterial_MOD_1 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterial_OpaqueMaterial_Default_MOD_PA_RO_TS_CI_1", liNumRoofSlabProcessed);	

								Resource loSimMaterial_MOD_1_Ceiling = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterial_OpaqueMaterial_Default_MOD_PA_RO_TS_CI_Ceiling_1", liNumRoofSlabProcessed);	

								//asing IDs
								RDFDatatype loDT = new XSDBaseStringType("ID");
								// Four IDs are taken per modified layer set. Starting at 100, the
								// layer gets ID100, the ceiling layer ID101, the material ID102
								// and the ceiling material ID103, and the counter ends at 104.
								RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_1, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
								mlNextIDRefValue++;

								RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_1_Ceiling, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
								mlNextIDRefValue++;

								RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_1, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
								mlNextIDRefValue++;

								RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_1_Ceiling, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
								mlNextIDRefValue++;

								//assign MATN
								RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_1, RDFMgr.materialLayerName(moSimModelInstance), moSimModelInstance.createLiteral("Mineral-Wool-" + mlNextIDRefValue));
								// The names use the counter after the four increments. With a
								// start of 100, both names end in 104, the same number the next
								// set's first ID will use.
								RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_1_Ceiling, RDFMgr.materialLayerName(moSimModelInstance), moSimModelInstance.createLiteral("Mineral-Wool-Ceiling-" + mlNextIDRefValue));

								//REMOVE THE RELATION First->Second
								StmtIterator loIterFirstMaterialLayer_List = moSimModelInstance.listStatements(loResMaterialLayerSet, moMaterialLayersProperty, (RDFNode)null); 
								// Only the first materialLayers link of the set is considered;
								// without one, the set is reported and left unmodified.
								if(loIterFirstMaterialLayer_List.hasNext())
								{
									Statement lstLink = loIterFirstMaterialLayer_List.next();
									Resource loMaterialLayers_List_MOD_2 = (Resource) lstLink.getObject();
									// The old head link is removed before the new one is added, so
									// the set keeps exactly one materialLayers link.
									moSimModelInstance.remove(lstLink);

									//ADD STATEMENT First->MaterialLayers_List_MOD_PA_RO_TS_CI_1
									Statement loState1 = moSimModelInstance.createStatement(loResMaterialLayerSet, moMaterialLayersProperty, loMaterialLayers_List_MOD_1);
									moSimModelInstance.add(loState1);

									//CONNECT MaterialLayers_List_MOD_PA_RO_TS_CI_1->MaterialLayers_List_MOD_PA_RO_TS_CI_2 (for the interior layer)
									Statement loState2 = moSimModelInstance.createStatement(loMaterialLayers_List_MOD_1, moHasNext, loMaterialLayers_List_MOD_2);
									// Pointing the new node at the former head prepends it: the
									// set now reads new node, then all the original nodes in their
									// old order.
									moSimModelInstance.add(loState2);

									//CONNECT CEILING WITH CEILING THE THIRD HAS TO HAVE STATEMENTS WITH SECOND AND NOT_USED YET
									if(loResMaterialLayerSetCeiling != null)
									{
										// The ceiling's new node is appended at the tail rather
										// than the head, unlike the floor's node.
										StmtIterator loFirstMaterialLayerCeiling_ListIter = moSimModelInstance.listStatements(loResMaterialLayerSetCeiling, moMaterialLayersProperty, (RDFNode)null); 
										if(loFirstMaterialLayerCeiling_ListIter.hasNext())
										{
											Resource loFirstMaterialLayerCeiling_List = (Resource) loFirstMaterialLayerCeiling_ListIter.next().getObject();

											//CONNECT WITH THE LAST ONE THE NEW MATERIAL LAYER
											Resource loLastSimMaterialLayersCeiling_Node = getLastMaterialLayer(loFirstMaterialLayerCeiling_List);

											if(loLastSimMaterialLayersCeiling_Node != null)
											{
												Statement loState4 = moSimModelInstance.createStatement(loLastSimMaterialLayersCeiling_Node, moHasNext, loMaterialLayers_List_MOD_1_Ceiling);
												moSimModelInstance.add(loState4);
											}
										}
									}

									// Counted as modified once the floor list is rewired, whether
									// or not the ceiling was also extended.
									liNumRoofSlabModified++;
								}
								else
									InsCreatorLite.setError("addLayers", "(" + msMeasureCode + "): the first material layer to be connected after the third new material layers has not found.", 2);
							}
						}
					}
					catch(Exception e)
					{
						// A failure here leaves any statements already added for this slab in the
						// model.
						InsCreatorLite.setError("addLayers", "(" + msMeasureCode + "): " + e + " Stacktrace: " + Utils.getStackTrace(e), 3);
					}
				}
			}
			else
				InsCreatorLite.setError("addLayers", "(" + msMeasureCode + "): there are infraredTransparent materials in the slabs (possible holes). The measure will not be applied.)", 1);
		}

		//report surfaces
		InsCreatorLite.logInfo("Num roof slabs processed: " + liNumRoofSlabProcessed + " and total surface: " + ldSurfaceTotal, true);

		// Slot 0 is the next free ID, slot 1 the model, slot 2 the area, slot 3 its unit, slot 4
		// is fixed and slot 5 the applied flag.
		Object[] loInfoModel = new Object[6];
		
		loInfoModel[0] = mlNextIDRefValue;
		loInfoModel[1] = moSimModelInstance;
		// Sum of every literal slab area read above, in the unit given in slot 3.
		loInfoModel[2] = ldSurfaceTotal;
		loInfoModel[3] = "http://www.ontology-of-units-of-measure.org/resource/om-2/squareMetre";
		loInfoModel[4] = 1;

		// One modified slab is enough to mark the measure as applied.
		if(liNumRoofSlabModified > 0)
			loInfoModel[5] = 1;
		else
		{
			//if no pitched roof detected measure has not been applied
			InsCreatorLite.logInfo(msMeasureCode + " measure has not been applied because there are no pitched roofs in the building. Right?", true);
			loInfoModel[5] = 0;
		}

		return loInfoModel;
	}

///////////////////////////////////////////////////////////////////////////////////////


	private boolean areThereTransparentMaterials(ArrayList<Resource> alstInterzoneFloor)
	{
		// Any exception prints a message and returns false, which lets addLayers go ahead with the
		// measure.
		try
		{
			//loop over all the roofs of the building (just to check)
			for(Resource aoInterzoneFloor : alstInterzoneFloor)
			{
				//get first material layer

				//from ifc_intf_bnd_a to ComponentInfo
				StmtIterator loMaterialLayerSetIter = moSimModelInstance.listStatements(aoInterzoneFloor, moMaterialLayerSetProperty, (RDFNode)null);
				// Only the first statement is followed at each step of the chain: slab to layer
				// set, to list head, to layer, to material, to type.
				if(loMaterialLayerSetIter.hasNext())
				{
					//from ComponentInfo to first layer
					Resource loMaterialLayerSet = (Resource) loMaterialLayerSetIter.next().getObject();
					
					//from ComponentInfo to material first layer
					StmtIterator loFirstMaterialLayer_ListIter = moSimModelInstance.listStatements(loMaterialLayerSet, moMaterialLayersProperty, (RDFNode)null); 
					// Only the head node of each list is inspected, so a transparent material
					// deeper in the list is not detected.
					if(loFirstMaterialLayer_ListIter.hasNext())
					{
						//from material first layer to the layer inside
						Resource loFirstMaterialLayer_List = (Resource) loFirstMaterialLayer_ListIter.next().getObject();

						//from material first layer to the layer inside
						StmtIterator loSimMaterialLayerIter = moSimModelInstance.listStatements(loFirstMaterialLayer_List, moHasContents, (RDFNode)null); 
						if(loSimMaterialLayerIter.hasNext())
						{
							//from layer inside to material
							Resource loSimMaterialLayer = (Resource) loSimMaterialLayerIter.next().getObject();

							StmtIterator loSimMaterialIter = moSimModelInstance.listStatements(loSimMaterialLayer, moLayerMaterialProperty, (RDFNode)null); 
							if(loSimMaterialIter.hasNext())
							{
								//Get type
								Resource loSimMaterial = (Resource) loSimMaterialIter.next().getObject();

								StmtIterator loSimMaterialTypeIter = moSimModelInstance.listStatements(loSimMaterial , RDF.type, (RDFNode)null);
								// Only the first rdf:type of the material is compared.
								if(loSimMaterialTypeIter.hasNext())
								{
									Resource loSimMaterialType = (Resource) loSimMaterialTypeIter.next().getObject();
									
									// The first slab whose head material matches ends the scan
									// with true, which vetoes the measure for every slab.
									if(moInfraredTransparentClass.getLocalName().equals(loSimMaterialType.getLocalName()))
										return true;
								}
							}
						}					
					}					
				}
			}
			// Also returned for an empty slab list.
			return false;
		}
		catch(Exception e)
		{
			System.out.println("areThereTransparentMaterials: (" + msMeasureCode + "): " + e + " Stacktrace: " + Utils.getStackTrace(e));
			return false;
		}
	}


	/**
	 * Recursive walk along hasNext. If an exception occurs, the node reached at that depth is
	 * returned instead of the true tail.
	 */
	private Resource getLastMaterialLayer(Resource aoMaterialLayersListNode)
	{
		try
		{
			StmtIterator loSimMaterialLayers_NodeIter = moSimModelInstance.listStatements(aoMaterialLayersListNode, moHasNext, (RDFNode)null); 
			// A node with no outgoing hasNext is the tail, so a single-node list returns its own
			// head.
			if(!loSimMaterialLayers_NodeIter.hasNext())
				return aoMaterialLayersListNode;
			else
				return getLastMaterialLayer( (Resource) loSimMaterialLayers_NodeIter.next().getObject());

		}
		catch(Exception e)
		{
			System.out.println("getLastMaterialLayer: (" + msMeasureCode + "): " + e + " Stacktrace: " + Utils.getStackTrace(e));
		}

		return aoMaterialLayersListNode;
	}

	private boolean createDuplicatedLayerSets(ArrayList<Resource> alstInterzoneFloor)
	{
		try
		{
			// Layer sets are de-duplicated by local name, and the resource kept is the first one
			// met with that name.
			ArrayList<Resource> llstLayerSetInstances = new ArrayList<Resource>();
			ArrayList<String> llstLayerSetInstancesName = new ArrayList<String>();

			//get all the layerset instances
			for(Resource loSlab : alstInterzoneFloor)
			{
				Statement loLayerSetState;
				StmtIterator loSlabIter2 = moSimModelInstance.listStatements(loSlab, moMaterialLayerSetProperty, (RDFNode)null);
				while(loSlabIter2.hasNext())
				{
					loLayerSetState = loSlabIter2.next();
					Resource loLayer = (Resource)loLayerSetState.getObject();
					if(!llstLayerSetInstancesName.contains(loLayer.getLocalName()))
					{
						llstLayerSetInstancesName.add(loLayer.getLocalName());
						llstLayerSetInstances.add(loLayer);
					}
				}
			}

			HashMap<Resource, List<Resource>> llstSimSlabFloorInterzoneFloorPerLayerSet = new HashMap<Resource, List<Resource>>();

			//detect if they are used by other classes
			boolean lbHasDuplications = false;
			for(Resource loLayerSetInstance : llstLayerSetInstances)
			{
				//go to the instances
				ArrayList<Resource> llstSimSlabFloorInterzoneFloor = new ArrayList<Resource>();
				boolean lbToBeDuplicated = false;

				// Scans every subject in the model that references this layer set, not only the
				// slabs in the argument list.
				StmtIterator loInstanceIter = moSimModelInstance.listStatements(null, moMaterialLayerSetProperty, loLayerSetInstance);
				while(loInstanceIter.hasNext())
				{
					Resource loInstance = loInstanceIter.next().getSubject(); 

					StmtIterator loInstanceClassIter = moSimModelInstance.listStatements(loInstance, RDF.type, (RDFNode)null);
					if(loInstanceClassIter.hasNext())
					{
						Resource loInstanceClass = (Resource) loInstanceClassIter.next().getObject();
						String lsInstanceClassName = loInstanceClass.getLocalName();

						//first of all are they used by other classes?
						if(!lsInstanceClassName.equals("SimSlab_Floor_InterzoneFloor"))
						{
							// The scan keeps going after a foreign user is found, so all interzone
							// floors using the set are still collected.
							if(mbPrintInfo)
								InsCreatorLite.logInfo("Creating a new layer list since the current one is used by, at least, by " + lsInstanceClassName + " class", true);
							lbToBeDuplicated = true;
							//no need to continue but the instances referred have to be detected
						}
						else
							llstSimSlabFloorInterzoneFloor.add(loInstance);
					}
				}

				// Only sets also used by another class are recorded. If set LS is used by floors
				// F1 and F2 and by a wall W, LS maps to the list F1, F2; both floors later share
				// one new copy while W keeps LS.
				if(lbToBeDuplicated)
				{
					llstSimSlabFloorInterzoneFloorPerLayerSet.put(loLayerSetInstance, llstSimSlabFloorInterzoneFloor);
					lbHasDuplications = true;
				}
			}

			//do the duplications
			if(lbHasDuplications)
			{
				// Both counters start at 0 on each call. The list-node counter is shared by every
				// set duplicated in this call, so node URIs do not repeat within it.
				int liNumLayerSetCount = 0;
				int liNumMatLayersList = 0;

				//prepare duplicated instances generation
				String[] laSimResSN = RDFMgr.getResourcesSN();
				// Resolved only when duplication is needed; moMatLayersListClass must be set
				// before createNewNodeList uses it.
				Resource loLayerSetClass = (Resource)RDFMgr.getNode(moSimModelInstance, laSimResSN, "SimMaterialLayerSet_OpaqueLayerSet_Default", true);
				moMatLayersListClass = (Resource)RDFMgr.getNode(moSimModelInstance, laSimResSN, "MaterialLayers_List", true);

				//duplicate each layer set
				for(Map.Entry<Resource, List<Resource>> loLayerSetFloors : llstSimSlabFloorInterzoneFloorPerLayerSet.entrySet()) 
				{ 
					Resource loOldLayerSet = loLayerSetFloors.getKey();
					List<Resource> llstSimSlabFloorInterzoneFloor = loLayerSetFloors.getValue();

					if(mbPrintInfo)
						InsCreatorLite.logInfo("LayerSet " + loOldLayerSet.getLocalName() + " has to be duplicated", true);

					//create a new one
					Resource loNewLayerSet = moSimModelInstance.createResource(masInstancesBaseUri[1] + "SimMaterialLayerSet_OpaqueLayerSet_Default_ICreator_ID" + liNumLayerSetCount);
					// Incremented after the URI is built, so the name below subtracts one to reuse
					// the same number.
					liNumLayerSetCount++;

					//add type
					Statement loNewLayerSetState = moSimModelInstance.createStatement(loNewLayerSet, RDF.type, loLayerSetClass);
					
					//copy its properties
					RDFMgr.copyInstance(moSimModelInstance, loNewLayerSet, loOldLayerSet);

					//set name
					RDFMgr.updateLiteral(moSimModelInstance, loNewLayerSet, moSimModelInstance.createProperty(laSimResSN[1] + "name"), moSimModelInstance.createTypedLiteral("CONSTRUCTION-LAYERSET-DUPLICATED-ID" + (liNumLayerSetCount-1)));

					//asing IDs
					RDFDatatype loDT = new XSDBaseStringType("ID");
					// Each duplicated set takes one ID from the shared counter, before addLayers
					// takes its four per set.
					RDFMgr.updateLiteral(moSimModelInstance, loNewLayerSet, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
					mlNextIDRefValue++;

					//let's go for the layerset list
					StmtIterator loMatLayerNodeIter = moSimModelInstance.listStatements(loNewLayerSet, moMaterialLayersProperty, (RDFNode)null);
					// The new set's materialLayers link comes from copyInstance and still points
					// at the old list's head, which is read here and then replaced.
					if(loMatLayerNodeIter.hasNext())
					{
						Resource loMatLayerOldFirstNode = (Resource) loMatLayerNodeIter.next().getObject();

						//remove the old property
						moSimModelInstance.remove(moSimModelInstance.listStatements(loNewLayerSet, moMaterialLayersProperty, (RDFNode)null));

						//APPLY THE NEW ONE
						Resource loNewMatLayersNode  = moSimModelInstance.createResource(masInstancesBaseUri[1] + "MaterialLayers_List_ICreator_ID" + liNumMatLayersList);
						// The new head node's URI uses the current counter, which the walk below
						// advances before naming each further node.
						Statement lomaterialLayersRel  = moSimModelInstance.createStatement(loNewLayerSet, moMaterialLayersProperty, loNewMatLayersNode);
						moSimModelInstance.add(lomaterialLayersRel);

						//NOW LET'S FOLLOW ALL THE MATERIAL LISTS UP TO THE END
						ArrayList<Resource> loNextNodes = new ArrayList<Resource>();
						//first duplication
						loNextNodes.add(loNewMatLayersNode);
						// The pair is new node then old node, and the walk advances both in
						// lockstep.
						loNextNodes.add(loMatLayerOldFirstNode);

						do
						{
							// Pre-increment keeps numbers unique. For a three-node list starting
							// at 0, the head is ID0, the calls create ID1 and ID2, and the third
							// call returns null, leaving 3 for the next set's head.
							liNumMatLayersList++;
							loNextNodes = createNewNodeList(loNextNodes.get(0), loNextNodes.get(1), liNumMatLayersList);
						}
						while(loNextNodes != null);
					}
					else
						InsCreatorLite.setError("addLayers", "(" + msMeasureCode + "): Error in finding the first node of the material layer list", 2);


					//now add the layer set. Note is after the copy because there is not layer set here nothing to be copied from.
					moSimModelInstance.add(loNewLayerSetState);

					//remove the old layer set ref from the slabs
					for(Resource loSlab : llstSimSlabFloorInterzoneFloor)
					{
						// Only the collected interzone floors are moved to the copy; the other
						// users keep the original set.
						Statement loState = moSimModelInstance.createStatement(loSlab, moMaterialLayerSetProperty, loOldLayerSet);
						moSimModelInstance.remove(loState);
					}

					//add new layerset to the slabs
					for(Resource loSlab : llstSimSlabFloorInterzoneFloor)
					{
						Statement loState = moSimModelInstance.createStatement(loSlab, moMaterialLayerSetProperty, loNewLayerSet);
						moSimModelInstance.add(loState);
					}
				}

				// True only when at least one set was duplicated; an exception returns false after
				// any partial changes already made.
				return true;
			}

			return false;
		}
		catch(Exception e)
		{
			InsCreatorLite.setError("createDuplicatedLayerSets", "(" + msMeasureCode + "): " + e + " Stacktrace: " + Utils.getStackTrace(e), 3);
		}

		return false;
	}

	/**
	 * Copies one list node: the new node gets the list class type and the same hasContents layer,
	 * so layers are shared, not copied. It returns the next pair of new and old nodes, or null at
	 * the tail.
	 */
	private ArrayList<Resource> createNewNodeList(Resource aoNewMatLayersNode, Resource aoOldMatLayersNode, int aiNumMatLayersList)
	{
		//add new node type
		Statement loNewMatLayersListState = moSimModelInstance.createStatement(aoNewMatLayersNode, RDF.type, moMatLayersListClass);
		// Requires moMatLayersListClass to have been set by createDuplicatedLayerSets.
		moSimModelInstance.add(loNewMatLayersListState);

		Statement loOldHasContentsState = null;
		Statement loOldHasNextState = null;

		//get its material
		StmtIterator loHasContentsIter = moSimModelInstance.listStatements(aoOldMatLayersNode, moHasContents, (RDFNode)null);
		// An old node without contents still gets a typed new node, just with no hasContents
		// statement.
		if(loHasContentsIter.hasNext())
		{
			loOldHasContentsState = loHasContentsIter.next();
			Resource loMatLayer = (Resource) loOldHasContentsState.getObject();

			//add same material
			Statement loNewHasContentsState  = moSimModelInstance.createStatement(aoNewMatLayersNode, moHasContents, loMatLayer);
			moSimModelInstance.add(loNewHasContentsState);
		}
		
		//get next node
		Resource loNextOldMatLayerListNode = null;
		StmtIterator loHasNextIter = moSimModelInstance.listStatements(aoOldMatLayersNode, moHasNext, (RDFNode)null);
		// Only the first hasNext of the old node is followed.
		if(loHasNextIter.hasNext())
		{
			//create new node
			Resource loNextNewMatLayerListNode = moSimModelInstance.createResource(masInstancesBaseUri[1] + "MaterialLayers_List_ICreator_ID" + aiNumMatLayersList);

			loOldHasNextState = loHasNextIter.next();
			loNextOldMatLayerListNode = (Resource) loOldHasNextState.getObject();

			//add next node
			Statement loNewHasContentsState  = moSimModelInstance.createStatement(aoNewMatLayersNode, moHasNext, loNextNewMatLayerListNode);
			// The next new node is created and linked here; it gets its type and contents on the
			// following call.
			moSimModelInstance.add(loNewHasContentsState);

			ArrayList<Resource> llNextNewAndOldNodes = new ArrayList<Resource>();
			llNextNewAndOldNodes.add(loNextNewMatLayerListNode);
			llNextNewAndOldNodes.add(loNextOldMatLayerListNode);
			return llNextNewAndOldNodes;
		}

		// Null ends the do-while loop in createDuplicatedLayerSets.
		return null;
	}


	/*
	* Obtains all the top slabs
	*/
	private ArrayList<Resource> getTopSlabs(Model aoModel)
	{
		// Collects interzone floors whose zone also holds an element typed RoofSlab with
		// objectType ROOF; the aoModel argument is not read.
		ArrayList<Resource> llstInterzoneFloor = new ArrayList<Resource>();
		
		// Queries the stored simulation model field for every interzone floor instance.
		StmtIterator loIterRoofSlabInstances = moSimModelInstance.listStatements(null, RDF.type, moSlabFloorClass); //here are all the interzone floor instances
		while(loIterRoofSlabInstances.hasNext())
		{
			try
			{
				Resource loInterzoneFloor = loIterRoofSlabInstances.next().getSubject();

				//get the zone of the slab
				Property loSimSlab_ZoneName = (Property)RDFMgr.getNode(moSimModelInstance, maSimBldgSN, "simSlab_ZoneName", false);
				// Only the first zone of a floor is used; a floor without a zone is never
				// selected.
				StmtIterator loInterzoneFloorIter  = moSimModelInstance.listStatements(loInterzoneFloor, loSimSlab_ZoneName , (RDFNode)null); 
				if(loInterzoneFloorIter.hasNext()) 
				{
					Resource loSimSpatialZone = (Resource) loInterzoneFloorIter.next().getObject();

					//check the other elements of the same zone
					StmtIterator loElementIter = moSimModelInstance.listStatements(null, loSimSlab_ZoneName, loSimSpatialZone);
					// Lists every element in the same zone, including the floor itself, and stops
					// at the first element that qualifies.
					while(loElementIter.hasNext())
					{
						Statement loState = loElementIter.next();

						////////////////////////////////////
						//check simModelType... do not want the ceiling
						////////////////////////////////////

						Property loSimModelType = (Property)RDFMgr.getNode(moSimModelInstance, maSimBldgSN, "simModelType", false);
						StmtIterator loSimModelTypeIter  = moSimModelInstance.listStatements(loState.getSubject(), loSimModelType, (RDFNode)null); 
						if(loSimModelTypeIter.hasNext())
						{
							RDFNode loSimModelTypeNode = loSimModelTypeIter.next().getObject();
							
							// asLiteral throws for a non-literal value, and the per-slab catch
							// below then logs it and skips that floor.
							if(loSimModelTypeNode.asLiteral().toString().equals("RoofSlab"))
							{
								//MEANS IS ROOF but it can be a floor
								Property loObjectType = (Property)RDFMgr.getNode(moSimModelInstance, maSimCoreSN, "objectType", false);
								StmtIterator loObjectTypeIter = moSimModelInstance.listStatements(loState.getSubject(), loObjectType , (RDFNode)null); 
								if(loObjectTypeIter.hasNext())
								{
									RDFNode loObjectTypeNode = loObjectTypeIter.next().getObject();
									// Both checks must match on the same element, so a RoofSlab
									// element with a different objectType does not select the
									// floor.
									if(loObjectTypeNode.asLiteral().toString().equals("ROOF"))
									{
										boolean lbIncluded = false;
										for(Resource loInterzoneFloorStored : llstInterzoneFloor)
										{
											// Duplicates are detected by local name, so the same
											// floor is added at most once.
											if(loInterzoneFloorStored.getLocalName().equals(loInterzoneFloor.getLocalName()))
												lbIncluded = true;
										}

										if(!lbIncluded)
											llstInterzoneFloor.add(loInterzoneFloor);

										//the slab is already classified, no need to check more elements of the zone
										break;
									}
								}
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				// One failing floor is logged at level 3 and the scan moves on to the next
				// instance.
				InsCreatorLite.setError("getTopSlabs", "(" + msMeasureCode + "): " + e + " Stacktrace: " + Utils.getStackTrace(e), 3);
			}
		}

		// May be empty, in which case addLayers modifies nothing and result slot 5 is 0.
		return llstInterzoneFloor;
	}
}
