package url.salle.arc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.jena.rdf.model.Model;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Manages the XML templates of the ECMs and the Java classes that load their RDF snippets.
 * 
 */
public class ECMMgr {
    
    /**
     * Shared static state: loadXMLTemplates replaces the whole map, and the lookup methods fail
     * until it has run once.
     */
    private static HashMap<String, Document> moLstXMLTemplates = null;
    private static Map<String, String> moECMsSnippetMappings = null;  
    
    /**
     * Load all XML templates.
     * 
     */
    public static void loadXMLTemplates(ArrayList<String> alstECM_SV, String asECMXMLFilesPath, String asResourcePath, boolean abShowExtraInfo) {
        
        // Load all ECM codes listed in the ECM codes file.
        ArrayList<String> llstECMCodes = MgrLayer.getECMCodes(asECMXMLFilesPath, abShowExtraInfo);
        
        try {
            // The map is recreated on every call, so templates from an earlier call are dropped.
            moLstXMLTemplates = new HashMap<>();
            
            ArrayList<String> llstECMProcessed = new ArrayList<>();
            
            // Search all ECMs.
            for (String lsECMCode_SV : alstECM_SV) {
                
                // Skip duplicated ECMs.
                if(llstECMProcessed.contains(lsECMCode_SV)) continue;
                llstECMProcessed.add(lsECMCode_SV);
                
                // The part count picks the handling: 4 parts is a wildcard family, 5 a single
                // code, 6 a code trimmed to 5; other counts are skipped silently.
                String[] ecmCodes = lsECMCode_SV.split("\\.");
                int length = ecmCodes.length;
                
                if(length == 4) {
                    ///////////////////
                    // Process Wildcard ECM eg. 13.11.0.0
                    ///////////////////
                    
                    Collections.sort(llstECMCodes);

                    // This null check comes after the sort, so a null list would already have
                    // thrown and been caught below; getECMCodes returns an empty list rather than
                    // null.
                    if(llstECMCodes == null || llstECMCodes.size() <= 0) {
                        continue;
                    }

                    for(String lsECMCodeIter : llstECMCodes) {

                        // Drops the last dot-part of a listed code so it can be compared with the
                        // four-part wildcard; every listed code needs at least one dot or
                        // substring throws.
                        String lsECMCodeIterTemp = lsECMCodeIter.substring(0, lsECMCodeIter.lastIndexOf("."));

                        if(lsECMCodeIterTemp.equals(lsECMCode_SV)) {
                            String lsXMLPath = asResourcePath + "xml/";
                            Document loXMLTemplate = getXMLTemplate(lsECMCodeIter, lsXMLPath, abShowExtraInfo);
                            
                            if(loXMLTemplate == null ) {
                                InsCreatorLite.setError("loadXMLTemplates", "document " + lsECMCode_SV + " have not been retrieved."
                                        , 1);
                                continue;
                            }
                            
                            // Wildcard entries are stored under the full listed code, not under
                            // the wildcard.
                            moLstXMLTemplates.put(lsECMCodeIter, loXMLTemplate);
                        }
                    }
                } else if(length == 5) {
                    ///////////////////
                    // Process non Wildcard ECM
                    ///////////////////
                    
                    String lsXMLPath = asResourcePath + "xml/";
                    Document loXMLTemplate = getXMLTemplate(lsECMCode_SV, lsXMLPath, abShowExtraInfo);
                    
                    if(loXMLTemplate == null ) {
                        InsCreatorLite.setError("loadXMLTemplates", "document " + lsECMCode_SV + " have not been retrieved.", 2);
                        continue;
                    }
                    
                    moLstXMLTemplates.put(lsECMCode_SV, loXMLTemplate);
                }
                else if(length == 6) {
                    ///////////////////
                    // Process ECM code with six parts
                    ///////////////////
                    
                    // Keep only the first five parts of the code.
                    lsECMCode_SV = ecmCodes[0] + "." + ecmCodes[1] + "." + ecmCodes[2] + "." + ecmCodes[3] + "." + ecmCodes[4];

                    String lsXMLPath = asResourcePath + "xml/";
                    
                    Document loXMLTemplate = getXMLTemplate(lsECMCode_SV, lsXMLPath, abShowExtraInfo);
                    
                    if(loXMLTemplate == null ) {
                        InsCreatorLite.setError("loadXMLTemplates", "document " + lsECMCode_SV + " have not been retrieved.", 2);
                        continue;
                    }
                    
                    moLstXMLTemplates.put(lsECMCode_SV, loXMLTemplate);
                }
            }
            
        } catch (Exception e) {
            InsCreatorLite.setError("loadXMLTemplates", "one or more XML documents have not been retrieved. " + e.toString() 
                + "Stack trace: " + Utils.getStackTrace(e)
                    , 3);
        }
        
        if(abShowExtraInfo) InsCreatorLite.logInfo("XML parsing finished", true);
    }

     /**
     * Parse the XML document that is the template for a SimModel
     * 
     * @param asECMCode e.g. 13.9.0.0
     * @param asXMLPath path to the XML templates folder
     * @param abShowExtraInfo
     * @return
     */
    public static Document getXMLTemplate(String asECMCode, String asXMLPath, boolean abShowExtraInfo) {
        Document loDoc = null;
        File fXmlFile = null;
        String lsXMLPathFile = asXMLPath + asECMCode + ".xml";
        
        try {
            DocumentBuilderFactory loDBF = DocumentBuilderFactory.newInstance();
            // External entities are turned off so a template cannot pull in outside files or URLs.
            loDBF.setFeature("http://xml.org/sax/features/external-general-entities", false);
            loDBF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder loDB = loDBF.newDocumentBuilder();
            if(abShowExtraInfo) InsCreatorLite.logInfo("\nReading XML ECM " + asECMCode + " file > Path:" + lsXMLPathFile, true);
            
            if(InsCreatorLite.detectJARMode()) {
                InputStream instr1 = ConfigIC.class.getResourceAsStream(lsXMLPathFile);
                loDoc = loDB.parse(instr1);
            }
            else {
                fXmlFile = new File(lsXMLPathFile);
                loDoc = loDB.parse(fXmlFile);
            }
            
        } catch ( ParserConfigurationException | SAXException | IOException | IllegalArgumentException e) {
            InsCreatorLite.setError("getXMLTemplate", "XML document not found for measure " + asECMCode 
                + ". " + e.toString() + " Stacktrace: " + Utils.getStackTrace(e)
                    , 1);
        }
        
        // Check the XML content for a missing measure.
        MgrLayer.readXML(loDoc, asECMCode);
        
        return loDoc;
    }
    
    
    /**
     * Load all mappings between ECM codes and RDF snippets.
     * 
     * @param asMappingsFilePath e.g. /resources/mappings_ecm.ttl
     * @param abShowExtraInfo
     * @return returns true if the mappings were loaded.
     */
    public static Boolean loadSnippetMappings(String asMappingsFilePath, boolean abShowExtraInfo) {    
        moECMsSnippetMappings = RDFMgr.getMappings(asMappingsFilePath, abShowExtraInfo);

        // Success depends only on getMappings returning a non-null map, even an empty one.
        if(moECMsSnippetMappings != null)
            return true;
        
        return false;
    }
    
    /**
     * Return the XML document associated with an ID (e.g. "13.9.0.0L1D").
     * 
     * It is suppose that it is already loaded.
     * 
     * @param asECM
     * @return
     */
    public static Document getXMLTemplate(String asECM) {
        
        try {
            // Throws NullPointerException, caught here, if templates were never loaded; an unknown
            // key returns null without logging.
            return moLstXMLTemplates.get(asECM);   
        } catch (Exception e) {
            
            InsCreatorLite.setError("getXMLTemplate", "the XML document for the " + asECM 
                + " ECM has not been retrieved." + e.toString() + " Stacktrace: " + Utils.getStackTrace(e)
                    , 1);
            
            return null;
        }     
    }
    
    
    /**
     * Return a HashMap<String, Document> from the ECM Family name (e.g. "13.9.X.X").
     * 
     * It is suppose all docs are already loaded.
     * 
     * @param asECMFamily e.g. 13.9.X.X
     * @return
     */
    public static HashMap<String, Document> getXMLTemplates(String asECMFamily) {
        HashMap<String, Document> llstXMLDocs = new HashMap<>();
        
        try {
            for (Map.Entry<String, Document> loEntry : moLstXMLTemplates.entrySet()) {
                // Matching is by substring, so a family string matches any key containing it
                // anywhere, not only as a prefix.
                if(loEntry.getKey().contains(asECMFamily)) llstXMLDocs.put(loEntry.getKey(), loEntry.getValue());
            }
              
        } catch (Exception e) {
            InsCreatorLite.setError("getXMLTemplates", "no one XML document for the " + asECMFamily 
                    + " ECM family has not been retrieved." + e.toString()
                        , 1);   
        }
        
        return llstXMLDocs;
    }

    /**
     * Load the Java class, null if it is not found.
     * 
     * @param aoSimModelInstance RDF Model (subclass) or instance model (instance).
     * @param asResourcePath PATH to resources folder
     * @param asMeasureCode e.g. "13.9.0.0R1D"
     * @param alNextIDRefValue
     * @return
     */
    public static Object[] loadECMCode( Model aoSimModelInstance, String asResourcePath, String asMeasureCode, Long alNextIDRefValue) {
        
        // Parameter types must match the loadECM signature exactly, in this order, or no method is
        // found.
        Class<?> loParamsTypes[] = new Class[4];
        loParamsTypes[0] = Model.class;
        loParamsTypes[1] = String.class;
        loParamsTypes[2] = Long.class;
        loParamsTypes[3] = String.class;
        
        String asMeasureCodeClean = asMeasureCode;
        
        // A code with six parts keeps only its first five parts.
        if(asMeasureCode.split("\\.").length == 6) {
            String[] ecmCodes = asMeasureCode.split("\\.");
            asMeasureCodeClean = ecmCodes[0] + "." + ecmCodes[1] + "." + ecmCodes[2] + "." + ecmCodes[3] + "." + ecmCodes[4];
        }
        
        // Lookup uses the trimmed code, while the untrimmed code is still what loadECM receives
        // below.
        if(moECMsSnippetMappings.get(asMeasureCodeClean) == null) {
            InsCreatorLite.setError("loadECMCode", "("+asMeasureCode+"): invalid measure", 1);
            return null;
        } 
        
        String lsSnippetsFilePath = asResourcePath + moECMsSnippetMappings.get(asMeasureCodeClean);
    
        // Get class name from the measure code.
        String lsJavaClassName = asMeasureCodeClean.substring(0, 11).replace(".", "_");
    
        ClassLoaderExt loClassLoaderExt = new ClassLoaderExt();
        
        // Constructor.
        Object loClass = loClassLoaderExt.declareClass("url.salle.arc.ecms." + lsJavaClassName);
        
        // Method.
        Method loMethod = loClassLoaderExt.declareClassMethod("loadECM", loParamsTypes);
        
        // Invoke.
        if(loMethod != null) {
            try {
                // loClass is the receiver passed to invoke; a failure inside loadECM is reported
                // the same as a missing class.
                Object[] loModelInfo = (Object[]) loMethod.invoke(loClass, aoSimModelInstance, lsSnippetsFilePath, alNextIDRefValue, asMeasureCode);

                return loModelInfo;
            } catch (Exception e) {

                InsCreatorLite.setError("loadECMCode", "loadECMCode: "+ lsJavaClassName 
                    + ".java is not available: " + e.toString() + " Stacktrace: " + Utils.getStackTrace(e)
                        , 2);
                return null;
            }

        } else {
            InsCreatorLite.setError("loadECMCode", "class " + lsJavaClassName + ".java is not available.", 3);
            return null;
        }
    }
}
