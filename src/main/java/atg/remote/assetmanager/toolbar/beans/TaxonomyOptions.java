package atg.remote.assetmanager.toolbar.beans;

/**
 * This class defines options for taxonomy choices in the asset manager toolbar.
 */
public class TaxonomyOptions extends ToolbarElement
{

  /**
   * Class version string.
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/beans/TaxonomyOptions.java#4 $$Change: 1179550 $";

  /**
   * Get the header that applies to a set of taxonomy options.
   *
   * @return the header that applies to a set of taxonomy options.
   */
  public String getHeader()
  {
    return mHeader;
  }

  /**
   * Set the header that applies to a set of taxonomy options.
   *
   * @param pHeader the header that applies to a set of taxonomy options.
   */
  public void setHeader( String pHeader )
  {
    if ( mHeader != pHeader )
      mHeader = pHeader;
  }

  /**
   * Get the resource name to use for the header text.  This would be used
   * to retrieve a localized version of the header for the toolbar.  
   *
   * @return The resource name to use for the header text 
   */
  public String getHeaderResource()
  {
    return mHeaderResource;
  }

  /**
   * Set the resource name to use for the header text.  This would be used
   * to retrieve a localized version of the header for the toolbar.
   *
   * @param pHeaderResource The resource name to use for the header text
   */
  public void setHeaderResource(String pHeaderResource)
  {
    if ( mHeaderResource != pHeaderResource )
      mHeaderResource = pHeaderResource;
  }

  /**
   * Get the list of taxonomy options.
   *
   * @return The list of taxonomy options.
   */
  public TaxonomyOption[] getTaxonomyOptions()
  {
    return mTaxonomyOptions;
  }

  /**
   * Set the list of taxonomy options.
   *
   * @param pTaxonomyOptions The list of taxonomy options.
   */
  public void setTaxonomyOptions(TaxonomyOption[] pTaxonomyOptions)
  {
    // Keeps the caller's array rather than a copy, so later changes to its elements show through
    // this object.
    if ( mTaxonomyOptions != pTaxonomyOptions )  // identity check
      mTaxonomyOptions = pTaxonomyOptions;
  }

  /**
   * Shallow copy onto target, which must not be null. Both objects then share one TaxonomyOption
   * array.
   */
  public void copyPropertiesTo( TaxonomyOptions target )
  {
    target.setHeader( getHeader() );
    target.setHeaderResource( getHeaderResource() );
    target.setTaxonomyOptions( getTaxonomyOptions() );
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());

    buf.append("(");
    buf.append( "header: "+getHeader()+"  " );
    buf.append( "headerResource: "+getHeaderResource()+"  " );

    // A null array prints "null". Otherwise the elements appear in order inside brackets,
    // separated by commas.
    buf.append( "taxonomyOptions: " );
    TaxonomyOption[] options = getTaxonomyOptions();
    if (options == null)
      buf.append("null  ");
    else
    {
      buf.append("[");
      for ( int i=0; i<options.length; i++ )
      {
        if (i > 0)
          buf.append(",");
        buf.append( options[ i ] );
      }
      buf.append("]");
    }

    buf.append(")");
    return buf.toString();
  }



  /**
   * Compares all properties of two objects to see if they're equal.
   *
   * @param pObj The Object to be compared.
   *
   * @return true if the two objects are equal.  
   */
  public boolean equals(Object pObj)
  {
    if ( !(pObj instanceof TaxonomyOptions) )
      return false;
    TaxonomyOptions obj = (TaxonomyOptions)pObj;

    // Strings match when both are null or equal by content.
    if ( getHeader() != obj.getHeader() &&
         ( getHeader() == null ||
           obj.getHeader() == null ||
           !getHeader().equals( obj.getHeader() ) ) )
      return false;

    if ( getHeaderResource() != obj.getHeaderResource() &&
         ( getHeaderResource() == null ||
           obj.getHeaderResource() == null ||
           !getHeaderResource().equals( obj.getHeaderResource() ) ) )
      return false;

    TaxonomyOption[] thisOptions = getTaxonomyOptions();
    TaxonomyOption[] otherOptions = obj.getTaxonomyOptions();
    // A null array never equals an empty one. Otherwise elements must match in the same order, and
    // a null element matches only a null.
    if (thisOptions != otherOptions)  // identity check
    {
      if ( thisOptions == null || otherOptions == null)
        return false;

      if (thisOptions.length != otherOptions.length)
        return false;

      for (int i=0; i<thisOptions.length; i++)
      {
        if (thisOptions[i] == otherOptions[i])   // identity check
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
   *
   * @return The hash code.  
   */
  public int hashCode()
  {
    // Covers the same fields as equals, in the same order, so equal objects hash alike. Int
    // overflow wraps silently.
    int ret = 0;

    ret *= 29;
    if (getHeader() != null)
      ret += getHeader().hashCode();

    ret *= 29;
    if (getHeaderResource() != null)
      ret += getHeaderResource().hashCode();

    // A null array and an empty one both add nothing, so they hash alike although equals separates
    // them.
    TaxonomyOption[] options = getTaxonomyOptions();
    if ( options != null )
    {
      for ( int i=0; i<options.length; i++ )
      {
        ret *= 29;
        if ( options[ i ] != null )
          ret += options[ i ].hashCode();
      }
    }

    return ret;
  }

  //----------------------------------------------------------------------------------

  /**
   * The header that applies to a set of taxonomy options.
   */
  String mHeader;

  /**
   * The resource name to use for the header text.  This would be used
   * to retrieve a localized version of the header for the toolbar.
   */
  String mHeaderResource;

  /**
   * List of taxonomy options.
   */
  TaxonomyOption[] mTaxonomyOptions;
}
