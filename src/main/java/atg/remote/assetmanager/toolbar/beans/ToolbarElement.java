package atg.remote.assetmanager.toolbar.beans;

/**
 * Base of the toolbar definitions that apply in scopes (operation menus, sort, filter and
 * taxonomy options): an id, the id of the element of the same kind it inherits from, the scopes
 * where it applies and the menu items it removes from what it inherits. The arrays start empty.
 */
public class ToolbarElement
{
  //-------------------------------------
  // instance variables
  //-------------------------------------

  String mId;

  String mInherit;

  ToolbarScope[] mToolbarScopes = new ToolbarScope[0];

  RemoveMenuItem[] mRemoveMenuItems = new RemoveMenuItem[0];


  //-------------------------------------
  // accessor methods
  //-------------------------------------

  public String getId()
  {
    return mId;
  }

  public void setId( String pId )
  {
    mId = pId;
  }

  /**
   * The id of the element this one inherits its items from, or null.
   */
  public String getInherit()
  {
    return mInherit;
  }

  public void setInherit( String pInherit )
  {
    mInherit = pInherit;
  }

  public ToolbarScope[] getToolbarScopes()
  {
    return mToolbarScopes;
  }

  public void setToolbarScopes( ToolbarScope[] pToolbarScopes )
  {
    mToolbarScopes = pToolbarScopes;
  }

  public RemoveMenuItem[] getRemoveMenuItems()
  {
    return mRemoveMenuItems;
  }

  public void setRemoveMenuItems( RemoveMenuItem[] pRemoveMenuItems )
  {
    mRemoveMenuItems = pRemoveMenuItems;
  }
}
