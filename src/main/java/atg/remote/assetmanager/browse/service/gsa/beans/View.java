package atg.remote.assetmanager.browse.service.gsa.beans;

/**
 * View declares no properties of its own. Copying does nothing, and toString prints only the class
 * name and empty parentheses.
 */
public class View
  extends BrowseElementContainer
{
  /**
   * Version identifiers.
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/View.java#4 $$Change: 1179550 $";
  static final String mCLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/View.java#4 $";

  //---------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  public void copyPropertiesTo( View target ) {
  }

  //---------------------------------------------------------------------------
  /**
   * Returns a formatted string representation of this object.
   */
  public String
  toString () {
    StringBuffer buf = new StringBuffer();
    buf.append(this.getClass().getName());
    buf.append("(");
    buf.append(")");

    return buf.toString();
  }

  /**
   * Compares a given object to this object for equality, returns true if they match.
   * @param pObj
   */
  public boolean
  equals (Object pObj) {
    // Any two View instances are equal, which fits the constant hash of 0. Inherited container
    // state takes no part in the comparison.
    if(!(pObj instanceof View)) {
      return false;
    }
    View obj = (View)pObj;
    return true;
  }

  /**
   * Generates a hashcode for this object.
   */
  public int
  hashCode () {
    return 0;
  }
}
