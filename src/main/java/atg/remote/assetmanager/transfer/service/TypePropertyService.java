package atg.remote.assetmanager.transfer.service;

import atg.beans.DynamicPropertyConverter;
import atg.beans.DynamicPropertyConverterImpl;
import atg.flex.service.TransactionalService;
import atg.remote.assetmanager.transfer.configuration.NonExportableRegistry;
import atg.repository.RepositoryItem;
import atg.service.transfer.csv.CSVFileHandler;
import atg.servlet.ServletUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This service is part of the API for the Asset Manager Transfer Module. You may utilize this API to
 * develop custom servlets to participate in transfer process.
 *
 */
public class TypePropertyService extends TransactionalService
{

  //----------------------------------------------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/TypePropertyService.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

  //------------------------------------------------------------------------------------

  // Class constants
  public static final String ID_PROPERTY_NAME = "ID";

  /**
   * Converter used to turn property values into strings.
   */
  private static final DynamicPropertyConverter CONVERTER = DynamicPropertyConverterImpl.CONVERTER;

  
  //------------------------------------------------------------------------------------
  /**
   * non-exportable registry resolved via nucleus.
   */
  private NonExportableRegistry mNonExportableRegistry;

  /**
   * <p>
   * Get Non-Exportable Registry.
   * </p>
   *
   * @return nonExportableRegistry
   */
  public NonExportableRegistry getNonExportableRegistry()
  {
    return mNonExportableRegistry;
  }

  /**
   * <p>
   * Sets Non-Exportable Registry.
   * </p>
   *
   * @param pNonExportableRegistry
   *          The mNonExportableRegistry to set.
   */
  public void setNonExportableRegistry(NonExportableRegistry pNonExportableRegistry)
  {
    this.mNonExportableRegistry = pNonExportableRegistry;
  }

  /**
   * This indicator is appended to a value when it has been truncated.
   */
  private String mTruncationIndicator = "...";

  /**
   * <p>
   * Sets Truncation Indicator.
   * </p>
   *
   * @param pTruncationIndicator
   */
  public void setTruncationIndicator(String pTruncationIndicator)
  {
    this.mTruncationIndicator = pTruncationIndicator;
  }

  /**
   * <p>
   * Returns the truncation indicator.
   * </p>
   *
   * @return truncation indicator string
   */
  public String getTruncationIndicator()
  {
    return mTruncationIndicator;
  }

  /**
   * The maxPreviewFieldLength values in the pagination results has to be truncated for display. This
   * value identifies the maximum number of alphanumeric characters any field should hold. If any value
   * has more characters than this number, the value will be truncated to this number and the truncation
   * indicator will be appended. Any value that has number of characters lesser than or equal to this
   * value, will not have the truncation indicator suffixed to it.
   */
  private int mMaxPreviewFieldLength = 30;

  /**
   * <p>
   * Sets Max Preview Field Length.
   * </p>
   *
   * @param pMaxPreviewFieldLength
   */
  public void setMaxPreviewFieldLength(int pMaxPreviewFieldLength)
  {
    this.mMaxPreviewFieldLength = pMaxPreviewFieldLength;
  }

  /**
   * <p>
   * Returns the maxPreviewFieldLength.
   * </p>
   *
   * @return maxPreviewFieldLength
   */
  public int getMaxPreviewFieldLength()
  {
    return mMaxPreviewFieldLength;
  }

  /**
   * The listItemDelimiter identifies the string used to separate the elements in a simple list within
   * the corresponding column value in the Excel Spreadsheet. The integrity of the individual elements
   * may not be preserved, especially when the individual element values can contain valid data with this
   * same delimiter sequence.
   */
  private String mListItemDelimiter = ",";

  /**
   * <p>
   * Sets List Item Delimiter.
   * </p>
   *
   * @param pListItemDelimiter
   *          The mListItemDelimiter to set.
   */
  public void setListItemDelimiter(String pListItemDelimiter)
  {
    this.mListItemDelimiter = pListItemDelimiter;
  }

  /**
   * <p>
   * Returns List Item Delimiter.
   * </p>
   *
   * @return listItemDelimiter
   */
  public String getListItemDelimiter()
  {
    return mListItemDelimiter;
  }

  /**
   * The keyValueDelimiter value identifies the string used to separate the key and value within an individual Map entry within the
   * corresponding column value in the Excel Spreadsheet.
   */
  private String mKeyValueDelimiter = "=";

  /**
   * <p>
   * Sets Key and Value Delimiter String.
   * </p>
   *
   * @param pKeyValueDelimiter
   *          The delimiter string to set between the Key/Value pair.
   */
  public void setKeyValueDelimiter(String pKeyValueDelimiter)
  {
    this.mKeyValueDelimiter = pKeyValueDelimiter;
  }

  /**
   * <p>
   * Returns Key and Value Delimiter String.
   * </p>
   *
   * @return mKeyValueDelimiter key and value delimiting string
   */
  public String getKeyValueDelimiter()
  {
    return mKeyValueDelimiter;
  }

  /**
   * A reference for transfer context
   */
  protected TransferContext mContext;

  /**
   * <p>
   * Return DateFormat.
   * </p>
   *
   * @return Format for Date values
   */
  public DateFormat getDateFormat()
  {
    return new SimpleDateFormat(mContext.getDateFormatString(), ServletUtil.getUserLocale());
  }

  /**
   * <p>
   * Return TimestampFormat.
   * </p>
   *
   * @return Format for Timestamp values
   */
  public DateFormat getTimestampFormat()
  {
    return new SimpleDateFormat(mContext.getTimestampFormatString(), ServletUtil.getUserLocale());
  }

  /**
   * <p>
   * Initialize TransferContext.
   * </p>
   *
   * @param pAssetType
   * @param pPropertyNames
   * @param pUseVerticalFormat
   * @param pExportFileFormat
   *
   * @exception TransferContextInitializationException
   */
  public void initializeContext(String pAssetType, List<String> pPropertyNames, boolean pUseVerticalFormat, String pExportFileFormat)
      throws TransferContextInitializationException
  {
    mContext.setExportFileFormat(pExportFileFormat);
    mContext.initialize(pAssetType, pPropertyNames);
    mContext.setUseVerticalFormat(pUseVerticalFormat);
  }

  /**
   * <p>
   * Called to check whether a type is exportable or not.
   * </p>
   *
   * @param pFullTypeName
   * @return true if the type is exportable
   */
  protected boolean isTypeExportable(String pFullTypeName)
  {
    return getNonExportableRegistry().checkExportable(pFullTypeName);
  }

  /**
   * <p>
   * This method determines if a property is forbidden or not.
   * </p>
   * <p>
   * Forbidden properties may not be exported based on the Non-Exportable registry configuration.
   * </p>
   *
   * @param pPropertyName
   * @param pFullTypeName
   * @return
   */
  protected boolean isPropertyForbidden(String pPropertyName, String pFullTypeName)
  {
    return getNonExportableRegistry().isPropertyForbidden(pPropertyName, pFullTypeName);
  }

  /**
   * <p>
   * This method determines a value's data type and splits multi-valued properties into individual values
   * as needed.
   * </p>
   *
   * @param pValue
   * @param pPropertyName
   * @param pTruncate
   * @return List of exportable values
   * @exception ExportException
   */
  protected List<String> getVerticalValues(Object pValue, String pPropertyName, boolean pTruncate)
      throws ExportException
  {

    int truncate = (pTruncate) ? mMaxPreviewFieldLength
        : -1;
    List<String> values = new ArrayList<String>();

    if (pValue instanceof Collection)
    {

      // check if it is list or list of repository items
      Collection collectionValue = (Collection) pValue;
      if (collectionValue == null || collectionValue.size() == 0)
      {
        return values;
      }

      // Loop through the collection.
      for ( Object collectionItem : collectionValue )
      {
        values.add(valueAsString(collectionItem, pPropertyName, truncate, true));
      }
    }
    else if (pValue instanceof Map)
    {
      // check if it is map
      Map<String, Object> mapValue = (Map<String, Object>) pValue;
      if (mapValue == null || mapValue.size() == 0)
      {
        return values;
      }

      // loop through the map
      for (Map.Entry<String, Object> entry : mapValue.entrySet())
      {
        values.add(mapEntryAsString(entry, pPropertyName, truncate));
      }
    }
    else
    {
      // throw exception as we do not export non multi-valued properties in vertical format
      throw new ExportException(pPropertyName + " is non multivalued property");
    }
    // return the values
    return values;
  }

  /**
   * <p>
   * Convert the property to a string value based on the attribute type
   * </p>
   * <ul>
   * <li>A simple value - the propertyValue String is returned.</li>
   * <li>A List/ma propertyValue String is returned with all the values delimited by a delimiter and surrounded
   * by quotes so that embedded commas will not be confused with the delimiter
   * <li>A Map value - the propertyValue String is returned, containing the key and the associated value. Each
   * key/value pair is delimited by a delimiter string. The entire Map is surrounded by quotes so that embedded
   * commas will not be confused with the delimiter
   * <li>A repository item value - the return String is the repository id of the item.</li>
   * <li>A null value, returns null.</li>
   * </ul>
   *
   * @param pValue
   * @param pPropName
   * @param pTruncateToLength
   *          - the value after truncation
   * @return
   */
  protected String propertyAsString(Object pValue, String pPropName, int pTruncateToLength)
  {
    if (pValue == null)
    {
      return null;
    }

    String value = null;
    String propertyDatatype = mContext.getPropertyDatatype(pPropName);

    if (PropertyDatatypeResolver.isCollectionDatatype(propertyDatatype))
    {
      value = collectionAsString((Collection) pValue, pPropName, pTruncateToLength);
    }
    else if (PropertyDatatypeResolver.isMapDatatype(propertyDatatype))
    {
      value = mapAsString((Map) pValue, pPropName, pTruncateToLength);
    }
    else
    {
      value = valueAsString(pValue, pPropName, pTruncateToLength, false);
    }
    return value;
  }

  /**
   * <p>
   * Convert the Collection value to a String value based on its contained value type:
   * <ul>
   * <li>A simple String approximation of the individual value</li>
   * <li>A repository item - use its repository id</li>
   * </ul>
   * A single string is returned where all elements are separated by a comma (or other delimiter); for
   * repository items each element is preceded by a space. The returned value is truncated, if required,
   * by the pTruncateToLength value.
   * </p>
   *
   * @param pColl
   * @param pPropName
   * @param pTruncateToLength
   * @return
   */
  private String collectionAsString(Collection pColl, String pPropName, int pTruncateToLength)
  {
    StringBuffer buf = new StringBuffer();
    Iterator iter = pColl.iterator();

    int i = 0;
    while (iter.hasNext())
    {
      if (i > 0)
      {
        buf.append(mListItemDelimiter);
      }
      if (PropertyDatatypeResolver.isRepositoryItemDatatype(mContext.getPropertyDatatype(pPropName)))
      {
        buf.append(" ");
      }
      Object obj = iter.next();

      // valueAsString takes the object value and generates a String
      // representation
      // for addition to the overall list value being generated
      buf.append(valueAsString(obj, pPropName, pTruncateToLength, true));

      // Enforce the best-endeavours truncation. We could get a dramatically
      // long list and instead of parsing through the rest of it, we exit early
      // when we know it is too long - still need to ensure it is truncated and
      // indicated.
      if (pTruncateToLength != -1 && buf.length() > pTruncateToLength)
      {
        break;
      }

      i++;
    }

    if (pTruncateToLength != -1 && buf.length() > pTruncateToLength)
    {
      return buf.substring(0, pTruncateToLength) + mTruncationIndicator;
    }
    else
    {
      return buf.toString();
    }
  }

  /**
   * <p>
   * Convert the Map value to a String value.
   * <ul>
   * <li>String approximation of each map entries key and value - pairs delimited by the mKeyValueDelimiter value
   * </ul>
   * </p><p>
   * In order to distinguish between the values of different keys we use key value delimiter.
   * e.g. key1=value1,key2=value2.
   * A single string is returned where all elements are separated by a comma (or other delimiter).
   * The returned value is truncated, if required, by the pTruncateToLength value.
   * </p>
   *
   * @param pMap
   * @param pPropName
   * @param pTruncateToLength
   * @return
   */
  private String mapAsString(Map pMap, String pPropName, int pTruncateToLength)
  {
    StringBuffer buf = new StringBuffer();
    Iterator<Map.Entry<String, Object>> iter = pMap.entrySet().iterator();

    int i = 0;
    while (iter.hasNext())
    {
      if (i > 0)
      {
        buf.append(mListItemDelimiter);
      }

      buf.append(mapEntryAsString(iter.next(), pPropName, pTruncateToLength));

      // Enforce the best-endeavours truncation. We could get a dramatically
      // long list and instead of parsing through the rest of it, we exit early
      // when we know it is too long - still need to ensure it is truncated and
      // indicated.
      if (pTruncateToLength != -1 && buf.length() > pTruncateToLength)
      {
        break;
      }

      i++;
    }

    if (pTruncateToLength != -1 && buf.length() > pTruncateToLength)
    {
      return buf.substring(0, pTruncateToLength) + mTruncationIndicator;
    }
    else
    {
      return buf.toString();
    }
  }

  /**
   * <p>
   * Convert the Map Entry to a String value.
   * <ul>
   * <li>For each Map entry, generate Key + delimiter + valueAsString(value object)
   * </ul>
   * </p>
   *
   * @param pMapEntry
   * @param pPropName
   * @param pTruncateToLength
   * @return
   */
  private String mapEntryAsString(Map.Entry<String, Object> pMapEntry, String pPropName, int pTruncateToLength)
  {
    StringBuffer buf = new StringBuffer();
    buf.append(pMapEntry.getKey()).append(mKeyValueDelimiter);

    String val = valueAsString(pMapEntry.getValue(), pPropName, pTruncateToLength, true);

    buf.append(val);

    return buf.toString();
  }

  /**
   * The value needs to be made into a mini Comma Separated Value String for display on a single line in the
   * Excel spreadsheet. This also handles the correct handling of quotes in any embedded String value.
   *
   * @param pValue
   * @return csv formatted value
   */
  private String miniCsv(String pValue)
  {
    return CSVFileHandler.buildCSVString(pValue, mListItemDelimiter, true);
  }

  /**
   * <p>
   * Convert a property value object to a String. The actual type of the value must be discovered, and
   * then processed with the correct routine to arrive at the String value.
   * <ul>
   * <li>For a repository item, use the id.
   * <li>For an element of a list/map value the pIsComponent flag must be set to true
   * </ul>
   * </p>
   *
   * @param pValue
   * @param pPropName
   * @param pTruncateToLength
   * @param pIsComponent
   * @return
   */
  private String valueAsString(Object pValue, String pPropName, int pTruncateToLength, boolean pIsComponent)
  {
    String val = null;

    if (pValue != null)
    {

      // add id property for repository items
      if (PropertyDatatypeResolver.isRepositoryItemDatatype(mContext.getPropertyDatatype(pPropName)))
      {
        RepositoryItem repItem = (RepositoryItem) pValue;
        val = repItem.getRepositoryId();

      }
      else if (PropertyDatatypeResolver.isDateDatatype(mContext.getPropertyDatatype(pPropName)))
      {
        val = getDateFormat().format(pValue);

      }
      else if (PropertyDatatypeResolver.isTimestampDatatype(mContext.getPropertyDatatype(pPropName)))
      {
        val = getTimestampFormat().format(pValue);

      }
      // Boolean values
      else if (PropertyDatatypeResolver.isBooleanDataType(mContext.getPropertyDatatype(pPropName)))
      {
        if (pValue instanceof Boolean)
        {
          if ((Boolean) pValue)
          {
            val = new String("true");
          }
          else
            val = new String("false");
        }
        else
          val = CONVERTER.convertValue(String.class, pValue).toString();
      }
      else if (PropertyDatatypeResolver.isFloatDatatype(mContext.getPropertyDatatype(pPropName)))
      {
        val = mContext.getLocaleTools().getUserFormattingLocaleHelper().formatFloat(((Float) pValue).floatValue());
      }
      else if (PropertyDatatypeResolver.isDoubleDatatype(mContext.getPropertyDatatype(pPropName)))
      {
        val = mContext.getLocaleTools().getUserFormattingLocaleHelper().formatDouble(((Double) pValue).doubleValue());
      }
      else
      {
        // Call the global converter to change any other supported value
        // conversion to a String.
        val = CONVERTER.convertValue(String.class, pValue).toString();
      }

      if (pIsComponent && !mContext.getUseVerticalFormat())
      {
        val = miniCsv(val);
      }

      if (pTruncateToLength != -1 && val.length() > pTruncateToLength)
      {
        val = val.substring(0, pTruncateToLength) + mTruncationIndicator;
      }
    }
    return val;
  }
 
}
