package atg.remote.assetmanager.selector.model;

import atg.core.util.StringUtils;
import atg.remote.assetmanager.selector.service.filters.ContextualItemFilter;
import atg.servlet.ServletUtil;

import java.util.Map;

/**
 * Model class representing the configuration needed to initialize
 * an asset selector.
 */
public class AssetSelectorConfiguration
{

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
        "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/selector/model/AssetSelectorConfiguration.java#4 $$Change: 1179550 $";

  /*===========================================================================
   * Instance members
   *===========================================================================*/
  private String[] mAssetTypes;
  private String mNavigatorName;
  /**
   * The boxed flags can be null, which is distinct from false. The primitive flags below default
   * to false.
   */
  private Boolean mMultiSelect;
  private Map<String, String> mAdditionalParameters;
  private Boolean mUseSelectionBucket;
  private Boolean mUseButtonBar;
  private String mTitleMode;
  private String mDialogConfigId;
  private String mTitle;
  private String mTypeProcessorName;
  private boolean mAllowRootSelection;
  private boolean mPreselectFirstItem;
  private String mContextualAssetUri;
  private String mContextualContentFilterPath;
  private ContextualItemFilter mContextualItemFilter;

  /*===========================================================================
   * Accessors and mutators
   *===========================================================================*/

  /**
   *  Return the list of asset types selectable by the
   *  asset selector associated with this configuration.
   *
   *  @return a list of asset types.
   */
  public String[] getAssetTypes() {
    // Returns the array itself, so callers that modify it change this configuration.
    return mAssetTypes;
  }

  /**
   *  Set the list of asset types selectable by the asset selector.
   *
   *  @param pAssetTypes a list of asset types
   *
   * @see #getAssetTypes
   */
  public void setAssetTypes(String[] pAssetTypes) {
    mAssetTypes = pAssetTypes;
  }

  /**
   *  Return the name of the navigator that this asset selector
   *  should use.
   *
   *  @return the name of a navigator
   */
  public String getNavigatorName() {
    return mNavigatorName;
  }

  /**
   *  Sets the name of the navigator to be used by the asset selector.
   *
   *  @param pNavigatorName the navigator to use
   *
   * @see #getNavigatorName
   */
  public void setNavigatorName(String pNavigatorName) {
    mNavigatorName = pNavigatorName;
  }

  public Boolean getMultiSelect() {
    return mMultiSelect;
  }

  public void setMultiSelect(Boolean pMultiSelect) {
    mMultiSelect = pMultiSelect;
  }

  public Map<String, String> getAdditionalParameters() {
    return mAdditionalParameters;
  }

  /**
   * Stored by reference; later changes to the caller's map show through here.
   */
  public void setAdditionalParameters(Map<String, String> pAdditionalParameters) {
    mAdditionalParameters = pAdditionalParameters;
  }

  public Boolean getUseSelectionBucket() {
    return mUseSelectionBucket;
  }

  public void setUseSelectionBucket(Boolean pUseSelectionBucket) {
    mUseSelectionBucket = pUseSelectionBucket;
  }

  public Boolean getUseButtonBar()
  {
    return mUseButtonBar;
  }

  public void setUseButtonBar(Boolean pUseButtonBar)
  {
    mUseButtonBar = pUseButtonBar;
  }

  public String getTitleMode() {
    return mTitleMode;
  }

  public void setTitleMode(String pTitleMode) {
    mTitleMode = pTitleMode;
  }

  public String getDialogConfigId() {
    return mDialogConfigId;
  }

  public void setDialogConfigId(String pDialogConfigId) {
    mDialogConfigId = pDialogConfigId;
  }

  public String getTitle() {
    return mTitle;
  }

  public void setTitle(String pTitle) {
    mTitle = pTitle;
  }


  public String getTypeProcessorName() {
    return mTypeProcessorName;
  }

  public void setTypeProcessorName(String pTypeProcessorName) {
    mTypeProcessorName = pTypeProcessorName;
  }

  public boolean getAllowRootSelection() {
    return mAllowRootSelection;
  }

  public void setAllowRootSelection(boolean pAllowRootSelection) {
    mAllowRootSelection = pAllowRootSelection;
  }

  public boolean isPreselectFirstItem() {
    return mPreselectFirstItem;
  }

  public void setPreselectFirstItem(boolean pPreselectFirstItem) {
    mPreselectFirstItem = pPreselectFirstItem;
  }

  public String getContextualAssetUri() {
    return mContextualAssetUri;
  }

  public void setContextualAssetUri(String pContextualAssetUri) {
    mContextualAssetUri = pContextualAssetUri;
  }

  public String getContextualContentFilterPath() {
    return mContextualContentFilterPath;
  }

  public void setContextualContentFilterPath(String pContextualContentFilterPath) {
    mContextualContentFilterPath = pContextualContentFilterPath;
  }

  /**
   * Return the contextual item filter, resolved lazily from the configured
   * filter path. Returns null if no filter path is configured.
   */
  public ContextualItemFilter getContextualItemFilter() {

    // A blank or null path returns null before the cache is read. A cached filter is therefore
    // hidden once the path is cleared, but it is not discarded.
    if (StringUtils.isBlank(getContextualContentFilterPath())) {
      return null;
    }
    // The filter is resolved by name on the current request the first time only, then cached. This
    // first call must run while a request is in scope. Changing the path later does not re-resolve
    // a cached filter. If resolution yields null, the next call tries again. A component that is
    // not a ContextualItemFilter fails the cast with ClassCastException.
    if (mContextualItemFilter == null) {
      mContextualItemFilter = (ContextualItemFilter) ServletUtil.getCurrentRequest()
          .resolveName(getContextualContentFilterPath());
    }
    return mContextualItemFilter;
  }

  /*===========================================================================
   * Constructors
   *===========================================================================*/

  public AssetSelectorConfiguration() {
  }

  /**
   * Leaves navigator name, title, title mode, dialog config ID, type processor and filter path
   * null, and both primitive flags false. A filter is therefore never resolved until a filter path
   * is set.
   */
  public AssetSelectorConfiguration(String[] pAssetTypes,
                                    Boolean pMultiSelect,
                                    Boolean pUseSelectionBucket,
                                    Boolean pUseButtonBar,
                                    String pContextualAssetUri,
                                    Map<String, String> pAdditionalParameters) {
    mAssetTypes = pAssetTypes;
    mMultiSelect = pMultiSelect;
    mUseSelectionBucket = pUseSelectionBucket;
    mUseButtonBar = pUseButtonBar;
    mContextualAssetUri = pContextualAssetUri;
    mAdditionalParameters = pAdditionalParameters;
  }

}
