package atg.remote.assetmanager.toolbar.beans;

/**
 * This class defines options for the asset manager toolbar search functionality.
 **/
public class SortOptions extends ToolbarElement
  {

  /**
   * Get the asset type to which a set of sort options applies.
   **/
  public String getAssetType()
    {
    return mAssetType;
    }

  /**
   * Set the asset type to which a set of sort options applies.
   **/
  public void setAssetType(String pAssetType)
    {
    if (mAssetType != pAssetType)
      mAssetType = pAssetType;
    }

  /**
   * Get the header text that applies to a set of sort options.
   **/
  public String getHeader()
    {
    return mHeader;
    }

  /**
   * Set the header text that applies to a set of sort options.
   **/
  public void setHeader(String pHeader)
    {
    if (mHeader != pHeader)
      mHeader = pHeader;
    }

  /**
   * Get the resource name to use for the header text.  This would be used
   * to retrieve a localized version of the header for the toolbar.  
   **/
  public String getHeaderResource()
    {
    return mHeaderResource;
    }

  /**
   * Set the resource name to use for the header text.  This would be used
   * to retrieve a localized version of the header for the toolbar.
   **/
  public void setHeaderResource(String pHeaderResource)
    {
    if (mHeaderResource != pHeaderResource)
      mHeaderResource = pHeaderResource;
    }

  /**
   * Get the list of sort options.
   **/
  public SortOption[] getSortOptions()
    {
    return mSortOptions;
    }

  /**
   * Set the list of sort options.
   **/
  public void setSortOptions(SortOption[] pSortOptions)
    {
    // Keeps the caller's array itself, not a copy, so later writes to its elements show through
    // this object.
    if (mSortOptions != pSortOptions)  // identity check
      mSortOptions = pSortOptions;
    }

  /**
   * Get the default sort option.
   **/
  public String getDefaultSortOption()
    {
    return mDefaultSortOption;
    }

  /**
   * Set the default sort option.
   **/
  public void setDefaultSortOption(String pDefaultSortOption)
    {
    if (mDefaultSortOption != pDefaultSortOption)
      mDefaultSortOption = pDefaultSortOption;
    }

  /**
   * Get the default sort direction.
   **/
  public int getDefaultSortDirection()
    {
    return mDefaultSortDirection;
    }

  /**
   * Set the default sort direction.
   **/
  public void setDefaultSortDirection(int pDefaultSortDirection)
    {
    if (mDefaultSortDirection != pDefaultSortDirection)
      mDefaultSortDirection = pDefaultSortDirection;
    }


  /**
   * Shallow copy onto target, which must not be null. Afterwards both objects share one SortOption
   * array, so writing to an element through either one shows in the other.
   */
  public void copyPropertiesTo(SortOptions target)
    {
    target.setAssetType(getAssetType());
    target.setHeader(getHeader());
    target.setHeaderResource(getHeaderResource());
    target.setSortOptions(getSortOptions());
    target.setDefaultSortOption(getDefaultSortOption());
    target.setDefaultSortDirection(getDefaultSortDirection());
    }


  public String toString()
    {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());

    buf.append("(");
    buf.append("assetType: "+getAssetType()+"  ");
    buf.append("header: "+getHeader()+"  ");
    buf.append("headerResource: "+getHeaderResource()+"  ");
    buf.append("defaultSortOption: "+getDefaultSortOption()+"  ");
    buf.append("defaultSortDirection: "+getDefaultSortDirection()+"  ");

    // Options are printed last, in array order and comma-separated. A null array prints "null",
    // and so does a null element.
    buf.append("sortOptions: ");
    SortOption[] options = getSortOptions();
    if (options == null)
      buf.append("null  ");
    else
      {
      buf.append("[");
      for (int i=0; i<options.length; i++)
        {
        if (i > 0)
          buf.append(",");
        buf.append(options[i]);
        }
      buf.append("]");
      }

    buf.append(")");
    return buf.toString();
    }


  /**
   * Compares all properties of two objects to see if they're equal.
   **/
  public boolean equals(Object pObj)
    {
    // instanceof is false for null, so null gives false here. Subclass instances pass this test.
    if (!(pObj instanceof SortOptions))
      return false;
    SortOptions obj = (SortOptions)pObj;

    // Reads the other object's field directly rather than through its getter.
    if (getDefaultSortDirection() != obj.mDefaultSortDirection)
      return false;

    // Strings match when both are null or equal by content. Null against a value is unequal.
    if (getAssetType() != obj.getAssetType() &&
        (getAssetType() == null ||
         obj.getAssetType() == null ||
         !getAssetType().equals(obj.getAssetType())))
      return false;

    if (getHeader() != obj.getHeader() &&
        (getHeader() == null ||
         obj.getHeader() == null ||
         !getHeader().equals(obj.getHeader())))
      return false;

    if (getHeaderResource() != obj.getHeaderResource() &&
        (getHeaderResource() == null ||
         obj.getHeaderResource() == null ||
         !getHeaderResource().equals(obj.getHeaderResource())))
      return false;

    if (getDefaultSortOption() != obj.getDefaultSortOption() &&
        (getDefaultSortOption() == null ||
         obj.getDefaultSortOption() == null ||
         !getDefaultSortOption().equals(obj.getDefaultSortOption())))
      return false;

    SortOption[] thisOptions = getSortOptions();
    SortOption[] otherOptions = obj.getSortOptions();
    // A null array never equals an empty one. Otherwise the arrays match element by element in
    // order, and a null element matches only a null.
    if (thisOptions != otherOptions)  // identity check
      {
      if (thisOptions == null || otherOptions == null)
        return false;

      if (thisOptions.length != otherOptions.length)
        return false;

      for (int i=0; i<thisOptions.length; i++)
        {
        if (thisOptions[i] == otherOptions[i])  // identity check
          continue;

        if (thisOptions[i] == null || otherOptions[i] == null)
          return false;
        if (!thisOptions[i].equals(otherOptions[i]))
          return false;
        }
      }

    return true;
    }


  /**
   * Generates a hash code using all properties of the object.
   **/
  public int hashCode()
    {
    // Uses every field that equals compares, so equal objects get equal hashes. Example: direction
    // 1, all strings null and no options gives 1, then four multiplications by 29, for 707281. Int
    // overflow wraps silently.
    int ret = 0;

    ret *= 23;  ret += getDefaultSortDirection();

    ret *= 29;
    if (getAssetType() != null)
      ret += getAssetType().hashCode();

    ret *= 29;
    if (getHeader() != null)
      ret += getHeader().hashCode();

    ret *= 29;
    if (getHeaderResource() != null)
      ret += getHeaderResource().hashCode();

    ret *= 29;
    if (getDefaultSortOption() != null)
      ret += getDefaultSortOption().hashCode();

    // A null array and an empty one both add nothing, so they hash alike even though equals tells
    // them apart. Each slot, null included, still multiplies the result by 29.
    SortOption[] options = getSortOptions();
    if (options != null)
      {
      for (int i=0; i<options.length; i++)
        {
        ret *= 29;
        if (options[i] != null)
          ret += options[i].hashCode();
        }
      }

    return ret;
    }


  //----------------------------------------------------------------------------------

  String mAssetType;
  String mHeader;
  String mHeaderResource;
  SortOption[] mSortOptions;
  String mDefaultSortOption;
  int mDefaultSortDirection;

  }
