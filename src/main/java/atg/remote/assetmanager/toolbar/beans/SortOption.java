package atg.remote.assetmanager.toolbar.beans;

/**
 * Identified by its property name alone. copyPropertiesTo, equals and hashCode ignore any state
 * inherited from MenuElement.
 */
public class SortOption extends MenuElement
{
  /**
   * Version identifier.
   */
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/beans/SortOption.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

  //-------------------------------------
  // instance variables
  //-------------------------------------

  String mProperty;


  //-------------------------------------
  // accessor methods
  //-------------------------------------

  public String getProperty()
  {
    return mProperty;
  }

  public void setProperty( String pProperty )
  {
    if( mProperty != pProperty )
      mProperty = pProperty;
  }

  //-------------------------------------
  // Object methods
  //-------------------------------------
  /**
   * Copies all property values from this bean into the given bean.
   */
  public void copyPropertiesTo( SortOption target )
  {

    target.setProperty( getProperty() );
  }
  /**
   * Returns a String that represents the value of this object.
   */
  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append( this.getClass().getName() );
    buf.append( "(" ); //$NON-NLS-1$
    buf.append( "property: " + getProperty() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( ")" ); //$NON-NLS-1$
    return buf.toString();
  }
  /**
   * Returns true if this object is equal in value to the passed in object.
   */
  @Override
  public boolean equals( Object pObj )
  {
    // null is rejected here. A subclass instance with the same property compares equal.
    if( !( pObj instanceof SortOption ) )
    {
      return false;
    }
    SortOption obj = (SortOption) pObj;
    
    // normal property comparison
    if( this.getProperty() != obj.getProperty() && ( this.getProperty() == null || obj.getProperty() == null || !this.getProperty().equals( obj.getProperty() ) ) )
      return false;

    
    return true;
  }
  /**
   * Returns the hashcode for this object.
   */
  @Override
  public int hashCode()
  {
    int ret = 0;

    // normal property hashcodes
    ret *= 29;
    // The multiply on 0 changes nothing, so the hash is the property's String hash, or 0 when it
    // is null.
    if( getProperty() != null )
    {
      ret += getProperty().hashCode();
    }
    
    return ret;
  }
}
