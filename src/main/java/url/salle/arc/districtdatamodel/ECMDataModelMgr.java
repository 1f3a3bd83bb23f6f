/*
 * Builds Turtle RDF text that describes energy conservation measures applied to buildings, and
 * writes it out through Jena. create fetches the measure's XML template from ECMMgr, reads the
 * name, service life, costs and impacts by element name, and emits triples for the ECM, its
 * application to a building, and its impact and cost nodes. The text is held in msContentsECM and
 * either replaces or extends what earlier calls left. addLinkToBuilding extends that text using
 * the ECM ID from the latest create, and store parses the whole text and writes it to a file. The
 * usual order is create calls, optional links, then store.
 */
package url.salle.arc.districtdatamodel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.jena.atlas.lib.EscapeStr;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import url.salle.arc.ECMMgr;
import url.salle.arc.InsCreatorLite;

public class ECMDataModelMgr {

    /**
     * Prefix for the ecmres namespace; create appends "ecm-data-model/" and the ID path to it.
     */
    private String msBaseURI = "";

    /**
     * Turtle text accumulated across create and addLinkToBuilding calls and read by store; msECMID
     * is the lower-cased code from the most recent create that found a template.
     */
    private String msContentsECM = "";
    private String msECMID = "";

    private static boolean mbPrintECMData = false;

    private static String msECMURI = "http://www.ecm-schema.example/schema/2017/01/energy-conservation-measures-model#";

    public ECMDataModelMgr(String asBaseURI) {
        msBaseURI = asBaseURI;
    }

    /**
     * Returns the whole held text, not just this call's block, or "" when no template is found; in
     * that case the held text is left untouched.
     */
    public String create(long alProjectID, long alIteration, long alScenarioID, long alBuildingID, String asMeasureCode,
                         String asBuildingSystem_URI, double afQuantity, String asQuantityUnits, boolean bAppend){
        StringBuilder contents = new StringBuilder();

        //a six-part code xxxx.xxxx.xxxx.xxxx.xxxx.xxxx keeps only its first five parts
        if (asMeasureCode.split("\\."). length == 6) {
            String[] ecmCodes = asMeasureCode.split("\\.");
            asMeasureCode = ecmCodes[0] + "." + ecmCodes[1] + "." + ecmCodes[2] + "." + ecmCodes[3] + "." + ecmCodes[4];
        }

        // Per-building namespace path, e.g. project 1, iteration 2, scenario 3, building 4 and
        // code X.Y give "1/2/3/4/x.y#". Every block redeclares @prefix ecmres, so each appended
        // block resolves its names against its own path.
        String lsModelIDsPath = alProjectID + "/" + alIteration + "/" + alScenarioID + "/" + alBuildingID + "/" + asMeasureCode.toLowerCase() + "#" ;

        InsCreatorLite.logInfo("ECM Data Model creator for " + asMeasureCode + " ecm and " + alBuildingID + " instance", true);

        Document ecm = ECMMgr.getXMLTemplate(asMeasureCode);
        if (ecm == null) {
            InsCreatorLite.logInfo("ECMDataModelMgr.create: error info path > " + lsModelIDsPath, true);
            InsCreatorLite.setError("ECMDataModelMgr.create", "Data from the ECM " + asMeasureCode + " couldn't be retrieved from the server." , 1);
            return "";
        }

        // Each value comes from the first element of that name anywhere in the template. A missing
        // element yields "" or 0, and numeric text that still fails to parse throws
        // NumberFormatException out of create.
        String name = lookForString(ecm, "ecm_name");
        long estimated_service_life = lookForLong(ecm, "estimated_service_life");
        float installation_cost = lookForFloat(ecm, "installation_cost");
        float maintenance_cost = lookForFloat(ecm, "maintenance_cost");
        float end_of_life_cost = lookForFloat(ecm, "end_of_life_cost ");
        float operational_cost = lookForFloat(ecm, "operational_cost ");
        float sale_price = lookForFloat(ecm, "sale_price ");
        float gwp_production_impact = lookForFloat(ecm, "gwp_-_production_impact_a1-3");
        float gwp_end_of_life_impact = lookForFloat(ecm, "gwp_-_end_of_life_impact_c1-4");
        float pec_production_impact = lookForFloat(ecm, "pec_-_production_impact_a1-3");
        float pec_end_of_life_impact = lookForFloat(ecm, "pec_-_end_of_life_impact_c1-4");

        msECMID = asMeasureCode.toLowerCase();

        // Keeps the part of the system URI before its first #, e.g. "base#b1" gives "base", for
        // the inst prefix.
        String lsSimModelInstancesUri = asBuildingSystem_URI.split("#")[0];
        // Units keep only the text after the last slash, e.g. ".../om-2/metre" gives "metre". With
        // no slash, lastIndexOf is -1 and the whole string stays; a trailing slash leaves "",
        // which is replaced below by no_units.
        String lsQuantityUnits = asQuantityUnits.substring(asQuantityUnits.lastIndexOf("/")+1, asQuantityUnits.length());

        if(lsQuantityUnits.equals("")){
            lsQuantityUnits = "no_units";
        }

        // The name goes through Jena's EscapeStr, so quotes or backslashes in it stay inside the
        // string literal. Impact nodes are named after their values, e.g. an impact of 12.5 gives
        // gwp_production_impact_12.5, so equal values within one namespace path name the same
        // node.
        contents.append(

                "@prefix ecm: <" + msECMURI + "> .\n" +
                        "@prefix ecmres: <" + msBaseURI + "ecm-data-model/" + lsModelIDsPath + "> .\n" +
                        "@prefix inst: <" + lsSimModelInstancesUri + "#> .\n" +
                        "@prefix mo: <http://www.ontology-of-units-of-measure.org/resource/om-2/> .\n" +
                        "@prefix rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> .\n" +
                        "@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> .\n" + "\n" +
                        "ecmres:" + msECMID + " a ecm:ECM ;\n" +
                        "\tecm:hasID \"" + asMeasureCode + "\";\n" +
                        "\tecm:hasName \"" + EscapeStr.stringEsc(name) + "\";\n" +
                        "\tecm:hasEstimatedServiceLife \"" + estimated_service_life + "\";\n" +
                        "\tecm:hasECM_Applied ecmres:ecm_applied_" + msECMID + "_" + alBuildingID + " ;\n" +
                        "\tecm:hasGWP_Impact ecmres:gwp_production_impact_" + gwp_production_impact + " ;\n" +
                        "\tecm:hasGWP_Impact ecmres:gwp_end_of_life_impact_" + gwp_end_of_life_impact + " ;\n" +
                        "\tecm:hasPEC_Impact ecmres:pec_production_impact_" + pec_production_impact + " ;\n" +
                        "\tecm:hasPEC_Impact ecmres:pec_end_of_life_impact_" + pec_end_of_life_impact + " ;\n" +
                        " \t.\n\n" +

                        "ecmres:ecm_applied_" + msECMID + "_" + alBuildingID + " a ecm:ECM_Applied ;\n" +
                        "\tecm:hasQuantity \"" + afQuantity + "\";\n" +
                        "\tecm:hasQuantityUnits mo:" + lsQuantityUnits + " ;\n" +
                        "\tecm:isAppliedIn <" + asBuildingSystem_URI + "> ;\n" +
                        "\tecm:isAppliedInID \"" +alBuildingID + "\" .\n" +
                        " \t\n\n" +

                        "ecmres:gwp_production_impact_" + gwp_production_impact + " a ecm:GWP_production_Impact ;\n" +
                        "\tecm:hasValue \"" + gwp_production_impact + "\".\n" +
                        "ecmres:gwp_end_of_life_impact_" + gwp_end_of_life_impact + " a ecm:GWP_end_of_life_Impact ;\n" +
                        "\tecm:hasValue \"" + gwp_end_of_life_impact+ "\".\n" +
                        " \t\n\n" +

                        "ecmres:pec_production_impact_" + pec_production_impact + " a ecm:PEC_production_Impact ;\n" +
                        "\tecm:hasValue \"" + pec_production_impact + "\".\n" +
                        "ecmres:pec_end_of_life_impact_" + pec_end_of_life_impact + " a ecm:PEC_end_of_life_Impact ;\n" +
                        "\tecm:hasValue \"" + pec_end_of_life_impact + "\".\n" +
                        " \t\n\n"
        );

        // A cost block is written only for a positive value, so a cost that is missing, "null" or
        // zero in the template produces no node; each cost node is also named after its value.
        if(installation_cost > 0){
            contents.append(
                    "ecmres:" + msECMID + "\t ecm:hasCost ecmres:cost_installation_" + installation_cost + " .\n" +
                            "ecmres:cost_installation_" + installation_cost + " a  ecm:Cost_Installation ;\n" +
                            "\tecm:hasValue \"" + installation_cost + "\";\n" +
                            " \t.\n\n"

            );
        }

        if(maintenance_cost > 0) {
            contents.append(
                    "ecmres:" + msECMID + "\t ecm:hasCost ecmres:cost_maintenance_" + maintenance_cost + " .\n" +
                            "ecmres:cost_maintenance_" + maintenance_cost + " a  ecm:Cost_Maintenance ;\n" +
                            "\tecm:hasValue \"" + maintenance_cost + "\";\n" +
                            " \t.\n\n"

            );

        }

        if(end_of_life_cost > 0) {
            contents.append(
                    "ecmres:" + msECMID + "\t ecm:hasCost ecmres:cost_endoflife_" + end_of_life_cost + " .\n" +
                            "ecmres:cost_endoflife_" + end_of_life_cost + " a  ecm:Cost_EndOfLife ;\n" +
                            "\tecm:hasValue \"" + end_of_life_cost + "\";\n" +
                            " \t.\n\n"
            );
        }

        if(operational_cost > 0) {
            contents.append(
                    "ecmres:" + msECMID + "\t ecm:hasCost ecmres:cost_operational_" + operational_cost + " .\n" +
                            "ecmres:cost_operational_" + operational_cost + " a  ecm:Cost_Operational ;\n" +
                            "\tecm:hasValue \"" + operational_cost + "\";\n" +
                            " \t.\n\n"

            );
        }

        if(sale_price > 0) {
            contents.append(
                    "ecmres:" + msECMID + "\t ecm:hasCost ecmres:cost_sales_" + sale_price + " .\n" +
                            "ecmres:cost_sales_" + sale_price + " a  ecm:Cost_Sales ;\n" +
                            "\tecm:hasValue \"" + sale_price + "\";\n" +
                            " \t.\n\n"

            );
        }

        // bAppend chooses between extending the held text and starting over with only this block.
        if(bAppend){
            msContentsECM = msContentsECM + contents.toString();
        }
        else {
            msContentsECM = contents.toString();
        }

        return msContentsECM;
    }

    public void addLinkToBuilding(String asObjectURI) {
        msContentsECM = msContentsECM + "ecmres:" + msECMID + " ecm:isAppliedIn <" + asObjectURI + "> .\n";
    }

    /**
     * Parses the held Turtle and writes it back out as Turtle. A parse error is a runtime
     * exception, so neither catch block handles it.
     * @return true if the file was written, false otherwise
     */
    public boolean store(String outputPath) {
        // A new model per call, so the file holds exactly the parsed held text; Jena writes it
        // back in its own Turtle layout, not the text as built.
        Model model = ModelFactory.createDefaultModel();

        try {
            model.read(new ByteArrayInputStream(msContentsECM.getBytes("UTF-8")), null, "TURTLE");
            // An output path that cannot be opened raises FileNotFoundException, an IOException,
            // and the method returns false.
            FileOutputStream fos = new FileOutputStream(new File(outputPath));

            model.write(fos, "TURTLE");
            fos.close();
            return true;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Spaces are removed before Long.parseLong, so "1 000" reads as 1000; a missing element gives
     * 0.
     */
    private long lookForLong(Document ecm, String asParameter) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {
            NodeList nodes = (NodeList) xPath.evaluate("//"+asParameter, ecm.getDocumentElement(), XPathConstants.NODESET);

            if (nodes.getLength() <= 0) {
                return 0L;
            }

            Element e = (Element) nodes.item(0);
            return Long.parseLong(e.getTextContent().replace(" ", ""));
        } catch (XPathExpressionException e1) {
           e1.printStackTrace();
           return 0L;
        }
    }

    private float lookForFloat(Document ecm, String asParameter) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {

            NodeList nodes = (NodeList) xPath.evaluate("//"+asParameter, ecm.getDocumentElement(), XPathConstants.NODESET);

            if(nodes.getLength() <= 0){
                return 0;
            }

            Element loNode = (Element) nodes.item(0);
            // Spaces are dropped and commas become dots, e.g. "1 234,5" becomes "1234.5"; text
            // containing "null" returns 0 before parsing.
            String lsValue = loNode.getTextContent().replace(" ", "").replaceAll(",",".");

            if (lsValue.contains("null")){
                return 0;
            }

            return Float.parseFloat(lsValue);
        } catch (XPathExpressionException e1) {
            e1.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the first matching element's text untrimmed; unlike the numeric lookups, it catches
     * every Exception and returns "".
     */
    private String lookForString(Document ecm, String asParameter) {
        XPath xPath = XPathFactory.newInstance().newXPath();
        try {

            NodeList nodes = (NodeList) xPath.evaluate("//"+asParameter, ecm.getDocumentElement(), XPathConstants.NODESET);

            if (nodes.getLength() <= 0 ){
                return "";
            }

            Element e = (Element) nodes.item(0);

            return e.getTextContent();
        } catch (Exception e1) {
            e1.printStackTrace();
            return "";
        }
    }
}
