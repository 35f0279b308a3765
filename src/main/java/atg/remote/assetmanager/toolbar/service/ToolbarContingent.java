package atg.remote.assetmanager.toolbar.service;

import atg.remote.assetmanager.toolbar.model.CreatableTypeState;

import java.util.Collection;
import java.util.List;

/**
 * Toolbar contingent object identified by a set of toolbar contingent context
 * attributes.  Basically, decide what elements we want to have in our toolbar
 * based on the context.<br>
 * <br>
 * ToolbarContingent objects can return just the elements that they contribute
 * to the toolbar, such as the categories, sort options, and new types, but a
 * special context can also be specified, and if so this suppresses the
 * ability of any other contingent objects to display themselves.  In essence,
 * if a special context is specified, then no other elements from other toolbar
 * contingent objects are combined with that one.
 */
public interface ToolbarContingent {
  /**
   * Callers must treat empty results differently per method. getCreatableAssetTypes returns an
   * empty list when nothing is creatable. getAllTypes, getTaxonomy and getSpecialContext return
   * null for none. A non-null special context means this contingent's elements are used alone.
   */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/service/ToolbarContingent.java#4 $$Change: 1179550 $";

  /**
   * Return a list of the creatable asset types that this ToolbarContingent
   * defines.
   * @param pContext Context (user interaction) to be checked against this contingent
   * @return list of types that should appear in the "create" menu.  If no types
   * at all should appear, return an empty list.
   */
  public List<CreatableTypeState> getCreatableAssetTypes(ToolbarContingentContext pContext);

  /**
   * Return the taxnonomy that this ToolbarContingent defines.
   * @param pContext Context (user interaction) to be checked against this contingent
   * @return taxonomy id or null if none
   */
  public String getTaxonomy(ToolbarContingentContext pContext);

  /**
   * Return the special context that this ToolbarContingent defines.
   * @param pContext Context (user interaction) to be checked against this contingent
   * @return the special context or null if none
   */
  public String getSpecialContext(ToolbarContingentContext pContext);

  /**
   * Get all the item types defined by this configuration that match the given
   * context.
   * @param pContext Context (user interaction) to be checked against this contingent
   * @return all item types that match this context, or null if none
   */
  public Collection<String> getAllTypes(ToolbarContingentContext pContext);
}
