package atg.remote.assetmanager.transfer.configuration;

import atg.nucleus.GenericService;
import atg.remote.assetmanager.transfer.service.ImportEngine;
import atg.remote.assetmanager.transfer.service.ValidationEngine;

/**
 * Holds the validation and import engines so both can be configured in one component. The setters
 * store the references without checks.
 */
public class ImportEngines extends GenericService {

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/configuration/ImportEngines.java#4 $$Change: 1179550 $";
  
  /**
   * The upload engine is named only by its Nucleus path here; this class holds no reference to it.
   */
  public static String UPLOAD_ENGINE_PATH = "/atg/remote/assetmanager/transfer/service/UploadEngine";

  private ValidationEngine mValidationEngine;
  private ImportEngine mImportEngine;
  
  /**
   * Fetches the validation service component
   * @return
   */
  public ValidationEngine getValidationEngine() {
    return mValidationEngine;
  }
  /**
   * Sets the service component for validating asset definitions
   * @param pValidationEngine
   */
  public void setValidationEngine(ValidationEngine pValidationEngine) {
    mValidationEngine = pValidationEngine;
  }
  /**
   * Fetches the import service component
   * @return
   */
  public ImportEngine getImportEngine() {
    return mImportEngine;
  }

  /**
   * Sets the service component used for importing new or modified assets
   * @param pImportEngine
   */
  public void setImportEngine(ImportEngine pImportEngine) {
    mImportEngine = pImportEngine;
  }
}
