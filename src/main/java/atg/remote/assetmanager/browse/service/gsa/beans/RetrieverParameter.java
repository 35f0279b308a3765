package atg.remote.assetmanager.browse.service.gsa.beans;

/**
 * Name and value pair handed to a list retriever. ListDefinition compares and hashes its parameter
 * arrays through this class's equals and hashCode, so changing them changes ListDefinition
 * equality too.
 */
public class RetrieverParameter
{
  /**
   * Version identifiers.
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/RetrieverParameter.java#4 $$Change: 1179550 $";
  static final String mCLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/beans/RetrieverParameter.java#4 $";

  //---------------------------------------------------------------------------

  //-------------------------------------
  String mName;

  //-------------------------------------
  /**
   * @beaninfo description: Returns the name of the parameter to be passed to the retriever.
   */
  public String getName () { return mName; }

  /**
   * @beaninfo description: Sets the name of the parameter to be passed to the retriever.
   */
  public void setName (String pName) { if(mName != pName) { mName = pName; } }

  //-------------------------------------
  String mValue;

  //-------------------------------------
  /**
   * @beaninfo description: Returns the value of the parameter to be passed to the retriever.
   */
  public String getValue () { return mValue; }

  /**
   * @beaninfo description: Sets the value of the parameter to be passed to the retriever.
   */
  public void setValue (String pValue) { if(mValue != pValue) { mValue = pValue; } }

  //---------------------------------------------------------------------------
  public void copyPropertiesTo( RetrieverParameter target ) {
    // Copies both strings and overwrites the target's values, including with null.
    target.setName( this.getName() );
    target.setValue( this.getValue() );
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
    buf.append("name: " + getName() + "  ");
    buf.append("value: " + getValue() + "  ");
    buf.append(")");

    return buf.toString();
  }

  /**
   * Compares a given object to this object for equality, returns true if they match.
   * @param pObj
   */
  public boolean
  equals (Object pObj) {
    if(!(pObj instanceof RetrieverParameter)) {
      return false;
    }
    RetrieverParameter obj = (RetrieverParameter)pObj;
    // Null-safe match: same reference or both null passes, otherwise String.equals decides.
    if(this.getName() != obj.getName() && (this.getName() == null || obj.getName() == null || !this.getName().equals(obj.getName()))) {
      return false;
    }
    if(this.getValue() != obj.getValue() && (this.getValue() == null || obj.getValue() == null || !this.getValue().equals(obj.getValue()))) {
      return false;
    }
    return true;
  }

  /**
   * Generates a hashcode for this object.
   */
  public int
  hashCode () {
    // Order matters: name "a" with a null value hashes to 2813, while a null name with value "a"
    // hashes to 97.
    int ret = 0;
    ret *= 29;
    if(this.getName() != null) { ret += this.getName().hashCode(); }
    ret *= 29;
    if(this.getValue() != null) { ret += this.getValue().hashCode(); }
    return ret;
  }
}
