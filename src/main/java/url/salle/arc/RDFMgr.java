/*
 * Static helpers over Apache Jena models: they load, read and save RDF graphs, look up and rebind
 * namespace prefixes, rename URIs, rewrite literal values and delete groups of triples. A checker
 * compares a model against an OWL ontology using Jena and the HermiT reasoner. All state sits in
 * static fields: a running ID counter, set by loadInstance, updateLastRDFIDNumner or
 * updateLastRefIDNumber and advanced by getNextIDRef and getNextIDRefValue. Prefix and XPath
 * settings must be filled by their setters before the getters that read them are called. ECM
 * snippets pass through updateECMValues, which fetches XML templates, evaluates the XPath
 * expressions stored on each instance and writes typed literals back through updateLiteral.
 */
package url.salle.arc;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.TypeMapper;
import org.apache.jena.datatypes.xsd.XSDDatatype;
import org.apache.jena.ontology.OntClass;
import org.apache.jena.ontology.OntModel;
import org.apache.jena.ontology.OntModelSpec;
import org.apache.jena.ontology.OntProperty;
import org.apache.jena.ontology.OntResource;
import org.apache.jena.ontology.UnionClass;
import org.apache.jena.rdf.model.Literal;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.NodeIterator;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.ResIterator;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.rdf.model.StmtIterator;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.riot.RDFFormat;
import org.apache.jena.util.FileManager;
import org.apache.jena.util.ResourceUtils;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.XSD;
import org.semanticweb.HermiT.Configuration;
import org.semanticweb.HermiT.Reasoner;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.reasoner.InferenceType;
import org.semanticweb.owlapi.reasoner.NodeSet;
import org.semanticweb.owlapi.reasoner.OWLReasoner;
import org.w3c.dom.Document;

/**
 * Apart from the empty constructor every member is static, so all callers in the process share one
 * ID counter, one set of prefix settings and one set of checker state.
 */
public class RDFMgr  {
    //last RDF id used for instances
    private static long mlLastRDFID = -1;
  
    
    //ontology checker and reasoner
    private static OWLReasoner moReasoner = null;
    /**
     * Together with moReasoner above, this is built by checkCompliesWithOntology.
     * checkInstanceWithProperties reads both, so it works only after a checker run has set them.
     */
    private static OWLDataFactory moFactory = null;
    
    /**
     * Class-level triples (subject class, property, object class) already checked in the current
     * ontology check. isNewStatement uses it to skip combinations already seen, and it is reset
     * before each object-property pass.
     */
    private static ArrayList<Statement> mlstProcessedStatements=null;
    /**
     * Statements queued by removeRelationsMainInstance and deleteNodeList. Nothing is removed
     * until the queue is complete, so no model iterator is changed while it is open.
     */
    private static ArrayList<Statement> mlstTriplesToBeDeleted=null;

    /**
     * Maps prefix name to namespace URI. The get...SN methods read it directly, so
     * setSimModelPrefixes must run before them or they throw a NullPointerException on the null
     * map.
     */
    private static Map<String, String> mlstSimModelPrefixes=null;
    
    /**
     * Full predicate URI holding XPath expressions on ECM snippet instances.
     * updateECMValuesFromDoc matches predicates against it exactly, and removeXPathInfo also
     * derives a namespace from the text before its first '#'.
     */
    private static String msXpathPropertyUri="";
    /**
     * Second predicate whose triples removeXPathInfo deletes. Its prefix binding is left alone.
     */
    private static String msXpathPropertyScheduleUri="";
    
    /**
     * {prefix, namespace} pair returned by extractBaseUri when no subject is typed with a class
     * whose local name is SimBuilding_Building_Default.
     */
    private static  String[] maInstanceUri=null;
 
    
    public RDFMgr() {
    }
    
    /**
     * Load a RDF model
     * @param asModelFilePath
     * @return the RDF model or null if the file was not found
     */
    public static Model loadInstance(String asModelFilePath) {
        Model loModel=null;
        try {
            // RDFDataMgr picks the syntax from the file extension. If reading fails, control jumps
            // to the catch before the counter line, so the counter keeps its previous value.
            loModel =  RDFDataMgr.loadModel(asModelFilePath);
            
            //update last RDF id value
            mlLastRDFID = getLastRDFIDNumber(loModel);
            
        } catch (Exception e) {
            // The error is logged at level 1 and the method still returns, with null, so callers
            // must test the result.
            InsCreatorLite.setError("loadInstance", e.toString()+" "+"Stacktrace: "+Utils.getStackTrace(e), 1);
            e.printStackTrace();
        } 
        return loModel;
    }
    
    /**
     * Read a RDF model
     * @param asMappingsFilePath
     * @return the RDF model or null if the file was not found
     */
    public static Model readModel(String asMappingsFilePath) {
        Model loModel=null;

        try {
            // In JAR mode the path is a classpath resource and is always parsed as Turtle.
            // Otherwise it is a file path, and the syntax comes from its extension.
            if (InsCreatorLite.detectJARMode()) {
                // A missing resource yields a null stream. The reader constructor then throws, the
                // catch logs it, and the method returns null.
                InputStream loIS = ConfigIC.class.getResourceAsStream(asMappingsFilePath);
                try (BufferedReader br = new BufferedReader(new InputStreamReader(loIS))) {
                    loModel = ModelFactory.createDefaultModel();
                    loModel.read(br,null, "TTL");
                }
            } else {
                // This branch returns at once and bypasses loModel. A missing or unreadable file
                // still ends in the catch below.
                return RDFDataMgr.loadModel(asMappingsFilePath);
            }
        } catch (Exception e) {
            InsCreatorLite.setError("readModel", e.toString()+" "+"Stacktrace: "+Utils.getStackTrace(e), 1);
            e.printStackTrace();
        } 
        return loModel;
      }
    
    /**
     * Read a RDF model from the resources folder inside the jar
     * @param asMappingsFilePath
     * @return the RDF schema model or null if the file was not found
     */
    public static Model readResourceModel(String asMappingsFilePath) {
        try {
            // The path is resolved through the class ConfigIC. A leading '/' makes it absolute on
            // the classpath, and without it the path is relative to that class's package.
            InputStream loIS = ConfigIC.class.getResourceAsStream(asMappingsFilePath);
            // try-with-resources closes the reader, and through it the stream, whether parsing
            // succeeds or throws.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(loIS))) {
                Model loModel = ModelFactory.createDefaultModel();
                loModel.read(br,null, "TTL");
                return loModel;
            }

        } catch (Exception e) {
            InsCreatorLite.setError("readResourceModel", e.toString()+" "+"Stacktrace: "+Utils.getStackTrace(e), 1);
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Sets the counter to one past the highest refId found in the model. A model with refIds 3 and
     * 7 gives 8, one with none gives 0, and a null model gives -1.
     */
    public static void updateLastRDFIDNumner(Model loModel) {
        mlLastRDFID = getLastRDFIDNumber(loModel);
    }
    
    /**
     * Overwrites the counter directly. With value 8, the next getNextIDRef returns ID9 and the
     * next getNextIDRefValue returns 8.
     */
    public static void updateLastRefIDNumber(long aiNewValue) {
        mlLastRDFID = aiNewValue;
    }
    
    /**
     * Must be set before updateECMValuesFromDoc or removeXPathInfo run, since both read it.
     */
    public static void setXPathPropertyUri(String asXpathPropertyUri) {
        msXpathPropertyUri=asXpathPropertyUri;
    }
    
    public static void setXPathPropertyScheduleUri(String asXpathPropertyUri) {
        msXpathPropertyScheduleUri=asXpathPropertyUri;
    }
    
    /**
     * The map is stored as given, not copied, so later changes to it by the caller show up in the
     * get...SN results.
     */
    public static void setSimModelPrefixes(Map<String, String> alstSimModelPrefixes) {
        mlstSimModelPrefixes=alstSimModelPrefixes;
    }

    public static void setInstanceUri(String[] aaInstanceUri) {
        maInstanceUri=aaInstanceUri;
    }
    
    /**
     * Each get...SN method returns {prefix name, namespace URI} for one fixed prefix. The URI is
     * null when the configured map lacks that prefix.
     */
    public static String[] getBuildingModelSN() {
        return new String[] {"simbldg", mlstSimModelPrefixes.get("simbldg")};
    }
    
    
    public static String[] getResourcesSN() {
        return new String[] {"simres", mlstSimModelPrefixes.get("simres")};
    }
     
    public static String[] getMepSN() {
        return new String[] {"simmep", mlstSimModelPrefixes.get("simmep")};
    }
    
    public static String[] getModelSN() {
        return new String[] {"model", mlstSimModelPrefixes.get("model")};
    }
    
     public static String[] getResourcesGeometrySN() {
        return new String[] {"simgeom", mlstSimModelPrefixes.get("simgeom")};
    }

     public static String[] getSimCoreSN() {
        return new String[] {"simcore", mlstSimModelPrefixes.get("simcore")};
    }

    
  
    
    /**
     * Load a RDF model
     * @param asModelFilePath
     * @return the RDF model or null if the file was not found
     */
    public static Model loadModel(String asModelFilePath) {
        // Unlike loadInstance, this leaves the ID counter unchanged.
        try {
            return RDFDataMgr.loadModel(asModelFilePath);
        } catch (Exception e) {
            InsCreatorLite.setError("loadModel", "error loading "+asModelFilePath+" "+ e.toString()+" "+"Stacktrace: "+Utils.getStackTrace(e), 1);
            e.printStackTrace();
        } 
        return null;
    }
    
    /**
     * Create a RDF model from text content
     * @param asContent
     * @return the RDF model or null if the content could not be read
     */
    public static Model createModel(String asContent) {
        try {
            Model loModel = ModelFactory.createDefaultModel();
            // Text is encoded as UTF-8 and parsed as Turtle. Only an encoding failure is caught; a
            // Turtle syntax error is a runtime exception from Jena and propagates out of this
            // method.
            loModel.read(new ByteArrayInputStream(asContent.getBytes("UTF-8")),null, "TURTLE");
            
            return loModel;
            
        } catch (UnsupportedEncodingException e) {
            InsCreatorLite.setError("createModel", e.toString()+" "+"Stacktrace: "+Utils.getStackTrace(e), 1);
            e.printStackTrace();
        } 
        return null;
    }
 
    /**
     * return a list of ECM mappings
     * @param asMappingsFilePath
     * @return the list of ECM names and paths to XML templates
     */
    public static Map<String, String> getMappings(String asMappingsFilePath, boolean abShowExtraInfo) {
         
        Model loModel = null;
        // Same source choice as readModel: a classpath resource in JAR mode, a file otherwise.
        if (InsCreatorLite.detectJARMode()) {
            if(abShowExtraInfo) InsCreatorLite.logInfo("\nReading TTL file > Path:"+asMappingsFilePath,true);
            loModel=readResourceModel(asMappingsFilePath);
        }
        else
        {
            File file = new File(asMappingsFilePath);
            // No catch surrounds this call, so a missing file throws out of the method and never
            // reaches the not-found branch below.
            loModel = RDFDataMgr.loadModel(file.getAbsolutePath());
        }


        if(loModel!=null){
            Map<String, String> loCodeECMsSnippetFiles = new HashMap();

            // Both predicates are built in the namespace bound to prefix map in the mapping file.
            // If that prefix is absent, the concatenation yields URIs beginning with the text null
            // and nothing matches.
            String lsUri = getPrefixUri(loModel,"map");
            Property loHasECM = loModel.createProperty(lsUri+"hasECM");
            Property loHasSnippet = loModel.createProperty(lsUri+"hasSnippet");
            
            // Every subject in the file must carry both hasECM and hasSnippet, because next() is
            // called without a hasNext check.
            ResIterator loResIter=loModel.listSubjects();
            while (loResIter.hasNext()){
                Resource loRes =loResIter.next();
                StmtIterator loIterInstance = loModel.listStatements(loRes,loHasECM,(RDFNode)null); 
                String lsHasECM = loIterInstance.next().getObject().toString();
                loIterInstance = loModel.listStatements(loRes,loHasSnippet,(RDFNode)null); 
                String lsHasSnippet = loIterInstance.next().getObject().toString();
                // The key is the hasECM value and the value is the hasSnippet value, both as
                // RDFNode.toString. If two subjects share an ECM, the one iterated last wins.
                loCodeECMsSnippetFiles.put(lsHasECM, lsHasSnippet);
            }
            return loCodeECMsSnippetFiles;
        } else {
            InsCreatorLite.setError("getMappings", "mapping file not found", 1);
        }
        
        return null;
    }
    

    /**
     * return a list of ECM mappings
     * @param asMappingsFilePath
     * @param asMapProp1
     * @param asMapProp2
     * @param abShowExtraInfo
     * @return the values of asMapProp2 grouped by the value of asMapProp1
     */
    public static Map<String, ArrayList<String>> getMappings(String asMappingsFilePath, String asMapProp1, String asMapProp2, boolean abShowExtraInfo) {
        try {
            Model loModel=null;
            if (InsCreatorLite.detectJARMode()) {
                if(abShowExtraInfo) InsCreatorLite.logInfo("\nReading TTL file > Path:"+asMappingsFilePath,true);
                loModel=readResourceModel(asMappingsFilePath);
            }else{
                File file = new File(asMappingsFilePath);
                loModel = RDFDataMgr.loadModel(file.getAbsolutePath());
            }


            if(loModel!=null){
                Map<String, ArrayList<String>> llstMappings = new HashMap();

                String lsUri = getPrefixUri(loModel,"map");
                // Both names are local names appended to the map prefix namespace, as in the
                // two-argument overload.
                Property loProp1 = loModel.createProperty(lsUri+asMapProp1);
                Property loProp2 = loModel.createProperty(lsUri+asMapProp2);

                ResIterator loResIter=loModel.listSubjects();
                while (loResIter.hasNext()){
                    Resource loRes =loResIter.next();
                    StmtIterator loIterInstance = loModel.listStatements(loRes,loProp1,(RDFNode)null); 

                    // Only the first asMapProp1 value of each subject becomes the key. A subject
                    // without one throws here, and the catch below turns that into a level-2 error
                    // and a null result.
                    String lsProp1 = loIterInstance.next().getObject().toString();
                    loIterInstance = loModel.listStatements(loRes,loProp2,(RDFNode)null); 

                    // Every asMapProp2 value is appended, and values build up across subjects
                    // sharing a key. Example: subject A with key E1 and values c1, c2, and subject
                    // B with key E1 and value c3, give E1 -> c1, c2, c3 in iteration order.
                    // Duplicates are kept.
                    while (loIterInstance.hasNext()) {
                        String lsProp2 = loIterInstance.next().getObject().toString();

                        if (llstMappings.containsKey(lsProp1)) {
                            ArrayList<String> llstClasses = llstMappings.get(lsProp1);
                            llstClasses.add(lsProp2);
                            llstMappings.put(lsProp1, llstClasses);
                        } else {
                            // Anonymous ArrayList subclass whose initializer adds the first value.
                            // It can capture lsProp2 because that variable is effectively final
                            // within each loop pass.
                            llstMappings.put(lsProp1, new ArrayList<String>(){{
                                add(lsProp2);
                            }});
                        }
                    }
                }
                return llstMappings;
            } else {

                InsCreatorLite.setError("getMappings", "mapping file not found.", 1);
            }
        } catch(Exception e) {
            InsCreatorLite.setError("getMappings", "mapping > "+e+" "+"Stacktrace: "+Utils.getStackTrace(e), 2);
        } 

        return null;  
    }

    
    /**
     * Extract the namespace of the first resource whose URI contains asURI
     * @param aoModel
     * @param asURI
     * @return the prefix and the URI for instances
     */
    public static String[] extractInstanceUri(Model aoModel, String asURI) {
        String[] laUriAndPrefix = new String[2];

        try {
            Statement loState;
            // Statements are scanned in model order. The method returns the namespace of the first
            // named subject, or failing that the first named object, whose full URI contains asURI
            // anywhere. The prefix slot is null when no prefix is bound to that namespace.
            StmtIterator loIterInstance = aoModel.listStatements();
            while (loIterInstance.hasNext()){
                loState = loIterInstance.next();
                Resource loResSubject = loState.getSubject();
                // The subject is tested first; the object of the same statement is considered only
                // when the subject does not match.
                if (!loResSubject.isAnon() && loResSubject.getURI().contains(asURI)) {
                    laUriAndPrefix[0]=aoModel.getNsURIPrefix(loResSubject.getNameSpace());
                    laUriAndPrefix[1]=loResSubject.getNameSpace();
                    return laUriAndPrefix;
                } else if(loState.getObject().isResource() && !loState.getObject().isAnon()) {
                    Resource loResObject = (Resource)loState.getObject();
                    if (loResObject.getURI().contains(asURI)) {
                        laUriAndPrefix[0]=aoModel.getNsURIPrefix(loResObject.getNameSpace());
                        laUriAndPrefix[1]=loResObject.getNameSpace();
                        return laUriAndPrefix;
                    }
                }
            } 
        } catch (Exception e) {
            InsCreatorLite.setError("getMappings", e+" "+"Stacktrace: "+Utils.getStackTrace(e), 1);
            e.printStackTrace();
        }
        
        // With no match, or after an exception, both slots are still null.
        return laUriAndPrefix;
    }
  
    /**
     * Extract the base URI
     * Obtain the URI from the building instance of class "SimBuilding_Building_Default"
     * @param aoSimModelInstance
     * @return the prefix and the URI for instances
     */
    public static String[] extractBaseUri(Model aoSimModelInstance) {
        String[] lsUriAndPrefix = new String[2];

        try {
            // Every rdf:type object is cast to Resource. A literal type value would throw, and the
            // catch then returns the pair as it stands.
            StmtIterator loIterInstance = aoSimModelInstance.listStatements(null, RDF.type, (RDFNode)null);
            while (loIterInstance.hasNext()){
                Statement loState = loIterInstance.next();
                Resource loResObject = (Resource)loState.getObject();

                // The class is matched by local name only, in any namespace. The namespace
                // returned is the instance's own, not the class's.
                if (loResObject.getLocalName().equals("SimBuilding_Building_Default")) {
                    Resource loResSubject = loState.getSubject();
                    lsUriAndPrefix[0]=aoSimModelInstance.getNsURIPrefix(loResSubject.getNameSpace());
                    lsUriAndPrefix[1]=loResSubject.getNameSpace();
                    return lsUriAndPrefix;
                }
            } 
            
            // The configured pair is used only when nothing matched. Without it set, the caller
            // gets {null, null}.
            if(lsUriAndPrefix[0]==null && maInstanceUri!=null) {
                return maInstanceUri;
            }
            return lsUriAndPrefix;
            
        } catch (Exception e) {
            e.printStackTrace();
            InsCreatorLite.setError("extractBaseUri", e+" "+"Stacktrace: "+Utils.getStackTrace(e), 1);
            return lsUriAndPrefix;
        }
    }

    /**
    * Create a node for a class or a property with a given URI and name (concept)
    * @param aoModel  
    * @param asConceptName 
    * @param lbIsClassNode
    * @return String 
    */
    public static String createNode(Model aoModel, String asConceptName, String[] asPrefix, boolean lbIsClassNode) {
        // The prefix is bound first, replacing any earlier URI for that prefix name.
        // createResource and createProperty then only make node objects; they add no triple, so
        // the statements of the model are unchanged.
        aoModel.setNsPrefix(asPrefix[0], asPrefix[1]);

        if (lbIsClassNode) {
            aoModel.createResource(asPrefix[1] + asConceptName);
        } else {
            aoModel.createProperty(asPrefix[1] + asConceptName);
        }
        
       // Returns the prefix name, so getNode can look the namespace up again through
       // getNsPrefixURI.
       return asPrefix[0];
    }
    
    public static String getPrefixUri(Model aoModel, String asPrefix){
        // Null when the prefix is not bound.
        return aoModel.getNsPrefixURI(asPrefix);
    }
    
    /**
    * Add nsPrefix into the RDF Model
    * @param aoModel  
    * @param asPrefix 
    * @param asUri
    */
    public static void addPrefix(Model aoModel, String asPrefix, String asUri){
        aoModel.setNsPrefix(asPrefix, asUri);
    }
    
    /**
    * Return the prefix of the URI for a property
    * @param aoModel  
    * @param asPropertyLocalName
    * @return String 
    */
    public static String getPrefixFromProperty(Model aoModel, String asPropertyLocalName){
        Property loProp;
        String lsPrefix="";
      
        if(aoModel!=null) {
            // Finds the first predicate whose URI contains the name anywhere, not only as its
            // local name, then the first prefix whose namespace occurs inside that URI. Example:
            // searching refId also matches a predicate ending in refIdx. If no prefix fits,
            // scanning goes on with later statements.
            StmtIterator loIterInstance = aoModel.listStatements();
            
            while(loIterInstance.hasNext()){
                Statement loStatement=loIterInstance.next();
                loProp=loStatement.getPredicate();

                if (loProp.getURI().contains(asPropertyLocalName)) {
                     Map<String,String> loPrefixesList = aoModel.getNsPrefixMap();
                    for (Map.Entry<String, String> entry : loPrefixesList.entrySet()) {
                        if (loProp.getURI().contains(entry.getValue())) {
                            return entry.getKey();
                        }
                    }
                }
            }
        } 
        
        // An empty string, not null, means not found; getNode tests for exactly that.
        return lsPrefix;
    }
    
    /**
    * Return the prefix of the URI for a class
    * @param aoModel  
    * @param asSubjectLocalName
    * @return String 
    */
    public static String getPrefixFromClass(Model aoModel, String asSubjectLocalName){
        String lsPrefix="";
        
        if(aoModel!=null) {
            // Only classes used as rdf:type objects are visible here, so a class declared but
            // never instantiated is not found. Each object is compared by local name, and the
            // prefix chosen depends on the iteration order of the prefix map.
            StmtIterator loIterInstance = aoModel.listStatements(null, RDF.type, (RDFNode)null);

            while(loIterInstance.hasNext()){
                Resource loRes =(Resource)loIterInstance.next().getObject();

                if (loRes.getLocalName().equals(asSubjectLocalName)) {
                    String lsUri = loRes.getURI();
                    
                    Map<String,String> loPrefixesList = aoModel.getNsPrefixMap();
                    for (Map.Entry<String, String> entry : loPrefixesList.entrySet()) {
                        if (lsUri.contains(entry.getValue())) {
                            return entry.getKey();
                        }
                    }
                }
            }
        } 
        
        return lsPrefix;
    }
    
    /**
    * Return the URI for a class
    * @param aoModel  
    * @param asSubjectLocalName
    * @return String 
    */
    public static String getUriFromClass(Model aoModel, String asSubjectLocalName){
        String lsPrefix="";
        
        if(aoModel!=null) {
            StmtIterator loIterInstance = aoModel.listStatements(null, RDF.type, (RDFNode)null);

            while(loIterInstance.hasNext()){
                Resource loRes =(Resource)loIterInstance.next().getObject();

                // Returns the full URI of the first type that matches by local name. When the same
                // name exists in two namespaces, whichever typed statement comes first decides.
                if (loRes.getLocalName().equals(asSubjectLocalName)) {
                    return loRes.getURI();
                }
            }
        }
        
        // Empty string when no instance of such a class exists.
        return lsPrefix;
    }
    
      /**
    * Update the prefix and resources
    * @param aoModel  
    * @param asPrefix 
    * @param asOldURI 
    * @param asNewUri
    * @return false if the model could not be updated
    */
    public static boolean updatePrefix(Model aoModel, String asPrefix, String asOldURI, String asNewUri){
        String lsResult="";
        
        if(aoModel!=null) {
            Map<String,String> loPrefixesList1 = aoModel.getNsPrefixMap();
            for (Map.Entry<String, String> entry : loPrefixesList1.entrySet()) {
             
                // Acts only when asPrefix is already bound. An unbound prefix leaves the model
                // untouched and still returns true.
                if (entry.getKey().toString().equals(asPrefix)) {
                   aoModel.setNsPrefix(asPrefix, asNewUri);
                   // If updateModel fails, false is returned, but the prefix has already been
                   // rebound at this point.
                   if (!updateModel(aoModel, asOldURI, asNewUri)) return false;
                }
            }
        } 
        
        return true;
    }
    
    /**
    * Update the URI of a prefix and the resources using it
    * @param aoModel  
    * @param asNameSpace prefix and new URI
    * @return false if the model could not be updated
    */
    public static boolean updatePrefix(Model aoModel, String[] asNameSpace){
        if(aoModel!=null) {
            Map<String,String> loPrefixesList1 = aoModel.getNsPrefixMap();
            for (Map.Entry<String, String> entry : loPrefixesList1.entrySet()) {
                
                // The old URI is read from the model's own binding, so the caller supplies only
                // {prefix, new namespace}. Every URI containing the old namespace is then
                // rewritten.
                if (entry.getKey().toString().equals(asNameSpace[0])) {
                    String lsOldURI = entry.getValue().toString();
                    String lsNewUri = asNameSpace[1];
                    aoModel.setNsPrefix(asNameSpace[0], asNameSpace[1]);
                    if (!updateModel(aoModel, lsOldURI, lsNewUri)) return false;
                }
            }
        } 
        
        return true;
    }
    
    /**
     * Runs three passes (subjects, then predicates, then objects). Each match keeps its local name
     * and takes asNewURI as its namespace. Example: with old ns1# and new ns2#, ns1#Wall_3 becomes
     * ns2#Wall_3. A match on any part of the URI replaces everything before the local name.
     */
    public static Boolean updateModel(Model aoModel, String asOldURI, String asNewURI){
        try {
            ResIterator resIt = aoModel.listSubjects();
            while (resIt.hasNext()) {
                Resource resource = resIt.next();
                // Blank nodes have no URI and are skipped.
                if (resource.isURIResource()) {
                    if (resource.getURI().contains(asOldURI)) {
                        ResourceUtils.renameResource(resource, asNewURI + resource.getLocalName());
                    }
                }
            }

            //Modify properties
            StmtIterator iter = aoModel.listStatements();
            // Replacement statements are collected and applied only after the iterator is
            // exhausted, so no removal happens while the statement iterator is open.
            List<Statement> llstNodesToRemove = new ArrayList<>();
            List<Statement> llstNodesToAdd = new ArrayList<>();

            while (iter.hasNext()) {
                Statement loStateOld =  iter.next();
                Property loPredicate = loStateOld.getPredicate();
                if (loPredicate.getURI().contains(asOldURI)) {
                    Statement loStateNew = aoModel.createStatement(loStateOld.getSubject(), aoModel.createProperty(asNewURI + loPredicate.getLocalName()), loStateOld.getObject());
                    // Each matching predicate is replaced with asNewURI plus its local name.
                    llstNodesToRemove.add(loStateOld);
                    llstNodesToAdd.add(loStateNew);
                }
            }
            // The two lists are filled in step, so index i pairs each removed statement with its
            // replacement.
            for (int i = 0; i<llstNodesToAdd.size();i++){
                aoModel.remove(llstNodesToRemove.get(i));
                aoModel.add(llstNodesToAdd.get(i));
            }

            //Modify values
            NodeIterator nodeIt = aoModel.listObjects();
            // The object pass catches resources that appear only as values and were therefore not
            // renamed in the subject pass. Literals fail isURIResource and are skipped.
            while (nodeIt.hasNext()) {
                RDFNode node = nodeIt.next();
                if (node.isURIResource()) {
                    Resource resource = (Resource)node;
                    if (resource.getURI().contains(asOldURI)) {
                        ResourceUtils.renameResource(resource, asNewURI + resource.getLocalName());
                    }
                }
            }

            return true;
            
         } catch (Exception e) {
             InsCreatorLite.setError("updateModel", e+" "+"Stacktrace: "+Utils.getStackTrace(e), 1);
            return false;
        }
    }

    /**
     * Every subject is renamed to asSpaceName followed by its local name, whatever namespace it
     * had. ResourceUtils.renameResource moves all of its triples to the new URI.
     */
    public static void updateSubjects(Model aoModel, String asSpaceName){
        
             ResIterator loSubjIter = aoModel.listSubjects();
             
            while (loSubjIter.hasNext()) {
                Resource loSubject = loSubjIter.next();
                 ResourceUtils.renameResource(loSubject, asSpaceName + loSubject.getLocalName());
            }
    }

    public static long getLastRDFIDNumber(Model aoModel) {
        // A null model is logged and gives -1, which loadInstance or updateLastRDFIDNumner then
        // store as the counter.
        if (aoModel==null) {InsCreatorLite.setError("getLastRDFIDNumber", "the RDF model is null.", 1);return -1;}
        
        Statement loState;
        // Only the next id is computed here; callers store the result in the counter themselves.
        long llLastRDFID = -1;
        String lsLIteral="";
        long llValue;

        try {
            // getRefIDProp returns null when no simcore prefix is bound. A null predicate is a
            // wildcard in listStatements, so the objects of all statements would then be parsed.
            StmtIterator loIterInstance = aoModel.listStatements(null, getRefIDProp(aoModel), (RDFNode)null);
            while (loIterInstance.hasNext()){
                loState = loIterInstance.next();
                // Literal.toString gives the lexical form, and for a typed literal it appends ^^
                // and the datatype URI.
                lsLIteral = loState.getObject().toString();

                // For typed values the first two characters are dropped and the text up to the
                // first ^ is kept. Example: lexical ID42 typed xsd:ID gives 42. A plain 17 has no
                // ^ and is parsed whole.
                if (lsLIteral.contains("^")) {
                    lsLIteral = lsLIteral.substring(2, lsLIteral.indexOf("^"));
                }
                llValue = Long.parseLong(lsLIteral);

                if(llValue >llLastRDFID) {
                    llLastRDFID = llValue;
                }
            } 
        } catch (Exception e) {
            // A value that does not parse stops the scan. The bad text is logged at level 2, and
            // the maximum found so far is still used below.
            InsCreatorLite.setError("getLastRDFIDNumber", "literal: '"+lsLIteral+"' "+"error: "+e+" "+"Stacktrace: "+Utils.getStackTrace(e), 2);
        }
        // Maximum plus one: refIds 3 and 7 give 8, and none gives 0.
        return llLastRDFID + 1;
    }
     

  
    
    /**
    * Update literal value
    * @param aoSubject 
    * @param aoProperty 
    * @param asExtension
    */
    public static void updateLiteral(Model aoModel, Resource aoSubject, Property aoProperty, String asExtension) {
        Statement loTriple =null;
        String lsText="";
       
        StmtIterator loIterTriple = aoModel.listStatements(aoSubject, aoProperty, (RDFNode)null);
        // Only the first matching triple is used. Its text gets a space and asExtension appended,
        // so wall with ECM1 becomes "wall ECM1". Any other values of the same property stay as
        // they are.
        if (loIterTriple.hasNext()){
            loTriple = loIterTriple.next();
            lsText = loTriple.getObject().asLiteral().getString();
            lsText = lsText +" "+ asExtension;
        }
        
        //delete old triple and add the new one
        if (loTriple!=null){
            aoModel.remove(loTriple);
            // The replacement is a plain string literal, so the old value's datatype or language
            // tag is dropped.
            Statement loStatement = aoModel.createStatement(aoSubject, aoProperty, aoModel.createLiteral(lsText));
            aoModel.add(loStatement);
        }
    }

    /**
    * Update literal value
    * @param aoSubject 
    * @param aoProperty 
    * @param asLiteral
    */
    public static void updateLiteral(Model aoModel, Resource aoSubject, Property aoProperty, Literal asLiteral) {
        Statement loStateOld=null;
        
        StmtIterator iter = aoModel.listStatements(aoSubject, aoProperty, (RDFNode)null);
        
        // At most one old value is removed, and the new one is always added. A property that was
        // absent gains a value, and a property with several values keeps the others.
        if (iter.hasNext()) {
            loStateOld = iter.next();
            aoModel.remove(loStateOld);
        }
        
        aoModel.add(aoModel.createStatement(aoSubject, aoProperty, asLiteral));
    }
  
    public static Property getRefIDProp(Model aoModel){
        Property loProp=null;
        String lsPrefix="simcore";
        String lsUri="";

        Map<String,String> loPrefixesList = aoModel.getNsPrefixMap();
        // Looks up the prefix named simcore and builds its refId property. Returns null when that
        // prefix is unbound.
        for (Map.Entry<String, String> entry : loPrefixesList.entrySet()) {
            if (entry.getKey().toString().equals(lsPrefix)) {
                lsUri = entry.getValue();
                loProp = aoModel.createProperty(lsUri+"refId");
                return loProp;
            }
        }
       
        return null;
    }
    

    /**
    * Get the Property for resources materialLayerName
    * @param aoModel 
    * @return Property
    */
     public static Property materialLayerName(Model aoModel){
        Property loProp=null;
        String lsPrefix="simres";
        String lsUri="";

        // Same lookup as getRefIDProp, under prefix simres. Null when the prefix is unbound.
        Map<String,String> loPrefixesList = aoModel.getNsPrefixMap();
        for (Map.Entry<String, String> entry : loPrefixesList.entrySet()) {
            if (entry.getKey().toString().equals(lsPrefix)) {
                lsUri = entry.getValue();
                loProp = aoModel.createProperty(lsUri+"materialLayerName");
                return loProp;
            }
        }
       
        return null;
    }
     
    
     /**
     * get the next RDF ID for instances
     * @return 
     */
    public static long getNextIDRefValue() {
        // Post-increment: returns the current counter, then advances it. After loadInstance sets
        // 8, this returns 8 and leaves 9.
        return mlLastRDFID++;
    }

     /**
     * get the next RDF ID for instances
     * @return 
     */
    public static String getNextIDRef() {
        // Pre-increment, unlike getNextIDRefValue. With the counter at 8 this returns ID9, so the
        // two methods give different numbers from the same counter state.
        mlLastRDFID = mlLastRDFID + 1;
        return "ID"+mlLastRDFID;
    }
    
    /**
    * Print the model
    * @param aoModel 
    */
    public static void printModel(Model aoModel){
        StmtIterator it2 = aoModel.listStatements();
         
        while (it2.hasNext()){
            // One line per statement, showing only the subject URI, so a subject repeats once for
            // each of its statements. Blank subjects print null.
            System.out.println(it2.next().getSubject().getURI());
        }
    }
    
    /**
    * Init the prefixes (it is necessary for the material layers)
    * @param aoModel 
    */
   public static void initPrefixes(Model aoModel){
       // Binds prefix list to the list namespace when it is unbound or bound to an empty URI. Any
       // other existing binding is kept.
       String lsPrefixes = aoModel.getNsPrefixURI("list");
       
       if (lsPrefixes==null) {
           addPrefix(aoModel, "list", "https://w3id.org/list#");
       } else{
            if (lsPrefixes.equals("") && aoModel.getNsPrefixURI("list").equals("")) {
                addPrefix(aoModel, "list", "https://w3id.org/list#");
            }
       }
   }

    /**
    * Return the last node in the list
    * @param aoModel 
    * @param aoMaterialLayers_List 
    * @return Resource
    */
    public static Resource getLastNodeList(Model aoModel, Resource aoMaterialLayers_List){
        //https://w3id.org/list
        Property loHasNext = aoModel.getProperty(aoModel.getNsPrefixURI("list"), "hasNext");

        // Follows hasNext links recursively and returns the node that has none. A, B, C linked in
        // that order give C, and a node without hasNext is returned itself. The chain must end,
        // since each step adds a stack frame.
        StmtIterator loIterFirstMaterialLayer_List = aoModel.listStatements(aoMaterialLayers_List,loHasNext,(RDFNode)null); 

        if (loIterFirstMaterialLayer_List.hasNext()){
           return getLastNodeList(aoModel, (Resource)loIterFirstMaterialLayer_List.next().getObject());
        }else{
            return aoMaterialLayers_List;
        }
    }
    
    /**
    * Rename subject
    * @param aoModel 
    * @param aoInstancesBaseUri 
    * @param asConceptName 
    * @param aiNumElement 
    * @return Resource 
    */
    public static Resource renameConcept(Model aoModel, String[] aoInstancesBaseUri, String asConceptName, int aiNumElement) {
        // Renames the resource at namespace plus concept name to the same URI with _ and the
        // number appended; Wall with 2 becomes Wall_2. Every triple using the old URI moves to the
        // new one.
        Resource loRes = aoModel.getResource(aoInstancesBaseUri[1]+asConceptName);
        return ResourceUtils.renameResource(loRes, aoInstancesBaseUri[1]+asConceptName+"_"+aiNumElement);
    }

    /**
    * Get the Property or create it in case wasn't created before
    * @param aoModel
    * @param asAuxPrefix
    * @param asConceptName 
    * @param lbIsClassNode
    * @return Resource (class) or Property (Property)
    */
    public static RDFNode getNode(Model aoModel, String[] asAuxPrefix, String asConceptName, boolean lbIsClassNode){
        String lsPrefix = "";
        
        //check if has been created without an specific prefix
        if (lbIsClassNode) {
            // A prefix found from existing use in the model wins over the one passed in
            // asAuxPrefix.
            lsPrefix = getPrefixFromClass(aoModel, asConceptName);
        } else {
            lsPrefix = getPrefixFromProperty(aoModel, asConceptName);
        }
   
        if (lsPrefix.equals("")) {
            //Check if the node exists (prefix)
            String lsUri = getPrefixUri(aoModel, asAuxPrefix[0]);

            // The fallback prefix must already be bound in the model. An unbound prefix is logged
            // and null returned.
            if (lsUri == null) {
                InsCreatorLite.setError("getNode", "perfix not found.", 1); return null;
            } else if (!lsUri.equals("")) {
                lsPrefix=asAuxPrefix[0];
            }else{
                lsPrefix = createNode(aoModel, asConceptName, asAuxPrefix, lbIsClassNode);
            }
        }
          
        // Always built with getProperty, even for class nodes, so a class comes back as a Property
        // that carries the class URI. Callers cast to what they need.
        return aoModel.getProperty(aoModel.getNsPrefixURI(lsPrefix), asConceptName);
    }
 
    
    /**
    * Get the statements from instances
    * @param aoModel
    * @param asObjectClassName
    * @return ArrayList<Statements> 
    */
    public static List<Statement> getInstancesStatements(Model aoModel, String asObjectClassName){
        Resource loObject, loSubject;
        RDFNode loNode;
        Statement loState;
        ArrayList<Statement> llstStatements = new ArrayList(); 
    
        // For every instance typed with a class of this local name, in any namespace, all of its
        // outgoing statements are collected, the rdf:type triple included. An instance with two
        // matching types is collected twice.
        StmtIterator loIterClass = aoModel.listStatements(null, RDF.type, (RDFNode)null);
        while (loIterClass.hasNext()){
            loState=loIterClass.next();
            loSubject = loState.getSubject();
            loNode = loState.getObject();
            
            //find all instances for the given class (asObjectClassName)
            if (loNode.isResource()) {
                loObject = (Resource)loNode;
                if (loObject.getLocalName().equals(asObjectClassName)) {
                     StmtIterator loIterObject = aoModel.listStatements(loSubject, null, (RDFNode)null);
                     while (loIterObject.hasNext()){
                        llstStatements.add(loIterObject.next());
                     }
                }
            }
        }
        
        return llstStatements;
    }
 
     /**
     * check the current SimModelIntance.ttl file is consistent: the instances 
     * are linked at least to another instance
     * @param asRDFFilePath 
     */
    public static void checkOrphanInstances(String asRDFFilePath) {
        System.out.println("Checking orphan instances for "+asRDFFilePath);
        //Load the model with the URI for relations
        Model loModel = loadModel(asRDFFilePath);
        // A load failure gives null, which the overload below treats as an empty model and reports
        // zero orphans.
        checkOrphanInstances(loModel);
    }
    
    public static void checkOrphanInstances(Model aoModel) {
        List<Resource> llstInstances = new ArrayList();
        List<String> llstInstanceLocalnames = new ArrayList();
    
        StmtIterator loIter;// << Statements
        StmtIterator loIter2;// << Statements
        StmtIterator loIterClass;// << Statements
        Statement loState;
        boolean lbShowTriple=true;

        // Looks at every resource used as an object. Those also used as the object of rdf:type
        // count as classes and are skipped. The rest are orphans when they never appear as a
        // subject.
        if(aoModel!=null){
            loIter = aoModel.listStatements();
            while (loIter.hasNext()){
                loState = loIter.next();

                RDFNode loNode = loState.getObject();

                if(loNode.isResource()){
                    //check if the node is used as a class
                    loIterClass = aoModel.listStatements(null, RDF.type, loNode);

                    if(!loIterClass.hasNext()){
                        // the full URI tells apart resources with the same local name
                        String lsLocalName = loNode.toString();
                        // The seen-list makes each distinct object examined once, even when it is
                        // the value of many statements.
                        if (!llstInstanceLocalnames.contains(lsLocalName)) {
                            llstInstanceLocalnames.add(lsLocalName);

                            loIter2 = aoModel.listStatements((Resource)loNode, null, (RDFNode)null);

                            if(!loIter2.hasNext()){
                                llstInstances.add((Resource)loNode);
                            }
                        }
                    }
                }
            }
        }
        System.out.print("\n***************************************\n");
        System.out.print("Number of orphans: "+llstInstances.size()+"\n");
        
        //Show triple
        for (Resource loInstance:llstInstances) {
            System.out.println(loInstance.getLocalName()+" is "+"ORPHAN");
            
            if(lbShowTriple) {               
                // Prints only the first statement that points at the orphan, as a sample of where
                // it is used.
                loIterClass = aoModel.listStatements(null, null, loInstance);
            
                if (loIterClass.hasNext()) {
                    loState = loIterClass.next();
                    
                    System.out.print("In triple: "+loState.toString()+"\n");
                }
            }
        }
        System.out.print("\n***************************************\n");
    }
    
    /**
     * check the current SimModelIntance.ttl file compiles with Simstudio Ontology rules
     * @param asModelFilePath
     * @param asOntologyFilePath
     */
    public static void checkCompliesWithOntologyViaFile(String asModelFilePath, String asOntologyFilePath) {

        if (asModelFilePath.equals("")) {
            System.out.print("ERROR: the path of the RDF model is not defined");
        } else if(asOntologyFilePath.equals("")) {
            System.out.print("ERROR: the path of the OWL ontology is not defined");  
        } else {
            // loadInstance also resets the ID counter from the model's refIds as a side effect. If
            // loading fails, a null model reaches the checker and ends in its catch.
            checkCompliesWithOntology(loadInstance(asModelFilePath), asOntologyFilePath);
        }
    }
    
    public static void checkCompliesWithOntologyViaModel(Model aoModel, String asOntologyFilePath) {
        checkCompliesWithOntology(aoModel, asOntologyFilePath);
    }
    
    
    public static void checkCompliesWithOntology(Model aoModel, String asOntologyFilePath) {
        try {
            // The ontology file is read twice: here as a Jena model for the datatype and
            // property-name checks, and below through the OWL API for the HermiT reasoner.
            Model loOntologyModel = FileManager.get().loadModel(asOntologyFilePath);
            
            //Create an OntModel Object based on an Ontology Model, using the RDFS reasoner
            OntModel ontModel = ModelFactory.createOntologyModel(OntModelSpec.RDFS_MEM);
            ontModel.add(loOntologyModel);
            
            int liNumErrors = 0;
                    
            System.out.println("\n***************************************");
            System.out.println("checking properties...\n");
            
            //create a model from Jena using OWL.
            OntModel owlOntology = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, loOntologyModel);
            // Every property the ontology declares. It is used to check datatype ranges and, in
            // the later pass, to decide whether a model predicate is known.
            List<OntProperty> llstOntoProps = owlOntology.listAllOntProperties().toList();
            
            //check if the property is Datatype
            for (OntProperty prop: llstOntoProps) {
                // Only datatype properties are checked here, and each only against the first model
                // statement that uses it. So at most one error is counted per property.
                if (prop.isDatatypeProperty()){
                    OntResource loOntResourceRange = prop.getRange();
                    
                    //Get the first statement using the property
                    StmtIterator loIterClass = aoModel.listStatements(null,prop, (RDFNode)null);
                    if (loIterClass.hasNext()){
                        Statement loState = loIterClass.next();
                        RDFNode loIndividual = loState.getObject();
                        
                        //Check if the object is a Literal, and the property has a declared range
                        if (loIndividual.isLiteral() && loOntResourceRange != null) { 
                            RDFDatatype loType = loIndividual.asLiteral().getDatatype();
                            // getSafeTypeByName returns a datatype object even for an unknown URI,
                            // so the comparison below still runs.
                            RDFDatatype loTypeRange = TypeMapper.getInstance().getSafeTypeByName(loOntResourceRange.getURI());
                            
                            // RDFDatatype equality decides the match. For example, an xsd:int
                            // value under an xsd:integer range is reported as a mismatch.
                            if (!loType.equals(loTypeRange)){ 
                                liNumErrors++;
                                System.out.println("Error in datatype property: '"+prop.getLocalName()+"' : "+loType+" <> "+loTypeRange);   
                            }
                        }
                    }
                    
                }
            }
            
            System.out.println("\n");

            //check if the property is OWL object
             int liObjectPropErrors=0;

            // get the OWL:Manager and OWL:Factory
            OWLOntologyManager loMan =  OWLManager.createOWLOntologyManager();
            // get .owl File
            File f = new File(asOntologyFilePath);
            
            // get the OWL:Ontology
            OWLOntology loOntology = null;
            try {
                loOntology = loMan.loadOntologyFromOntologyDocument(f);
            } catch (OWLOntologyCreationException e) {
                e.printStackTrace();
                // If the OWL API cannot load the file, the method prints the trace and returns.
                // The summary counts and the refId check are then never printed.
                return;
            }
            
            Configuration configuration = new Configuration();
            // Unsupported datatypes are ignored and an inconsistent ontology raises no exception,
            // so the superclass queries below still run on such ontologies.
            configuration.ignoreUnsupportedDatatypes = true;
            configuration.throwInconsistentOntologyException = false;
          
            //create a Reasoner
            moReasoner = new Reasoner.ReasonerFactory().createReasoner(loOntology, configuration);
            moFactory = loMan.getOWLDataFactory();
           
            // The class hierarchy is computed once, up front, for the superclass queries that
            // checkInstanceWithProperties makes during the loop.
            moReasoner.precomputeInferences(InferenceType.CLASS_HIERARCHY);

            int liNumMissingObjects=0;
            int liNumMissingProps=0;
            int liNumMissingSubjects=0;           
            // Reset so that combinations recorded by an earlier check do not suppress statements
            // in this one.
            mlstProcessedStatements = new ArrayList<Statement>();
            ArrayList<Property> llstMissingProps = new ArrayList();

            StmtIterator loIterInstances = aoModel.listStatements();
            
            // The label lets the inner loop skip straight to the next model statement once a
            // property has been handled or cannot be checked.
            loop1:
            while (loIterInstances.hasNext()){
                Statement loState = loIterInstances.next();
                Property loProp = loState.getPredicate();
                    
                //skip indication of rdf instance
                if (loProp.getURI().equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")) continue;
                
                //check if the instance has been defined in the OWL:Ontology
                if (llstOntoProps.contains(loProp)) {
                    //check if the property loProp is linked to the expected classes:loClass_URI
                    if(!loState.getObject().isLiteral() && loState.getObject().isResource() && isNewStatement(aoModel, loState)) {
                        // Finds the OntProperty with the same URI, because that object carries the
                        // domain and range read from the ontology.
                        for (OntProperty owlProperty: llstOntoProps) {
                            
                            if (owlProperty.getURI().equals(loProp.getURI())) {

                                //Check for each instances in the model file if the property is used correctly
                                ArrayList<String> llstDomainClassesURI = getClassesFromDomainProp(owlProperty);
                                ArrayList<String> llstRangeClassesURI = getClassesFromRangeProp(owlProperty);
                                
                                StmtIterator lstateClassSubject = aoModel.listStatements(loState.getSubject(), RDF.type, (RDFNode)null); 
                                StmtIterator lstateClassObject = aoModel.listStatements(loState.getObject().asResource(), RDF.type, (RDFNode)null); 
                                // Takes only the first rdf:type of the subject, and later of the
                                // object. An instance with several types is judged by one of them;
                                // a statement whose subject or object has no type, reported by
                                // isNewStatement, is passed over.
                                if (!lstateClassSubject.hasNext() || !lstateClassObject.hasNext()) continue loop1;
                                // The subject's class is checked against the domain. An empty
                                // domain list accepts any subject.
                                Statement lstateClassSubjectInstance = lstateClassSubject.next();
                                
                                Resource loClassInstanceSubj = lstateClassSubjectInstance.getObject().asResource();
                                String loClassSubj_URI = loClassInstanceSubj.getURI();
                                if(llstDomainClassesURI.size()>0 && !checkInstanceWithProperties(llstDomainClassesURI, loClassSubj_URI)) {
                                    System.out.println("Missing subject in property: '"+loProp.getLocalName()+"':");
                                    System.out.println("                       subj: "+loState.getSubject().getLocalName()+" ("+String.join(", ",llstDomainClassesURI)+")\n"
                                                     + "                       prop: "+loProp.getLocalName()+"\n"
                                                     + "                        obj: "+loState.getObject().asResource().getLocalName()+" ("+String.join(", ",llstRangeClassesURI)+")\n");
                                        
                                    liObjectPropErrors++; 
                                    liNumMissingSubjects++;  
                                }
                                
                                // The object's class is checked against the range in the same way.
                                // Both checks can fail for one statement, which adds two errors.
                                Statement lstateClassObjectInstance = lstateClassObject.next();
                                Resource loClassInstanceObj = lstateClassObjectInstance.getObject().asResource();
                                String loClassObj_URI = loClassInstanceObj.getURI();
                                
                                if (llstRangeClassesURI.size()>0 && !checkInstanceWithProperties(llstRangeClassesURI, loClassObj_URI)) {
                                    System.out.println("Missing object in property: '"+loProp.getLocalName()+"':");
                                    System.out.println("                      subj: "+loState.getSubject().getLocalName()+" ("+String.join(", ",llstDomainClassesURI)+")\n"
                                                     + "                      prop: "+loProp.getLocalName()+"\n"
                                                     + "                       obj: "+loState.getObject().asResource().getLocalName()+" ("+String.join(", ",llstRangeClassesURI)+")\n");

                                    liObjectPropErrors++; 
                                    liNumMissingObjects++; 
                                }
                                continue loop1;
                            }
                        }   
                    }
                } else {
                    
                    // Predicates the ontology does not declare are reported once each, and only
                    // from statements whose subject and object both have URIs. A predicate first
                    // seen with a blank node is reported at its first named use, if any.
                    if (!llstMissingProps.contains(loProp)){
                        if (!loState.getObject().isAnon() && !loState.getSubject().isAnon()){
                            llstMissingProps.add(loProp);
                            System.out.println("Missing property - subj: "+loState.getSubject().getLocalName());
                            System.out.println("                   prop: "+loProp.getLocalName());
                            System.out.println("                    obj: "+loState.getObject().toString()+"\n");
                            liNumMissingProps++; 
                        }
                    }
                }
            }
            
            //Show Errors found
            System.out.println("Number of wrong datatype     : "+liNumErrors);  
            System.out.println("Number of missing subjects   : "+liNumMissingSubjects);  
            System.out.println("Number of missing properties : "+liNumMissingProps);
            System.out.println("Number of missing objects    : "+liNumMissingObjects);
            
            if (liNumErrors == 0 && liNumMissingSubjects == 0 && liNumMissingProps == 0 && liNumMissingObjects == 0) {
                System.out.println("ok! No wrong properties detected");
            }
            System.out.println("***************************************");
            
            System.out.println("checking ref IDs...");
            boolean lbError=false;
            ArrayList<String> llstRefIDs = new ArrayList();
            
            //Get the refId property
            String[] laSimCores_SN = getSimCoreSN();
            // refId is resolved through getNode. It uses the prefix already seen for refId in the
            // model, or else the configured simcore pair.
            Property loRefID = (Property)getNode(aoModel, laSimCores_SN, "refId", false);
            
            StmtIterator loIterRefID = aoModel.listStatements(null,loRefID, (RDFNode)null);
            while (loIterRefID.hasNext()){
                Statement loState = loIterRefID.next();
                // The string includes the datatype, so two IDs with the same text but different
                // datatypes count as distinct.
                String lsID = loState.getObject().asLiteral().toString();

                // A refId that is not typed xsd:ID is reported as an error here.
                if (!XSD.ID.getURI().equals(loState.getObject().asLiteral().getDatatypeURI())) System.out.println("ERROR: the ID is not provided in the xsd:ID format ("+loState.getSubject().getLocalName()+")");
                
                // Each repeat is reported; the list keeps the first occurrence. Example: values 5,
                // 5, 5 give two error lines and no ok line.
                if (!llstRefIDs.contains(lsID)) {
                    llstRefIDs.add(lsID);
                }else{
                    System.out.println("ERROR: the ID: "+lsID+" is repeated");
                    lbError=true;
                }
            }   
            
            if (!lbError) System.out.println("ok! Number of ids:"+llstRefIDs.size());
         
            System.out.print("\n***************************************\n");
        } catch (Exception ex) {
            // Any runtime failure ends the whole check with one printed line. Output printed
            // before that point stays.
            System.out.print("ERROR ontology checker : "+ex);
        }
    }
    
    //check if the statement hasn't been written previously
    private static boolean isNewStatement(Model aoModel, Statement aoState) {
        try {
            // A null statement is logged and treated as new.
            if(aoState==null){System.out.print("ERROR ontology checker <isNewStatement> : aoState object is null");return true;}
            // Subject and object are reduced to their first rdf:type, so the test works at class
            // level. If Wall1 hasLayer L1 and Wall2 hasLayer L2 have the same classes, the second
            // returns false and is not checked again.
            Resource loSubjClass =aoModel.listStatements(aoState.getSubject(), RDF.type, (RDFNode)null).next().getObject().asResource();
            Property loProp =aoState.getPredicate();
            Resource loObjClass = aoModel.listStatements(aoState.getObject().asResource(), RDF.type, (RDFNode)null).next().getObject().asResource();
            
            for (Statement loProcessedState:mlstProcessedStatements) {
                //compare subject, property and object
                if (loProcessedState.getSubject().getURI().equals(loSubjClass.getURI()) && 
                    loProcessedState.getPredicate().getURI().equals(loProp.getURI()) &&
                    loProcessedState.getObject().asResource().getURI().equals(loObjClass.getURI()) ) {
                    
                    return false;
                }
            }

            // Stores the class-level triple, not the instance triple. Each class combination is
            // therefore checked once per run.
            mlstProcessedStatements.add(aoModel.createStatement(loSubjClass, loProp, loObjClass));
            return true;
        } catch (Exception ex) {
            // An untyped subject or object makes next() throw. The error is printed with the local
            // names, and true is returned.
            System.out.print("ERROR ontology checker <isNewStatement> : "+ex);
            System.out.print(" Subject : "+aoState.getSubject().getLocalName());
            System.out.print(" Object : "+aoState.getObject().asResource().getLocalName());    
        }
        
        return true;
    }
    
    //get the URIs of the domain classes of a property
    private static ArrayList<String> getClassesFromDomainProp(OntProperty aoOntProperty){
        Set<? extends OntResource> llstDomainClasses = aoOntProperty.listDomain().toSet();
       // listDomain can return several classes; each one is expanded by
       // getClassesFromDomainRangeProp.
       return getClassesFromDomainRangeProp(llstDomainClasses);
    }
    
    private static ArrayList<String> getClassesFromRangeProp(OntProperty aoOntProperty){
        Set<? extends OntResource> llstRangeClasses = aoOntProperty.listRange().toSet();
        return getClassesFromDomainRangeProp(llstRangeClasses);
    }
    
    private static ArrayList<String> getClassesFromDomainRangeProp(Set<? extends OntResource> allstClasses){
        ArrayList<String> llstDomainClassesURI = new ArrayList<String>();
        for (OntResource propRes : allstClasses) {

            // Each entry is cast to OntClass. A union is flattened into the URIs of its operands,
            // so a domain of unionOf(Wall, Slab) gives two URIs. Other entries add their own URI,
            // which is null for an anonymous class that is not a union.
            if (((OntClass) propRes).isUnionClass()) {
                UnionClass union = ((OntClass) propRes).asUnionClass();
                Set<? extends OntClass> bClasses = union.listOperands().toSet();
                for (OntClass bClass : bClasses) {
                    llstDomainClassesURI.add(bClass.getURI());
                }
            } else {
                llstDomainClassesURI.add(propRes.getURI()); 
            }
        }
        
        return llstDomainClassesURI;
    }
    
    private static boolean isClassOnTheList(ArrayList<String> alstDomainClassesURI, String aoClass_URI){
        for (String lsDomainClass_URI:alstDomainClassesURI) {
            // Exact string equality on the full URI.
            if (aoClass_URI.equals(lsDomainClass_URI)) return true; 
        }
        return false;
    }

   //check if the given instance expecting the property loProp (checking if the a super class is in the list)
    private static boolean checkInstanceWithProperties(ArrayList<String> llstDomainOrRangeClassesURI, String loClassURI) {
        //check if the class exists is in the Domain/Range
        if (isClassOnTheList(llstDomainOrRangeClassesURI, loClassURI)) {
            return true;
        } else {

            //look for any super class of the sub-class
            OWLClass loBaseClass = moFactory.getOWLClass(IRI.create(loClassURI));
            
            // false asks for all superclasses, direct and indirect, so a class several levels
            // below a listed class still matches.
            NodeSet<OWLClass> llstSuperClasses = moReasoner.getSuperClasses(loBaseClass, false);
            
            for (OWLClass owlSuperClass : llstSuperClasses.getFlattened()) {
                if (isClassOnTheList(llstDomainOrRangeClassesURI, owlSuperClass.getIRI().toString())) {
                    return true;
                }
            }
        }

        return false;
    }
            
    
    //get all class within the model
    private static List<Resource> getClasses(Model aoModel) {
        // Distinct rdf:type objects in first-seen order, each printed once. The cast assumes no
        // literal is used as a type.
        List<Resource> llstClasses = new ArrayList<Resource>();

        Resource loClass;
       
        NodeIterator loIterClasses = aoModel.listObjectsOfProperty(RDF.type);
        while (loIterClasses.hasNext()){
             loClass = (Resource)loIterClasses.next();
             if (!llstClasses.contains(loClass)) {
                llstClasses.add(loClass);
                System.out.println("class: "+loClass.getURI());
             }
        }
        return llstClasses;
    }

    /**
    * Save the RDF Model into a file
    * @param aoModel 
    * @param asOutputFile 
    * @param aoFormat 
    */
    public static void saveModel(Model aoModel, String asOutputFile, RDFFormat aoFormat) { 
        try{
            // A null model writes nothing and creates no file.
            if(aoModel!=null){
                File f = new File(asOutputFile);
                // FileOutputStream truncates any existing file. try-with-resources closes it even
                // when writing fails.
                try (FileOutputStream ont2 = new FileOutputStream(f)) {
                    //Writting the model
                    RDFDataMgr.write( ont2, aoModel, aoFormat);
                }
            }
        } catch(Exception e) {
            // Errors are logged and swallowed, and this overload gives the caller no success flag.
            InsCreatorLite.setError("saveModel", e.toString(), 1);
            e.printStackTrace();
        }
    }
    
    //Remove all triples from the main instance (Simbuilding, MEP Systems, Schedules)
    public static void removeRelationsMainInstance(Model aoModel) {
        // The SimModel class URI is taken from its use as a type, and then only the first instance
        // of that class is processed below.
        String lsUri = getUriFromClass(aoModel, "SimModel");
        RDFNode loModelClass = aoModel.createResource(lsUri);
        String lsModelURI = getModelSN()[1];
        Property simBuilding_Building_Default_TUC_Version;
        // The link is kept in both spellings: a lower-case and an upper-case first letter of the
        // local name.
        Property simBuilding_Building_Default = aoModel.createProperty(lsModelURI+"simBuilding_Building_Default");
        
        //check tuc version
        simBuilding_Building_Default_TUC_Version = aoModel.createProperty(lsModelURI+"SimBuilding_Building_Default");
        // Rebuilt on each call. deleteNodeList appends to this same list during the scan.
        mlstTriplesToBeDeleted = new ArrayList<Statement>();
        
        StmtIterator loIterModelInstance = aoModel.listStatements(null, RDF.type, loModelClass);
       
        if (loIterModelInstance.hasNext()) {
            Resource loModelInstance = loIterModelInstance.next().getSubject();
            StmtIterator loIterModelInstanceRels = aoModel.listStatements(loModelInstance, null, (RDFNode)null);

            while (loIterModelInstanceRels.hasNext()) {
                Statement loTriple = loIterModelInstanceRels.next();
                // Every other outgoing link of the model instance is queued. For a blank-node
                // value, its own statements and the cells reachable through rdf:rest are queued
                // too.
                if (!loTriple.getPredicate().equals(RDF.type) && 
                        !loTriple.getPredicate().equals(simBuilding_Building_Default)  &&
                        !loTriple.getPredicate().equals(simBuilding_Building_Default_TUC_Version)) {
                  
                    mlstTriplesToBeDeleted.add(loTriple);

                    // The cast assumes each queued link points to a resource. A literal value
                    // would throw a ClassCastException out of this method.
                    Resource loObject = (Resource)loTriple.getObject();
                    if (loObject.isAnon()) {
                        StmtIterator loIterListNode = aoModel.listStatements(loObject, null, (RDFNode)null);
                        
                        while (loIterListNode.hasNext()) {
                            Statement loTriple2 = loIterListNode.next();
                            mlstTriplesToBeDeleted.add(loTriple2);
                                    
                            // Follows the RDF collection tail, so every cell of the list is queued
                            // and not only the head.
                            if (loTriple2.getPredicate().equals(RDF.rest)) { 
                                deleteNodeList(aoModel, (Resource)loTriple2.getObject());
                            }
                        } 
                    }
                }
            }
        }

        //delete triples
        for ( Statement loStatement:mlstTriplesToBeDeleted) {
            // Queued rdf:type triples are skipped, so the typing of every queued node stays in the
            // model.
            if (!loStatement.getPredicate().equals(RDF.type)) {
                aoModel.remove(loStatement);
            }
        }
    }
    
    /**
     * Recursive: queues each statement of the cell and descends through rdf:rest. It stops at a
     * node with no rdf:rest statement. Removal happens later in removeRelationsMainInstance.
     */
    private static void deleteNodeList(Model aoModel, Resource aoSubject) {
        StmtIterator loIterListNode = aoModel.listStatements(aoSubject, null, (RDFNode)null);

        while (loIterListNode.hasNext()) {
            Statement loTriple = loIterListNode.next();
            mlstTriplesToBeDeleted.add(loTriple);
                    
            if (loTriple.getPredicate().equals(RDF.rest)) { 
                deleteNodeList(aoModel, (Resource)loTriple.getObject());
            }
        }
    }
    
    /**
     * The statements are copied into a list before removal so the open iterator is not disturbed.
     * Only statements with aoSubject as subject go; those pointing at it stay.
     */
    public static void deletObject(Model aoModel, Resource aoSubject) {
         ArrayList<Statement> llstSimList_MaterialList = new ArrayList();
         
         //Get statements of the list
        StmtIterator loObjectIter = aoModel.listStatements(aoSubject,null,(RDFNode)null);   
        while (loObjectIter.hasNext()){
           llstSimList_MaterialList.add(loObjectIter.next());
        }
        
        for (Statement loState:llstSimList_MaterialList) {
            aoModel.remove(loState);
        }
    }
 
    public static String getBuildingURI(Model aoModel) {
        // Uses the first statement with the model namespace's simBuilding_Building_Default
        // predicate. The cast assumes its value is a resource.
        StmtIterator loIter = aoModel.listStatements(null, aoModel.createProperty(getModelSN()[1]+"simBuilding_Building_Default"), (RDFNode)null);
        if (loIter.hasNext()) {
            return ((Resource)loIter.next().getObject()).getURI();
        } else {
            // A fixed marker string, not null, when no such link exists.
            return "NOT_FOUND";
        }
    }
    
     /**
    * Save the RDF Model into a file
    * @param aoModel 
    * @param asMappingFilePath 
    * @param asFormat
    * @param abShowExtraInfo
    * @return true if was saved  
    */
    public static boolean saveModel(Model aoModel, String asMappingFilePath, String asFormat, boolean abShowExtraInfo) {
        if(abShowExtraInfo) InsCreatorLite.logInfo("Storing TTL file > Path:"+asMappingFilePath,true);
        
        try{
            // A null model gives false and touches no file.
            if(aoModel==null) return false;
            
            File f = new File(asMappingFilePath);
            // asFormat is a Jena language name such as TURTLE or N-TRIPLE. An unsupported name
            // makes Model.write throw, which ends in false.
            try (FileOutputStream loFOStream = new FileOutputStream(f)) {
                //Writting the model
                aoModel.write( loFOStream, asFormat );
            }
            return true;
        } catch(Exception e){
            InsCreatorLite.setError("saveModel", e.toString(), 1);
            e.printStackTrace();
        }
        
        return false;
    }
    
    //add to the building instance the ECMs codes
     public static void addECMInfo(Model aoModel, ArrayList<String> lLstMeasures) {
        // An empty list changes nothing, so an existing tag is kept.
        if (lLstMeasures.size()==0) return;
        
        try {
           Statement loState = null;
            // The building class URI is built in the simbldg namespace, and only the first
            // instance typed with it is tagged.
            Resource loRes = aoModel.createResource(getBuildingModelSN()[1]+"SimBuilding_Building_Default");

           //Get the instance
            StmtIterator loIterModelInstance = aoModel.listStatements(null, RDF.type, loRes); 
            if (loIterModelInstance.hasNext()) {
                Resource loSubject = loIterModelInstance.next().getSubject();
                Property loProp = aoModel.createProperty(getSimCoreSN()[1]+"tag");

                //Get the tag property
                StmtIterator loIterModelInstance2 = aoModel.listStatements(loSubject, loProp, (RDFNode)null); 
                // Only the first existing tag value is replaced; any further values stay.
                if (loIterModelInstance2.hasNext()) {
                    loState = loIterModelInstance2.next();
                }

                if (loState!=null) {
                    //remove old value
                    aoModel.remove(loState);
                }

                String lsMeasures="";
                // Codes are joined with ", " and the trailing separator is cut off, so A and B
                // become "A, B".
                for (String lsMeasure:lLstMeasures) {
                    lsMeasures = lsMeasures + lsMeasure + ", ";
                }
                
                //set new value
                Literal loMeasures= aoModel.createLiteral(lsMeasures.substring(0, lsMeasures.length()-2));
                loState = aoModel.createStatement(loSubject, loProp, loMeasures);
                aoModel.add(loState);
            }    
        } catch (Exception e) {
            InsCreatorLite.setError("addECMInfo", e.toString(), 1);
            e.printStackTrace();
        }
    }

    
    
    /**
     * Update RDF instances (ECM measures)
     * @param aoECMSnippet
     * @param asECMCode
     */
    public static void updateECMValues(Model aoECMSnippet, String asECMCode) {
        try {
            //codes with four parts use one XML template per tag
            if (asECMCode.split("\\.").length==4) {
                // For four-part codes such as a.b.c.d, each template is applied with its map key
                // as the tag filter. Only instances whose simcore tag equals that key take values
                // from it.
                HashMap<String, Document> llstXMLTemplates= ECMMgr.getXMLTemplates(asECMCode);
                
                for (Map.Entry<String, Document> loXMLTemplate : llstXMLTemplates.entrySet()) {
                     updateECMValuesFromDoc(aoECMSnippet, loXMLTemplate.getValue(), loXMLTemplate.getKey());
                }
            } else {
                // Other codes use a single template and an empty filter, so every instance in the
                // snippet is updated.
                Document loXMLTemplate  = ECMMgr.getXMLTemplate(asECMCode);
                updateECMValuesFromDoc(aoECMSnippet, loXMLTemplate, "");
            }   
        } catch (Exception e) {
            InsCreatorLite.setError("updateECMValues", e.toString(), 3);
            e.printStackTrace();
        }
    }
    
    
    public static void updateECMValuesFromDoc(Model aoECMSnippet, Document aoXMLTemplate, String asFilterECMByTag) {
        boolean lbPrintInfo=false;
        
        // A null template is logged at level 4 and nothing changes.
        if (aoXMLTemplate!=null) {
            try {
                //loop through individuals of the instances
                ResIterator loterInst = aoECMSnippet.listSubjects();
                while(loterInst.hasNext()) {
                    Resource loInstance = loterInst.next();
                    
                    //filter by tag
                    if (!asFilterECMByTag.equals("")) {
                        // Tag filter: an instance tagged differently is skipped, but an instance
                        // with no tag at all still passes and is updated.
                        String lsUri = getPrefixUri(aoECMSnippet, "simcore");
                        Property loTag = aoECMSnippet.createProperty(lsUri+"tag");
                        StmtIterator loterStatement = aoECMSnippet.listStatements(loInstance, loTag, (RDFNode)null);
                        if (loterStatement.hasNext()) {
                            if (!loterStatement.next().getObject().asLiteral().toString().equals(asFilterECMByTag)) continue;
                        }
                    }
                    if(lbPrintInfo) System.out.println("\nInstance: '"+loInstance.getLocalName()+"'\n");
         
                    //calculate XPath
                    ArrayList<String> llstXPaths = new ArrayList<String>();
                    // Collects every value of the configured XPath predicate. An instance can
                    // carry several, one for each property it has to fill.
                    StmtIterator loterStatement = aoECMSnippet.listStatements(loInstance, null, (RDFNode)null);
                    while(loterStatement.hasNext()) {
                        Statement loState = loterStatement.next();
                        if (loState.getPredicate().getURI().equals(msXpathPropertyUri)){
                            llstXPaths.add(loState.getObject().toString());
                        }
                    }
                    
                    //calculate XPath values
                    for (String lsXPath:llstXPaths ) {
                        //split into property and xpath ex: {rdfs:range:instance = 'value'}
                        String[] laXPath = lsXPath.split("=",2);
                        // Split at the first '=' only. Then braces and every single quote are
                        // stripped. Example: {p:len='/r/v'} gives property p:len and path /r/v. So
                        // the path itself must not rely on single quotes or '}'.
                        String lsProperty = laXPath[0].replace("{", "");
                        String lsXpath = laXPath[1].replace("'","").replace("}", "");
                      
                        // The prefix before the first colon is resolved in the snippet's own
                        // prefix map. The local name is the text between the first and second
                        // colons.
                        String lsPrefix = lsProperty.split(":")[0];
                        String lsUri = getPrefixUri(aoECMSnippet, lsPrefix);
                        String lsLocalName = lsProperty.split(":")[1];
                       
                        try {
                            //get the value to rewrite from XML
                            StmtIterator loterStatement2 = aoECMSnippet.listStatements(loInstance, aoECMSnippet.createProperty(lsUri + lsLocalName), (RDFNode)null);
                            // The current value's datatype decides how the XML text is converted,
                            // so the property must already hold a typed placeholder. If it has
                            // none, an error is logged.
                            if (loterStatement2.hasNext()) {
                                //Get the datatype
                                RDFDatatype loDT = loterStatement2.next().getObject().asLiteral().getDatatype();

                                //get the value from the XML file
                                Object lsValue = getValueFromXML(aoXMLTemplate, lsXpath, loDT);

                                // update the value for the given property
                                if (!"".equals(lsValue)) {
                                    // An empty string result leaves the placeholder as it was.
                                    // Double quotes are removed from string results before
                                    // storing.
                                    if (lsValue instanceof String) {
                                        lsValue = lsValue.toString().replace("\"", "");
                                    }
                                    
                                    // Written through updateLiteral, which replaces the first old
                                    // value with a literal typed as the placeholder was.
                                    updateLiteral(aoECMSnippet, loInstance,  aoECMSnippet.createProperty(lsUri+lsLocalName), aoECMSnippet.createTypedLiteral(lsValue, loDT));

                                    if(lbPrintInfo){
                                        //Just to check if everything is ok
                                        StmtIterator loterStatementTest = aoECMSnippet.listStatements(loInstance, aoECMSnippet.createProperty(lsUri+lsLocalName), (RDFNode)null);
                                        if (loterStatementTest.hasNext()) {
                                            System.out.println("XPath: '"+loInstance.getLocalName()+"' > '"+loterStatementTest.next().getObject().asLiteral().toString()+"'");
                                        }
                                    }
                                }
                            }else{
                                InsCreatorLite.setError("updateECMValuesFromDoc", "Property "+lsLocalName+" for instance '"+loInstance.getLocalName()+"' not found", 1);
                            }
                        } catch (Exception e) {
                            // A failure on one XPath is logged, and the loop goes on with the next
                            // expression.
                            InsCreatorLite.setError("updateECMValuesFromDoc", e.toString(), 2);
                            e.printStackTrace();
                        } 
                    }    
                }    
            } catch (Exception e) {
                InsCreatorLite.setError("updateECMValuesFromDoc", e.toString(), 3);
                e.printStackTrace();
            }
        } else {
            InsCreatorLite.setError("updateECMValuesFromDoc", "No XML has been found in the server (check the path or if the server is working).", 4);
        }
    }
	
     /**
     * return the value from a XML file
     * @param aoXMLTemplate
     * @param asXpath, xpath with namespaces = "/am:amienergysystem/am:energy/am:energyuse[@energy_use_type='cooling_system']/am:total_demand_yearly/am:value"
     * @param aoDT
     * @return value
     */
    public static Object getValueFromXML(Document aoXMLTemplate, String asXpath, RDFDatatype aoDT) {
        if (aoXMLTemplate!=null) {
            try {
                //remove extra quotations if exists: avoid to modify the expressions of the DIs
                if (asXpath.contains("\"")) asXpath = asXpath.replace("\\\"", "'");

                // A new XPath object is built on each call. Prefixes in the expression are
                // resolved by a NamespaceResolver made from the document.
                XPathFactory xpathfactory = XPathFactory.newInstance();
                XPath xpath = xpathfactory.newXPath();
                NamespaceResolver nsResolver = new NamespaceResolver(aoXMLTemplate);
                xpath.setNamespaceContext(nsResolver);
                XPathExpression expr = xpath.compile(asXpath);

                //String
                if (aoDT.equals(XSDDatatype.XSDstring)) {
                    // xsd:string returns the text of the first matching node, or an empty string
                    // when nothing matches.
                    return (String)expr.evaluate(aoXMLTemplate, XPathConstants.STRING); 
                } else if (aoDT.equals(XSDDatatype.XSDdouble)) {
                    
                    String lsValue=(String)expr.evaluate(aoXMLTemplate, XPathConstants.STRING);
                    // A missing node evaluates to the empty string. For doubles this is logged and
                    // 0.0 is returned.
                    if (lsValue.equals("")) {
                        InsCreatorLite.setError("getValueFromXML", "parsing the ECM XML document: variable in the path '"+asXpath+"' not found in the XML.", 1);
                        return 0.0;
                    } else {
                        // A comma decimal separator is accepted, so "12,5" gives 12.5.
                        return Double.parseDouble(lsValue.replace(",", "."));
                    }
                } else {
                    // Any other datatype, such as integer or boolean, parses the text of the node
                    return aoDT.parse((String)expr.evaluate(aoXMLTemplate, XPathConstants.STRING));
                } 
            } catch (Exception e) {
                InsCreatorLite.setError("getValueFromXML", "parsing the ECM XML document, "+e+" "+"Stacktrace: "+Utils.getStackTrace(e), 1);
                e.printStackTrace();
            }
        } 
            
        // Null for a null template or for any failure in compiling, evaluating or parsing.
        return null;
    }
    
    public static String extractUriFromClass(Model aoModel, String asClass) {
        String lsUri="";
         
        // Namespace of the first rdf:type object with this local name. Empty string if none.
        StmtIterator loter1 = aoModel.listStatements(null, RDF.type, (RDFNode)null);

        while (loter1.hasNext()) {
            Resource loNode = (Resource)loter1.next().getObject();
             if(loNode.getLocalName().equals(asClass))  return loNode.getNameSpace();
        }
        return lsUri;
    }
    
    public static String extractUriFromProperty(Model aoModel, String asProperty) {
        String lsUri="";
         
        // Scans the predicates of all statements and returns the namespace of the first one with
        // this local name. Empty string if none.
        StmtIterator loter1 = aoModel.listStatements();

        while (loter1.hasNext()) {
            Resource loNode = loter1.next().getPredicate();
             if(loNode.getLocalName().equals(asProperty))  return loNode.getNameSpace();
        }
        return lsUri;
    }
    
    public static boolean removeXPathInfo(Model aoModel) {
        try {
            // Deletes both kinds of XPath triples, then unbinds the prefix of the main XPath
            // namespace. That namespace is the property URI up to and including its first '#', so
            // a property ns#xpath gives ns#.
            removeTripleWithProp(aoModel, msXpathPropertyUri);
            removeTripleWithProp(aoModel, msXpathPropertyScheduleUri);

            String lsUri = msXpathPropertyUri.substring(0,msXpathPropertyUri.indexOf("#"))+"#";
            String lsPrefix = aoModel.getNsURIPrefix(lsUri);
            aoModel.removeNsPrefix(lsPrefix);
            return true;
        } catch(Exception e) {
            InsCreatorLite.setError("removeXPathInfo", e+" "+"Stacktrace: "+Utils.getStackTrace(e), 1);
            return false;
        }
    }
    
    /**
     * Collects the matching statements first and removes them afterwards, so the iterator is
     * exhausted before the model changes.
     */
    private static void removeTripleWithProp(Model aoModel, String asProperty) {
        ArrayList<Statement> llstStatement = new ArrayList();
        Statement loStatement;
        Property loProp = aoModel.createProperty(asProperty);
        StmtIterator loter1 = aoModel.listStatements(null, loProp, (RDFNode)null);

        //Get all triples and remove them
        while (loter1.hasNext()) {
           llstStatement.add(loter1.next());
        }
        
        for(int index=0; index<llstStatement.size();index++){
            loStatement = llstStatement.get(index);
            aoModel.remove(loStatement);
        }
    }
    
    public static boolean removeInstanceByClass(Model aoModel, ArrayList<String> asClassesURI) {
        ArrayList<Statement> llstStatement;
        Statement loStatement;
        Property loResClass;
        StmtIterator loter1, loter2;
        boolean lbShowInfo=false;
        boolean lbRemoved=false;
        
        try {
            
            // For each class URI, every statement whose subject is an instance of that class is
            // deleted, its rdf:type included. Statements that point to those instances are kept.
            for (String asClassURI:asClassesURI) {
                llstStatement = new ArrayList();
                // createProperty only builds a node carrying the class URI for the rdf:type match.
                loResClass = aoModel.createProperty(asClassURI);
            
                loter1 = aoModel.listStatements(null, RDF.type, loResClass);

                while (loter1.hasNext()) {
                    loter2 = aoModel.listStatements(loter1.next().getSubject(), null, (RDFNode)null);

                    //Get all triples and remove them
                    while (loter2.hasNext()) {
                       llstStatement.add(loter2.next());
                    }
                }
                
                for(int index=0; index<llstStatement.size();index++){
                    loStatement = llstStatement.get(index);
                    
                    if(lbShowInfo){
                        InsCreatorLite.logInfo("Remove BES:",true);
                        InsCreatorLite.logInfo(loStatement.getSubject().getLocalName()+" "+loStatement.getPredicate().getLocalName()+" "+loStatement.getObject().toString(),true);
                    }
                    // The result turns true once any queued statement is still present when
                    // removed. A list with no instances gives false.
                    if (aoModel.contains(loStatement)) lbRemoved=true;
                    aoModel.remove(loStatement);
                }
            }
            return lbRemoved;
            
        } catch(Exception e) {
            InsCreatorLite.setError("removeInstanceByClass", e+" "+"Stacktrace: "+Utils.getStackTrace(e), 1);
            return false;
        }
    }
    
    public static boolean removeProperty(Model aoModel, String propURI) {
        try {
            ArrayList<Statement> llstStatement = new ArrayList();
            Statement loStatement;
            
            // Deletes every statement with this predicate. Returns true even when nothing matched,
            // and false only on an exception.
            Property loProp = aoModel.createProperty(propURI);
            StmtIterator loter1 = aoModel.listStatements(null, loProp, (RDFNode)null);

            //Get all triples and remove them
            while (loter1.hasNext()) {
               llstStatement.add(loter1.next());
            }

            for(int index=0; index<llstStatement.size();index++){
                loStatement = llstStatement.get(index);
                aoModel.remove(loStatement);
            }
            
            return true;
        } catch(Exception e) {
            InsCreatorLite.setError("removeProperty", e+" "+"Stacktrace: "+Utils.getStackTrace(e), 1);
            return false;
        }
    }
    
    //copy one instance to another instance
    public static void copyInstance(Model aoModel, Resource aoNewInstance, Resource aoOldInstance) {
        // Copies every outgoing statement of the old instance onto the new one, except predicates
        // whose local name is type in any namespace, so the new instance's own class is not joined
        // by the old one's. The old instance is left as it was.
        StmtIterator loter1 = aoModel.listStatements(aoOldInstance, null, (RDFNode)null);
        Statement loState;
        Statement loNewStatement;
        
        while (loter1.hasNext()) {
            loState= loter1.next();
            if (loState.getPredicate().getLocalName().equals("type")) continue;
            loNewStatement = aoModel.createStatement(aoNewInstance, loState.getPredicate(), loState.getObject());
            aoModel.add(loNewStatement);
        }
    }
}
