package atg.remote.assetmanager.operations.service;

/**
 * This class encompasses the structure of the item cloning configuration.
 * It holds the list of ItemTypeCloneConfig objects, and also stores
 * information about what strings or string resources to use for prefixing
 * and suffixing the cloned item's display name.
 */
public class ItemCloneConfig {

  /**
   * Public and not final, so any code can reassign it.
   */
  public static String CLASS_VERSION =
            "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/operations/service/ItemCloneConfig.java#4 $$Change: 1179550 $";

  /**
   * Each field is public and also exposed through a getter/setter pair. ItemClonerTagProcessor
   * fills these values through bean properties whose names come from the setters, so renaming a
   * setter breaks the XML mapping.
   */
  public String mResourceFormatter;
  public String mPrefixString;
  /**
   * Plain prefix and suffix strings, with their numbered variants, are kept separate from the
   * resource-key versions below. Each is null when its XML attribute is absent.
   */
  public String mSuffixString;
  public String mPrefixNumberedString;
  public String mSuffixNumberedString;
  /**
   * The resource variants hold resource keys, not literal text. resourceFormatter is stored
   * alongside them.
   */
  public String mPrefixStringResource;
  public String mSuffixStringResource;
  public String mPrefixNumberedStringResource;
  public String mSuffixNumberedStringResource;
  /**
   * Filled from the nested item-type-clone-config elements. It stays null when the XML has none,
   * so readers must handle null as well as an empty array.
   */
  public ItemTypeCloneConfig[] mItemTypeCloneConfigs;
	
	/**
	 * Get the resourceFormatter.
	 * 
	 * @return the resourceFormatter
	 */
	public String getResourceFormatter() {

		return mResourceFormatter;
	}
	
	
	/**
	 * Set the resourceFormatter.
	 * 
	 * @param pResourceFormatter the resourceFormatter to set
	 */
	public void setResourceFormatter(String pResourceFormatter) {

		mResourceFormatter = pResourceFormatter;
	}
	
	
	/**
	 * Get the prefixString.
	 * 
	 * @return the prefixString
	 */
	public String getPrefixString() {

		return mPrefixString;
	}
	
	
	/**
	 * Set the prefixString.
	 * 
	 * @param pPrefixString the prefixString to set
	 */
	public void setPrefixString(String pPrefixString) {

		mPrefixString = pPrefixString;
	}
	
	
	/**
	 * Get the suffixString.
	 * 
	 * @return the suffixString
	 */
	public String getSuffixString() {

		return mSuffixString;
	}
	
	
	/**
	 * Set the suffixString.
	 * 
	 * @param pSuffixString the suffixString to set
	 */
	public void setSuffixString(String pSuffixString) {

		mSuffixString = pSuffixString;
	}
	
	
	/**
	 * Get the prefixNumberedString.
	 * 
	 * @return the prefixNumberedString
	 */
	public String getPrefixNumberedString() {

		return mPrefixNumberedString;
	}
	
	
	/**
	 * Set the prefixNumberedString.
	 * 
	 * @param pPrefixNumberedString the prefixNumberedString to set
	 */
	public void setPrefixNumberedString(String pPrefixNumberedString) {

		mPrefixNumberedString = pPrefixNumberedString;
	}
	
	
	/**
	 * Get the suffixNumberedString.
	 * 
	 * @return the suffixNumberedString
	 */
	public String getSuffixNumberedString() {

		return mSuffixNumberedString;
	}
	
	
	/**
	 * Set the suffixNumberedString.
	 * 
	 * @param pSuffixNumberedString the suffixNumberedString to set
	 */
	public void setSuffixNumberedString(String pSuffixNumberedString) {

		mSuffixNumberedString = pSuffixNumberedString;
	}
	
	
	/**
	 * Get the prefixStringResource.
	 * 
	 * @return the prefixStringResource
	 */
	public String getPrefixStringResource() {

		return mPrefixStringResource;
	}
	
	
	/**
	 * Set the prefixStringResource.
	 * 
	 * @param pPrefixStringResource the prefixStringResource to set
	 */
	public void setPrefixStringResource(String pPrefixStringResource) {

		mPrefixStringResource = pPrefixStringResource;
	}
	
	
	/**
	 * Get the suffixStringResource.
	 * 
	 * @return the suffixStringResource
	 */
	public String getSuffixStringResource() {

		return mSuffixStringResource;
	}
	
	
	/**
	 * Set the suffixStringResource.
	 * 
	 * @param pSuffixStringResource the suffixStringResource to set
	 */
	public void setSuffixStringResource(String pSuffixStringResource) {

		mSuffixStringResource = pSuffixStringResource;
	}
	
	
	/**
	 * Get the prefixNumberedStringResource.
	 * 
	 * @return the prefixNumberedStringResource
	 */
	public String getPrefixNumberedStringResource() {

		return mPrefixNumberedStringResource;
	}
	
	
	/**
	 * Set the prefixNumberedStringResource.
	 * 
	 * @param pPrefixNumberedStringResource the prefixNumberedStringResource to set
	 */
	public void setPrefixNumberedStringResource(String pPrefixNumberedStringResource) {

		mPrefixNumberedStringResource = pPrefixNumberedStringResource;
	}
	
	
	/**
	 * Get the suffixNumberedStringResource.
	 * 
	 * @return the suffixNumberedStringResource
	 */
	public String getSuffixNumberedStringResource() {

		return mSuffixNumberedStringResource;
	}
	
	
	/**
	 * Set the suffixNumberedStringResource.
	 * 
	 * @param pSuffixNumberedStringResource the suffixNumberedStringResource to set
	 */
	public void setSuffixNumberedStringResource(String pSuffixNumberedStringResource) {

		mSuffixNumberedStringResource = pSuffixNumberedStringResource;
	}


	/**
	 * Get the itemTypeCloneConfigs.
	 * 
	 * @return the itemTypeCloneConfigs
	 */
	public ItemTypeCloneConfig[] getItemTypeCloneConfigs() {

		return mItemTypeCloneConfigs;
	}
	
	
	/**
	 * Set the itemTypeCloneConfigs.
	 * 
	 * @param pItemTypeCloneConfigs the itemTypeCloneConfigs to set
	 */
	public void setItemTypeCloneConfigs(ItemTypeCloneConfig[] pItemTypeCloneConfigs) {

		// The array is stored by reference, not copied.
		mItemTypeCloneConfigs = pItemTypeCloneConfigs;
	}
}
