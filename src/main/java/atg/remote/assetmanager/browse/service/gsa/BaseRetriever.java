package atg.remote.assetmanager.browse.service.gsa;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.nucleus.GenericService;
import atg.remote.assetmanager.browse.service.BrowseContext;
import atg.remote.assetmanager.browse.service.gsa.beans.ListDefinition;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.toolbar.service.ToolbarManager;
import atg.remote.assetmanager.toolbar.service.ToolbarUtils;
import atg.remote.assetmanager.toolbar.service.filters.Filter;
import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a base class for the concrete Retrievers. It provides much of the basic plumbing necessary to be
 * a Retriever.
 * <p/>
 * Environment Concerns
 * <p/>
 * This class is not threadsafe - it should be treated as stateless and have no dependencies on the
 * current threading / request / WAF environment. The Retriever interface is called with the information
 * that is necessary to carry out its contract. If information is necessary for the Retriever to carry out
 * its job, that information must be added to the call signature of Retriever methods.
 */
public abstract class BaseRetriever extends GenericService
  implements Retriever {

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/BaseRetriever.java#4 $$Change: 1179550 $";

  /**
   * A well-known string used for "fake" filtering on the display name property, so that a
   * filter query matches every item:
   *
   * displayname + " IS NULL OR NOT " + displayname + " STARTS WITH " + FAKE_DISPLAY_NAME
   */
  public static final String FAKE_DISPLAY_NAME = "FAKEDISPLAYNAME";

  /**
   * Sort property name that causes a secondary sort by display name to be added.
   */
  public static final String TYPE_PROPERTY = "type";

  /**
   * Helper method to get the secondary sort directive
   */
  public SortDirective getSecondarySortDirective(final String pSecondaryCriterion,
                                                  final int pSortDirection,
                                                  Boolean pCaseSensitive,
                                                  final RepositoryItemDescriptor pDesc) {
      // The criterion is mapped to a property through ToolbarUtils against pDesc, so pDesc must be
      // the descriptor of the type being listed.
      final SortDirective secondarySortDirective = new SortDirective();
      final String propName = ToolbarUtils.getSortPropertyName(pSecondaryCriterion, pDesc);
      secondarySortDirective.setSortProperty(propName);
      secondarySortDirective.setSortDirection(pSortDirection);
      secondarySortDirective.setSortCaseSensitive(pCaseSensitive);
      return secondarySortDirective;
  }

  /**
   * {@inheritDoc}
   */
  public SortDirectives getSortDirectives(ListDefinition pListDefinition, BrowseContext pContext) {

    // if there is no currently established sort directive, bail
    SortDirective sort = pContext.getCurrentSortDirectiveForType(pListDefinition.getChildType());
    RepositoryItemDescriptor desc=null;
    SortDirective secondarySort=null;
    // Null means no sorting at all; callers must accept a null SortDirectives.
    if (sort == null) {
      return null;
    }

    // If the descriptor lookup fails, the error is only logged and the primary sort is still
    // returned on its own.
    try {
     desc = ServiceUtils.getItemDescriptor(pListDefinition.getChildType());
     // sorting by "type" gets a secondary sort by display name
     if(sort.getSortProperty().equals(TYPE_PROPERTY)) {
     // The current sort property must be non-null here. The tie-break on display name always uses
     // ascending and case-sensitive ordering, whatever the primary direction is.
     secondarySort = getSecondarySortDirective(ToolbarManager.SORT_PROP_DISPLAYNAME, SortDirective.DIR_ASCENDING, true, desc);
    }
    } catch (RepositoryException e) {
      if (isLoggingError()) {
       logError(e);

      }
    }
    SortDirectives sorts = new SortDirectives();
    // The primary sort goes first, so display name only orders items of the same type.
    sorts.addDirective(sort);
    // only add the secondary sort if there is one
    if(null!=secondarySort) {
    sorts.addDirective(secondarySort);
    }
    return sorts;
  }

  /**
   * Retrieves the "menu filter" which is represented in the app as the string displayed in the
   * toolbar. This applies a RQL query directly.
   */
  public Query getMenuFilterQuery(ListDefinition pListDefinition, BrowseContext pContext,
    RepositoryItemDescriptor pItemDesc) throws RepositoryException {
    Filter filter = pContext.getCurrentFilter();
    if (filter == null) {
      return null;
    }

    // A filter that does not apply to this descriptor gives null, the same as having no filter.
    if (filter.canApplyFilter(pItemDesc)) {
      return filter.getQuery(pItemDesc);
    }

    return null;
  }

  /**
   * Retrieves the "menu filter" which is represented in the app as the string displayed in the
   * toolbar. This applies a RQL query directly.
   */
  public String getMenuFilterQueryRqlString(ListDefinition pListDefinition, BrowseContext pContext,
                                            RepositoryItemDescriptor pItemDesc)
    throws RepositoryException {
    Filter filter = pContext.getCurrentFilter();
    if (filter == null) {
      return null;
    }

    if (filter.canApplyFilter(pItemDesc)) {
      // Unlike getMenuFilterQuery, the string does not depend on pItemDesc; the descriptor only
      // decides whether it applies.
      return filter.getQueryString();
    }

    return null;
  }

  /**
   * Builds an RQL filter on the displayName property of a repository item descriptor that matches
   * all items. Enumerated display name properties get a different form of the filter.
   * Returns null if there is no queryable displayName property.
   */
  public String getDisplayNameFakeFilter(RepositoryItemDescriptor pItemDesc) {
      RepositoryPropertyDescriptor displayNameProp = pItemDesc.getDisplayNameProperty();
      if (displayNameProp != null && displayNameProp.isQueryable()) {
          String dispPropName = displayNameProp.getName();
          // Both forms match every item without a real name filter. The STARTS WITH text
          // comparison is kept to non-enumerated properties. For a property named displayName the
          // other form is: displayName IS NULL OR NOT displayName STARTS WITH "FAKEDISPLAYNAME".
          if (displayNameProp.getTypeName() != null && displayNameProp.getTypeName().equalsIgnoreCase("enumerated")) {
              return dispPropName + " IS NULL OR NOT " + dispPropName + " IS NULL";
          } else {
              // force result of query to contain all options
              return dispPropName + " IS NULL OR NOT " + dispPropName + " STARTS WITH \"" + FAKE_DISPLAY_NAME + "\"";
          }
      } else {
          // No queryable display name property, so callers must leave this filter out.
          return null;
      }
  }

  /**
   * Adds any column names associated with filtering or sorting into the list.
   *
   * @return - A list of the propertynames that match columns in the item family tables in the repository.
   */
  public List<String> getFilterAndSortRefreshPropertyNames(ListDefinition pListDefinition, final BrowseContext pContext) {
    // On a repository or introspection error this logs and returns null, not an empty list.
    try {

      List<String> refreshprops = new ArrayList<String>();

      // Filter and sort names are both normalized against this one type name.
      String typeName = ServiceUtils.normalizeTypeName(pListDefinition.getChildType());

      Filter filter = pContext.getCurrentFilter();
      if (filter != null) {
        RepositoryItemDescriptor itemDesc = ServiceUtils.getItemDescriptor(typeName);

        if (filter.canApplyFilter(itemDesc)) {
          List<String> shortPropNames = filter.getRefreshPropertyNames();

          for (String propName : shortPropNames) {
            // Names that do not normalize come back null and are dropped. The list is not
            // de-duplicated, so a property used both to filter and to sort appears twice.
            String name = ServiceUtils.getNormalizedPropertyName(typeName, propName);
            if (name != null) {
              refreshprops.add(name);
            }
          }
        }

      }

      // now deal with any sort criteria that may be in play
      SortDirectives sds = getSortDirectives(pListDefinition, pContext);

      // When sorting by type, this also includes the display-name tie-break directive.
      if (sds != null) {
        for (int ii = 0; ii < sds.getNumDirectives(); ii++) {
          SortDirective sd = sds.getDirective(ii);
          String propName = sd.getSortProperty();
          String name = ServiceUtils.getNormalizedPropertyName(typeName, propName);
          if (name != null) {
            refreshprops.add(name);
          }
        }
      }

      return refreshprops;
    } catch (RepositoryException e) {
      if (isLoggingError()) {
        logError(e);
      }
    } catch (IntrospectionException e) {
      if (isLoggingError()) {
        logError(e);
      }
    }

    return null;
  }

  public List<String> getPreloadPropertyNames(ListDefinition pListDef) throws RepositoryException {
    // check for some version specific things and preload them if necessary.
    List<String> propList = new ArrayList<String>();
    RepositoryItemDescriptor itemdesc = ServiceUtils.getItemDescriptor(pListDef.getChildType());
    RepositoryPropertyDescriptor displayNamePropDesc;
    // A descriptor can be both versioned and GSA, so both blocks may add names, with the version
    // columns first.
    if (itemdesc instanceof VersionItemDescriptor) {
      final VersionRepository vrep = (VersionRepository) itemdesc.getRepository();

      // for a versionrepository,
      // we always want the version number, the workspace id, and the
      // predecessor version id.
      propList.add(vrep.getAssetVersionColumnName());
      propList.add(vrep.getWorkspaceColumnName());
      propList.add(vrep.getPredecessorColumnName());
    }
    if (itemdesc instanceof GSAItemDescriptor) {
      displayNamePropDesc = itemdesc.getDisplayNameProperty();
      if (displayNamePropDesc != null) {
        String displayNamePropName = itemdesc.getDisplayNameProperty().getName();
        // The display name is preloaded only when it lives on the primary table.
        if (((GSAItemDescriptor) itemdesc).getPrimaryTable().getPropertyDescriptor(displayNamePropName) != null) {
          propList.add(displayNamePropName);
        }
      }
    }

    return propList;
  }

}
