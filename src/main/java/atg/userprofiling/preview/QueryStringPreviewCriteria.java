package atg.userprofiling.preview;

import atg.servlet.DynamoHttpServletRequest;

/**
 * A PreviewCriteria which checks the HttpRequest for atg-preview parameter.
 * By default it simply extends ServletParamPreviewCriteria, but when the 
 * preview query parameter is present in the request, its boolean value
 * decides the preview mode regardless of the other session and request
 * parameters.
 */
public class QueryStringPreviewCriteria
extends ServletParamPreviewCriteria {

  /**
   * Class version information.
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/userprofiling/preview/QueryStringPreviewCriteria.java#4 $$Change: 1179550 $";

  /**
   * Preview query string attribute.
   */
  protected static final String PREVIEW_QUERY_STRING_ATTRIBUTE = "atg-preview";

  /**
   * @param pRequest the current DynamoHttpServletRequest
   * @return true if the preview mode should be in effect.
   */
  @Override
  public boolean shouldDoPreview(DynamoHttpServletRequest pRequest) {
    String previewParameter =
      pRequest.getQueryParameter(PREVIEW_QUERY_STRING_ATTRIBUTE);
    // Only the presence of the parameter bypasses the superclass, not its value. "true" in any
    // case gives true; any other value, including "yes" or an empty string, gives false and
    // disables preview.
    if (previewParameter != null) {
      return Boolean.parseBoolean(previewParameter);
    }
    // Without the parameter, the decision is left entirely to the session and request checks of
    // ServletParamPreviewCriteria.
    return super.shouldDoPreview(pRequest);
  }

}
