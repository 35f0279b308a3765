package atg.remote.assetmanager.browse.service.gsa.beans;

/**
 * Browse bean holding an id and the type of its parent element. Equality and hashing cover only
 * these two properties; nothing inherited from BrowseElementContainer takes part.
 */
public class Links
  extends BrowseElementContainer
{
  /**
   * Version identifiers.
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/Links.java#4 $$Change: 1179550 $";
  static final String mCLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/Links.java#4 $";

  //---------------------------------------------------------------------------

  //-------------------------------------
  String mId;

  //-------------------------------------
  /**
   * For satisfying abstract interface.
   * @beaninfo description: Returns the id property of this element.
   */
  public String getId () { return mId; }

  /**
   * For satisfying abstract interface.
   * @beaninfo description: Sets the id property of this element.
   */
  public void setId (String pId) { if(mId != pId) { mId = pId; } }

  //-------------------------------------
  String mParentType;

  //-------------------------------------
  /**
   * Returns the type of the parent element, in case missing in the id field.
   * @beaninfo description: Returns the type of the parent element, in case missing in the id field.
   */
  public String getParentType () { return mParentType; }

  /**
   * Sets the type of the parent element, in case missing in the id field.
   * @beaninfo description: Sets the type of the parent element, in case missing in the id field.
   */
  public void setParentType (String pParentType) { if(mParentType != pParentType) { mParentType = pParentType; } }

  //---------------------------------------------------------------------------
  public void copyPropertiesTo( Links target ) {
    // Copies only the two properties declared here and overwrites the target's values, including
    // with null.
    target.setId( this.getId() );
    target.setParentType( this.getParentType() );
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
    buf.append("id: " + getId() + "  ");
    buf.append("parentType: " + getParentType() + "  ");
    buf.append(")");

    return buf.toString();
  }

  /**
   * Compares a given object to this object for equality, returns true if they match.
   * @param pObj
   */
  public boolean
  equals (Object pObj) {
    if(!(pObj instanceof Links)) {
      return false;
    }
    Links obj = (Links)pObj;
    // Null-safe match: the same reference, including both null, passes. Otherwise both values must
    // be non-null and equal by String.equals.
    if(this.getId() != obj.getId() && (this.getId() == null || obj.getId() == null || !this.getId().equals(obj.getId()))) {
      return false;
    }
    if(this.getParentType() != obj.getParentType() && (this.getParentType() == null || obj.getParentType() == null || !this.getParentType().equals(obj.getParentType()))) {
      return false;
    }
    return true;
  }

  /**
   * Generates a hashcode for this object.
   */
  public int
  hashCode () {
    // Worked example: id "a" (hash 97) and parentType null give 0*29 + 97 = 97, then 97*29 = 2813.
    // A null property adds nothing, and the first multiply on zero has no effect.
    int ret = 0;
    ret *= 29;
    if(this.getId() != null) { ret += this.getId().hashCode(); }
    ret *= 29;
    if(this.getParentType() != null) { ret += this.getParentType().hashCode(); }
    return ret;
  }
}
