package url.salle.arc.ecms;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.datatypes.xsd.impl.XSDBaseStringType;
import org.apache.jena.datatypes.xsd.impl.XSDDouble;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.StmtIterator;
import org.apache.jena.vocabulary.RDF;
import org.w3c.dom.Document;

import url.salle.arc.ECMMgr;
import url.salle.arc.InsCreatorLite;
import url.salle.arc.RDFMgr;
import url.salle.arc.Utils;

/**
 * Applies one roof energy-conservation measure: merges a PV snippet model into the simulation
 * model and reports how many functional units of PV the available roof area holds.
 */
public class RE_RO_SC_PV {
	
	// =====================
	// VARS TO LOAD OBJECTS
	// =====================
	
	private String [] masInstancesBaseUri = new String [2];
	private long mlNextIDRefValue = -1;

	// =====================
	// VARS ECM CLASS
	// =====================
	
	/** If <code>true</code> uses the updated XML values. */
	private boolean mbUseUpdatedXMLvalues = true;

	/** Measure ID. */
	private String msMeasureCode = "";
	
	/** Percentage of the available gross area covered by PV. */
	private double mdPercentageAreaCoveredByPV = 0.5;
	
	/** Functional unit of the measure, read from the XML template. */
	private double mdFunctionalUnit = 1;
	
	/** Original model layer. */
	private Model moModelOriginalSnippet;
	/** Read args. */
	private Model moSimModelInstance = null;

	// =====================
	// DEBUG
	// =====================
	
	/** If <code>true</code> prints each ECM info at the console. */
	private static boolean mbPrintInfo = false;

	// =====================
	// GENERAL SECTION
	// =====================
	
	/** Loads this ECM. */
	public Object[] loadECM(Model aoSimModelInstance, String asSnippetsFilePath, Long alNextIDRefValue, String asMeasureCode)
	{
		try {
			// A six-part code carries the roof coverage percentage in its last part; e.g.
			// "a.b.c.d.e.40" becomes measure "a.b.c.d.e" with coverage 0.4. Codes with any other
			// part count keep the default 0.5.
			if (asMeasureCode.split("\\.").length==6) {//TODO: generalize
				String [] ecmCodes = asMeasureCode.split("\\.");
				asMeasureCode = ecmCodes[0]+"."+ecmCodes[1]+"."+ecmCodes[2]+"."+ecmCodes[3]+"."+ecmCodes[4];
				mdPercentageAreaCoveredByPV = Double.parseDouble(ecmCodes[5])/100;
			}
			// Stored before the null check so the error message names the measure, but after
			// trimming, so later resource names never contain the percentage part.
			msMeasureCode = asMeasureCode;
			if (aoSimModelInstance == null)
			{
				InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): model is null", 1);
				return null;
			}

			// Element 1 of the returned array is used as the namespace for every new resource in
			// addLayers, so it must hold at least two entries.
			masInstancesBaseUri = RDFMgr.extractBaseUri(aoSimModelInstance);
			mlNextIDRefValue = alNextIDRefValue;
			moSimModelInstance = aoSimModelInstance;
			moModelOriginalSnippet = RDFMgr.loadModel(asSnippetsFilePath);
			if (moModelOriginalSnippet == null)
			{		
				InsCreatorLite.setError("loadECM", "the snippet file is not in the folder", 2);
				return null;
			}

			//=== 3.Generate random values and mete them in the xml of the ECM Template! ===
			if (mbUseUpdatedXMLvalues)
			{
				//1rst.Update random values
				RDFMgr.updateECMValues(moModelOriginalSnippet, asMeasureCode);
				//2nd.Delete origin prop
				RDFMgr.removeXPathInfo(moModelOriginalSnippet);
			}

			//Modifying names of objectProperties and literals to integrate the code
			RDFMgr.updatePrefix(moModelOriginalSnippet, masInstancesBaseUri);

			//Get information to estimate new costs
			mdFunctionalUnit = getFunctionalUnit(asMeasureCode);
			System.out.println("Functional unit: "+mdFunctionalUnit);

			//=== 5.Add layer to model ===
			return addLayers();
			
		} catch (Exception e) {
			InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): errors during the application of the ECM"+e+
					" Stacktrace: "+Utils.getStackTrace(e), 3);
		}
		
		// Reached only after an exception; callers get null on every failure path, so a null
		// result means nothing was returned to them, though the snippet may already have been
		// added to the model.
		return null;
	}
	
		// =====================
		// INIT section
		// =====================

		/**Gets the functional unit of a measure from the XML through its asMeasureCode. */
		private double getFunctionalUnit(String asMeasureCode)
		{
			try
			{
				//Get XML template
				Document loXMLTemplate = ECMMgr.getXMLTemplate(asMeasureCode);
				//Get functional unit
				String lsValue = (String) RDFMgr.getValueFromXML(loXMLTemplate, "//ECM/component_catalogue/level[@id='7']/functional_unit/text()", XSDDatatype.XSDstring);
				//Read first value in text because is like this: 9800 m2 Gross area of PV collectors
				String[] functionalUnits = lsValue.split(" ");
				// split always yields at least one element, so this check always holds; an empty
				// or non-numeric first token instead throws and falls through to the default of 1.
				if (functionalUnits.length >0)
					return Double.parseDouble(functionalUnits[0].replace(',', '.'));
			}
			catch (Exception e)
			{
				InsCreatorLite.setError("getFunctionalUnit", "("+asMeasureCode+"): "+e+
						" Stacktrace: "+Utils.getStackTrace(e), 1);
			}

			// Default of 1 keeps the area division in addLayers finite and makes every roof of at
			// least 1 unit of area count.
			return 1;
		}

		// =====================
		// LAYER section
		// =====================

		/**Adds the Layer for the ECM: required when adding a new layer or using templates in blueprint. */
		private Object[] addLayers()
		{
			//=== 1.INIT PREFIXES ===
			RDFMgr.initPrefixes(moSimModelInstance);

			//=== 2.INIT SUBJECTS of the snippet and integrate them in the a10_Instances ===
			RDFMgr.updateSubjects(moModelOriginalSnippet, masInstancesBaseUri[1]);
			
			//=== 3.Add to model: all snippet is added ===
			moSimModelInstance.add(moModelOriginalSnippet);
			
			//=== 4.Add IDRef to SimList_EquipmentList_ElectricalLoadCenter which was already created ===
			//Get first subject
			Resource SimList_EquipmentList_ElectricalLoadCenter = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimList_EquipmentList_ElectricalLoadCenter_"+msMeasureCode.replace(".","_"));
			// Both resources are expected to come from the snippet just added; createResource
			// returns the existing resource for the same URI rather than a duplicate.
			Resource SimFlowPlant_ElectricalGenerator_Photovoltaic = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimFlowPlant_ElectricalGenerator_Photovoltaic_"+msMeasureCode.replace(".","_"));

			//Add idRef to SimList_EquipmentList_ElectricalLoadCenter
			RDFDatatype loDT = new XSDBaseStringType("ID");
			RDFMgr.updateLiteral(moSimModelInstance, SimList_EquipmentList_ElectricalLoadCenter,RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
			// Each resource takes the next free ID and the counter moves on, so two IDs are used
			// here and the returned counter is already the next free value.
			mlNextIDRefValue++;

			//Add idRef to SimFlowPlant_ElectricalGenerator_Photovoltaic
			RDFMgr.updateLiteral(moSimModelInstance, SimFlowPlant_ElectricalGenerator_Photovoltaic,RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
			mlNextIDRefValue++;

			//=== 5.Set area of the PV collectors: ===
			double area = getAvailableSurfaceArea(mdPercentageAreaCoveredByPV);
			//Write value in AFN (to give the value to metamodel):
			Property loActiveAreaProp = (Property)RDFMgr.getNode(moSimModelInstance, RDFMgr.getMepSN(),"pVPerf_Sandia_ActiveArea", false);
			// The area is written as an xsd:double literal from its decimal string, e.g. 120.0
			// becomes "120.0".
			RDFMgr.updateLiteral(moSimModelInstance, SimFlowPlant_ElectricalGenerator_Photovoltaic,loActiveAreaProp, moSimModelInstance.createTypedLiteral(String.valueOf(area),new XSDDouble("double")));

			//=== 6. Return data required by GENERATOR ===
			Object [] loInfoModel = new Object[6];
			// The caller must carry this value into the next ECM so later IDs do not collide with
			// the two assigned above.
			loInfoModel[0] = mlNextIDRefValue;
			loInfoModel[1] = moSimModelInstance;
			// Whole functional units only; e.g. 245 m2 of area with a unit of 100 gives 2.0, and
			// area below one unit gives 0.0.
			loInfoModel[2] = (Math.floor(area/mdFunctionalUnit));
			loInfoModel[3] = "http://www.ontology-of-units-of-measure.org/resource/om-2/Quantity";
			loInfoModel[4] = 1;//one ECM data model
			loInfoModel[5] = 1;//applied
			return loInfoModel;
		}
		
		/* Calculate the net area of the available roofs (using areaFunction1 = 1 * RoofGrossArea) into which the PV can be placed. */
		private double getAvailableSurfaceArea(double adAreaFunction1)
		{
			//areaFunction1 = percentage of area gross of the roof available

			//Get roof class
			Resource lrRoofClass = (Resource) RDFMgr.getNode(moSimModelInstance, RDFMgr.getBuildingModelSN(),"SimSlab_RoofSlab_RoofUnderAir", true);
			// A zero or negative percentage (for example from a code ending in "0") is treated as
			// full coverage, not as none.
			if (adAreaFunction1 <= 0) adAreaFunction1 = 1;
			
			//Get roof instances
			double area = 0;
			// Sums over every roof instance of the roof class; with no roofs the result is 0.
			StmtIterator loIterRoofInstances = moSimModelInstance.listStatements(null, RDF.type, lrRoofClass);
			while (loIterRoofInstances.hasNext())
			{
				// A failure on one roof only skips that roof; the remaining roofs still add to the
				// total.
				try {
					//Get roof
					Resource loSimRoof = loIterRoofInstances.next().getSubject();
					//Get slabGrossArea property
					StmtIterator loIterTriple = moSimModelInstance.listStatements(loSimRoof,(Property)RDFMgr.getNode(moSimModelInstance, RDFMgr.getBuildingModelSN(),"slabGrossArea", false), (RDFNode)null);
					// Only the first slabGrossArea value of a roof is used if several are present.
					if (loIterTriple.hasNext())
					{
						//Add value
						double roofArea = loIterTriple.next().getLiteral().getDouble() * adAreaFunction1;
						//Get the areas bigger than the functional unit: avoid instances like "walls"
						if (roofArea >= mdFunctionalUnit)
							area += roofArea;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return area;
		}
		
}
