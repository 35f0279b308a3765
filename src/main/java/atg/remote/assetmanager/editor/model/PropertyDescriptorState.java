package atg.remote.assetmanager.editor.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A PropertyDescriptorState is used to describe the appearance, behavior and
 * metadata of a Property
 *
 */
public class PropertyDescriptorState {
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/PropertyDescriptorState.java#4 $$Change: 1179550 $";
  
  /**
   * Every boolean flag below defaults to false. A new descriptor is therefore not read only, not
   * required, not locked, not unique, not derived and not overridden.
   */
  private String mDisplayName;
  private String mPropertyName;
  private boolean mReadOnly;
  private boolean mLocked;
  private boolean mRequired;
  private boolean mUnique;
  private boolean mDerived;
  private boolean mOverridden;
  /**
   * A free-form string, unlike the int column kinds in CollectionPropertyColumnState. No set of
   * allowed values is enforced here.
   */
  private String mType;
  private boolean mNonVersionedToVersionedReference;
  private String mModuleName;
  /**
   * Kept only as a class name string; nothing here loads or checks the class.
   */
  private String mViewClass;
  
  /**
   * Sets the display name of the Property
   * 
   * @param pDisplayName
   *            the display name
   */
  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }


  /**
   * Gets the display name of the Property
   * 
   * @return the display name
   */
  public String getDisplayName() {
    return mDisplayName;
  }


  /**
   * Sets the name of the Property
   * 
   * @param pPropertyName
   *            the name
   */
  public void setPropertyName(String pPropertyName) {
    mPropertyName = pPropertyName;
  }


  /**
   * Gets the name of the Property
   * 
   * @return the name
   */
  public String getPropertyName() {
    return mPropertyName;
  }


  /**
   * Sets whether the property is read only
   * 
   * @param pReadOnly
   *            True if the property is read only
   */
  public void setReadOnly(boolean pReadOnly) {
    mReadOnly = pReadOnly;
  }


  /**
   * Tests whether the Property is read only
   * 
   * @return True if the Field is read only
   */
  public boolean getReadOnly() {
    // Read only and locked are separate flags, and nothing here makes one imply the other.
    return mReadOnly;
  }


  /**
   * Sets whether the Property is locked property or not
   * 
   * @param pLocked
   *            True if the Property is a locked property
   */
  public void setLocked(boolean pLocked) {
    mLocked = pLocked;
  }


  /**
   * Tests whether the Property is a locked property
   * 
   * @return True if the Property is a locked property
   */
  public boolean getLocked() {
    return mLocked;
  }


  /**
   * Sets whether the Property is required
   * 
   * @param pRequired
   *            True if the Property is required
   */
  public void setRequired(boolean pRequired) {
    mRequired = pRequired;
  }


  /**
   * Tests whether the Property is required
   * 
   * @return True if the Property is required
   */
  public boolean getRequired() {
    return mRequired;
  }


  /**
   * Sets whether the Property is unique or not
   * 
   * @param pUnique
   *            True if the Property is unique
   */
  public void setUnique(boolean pUnique) {
    mUnique = pUnique;
  }


  /**
   * Tests whether the property is unique
   * 
   * @return True if the property is unique
   */
  public boolean getUnique() {
    return mUnique;
  }
  
  /**
   * Tests whether this property is derived
   * 
   * @return True if the property is derived, false otherwise
   */
  public boolean getDerived() {
    return mDerived;
  }

  /**
   * Sets whether the property is derived
   * 
   * @param pDerived True if the property is derived, false otherwise
   */
  public void setDerived(boolean pDerived) {
    mDerived = pDerived;
  }

  /**
   * Tests if the property is overridden 
   * 
   * @return True if the property is overridden, false otherwise
   */
  public boolean getOverridden() {
    return mOverridden;
  }

  /**
   * Sets whether the property is overridden
   * 
   * @param pOverridden True if the property is overridden, false otherwise
   */
  public void setOverridden(boolean pOverridden) {
    mOverridden = pOverridden;
  }

  /**
   * Sets the type of the property
   * 
   * @param pType
   *            What type of property this is
   */
  public void setType(String pType) {
    // Accepts any string, including null.
    mType = pType;
  }


  /**
   * Gets the type of this property
   * 
   * @return The type of this property.
   */
  public String getType() {
    return mType;
  }
  
  /**
   * Sets whether this is a non-versioned property referencing versioned items
   * 
   * @param pNonVersionedToVersionedReference True if this is a non-versioned property that is referencing versioned items
   */
  public void setNonVersionedToVersionedReference(boolean pNonVersionedToVersionedReference) {
    mNonVersionedToVersionedReference = pNonVersionedToVersionedReference;
  }


  /**
   * Tests whether this is a non-versioned property referencing versioned items
   * 
   * @return True if this is a non-versioned property that is referencing versioned items
   */
  public boolean getNonVersionedToVersionedReference() {
    return mNonVersionedToVersionedReference;
  }
  
  /**
   * Sets the name of the module where the property is defined
   * 
   * @param pModuleName
   *            the name of the module
   */
  public void setModuleName(String pModuleName) {
    mModuleName = pModuleName;
  }


  /**
   * Gets the name of the module where the property is defined
   * 
   * @return the name of the module
   */
  public String getModuleName() {
    return mModuleName;
  }
  
  /**
   * Sets the name of the ViewClass for the property
   * 
   * @param pViewClass
   *            the name of the ViewClass
   */
  public void setViewClass(String pViewClass) {
    mViewClass = pViewClass;
  }


  /**
   * Gets the name of the ViewClass for the property
   * 
   * @return the name of the ViewClass
   */
  public String getViewClass() {
    return mViewClass;
  }
  
  
  /**
   * A raw Map that starts as an empty HashMap, so reads need no null check until setAttributes
   * replaces it, possibly with null. Keys and values are untyped.
   */
  private Map mAttributes = new HashMap();
  private String mContextHelpString;

  /**
   * Adds custom attributes from the property descriptor
   * @param pAttributes map of name/value pairs
   */
  public void setAttributes(Map pAttributes) {
    // Replaces the map by reference rather than merging into it, so entries in the old map are
    // dropped.
    mAttributes = pAttributes;
  }

  /**
   * Gets custom attributes from the property descriptor
   * @return map of name/value pairs
   */
  public Map getAttributes() {
    return mAttributes;
  }
  
  /**
   * Sets the context help string of the property
   * 
   * @param pContextHelpString
   *            the context help string
   */
  public void setContextHelpString (String pContextHelpString)
  {
    mContextHelpString = pContextHelpString;
  }
  
  /**
   * Gets the context help string of the property
   * 
   * @return the context help string
   */
  public String getContextHelpString() {
    return mContextHelpString;
  }
}
