package atg.remote.assetmanager.browse.service.gsa.beans;

/**
 * Renderer settings for one node type. The class has no superclass, so equality, hashing and
 * copying cover all of its state: nodeType, context, className and refreshProperties.
 */
public class NodeRenderer
{
  /**
   * Version identifiers.
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/NodeRenderer.java#4 $$Change: 1179550 $";
  static final String mCLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/NodeRenderer.java#4 $";

  //---------------------------------------------------------------------------

  //-------------------------------------
  String mNodeType;

  //-------------------------------------
  /**
   * Returns the type of this renderer node.
   * @beaninfo description: This should hold the logical name for the node as denoted in <bean> element. This also should
   * match to the prefix name for the element, mentioned in the meta-data file (e.g. item for <item>)
   */
  public String getNodeType () { return mNodeType; }

  /**
   * Sets the type of this renderer node.
   * @beaninfo description: Associates the name of the node with something meaningful like 'item', 'folder' etc.
   */
  public void setNodeType (String pNodeType) { if(mNodeType != pNodeType) { mNodeType = pNodeType; } }

  //-------------------------------------
  String mContext;

  //-------------------------------------
  /**
   * If there are multiple instances of the same node and you want to differentiate between them, then you need
   * to use a different context. Else you can leave this blank.
   * @beaninfo description: If there are multiple instances of the same node and you want to differentiate between them, then you need
   * to use a different context. Else you can leave this blank.
   */
  public String getContext () { return mContext; }

  /**
   * If there are multiple instances of the same node and you want to differentiate between them, then you need
   * to use a different context. Else you can leave this blank.
   * @beaninfo description: If there are multiple instances of the same node and you want to differentiate between them, then you need
   * to use a different context. Else you can leave this blank.
   */
  public void setContext (String pContext) { if(mContext != pContext) { mContext = pContext; } }

  //-------------------------------------
  String mClassName;

  //-------------------------------------
  /**
   * Defines the custom class to be used for a particular node type.
   * @beaninfo description: Defines the custom class to be used for a particular node type.
   */
  public String getClassName () { return mClassName; }

  /**
   * Defines the custom class to be used for a particular node type.
   * @beaninfo description: Defines the custom class to be used for a particular node type.
   */
  public void setClassName (String pClassName) { if(mClassName != pClassName) { mClassName = pClassName; } }

  //-------------------------------------
  String[] mRefreshProperties;

  //-------------------------------------
  /**
   * Some renderer classes, e.g. 'BrowseElementRenderer' by default compares the new properties of the elements to be
   * rendered with some default properties when the tree refreshes. If they match, those elements are ignored for rendering
   * since rendering them again would not change what user sees. But sometimes when the user changes state or do some modifications
   * they need things to be refreshed even though the default properties are same. In that case, the fields that need to be
   * compared need to be mentioned here.
   * @beaninfo description: Some renderer classes, e.g. 'BrowseElementRenderer' by default compares the new properties of the elements to be
   * rendered with some default properties when the tree refreshes. If they match, those elements are ignored for rendering
   * since rendering them again would not change what user sees. But sometimes when the user changes state or do some modifications
   * they need things to be refreshed even though the default properties are same. In that case, the fields that need to be
   * compared need to be mentioned here.
   */
  public String[] getRefreshProperties () { return mRefreshProperties; }

  /**
   * Some renderer classes, e.g. 'BrowseElementRenderer' by default compares the new properties of the elements to be
   * rendered with some default properties when the tree refreshes. If they match, those elements are ignored for rendering
   * since rendering them again would not change what user sees. But sometimes when the user changes state or do some modifications
   * they need things to be refreshed even though the default properties are same. In that case, the fields that need to be
   * compared need to be mentioned here.
   * @beaninfo description: Some renderer classes, e.g. 'BrowseElementRenderer' by default compares the new properties of the elements to be
   * rendered with some default properties when the tree refreshes. If they match, those elements are ignored for rendering
   * since rendering them again would not change what user sees. But sometimes when the user changes state or do some modifications
   * they need things to be refreshed even though the default properties are same. In that case, the fields that need to be
   * compared need to be mentioned here.
   */
  public void setRefreshProperties (String[] pRefreshProperties) { if(mRefreshProperties != pRefreshProperties) { mRefreshProperties = pRefreshProperties; } }

  //---------------------------------------------------------------------------
  public void copyPropertiesTo( NodeRenderer target ) {
    // refreshProperties is passed by reference, so source and target share one array and element
    // changes show in both.
    target.setNodeType( this.getNodeType() );
    target.setContext( this.getContext() );
    target.setClassName( this.getClassName() );
    target.setRefreshProperties( this.getRefreshProperties() );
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
    buf.append("nodeType: " + getNodeType() + "  ");
    buf.append("context: " + getContext() + "  ");
    buf.append("className: " + getClassName() + "  ");
    buf.append("refreshProperties: ");
    {
      // A null array prints as "null" plus two spaces. A non-null array prints bracketed,
      // comma-separated elements, so a two-element array prints as [x,y].
      String[] a0 = this.getRefreshProperties();
      if(a0 == null) { buf.append("null  "); } else {
      buf.append("[");
      for(int i0 =0; i0<a0.length;i0++) {
        if(i0>0) { buf.append(","); }
        buf.append(a0[i0]);
      }
      buf.append("]");
    }
    }
    buf.append(")");

    return buf.toString();
  }

  /**
   * Compares a given object to this object for equality, returns true if they match.
   * @param pObj
   */
  public boolean
  equals (Object pObj) {
    // Because of instanceof, null gives false, and a subclass instance can equal a plain
    // NodeRenderer.
    if(!(pObj instanceof NodeRenderer)) {
      return false;
    }
    NodeRenderer obj = (NodeRenderer)pObj;
    // Null-safe match for each string: same reference or both null passes, otherwise String.equals
    // decides.
    if(this.getNodeType() != obj.getNodeType() && (this.getNodeType() == null || obj.getNodeType() == null || !this.getNodeType().equals(obj.getNodeType()))) {
      return false;
    }
    if(this.getContext() != obj.getContext() && (this.getContext() == null || obj.getContext() == null || !this.getContext().equals(obj.getContext()))) {
      return false;
    }
    if(this.getClassName() != obj.getClassName() && (this.getClassName() == null || obj.getClassName() == null || !this.getClassName().equals(obj.getClassName()))) {
      return false;
    }
    {
      // Arrays match when they are the same reference, or when they have equal length with equal
      // elements in the same order. A null array never equals an empty one.
      String[] ta0 = this.getRefreshProperties();
      String[] oa0 = obj.getRefreshProperties();
      if(ta0 != oa0) {
        if(ta0 == null || oa0 == null) { return false; }
        if(ta0.length != oa0.length) { return false; }
        for(int i0 =0; i0<ta0.length;i0++) {
          if(ta0[i0] != oa0[i0]) {
            if(ta0[i0] == null || oa0[i0] == null) { return false; }
            if(!ta0[i0].equals(oa0[i0])) { return false; }
          }
        }
      }
    }
    return true;
  }

  /**
   * Generates a hashcode for this object.
   */
  public int
  hashCode () {
    // Worked example: nodeType "a" (hash 97) with everything else null gives 97, then 2813, then
    // 81577, then 2365733 after the className step. A null refreshProperties array adds no steps.
    int ret = 0;
    ret *= 29;
    if(this.getNodeType() != null) { ret += this.getNodeType().hashCode(); }
    ret *= 29;
    if(this.getContext() != null) { ret += this.getContext().hashCode(); }
    ret *= 29;
    if(this.getClassName() != null) { ret += this.getClassName().hashCode(); }
    {
      // One multiply step per element, so order matters. A null array and an empty array hash
      // alike, although equals tells them apart.
      String[] a0 = this.getRefreshProperties();
      if(a0!=null) {
        for(int i0 = 0; i0<a0.length; i0++)
        {
          ret *= 29;
          if(a0[i0] != null) { ret += a0[i0].hashCode(); }
        }
      }
    }
    return ret;
  }
}
