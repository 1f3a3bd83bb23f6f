/*
 * Static helpers for the scenario-vector and ECM code: a timestamped log buffer, writers that put
 * an XML DOM, plain text or a scenario vector on disk, a flattening of parsed building ECMs into
 * one code list, and stack-trace-to-string converters. The writers catch the exceptions raised
 * inside their try blocks and report them through InsCreatorLite.
 */
package url.salle.arc;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class Utils {

    /**
     * The console gets the bare message; the buffer gets it after a 12-hour timestamp with AM/PM
     * and zone and a " | " separator, ending in CRLF.
     */
    public static void log(StringBuilder asLog, String message, boolean bConsole){
        if (bConsole) {

            System.out.println(message);
        }

        SimpleDateFormat ft = new SimpleDateFormat ("yyyy.MM.dd hh:mm:ss a zzz");
        message =  ft.format(new Date())+" | " + message;
        asLog.append(message + "\r\n");
    }

    /**
     * A null document is skipped without any report. newTransformer with no stylesheet is the
     * identity transform, so the DOM is serialized unchanged to the file at asPath.
     */
    public static void saveXMLDocument(Document aoXMLTemplate, String asPath){
        TransformerFactory transformerFactory;
        if(aoXMLTemplate != null){
            try {
                transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                Result output = new StreamResult(new File(asPath));
                Source input = new DOMSource(aoXMLTemplate);
                transformer.transform(input, output);

            }catch(TransformerFactoryConfigurationError e) {
                // TransformerFactoryConfigurationError is an Error, not an Exception, so it needs
                // its own catch and its own getStackTrace overload.
                InsCreatorLite.setError("saveXMLDocument", "the document " + aoXMLTemplate + " couldn't be saved, " + e + " Stacktrace: " + Utils.getStackTrace(e), 1);
            } catch (TransformerException e) {
                InsCreatorLite.setError("saveXMLDocument","the document " + aoXMLTemplate + " couldn't be saved, " + e  + " Stacktrace: " + Utils.getStackTrace(e), 1);
            }
        }
    }

    /**
     * FileWriter uses the platform default charset and overwrites an existing file. Any failure is
     * reduced to a fixed log line and the exception itself is dropped.
     */
    public static void saveFile(String asPath, String asData){
        try {
            FileWriter fileWriter = new FileWriter(asPath);
            fileWriter.write(asData);
            fileWriter.flush();
            fileWriter.close();
        }
        catch(Exception e){
            InsCreatorLite.logInfo("If this is not executed in local, just ignore this message",true);
        }

    }

    /**
     * Extract all the ECMs collected in the scenario vector data
     * @param alstScenarioBuildingsECMs buildings and their ECMs per scenario
     * @return list with the ECM codes of every building in every scenario
     */

    public static ArrayList<String> extractECMs(HashMap<Long, List<BuildingECMs>> alstScenarioBuildingsECMs) {
        // Every building's measures are appended as they are, so duplicates remain: buildings with
        // [A, B] and [B] give [A, B, B]. Order follows HashMap iteration over the scenarios, not
        // scenario ID order.
        ArrayList<String> llstECMs = new ArrayList<String>();

        for (Map.Entry<Long, List<BuildingECMs>> llstBuildingsECMsItem : alstScenarioBuildingsECMs.entrySet()) {
            List<BuildingECMs> llstBuildingECMs = llstBuildingsECMsItem.getValue();
            for( BuildingECMs loBuildingECMs : llstBuildingECMs){
                ArrayList<String> lLstMeasures = loBuildingECMs.getMeasures();
                llstECMs.addAll(lLstMeasures);
            }
        }
        return llstECMs;
    }

    public static void saveScenarioVector(String asScenarioVector, long alProjectID, long alIterationID, String asFolder){

        // A null string is not checked and throws NullPointerException here, outside the try.
        if (asScenarioVector.length()==0){
            InsCreatorLite.setError("saveScenarioVector","no scenario vector data provided",1);
        }
        else {
            try {
                // The vector is parsed only to learn its project and iteration IDs. These replace
                // the values passed in, which therefore never reach the file name.
                SVReader loSVReader = new SVReader();

                JSONObject loParser = new JSONObject(asScenarioVector);
                loSVReader.parseScenarioVector(loParser);
                alProjectID = loSVReader.getProjectID();
                alIterationID = loSVReader.getIterationID();

                // Project 12 and iteration 3 give asFolder + "/12_Iter_3_scenario_vector.json";
                // the input JSON text is written as received, not re-serialized.
                FileWriter fileWriter = new FileWriter(asFolder + "/" + alProjectID + "_Iter_"+ alIterationID + "_scenario_vector.json");
                fileWriter.write(asScenarioVector);
                fileWriter.flush();
                fileWriter.close();
            }
            catch(Exception e){
                // Parse errors from SVReader and file errors both end here, reported at level 2,
                // while the empty-input case above uses level 1.
                InsCreatorLite.setError("saveScenarioVector","If this is not executed in local, just ignore this message." + e  + " Stacktrace: " + Utils.getStackTrace(e),2);
            }
        }
    }

    public static String getStackTrace(TransformerFactoryConfigurationError e){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    public static String getStackTrace(TransformerException e){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    public static String getStackTrace(IOException e){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Renders the trace into a String through a PrintWriter over a StringWriter; the other
     * Exception overloads do the same for their narrower types.
     */
    public static String getStackTrace(Exception e){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }
}
