package atg.remote.assetmanager.toolbar.beans;

/**
 * Adds a label and label resource to the inherited menu items. copyPropertiesTo, equals and
 * hashCode here look only at these two strings. Two submenus with different item arrays but the
 * same labels therefore compare equal and hash alike.
 */
public class OperationSubMenu extends OperationMenu
{
  /**
   * Version identifier.
   */
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/beans/OperationSubMenu.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

  //-------------------------------------
  // instance variables
  //-------------------------------------

  String mLabel;

  String mLabelResource;


  //-------------------------------------
  // accessor methods
  //-------------------------------------

  public String getLabel()
  {
    return mLabel;
  }

  public void setLabel( String pLabel )
  {
    if( mLabel != pLabel )
      mLabel = pLabel;
  }

  public String getLabelResource()
  {
    return mLabelResource;
  }

  public void setLabelResource( String pLabelResource )
  {
    if( mLabelResource != pLabelResource )
      mLabelResource = pLabelResource;
  }

  //-------------------------------------
  // Object methods
  //-------------------------------------
  /**
   * Copies all property values from this bean into the given bean.
   */
  public void copyPropertiesTo( OperationSubMenu target )
  {

    // This overload does not call the inherited copy, so the target's menu items are left as they
    // were.
    target.setLabel( getLabel() );
    target.setLabelResource( getLabelResource() );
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
    buf.append( "label: " + getLabel() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( "labelResource: " + getLabelResource() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( ")" ); //$NON-NLS-1$
    return buf.toString();
  }
  /**
   * Returns true if this object is equal in value to the passed in object.
   */
  @Override
  public boolean equals( Object pObj )
  {
    if( !( pObj instanceof OperationSubMenu ) )
    {
      return false;
    }
    OperationSubMenu obj = (OperationSubMenu) pObj;
    
    // normal property comparison
    if( this.getLabel() != obj.getLabel() && ( this.getLabel() == null || obj.getLabel() == null || !this.getLabel().equals( obj.getLabel() ) ) )
      return false;
    if( this.getLabelResource() != obj.getLabelResource() && ( this.getLabelResource() == null || obj.getLabelResource() == null || !this.getLabelResource().equals( obj
        .getLabelResource() ) ) )
      return false;

    
    return true;
  }
  /**
   * Returns the hashcode for this object.
   */
  @Override
  public int hashCode()
  {
    // With both strings null the hash is 0. A label of "a" alone gives 97*29 = 2813, because the
    // second multiply still applies when labelResource is null.
    int ret = 0;

    // normal property hashcodes
    ret *= 29;
    if( getLabel() != null )
    {
      ret += getLabel().hashCode();
    }
    ret *= 29;
    if( getLabelResource() != null )
    {
      ret += getLabelResource().hashCode();
    }
    
    return ret;
  }
}
