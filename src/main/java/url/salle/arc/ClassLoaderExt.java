package url.salle.arc;

import java.lang.reflect.Method;

/**
 * Loads a class by name, creates an instance of it and looks up its methods.
 */
public class ClassLoaderExt {

    /**
     * Holds the class of the last declareClass call. A failed call resets it to null, so
     * declareClassMethod then returns null.
     */
    private Class<?> moClass = null;

    /**
     * Return a new instance of the class, null if it is not found.
     * 
     * @param asClassName e.g. url.salle.arc.ecms.PA_FA_EX_CS
     * @return
     */
    public Object declareClass(String asClassName) {
        try {
            moClass = Class.forName(asClassName);
            // Needs a no-argument constructor. A missing or inaccessible one lands in the catch
            // and is reported like a missing class.
            return moClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            moClass = null;
            InsCreatorLite.setError("declareClass", "class " + asClassName + " not found: " + e, 1);
            return null;
        }
    }

    /**
     * Return the method of the declared class, null if there is none.
     * 
     * @param asMethodName
     * @param aoParamsTypes
     * @return
     */
    public Method declareClassMethod(String asMethodName, Class<?>[] aoParamsTypes) {
        if (moClass == null) return null;
        try {
            // getMethod finds public methods only, inherited ones included. The parameter types
            // must match exactly.
            return moClass.getMethod(asMethodName, aoParamsTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
