// Stand-in for the platform's preview manager component: it only tells whether preview is enabled
// (previewEnabled, read by the asset manager's initializer).
package atg.service.preview;

import atg.nucleus.GenericService;

public class PreviewManagerService extends GenericService {
  private boolean mPreviewEnabled;

  public boolean isPreviewEnabled() { return mPreviewEnabled; }
  public void setPreviewEnabled(boolean pPreviewEnabled) { mPreviewEnabled = pPreviewEnabled; }
}
