package url.salle.arc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.rdf.model.StmtIterator;
import org.apache.jena.vocabulary.RDF;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * 
 * 
 * Intermediate layer (between core and MgrClasses, ECMs and core).
 * 
 */
public class MgrLayer {
    
    /**
     * Never assigned in this class, so getInstancesPrefix always returns an empty string.
     */
    private String msInstancesPrefix = "";
    
    /**
     * Read XML DOM to check some assumptions in order to detect
     * Errors or Limitations.
     * 
     * @param aoDoc
     * @param asECMCode
     */
    public static void readXML(Document aoDoc, String asECMCode) {
        
        try {
        
        /*
         * Check content.
         */
        XPathFactory xpathfactory = XPathFactory.newInstance();
        XPath xpath = xpathfactory.newXPath();
        
        // The resolver is built from the document; a null document (a template that was not found)
        // fails at evaluate with an XPathExpressionException, reported by the catch below.
        xpath.setNamespaceContext(new NamespaceResolver(aoDoc)); // Set namespace resolver.
        XPathExpression expr = xpath.compile("//response/text()");
        
        String lsContent = (String)expr.evaluate(aoDoc, XPathConstants.STRING);
        
        // Detect if the XML found it and that have no content.
        if(lsContent != null && lsContent.equals("No Measure found")) {
            InsCreatorLite.setError("getXMLTemplate", "XML document not found for measure" + asECMCode + "."
                    , 1);
            // Only clears the local parameter; the caller's document is unchanged, so this check
            // only logs.
            aoDoc = null;
        }
        
    }
    catch (XPathExpressionException e) {
        InsCreatorLite.setError("getXMLTemplate", "Processing the document for measure " + asECMCode + ". " 
                + e.toString() + " Stacktrace: " + Utils.getStackTrace(e)
                    , 2);
        e.printStackTrace();
    } 
       
    }
    
    /**
     * Return the Building instance name to be used as reference for other ImpactCalc Core snippets.
     * 
     * @param aoModel
     * @param alstSimModelPrefixes
     * @return
     */
    public String getBuildingInstanceName(Model aoModel, String[] alstSimModelPrefixes) {
        StmtIterator loIter = aoModel.listStatements(null, RDF.type
                , aoModel.createProperty(alstSimModelPrefixes[0] + "SimBuilding_Building_Default"));
        if(loIter.hasNext()) {
            return loIter.next().getSubject().getLocalName();
        }

        // An empty name, not null, signals that no building was found.
        return "";
    }
    
    /**
     * Return all ECM codes present in the ecms.json file
     * 
     * @param asECMXMLFilesPath
     * @param abShowExtraInfo
     * @return
     */
    public static ArrayList<String> getECMCodes(String asECMXMLFilesPath, boolean abShowExtraInfo) {
        ArrayList<String> llstECMs = new ArrayList<>();
        
        try {
            
            String lsContent = "";
            BufferedReader br = null;
            FileReader loFR = null;
            InputStreamReader loISR = null;
            
            if(InsCreatorLite.detectJARMode()) {
                if(abShowExtraInfo) InsCreatorLite.logInfo("\nReading ECM Codes file > Path:" + asECMXMLFilesPath, true);
                InputStream instr1 = ConfigIC.class.getResourceAsStream(asECMXMLFilesPath);
                loISR = new InputStreamReader(instr1);
                br = new BufferedReader(loISR);
                // The content is read through the InputStreamReader directly, bypassing br, which
                // is only closed afterwards.
                lsContent = IOUtils.toString(loISR);
            }
            else {
                loFR = new FileReader(asECMXMLFilesPath);
                br = new BufferedReader(loFR);
                lsContent = IOUtils.toString(loFR);
            }
            
            // Closed once the content is read, before the parsing below can throw.
            if(br != null) br.close();
            if(loFR != null) loFR.close();
            if(loISR != null) loISR.close();
            
            // The JSON must be an object whose values are arrays of strings; any other shape
            // throws and the codes gathered so far are returned.
            JSONObject obj = new JSONObject(lsContent);
            
            Iterator iterator1_type = obj.keySet().iterator();
            
            while (iterator1_type.hasNext()) {
                String level1_type = (String) iterator1_type.next();
                JSONArray loChilds = (JSONArray) obj.get(level1_type);
                
                Iterator loIterChildTypes = loChilds.iterator();
                while (loIterChildTypes.hasNext()) {
                    String level2_type = (String) loIterChildTypes.next();
                    llstECMs.add(level2_type);
                }
            }
            
            return llstECMs;
            
        } catch (Exception e) {
            InsCreatorLite.setError("getECMCodes", "error reading local ecms.json." + e.toString()
                + " Stacktrace: " + Utils.getStackTrace(e)
                    , 1);
        }
        
        return llstECMs;
    }
    
    public String getInstancesPrefix() { 
        return msInstancesPrefix;
    }
}
