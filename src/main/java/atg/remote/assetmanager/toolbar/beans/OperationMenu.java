/*
 * Holds an array of OperationMenuItem on top of what ToolbarElement provides. The array is stored
 * and handed out by reference. copyPropertiesTo, toString, equals and hashCode work on that array
 * alone, comparing and hashing it element by element through OperationMenuItem's own equals and
 * hashCode.
 */
package atg.remote.assetmanager.toolbar.beans;

public class OperationMenu extends ToolbarElement
{
  /**
   * Version identifier.
   */
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/beans/OperationMenu.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

  //-------------------------------------
  // instance variables
  //-------------------------------------

  OperationMenuItem[] mOperationMenuItems;


  //-------------------------------------
  // accessor methods
  //-------------------------------------

  public OperationMenuItem[] getOperationMenuItems()
  {
    return mOperationMenuItems;
  }

  /**
   * Only the reference is kept, so later changes the caller makes to the array's elements show up
   * in this menu.
   */
  public void setOperationMenuItems( OperationMenuItem[] pOperationMenuItems )
  {
    if( mOperationMenuItems != pOperationMenuItems )
      mOperationMenuItems = pOperationMenuItems;
  }

  //-------------------------------------
  // Object methods
  //-------------------------------------
  /**
   * Copies all property values from this bean into the given bean.
   */
  public void copyPropertiesTo( OperationMenu target )
  {

    // The target receives the same array instance, so the two menus share it afterward.
    target.setOperationMenuItems( getOperationMenuItems() );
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
    buf.append( "operationMenuItems: " ); //$NON-NLS-1$
    {
      OperationMenuItem[] items = getOperationMenuItems();
      // A null array prints as "null", while an empty array prints as "[]". Each element is
      // appended through its own toString, and null elements print as "null".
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
    if( !( pObj instanceof OperationMenu ) )
    {
      return false;
    }
    OperationMenu obj = (OperationMenu) pObj;
    
    // collection property comparison
    {
      OperationMenuItem[] thisItems = getOperationMenuItems();
      OperationMenuItem[] thatItems = obj.getOperationMenuItems();
      // Arrays that are the same reference, including both null, are equal at once. Otherwise both
      // must be non-null, of equal length, and match at every index, where a pair counts as
      // matching if it is the same reference or equal by OperationMenuItem.equals.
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
    int ret = 0;

    // collection property hashcodes
    {
      OperationMenuItem[] items = getOperationMenuItems();
      if( items != null )
      {
        for( int i = 0; i < items.length; i++ )
        {
          // A null array and an empty array both hash to 0. Null elements add 0 but still
          // multiply, so items [a, null] give (0*29 + h(a))*29 + 0 = 29*h(a).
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
