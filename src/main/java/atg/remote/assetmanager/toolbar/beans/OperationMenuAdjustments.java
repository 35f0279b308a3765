/*
 * Holds an id, an asset type and an array of DisableMenuItem entries as a mutable bean.
 * copyPropertiesTo, toString, equals and hashCode each cover all three properties. The two Strings
 * are compared by value and the array element by element through DisableMenuItem.equals, so equal
 * instances always produce equal hashes.
 */
package atg.remote.assetmanager.toolbar.beans;

public class OperationMenuAdjustments
{
  /**
   * Version identifier.
   */
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/beans/OperationMenuAdjustments.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

  //-------------------------------------
  // instance variables
  //-------------------------------------

  String mId;

  String mAssetType;

  DisableMenuItem[] mDisableMenuItems;


  //-------------------------------------
  // accessor methods
  //-------------------------------------

  public String getId()
  {
    return mId;
  }

  public void setId( String pId )
  {
    if( mId != pId )
      mId = pId;
  }

  public String getAssetType()
  {
    return mAssetType;
  }

  public void setAssetType( String pAssetType )
  {
    if( mAssetType != pAssetType )
      mAssetType = pAssetType;
  }

  public DisableMenuItem[] getDisableMenuItems()
  {
    return mDisableMenuItems;
  }

  /**
   * The array is stored by reference rather than copied, so the caller and this bean see the same
   * elements.
   */
  public void setDisableMenuItems( DisableMenuItem[] pDisableMenuItems )
  {
    if( mDisableMenuItems != pDisableMenuItems )
      mDisableMenuItems = pDisableMenuItems;
  }

  //-------------------------------------
  // Object methods
  //-------------------------------------
  /**
   * Copies all property values from this bean into the given bean.
   */
  public void copyPropertiesTo( OperationMenuAdjustments target )
  {

    target.setId( getId() );
    target.setAssetType( getAssetType() );
    // The target gets the same id and asset type references and the same DisableMenuItem array
    // instance, which both beans then share.
    target.setDisableMenuItems( getDisableMenuItems() );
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
    buf.append( "id: " + getId() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( "assetType: " + getAssetType() + "  " ); //$NON-NLS-1$ //$NON-NLS-2$
    buf.append( "disableMenuItems: " ); //$NON-NLS-1$
    {
      DisableMenuItem[] items = getDisableMenuItems();
      // A null array prints as "null" followed by two spaces; otherwise the elements are printed
      // comma-separated inside brackets.
      if( items == null )
      {
        buf.append( "null  " ); //$NON-NLS-1$
      } else
      {
        buf.append( "[" ); //$NON-NLS-1$
        for( int i = 0; i < items.length; i++ )
        {
          if( i > 0 )
            buf.append( "," ); //$NON-NLS-1$
          buf.append( items[i] );
        }
        buf.append( "]" ); //$NON-NLS-1$
      }
    }

    buf.append( ")" ); //$NON-NLS-1$
    return buf.toString();
  }
  /**
   * Returns true if this object is equal in value to the passed in object.
   */
  @Override
  public boolean equals( Object pObj )
  {
    if( !( pObj instanceof OperationMenuAdjustments ) )
    {
      return false;
    }
    OperationMenuAdjustments obj = (OperationMenuAdjustments) pObj;
    
    // normal property comparison
    if( this.getId() != obj.getId() && ( this.getId() == null || obj.getId() == null || !this.getId().equals( obj.getId() ) ) )
      return false;
    // id and assetType use the null-safe test: the same reference, including both null, passes;
    // one side null fails; otherwise String.equals decides.
    if( this.getAssetType() != obj.getAssetType() && ( this.getAssetType() == null || obj.getAssetType() == null || !this.getAssetType().equals( obj.getAssetType() ) ) )
      return false;
    
    // collection property comparison
    {
      DisableMenuItem[] thisItems = getDisableMenuItems();
      DisableMenuItem[] thatItems = obj.getDisableMenuItems();
      // Arrays match if they are the same reference, including both null. Otherwise they need the
      // same length and, at each index, the same reference or DisableMenuItem.equals true. A null
      // array never equals an empty one.
      if( thisItems != thatItems )
      {
        if( thisItems == null || thatItems == null )
        {
          return false;
        }
        if( thisItems.length != thatItems.length )
        {
          return false;
        }
        for( int i = 0; i < thisItems.length; i++ )
        {
          if( thisItems[i] != thatItems[i] )
          {
            if( thisItems[i] == null || thatItems[i] == null )
            {
              return false;
            }
            if( !thisItems[i].equals( thatItems[i] ) )
            {
              return false;
            }
          }
        }
      }
    }

    
    return true;
  }
  /**
   * Returns the hashcode for this object.
   */
  @Override
  public int hashCode()
  {
    // The Strings go in first, then each array element. For example, with id null, assetType t and
    // items [d]: (0*29+0)*29 + h(t) = h(t), then h(t)*29 + h(d).
    int ret = 0;

    // normal property hashcodes
    ret *= 29;
    if( getId() != null )
    {
      ret += getId().hashCode();
    }
    ret *= 29;
    if( getAssetType() != null )
    {
      ret += getAssetType().hashCode();
    }
    // collection property hashcodes
    {
      DisableMenuItem[] items = getDisableMenuItems();
      if( items != null )
      {
        for( int i = 0; i < items.length; i++ )
        {
          // Each element multiplies the running value by 29 before adding its hash, so element
          // order changes the result. A null element adds 0, and a null array adds nothing at all.
          ret *= 29;
          if( items[i] != null )
          {
            ret += items[i].hashCode();
          }
        }
      }
    }
    
    return ret;
  }
}
