/*
 * Mutable bean holding a resourceFormatter string, a root string, a page size, a showAncestors
 * flag that starts true, and arrays of NodeRenderer, BrowseItem and Links. Each BrowseItem can
 * carry its own childItems, so the template can reach a tree of items. All seven properties take
 * part in copyPropertiesTo, toString, equals and hashCode. Setters keep the passed references, so
 * arrays are shared rather than copied.
 */
package atg.remote.assetmanager.browse.service.gsa.beans;

public class BrowseHierarchyTemplate {
      public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/BrowseHierarchyTemplate.java#4 $$Change: 1179550 $";


  static final String mCLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/BrowseHierarchyTemplate.java#4 $";

  //-------------------------------------
  // property: resourceFormatter
  String mResourceFormatter;
  public String getResourceFormatter() {
    return mResourceFormatter;
  }

  public void setResourceFormatter(String pResourceFormatter) {
    if (mResourceFormatter != pResourceFormatter) {
      mResourceFormatter = pResourceFormatter;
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


  //-------------------------------------
  // property: root
  String mRoot;
  public String getRoot() {
    return mRoot;
  }

  public void setRoot(String pRoot) {
    if (mRoot != pRoot) {
      mRoot = pRoot;
    }
  }


  //-------------------------------------
  // property: browseItems
  BrowseItem[] mBrowseItems;
  public BrowseItem[] getBrowseItems() {
    return mBrowseItems;
  }

  public void setBrowseItems(BrowseItem[] pBrowseItems) {
    if (mBrowseItems != pBrowseItems) {
      mBrowseItems = pBrowseItems;
    }
  }


  //-------------------------------------
  // property: pageSize
  int mPageSize;
  public int getPageSize() {
    return mPageSize;
  }

  public void setPageSize(int pPageSize) {
    // No range is enforced, so zero or negative sizes are stored as given.
    if (mPageSize != pPageSize) {
      mPageSize = pPageSize;
    }
  }


  //-------------------------------------
  // property: showAncestors
  boolean mShowAncestors = new Boolean("true").booleanValue();
  /**
   * The field starts true, parsed from the string "true", so a new template shows ancestors until
   * setShowAncestors(false) is called.
   */
  public boolean getShowAncestors() {
    return mShowAncestors;
  }

  public void setShowAncestors(boolean pShowAncestors) {
    if (mShowAncestors != pShowAncestors) {
      mShowAncestors = pShowAncestors;
    }
  }


  //-------------------------------------
  // property: links
  Links[] mLinks;
  public Links[] getLinks() {
    return mLinks;
  }

  public void setLinks(Links[] pLinks) {
    if (mLinks != pLinks) {
      mLinks = pLinks;
    }
  }


  /** Copy all property values of this object into the passed-in object */
  public void copyPropertiesTo(BrowseHierarchyTemplate target) {
    // Copies every property of this class; the three arrays are handed over by reference and
    // shared afterwards, while pageSize and showAncestors are copied as values.
    target.setResourceFormatter(getResourceFormatter());
    target.setNodeRenderers(getNodeRenderers());
    target.setRoot(getRoot());
    target.setBrowseItems(getBrowseItems());
    target.setPageSize(getPageSize());
    target.setShowAncestors(getShowAncestors());
    target.setLinks(getLinks());
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("(");
    buf.append("resourceFormatter: " + getResourceFormatter() + "  ");
    buf.append("root: " + getRoot() + "  ");
    // Primitive values print directly, e.g. "pageSize: 25  showAncestors: true  ".
    buf.append("pageSize: " + getPageSize() + "  ");
    buf.append("showAncestors: " + getShowAncestors() + "  ");
    buf.append("nodeRenderers: ");
    NodeRenderer[] renderers = getNodeRenderers();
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
    // When nodeRenderers is non-null, this label follows the closing bracket directly, e.g.
    // "[r1]browseItems: ".
    buf.append("browseItems: ");
    BrowseItem[] browseItems = getBrowseItems();
    if (browseItems == null) {
      buf.append("null  ");
    }
    else {
      buf.append("[");
      for (int i = 0; i < browseItems.length; i++) {
        if (i > 0) buf.append(",");
        buf.append(browseItems[i]);
      }
      buf.append("]");
    }
    buf.append("links: ");
    Links[] links = getLinks();
    if (links == null) {
      buf.append("null  ");
    }
    else {
      buf.append("[");
      for (int i = 0; i < links.length; i++) {
        if (i > 0) buf.append(",");
        buf.append(links[i]);
      }
      buf.append("]");
    }
    buf.append(")");
    return buf.toString();
  }

  public boolean equals(Object pObj) {
    if (! (pObj instanceof BrowseHierarchyTemplate)) return false;
    BrowseHierarchyTemplate obj = (BrowseHierarchyTemplate) pObj;
    // The primitive fields are checked first and read straight from obj's fields rather than
    // through its getters; a mismatch here ends the comparison before any array is walked.
    if (getPageSize() != obj.mPageSize) return false;
    if (getShowAncestors() != obj.mShowAncestors) return false;
    {
      // Strings match when both are null or equals holds; one null and one non-null returns false.
      if (getResourceFormatter() != obj.getResourceFormatter() &&
       (getResourceFormatter() == null || obj.getResourceFormatter() == null || !getResourceFormatter().equals(obj.getResourceFormatter()))) return false;
    }
    {
      if (getRoot() != obj.getRoot() &&
       (getRoot() == null || obj.getRoot() == null || !getRoot().equals(obj.getRoot()))) return false;
    }
    {
      NodeRenderer[] thisRenderers = getNodeRenderers();
      NodeRenderer[] otherRenderers = obj.getNodeRenderers();
      // Each array check accepts the same reference or two nulls at once, then requires equal
      // length and, slot by slot, two nulls, the same object, or equals; e.g. [a,null] matches
      // [a2,null] when a.equals(a2), but never [a].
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
    {
      BrowseItem[] thisBrowseItems = getBrowseItems();
      BrowseItem[] otherBrowseItems = obj.getBrowseItems();
      if (thisBrowseItems != otherBrowseItems) {
        if (thisBrowseItems == null || otherBrowseItems == null) return false;
        if (thisBrowseItems.length != otherBrowseItems.length) return false;
        for (int i = 0; i < thisBrowseItems.length; i++) {
          if (thisBrowseItems[i] != otherBrowseItems[i]) {
            if (thisBrowseItems[i] == null || otherBrowseItems[i] == null) return false;
            if (!thisBrowseItems[i].equals(otherBrowseItems[i])) return false;
          }
        }
      }
    }
    {
      Links[] thisLinks = getLinks();
      Links[] otherLinks = obj.getLinks();
      if (thisLinks != otherLinks) {
        if (thisLinks == null || otherLinks == null) return false;
        if (thisLinks.length != otherLinks.length) return false;
        for (int i = 0; i < thisLinks.length; i++) {
          if (thisLinks[i] != otherLinks[i]) {
            if (thisLinks[i] == null || otherLinks[i] == null) return false;
            if (!thisLinks[i].equals(otherLinks[i])) return false;
          }
        }
      }
    }
    return true;
  }

  public int hashCode() {
    // The first step uses 23, but since ret is 0 it reduces to pageSize; e.g. pageSize 10 and
    // showAncestors true give 10, then 10*29+1 = 291, then 291*29 = 8439 before the formatter's
    // hash is added, and a null formatter adds 0.
    int ret = 0;
    ret = ret * 23 + getPageSize();
    ret = ret * 29 + (getShowAncestors() ? 1 : 0);
    ret *= 29;
    if (getResourceFormatter() != null) ret += getResourceFormatter().hashCode();
    ret *= 29;
    if (getRoot() != null) ret += getRoot().hashCode();
    // The three arrays feed one running sequence with a multiply by 29 before each element, so a
    // null array and an empty one hash the same; equal templates still get equal hashes as long as
    // the element types keep hashCode consistent with equals.
    NodeRenderer[] renderers = getNodeRenderers();
    if (renderers != null) {
      for (int i = 0; i < renderers.length; i++) {
        ret *= 29;
        if (renderers[i] != null) ret += renderers[i].hashCode();
      }
    }
    BrowseItem[] browseItems = getBrowseItems();
    if (browseItems != null) {
      for (int i = 0; i < browseItems.length; i++) {
        ret *= 29;
        if (browseItems[i] != null) ret += browseItems[i].hashCode();
      }
    }
    Links[] links = getLinks();
    if (links != null) {
      for (int i = 0; i < links.length; i++) {
        ret *= 29;
        if (links[i] != null) ret += links[i].hashCode();
      }
    }
    return ret;
  }
}
