package atg.remote.assetmanager.transfer.service.validators;

/**
 *  Converts the incoming value if necessary. This interface
 *  provides the standard getter/setter mechanism to retrieve and set
 *  the converted value.
 */
public interface ValueConverter
{
  /**
   * Interface fields are implicitly public, static and final, so this constant, unlike the
   * implementing classes' fields, cannot be reassigned.
   */
  String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/ValueConverter.java#4 $$Change: 1179550 $";

  /**
   * Returns the converted value, if any.
   */
  public Object getConvertedValue();

  /**
   * Sets the converted value of this property.
   */
  public void setConvertedValue(Object pConvertValue);

} // end of interface ValueConverter
