/*
 * Describes one site filter: whether site selection is on, whether several sites may be chosen,
 * and an array of FindAssetTypeConfig selection types. copyPropertiesTo, toString, equals and
 * hashCode work over these three values. equals and hashCode pass each array entry to that entry's
 * own equals and hashCode, so their results depend on the selection type classes.
 */
package atg.remote.assetmanager.find.beans;

public class SiteFilter
  extends FindConfigItem
{
  //-----------------------------------------------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/SiteFilter.java#4 $$Change: 1179550 $";
  static final String mCLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/beans/SiteFilter.java#4 $";

    
  /***************************************************************************/

  boolean mSiteSelectionEnabled;
  boolean mAllowMultiple;
  /**
   * Filled from asset-type children of a site-filter element, which the tag processor binds to
   * SiteAssetType, so entries can themselves carry site filters and equals or hashCode descend
   * into them. May be null, and entries may be null.
   */
  FindAssetTypeConfig[] mSelectionTypes;


  /***************************************************************************/

  /**
   * Return the site selection switch.
   **/
  public boolean getSiteSelectionEnabled() {
    return mSiteSelectionEnabled;
  }

  /**
   * Set the site selection switch.
   **/
  public void setSiteSelectionEnabled(boolean pSiteSelectionEnabled) {
    if (mSiteSelectionEnabled != pSiteSelectionEnabled){
      mSiteSelectionEnabled = pSiteSelectionEnabled;
    }
  }

  /**
   * Return the allowMultiple switch.
   **/
  public boolean getAllowMultiple() {
    return mAllowMultiple;
  }

  /**
   * Set the allowMultiple switch.
   **/
  public void setAllowMultiple(boolean pAllowMultiple) {
    if (mAllowMultiple != pAllowMultiple){
      mAllowMultiple = pAllowMultiple;
    }
  }

  /**
   * Return a list of selection types.
   **/
  public FindAssetTypeConfig[] getSelectionTypes() {
    return mSelectionTypes;
  }

  /**
   * Set the selection types.
   **/
  public void setSelectionTypes(FindAssetTypeConfig[] pSelectionTypes) {
    // The caller's array reference itself is stored, not a copy, so later writes to that array
    // show through this bean.
    if (mSelectionTypes != pSelectionTypes){
      mSelectionTypes = pSelectionTypes;
    }
  }

  

  /***************************************************************************/

  public void copyPropertiesTo(SiteFilter target) {
    // Only these three fields are copied, and the target ends up sharing the same selection type
    // array.
    target.setSiteSelectionEnabled(getSiteSelectionEnabled());
    target.setAllowMultiple(getAllowMultiple());
    target.setSelectionTypes(getSelectionTypes());
  }

    
  //-----------------------------------------------------------------------------
  /**
   * Convert this site filter to a String.
   **/
  public String toString(){  
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("(");
    buf.append("siteSelectionEnabled: " + getSiteSelectionEnabled() + "  ");
    buf.append("allowMultiple: " +  getAllowMultiple() + "  ");
    buf.append("selectionTypes: ");
    FindAssetTypeConfig[] selectionTypes = getSelectionTypes();
    // Null prints as null, an empty array as [], and null entries as null, e.g. [X,null].
    if(selectionTypes == null){
      buf.append("null  ");
    } else {
      buf.append("[");
      for(int i=0; i < selectionTypes.length; i++){
        if(i > 0) buf.append(",");
        buf.append(selectionTypes[i]);
      }
      buf.append("]");
    }
    buf.append(")");
    
    return buf.toString();
  }

  //-----------------------------------------------------------------------------
  public boolean equals(Object pObj){
    if(! (pObj instanceof SiteFilter)) return false;
    
    SiteFilter obj = (SiteFilter)pObj;
    if(getSiteSelectionEnabled() != obj.mSiteSelectionEnabled) return false; 
    if(getAllowMultiple() != obj.mAllowMultiple) return false;
    FindAssetTypeConfig[] thisTypes = getSelectionTypes();
    FindAssetTypeConfig[] otherTypes = obj.getSelectionTypes();
    // Same reference, or both non-null with equal length and each position either identical or
    // non-null and equal; a null array or entry on one side only fails, and order matters.
    if (thisTypes != otherTypes){
      if (thisTypes == null || otherTypes == null) return false;
      if (thisTypes.length != otherTypes.length) return false;
      for (int i=0; i < thisTypes.length; i++){
        if (thisTypes[i] == otherTypes[i]) continue;
        if (thisTypes[i] == null || otherTypes[i] == null) return false;
        if (! thisTypes[i].equals(otherTypes[i])) return false;
      }
    }
    return true;
  }
  
  //-----------------------------------------------------------------------------
  public int hashCode(){
    int ret = 0;
    // Multiplier 29, with int overflow wrapping silently. Example: selection on, multiple off, no
    // types gives 0*29+1 = 1, then 1*29+0 = 29. With types [t] the loop gives 29*29 = 841 plus
    // t.hashCode(); a null entry adds nothing but still multiplies.
    ret = ret * 29 + (getSiteSelectionEnabled() ? 1 : 0);
    ret = ret * 29 + (getAllowMultiple() ? 1 : 0);
    FindAssetTypeConfig[] selectionTypes = getSelectionTypes();
    if(selectionTypes != null){      
      for(int i=0; i<selectionTypes.length; i++){
        ret *= 29;
        if(selectionTypes[i] != null){
          ret += selectionTypes[i].hashCode();
        }
      }
    }
    return ret;
  }
  
}
