/*
 * Loads two properties resources when constructed and serves their values and resource paths to
 * the rest of the program. The prefix table is kept whole as a map, and the general file supplies
 * four string settings read by fixed keys. Every read and every path getter branches on
 * InsCreatorLite.detectJARMode(). In JAR mode, "/resources/..." is used as a classpath resource.
 * Otherwise the file is read from the src folder under the working directory. Load errors go to
 * stderr and never abort the constructor, so a caller gets empty or null values instead of an
 * exception.
 */
package url.salle.arc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 
 * 
 * Responsabilities: 
 *  + Store general configuration parameters.
 *  + Store paths.
 * 
 * Configuration files its currently divided into the follow files:
 *     configuration.general.properties
 *     configuration.simmodelprefixes.properties
 * 
 * 
 *
 */
public class ConfigIC {
    
    /**
     * Starts and ends with a slash, so it works as an absolute classpath prefix and can also be
     * joined directly to the file names below.
     */
    private String msResourcesPath = "/resources/"; /** Resources (routes and url mapping files, Java classes to handle ECMs). **/
    private String msEclipseFilesFolder = "files"; /** Temporal space to save files in Eclipse IDE. **/
    private String msSimModelPrefixesFN = "configuration.simmodelprefixes.properties"; /** Prefixes for SimModel template. **/
    private String msConfigFN = "configuration.general.properties"; /** Main configuration file. **/
    private String msECMSnippetMappingsFN = "mappings_ecm.ttl"; /** Snippets URL Mappings. **/
    private String msBESCodesToSnippetClassesMappingsFN = "mappings_bes.ttl"; /** Mappings between BES codes and the corresponding Java class of Snippets of RDF. **/
    private String msECMXMLFilesFN = "ecms.json"; /** JSON file containing all ECMs codes. **/
    
    /**
     * Replaced by the map built in the constructor; the initial empty map is only seen if
     * construction fails before assignment.
     */
    private Map<String, String> mlstSimModelPrefixes = new HashMap<>();
    private String msBaseURI = "";
    private String msInstancesPrefix = "";
    private String msXpathPropertyUri = "";
    private String msXpathPropertyScheduleUri = "";
    
    /**
     * Constructor
     */
    public ConfigIC(boolean abShowExtraInfo) {
        // The two files are read independently, prefixes first, so a failure in one does not stop
        // the other from loading.
        mlstSimModelPrefixes = readConfigFile(msResourcesPath + msSimModelPrefixesFN, abShowExtraInfo);
        readPropertiesFile(msResourcesPath + msConfigFN, abShowExtraInfo);
    }
    
    /**
     * Read the configuration file.
     * 
     * @param asFilePath
     * @param abShowExtraInfo
     */
    private Map<String, String> readConfigFile(String asFilePath, boolean abShowExtraInfo) {
        // Returned even when nothing loaded, so callers get an empty map rather than null.
        Map<String, String> llstConfigValues = new HashMap<>();
        Properties loProperties = loadProperties(asFilePath, abShowExtraInfo);
        
        if(abShowExtraInfo) InsCreatorLite.logInfo("\n" + "configuration.simmodelprefixes:", true);
        
        if (loProperties != null) {
            // Iteration order of stringPropertyNames is unspecified, so logged entries can appear
            // in any order; a key repeated in the file keeps its last value.
            for (final String key: loProperties.stringPropertyNames()) {
                final String value = loProperties.getProperty(key);
                llstConfigValues.put(key, value);
                if(abShowExtraInfo) InsCreatorLite.logInfo(" " + key + " => " + value, true);
            }
            return llstConfigValues;
        }
        
        return llstConfigValues;
    }
    
    /**
     * Read the properties configuration file.
     * 
     * @param asFilePath
     * @param abShowExtraInfo
     */
    private void  readPropertiesFile(String asFilePath, boolean abShowExtraInfo) {
        Properties loProperties = loadProperties(asFilePath, abShowExtraInfo);
        if (loProperties != null) {
            if(abShowExtraInfo) {
                InsCreatorLite.logInfo("\n" + "configuration.general:", true);
                for (final String key: loProperties.stringPropertyNames()) {
                    final String value = loProperties.getProperty(key);
                    InsCreatorLite.logInfo(" " + key + " => " + value, true);
                }
            }
            // A key absent from the file makes getProperty return null, overwriting the ""
            // default; if the file failed to load, the Properties is empty and all four fields
            // become null.
            msBaseURI = loProperties.getProperty("baseURI");
            msInstancesPrefix = loProperties.getProperty("instances_prefix");
            msXpathPropertyUri = loProperties.getProperty("xpath_property_uri");
            msXpathPropertyScheduleUri = loProperties.getProperty("xpath_propertySchedule_uri");
        }
    }
    
    /**
     * Load properties from a file.
     * 
     * @param asFilePath
     * @param abShowExtraInfo
     * @return
     */
    private Properties loadProperties(String asFilePath, boolean abShowExtraInfo) {
        Properties loProperties = new Properties();
        try {

            if(InsCreatorLite.detectJARMode()) {
                if(abShowExtraInfo) InsCreatorLite.logInfo("\nReading property file > Path:" + asFilePath, true);
                // A missing resource gives a null stream, so the InputStreamReader constructor
                // throws NullPointerException, which the outer catch turns into the stderr
                // message.
                InputStream instr1 = ConfigIC.class.getResourceAsStream(asFilePath);
                // Here the bytes are decoded with the platform default charset through a reader,
                // while the file branch's load(InputStream) reads them as ISO 8859-1.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(instr1))) {
                    loProperties.load(br);
                }
            }
            else
                try (FileInputStream loFIS = new FileInputStream("./src/" + asFilePath)) {
                    loProperties.load(loFIS);
                }
        
        } catch (Exception ex) {
            // Only printed; no error is recorded through InsCreatorLite, and execution continues
            // with whatever Properties holds.
            System.err.println("Error, properties file not found or malformed.");
            System.err.println("Path: " + asFilePath);
        }
        
        // Never null, since the object is created before the try.
        return loProperties;
    }

    /**
     * Returns the field itself, so changes made by a caller alter the stored configuration.
     */
    public Map<String, String> getSimModelPrefixes() {
        return mlstSimModelPrefixes;
    }
    
    public String getBaseURI() {
        return msBaseURI;
    }

    public String getInstancesPrefix() {
        return msInstancesPrefix;
    }
    
    public String getXpathPropertyUri() {
        return msXpathPropertyUri;
    }
    
    public String getXpathPropertyScheduleUri() {
        return msXpathPropertyScheduleUri;
    }

    /**
     * Outside a JAR the path is built from the working directory, e.g. working dir "/p" gives
     * "/p/src/resources/"; in a JAR the classpath form "/resources/" is returned unchanged.
     */
    public String getResourcesPath() {
        if(InsCreatorLite.detectJARMode())
            return msResourcesPath;
        else
            return System.getProperty("user.dir") + "/src" + msResourcesPath;
    }
    
    /**
     * Same scheme as getResourcesPath: with working dir "/p" this gives
     * "/p/src/resources/mappings_ecm.ttl", and in a JAR "/resources/mappings_ecm.ttl".
     */
    public String getECMSnippetMappingsPath() {
        if(InsCreatorLite.detectJARMode())
            return msResourcesPath + msECMSnippetMappingsFN;
        else
            return System.getProperty("user.dir") + "/src" + msResourcesPath + msECMSnippetMappingsFN;
    }
    public String getBESCodesToSnippetClassesMappingsPath() {
        if(InsCreatorLite.detectJARMode())
            return msResourcesPath + msBESCodesToSnippetClassesMappingsFN;
        else
            return System.getProperty("user.dir") + "/src" + msResourcesPath + msBESCodesToSnippetClassesMappingsFN;
    }
    public String getECMXMLFilesPath() {
        if(InsCreatorLite.detectJARMode())
            return msResourcesPath + msECMXMLFilesFN;
        else
            return System.getProperty("user.dir") + "/src" + msResourcesPath + msECMXMLFilesFN;
    }
    
    /**
     * In a JAR the result is "", so a file name appended to it stays relative to the working
     * directory; otherwise working dir "/p" gives "/p/files/".
     */
    public String getTempFolder() {
        if(InsCreatorLite.detectJARMode())
            return "";
        else
            return System.getProperty("user.dir") + "/" + msEclipseFilesFolder + "/";
    }
}
