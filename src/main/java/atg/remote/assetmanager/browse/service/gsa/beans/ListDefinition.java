package atg.remote.assetmanager.browse.service.gsa.beans;

/**
 * Configuration bean for a list in the browse tree. Equality, hashing and copying cover every
 * property declared here, but none inherited from BrowseElement.
 */
public class ListDefinition
  extends BrowseElement
{
  /**
   * Version identifiers.
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/ListDefinition.java#4 $$Change: 1179550 $";
  static final String mCLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/ListDefinition.java#4 $";

  //---------------------------------------------------------------------------

  //-------------------------------------
  String mRetriever;

  //-------------------------------------
  /**
   * Returns the Nucleus path to the list retriever component.
   * @beaninfo description: Returns the Nucleus path to the list retriever component.
   */
  public String getRetriever () { return mRetriever; }

  /**
   * Sets the Nucleus path to the list retriever component.
   * @beaninfo description: Sets the Nucleus path to the list retriever component.
   */
  public void setRetriever (String pRetriever) { if(mRetriever != pRetriever) { mRetriever = pRetriever; } }

  //-------------------------------------
  String mChildType;

  //-------------------------------------
  /**
   * Returns the type of child to be contained within this element.
   * @beaninfo description: Returns the type of child to be contained within this element.
   */
  public String getChildType () { return mChildType; }

  /**
   * Sets the type of child to be contained within this element.
   * @beaninfo description: Sets the type of child to be contained within this element.
   */
  public void setChildType (String pChildType) { if(mChildType != pChildType) { mChildType = pChildType; } }

  //-------------------------------------
  RetrieverParameter[] mRetrieverParameters;

  //-------------------------------------
  /**
   * Returns the parameters array that we want to pass to the retriever
   * @beaninfo description: Returns the parameters array that we want to pass to the retriever
   */
  public RetrieverParameter[] getRetrieverParameters () { return mRetrieverParameters; }

  /**
   * Sets the parameters array that we want to pass to the retriever
   * @beaninfo description: Sets the parameters array that we want to pass to the retriever
   */
  public void setRetrieverParameters (RetrieverParameter[] pRetrieverParameters) { if(mRetrieverParameters != pRetrieverParameters) { mRetrieverParameters = pRetrieverParameters; } }

  //-------------------------------------
  String[] mAdditionalProperties;

  //-------------------------------------
  /**
   * Returns the list of additional properties that are retrieved for each item of the list
   * @beaninfo description: Returns the list of additional properties that are retrieved for each item of the list
   */
  public String[] getAdditionalProperties () { return mAdditionalProperties; }

  /**
   * Sets the list of additional properties that are retrieved for each item of the list
   * @beaninfo description: Sets the list of additional properties that are retrieved for each item of the list
   */
  public void setAdditionalProperties (String[] pAdditionalProperties) { if(mAdditionalProperties != pAdditionalProperties) { mAdditionalProperties = pAdditionalProperties; } }

  //-------------------------------------
  String mShowHeader;

  //-------------------------------------
  public String getShowHeader () { return mShowHeader; }

  /**
   * @beaninfo description: A string used to decide whether or not to show header. Internally this is used as an EL expression.
   */
  public void setShowHeader (String pShowHeader) { if(mShowHeader != pShowHeader) { mShowHeader = pShowHeader; } }

  //-------------------------------------
  String mHeader;

  //-------------------------------------
  /**
   * Returns the header of the item list that will appear on the page.
   * @beaninfo description: Returns the header of the item list that will appear on the page.
   */
  public String getHeader () { return mHeader; }

  /**
   * Sets the header of the item list that will appear on the page.
   * @beaninfo description: Sets the header of the item list that will appear on the page.
   */
  public void setHeader (String pHeader) { if(mHeader != pHeader) { mHeader = pHeader; } }

  //-------------------------------------
  String mHeaderResource;

  //-------------------------------------
  /**
   * If this element has its own resource bundle for the header, it should be specified here
   * @beaninfo description: If this element has its own resource bundle for the header, it should be specified here
   */
  public String getHeaderResource () { return mHeaderResource; }

  /**
   * If this element has its own resource bundle for the header, it should be specified here
   * @beaninfo description: If this element has its own resource bundle for the header, it should be specified here
   */
  public void setHeaderResource (String pHeaderResource) { if(mHeaderResource != pHeaderResource) { mHeaderResource = pHeaderResource; } }

  //-------------------------------------
  String mIcon;

  //-------------------------------------
  /**
   * Returns the key into the 'icons.properties' file that indicates the icon to be displayed for this element.
   * @beaninfo description: Returns the key into the 'icons.properties' file that indicates the icon to be displayed for this element.
   */
  public String getIcon () { return mIcon; }

  /**
   * Sets the key into the 'icons.properties' file that indicates the icon to be displayed for this element.
   * @beaninfo description: Sets the key into the 'icons.properties' file that indicates the icon to be displayed for this element.
   */
  public void setIcon (String pIcon) { if(mIcon != pIcon) { mIcon = pIcon; } }

  //-------------------------------------
  String mIconResource;

  //-------------------------------------
  /**
   * Returns the name of the RB file if you want to use an icon defined in the RB. Still the same key elements need to be used.
   * @beaninfo description: Returns the name of the RB file if you want to use an icon defined in the RB. Still the same key elements need to be used.
   */
  public String getIconResource () { return mIconResource; }

  /**
   * Sets the name of the RB file if you want to use an icon defined in the RB. Still the same key elements need to be used.
   * @beaninfo description: Sets the name of the RB file if you want to use an icon defined in the RB. Still the same key elements need to be used.
   */
  public void setIconResource (String pIconResource) { if(mIconResource != pIconResource) { mIconResource = pIconResource; } }

  //-------------------------------------
  boolean mAllowDrilldown = true;

  //-------------------------------------
  /**
   * Will by default be true. If, for whatever reason, you don't want to allow drilldown for an element, set it to false.
   * @beaninfo description: Will by default be true. If, for whatever reason, you don't want to allow drilldown for an element, set it to false.
   */
  public boolean getAllowDrilldown () { return mAllowDrilldown; }

  /**
   * Will by default be true. If, for whatever reason, you don't want to allow drilldown for an element, set it to false.
   * @beaninfo description: Will by default be true. If, for whatever reason, you don't want to allow drilldown for an element, set it to false.
   */
  public void setAllowDrilldown (boolean pAllowDrilldown) { if(mAllowDrilldown != pAllowDrilldown) { mAllowDrilldown = pAllowDrilldown; } }

  //-------------------------------------
  boolean mAllowLoad = true;

  //-------------------------------------
  /**
   * By default this will be set to true. If it is false, the user can expand/drill down but not load the entire list.
   * @beaninfo description: By default this will be set to true. If it is false, the user can expand/drill down but not load the entire list.
   */
  public boolean getAllowLoad () { return mAllowLoad; }

  /**
   * By default this will be set to true. If it is false, the user can expand/drill down but not load the entire list.
   * @beaninfo description: By default this will be set to true. If it is false, the user can expand/drill down but not load the entire list.
   */
  public void setAllowLoad (boolean pAllowLoad) { if(mAllowLoad != pAllowLoad) { mAllowLoad = pAllowLoad; } }

  //-------------------------------------
  boolean mAllowCircularReference = false;

  //-------------------------------------
  /**
   * By default, this will be false. If it is set to true, then list elements in the tree will use the fluid node.
   * @beaninfo description: By default, this will be false. If it is set to true, then list elements in the tree will use the fluid node.
   */
  public boolean getAllowCircularReference () { return mAllowCircularReference; }

  /**
   * By default, this will be false. If it is set to true, then list elements in the tree will use the fluid node.
   * @beaninfo description: By default, this will be false. If it is set to true, then list elements in the tree will use the fluid node.
   */
  public void setAllowCircularReference (boolean pAllowCircularReference) { if(mAllowCircularReference != pAllowCircularReference) { mAllowCircularReference = pAllowCircularReference; } }

  //-------------------------------------
  boolean mVisible = true;

  //-------------------------------------
  public boolean getVisible () { return mVisible; }

  /**
   * @beaninfo description: Determines whether this element should be shown in which views.
   */
  public void setVisible (boolean pVisible) { if(mVisible != pVisible) { mVisible = pVisible; } }

  //-------------------------------------
  boolean mShowCountOnHeader = false;

  //-------------------------------------
  /**
   * By default, this will be false. If it is set to true, then header shows the info of number of children present.
   * @beaninfo description: By default, this will be false. If it is set to true, then header shows the info of number of children present.
   */
  public boolean getShowCountOnHeader () { return mShowCountOnHeader; }

  /**
   * By default, this will be false. If it is set to true, then header shows the info of number of children present.
   * @beaninfo description: By default, this will be false. If it is set to true, then header shows the info of number of children present.
   */
  public void setShowCountOnHeader (boolean pShowCountOnHeader) { if(mShowCountOnHeader != pShowCountOnHeader) { mShowCountOnHeader = pShowCountOnHeader; } }

  //-------------------------------------
  boolean mShowCountOnChildren = false;

  //-------------------------------------
  /**
   * By default, this will be false. If it is set to true, then header shows the info of number of children present.
   * @beaninfo description: By default, this will be false. If it is set to true, then header shows the info of number of children present.
   */
  public boolean getShowCountOnChildren () { return mShowCountOnChildren; }

  /**
   * By default, this will be false. If it is set to true, then header shows the info of number of children present.
   * @beaninfo description: By default, this will be false. If it is set to true, then header shows the info of number of children present.
   */
  public void setShowCountOnChildren (boolean pShowCountOnChildren) { if(mShowCountOnChildren != pShowCountOnChildren) { mShowCountOnChildren = pShowCountOnChildren; } }

  //-------------------------------------
  boolean mSetSiteContextOnDrilldown = false;

  //-------------------------------------
  /**
   * By default, this will be false. If it is set to true, then the environment will be expected to set the site by a preceding stage.
   * @beaninfo description: By default, this will be false. If it is set to true, then the environment will be expected to set the site by a preceding stage.
   */
  public boolean getSetSiteContextOnDrilldown () { return mSetSiteContextOnDrilldown; }

  /**
   * By default, this will be false. If it is set to true, then the environment will be expected to set the site by a preceding stage.
   * @beaninfo description: By default, this will be false. If it is set to true, then the environment will be expected to set the site by a preceding stage.
   */
  public void setSetSiteContextOnDrilldown (boolean pSetSiteContextOnDrilldown) { if(mSetSiteContextOnDrilldown != pSetSiteContextOnDrilldown) { mSetSiteContextOnDrilldown = pSetSiteContextOnDrilldown; } }

  //---------------------------------------------------------------------------
  public void copyPropertiesTo( ListDefinition target ) {
    // The arrays are passed by reference, not cloned. After copying, source and target share the
    // same RetrieverParameter and String arrays, so a change to an element shows in both.
    target.setRetriever( this.getRetriever() );
    target.setChildType( this.getChildType() );
    target.setRetrieverParameters( this.getRetrieverParameters() );
    target.setAdditionalProperties( this.getAdditionalProperties() );
    target.setShowHeader( this.getShowHeader() );
    target.setHeader( this.getHeader() );
    target.setHeaderResource( this.getHeaderResource() );
    target.setIcon( this.getIcon() );
    target.setIconResource( this.getIconResource() );
    // The flags are copied as well, so the target's own defaults are replaced. Those defaults are
    // true for drilldown, load and visible, and false for the rest.
    target.setAllowDrilldown( this.getAllowDrilldown() );
    target.setAllowLoad( this.getAllowLoad() );
    target.setAllowCircularReference( this.getAllowCircularReference() );
    target.setVisible( this.getVisible() );
    target.setShowCountOnHeader( this.getShowCountOnHeader() );
    target.setShowCountOnChildren( this.getShowCountOnChildren() );
    target.setSetSiteContextOnDrilldown( this.getSetSiteContextOnDrilldown() );
  }

  //---------------------------------------------------------------------------
  /**
   * Returns a formatted string representation of this object.
   */
  public String
  toString () {
    // Scalar properties come first and the two arrays last. Each element prints through its own
    // toString; a RetrieverParameter shows its name and value.
    StringBuffer buf = new StringBuffer();
    buf.append(this.getClass().getName());
    buf.append("(");
    buf.append("retriever: " + getRetriever() + "  ");
    buf.append("childType: " + getChildType() + "  ");
    buf.append("showHeader: " + getShowHeader() + "  ");
    buf.append("header: " + getHeader() + "  ");
    buf.append("headerResource: " + getHeaderResource() + "  ");
    buf.append("icon: " + getIcon() + "  ");
    buf.append("iconResource: " + getIconResource() + "  ");
    buf.append("allowDrilldown: " + getAllowDrilldown() + "  ");
    buf.append("allowLoad: " + getAllowLoad() + "  ");
    buf.append("allowCircularReference: " + getAllowCircularReference() + "  ");
    buf.append("visible: " + getVisible() + "  ");
    buf.append("showCountOnHeader: " + getShowCountOnHeader() + "  ");
    buf.append("showCountOnChildren: " + getShowCountOnChildren() + "  ");
    buf.append("setSiteContextOnDrilldown: " + getSetSiteContextOnDrilldown() + "  ");
    buf.append("retrieverParameters: ");
    {
      // A null array prints as "null" followed by two spaces. A non-null array prints its elements
      // in brackets, separated by commas, with no trailing spaces, so the next label follows the
      // closing bracket directly. For example, elements "a" and "b" print as [a,b].
      RetrieverParameter[] a0 = this.getRetrieverParameters();
      if(a0 == null) { buf.append("null  "); } else {
      buf.append("[");
      for(int i0 =0; i0<a0.length;i0++) {
        if(i0>0) { buf.append(","); }
        buf.append(a0[i0]);
      }
      buf.append("]");
    }
    }
    buf.append("additionalProperties: ");
    {
      String[] a0 = this.getAdditionalProperties();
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
    // Because of instanceof, null gives false, and an instance of a subclass can equal a plain
    // ListDefinition when all properties here match.
    if(!(pObj instanceof ListDefinition)) {
      return false;
    }
    ListDefinition obj = (ListDefinition)pObj;
    // The primitive flags are checked before the strings and arrays. On this side the flags are
    // read through the getters, but on the other object they are read straight from its fields.
    if(this.getAllowDrilldown() != obj.mAllowDrilldown) {
      return false;
    }
    if(this.getAllowLoad() != obj.mAllowLoad) {
      return false;
    }
    if(this.getAllowCircularReference() != obj.mAllowCircularReference) {
      return false;
    }
    if(this.getVisible() != obj.mVisible) {
      return false;
    }
    if(this.getShowCountOnHeader() != obj.mShowCountOnHeader) {
      return false;
    }
    if(this.getShowCountOnChildren() != obj.mShowCountOnChildren) {
      return false;
    }
    if(this.getSetSiteContextOnDrilldown() != obj.mSetSiteContextOnDrilldown) {
      return false;
    }
    // Same null-safe pattern for each string: same reference or both null passes, otherwise
    // String.equals decides.
    if(this.getRetriever() != obj.getRetriever() && (this.getRetriever() == null || obj.getRetriever() == null || !this.getRetriever().equals(obj.getRetriever()))) {
      return false;
    }
    if(this.getChildType() != obj.getChildType() && (this.getChildType() == null || obj.getChildType() == null || !this.getChildType().equals(obj.getChildType()))) {
      return false;
    }
    if(this.getShowHeader() != obj.getShowHeader() && (this.getShowHeader() == null || obj.getShowHeader() == null || !this.getShowHeader().equals(obj.getShowHeader()))) {
      return false;
    }
    if(this.getHeader() != obj.getHeader() && (this.getHeader() == null || obj.getHeader() == null || !this.getHeader().equals(obj.getHeader()))) {
      return false;
    }
    if(this.getHeaderResource() != obj.getHeaderResource() && (this.getHeaderResource() == null || obj.getHeaderResource() == null || !this.getHeaderResource().equals(obj.getHeaderResource()))) {
      return false;
    }
    if(this.getIcon() != obj.getIcon() && (this.getIcon() == null || obj.getIcon() == null || !this.getIcon().equals(obj.getIcon()))) {
      return false;
    }
    if(this.getIconResource() != obj.getIconResource() && (this.getIconResource() == null || obj.getIconResource() == null || !this.getIconResource().equals(obj.getIconResource()))) {
      return false;
    }
    {
      // Two arrays match when they are the same reference, or when they have the same length and
      // matching elements at each position. Order matters, and a null array never equals an empty
      // one. A null element matches only a null element. Elements are compared with
      // RetrieverParameter.equals, that is, by name and value.
      RetrieverParameter[] ta0 = this.getRetrieverParameters();
      RetrieverParameter[] oa0 = obj.getRetrieverParameters();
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
    {
      // Same array rule, with elements compared by String.equals.
      String[] ta0 = this.getAdditionalProperties();
      String[] oa0 = obj.getAdditionalProperties();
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
    // The flags fold in as 1 or 0 in declaration order. With all defaults (true, true, false,
    // true, false, false, false), ret becomes 1, 30, 870, 25231, 731699, 21219271 and then
    // 615358859.
    int ret = 0;
    ret = ret*29 + (this.getAllowDrilldown() ? 1 : 0); 
    ret = ret*29 + (this.getAllowLoad() ? 1 : 0); 
    ret = ret*29 + (this.getAllowCircularReference() ? 1 : 0); 
    ret = ret*29 + (this.getVisible() ? 1 : 0); 
    ret = ret*29 + (this.getShowCountOnHeader() ? 1 : 0); 
    ret = ret*29 + (this.getShowCountOnChildren() ? 1 : 0); 
    ret = ret*29 + (this.getSetSiteContextOnDrilldown() ? 1 : 0); 
    // A null string adds nothing to its multiply step. Int arithmetic wraps on overflow from here
    // on; equal objects still get equal hashes because the steps are deterministic.
    ret *= 29;
    if(this.getRetriever() != null) { ret += this.getRetriever().hashCode(); }
    ret *= 29;
    if(this.getChildType() != null) { ret += this.getChildType().hashCode(); }
    ret *= 29;
    if(this.getShowHeader() != null) { ret += this.getShowHeader().hashCode(); }
    ret *= 29;
    if(this.getHeader() != null) { ret += this.getHeader().hashCode(); }
    ret *= 29;
    if(this.getHeaderResource() != null) { ret += this.getHeaderResource().hashCode(); }
    ret *= 29;
    if(this.getIcon() != null) { ret += this.getIcon().hashCode(); }
    ret *= 29;
    if(this.getIconResource() != null) { ret += this.getIconResource().hashCode(); }
    {
      // Each element adds its own multiply step, so element order changes the result, as equals
      // requires. A null array and an empty array hash the same even though equals tells them
      // apart; unequal objects are allowed to share a hash.
      RetrieverParameter[] a0 = this.getRetrieverParameters();
      if(a0!=null) {
        for(int i0 = 0; i0<a0.length; i0++)
        {
          ret *= 29;
          if(a0[i0] != null) { ret += a0[i0].hashCode(); }
        }
      }
    }
    {
      // Same per-element folding for the property names, applied after the retriever parameters.
      String[] a0 = this.getAdditionalProperties();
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
