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
 * Applies one roof energy-conservation measure: merges a solar thermal collector snippet into the
 * simulation model and reports how many functional units of collector the available roof area
 * holds.
 */
public class RE_RO_SC_TC {
	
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
	
	/** Percentage of the available gross area covered by TC. */
	private double mdPercentageAreaCoveredByTC = 0.5;
	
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
			// "a.b.c.d.e.25" becomes measure "a.b.c.d.e" with coverage 0.25. Other part counts
			// keep the default 0.5.
			if (asMeasureCode.split("\\.").length==6) {//TODO: generalize
				String [] ecmCodes = asMeasureCode.split("\\.");
				asMeasureCode = ecmCodes[0]+"."+ecmCodes[1]+"."+ecmCodes[2]+"."+ecmCodes[3]+"."+ecmCodes[4];
				mdPercentageAreaCoveredByTC = Double.parseDouble(ecmCodes[5])/100;
			}
			// Set before the null check so error messages name the trimmed measure, which also
			// forms the resource name in addLayers.
			msMeasureCode = asMeasureCode;
			if (aoSimModelInstance == null)
			{
				InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): model is null", 2);
				return null;
			}

			//Add attributes
			masInstancesBaseUri = RDFMgr.extractBaseUri(aoSimModelInstance);
			// Unboxed here; a null ID value throws and ends in the generic error path, returning
			// null.
			mlNextIDRefValue = alNextIDRefValue;
			moSimModelInstance = aoSimModelInstance;
			moModelOriginalSnippet = RDFMgr.loadModel(asSnippetsFilePath);
			if (moModelOriginalSnippet == null)
			{		
				InsCreatorLite.setError("loadECM", "the snippet file is not in the folder", 3);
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
					" Stacktrace: "+Utils.getStackTrace(e), 1);
		}
		
		// Reached only after an exception; every failure returns null, though the snippet may
		// already have been merged into the model.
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
				// split always gives at least one element, so this is always true; a bad first
				// token throws and the default of 1 is returned instead.
				if (functionalUnits.length >0)
					return Double.parseDouble(functionalUnits[0].replace(',', '.'));
			}
			catch (Exception e)
			{
				InsCreatorLite.setError("getFunctionalUnit", "("+asMeasureCode+"): "+e+
						" Stacktrace: "+Utils.getStackTrace(e), 1);
			}

			// Default of 1 keeps the division in addLayers finite.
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
			
			//=== 4.Add IDRef to SimFlowPlant_SolarDevice_SolarThermalWater which was already created ===
			//Get first subject
			Resource SimFlowPlant_SolarDevice_SolarThermalWater = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimFlowPlant_SolarDevice_SolarThermalWater_"+msMeasureCode.replace(".","_"));
			
			//Add idRef
			RDFDatatype loDT = new XSDBaseStringType("ID");
			// Only one resource gets an ID here, so the counter returned to the caller advances by
			// one.
			RDFMgr.updateLiteral(moSimModelInstance, SimFlowPlant_SolarDevice_SolarThermalWater,RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
			mlNextIDRefValue++;

			//=== 6.Set area of the TC: only one ===
			double area = getAvailableSurfaceArea(mdPercentageAreaCoveredByTC);
			System.out.println("Area covered: "+area);
			//Write value in AFN (to give the value to metamodel):
			Property loGrossAreaProp = (Property)RDFMgr.getNode(moSimModelInstance, RDFMgr.getMepSN(),"solarCollectPerf_FlatPlate_GrossArea", false);
			// Written as an xsd:double literal from the area's decimal string.
			RDFMgr.updateLiteral(moSimModelInstance, SimFlowPlant_SolarDevice_SolarThermalWater,loGrossAreaProp, moSimModelInstance.createTypedLiteral(String.valueOf(area),new XSDDouble("double")));

			//=== 7. Return data required by GENERATOR ===
			Object [] loInfoModel = new Object[6];
			// The next free ID; the caller must pass it on to later ECMs to keep IDs unique.
			loInfoModel[0] = mlNextIDRefValue;
			loInfoModel[1] = moSimModelInstance;
			// Whole functional units only; e.g. 90 m2 with a unit of 40 gives 2.0.
			loInfoModel[2] = (Math.floor(area/mdFunctionalUnit));
			loInfoModel[3] = "http://www.ontology-of-units-of-measure.org/resource/om-2/Quantity";
			loInfoModel[4] = 1;//one ECM data model
			loInfoModel[5] = 1;//applied
			return loInfoModel;
		}
		
		/* Calculate the net area of the available roofs (using areaFunction1 = 1 * RoofGrossArea) into which the TC can be placed. */
		private double getAvailableSurfaceArea(double adAreaFunction1)
		{
			//areaFunction1 = percentage of area gross of the roof available

			//Get roof class
			Resource lrRoofClass = (Resource) RDFMgr.getNode(moSimModelInstance, RDFMgr.getBuildingModelSN(),"SimSlab_RoofSlab_RoofUnderAir", true);
			// A zero or negative percentage means full coverage of the roof gross area.
			if (adAreaFunction1 <= 0) adAreaFunction1 = 1;
			
			//Get roof instances
			double area = 0;
			// Every roof instance of the roof class is summed; none gives 0.
			StmtIterator loIterRoofInstances = moSimModelInstance.listStatements(null, RDF.type, lrRoofClass);
			while (loIterRoofInstances.hasNext())
			{
				try {
					//Get roof
					Resource loSimRoof = loIterRoofInstances.next().getSubject();
					//Get slabGrossArea property
					StmtIterator loIterTriple = moSimModelInstance.listStatements(loSimRoof,(Property)RDFMgr.getNode(moSimModelInstance, RDFMgr.getBuildingModelSN(),"slabGrossArea", false), (RDFNode)null);
					// Only the first slabGrossArea of each roof counts.
					if (loIterTriple.hasNext())
					{
						//Add value
						double roofArea = loIterTriple.next().getLiteral().getDouble() * adAreaFunction1;
						//Get the areas bigger than the functional unit: avoid instances like "walls"
						if (roofArea >= mdFunctionalUnit)
							area += roofArea;
					}
				} catch (Exception e) {
					// Errors on one roof skip only that roof.
					e.printStackTrace();
				}
			}
			return area;
		}
		
}
