/*
 * Checks an RDF data model for structural problems and for conformance with an ontology, printing
 * each finding and a summary to standard output. Orphan detection flags object resources that are
 * never used as a class and have no properties of their own. The list checks follow hasContents
 * and hasNext links to find nodes with several contents, count list lengths and detect cycles. The
 * ontology check compares literal datatypes with declared ranges, then uses a HermiT reasoner over
 * the same ontology file to test the classes of subjects and objects against property domains and
 * ranges, accepting subclasses, and finally checks refId values for format and repeats. Static
 * fields carry the reasoner, data factory and seen class triples from checkCompliesWithOntology to
 * its helpers, and setModelPrefixes must be called first so the simcore prefix is available.
 */
package url.salle.arc;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.jena.datatypes.RDFDatatype;
import org.apache.jena.datatypes.TypeMapper;
import org.apache.jena.ontology.OntClass;
import org.apache.jena.ontology.OntModel;
import org.apache.jena.ontology.OntModelSpec;
import org.apache.jena.ontology.OntProperty;
import org.apache.jena.ontology.OntResource;
import org.apache.jena.ontology.UnionClass;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.rdf.model.StmtIterator;
import org.apache.jena.riot.RDFDataMgr;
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

public class CheckingIC {

	/**
	 * Set by each checkCompliesWithOntology run after the ontology loads, and read by
	 * checkInstanceWithProperties to list superclasses, so that helper only works after the
	 * ontology has been loaded.
	 */
	private static OWLReasoner moReasoner = null;
	/**
	 * Created alongside the reasoner and used to turn a class URI into an OWLClass for the
	 * superclass query.
	 */
	private static OWLDataFactory moFactory = null;
	/**
	 * Class-level triples (subject class, property, object class) already checked in the current
	 * run, which isNewStatement uses to skip repeats.
	 */
	private static ArrayList<Statement> mlstProcessedStatements = null;
	/**
	 * Prefix map supplied through setModelPrefixes; the ref ID step reads its "simcore" entry to
	 * locate the refId property.
	 */
	private static Map<String,String> mlstSimModelPrefixes = null;
	
	/**
	 * Entry point taking a file path: prints a header, loads the model through RDFMgr and hands it
	 * to the Model overload.
	 */
	public static void checkOrphanInstances(String asRDFFilePath) {   
		
		System.out.println("***************************************");
		System.out.println("Checking orphan instances for " + asRDFFilePath + "...");
		
		Model loModel = RDFMgr.loadModel(asRDFFilePath);
		checkOrphanInstances(loModel);	
	}	
		
	/**
	 * Orphans collect in llstInstances, while llstInstanceLocalnames remembers every candidate
	 * already examined, so each resource is tested once even when it is the object of many
	 * statements. A null model skips the scan and prints the no-orphans message.
	 */
	public static void checkOrphanInstances(Model aoModel) {   
		List<Resource> llstInstances = new ArrayList<Resource>();
		List<String> llstInstanceLocalnames = new ArrayList<String>();
		
		if (aoModel != null) {
			
			// The progress counters are floats so i / total divides without truncation, and the
			// count is printed before it is incremented; with 200 statements, the 51st prints 50.0
			// of 200.0 (25.0%).
			float i = 0;
			StmtIterator loIter = aoModel.listStatements();
			// The total comes from a second full listing because the iterator in use cannot report
			// its size.
			float total = aoModel.listStatements().toList().size();
			
			while (loIter.hasNext()) {
				System.out.println(i + " of " + total + " (" + ((i / total) * 100) + "%)");
				i++;
				
				Statement loState = loIter.next();
	
				RDFNode loNode = loState.getObject();
				
				// Literal objects are never candidates; only resources, blank nodes included, are
				// tested.
				if (loNode.isResource()) {
	
					//check whether the object is used as the type (class) of any instance
					StmtIterator loIterClass = aoModel.listStatements(null,RDF.type,loNode);
					if (!loIterClass.hasNext()) {
					
						//the orphan is the object (most likely)
						// Duplicates are found by full URI, so two resources with the same local
						// name in different namespaces are both examined.
						String lsLocalName = loNode.toString();
						if (!llstInstanceLocalnames.contains(lsLocalName)) {
							llstInstanceLocalnames.add(lsLocalName);
														
							//check if the instance has properties to define it
							StmtIterator loIter2 = aoModel.listStatements(((Resource)loNode),null,(RDFNode)null);					
							if (!loIter2.hasNext()) {
								llstInstances.add(((Resource)loNode));
								System.out.println(">>> orphans node '" + ((Resource)loNode).getLocalName() + "' detected");
							}
						}						
					}
				}
			}
		}
		if (llstInstances.size() > 0) {
			System.out.println("Number of orphans: " + llstInstances.size());
			
			for (Resource loInstance: llstInstances) {
				System.out.println(" - " + loInstance.getLocalName() + " is ORPHAN");
				
				// An RDF collection ends in rdf:nil, which is referenced but usually not
				// described, so an orphan whose local name is nil is reported as a sign that the
				// model holds an RDF list.
				if (loInstance.getLocalName().equals("nil")){
					System.out.println(" > ERROR: the model contains at least one RDF list. Please remove it.");					
				}
				
			}				
		} else 
			System.out.println("ok! No orphans detected");	
	}
	
	/**
	 * Reports each subject that carries more than one hasContents value; the property is resolved
	 * by RDFMgr.getNode from the list prefix and its namespace.
	 */
	public static void checkModelLists(Model aoModel) {
		int liError = 0;

		Property loHasContent = (Property)RDFMgr.getNode(aoModel, new String[] {"list","https://w3id.org/list"}, "hasContents", false);                    
		StmtIterator loIter = aoModel.listStatements(null,loHasContent,(RDFNode)null);
		while (loIter.hasNext()) {
			Statement loState = loIter.next();
			
			// The outer loop visits every hasContents statement, so a subject with three contents
			// is printed three times and adds 3 to liError.
			int liNum = aoModel.listStatements(loState.getSubject(),loHasContent,(RDFNode)null).toList().size();
			if (liNum > 1) {
				System.out.println("list (error): " + loState.getSubject().getLocalName());
				liError++;
			}
		}
		if (liError > 0)
			System.out.println("lists: there are " + liError + " errors");
		else 
			System.out.println("lists: ok!");
	}
	
	/**
	 * For every hasContents statement, finds the head of the list holding that node by walking
	 * backward along hasNext, then walks forward from the head to count nodes or detect a cycle.
	 * llstNodes holds heads already handled and, for cycles, every node of the cycle, so each list
	 * is measured once. ilist counts hasContents statements, not distinct lists, so a three-node
	 * list where each node has contents adds 3 to Total lists.
	 */
	public static void checkModelCircularLists(Model aoModel) {
		int ilist = 0;
		List<Resource> llstNodes = new ArrayList<Resource>();
		
		Property loHasContent = (Property)RDFMgr.getNode(aoModel, new String[] {"list","https://w3id.org/list"}, "hasContents", false);                    
		StmtIterator loIter = aoModel.listStatements(null,loHasContent,(RDFNode)null);
						
		while (loIter.hasNext()) {
			Statement loState = loIter.next();
			Resource loFirstNode = loState.getSubject();
			Resource loFirstNode_temp = loFirstNode;
			List<Resource> llstPreviousNodes = new ArrayList<Resource>();
			
			// Example: for A hasNext B hasNext C, starting at C the walk steps to B, then to A,
			// finds no predecessor of A and ends with A as head.
			while (loFirstNode_temp != null) {
				
				// This walks backwards through hasNext until no node points at the current one, or
				// until a node comes round again on a circular list.
				llstPreviousNodes.add(loFirstNode);
				loFirstNode_temp = getPreviousNode(aoModel, loFirstNode);
				// Example: for A hasNext B hasNext A, starting at A the walk keeps B, then meets A
				// again in llstPreviousNodes and stops with B as head.
				if (loFirstNode_temp == null || llstPreviousNodes.contains(loFirstNode_temp))
					break;
				else
					loFirstNode = loFirstNode_temp;							
			}
			if (!llstNodes.contains(loFirstNode)) {
				//now, we have the first node, going forward:
				List<Resource> llstListNodes = new ArrayList<Resource>();
				// From head A in A, B, C this returns 2 hops, printed as 3 nodes; from head B in
				// the A and B cycle it hops to A, sees B already visited and returns -1.
				int i = getNextNodeList(aoModel, loFirstNode, 0, llstListNodes);
				if (i < 0) {
					System.out.println("circular list (error): node " + loFirstNode.getLocalName());
					// every node of the cycle stands for it, so it is reported once
					llstNodes.addAll(llstListNodes);
				}
				else
					System.out.println("Total nodes: " + (i + 1) + " first node " + loFirstNode.getLocalName());
				// The head is recorded in both cases, so the other nodes of the same list, which
				// walk back to this head, are skipped later.
				llstNodes.add(loFirstNode);				
			}
			ilist++;
		}
		System.out.println("Total lists: " + ilist);
	}
		
	/**
	 * Returns the subject of the first hasNext statement pointing at loRes, or null when none
	 * does; if several nodes point at it, which one is returned depends on the model's iteration
	 * order.
	 */
	private static Resource getPreviousNode(Model aoModel, Resource loRes) {
		Property loHasNext = (Property)RDFMgr.getNode(aoModel, new String[] {"list","https://w3id.org/list"}, "hasNext", false);                    
		StmtIterator loIter = aoModel.listStatements(null,loHasNext,loRes);
		
		if (loIter.hasNext()) {		
			Statement loState = loIter.next();			
			return loState.getSubject();
		}
		
		return null;
	}
	
	/**
	 * Returns the number of hasNext hops from aoFirstNode. The list length is this number plus
	 * one. A hop back to a node already in alstNodes, the nodes walked so far, is a cycle and
	 * gives -1.
	 */
	private static int getNextNodeList(Model aoModel, Resource aoFirstNode, int i, List<Resource> alstNodes) {
		// Only the first hasNext of a node is followed, and each hop is a recursive call, so the
		// call depth grows with the list length.
		Property loHasNext = (Property)RDFMgr.getNode(aoModel, new String[] {"list","https://w3id.org/list"}, "hasNext", false);                    
		StmtIterator loIter = aoModel.listStatements(aoFirstNode, loHasNext, (RDFNode)null);
		alstNodes.add(aoFirstNode);

		if (loIter.hasNext()) {		
			Statement loState = loIter.next();	
			Resource loRes = (Resource)loState.getObject();
			if (alstNodes.contains(loRes))
				return -1;
			i++;
			return getNextNodeList(aoModel, loRes, i, alstNodes);
		}
		else
			return i;
		
	}
	
	
	
	/**
	 * Must be called before checkCompliesWithOntology; if the map is still null there, the ref ID
	 * step throws and the outer catch prints it as an ontology checker error after the property
	 * checks have run.
	 */
	public static void setModelPrefixes(Map<String,String> alstSimModelPrefixes) {
		mlstSimModelPrefixes = alstSimModelPrefixes; 
	}	
	
	/**
	 * Runs three checks in order: literal datatypes against datatype-property ranges, subject and
	 * object classes against object-property domains and ranges, and refId values. The ontology
	 * file is parsed twice, once by Jena for property declarations and once by the OWL API for the
	 * reasoner. Any exception in a later step ends the method through the outer catch, which
	 * prints it, so the steps after the failure produce no output.
	 */
	public static void checkCompliesWithOntology(Model aoModel, String asOntologyFilePath) {		
		try {			
			OntModel ontModel = ModelFactory.createOntologyModel(OntModelSpec.RDFS_MEM);
		    
			//Load the ontology file
	        Model loOntologyModel = RDFDataMgr.loadModel(asOntologyFilePath);
	        ontModel.add(loOntologyModel);	    
	        
	        int liNumErrors = 0;
	        
//******************************************************************************************************************
//******************** properties **********************************************************************************
//******************************************************************************************************************
	        System.out.println("checking properties...");
	        
			// Builds an OWL view over the plain ontology triples; its property list llstOntoProps
			// also serves as the membership test in the object-property pass.
			OntModel owlOntology = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM, loOntologyModel);
    		List<OntProperty> llstOntoProps = owlOntology.listAllOntProperties().toList();
    		
        	for(OntProperty prop: llstOntoProps) {        		
        		// Only the first statement using each datatype property is examined, against the
        		// single range from getRange, so at most one wrong value per property is reported.
        		// Example: a range of xsd:int with a value typed xsd:integer is an error, since
        		// the two datatypes differ even though the value fits.
        		if(prop.isDatatypeProperty()) {
        			OntResource loOntResourceRange = prop.getRange();

    				StmtIterator loIterClass = aoModel.listStatements(null,prop, (RDFNode)null);
    				if (loIterClass.hasNext()) {				

    					Statement loState = loIterClass.next();
    					RDFNode loIndividual = loState.getObject();
    					
    					// A property with no declared range has a null range resource and is not
    					// compared.
    					if(loIndividual.isLiteral() && loOntResourceRange != null) {
        					RDFDatatype loType = loIndividual.asLiteral().getDatatype();
        					// When the range is an unknown datatype URI, getSafeTypeByName still
        					// returns a type object, so the comparison below stays an equality test
        					// on datatypes.
        					RDFDatatype loTypeRange = TypeMapper.getInstance().getSafeTypeByName(loOntResourceRange.getURI());
        					
        					if (!loType.equals(loTypeRange)) {
        						liNumErrors++;
        						System.out.println("Error in datatype property: '" + prop.getLocalName() + "' : " + loType + " <> " + loTypeRange);
        					}        			
    					}
    				}        			
        		}
        	}

	    	 System.out.println("\n");
	        
//*********************************************************************************************************************
//    ************** object properties **********************************************************************************
//*********************************************************************************************************************

    		
	    	int liObjectPropErrors = 0;
		        			    	
	    	int liNumMissingObjects = 0;
	    	int liNumMissingProps = 0;
	    	int liNumMissingSubjects = 0;
	    	
        	OWLOntologyManager loMan = OWLManager.createOWLOntologyManager();    	
	    	File f = new File(asOntologyFilePath);    	    	
	    	OWLOntology loOntology = null;		
			try {
				// If the OWL API cannot load the ontology, the stack trace is printed and the
				// method returns before the object-property and ref ID checks.
				loOntology = loMan.loadOntologyFromOntologyDocument(f);
			} catch (OWLOntologyCreationException e) {
				e.printStackTrace();
				return;
			}
	    	
	    	Configuration configuration = new Configuration();
			// These settings let HermiT build a reasoner over ontologies using datatypes it does
			// not support, and keep an inconsistent ontology from raising an exception.
			configuration.ignoreUnsupportedDatatypes = true;
			configuration.throwInconsistentOntologyException = false;
			moReasoner = new Reasoner.ReasonerFactory().createReasoner(loOntology, configuration);
	        moFactory = loMan.getOWLDataFactory();		        	
	    					
			// Computing the class hierarchy up front serves the repeated getSuperClasses calls in
			// checkInstanceWithProperties.
			moReasoner.precomputeInferences(InferenceType.CLASS_HIERARCHY);    			
			
			// Reset here so class triples from an earlier run do not suppress checks in this one.
			mlstProcessedStatements = new ArrayList<Statement>();
			ArrayList<Property> llstMissingProps = new ArrayList<Property>();
			
	        StmtIterator loIterInstances = aoModel.listStatements();
	        while (loIterInstances.hasNext()) {
				Statement loState = loIterInstances.next();
				Property loProp = loState.getPredicate();				
				
//skip if it is a "type" attribute
				if ((loProp.getURI().equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")))
					continue;
				
				 // Membership uses Jena resource equality, so a data predicate matches an ontology
				 // property with the same URI.
				 if (llstOntoProps.contains(loProp)) {   // here is checking the domain and range
					 
	        			if (!loState.getObject().isLiteral()) {  //skipping datatype properties
	        				
	        				if (loState.getObject().isResource()) {

	    						// Only the first statement for each combination of subject class,
	    						// property and object class is checked; office1 hasPart room1 and
	    						// office2 hasPart room2 with the same types are checked once, so a
	    						// domain error is reported once per class pair, not per instance.
	    						if (!isNewStatement(aoModel, loState))
		        					continue;
	        					
	        					// Re-finds the OntProperty with the same URI to read its domain
	        					// and range; the break at the end stops after the first match.
	        					for (OntProperty owlProperty: llstOntoProps) {
	        						if (owlProperty.getURI().equals(loProp.getURI())) {
	        							
	        							ArrayList<String> llstDomainClassesURI = getClassesFromDomainProp(owlProperty);
	        							ArrayList<String> llstRangeClassesURI = getClassesFromRangeProp(owlProperty);
										
										//now check whether the instance (subject/object) contains at least one 
										//of the DOMAIN/range classes as their type; 
	        							//if it does not have it, raise an error with that statement
										StmtIterator lstateClassSubject = aoModel.listStatements(loState.getSubject(),RDF.type,(RDFNode)null);	
										// Both type lookups take only the first rdf:type of each
										// node. An instance with several types is judged by
										// whichever type the model returns first. A statement
										// whose subject or object has no rdf:type, reported by
										// isNewStatement, is passed over.
										StmtIterator lstateClassObject = aoModel.listStatements(loState.getObject().asResource(),RDF.type,(RDFNode)null);		 
										if (!lstateClassSubject.hasNext() || !lstateClassObject.hasNext())
											break;
										
										Resource loClassInstanceSubj = lstateClassSubject.next().getObject().asResource();
										String loClassSubj_URI = loClassInstanceSubj.getURI();
										
		        						// An empty domain list means the ontology declares no
		        						// domain, so the subject is not tested; otherwise its
		        						// class or one of its inferred superclasses must be on the
		        						// list.
		        						if (llstDomainClassesURI.size() > 0 && !checkInstanceWithProperties(llstDomainClassesURI, loClassSubj_URI)) {
		        							System.out.println("Missing subject in property: '" + loProp.getLocalName() + "':");
		        							System.out.println("                       subj: " + loState.getSubject().getLocalName() + " (" + String.join(", ", llstDomainClassesURI) + ")\n" +
		        									   "                       prop: " + loProp.getLocalName() + "\n" + 
		        									   "                        obj: " + loState.getObject().asResource().getLocalName() + " (" + String.join(", ", llstRangeClassesURI) + ")\n");
		        							liObjectPropErrors++;
		        							liNumMissingSubjects++;
		        						}
		        								        						
		        						Resource loClassInstanceObj = lstateClassObject.next().getObject().asResource();
		        						String loClassObj_URI = loClassInstanceObj.getURI();
		        						
		        						// Same rule for the object: no declared range means no
		        						// test, otherwise its class or a superclass must be in the
		        						// range list.
		        						if (llstRangeClassesURI.size() > 0 && !checkInstanceWithProperties(llstRangeClassesURI, loClassObj_URI)) {
		        							System.out.println("Missing object in property: '" + loProp.getLocalName() + "':");
		        							System.out.println("                      subj: " + loState.getSubject().getLocalName() + " (" + String.join(", ", llstDomainClassesURI) + ")\n" +
		        									   "                      prop: " + loProp.getLocalName() + "\n" + 
		        									   "                       obj: " + loState.getObject().asResource().getLocalName() + " (" + String.join(", ", llstRangeClassesURI) + ")\n");
		        							liObjectPropErrors++;
		        							liNumMissingObjects++;
		        						}
	        							
	        							break;
	        						}
	        					}
	        				}
	        			}					 
				 }
				 else {
					 // property is missing in the ontology
					 if (!llstMissingProps.contains(loProp)) {
						 if (!loState.getObject().isAnon() && !loState.getSubject().isAnon()) {							 
							 llstMissingProps.add(loProp);
							 System.out.println("Missing property - subj: " + loState.getSubject().getLocalName());
							 System.out.println("                   prop: " + loProp.getLocalName());
							 System.out.println("                    obj: " + loState.getObject().toString() + "\n");							
							 liNumMissingProps++;						
						 }
					 }
				 }	 				 	 				
	        }
	        
	        System.out.println("Number of wrong datatype     : " + liNumErrors);
	        System.out.println("Number of missing subjects   : " + liNumMissingSubjects);
	        System.out.println("Number of missing properties : " + liNumMissingProps);
	        System.out.println("Number of missing objects    : " + liNumMissingObjects);
	        
//*********************************************************************************************************************
//    ************** END object properties **********************************************************************************
//*********************************************************************************************************************    	        
	        if (liNumErrors == 0 && liNumMissingSubjects == 0 && liNumMissingProps == 0 && liNumMissingObjects == 0)
	        	System.out.println("ok! No wrong properties detected");
	

	        System.out.println("***************************************");
	        
//*********************************************************************************************************************
//    ************** checking IDs **********************************************************************************
//*********************************************************************************************************************    	        
			System.out.println("checking ref IDs...");	        

			boolean lbError = false;
			ArrayList<String> llstRefIDs = new ArrayList<String>();
			
        	// The refId property is found through the simcore prefix and the namespace taken from
        	// the prefix map set by setModelPrefixes.
        	String[] laSimCores_SN = new String[] {"simcore", mlstSimModelPrefixes.get("simcore")};        	
			Property loRefID = (Property)RDFMgr.getNode(aoModel, laSimCores_SN, "refId", false);                    		
			
		    StmtIterator loIterRefID = aoModel.listStatements(null,loRefID,(RDFNode)null);	    
		    
		    while (loIterRefID.hasNext()) {
			    Statement loState = loIterRefID.next();
			    
			    // asLiteral throws if a refId value is a resource, which ends the method in the
			    // outer catch.
			    String lsID = loState.getObject().asLiteral().toString();
			    // A refId is added to the seen list on its first appearance, and each later copy
			    // counts as a repeat.
			    if (!XSD.ID.getURI().equals(loState.getObject().asLiteral().getDatatypeURI()))
			    	System.out.println("ERROR: the ID is not provided in the xsd:ID format (" + loState.getSubject().getLocalName() + ")");
			    
			    if (!llstRefIDs.contains(lsID))			    
					llstRefIDs.add(lsID);
				else { 
					System.out.println("ERROR: the ID: " + lsID + " is repeated");		
					lbError = true;
				}
		    }
		    
		    // Only repeated IDs set lbError; values not typed xsd:ID are reported above but still
		    // allow the ok message.
		    if (!lbError) 
		    	System.out.println("ok! Number of ids:" + llstRefIDs.size());

	        System.out.println("***************************************");
	        
		} catch (Exception ex) {
			System.out.println("ERROR ontology checker : " + ex);
		}
	}
	
	/**
	 * Returns true if the class URI is on the list directly, otherwise tests every inferred
	 * superclass. Example: with a domain of [Building] and an instance of Office declared a
	 * subclass of Building, Office is not on the list but Building is among its superclasses, so
	 * it passes. Depends on moReasoner and moFactory from the current checkCompliesWithOntology
	 * run.
	 */
	private static boolean checkInstanceWithProperties(ArrayList<String> llstDomainOrRangeClassesURI, String loClassURI) {		
		
		if (isClassOnTheList(llstDomainOrRangeClassesURI, loClassURI))
			return true;
		
		//loop the superclasses of the instance's class and check if any of them is on the list
		OWLClass loBaseClass = moFactory.getOWLClass(IRI.create(loClassURI));
		// The non-direct superclass set includes owl:Thing, so a domain or range of owl:Thing
		// accepts every class.
		NodeSet<OWLClass> llstSuperClasses = moReasoner.getSuperClasses(loBaseClass,false); //false: all superclasses, not only the direct ones
		for (OWLClass owlSuperClass: llstSuperClasses.getFlattened()) {	
		
			if (isClassOnTheList(llstDomainOrRangeClassesURI,owlSuperClass.getIRI().toString()))
				return true;

		}
		return false; 
	}

	/**
	 * Plain URI string comparison; an empty list always gives false.
	 */
	private static boolean isClassOnTheList(ArrayList<String> alstDomainClassesURI, String aoClass_URI) {
		for (String lsDomainClass_URI: alstDomainClassesURI) {
			if (aoClass_URI.equals(lsDomainClass_URI))
				return true;
		}		
		return false;
	}

	/**
	 * Reduces the statement to a class-level triple using the first rdf:type of its subject and of
	 * its object, returns false when that triple was seen earlier in this run, and otherwise
	 * records it and returns true. When the subject or object has no type, next() throws, the
	 * catch prints both node names and the method returns true, and the caller then skips the
	 * statement.
	 */
	private static boolean isNewStatement(Model aoModel, Statement aoState) {
		try {
			if (aoState == null) {
				System.out.println("ERROR ontology checker <isNewStatement> : aoState object is null");
				return true;
			}
				
			Resource loSubjClass = aoModel.listStatements(aoState.getSubject(),RDF.type,(RDFNode)null).next().getObject().asResource();
			Property loProp = aoState.getPredicate();			
			Resource loObjClass = aoModel.listStatements(aoState.getObject().asResource(),RDF.type,(RDFNode)null).next().getObject().asResource();
		
			for (Statement loProcessedState: mlstProcessedStatements) {
				if (loProcessedState.getSubject().getURI().equals(loSubjClass.getURI()) && 
					loProcessedState.getPredicate().getURI().equals(loProp.getURI()) &&
					loProcessedState.getObject().asResource().getURI().equals(loObjClass.getURI()))
					return false;
			}
			// The recorded statement has the subject's class as subject and the object's class as
			// object, which is why the comparison above reads URIs from those positions.
			mlstProcessedStatements.add(aoModel.createStatement(loSubjClass,loProp,loObjClass));
			return true;
		}
		catch (Exception ex) {
			System.out.println("ERROR ontology checker <isNewStatement> : " + ex);
			System.out.println(" Subject : " + aoState.getSubject().getLocalName());
			System.out.println(" Object : " + aoState.getObject().asResource().getLocalName());
			
		}
		return true;
	}
	
	/**
	 * All declared domains are gathered into one list, so a subject passes when its class matches
	 * any one of them.
	 */
	private static ArrayList<String> getClassesFromDomainProp(OntProperty aoOntProperty) {
		Set<? extends OntResource> llstDomainClasses = aoOntProperty.listDomain().toSet();
		return getClassesFromDomainRangeProp(llstDomainClasses);
	}	
	
	private static ArrayList<String> getClassesFromRangeProp(OntProperty aoOntProperty) {
		Set<? extends OntResource> llstRangeClasses = aoOntProperty.listRange().toSet();
		return getClassesFromDomainRangeProp(llstRangeClasses);
	}	
	
	/**
	 * A union class is replaced by its operands, one level deep, so unionOf(A, B) yields [A, B];
	 * any other class contributes its own URI. An empty set gives an empty list, which the caller
	 * treats as no constraint.
	 */
	private static ArrayList<String> getClassesFromDomainRangeProp(Set<? extends OntResource> allstClasses) {
		ArrayList<String> llstDomainClassesURI = new ArrayList<String>();
		
		for (OntResource propRes: allstClasses) {				 
			 if (((OntClass)propRes).isUnionClass()) {				 
				 UnionClass union = ((OntClass)propRes).asUnionClass();
				 Set<? extends OntClass> bClasses = union.listOperands().toSet();
				 for (OntClass bClass: bClasses) {
					 llstDomainClassesURI.add(bClass.getURI());
				 }
			 }
			 else {						    				    				
				 llstDomainClassesURI.add(propRes.getURI());
			 }											  
		}
		return llstDomainClassesURI;
	}	

	public static boolean checkDataRequirements(Model aoModel, String asDataReqFilePath) {
		try {			
			System.out.println("***************************************");
			return true;
		} catch (Exception ex) {
			System.out.println("ERROR ontology checker : " + ex);
			return false;
		}
	}

}
