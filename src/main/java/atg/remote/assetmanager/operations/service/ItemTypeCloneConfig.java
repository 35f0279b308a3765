package atg.remote.assetmanager.operations.service;

/**
 * This represents a config for cloning a particular item type.  It identifies
 * the kinds of properties that should be cloned deeply or excluded.
 */
public class ItemTypeCloneConfig {

  /**
   * Public and not final, so any code can reassign it.
   */
  public static String CLASS_VERSION =
            "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/operations/service/ItemTypeCloneConfig.java#4 $$Change: 1179550 $";

  /**
   * The fields are package-private, so other classes in this package can read them without using
   * the getters.
   */
  String mItemType;
  boolean mCloneTransient;
  boolean mMakeUniqueDisplayNames;
  boolean mHonorUseNowForDefault;
  DeepProperty[] mDeepProperties;
  String[] mExcludeProperties;
	
	
	/**
	 * Get the itemType.
	 * 
	 * @return the itemType
	 */
	public String getItemType() {

		return mItemType;
	}


	/**
	 * Set the itemType.
	 * 
	 * @param pItemType the itemType to set
	 */
	public void setItemType(String pItemType) {

		mItemType = pItemType;
	}


	/**
	 * Get the cloneTransient.
	 * 
	 * @return the cloneTransient
	 */
	public boolean getCloneTransient() {

		return mCloneTransient;
	}


	/**
	 * Set the cloneTransient.
	 * 
	 * @param pCloneTransient the cloneTransient to set
	 */
	public void setCloneTransient(boolean pCloneTransient) {

		mCloneTransient = pCloneTransient;
	}


	/**
	 * Get the makeUniqueDisplayNames.
	 * 
	 * @return the makeUniqueDisplayNames
	 */
	public boolean getMakeUniqueDisplayNames() {

		return mMakeUniqueDisplayNames;
	}


	/**
	 * Set the makeUniqueDisplayNames.
	 * 
	 * @param pMakeUniqueDisplayNames the makeUniqueDisplayNames to set
	 */
	public void setMakeUniqueDisplayNames(boolean pMakeUniqueDisplayNames) {

		mMakeUniqueDisplayNames = pMakeUniqueDisplayNames;
	}


	/**
	 * Get the honorUseNowForDefault.
	 * 
	 * @return the honorUseNowForDefault
	 */
	public boolean getHonorUseNowForDefault() {

		return mHonorUseNowForDefault;
	}


	/**
	 * Set the honorUseNowForDefault.
	 * 
	 * @param pHonorUseNowForDefault the honorUseNowForDefault to set
	 */
	public void setHonorUseNowForDefault(boolean pHonorUseNowForDefault) {

		mHonorUseNowForDefault = pHonorUseNowForDefault;
	}


	/**
	 * Get the deepProperties.
	 * 
	 * @return the deepProperties
	 */
	public DeepProperty[] getDeepProperties() {

		// Returns the stored array itself. It is null when no deep-property elements were given.
		return mDeepProperties;
	}


	/**
	 * Set the deepProperties.
	 * 
	 * @param pDeepProperties the deepProperties to set
	 */
	public void setDeepProperties(DeepProperty[] pDeepProperties) {

		mDeepProperties = pDeepProperties;
	}


	/**
	 * Get the excludeProperties.
	 * 
	 * @return the excludeProperties
	 */
	public String[] getExcludeProperties() {

		// Returns the stored array itself. It is null when no exclude-property elements were
		// given.
		return mExcludeProperties;
	}


	/**
	 * Set the excludeProperties.
	 * 
	 * @param pExcludeProperties the excludeProperties to set
	 */
	public void setExcludeProperties(String[] pExcludeProperties) {

		mExcludeProperties = pExcludeProperties;
	}
}
