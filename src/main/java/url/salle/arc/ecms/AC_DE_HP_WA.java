package url.salle.arc.ecms;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.xsd.impl.XSDBaseStringType;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Resource;

import url.salle.arc.InsCreatorLite;
import url.salle.arc.RDFMgr;
import url.salle.arc.Utils;

/**
 * Applies the AC_DE_HP_WA measure by merging its snippet file into a simulation model and giving
 * five heat pump template subjects new reference IDs. Each call overwrites the instance fields, so
 * an instance holds the state of its most recent call only.
 */
public class AC_DE_HP_WA {
	
	private String[] masInstancesBaseUri  = new String[2];	
	private String msMeasureCode = "";
	private long mlNextIDRefValue = -1;
	private boolean mbUseUpdatedXMLvalues = true;
	private Model moModelOriginalSnippet;
	
	private Model moSimModelInstance = null;
	
	private static boolean mbPrintInfo=false;

	/**
	 * Adds the snippets of knowledge of the given file to the simulation model
	 * 
	 * @param aoSimModelInstance the simulation model the snippets are added to
	 * @param asSnippetsFilePath path of the snippet file
	 * @param alNextIDRefValue which is the next refID valid at the begin of the file
	 * @param asMeasureCode which is the code of the measure
	 */
	public Object[] loadECM(Model aoSimModelInstance, String asSnippetsFilePath, 
							Long alNextIDRefValue, String asMeasureCode) {
		
		// Set first so the error messages below can name the measure, even when the model is null.
		msMeasureCode = asMeasureCode;
		try {
			if (aoSimModelInstance==null) {
				InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): model is null",1);
				return null; // the error has been reported.
			}
			masInstancesBaseUri = RDFMgr.extractBaseUri(aoSimModelInstance); // extract base of the instance: masInstancesBaseUri[0] contains #
			// Unboxing a null Long throws here; the catch block reports it as error 3 and returns
			// null.
			mlNextIDRefValue = alNextIDRefValue;
			moSimModelInstance = aoSimModelInstance;		
			moModelOriginalSnippet = RDFMgr.loadModel(asSnippetsFilePath);
			if (moModelOriginalSnippet==null){
				InsCreatorLite.setError("loadECM", "the snippet file is not in the folder", 2); 
				return null;
			}
			if (mbUseUpdatedXMLvalues) {
				RDFMgr.updateECMValues(moModelOriginalSnippet, asMeasureCode);
				RDFMgr.removeXPathInfo(moModelOriginalSnippet);
			}			
			// The snippet's prefixes are rewritten to the instance base before its subjects are
			// renamed and merged in addLayers.
			RDFMgr.updatePrefix(moModelOriginalSnippet, masInstancesBaseUri);
			return addLayers(); 
		}
		catch (Exception ex){
			InsCreatorLite.setError("loadECM", "("+msMeasureCode+"): errors during the application of the ECM"+ex+" Stacktrace: "+Utils.getStackTrace(ex), 3);
			return null; // the error has been reported.
		}
	}	
	
	/**
	* Called to add snippets in the file
	*/
	private Object[] addLayers() {

		// The snippet triples are merged before the heat pump resources are looked up.
		// createResource with a URI already in the model refers to the same node, so the IDs
		// attach to the snippet subjects.
		RDFMgr.initPrefixes(moSimModelInstance);
		RDFMgr.updateSubjects(moModelOriginalSnippet, masInstancesBaseUri[1]); // update suffix to insert refNumbers			
		moSimModelInstance.add(moModelOriginalSnippet);
		
		//TODO names must be generalized !
		
		// create the main subjects
		
		Resource loSimHvacTPHeatPump_42 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimHvacTemplatePlantHeatPump_42_KW"); 
		Resource loSimHvacTPHeatPump_53 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimHvacTemplatePlantHeatPump_53_KW"); 
		Resource loSimHvacTPHeatPump_69 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimHvacTemplatePlantHeatPump_69_KW"); 
		Resource loSimHvacTPHeatPump_92 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimHvacTemplatePlantHeatPump_92_KW"); 
		Resource loSimHvacTPHeatPump_137 = moSimModelInstance.createResource(masInstancesBaseUri[1]+"SimHvacTemplatePlantHeatPump_137_KW"); 
		RDFDatatype loDT = new XSDBaseStringType("ID"); 
		// Each ID uses the counter value first and increments it afterwards. A start value of 100
		// gives ID100 to ID104 and returns 105 in slot 0.
		RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPHeatPump_42, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
		mlNextIDRefValue++;
		RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPHeatPump_53, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
		mlNextIDRefValue++;
		RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPHeatPump_69, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
		mlNextIDRefValue++;
		RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPHeatPump_92, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
		mlNextIDRefValue++;
		RDFMgr.updateLiteral(moSimModelInstance, loSimHvacTPHeatPump_137, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID"+mlNextIDRefValue, loDT));
		mlNextIDRefValue++;
						
		// Result slots: 0 is the next free reference ID, 1 is the updated model, and 2 to 5 are
		// constants for this measure. Slot 4 is 5 here.
		Object[] loInfoModel = new Object[6];
		loInfoModel[0] = mlNextIDRefValue;
		loInfoModel[1] = moSimModelInstance;
		loInfoModel[2] = 1.0;
		loInfoModel[3] = "http://www.ontology-of-units-of-measure.org/resource/om-2/Quantity";
		loInfoModel[4] = 5;
		loInfoModel[5] = 1; 
		return loInfoModel;
	}	
		
}
