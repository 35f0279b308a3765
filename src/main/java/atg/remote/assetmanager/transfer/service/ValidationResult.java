package atg.remote.assetmanager.transfer.service;

import atg.remote.assetmanager.AssetManagerResources;
import atg.servlet.ServletUtil;

/**
 * This enumeration represents potential result values from a transfer
 * validation result and provides methods to compare them to allow
 * arriving at a single aggregate result.
 *
 */
public enum ValidationResult
{   
  /**
   * Represents a medium severe result with the message 'Warning'
   */
  WARNING( "import.validation.result.warning" ),

  /**
   * Represents a most severe result with the message 'Failure'
   */
  FAILURE( "import.validation.result.failure" ),       
  
  /**
   * Represents a least severe result with the message 'Success'
   */
  SUCCESS ( "import.validation.result.success" );
   
  private String mMessageKey;
     
  /**
   * Enum constructor
   * 
   * @param pMessageKey
   */
  private ValidationResult( String pMessageKey )
  {
    mMessageKey = pMessageKey;
  }
  
  /**
   * Returns the String representation of this enum value
   * 
   * @return 
   */
  public String getTextRepresentation()
  {
    return AssetManagerResources.format(mMessageKey, ServletUtil.getCurrentRequest());
  }
  
  /**
   * Determines the most severe type of two validation results. 
   * FAILURE is always more severe than WARNING while WARNING is always 
   * more severe than SUCCESS.
   * 
   * @param pStatusOne
   * @param pStatusTwo
   * @return 
   */
  public static ValidationResult determineWorst(ValidationResult pStatusOne,
                                                ValidationResult pStatusTwo)
  {
    if (pStatusOne == null && pStatusTwo == null) {
      return ValidationResult.SUCCESS;
    }
    
    if (pStatusOne == null) {
      return pStatusTwo;
    }
    
    if (pStatusTwo == null) {
      return pStatusOne;
    }
    
    if (pStatusOne.equals(ValidationResult.FAILURE) || 
        pStatusTwo.equals(ValidationResult.FAILURE)) {
      return ValidationResult.FAILURE;
    } else if (pStatusOne.equals(ValidationResult.WARNING) || 
               pStatusTwo.equals(ValidationResult.WARNING)) {
      return ValidationResult.WARNING;
    } else {
      return ValidationResult.SUCCESS; 
    }
  }
  
}
