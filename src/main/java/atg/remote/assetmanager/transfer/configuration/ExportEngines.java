package atg.remote.assetmanager.transfer.configuration;

import atg.nucleus.GenericService;
import atg.remote.assetmanager.transfer.service.ExportEngine;
import atg.remote.assetmanager.transfer.service.PreviewEngine;

/**
 * Holds the export and preview engines so both can be configured in one component. The setters
 * store the references without checks.
 */
public class ExportEngines extends GenericService {

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/configuration/ExportEngines.java#4 $$Change: 1179550 $";

  private ExportEngine mExportEngine;
  private PreviewEngine mPreviewEngine;

  /**
   * Fetches the export service component
   * @return
   */
  public ExportEngine getExportEngine() {
    return mExportEngine;
  }

  /**
   * Sets the service component for exporting assets
   * @param pExportEngine
   */
  public void setExportEngine(ExportEngine pExportEngine) {
    mExportEngine = pExportEngine;
  }

  /**
   * Fetches the preview service component
   * @return
   */
  public PreviewEngine getPreviewEngine() {
    return mPreviewEngine;
  }

  /**
   * Sets the service component for previewing exported assets
   * @param pPreviewEngine
   */
  public void setPreviewEngine(PreviewEngine pPreviewEngine) {
    mPreviewEngine = pPreviewEngine;
  }
}
