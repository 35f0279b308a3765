package atg.web.expreditor;

/**
 * This class defines constants for values common to multiple Flex view expressions.
 *
 */
public class FlexExpressionConstants
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/web/expreditor/FlexExpressionConstants.java#4 $$Change: 1179550 $";

  //-------------------------------------
  // Attribute constants.
  //-------------------------------------

  // Declares the jsp editor URL attribute.
  public static final String JSP_EDITOR_ATTR = "jspEditor";
  
  // Declares the flex editor component attribute.
  public static final String FLEX_EDITOR_ATTR = "flexEditor";

  // Declares the flex editor SWF attribute.
  public static final String FLEX_EDITOR_SWF_ATTR = "flexEditorSWF";

  // Declares the style name value attribute.
  public static final String STYLE_NAME_ATTR = "flexStyleName";
}
