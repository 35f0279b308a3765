/*
 * Shared string constants for the find feature, adding to those inherited from
 * AssetManagerConstants: a parameter key naming a nav-state factory, the literal "*:*" used as the
 * generic asset type, and placeholder ids for a default asset family and a default asset type.
 */
package atg.remote.assetmanager.find;

import atg.remote.assetmanager.configuration.AssetManagerConstants;

public interface FindConstants extends AssetManagerConstants {

  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/FindConstants.java#4 $$Change: 1179550 $";

  public static final String PARAMETER_FIND_NAV_STATE_FACTORY_NAME = "FindNavStateFactoryName";
  public static final String GENERIC_ASSET_TYPE = "*:*";
  public static final String DEFAULT_ASSET_FAMILY_ID = "__DEFAULT_ASSET_FAMILY__";
  public static final String DEFAULT_ASSET_TYPE_ID = "__DEFAULT_ASSET_TYPE__";
}
