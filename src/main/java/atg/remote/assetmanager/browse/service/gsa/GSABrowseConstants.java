/*
 * Shared string constants for the GSA browse service, extending BrowseConstants; classes that
 * implement this interface, such as GSABrowseUtils, use them without qualification.
 */
package atg.remote.assetmanager.browse.service.gsa;

import atg.remote.assetmanager.browse.service.BrowseConstants;

public interface GSABrowseConstants extends BrowseConstants {
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/GSABrowseConstants.java#4 $$Change: 1179550 $";

  public static final String ITEM_ID_TOKEN = "__THIS__";
  /**
   * GSABrowseUtils.trimElementId splits a node id at this marker and keeps the part before it, so
   * "abc_IN_LIST_xyz" gives "abc"; if that part is blank, the whole id is returned unchanged.
   */
  public static final String IN_LIST="_IN_LIST_";
  public static final String FAKE_BROWSECONTEXT_ID = "___fakecontextId__";
  public static final String CONTEXT_SWITCHING_LIST = "_CONTEXT_";

  public static final String NODE_TYPE_NAV_ITEM = "navigationItem";
  public static final String NODE_TYPE_ASSET = "asset";
  public static final String NODE_TYPE_SUB_LIST_HEADER = "subListHeader";
  public static final String NODE_TYPE_BIN = "bin";

  public static final String SHOW_LIST_HEADER_ALWAYS = "always";
  public static final String SHOW_LIST_HEADER_NEVER = "never";
  public static final String SHOW_LIST_HEADER_CONDITIONALLY = "conditionally";

  public static final String TAXONOMY_SEPARATOR = ":";
  /**
   * Defined as TAXONOMY_SEPARATOR, so both always hold the same value, and changing the taxonomy
   * separator changes this one too.
   */
  public static final String CONTAINER_TYPE_SEPARATOR = TAXONOMY_SEPARATOR;

  public static final String RETRIEVER_TYPE_PROPERTY = "property";
  public static final String RETRIEVER_TYPE_QUERY = "query";

  public static final String SHOW_ONLY_FOR_MULTISITE_ENABLED = "enabled";
  public static final String SHOW_ONLY_FOR_MULTISITE_DISABLED = "disabled";
  public static final String SHOW_REGARDLESS_OF_MULTISITE = "any";

  public static final String PROPERTY_NAME_DISPLAY_NAME = "__DISPLAYNAME__";
  public static final String PROPERTY_NAME_REPOSITORY_ID = "__REPOSITORYID__";

}
