package atg.remote.assetmanager.toolbar.beans;

/**
 * Bean holding a single menu item id. Two instances are equal exactly when their ids are equal or
 * both null, and hashCode follows the same rule.
 */
public class RemoveMenuItem
{
  /**
   * Version identifier.
   */
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/beans/RemoveMenuItem.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

  //-------------------------------------
  // instance variables
  //-------------------------------------

  String mMenuItemId;


  //-------------------------------------
  // accessor methods
  //-------------------------------------

  public String getMenuItemId()
  {
    return mMenuItemId;
  }

  public void setMenuItemId( String pMenuItemId )
  {
    // Comparing by reference skips only the same object; an equal but distinct string is still
    // stored.
    if( mMenuItemId != pMenuItemId )
      mMenuItemId = pMenuItemId;
  }

  //-------------------------------------
  // Object methods
  //-------------------------------------
  /**
   * Copies all property values from this bean into the given bean.
   */
  public void copyPropertiesTo( RemoveMenuItem target )
  {

    target.setMenuItemId( getMenuItemId() );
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
    buf.append( "menuItemId: " + getMenuItemId() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( ")" ); //$NON-NLS-1$
    return buf.toString();
  }
  /**
   * Returns true if this object is equal in value to the passed in object.
   */
  @Override
  public boolean equals( Object pObj )
  {
    if( !( pObj instanceof RemoveMenuItem ) )
    {
      return false;
    }
    RemoveMenuItem obj = (RemoveMenuItem) pObj;
    
    // normal property comparison
    if( this.getMenuItemId() != obj.getMenuItemId() && ( this
        .getMenuItemId() == null || obj.getMenuItemId() == null || !this.getMenuItemId().equals( obj
        .getMenuItemId() ) ) )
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
    // The multiply on 0 changes nothing, so the hash is the id's String hash, or 0 when null. For
    // example, id "a" gives 97.
    if( getMenuItemId() != null )
    {
      ret += getMenuItemId().hashCode();
    }
    
    return ret;
  }
}
