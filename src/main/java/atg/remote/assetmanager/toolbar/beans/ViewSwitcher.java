package atg.remote.assetmanager.toolbar.beans;

/**
 * A button that switches the navigator to the view (pane) with the same id: its label, style
 * and keyboard short cut.
 */
public class ViewSwitcher extends MenuElement
{
  //-------------------------------------
  // instance variables
  //-------------------------------------

  String mStyle;

  String mShortCutResourceBundle;

  String mShortCutResourceKey;

  String mShortCutModifiers;


  //-------------------------------------
  // accessor methods
  //-------------------------------------

  public String getStyle()
  {
    return mStyle;
  }

  public void setStyle( String pStyle )
  {
    mStyle = pStyle;
  }

  public String getShortCutResourceBundle()
  {
    return mShortCutResourceBundle;
  }

  public void setShortCutResourceBundle( String pShortCutResourceBundle )
  {
    mShortCutResourceBundle = pShortCutResourceBundle;
  }

  public String getShortCutResourceKey()
  {
    return mShortCutResourceKey;
  }

  public void setShortCutResourceKey( String pShortCutResourceKey )
  {
    mShortCutResourceKey = pShortCutResourceKey;
  }

  /**
   * Comma-separated CTRL, SHIFT and ALT.
   */
  public String getShortCutModifiers()
  {
    return mShortCutModifiers;
  }

  public void setShortCutModifiers( String pShortCutModifiers )
  {
    mShortCutModifiers = pShortCutModifiers;
  }
}
