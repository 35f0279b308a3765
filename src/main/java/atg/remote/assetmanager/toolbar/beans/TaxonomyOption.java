package atg.remote.assetmanager.toolbar.beans;

/**
 * This class represents a single possible taxonomy choice for the asset manager toolbar taxonomy tree.
 */
public class TaxonomyOption extends MenuElement
{

  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/beans/TaxonomyOption.java#4 $$Change: 1179550 $";

  /**
   * Get the name of the taxonomy container this option resides in.
   *
   * @return the taxonomy container this option resides in.
   */
  public String getTaxonomyContainer() {
    return mTaxonomyContainer;
  }

  /**
   * Set the name of the taxonomy container this option resides in.
   *
   * @param pTaxonomyContainer The taxonomy container this option resides in.
   */
  public void setTaxonomyContainer(String pTaxonomyContainer) {
    if ( mTaxonomyContainer != pTaxonomyContainer ) {
      mTaxonomyContainer = pTaxonomyContainer;
    }
  }

  /**
   * Get the actual taxonomy choice.
   *
   * @return The actual taxonomy choice.
   */
  public String getTaxonomyChoice() {
    return mTaxonomyChoice;
  }

  /**
   * Set the actual taxonomy choice.
   *
   * @param pTaxonomyChoice The actual taxonomy choice.
   */
  public void setTaxonomyChoice(String pTaxonomyChoice) {
    if ( mTaxonomyChoice != pTaxonomyChoice ) {
      mTaxonomyChoice = pTaxonomyChoice;
    }
  }

  /**
   * Copies only the two fields declared here, and target must not be null. Inherited state is left
   * as it is on target.
   */
  public void copyPropertiesTo( TaxonomyOption target )
  {
    target.setTaxonomyContainer( getTaxonomyContainer() );
    target.setTaxonomyChoice( getTaxonomyChoice() );
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());

    buf.append("(");
    buf.append( "taxonomyContainer: " + getTaxonomyContainer() + "  " );
    buf.append( "taxonomyChoice: " + getTaxonomyChoice() + "  " );

    buf.append(")");
    return buf.toString();
  }

  /**
   * Compares all properties of two objects to see if they're equal.
   *
   * @param pObj The Object to be compared.
   *
   * @return true if the two objects are equal.  
   */
  public boolean equals(Object pObj)
  {
    // instanceof is false for null, so null gives false here. Only the container and the choice
    // are compared, nothing inherited.
    if ( !(pObj instanceof TaxonomyOption) )
      return false;
    TaxonomyOption obj = (TaxonomyOption)pObj;

    // Two nulls match, but null against a value does not.
    if ( getTaxonomyContainer() != obj.getTaxonomyContainer() &&
         ( getTaxonomyContainer() == null ||
           obj.getTaxonomyContainer() == null ||
           !getTaxonomyContainer().equals( obj.getTaxonomyContainer() ) ) )
      return false;

    if ( getTaxonomyChoice() != obj.getTaxonomyChoice() &&
         ( getTaxonomyChoice() == null ||
           obj.getTaxonomyChoice() == null ||
           !getTaxonomyChoice().equals( obj.getTaxonomyChoice() ) ) )
      return false;

    return true;
  }

  /**
   * Generates a hash code using all properties of the object.
   *
   * @return The hash code.  
   */
  public int hashCode()
  {
    // Field order changes the result. Container null and choice "a" hash to 97, while container
    // "a" and choice null hash to 97 * 29 = 2813.
    int ret = 0;

    ret *= 29;
    if (getTaxonomyContainer() != null)
      ret += getTaxonomyContainer().hashCode();

    ret *= 29;
    if (getTaxonomyChoice() != null)
      ret += getTaxonomyChoice().hashCode();

    return ret;
  }

  //----------------------------------------------------------------------------------

  /**
   * The taxonomy container this option resides in.
   */
  String mTaxonomyContainer;

  /**
   * The actual taxonomy choice.
   */
  String mTaxonomyChoice;

}
