package atg.remote.assetmanager.toolbar.beans;

/**
 * Only divider and submenu take part in copyPropertiesTo, equals and hashCode. No inherited state
 * is copied or compared here.
 */
public class OperationMenuItem extends MenuElement
{
  /**
   * Version identifier.
   */
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/beans/OperationMenuItem.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

  //-------------------------------------
  // instance variables
  //-------------------------------------

  boolean mDivider;

  boolean mSubmenu;


  //-------------------------------------
  // accessor methods
  //-------------------------------------

  public boolean getDivider()
  {
    return mDivider;
  }

  public void setDivider( boolean pDivider )
  {
    if( mDivider != pDivider )
      mDivider = pDivider;
  }

  public boolean getSubmenu()
  {
    return mSubmenu;
  }

  public void setSubmenu( boolean pSubmenu )
  {
    if( mSubmenu != pSubmenu )
      mSubmenu = pSubmenu;
  }

  //-------------------------------------
  // Object methods
  //-------------------------------------
  /**
   * Copies all property values from this bean into the given bean.
   */
  public void copyPropertiesTo( OperationMenuItem target )
  {

    target.setDivider( getDivider() );
    target.setSubmenu( getSubmenu() );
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
    buf.append( "divider: " + getDivider() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( "submenu: " + getSubmenu() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( ")" ); //$NON-NLS-1$
    return buf.toString();
  }
  /**
   * Returns true if this object is equal in value to the passed in object.
   */
  @Override
  public boolean equals( Object pObj )
  {
    // null fails this check, so equals(null) returns false. Subclass instances pass and are
    // compared on the two flags only.
    if( !( pObj instanceof OperationMenuItem ) )
    {
      return false;
    }
    OperationMenuItem obj = (OperationMenuItem) pObj;
    
    // normal property comparison
    if( ( this.getDivider() != obj.mDivider ) )
      return false;
    if( ( this.getSubmenu() != obj.mSubmenu ) )
      return false;

    return true;
  }
  /**
   * Returns the hashcode for this object.
   */
  @Override
  public int hashCode()
  {
    // The four flag combinations hash to distinct values. Divider true with submenu false gives
    // (0*29+1)*29+0 = 29, the reverse gives 1, both true give 30, and both false give 0.
    int ret = 0;

    // normal property hashcodes
    ret = ret * 29 + ( getDivider() ? 1 : 0 );
    ret = ret * 29 + ( getSubmenu() ? 1 : 0 );

    return ret;
  }
}
