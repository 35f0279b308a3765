/*
 * Extends the element bean with a child array of BrowseItem, an array of ListDefinition and a
 * single ViewToggle. Since BrowseItem extends this class, childItems lets items nest into a tree.
 * The copy, string, equality and hash methods declared here read only these three properties and
 * never the inherited id, reference or renderers. Setters keep the passed reference, so arrays
 * stay shared with callers.
 */
package atg.remote.assetmanager.browse.service.gsa.beans;

public class BrowseElementContainer extends BrowseElement {
      public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/BrowseElementContainer.java#4 $$Change: 1179550 $";


  static final String mCLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/BrowseElementContainer.java#4 $";

  //-------------------------------------
  // property: childItems
  BrowseItem[] mChildItems;
  public BrowseItem[] getChildItems() {
    return mChildItems;
  }

  public void setChildItems(BrowseItem[] pChildItems) {
    // Stores the array itself, so later element changes made through the caller's reference show
    // up here.
    if (mChildItems != pChildItems) {
      mChildItems = pChildItems;
    }
  }


  //-------------------------------------
  // property: listDefinitions
  ListDefinition[] mListDefinitions;
  public ListDefinition[] getListDefinitions() {
    return mListDefinitions;
  }

  public void setListDefinitions(ListDefinition[] pListDefinitions) {
    if (mListDefinitions != pListDefinitions) {
      mListDefinitions = pListDefinitions;
    }
  }


  //-------------------------------------
  // property: viewToggle
  ViewToggle mViewToggle;
  public ViewToggle getViewToggle() {
    return mViewToggle;
  }

  public void setViewToggle(ViewToggle pViewToggle) {
    if (mViewToggle != pViewToggle) {
      mViewToggle = pViewToggle;
    }
  }


  /** Copy the property values declared in this class into the passed-in object */
  public void copyPropertiesTo(BrowseElementContainer target) {
    // This overload is chosen when the argument's static type is BrowseElementContainer or a
    // subclass, and it copies only these three properties; the inherited ones need a separate call
    // with the target cast to BrowseElement.
    target.setChildItems(getChildItems());
    target.setListDefinitions(getListDefinitions());
    target.setViewToggle(getViewToggle());
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    buf.append("(");
    // Only this class's properties are printed; id, reference and renderers are left out.
    buf.append("viewToggle: " + getViewToggle() + "  ");
    buf.append("childItems: ");
    BrowseItem[] childItems = getChildItems();
    if (childItems == null) {
      buf.append("null  ");
    }
    else {
      buf.append("[");
      for (int i = 0; i < childItems.length; i++) {
        if (i > 0) buf.append(",");
        buf.append(childItems[i]);
      }
      buf.append("]");
    }
    // No separator precedes this label when childItems is non-null, giving output such as
    // "childItems: [a,b]listDefinitions: null  )".
    buf.append("listDefinitions: ");
    ListDefinition[] listDefinitions = getListDefinitions();
    if (listDefinitions == null) {
      buf.append("null  ");
    }
    else {
      buf.append("[");
      for (int i = 0; i < listDefinitions.length; i++) {
        if (i > 0) buf.append(",");
        buf.append(listDefinitions[i]);
      }
      buf.append("]");
    }
    buf.append(")");
    return buf.toString();
  }

  public boolean equals(Object pObj) {
    // Any subclass instance, such as a BrowseItem, passes this test, and the comparison below then
    // covers only viewToggle, childItems and listDefinitions.
    if (! (pObj instanceof BrowseElementContainer)) return false;
    BrowseElementContainer obj = (BrowseElementContainer) pObj;
    {
      if (getViewToggle() != obj.getViewToggle() &&
       (getViewToggle() == null || obj.getViewToggle() == null || !getViewToggle().equals(obj.getViewToggle()))) return false;
    }
    {
      BrowseItem[] thisChildItems = getChildItems();
      BrowseItem[] otherChildItems = obj.getChildItems();
      // The same array object or two nulls count as equal; otherwise the lengths must match and
      // each slot must hold two nulls, the same object, or objects that equals accepts.
      if (thisChildItems != otherChildItems) {
        if (thisChildItems == null || otherChildItems == null) return false;
        if (thisChildItems.length != otherChildItems.length) return false;
        for (int i = 0; i < thisChildItems.length; i++) {
          if (thisChildItems[i] != otherChildItems[i]) {
            if (thisChildItems[i] == null || otherChildItems[i] == null) return false;
            if (!thisChildItems[i].equals(otherChildItems[i])) return false;
          }
        }
      }
    }
    {
      ListDefinition[] thisListDefinitions = getListDefinitions();
      ListDefinition[] otherListDefinitions = obj.getListDefinitions();
      if (thisListDefinitions != otherListDefinitions) {
        if (thisListDefinitions == null || otherListDefinitions == null) return false;
        if (thisListDefinitions.length != otherListDefinitions.length) return false;
        for (int i = 0; i < thisListDefinitions.length; i++) {
          if (thisListDefinitions[i] != otherListDefinitions[i]) {
            if (thisListDefinitions[i] == null || otherListDefinitions[i] == null) return false;
            if (!thisListDefinitions[i].equals(otherListDefinitions[i])) return false;
          }
        }
      }
    }
    return true;
  }

  public int hashCode() {
    // The child and list-definition loops run as one sequence of 29-multiplications, and a null
    // array adds nothing, so a null and an empty childItems hash alike while equals still tells
    // them apart; e.g. no viewToggle, one child with hash 5 and no definitions give 0, then 0*29+5
    // = 5.
    int ret = 0;
    ret *= 29;
    if (getViewToggle() != null) ret += getViewToggle().hashCode();
    BrowseItem[] childItems = getChildItems();
    if (childItems != null) {
      for (int i = 0; i < childItems.length; i++) {
        ret *= 29;
        if (childItems[i] != null) ret += childItems[i].hashCode();
      }
    }
    ListDefinition[] listDefinitions = getListDefinitions();
    if (listDefinitions != null) {
      for (int i = 0; i < listDefinitions.length; i++) {
        ret *= 29;
        if (listDefinitions[i] != null) ret += listDefinitions[i].hashCode();
      }
    }
    return ret;
  }
}
