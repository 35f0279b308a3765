package atg.remote.assetmanager.editor.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A PropertyState represents the state of a single field within an AssetEditor
 *
 */
public class PropertyState {
    public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/PropertyState.java#4 $$Change: 1179550 $";
      
    /**
     * Null until set. The property name lives on the descriptor, not here.
     */
    private PropertyDescriptorState mDescriptor;

    private Object mValue;

    /**
     * Store meta data about the Property
     *
     * @param pDescriptor
     *             information about the property, including its name
     */
    public void setDescriptor(PropertyDescriptorState pDescriptor) {
        mDescriptor = pDescriptor;
    }


    /**
     * Gets information about the Property
     *
     * @return the descriptor
     */
    public PropertyDescriptorState getDescriptor() {
        return mDescriptor;
    }

    /**
     * Store the value of the Property
     *
     * @param pValue
     *             the value of this property
     */
    public void setValue(Object pValue) {
        mValue = pValue;
    }


    /**
     * Gets the value of this property
     *
     * @return the value
     */
    public Object getValue() {
        return mValue;
    }


    /**
     * Stays null until the first addAdditionalParameter or setAdditionalParameters call, so
     * getAdditionalParameters can return null.
     */
    private Map<String, Object> mAdditionalParameters;

    /**
     * Gets additional parameters, if any, for this property state.
     *
     * @return the additional parameters mapped by name
     */
    public Map<String, Object> getAdditionalParameters() {
        return mAdditionalParameters;
    }

    /**
     * Sets additional parameters, if any, for this property state. 
     *
     * @param pAdditionalParameters the additional parameters mapped by name
     */
    public void setAdditionalParameters(Map<String, Object> pAdditionalParameters) {
        mAdditionalParameters = pAdditionalParameters;
    }

    /**
     * Adds an additional parameter for this property state. 
     *
     * @param pAdditionalParameterName the additional parameter name
     * @param pAdditionalParameterValue the additional parameter value
     */
    public void addAdditionalParameter(String pAdditionalParameterName, Object pAdditionalParameterValue) {
        // Create the map on first use so adding works when the map was never set or was set to
        // null.
        if (mAdditionalParameters == null) {
            mAdditionalParameters = new HashMap<String, Object>();
        }

        // A repeated name overwrites the earlier value. The HashMap created above also accepts
        // null names and values.
        mAdditionalParameters.put(pAdditionalParameterName, pAdditionalParameterValue);
    }
}
