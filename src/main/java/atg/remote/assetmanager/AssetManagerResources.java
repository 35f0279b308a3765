package atg.remote.assetmanager;

import atg.core.i18n.MultiBundleFormatter;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;

/**
 * Provides methods to resolve resource bundle keys into localized Strings.  Uses a {@link
 * atg.core.i18n.MultiBundleFormatter} to resolve the method calls.
 */
public class AssetManagerResources {

    /**
     * Class version String.
     */
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/AssetManagerResources.java#4 $$Change: 1179550 $";

    /**
     * Shared by every caller and null until the first getFormatter call. It is package-visible, so
     * code in this package can assign a formatter directly and skip the Nucleus lookup.
     */
    static MultiBundleFormatter mFormatter = null;

    /**
     * Returns the formatter, resolving it from the global Nucleus on first use.
     *
     * @return the formatter
     */
    public static MultiBundleFormatter getFormatter() {
        // The lookup runs only while the field is null. If resolution yields null, every later
        // call repeats the lookup, and each format method then throws NullPointerException.
        if (mFormatter == null) {
            // Resolved from the global Nucleus rather than a request scope, so one formatter
            // serves all requests; per-request locale comes only through the overloads that take a
            // request.
            mFormatter = (MultiBundleFormatter)Nucleus.getGlobalNucleus().resolveName("/atg/remote/assetmanager/MultiBundleFormatter");
        }
        return mFormatter;
    }

    /**
     * Returns the localized String messages that corresponds to the messageName using the resource bundles specifed in
     * the {@link atg.core.i18n.MultiBundleFormatter}.
     *
     * @param pMessageName Resource bundle key to look up
     * @return the message
     */
    public static String format(String pMessageName) {
        // No request is passed, so choosing the locale is left entirely to the formatter.
        return getFormatter().format(pMessageName);
    }

    /**
     * Returns the localized String messages that corresponds to the messageName using the resource bundles specified in
     * the {@link atg.core.i18n.MultiBundleFormatter}.
     *
     * @param pMessageName Resource bundle key to look up
     * @param pRequest     the request for which we are doing the formatting
     * @return the message
     */
    public static String format(String pMessageName, DynamoHttpServletRequest pRequest) {
        // The request is handed through so the formatter can localize for that request.
        return getFormatter().format(pMessageName, pRequest);
    }

    /**
     * Returns the localized String messages that corresponds to the messageName using the resource bundles specified in
     * the {@link atg.core.i18n.MultiBundleFormatter}.
     *
     * @param pMessageName Resource bundle key to look up
     * @param pParam       parameter to pass to the formatter
     * @return the message
     */
    public static String format(String pMessageName, Object pParam) {
        // A caller passing an Object[] does not land here. Java picks the more specific
        // format(String, Object[]) overload, so the array's elements become separate parameters.
        return getFormatter().format(pMessageName, pParam);
    }

    /**
     * Returns the localized String messages that corresponds to the messageName using the resource bundles specified in
     * the {@link atg.core.i18n.MultiBundleFormatter}.
     *
     * @param pMessageName Resource bundle key to look up
     * @param pParam0      first parameter to pass to the formatter
     * @param pParam1      second parameter to pass to the formatter
     * @return the message
     */
    public static String format(String pMessageName, Object pParam0, Object pParam1) {
        // Arguments are packed in call order, so pParam0 sits at position 0 and pParam1 at
        // position 1 of the parameter array. A null argument is kept as a null element.
        Object myParams[] = new Object[2];
        myParams[0] = pParam0;
        myParams[1] = pParam1;

        // Goes through the same formatter call as format(String, Object[]), so both produce
        // identical output for the same values.
        return getFormatter().format(pMessageName, myParams);
    }

    /**
     * Returns the localized String messages that corresponds to the messageName using the resource bundles specified in
     * the {@link atg.core.i18n.MultiBundleFormatter}.
     *
     * @param pMessageName Resource bundle key to look up
     * @param pParam0      first parameter to pass to the formatter
     * @param pParam1      second parameter to pass to the formatter
     * @param pParam2      third parameter to pass to the formatter
     * @return the message
     */
    public static String format(String pMessageName, Object pParam0, Object pParam1, Object pParam2) {
        // Same packing as the two-argument form: three slots, filled in argument order.
        Object myParams[] = new Object[3];
        myParams[0] = pParam0;
        myParams[1] = pParam1;
        myParams[2] = pParam2;

        return getFormatter().format(pMessageName, myParams);
    }

    /**
     * Returns the localized String messages that corresponds to the messageName using the resource bundles specified in
     * the {@link atg.core.i18n.MultiBundleFormatter}.
     *
     * @param pMessageName Resource bundle key to look up
     * @param pParam0      first parameter to pass to the formatter
     * @param pParam1      second parameter to pass to the formatter
     * @param pParam2      third parameter to pass to the formatter
     * @param pParam3      fourth parameter to pass to the formatter
     * @return the message
     */
    public static String format(String pMessageName, Object pParam0, Object pParam1, Object pParam2, Object pParam3) {
        // Four slots filled in argument order. For more than four parameters, callers use the
        // array overload.
        Object myParams[] = new Object[4];
        myParams[0] = pParam0;
        myParams[1] = pParam1;
        myParams[2] = pParam2;
        myParams[3] = pParam3;

        return getFormatter().format(pMessageName, myParams);
    }

    /**
     * Returns the localized String messages that corresponds to the messageName using the resource bundles specified in
     * the {@link atg.core.i18n.MultiBundleFormatter}.
     *
     * @param pMessageName Resource bundle key to look up
     * @param pParam       first parameter to pass to the formatter
     * @param pRequest     the request for which we are doing the formatting
     * @return the message
     */
    public static String format(String pMessageName, Object pParam, DynamoHttpServletRequest pRequest) {
        // Here a single parameter is paired with a request. An Object[] passed here is still one
        // Object, because no array-plus-request overload matches Object.
        return getFormatter().format(pMessageName, pParam, pRequest);
    }

    /**
     * Returns the localized String messages that corresponds to the messageName using the resource bundles specified in
     * the {@link atg.core.i18n.MultiBundleFormatter}.
     *
     * @param pMessageName Resource bundle key to look up
     * @param pParams      parameters to pass to the formatter
     * @return the message
     */
    public static String format(String pMessageName, Object pParams[]) {
        // The array is passed through as given, with no copy and no null check.
        return getFormatter().format(pMessageName, pParams);
    }

    /**
     * Returns the localized String messages that corresponds to the messageName using the resource bundles specified in
     * the {@link atg.core.i18n.MultiBundleFormatter}.
     *
     * @param pMessageName Resource bundle key to look up
     * @param pParams      parameters to pass to the formatter
     * @param pRequest     the request for which we are doing the formatting
     * @return the message
     */
    public static String format(String pMessageName, Object pParams[], DynamoHttpServletRequest pRequest) {
        // Array and request both go straight to the formatter unchanged.
        return getFormatter().format(pMessageName, pParams, pRequest);
    }

}
