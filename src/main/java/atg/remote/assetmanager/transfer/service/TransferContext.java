package atg.remote.assetmanager.transfer.service;

import atg.core.i18n.LocaleTools;
import atg.core.i18n.MultiBundleFormatter;
import atg.core.util.StringUtils;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The TransferContext Class holds state information that is shared by the
 * various components of the Transfer system during the import or export
 * process.
 */
public abstract class TransferContext
{
  //-------------------------------------
  ///////////////////////////////////////
  // CONSTANTS
  ///////////////////////////////////////
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/TransferContext.java#4 $$Change: 1179550 $";

  public static final String DATE_FORMAT_KEY = "DATEFORMAT=";
  public static final String TIMESTAMP_FORMAT_KEY = "TIMEFORMAT=";
  public static final String VERTICAL_FORMAT_KEY = "FORMAT=";
  public static final String VERTICAL_FORMAT_MARKER = "itemized";
  public static final String ID_COLUMN_HEADER  = "ID";
  /**
   * Used both as the style name set on LocaleTools and as the key looked up in the helper's
   * pattern maps, so the two uses must agree.
   */
  public static final String DATE_TIME_FORMAT_STYLE = "shortWith4DigitYear";
  public static final String LOCALE_KEY = "LOCALE=";

  //-------------------------------------
  ///////////////////////////////////////
  // MEMBERS
  ///////////////////////////////////////
  //-------------------------------------
  private String mAssetType;
  private MultiBundleFormatter mFormatter;
  private List<String> mPropertyNames;

  /**
   * @return the assetType
   */
  public String getAssetType() {
    return mAssetType;
  }

  /**
   * @param pAssetType the assetType to set
   */
  protected void setAssetType(String pAssetType) {
    mAssetType = pAssetType;
  }

  /**
   * @return the formatter
   */
  public MultiBundleFormatter getFormatter() {
    return mFormatter;
  }

  /**
   * @param pFormatter the MultiBundleFormatter instance to set.
   */
  public void setFormatter(MultiBundleFormatter pFormatter) {
    mFormatter = pFormatter;
  }

  /**
   * This returns the mPropertyNames list of property names for the given
   * TransferContext instance.
   *
   * @return	mPropertyNames
   */
  public List<String> getPropertyNames() {
    // Callers get a read-only view, but the list given to setPropertyNames is not copied, so later
    // changes to it still show through. Before initialize this throws NullPointerException because
    // the list is still null.
    return Collections.unmodifiableList(mPropertyNames);
  }

  /**
   * This controls the mPropertyNames list of property names for the
   * the TransferContext instance.
   *
   * @param pPropNames
   */
  protected void setPropertyNames(List<String> pPropNames) {
    mPropertyNames = pPropNames;
  }//setPropertyNames

  /**
   * mDatatypes holds the datatypes of ALL property names that
   * the TransferContext instance deals with, keyed by the corresponding
   * property names.
   */
  private Map<String, String> mDatatypes=new HashMap<String, String>();

  /**
   * This getDatatypes() allows other classes to get the datatypes
   * for the TransferContext instance, as needed.
   *
   * @return	mDatatypes
   */
  public Map<String, String> getDatatypes() {
    // Returns the live map, so caller changes affect getPropertyDatatype, containsDate,
    // containsTimestamp and the next clear.
    return mDatatypes;
  }

  /**
   * This setDatatypes() allows other classes to set the datatypes
   * for the TransferContext instance, as needed.
   *
   * @param pDatatypes
   */
  protected void setDatatypes(Map<String, String> pDatatypes) {
    // Replaces the map that clear and initialize later write into.
    mDatatypes = pDatatypes;
  }//setDatatypes

  private LocaleTools mLocaleTools = null;
  private String mDateFormatString;
  private String mTimestampFormatString;
  private String mLocaleString;
  /**
   * Package-private, so classes in this package can read it directly; it defaults to false.
   */
  boolean mUseVerticalFormat;

  /**
  * This sets the LocaleTools member for the TransferContext instance.
  *
  * @param pLocaleTools
  */
  public void setLocaleTools(LocaleTools pLocaleTools) {
    mLocaleTools = pLocaleTools;
  }
  /**
  * This returns the LocaleTools member for the TransferContext instance.
  *
  * @return mLocaleTools
  */
  public LocaleTools getLocaleTools() {
    return mLocaleTools;
  }

  /**
  * This returns the date format string needed by the Import or Export tasks.
  *
  * @return date format string.
  */
  public String getDateFormatString() {
    // An explicit format always wins. The locale fallback runs only when no format is set and both
    // LocaleTools and its helper exist; otherwise the blank or null value is returned as is.
    if (StringUtils.isBlank(mDateFormatString)
        && ((mLocaleTools != null)
            && (mLocaleTools.getUserFormattingLocaleHelper() != null))) {
      // This changes the date style on the shared LocaleTools each time the fallback runs.
      mLocaleTools.setDateStyle(DATE_TIME_FORMAT_STYLE);
      String result = (String) mLocaleTools.getUserFormattingLocaleHelper().
        getDatePatterns().get(DATE_TIME_FORMAT_STYLE);
      // If the helper has no pattern for this style, its default date pattern is used instead.
      if (StringUtils.isBlank(result)) {
        result = mLocaleTools.getUserFormattingLocaleHelper().getDatePattern();
      }
      // The fallback is not stored, so every call recomputes it and repeats the style change.
      return result;
    }
    return mDateFormatString;
  }

  /**
   * This controls the date format string needed by the Import or Export tasks.
   *
   * @param pFormatString date format string
   */
  public void setDateFormatString(String pFormatString) {
    mDateFormatString = pFormatString;
  }

  /**
   * This returns the timestamp format string needed by the Import or
   * Export tasks.
   *
   * @return timestamp format string.
   */
  public String getTimestampFormatString() {
    // Same rules as getDateFormatString, applied to the date-time patterns and style.
    if (StringUtils.isBlank(mTimestampFormatString)
        && ((mLocaleTools != null)
            && (mLocaleTools.getUserFormattingLocaleHelper() != null))) {
      mLocaleTools.setDateTimeStyle(DATE_TIME_FORMAT_STYLE);
      String result = (String) mLocaleTools.getUserFormattingLocaleHelper().
        getDateTimePatterns().get(DATE_TIME_FORMAT_STYLE);
      if (StringUtils.isBlank(result)) {
        result =
          mLocaleTools.getUserFormattingLocaleHelper().getDateTimePattern();
      }
      return result;
    }
    return mTimestampFormatString;
  }

  /**
   * This controls the timestamp format string needed by the Import or Export
   * tasks.
   *
   * @param pFormatString timestamp format string
   */
  public void setTimestampFormatString(String pFormatString) {
    mTimestampFormatString = pFormatString;
  }
  /**
   * This returns the locale string needed by the Import or Export tasks.
   *
   * @return locale string.
   */
   public String getLocaleString() {
    // The helper check only decides whether the fallback runs. The locale itself comes from the
    // current user's locale through ServletUtil, not from the helper.
    if (StringUtils.isBlank(mLocaleString)
        && ((mLocaleTools != null)
            && (mLocaleTools.getUserFormattingLocaleHelper() != null))) {
      return ServletUtil.getUserLocale().toString();
    }
    return mLocaleString;
  }

  /**
  * This controls the locale string needed by the Import or Export tasks.
  *
  * @param pLocaleString locale string needed by the Import or Export task.
  */
  public void setLocaleString(String pLocaleString) {
    mLocaleString = pLocaleString;
  }
  /**
   * This sets the mUseVerticalFormat member for the TransferContext instance.
   * The mUseVerticalFormat member tells whether the import or export file is
   * in vertical format or in a different, Transposed format.
   *
   * @param pVertical
   */
  public void setUseVerticalFormat(boolean pVertical) {
    mUseVerticalFormat = pVertical;
  }
  /**
   * This returns the mUseVerticalFormat member for the TransferContext instance.
   * The mUseVerticalFormat member tells whether the import or export file is
   * in vertical format or in a different, Transposed format.
   *
   * @return mUseVerticalFormat
   */
   public boolean getUseVerticalFormat(){
     return mUseVerticalFormat;
   }
  /**
   * Starts as an empty list, and the getter returns this list itself.
   */
  private List<String> mMultiSiteProperties = new ArrayList<String>();

  /**
   * This getMultiSiteProperties() allows other classes to get the multi-site properties
   * for the TransferContext instance, as needed.
   *
   * @return  mMultiSiteProperties
   */
  public List<String> getMultiSiteProperties() {
    return mMultiSiteProperties;
  }

  /**
   * This setMultiSiteProperties() allows other classes to set the multi-site properties
   * for the TransferContext instance, as needed.
   *
   * @param pMultiSiteProperties
   */
  public void setMultiSiteProperties(List<String> pMultiSiteProperties) {
    mMultiSiteProperties = pMultiSiteProperties;
  }//setMultiSiteProperties

  /**
   * Starts as an empty string rather than null.
   */
  private String mExportFileFormat = "";

  /**
   * This getExportFileFormat() allows other classes to get the exportFileFormat
   * for the TransferContext instance, as needed.
   *
   * @return  mExportFileFormat
   */
  public String getExportFileFormat() {
    return mExportFileFormat;
  }

  /**
   * This setExportFileFormat() allows other classes to set the exportFileFormat
   * for the TransferContext instance, as needed.
   *
   * @param pExportFileFormat
   */
  public void setExportFileFormat(String pExportFileFormat) {
    this.mExportFileFormat = pExportFileFormat;
  }//setExportFileFormat

  //-------------------------------------
  /////////////////////////////////////////
  // METHODS
  /////////////////////////////////////////
  //-------------------------------------
  /**
   * This method initializes the TransferContext instance.
   *
   * @param pAssetType - the asset type that the TransferContext instance
   * deals with.
   * @param pPropertyNames - List of the property names that the
   * TransferContext instance deals with.
   * @throws TransferContextInitializationException
   */
  public void initialize
  (String pAssetType, List<String> pPropertyNames)
    throws TransferContextInitializationException
  {
    // Start fresh.
    clear();
    // Check params
    if ( (null==pAssetType) || (null==pPropertyNames) ) {
      // Only null is rejected; an empty property list passes.
      throw new TransferContextInitializationException
        ("invalid initialization params");
    }// end if
    // These are set before resolution. If the resolver fails, they stay set while the datatypes
    // remain empty from the earlier clear.
    setAssetType(pAssetType);
    setPropertyNames(pPropertyNames);
    //Resolve datatypes for all the property names.
    Map<String, String> propertyDatatypes;
    try {
      // The results are merged into the current map, which clear has just emptied.
      propertyDatatypes =
        PropertyDatatypeResolver.resolvePropertyDatatypes
        (pAssetType, pPropertyNames);
    }
    catch (PropertyDatatypeResolverException ex) {
      // The resolver failure is kept as the cause.
      throw new TransferContextInitializationException(ex);
    }//end try
    //Copy all the datatypes to the TransferContext instance.
    mDatatypes.putAll(propertyDatatypes);
  }//initialize

  /**
   * This method returns the datatype, if created for mDatatypes
   * based on the given Asset type and property name.
   *
   * @param pPropertyName
   * @return  datatype, from mDatatypes
   */
  public String getPropertyDatatype(String pPropertyName) {
    return mDatatypes.get(pPropertyName);
  }//getPropertyDatatype

  /**
   * This method tells whether the mDatatypes datatype property name, value pair
   * contains "Date" as a value for one or more keys.
   *
   * @return	boolean - true or false, depending on whether it contains "Date"
   * or not.
   */
  public boolean containsDate(){
    // Matches only the exact, case-sensitive datatype name "Date" among all resolved properties.
    return mDatatypes.containsValue("Date");
  }

  /**
   * This method tells whether the mDatatypes datatype property name, value pair
   * contains "Timestamp" as a value for one or more keys.
   *
   * @return	boolean - true or false, depending on whether it contains
   * "Timestamp" or not.
   */
  public boolean containsTimestamp(){
    // Matches only the exact, case-sensitive datatype name "Timestamp".
    return mDatatypes.containsValue("Timestamp");
  }
  /**
   * This clear() method clears the datatypes held by the
   * TransferContext instance.
   */
  public void clear() {
    // Only the datatypes are reset; asset type, property names and format settings keep their
    // values.
    mDatatypes.clear();
  }//clear
  //---------------------------------------------------------------------------
}//end class
