/*
 * Mutable bean with three properties: an id string, a reference string and an array of
 * NodeRenderer. Each setter stores the reference it is given, so strings and arrays are shared
 * with the caller and with any object they are copied to. copyPropertiesTo, equals and hashCode
 * all read through the getters, and equals and hashCode agree. Two elements are equal when both
 * strings match by value or are both null, and the renderer arrays have the same length with
 * pairwise equal or both-null entries.
 */
package atg.remote.assetmanager.browse.service.gsa.beans;

public class BrowseElement {
      public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/BrowseElement.java#4 $$Change: 1179550 $";


  static final String mCLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/BrowseElement.java#4 $";

  //-------------------------------------
  // property: id
  String mId;
  public String getId() {
    return mId;
  }

  public void setId(String pId) {
    // The identity check makes this a plain assignment in effect; passing null clears the id.
    if (mId != pId) {
      mId = pId;
    }
  }


  //-------------------------------------
  // property: reference
  String mReference;
  public String getReference() {
    return mReference;
  }

  public void setReference(String pReference) {
    if (mReference != pReference) {
      mReference = pReference;
    }
  }


  //-------------------------------------
  // property: nodeRenderers
  NodeRenderer[] mNodeRenderers;
  public NodeRenderer[] getNodeRenderers() {
    return mNodeRenderers;
  }

  public void setNodeRenderers(NodeRenderer[] pNodeRenderers) {
    if (mNodeRenderers != pNodeRenderers) {
      mNodeRenderers = pNodeRenderers;
    }
  }


  /** Copy all property values of this object into the passed-in object */
  public void copyPropertiesTo(BrowseElement target) {
    // The renderer array is handed over by reference, so afterwards target and source share one
    // array, and an element change through either is seen by both.
    target.setId(getId());
    target.setReference(getReference());
    target.setNodeRenderers(getNodeRenderers());
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("(");
    buf.append("id: " + getId() + "  ");
    buf.append("reference: " + getReference() + "  ");
    buf.append("nodeRenderers: ");
    NodeRenderer[] renderers = getNodeRenderers();
    // A null array prints as "null  ", while a non-null one prints as comma-joined elements in
    // brackets with no trailing spaces, e.g. "[r1,r2])" at the end.
    if (renderers == null) {
      buf.append("null  ");
    }
    else {
      buf.append("[");
      for (int i = 0; i < renderers.length; i++) {
        if (i > 0) buf.append(",");
        buf.append(renderers[i]);
      }
      buf.append("]");
    }
    buf.append(")");
    return buf.toString();
  }

  public boolean equals(Object pObj) {
    if (! (pObj instanceof BrowseElement)) return false;
    BrowseElement obj = (BrowseElement) pObj;
    {
      // Returns false only when the ids differ by value; two nulls or two equal strings pass
      // through.
      if (getId() != obj.getId() &&
       (getId() == null || obj.getId() == null || !getId().equals(obj.getId()))) return false;
    }
    {
      if (getReference() != obj.getReference() &&
       (getReference() == null || obj.getReference() == null || !getReference().equals(obj.getReference()))) return false;
    }
    {
      NodeRenderer[] thisRenderers = getNodeRenderers();
      NodeRenderer[] otherRenderers = obj.getNodeRenderers();
      if (thisRenderers != otherRenderers) {
        if (thisRenderers == null || otherRenderers == null) return false;
        if (thisRenderers.length != otherRenderers.length) return false;
        for (int i = 0; i < thisRenderers.length; i++) {
          if (thisRenderers[i] != otherRenderers[i]) {
            if (thisRenderers[i] == null || otherRenderers[i] == null) return false;
            if (!thisRenderers[i].equals(otherRenderers[i])) return false;
          }
        }
      }
    }
    return true;
  }

  public int hashCode() {
    // Because ret starts at 0, the first multiply leaves 0, so id "a" (hash 97) gives 97, then
    // 97*29 = 2813 with a null reference; each renderer then multiplies by another 29, and null
    // entries add nothing.
    int ret = 0;
    ret *= 29;
    if (getId() != null) ret += getId().hashCode();
    ret *= 29;
    if (getReference() != null) ret += getReference().hashCode();
    NodeRenderer[] renderers = getNodeRenderers();
    if (renderers != null) {
      for (int i = 0; i < renderers.length; i++) {
        ret *= 29;
        if (renderers[i] != null) ret += renderers[i].hashCode();
      }
    }
    return ret;
  }
}
