/*
 * Applies a measure to a Jena RDF simulation model. For each roof slab whose vertex heights differ
 * and whose layer set holds no infrared transparent material, it places three new material layers
 * from a snippet file in front of the existing layers, and it sums those slabs' net areas. loadECM
 * stores the model, then loads and prepares the snippet, then calls addLayers. addLayers sets the
 * property and class fields that isAPitchedRoof, iterateVertexCoord and
 * includesTransparentMaterial read. New layers and materials take consecutive reference IDs from a
 * counter that starts at the caller's value. That counter is returned with the model, the total
 * area and an applied flag.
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

public class PA_RO_PI_IN {

    /**
     * Holds the two base URIs read from the simulation model; index 1 is the one used to rewrite
     * the snippet's subjects in addLayers.
     */
    private String[] masInstancesBaseUri = new String[2];

    private String msMeasureCode = "";


    /**
     * Next reference ID to hand out. It is -1 until loadECM copies the caller's value, then rises
     * by one for each new layer and material, and is returned in slot 0 of the result.
     */
    private long mlNextIDRefValue = -1;

    /**
     * When true, loadECM applies updateECMValues and removeXPathInfo to the snippet before its
     * prefixes are updated.
     */
    private boolean mbUseUpdatedXMLvalues = true;



    /**
     * Snippet model loaded from file; its triples are added to the simulation model once for each
     * new layer set.
     */
    private Model moModelOriginalSnippet;


    /**
     * Target model that every lookup and edit in this class works on; set by loadECM.
     */
    private Model moSimModelInstance = null;


    /**
     * These class and property fields are null until addLayers sets them. Jena's listStatements
     * treats a null predicate or object as matching anything, so the helper methods give their
     * intended results only after addLayers has run.
     */
    private Resource moRoofSlabClass = null;
    private Resource moIRTClass = null;

    private Property moMaterialLayerSetProperty = null;
    private Property moMaterialLayersProperty = null;
    private Property moLayerMaterialProperty = null;
    private Property moHasContents = null;
    private Property moHasNext = null;


    /**
     * Gates the optional logInfo calls inside addLayers; being static, it applies to every
     * instance.
     */
    private static boolean mbPrintInfo = false;



    /**
     * Returns null, after reporting through setError, when the model is null, the snippet cannot
     * be loaded or anything throws. A null alNextIDRefValue also ends here, since unboxing it
     * throws a NullPointerException that the catch reports.
     */
    public Object[] loadECM(Model aoSimModelInstance, String asSnippetsFilePath, Long alNextIDRefValue, String asMeasureCode){
        msMeasureCode = asMeasureCode;
        try {
            if (aoSimModelInstance==null) {
                InsCreatorLite.setError("loadECM", "(" + msMeasureCode + "): model is null", 1);
                return null;
            }


            // The base URIs are read first because the snippet's prefixes are rewritten to them at
            // the end of this block.
            masInstancesBaseUri = RDFMgr.extractBaseUri(aoSimModelInstance);
            mlNextIDRefValue = alNextIDRefValue;

            moSimModelInstance = aoSimModelInstance; //activem el model



            moModelOriginalSnippet = RDFMgr.loadModel(asSnippetsFilePath);
            if (moModelOriginalSnippet==null){
                InsCreatorLite.setError("loadECM", "the snippet file is not in the folder", 2);
                return null;
            }
            // The snippet's values are adjusted for asMeasureCode before its prefixes change and
            // before any of its triples reach the simulation model.
            if (mbUseUpdatedXMLvalues){
                RDFMgr.updateECMValues(moModelOriginalSnippet, asMeasureCode);
                RDFMgr.removeXPathInfo(moModelOriginalSnippet);
            }

            RDFMgr.updatePrefix(moModelOriginalSnippet, masInstancesBaseUri);

            // Everything addLayers does relies on the fields set above, so it must not run before
            // them.
            return addLayers();
        } catch (Exception e) {
            InsCreatorLite.setError("loadECM", "(" + msMeasureCode + "): errors during the application of the ECM"+e+" Stacktrace: "+Utils.getStackTrace(e), 3);
            return null;
        }
    }



    private Object[] addLayers(){
        //-----------//
        //Variabels //
        //-----------//
        List<Resource> llstLayerSetsProcessed = new ArrayList<Resource>();
        // Counts every roof slab statement visited, pitched or not. It also serves as the element
        // number in error messages and is passed to renameConcept.
        int liNumRoofSlabProcessed = 0;
        // Counts layer sets that actually had new layers linked in; it decides slot 5 of the
        // result.
        int liNumRoofSlabModified = 0;
        double ldSurface = 0.0f;
        // Sum of the net areas of pitched slabs without infrared transparent material. A slab
        // sharing an already processed layer set still adds its area.
        double ldSurfaceTotal = 0.0f;

        //Properties
        String[] laSimBldgSN = RDFMgr.getBuildingModelSN();
        String[] laSimResSN = RDFMgr.getResourcesGeometrySN();

        // Prefixes are initialised before the lookups below, which resolve names such as the list
        // namespace through the model.
        RDFMgr.initPrefixes(moSimModelInstance);

        moMaterialLayerSetProperty = (Property) RDFMgr.getNode(moSimModelInstance, laSimBldgSN,"materialLayerSet",false);
        moMaterialLayersProperty = (Property) RDFMgr.getNode(moSimModelInstance, laSimResSN,"materialLayers",false);
        moLayerMaterialProperty = (Property) RDFMgr.getNode(moSimModelInstance, laSimResSN,"layerMaterial",false);

        Property loSlabNetArea = (Property) RDFMgr.getNode(moSimModelInstance, laSimBldgSN, "slabNetArea",false);
        // hasNext and hasContents form the linked lists used both for vertex coordinates and for
        // material layer chains.
        moHasNext = moSimModelInstance.getProperty(moSimModelInstance.getNsPrefixURI("list"),"hasNext");
        moHasContents = moSimModelInstance.getProperty(moSimModelInstance.getNsPrefixURI("list"),"hasContents");

        //Classes
        moRoofSlabClass = (Resource) RDFMgr.getNode(moSimModelInstance,laSimBldgSN, "SimSlab_RoofSlab_RoofUnderAir", true);
        moIRTClass = (Resource) RDFMgr.getNode(moSimModelInstance,laSimResSN, "SimMaterial_OpaqueMaterial_InfraredTransparent",true);

        //----------------------//
        //Actualitza les capes //
        //---------------------//
        RDFMgr.updateSubjects(moModelOriginalSnippet, masInstancesBaseUri[1]);


        // Each rdf:type statement for the roof slab class yields one slab subject.
        StmtIterator loIterRoofSlabInstances = moSimModelInstance.listStatements(null, RDF.type,moRoofSlabClass);
        while(loIterRoofSlabInstances.hasNext()){
            liNumRoofSlabProcessed++;
            ldSurface = 0.0f;

            // Failures for one slab are caught inside the loop, so the remaining slabs are still
            // processed.
            try{
                Resource loSimRoofSlab = loIterRoofSlabInstances.next().getSubject();

                if (isAPitchedRoof(moSimModelInstance, loSimRoofSlab)){

                    // Only the first layer set statement of a slab is used; a slab with none is
                    // skipped without a message.
                    StmtIterator loIterIfcMaterialLayerSet = moSimModelInstance.listStatements(loSimRoofSlab, moMaterialLayerSetProperty,(RDFNode) null);
                    if (loIterIfcMaterialLayerSet.hasNext()){

                        Resource loResMaterialLayerSet = (Resource) loIterIfcMaterialLayerSet.next().getObject();

                        if (mbPrintInfo){
                            InsCreatorLite.logInfo(loResMaterialLayerSet.getLocalName()+ "(Slab:" + liNumRoofSlabProcessed + ")", true);
                        }

                        if(includesTransparentMaterial(loResMaterialLayerSet)){
                            if (mbPrintInfo){
                                InsCreatorLite.logInfo("instance of slab '"+ loSimRoofSlab.getLocalName() +"' includes a Infrared Transparent (IRT) material -> Application is discarded!", true);
                            }

                            // Skips the slab entirely, so neither its area nor any layers are
                            // added.
                            continue;
                        }

                        //Capturem la superfície del Roof Slab
                        StmtIterator loIterSlabRoofGrossArea = moSimModelInstance.listStatements(loSimRoofSlab, loSlabNetArea,(RDFNode) null);
                        // A slab without a net area keeps ldSurface at zero but can still be
                        // modified below.
                        if(loIterSlabRoofGrossArea.hasNext()){
                            RDFNode loObject = loIterSlabRoofGrossArea.next().getObject();
                            if (loObject.isLiteral()){
                                ldSurface = loObject.asLiteral().getDouble();
                                ldSurfaceTotal = ldSurfaceTotal + ldSurface;
                            }
                            else{ //El valor del objelte de la sentencia no és un literal
                                InsCreatorLite.setError("addLayers", "("+msMeasureCode+" - element: "+liNumRoofSlabProcessed+"): Expected surface value is not a literal", 1);
                            }
                        }
                        if (mbPrintInfo){
                            InsCreatorLite.logInfo("Roof slab instance: " + loSimRoofSlab.getLocalName() + " with surface: " + ldSurface, true);
                        }

                        //Li afegim a la llista de sostres de coberta d'edificis processats un nou sostre únicament si no s'ha processat encara el layer set que conté
                        if (!llstLayerSetsProcessed.contains(loResMaterialLayerSet)){

                            //Afegim a la llista de sostres pitched roof que tinguin instàncies de capes
                            //i de materials relacionats que no siguin IRT
                            llstLayerSetsProcessed.add(loResMaterialLayerSet);

                            //--- Addicions les noves capes ---

                            //Model sobre el graf del snippet original
                            Model loModelSnippetCopy = ModelFactory.createModelForGraph(moModelOriginalSnippet.getGraph());
                            //Afegim els nous continguts al model que ens passat com argument
                            moSimModelInstance.add(loModelSnippetCopy);


                            //Renomenem les instàncies afegides del snippet
                            Resource loMaterialLayers_List_MOD_1 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_PA_RO_PI_IN_1", liNumRoofSlabProcessed);
                            RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_PA_RO_PI_IN_2", liNumRoofSlabProcessed);
                            Resource loMaterialLayers_List_MOD_3 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "MaterialLayers_List_MOD_PA_RO_PI_IN_3", liNumRoofSlabProcessed);

                            Resource loSimMaterialLayer_MOD_1 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_RO_PI_IN_1", liNumRoofSlabProcessed);
                            Resource loSimMaterialLayer_MOD_2 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_RO_PI_IN_2", liNumRoofSlabProcessed);
                            Resource loSimMaterialLayer_MOD_3 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterialLayer_OpaqueMaterialLayer_Default_MOD_PA_RO_PI_IN_3", liNumRoofSlabProcessed);

                            Resource loSimMaterial_MOD_1 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterial_OpaqueMaterial_Default_MOD_PA_RO_PI_IN_1", liNumRoofSlabProcessed);
                            Resource loSimMaterial_MOD_2 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterial_OpaqueMaterial_Default_MOD_PA_RO_PI_IN_2", liNumRoofSlabProcessed);
                            Resource loSimMaterial_MOD_3 = RDFMgr.renameConcept(moSimModelInstance, masInstancesBaseUri, "SimMaterial_OpaqueMaterial_Default_MOD_PA_RO_PI_IN_3", liNumRoofSlabProcessed);

                            //--- Modifiquem el valor de l'atribut RefId(ID) de les noves capes i materials
                            RDFDatatype loDT = new XSDBaseStringType("ID");
                            RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_1, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
                            mlNextIDRefValue++;
                            RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_2, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
                            mlNextIDRefValue++;
                            RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_3, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
                            mlNextIDRefValue++;

                            RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_1, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
                            mlNextIDRefValue++;
                            RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_2, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
                            mlNextIDRefValue++;
                            RDFMgr.updateLiteral(moSimModelInstance, loSimMaterial_MOD_3, RDFMgr.getRefIDProp(moSimModelInstance), moSimModelInstance.createTypedLiteral("ID" + mlNextIDRefValue, loDT));
                            mlNextIDRefValue++;

                            //Asignem noms a les capes

                            RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_1, RDFMgr.materialLayerName(moSimModelInstance), moSimModelInstance.createLiteral("VCL LAYER-" + mlNextIDRefValue));
                            RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_2, RDFMgr.materialLayerName(moSimModelInstance), moSimModelInstance.createLiteral("INSULATION LAYER-" + mlNextIDRefValue));
                            RDFMgr.updateLiteral(moSimModelInstance, loSimMaterialLayer_MOD_3, RDFMgr.materialLayerName(moSimModelInstance), moSimModelInstance.createLiteral("FINISHING LAYER-" + mlNextIDRefValue));

                            //Connectem les tres noves capes davant de la llista de capes original

                            //Trobem la primera capa que es connecta a continuació de les tres noves
                            StmtIterator loIterFirstMaterialLayer_List = moSimModelInstance.listStatements(loResMaterialLayerSet, moMaterialLayersProperty,(RDFNode) null);
                            if(loIterFirstMaterialLayer_List.hasNext()){
                                Statement lstLink = loIterFirstMaterialLayer_List.next();
                                Resource loMaterialLayers_List_MOD_4 = (Resource) lstLink.getObject();

                                //Esborrem la connexió
                                moSimModelInstance.remove(lstLink);

                                //Estableixem les noves connexions
                                Statement loState1 = moSimModelInstance.createStatement(loResMaterialLayerSet,moMaterialLayersProperty,loMaterialLayers_List_MOD_1);
                                moSimModelInstance.add(loState1);
                                // Links the new third list node to the old head, so the three new
                                // layers come before the original ones.
                                Statement loState2 = moSimModelInstance.createStatement(loMaterialLayers_List_MOD_3,moHasNext,loMaterialLayers_List_MOD_4);
                                moSimModelInstance.add(loState2);

                                liNumRoofSlabModified++;
                            }
                            else{
                                // The snippet triples and IDs have already been added by this
                                // point, but the set is not counted as modified.
                                InsCreatorLite.setError("addLayers", "("+msMeasureCode+" - element: "+liNumRoofSlabProcessed+"): the first material layer to be connected after the third new material layers has not found.", 2);
                            }


                        }//if (!llstLayerSetsProcessed.contains(loResMaterialLayerSet))
                    }

                }//if (isAPitchedRoof(moSimModelInstance, loSimRoofSlab))
            }
            catch (Exception e){
                InsCreatorLite.setError("addLayers", "("+msMeasureCode+" - element: "+liNumRoofSlabProcessed+"): "+e+" Stacktrace: "+Utils.getStackTrace(e), 3);
            }

        }

        // Logged whatever the value of mbPrintInfo.
        InsCreatorLite.logInfo("Num roof slabs processed: "+liNumRoofSlabProcessed+" and total surface: "+ldSurfaceTotal, true);

        // The slots hold the next free ID, the updated model, the total area, its unit URI, a
        // constant 1, and 1 or 0 depending on whether any layer set was relinked.
        Object[] loInfoModel = new Object[6];

        loInfoModel[0] = mlNextIDRefValue;
        loInfoModel[1] = moSimModelInstance;
        loInfoModel[2] = ldSurfaceTotal; //el valor de la mesura
        loInfoModel[3] = "http://www.ontology-of-units-of-measure.org/resource/om-2/squareMetre"; //la URI de la unitat de mesura, string.
        loInfoModel[4] = 1;

        // Zero covers several cases: no roof slabs, no pitched ones, only slabs with infrared
        // transparent material, or no head node found.
        if (liNumRoofSlabModified>0){
            loInfoModel[5] = 1;
        }
        else{
            InsCreatorLite.logInfo(msMeasureCode + " measure has not been applied because there are no pitched roofs in the building. Right?", true);
            loInfoModel[5] = 0;
        }

        return loInfoModel;
    }


    /**
     * Reads the Z coordinates from the slab's vertex list and compares them exactly. For example,
     * 3.0, 3.0, 3.5 is pitched, while four values of 3.0 are flat. Returns false when the vertex
     * property is missing or any exception is thrown.
     */
    private boolean isAPitchedRoof(Model aoModel, Resource aoSimRoofSlab){
        try{
            //simbldg:simSlab_Vertex_1_120_Z_Coord
            Property loSimSlab_Vertex_1_120_Z_Coord = aoModel.getProperty(aoModel.getNsPrefixURI("simbldg"),"simSlab_Vertex_1_120_Z_Coord");

            ArrayList<Float> llstVerticesZ = null;

            // Slabs without the vertex property are treated as not pitched.
            StmtIterator loter1 = aoModel.listStatements(aoSimRoofSlab, loSimSlab_Vertex_1_120_Z_Coord,(RDFNode) null);
            if (!loter1.hasNext()){
                return false;
            }

            Resource loPointSetStartInstance = (Resource) loter1.next().getObject();

            // With fewer than three values, one of the get calls throws, and the catch reports it
            // and returns false.
            llstVerticesZ = iterateVertexCoord(aoModel, loPointSetStartInstance);
            float v1 = llstVerticesZ.get(0);
            float v2 = llstVerticesZ.get(1);
            float v3 = llstVerticesZ.get(2);

            // With three or four values, any difference between them means pitched. With any other
            // count the slab is not pitched.
            if (llstVerticesZ.size()==3){
                if (v1==v2 && v1==v3) {//el sostre no està inclinat
                    return false;
                }
                else{
                    return true;
                }
            }
            else{
                if(llstVerticesZ.size()!=4) return false;

                float v4 = llstVerticesZ.get(3);
                if (v1==v2 && v1==v3 && v1==v4) {//el sostre no està inclinat
                    return false;
                }
            }




            // Reached only with four values that are not all equal.
            return true;
        } catch (Exception e) {
            InsCreatorLite.setError("isAPitchedRoof", "("+msMeasureCode+" - element: "+aoSimRoofSlab.getLocalName()+"): "+e+" Stacktrace: "+Utils.getStackTrace(e), 3);
            return false;
        }


    }

    /**
     * Reads the first value as a double narrowed to float, then collects the rest through
     * iterateVertexCoord, so only the head is read with getDouble.
     */
    public ArrayList<Float> iterateDoubleList(Model aoModel, Resource aoDoubleList) {
        ArrayList<Float> llstVertices = new ArrayList<Float>();

        // Only the first hasContents and the first hasNext of each node are followed. A node
        // without contents adds nothing, but its successors are still read.
        StmtIterator loter1 = aoModel.listStatements(aoDoubleList, moHasContents,(RDFNode) null);
        if (loter1.hasNext()){
            llstVertices.add((float)loter1.next().getObject().asLiteral().getDouble());
        }

        StmtIterator loter2 = aoModel.listStatements(aoDoubleList, moHasNext,(RDFNode) null);
        if (loter2.hasNext()){
            llstVertices.addAll(iterateVertexCoord(aoModel, (Resource) loter2.next().getObject()));
        }

        return llstVertices;
    }


    /**
     * Recurses once per list node and returns the values in list order. For example, a chain with
     * contents 1, 2, 3 yields [1.0, 2.0, 3.0], and a node without hasNext ends the chain.
     */
    public ArrayList<Float> iterateVertexCoord(Model aoModel, Resource aoDoubleList) {
        ArrayList<Float> llstVertices = new ArrayList<Float>();

        StmtIterator loter1 = aoModel.listStatements(aoDoubleList, moHasContents,(RDFNode) null);
        if (loter1.hasNext()){
            llstVertices.add(loter1.next().getObject().asLiteral().getFloat());
        }

        StmtIterator loter2 = aoModel.listStatements(aoDoubleList, moHasNext,(RDFNode) null);
        if (loter2.hasNext()){
            llstVertices.addAll(iterateVertexCoord(aoModel, (Resource) loter2.next().getObject()));
        }

        return llstVertices;
    }


    /**
     * Walks the layer chain from the layer set's materialLayers head through hasNext and returns
     * true at the first layer whose material has the infrared transparent type. A set without a
     * head, or a chain where no layer matches, gives false.
     */
    private boolean includesTransparentMaterial(Resource aoResMaterialLayerSet) {

        StmtIterator loIterMaterialLayers = moSimModelInstance.listStatements(aoResMaterialLayerSet, moMaterialLayersProperty,(RDFNode) null);
        if(loIterMaterialLayers.hasNext()){
            Resource loMaterialLayersNode = (Resource) loIterMaterialLayers.next().getObject();

            while(loMaterialLayersNode!=null){
                if (hasInfraredTransparentMaterial(loMaterialLayersNode)){
                    return true;
                }

                StmtIterator loNextMaterialLayersNode = moSimModelInstance.listStatements(loMaterialLayersNode, moHasNext,(RDFNode) null);
                if(loNextMaterialLayersNode.hasNext()) {
                    loMaterialLayersNode = (Resource) loNextMaterialLayersNode.next().getObject();
                }
                else{
                    break;
                }
            }

            return false;
        }
        else{
            return false;
        }
    }

    /**
     * Follows the list node to its layer via hasContents, then the layer to its material via
     * layerMaterial, then looks for an rdf:type statement to the infrared transparent class. Any
     * missing link gives false.
     */
    private boolean hasInfraredTransparentMaterial(Resource aoMaterialLayersNode) {
        StmtIterator loHasContentsIter = moSimModelInstance.listStatements(aoMaterialLayersNode, moHasContents, (RDFNode) null);
        if(loHasContentsIter.hasNext()) {
            Resource loSimMaterialLayer = (Resource) loHasContentsIter.next().getObject();

            StmtIterator loIterSimMaterialLayer = moSimModelInstance.listStatements(loSimMaterialLayer, moLayerMaterialProperty,(RDFNode) null);
            if (loIterSimMaterialLayer.hasNext()){
                Resource loSimMaterial = (Resource) loIterSimMaterialLayer.next().getObject();
                // Matches an rdf:type statement as the model lists it, checking only the first
                // layerMaterial and hasContents found.
                StmtIterator loIRTInstance =  moSimModelInstance.listStatements(loSimMaterial, RDF.type, moIRTClass);
                if (loIRTInstance.hasNext()){//l'instància és un hijo també de IRT
                    return true;
                }
                else{
                    return false;
                }
            }
            else{
                return false;
            }

        }
        else{
            return false;
        }
    }

}
