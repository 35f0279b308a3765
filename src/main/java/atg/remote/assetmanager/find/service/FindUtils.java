/*
 * Supports a find-assets service by comparing full type names of the form repository:itemType,
 * where either part may be the "*" wildcard. It converts find configuration beans (asset families,
 * searchable types, site filters, result lists and criteria) into client state objects, and turns
 * resolved assets into search result items. filterAssetTypes narrows a list of family states to
 * requested types, adds subtypes, and places requested types that no family lists under the
 * wildcard type covering them, while mergeFindConfiguration folds several configuration states
 * into one and renames clashing family ids. Every method is static and keeps no state of its own;
 * lookups go through Nucleus, the current request, the asset resolver and ServiceUtils.
 */
package atg.remote.assetmanager.find.service;

import atg.core.i18n.MultiBundleFormatter;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;
import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.browse.service.BrowseUtils;
import atg.remote.assetmanager.common.service.SecurityUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.model.TypeDescriptor;
import atg.remote.assetmanager.find.beans.FindAssetFamilyConfig;
import atg.remote.assetmanager.find.beans.FindAssetTypeConfig;
import atg.remote.assetmanager.find.beans.FindConfigItem;
import atg.remote.assetmanager.find.beans.FindConfiguration;
import atg.remote.assetmanager.find.beans.FindCriterion;
import atg.remote.assetmanager.find.beans.FindFlexExpressionEditor;
import atg.remote.assetmanager.find.beans.ResultList;
import atg.remote.assetmanager.find.beans.SiteAssetType;
import atg.remote.assetmanager.find.beans.SiteFilter;
import atg.remote.assetmanager.find.model.AssetFamilyState;
import atg.remote.assetmanager.find.model.FindAssetState;
import atg.remote.assetmanager.find.model.FindAssetTypeState;
import atg.remote.assetmanager.find.model.FindConfigurationState;
import atg.remote.assetmanager.find.model.FindCriterionState;
import atg.remote.assetmanager.find.model.FindExpreditorCriterionState;
import atg.remote.assetmanager.find.model.ResultListConfigurationState;
import atg.remote.assetmanager.find.model.SearchResultItemState;
import atg.remote.assetmanager.find.model.SearchableTypeState;
import atg.remote.assetmanager.find.model.SiteFilterState;
import atg.remote.assetmanager.selector.service.AssetNavigatorUtils;
import atg.remote.assetmanager.selector.service.DragAndDropInfoProvider;
import atg.remote.assetmanager.toolbar.model.CreatableTypeState;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.servlet.ServletUtil;
import atg.web.service.IconRegistry;
import atg.web.util.AssetUtil;

import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static methods; extending AssetNavigatorUtils lets inherited helpers such as
 * calculateIcon and typeDescToCreatableType be called unqualified below.
 */
public class FindUtils
  extends AssetNavigatorUtils
{
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/service/FindUtils.java#4 $$Change: 1179550 $";

  /**
   * Tells whether pType2 falls under pType1. Two nulls match, one null never matches, and
   * identical strings match. Otherwise both names are split and compared part by part, and a "*"
   * part counts only in pType1, so the test is not symmetric: "*:product" covers
   * "/a/Repo:product", but "/a/Repo:product" does not cover "*:product" through the wildcard.
   */
  public static boolean isEquivalentAssetType(String pType1, String pType2)
  {
    if ((pType1 == null) && (pType2 == null)) {
      return true;
    }
    if (((pType1 == null) && (pType2 != null)) || ((pType1 != null) && (pType2 == null))) {
      return false;
    }
    if (pType1.equals(pType2)) {
      return true;
    }
    // The container and type parts are the two parts that getAssetFullTypeName joins with ":".
    // Repositories are compared with isEquivalentRepositoryTypes, so "Repo:item" and
    // "/a/Repo:item" can match when both names resolve to one Nucleus component, while item types
    // must be equal strings unless pType1's is "*".
    String r1 = ServiceUtils.getContainerPathFromFullType(pType1);
    String t1 = ServiceUtils.getTypeFromFullType(pType1);
    String r2 = ServiceUtils.getContainerPathFromFullType(pType2);
    String t2 = ServiceUtils.getTypeFromFullType(pType2);
    // a "*" repository or item type in the first type matches anything
    if ((("*".equals(r1)) || (isEquivalentRepositoryTypes(r1, r2))) && (("*".equals(t1)) || (t1.equals(t2))))
    {
      return true;
    }

    if (isEquivalentRepositoryTypes(r1, r2)) {
      return ("*".equals(t1)) || (t1.equals(t2));
    }
    return false;
  }

  /**
   * Decides whether pType is covered by an exclusion list. A null or empty list excludes nothing,
   * and an exact entry or a "*:*" entry excludes anything. Otherwise a pType that is "*:*" or has
   * a "*" repository is never excluded. For the rest each entry is tried: when pType has a "*"
   * item type (say "/a/Repo:*"), an entry matches if its repository is equivalent, whatever its
   * item type; otherwise isEquivalentAssetType runs with the entry as the pattern, so the entry
   * "*:image" excludes "/a/Repo:image".
   */
  public static boolean isExcludedAssetType(Collection<String> pExcluded, String pType)
  {
    if ((pExcluded == null) || (pExcluded.isEmpty()))
    {
      return false;
    }

    if (pExcluded.contains(pType)) {
      return true;
    }
    if (pExcluded.contains("*:*")) {
      return true;
    }

    if ("*:*".equals(pType)) {
      return false;
    }

    String r2 = ServiceUtils.getContainerPathFromFullType(pType);
    String t2 = ServiceUtils.getTypeFromFullType(pType);

    boolean repWildcard = "*".equals(r2);
    boolean itemTypeWildcard = "*".equals(t2);

    if ((repWildcard) && (itemTypeWildcard)) {
      return false;
    }

    if (repWildcard) {
      return false;
    }

    Iterator i = pExcluded.iterator();
    String cType;
    while (i.hasNext()) {
      cType = (String)i.next();
      String r1 = ServiceUtils.getContainerPathFromFullType(cType);

      // By this point pType's repository is known not to be "*", so only an item-type wildcard can
      // reach the first branch.
      if ((repWildcard) || (itemTypeWildcard)) {
        if ((itemTypeWildcard) && (isEquivalentRepositoryTypes(r1, r2)))
        {
          return true;
        }
      }
      else if (isEquivalentAssetType(cType, pType)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tells whether pType is covered by any entry of pTypes. A match comes from exact membership,
   * from isEquivalentAssetType with the entry as the pattern, or from pType's item descriptor
   * being of the entry's descriptor type as reported by RepositoryUtils.isTypeOfItemDesc. A
   * pattern match returns at once, while a descriptor match only sets a flag and the scan goes on.
   * Example: with pTypes holding "/a/Repo:product" and pType "/a/Repo:bundle", whose descriptor is
   * a subtype of product, the result is true.
   */
  public static boolean containsEquivalentAssetType(Collection<String> pTypes, String pType)
  {
    if ((pTypes == null) || (pTypes.isEmpty()))
    {
      return false;
    }

    if (pTypes.contains(pType)) {
      return true;
    }

    boolean isSuper = false;
    Iterator i = pTypes.iterator();
    while (i.hasNext()) {
      String cType = (String)i.next();
      if (isEquivalentAssetType(cType, pType)) {
        return true;
      }

      // Descriptors are looked up only when neither name holds a "*", because a wildcard does not
      // name a single descriptor. A RepositoryException for a pair is swallowed and the scan moves
      // on to the next entry.
      if ((!cType.contains("*")) && 
        (!pType.contains("*")))
      {
        try {
          RepositoryItemDescriptor rid1 = ServiceUtils.getItemDescriptor(cType, false);
          RepositoryItemDescriptor rid2 = ServiceUtils.getItemDescriptor(pType, false);
          if (RepositoryUtils.isTypeOfItemDesc(rid2, rid1))
          {
            isSuper = true;
          }
        }
        catch (RepositoryException localRepositoryException)
        {
        }
      }
    }
    return isSuper;
  }

  /**
   * Two repository names are equivalent when they are equal strings or when the global Nucleus
   * resolves both to the same non-null component. They are also equivalent when each name,
   * replaced by its GenericService absolute name wherever it resolves to one, gives equal strings.
   * Two nulls are equivalent and one null never is, and a name that resolves to nothing is
   * compared as written.
   */
  public static boolean isEquivalentRepositoryTypes(String pRep1, String pRep2)
  {
    if ((pRep1 == null) && (pRep2 == null)) {
      return true;
    }
    if (((pRep1 == null) && (pRep2 != null)) || ((pRep1 != null) && (pRep2 == null))) {
      return false;
    }
    if (pRep1.equals(pRep2)) {
      return true;
    }
    String r1 = pRep1;
    Object component1 = Nucleus.getGlobalNucleus().resolveName(pRep1);
    String r2 = pRep2;
    Object component2 = Nucleus.getGlobalNucleus().resolveName(pRep2);
    if ((component1 != null) && (component1 == component2)) {
      return true;
    }
    if ((component1 != null) && ((component1 instanceof GenericService)))
    {
      GenericService gr = (GenericService)component1;
      r1 = gr.getAbsoluteName();
    }
    if ((component2 != null) && ((component2 instanceof GenericService)))
    {
      GenericService gr = (GenericService)component2;
      r2 = gr.getAbsoluteName();
    }
    return r1.equals(r2);
  }

  /**
   * Tells whether pType1 and pType2 count as a match for pType. A null pType gives false, and two
   * null or identical candidates give true. Otherwise the result is true when pType's repository
   * equals both candidates' repositories. It is also true when pType1's repository is "*" or
   * equals pType2's and pType1's item type is "*" or equals pType2's. Unlike
   * isEquivalentAssetType, repositories are compared as plain strings with no Nucleus resolution,
   * and pType's item type is never consulted.
   */
  public static boolean isClosestMatch(String pType, String pType1, String pType2)
    throws FindException
  {
    if (pType == null) {
      return false;
    }
    if ((pType1 == null) && (pType2 == null)) {
      return true;
    }
    if (((pType1 == null) && (pType2 != null)) || ((pType1 != null) && (pType2 == null))) {
      return false;
    }
    if (pType1.equals(pType2)) {
      return true;
    }
    String r = ServiceUtils.getContainerPathFromFullType(pType);
    String r1 = ServiceUtils.getContainerPathFromFullType(pType1);
    String t1 = ServiceUtils.getTypeFromFullType(pType1);
    String r2 = ServiceUtils.getContainerPathFromFullType(pType2);
    String t2 = ServiceUtils.getTypeFromFullType(pType2);

    if ((r.equals(r1)) && (r.equals(r2))) {
      return true;
    }
    if ((("*".equals(r1)) || (r1.equals(r2))) && (("*".equals(t1)) || (t1.equals(t2))))
    {
      return true;
    }

    if (r1.equals(r2)) {
      return ("*".equals(t1)) || (t1.equals(t2));
    }
    return false;
  }

  /**
   * Copies one family bean into its client state. The display name goes through getDisplayName,
   * and the nested asset types, site filters and result list go through the converters below with
   * the same formatter. A null array or result list in the bean comes out as null in the state
   * rather than as an empty list.
   */
  public static AssetFamilyState convertAssetFamilyToState(MultiBundleFormatter pMultiBundleFormatter, FindAssetFamilyConfig pFamily)
  {
    AssetFamilyState st = new AssetFamilyState();
    st.setId(pFamily.getId());
    st.setDisplayName(getDisplayName(pMultiBundleFormatter, pFamily));
    st.setSearchableTypes(convertAssetTypesToState(pMultiBundleFormatter, pFamily.getAssetTypes()));
    st.setDefaultSearchableTypeId(pFamily.getDefaultAssetType());
    st.setSiteFilteringEnabled(pFamily.getSiteFilteringEnabled());
    st.setSiteFilters(convertSiteFiltersToState(pMultiBundleFormatter, pFamily.getSiteFilters()));
    st.setDefaultSiteFilterId(pFamily.getDefaultSiteFilter());
    st.setDefaultQueryTextEnabled(pFamily.getEnableDefaultQueryText());
    st.setFilterAsYouTypeEnabled(pFamily.getEnableFilterAsYouType());
    st.setResultListConfiguration(convertResultListToState(pMultiBundleFormatter, pFamily.getResultList()));

    return st;
  }

  /**
   * Converts each configured type and keeps the non-null results in order. A null array gives
   * null, and null elements are dropped because both converters return null for them.
   */
  public static List<SearchableTypeState> convertAssetTypesToState(MultiBundleFormatter pMultiBundleFormatter, FindAssetTypeConfig[] pTypes)
  {
    if (pTypes == null) {
      return null;
    }
    List retVal = new ArrayList();
    for (int i = 0; i < pTypes.length; i++) {
      FindAssetTypeConfig t = pTypes[i];
      SearchableTypeState state = null;

      // Overloads are bound by static type, so the cast is what sends SiteAssetType entries to the
      // overload that also sets site filtering; other entries get the plain conversion.
      if ((t instanceof SiteAssetType))
        state = convertAssetTypeToState(pMultiBundleFormatter, (SiteAssetType)t);
      else {
        state = convertAssetTypeToState(pMultiBundleFormatter, pTypes[i]);
      }
      if (state != null) {
        retVal.add(state);
      }
    }
    return retVal;
  }

  /**
   * Builds a SearchableTypeState whose repository name and item type are resolved where possible.
   * A repository path ending in "*" is not looked up. A concrete path is resolved to an item
   * descriptor; failing that, the configured item type is kept and the repository is sought
   * through the asset resolver and then the current request. A RepositoryException is logged
   * through the formatter when error logging is on, and the state is still returned with its flags
   * and result list filled but its repository fields unset.
   */
  public static SearchableTypeState convertAssetTypeToState(MultiBundleFormatter pMultiBundleFormatter, FindAssetTypeConfig pType)
  {
    if (pType == null) {
      return null;
    }
    SearchableTypeState state = new SearchableTypeState();

    state.setId(pType.getId());
    state.setDisplayName(getDisplayName(pMultiBundleFormatter, pType));
    try {
      String itemType = null;
      String repName = null;

      // A "*" item type stays "*" in every branch. A concrete item type stays null for a wildcard
      // repository path and is otherwise taken from the descriptor or, with no descriptor, from
      // the configuration.
      boolean itemTypeWildCard = "*".equals(pType.getRepositoryItemType());
      if (itemTypeWildCard) {
        itemType = pType.getRepositoryItemType();
      }
      if (pType.getRepositoryPath().endsWith("*")) {
        // For a wildcard path the repository name is the text after the last "/", so "/a/b/Media*"
        // gives "Media*"; a path with no "/" is used whole.
        int idx = pType.getRepositoryPath().lastIndexOf("/");
        if (idx != -1)
          repName = pType.getRepositoryPath().substring(idx + 1);
        else {
          repName = pType.getRepositoryPath();
        }
      }
      else
      {
        RepositoryItemDescriptor rid = ServiceUtils.getItemDescriptor(pType.getRepositoryPath(), pType.getRepositoryItemType(), true);

        if (rid != null) {
          if (!itemTypeWildCard) {
            itemType = rid.getItemDescriptorName();
          }
          repName = rid.getRepository().getRepositoryName();
        } else {
          // With no descriptor the configured item type is used as given. The repository name
          // stays null if neither the asset resolver nor the request resolves the path.
          itemType = pType.getRepositoryItemType();
          Repository rep = (Repository)AssetUtils.getAssetResolver().getAssetSourceComponent(pType.getRepositoryPath());

          if (rep == null) {
            rep = (Repository)ServletUtil.getCurrentRequest().resolveName(pType.getRepositoryPath());
          }

          if (rep != null) {
            repName = rep.getRepositoryName();
          }
        }
      }

      state.setRepositoryPath(pType.getRepositoryPath());
      state.setRepositoryName(repName);
      state.setRepositoryItemType(itemType);
    } catch (RepositoryException e) {
      if (pMultiBundleFormatter.isLoggingError()) {
        pMultiBundleFormatter.logError(e);
      }
    }

    state.setDefaultQueryTextEnabled(pType.getEnableDefaultQueryText());
    state.setFilterAsYouTypeEnabled(pType.getEnableFilterAsYouType());
    state.setExcludeSubTypes(pType.getExcludeSubTypes());
    state.setResultListConfiguration(convertResultListToState(pMultiBundleFormatter, pType.getResultList()));

    return state;
  }

  /**
   * Runs the plain conversion first and then sets site filtering. A configured false stays false.
   * A configured true is replaced by isSiteFilteringSupported for the resolved repository path and
   * item type, which keeps true for wildcard or unresolvable types and otherwise follows the
   * descriptor's context-membership setting.
   */
  public static SearchableTypeState convertAssetTypeToState(MultiBundleFormatter pMultiBundleFormatter, SiteAssetType pType)
  {
    if (pType == null) {
      return null;
    }
    SearchableTypeState state = convertAssetTypeToState(pMultiBundleFormatter, (FindAssetTypeConfig)pType);
    state.setSiteFilteringEnabled(pType.getSiteFilteringEnabled());
    if (pType.getSiteFilteringEnabled())
    {
      state.setSiteFilteringEnabled(isSiteFilteringSupported(pMultiBundleFormatter, state, state.isSiteFilteringEnabled()));
    }

    return state;
  }

  /**
   * Only the view component name is carried over, and the index of -1 marks a criterion with no
   * position yet; convertFindConfigurationToState gives the criterion it places index 0 and ids. A
   * null criterion gives null.
   */
  public static FindCriterionState convertFindCriterionToState(FindCriterion pCriterion) {
    if (pCriterion == null) {
      return null;
    }
    FindCriterionState st = new FindCriterionState();
    st.setComponentName(pCriterion.getViewComponent());
    st.setIndex(-1);

    return st;
  }

  /**
   * Builds the expression-editor variant of the criterion state, which also carries the model path
   * and the service and controller component names; its index is likewise -1.
   */
  public static FindCriterionState convertFindCriterionToState(FindFlexExpressionEditor pCriterion) {
    FindExpreditorCriterionState st = new FindExpreditorCriterionState();
    st.setComponentName(pCriterion.getViewComponent());
    st.setIndex(-1);
    st.setModelPath(pCriterion.getModelPath());
    st.setServiceName(pCriterion.getServiceComponent());
    st.setServicePath(pCriterion.getServiceNucleusPath());
    st.setControllerName(pCriterion.getControllerComponent());
    return st;
  }

  /**
   * Copies the page size and item renderer name, and collects the additional property names into a
   * set, so null or empty names are dropped and repeated names appear once. A null result list
   * gives null.
   */
  public static ResultListConfigurationState convertResultListToState(MultiBundleFormatter pMultiBundleFormatter, ResultList pResultList)
  {
    if (pResultList == null) {
      return null;
    }
    ResultListConfigurationState state = new ResultListConfigurationState();

    state.setPageSize(pResultList.getPageSize());

    state.setItemRendererName(pResultList.getItemRenderer());

    Set additionalPropertyNames = new HashSet();

    for (String propName : pResultList.getAdditionalProperties()) {
      if (!StringUtils.isEmpty(propName)) {
        additionalPropertyNames.add(propName);
      }
    }

    state.setAdditionalProperties(additionalPropertyNames);

    return state;
  }

  /**
   * Converts each site filter in order and drops nulls; a null array gives null.
   */
  public static List<SiteFilterState> convertSiteFiltersToState(MultiBundleFormatter pMultiBundleFormatter, SiteFilter[] pFilters)
  {
    if (pFilters == null) {
      return null;
    }
    List retVal = new ArrayList();
    for (int i = 0; i < pFilters.length; i++) {
      SiteFilterState state = convertSiteFilterToState(pMultiBundleFormatter, pFilters[i]);
      if (state != null) {
        retVal.add(state);
      }
    }
    return retVal;
  }

  /**
   * Copies the id and the allow-multiple and site-selection flags, and resolves the display name
   * through getDisplayName. The filter's selection types go through convertAssetTypesToState, so
   * SiteAssetType entries also get their site-filtering flag.
   */
  public static SiteFilterState convertSiteFilterToState(MultiBundleFormatter pMultiBundleFormatter, SiteFilter pFilter)
  {
    if (pFilter == null) {
      return null;
    }

    SiteFilterState state = new SiteFilterState();

    state.setId(pFilter.getId());
    state.setDisplayName(getDisplayName(pMultiBundleFormatter, pFilter));
    state.setAllowMultiple(pFilter.getAllowMultiple());
    state.setEnabledSiteSelection(pFilter.getSiteSelectionEnabled());
    state.setSelectableTypes(convertAssetTypesToState(pMultiBundleFormatter, pFilter.getSelectionTypes()));

    return state;
  }

  /**
   * Same as the five-argument form with no drag-and-drop provider, so child types come from
   * BrowseUtils.
   */
  public static List<SearchResultItemState> convertToSearchResultItemList(ResultListConfigurationState pResultListConfig, IconRegistry pIconRegistry, List<AssetWrapper> pAssets, List<FindAssetTypeState> pSelectableTypes)
    throws FindException, BrowseException, IntrospectionException
  {
    return convertToSearchResultItemList(pResultListConfig, pIconRegistry, pAssets, pSelectableTypes, null);
  }

  /**
   * Returns null rather than an empty list when there are no assets; otherwise it returns one item
   * per asset in input order. RepositoryException and AssetResolverException from
   * createSearchResultItem are wrapped in FindException with the cause kept, while BrowseException
   * and IntrospectionException pass through.
   */
  public static List<SearchResultItemState> convertToSearchResultItemList(ResultListConfigurationState pResultListConfig, IconRegistry pIconRegistry, List<AssetWrapper> pAssets, List<FindAssetTypeState> pSelectableTypes, DragAndDropInfoProvider pDDProvider)
    throws FindException, BrowseException, IntrospectionException
  {
    try
    {
      if ((pAssets == null) || (pAssets.isEmpty())) {
        return null;
      }

      List ret = new ArrayList();

      for (int i = 0; i < pAssets.size(); i++) {
        ret.add(createSearchResultItem(pResultListConfig, pIconRegistry, pAssets.get(i), pSelectableTypes, pDDProvider));
      }

      return ret;
    } catch (RepositoryException ex) {
      throw new FindException("Error converting asset into SearchResultItem", ex);
    } catch (AssetResolverException ex) {
      throw new FindException("Error converting asset into SearchResultItem", ex);
    }
  }

  /**
   * Copies the identifying fields of the wrapper into a FindAssetState; a null wrapper gives an
   * empty state rather than null.
   */
  public static FindAssetState createFindAssetState(AssetWrapper pAssetWrapper)
  {
    FindAssetState state = new FindAssetState();
    if (pAssetWrapper != null) {
      state.setAssetURI(pAssetWrapper.geturi());
      state.setDisplayName(pAssetWrapper.getDisplayName());
      state.setRepositoryId(pAssetWrapper.getId());
      state.setRepositoryName(pAssetWrapper.getContainerName());
      state.setRepositoryPath(pAssetWrapper.getContainerPath());
      state.setAssetTypeName(pAssetWrapper.getType());
      state.setAssetTypeDisplayName(pAssetWrapper.getTypeDisplayName());
    }
    return state;
  }

  /**
   * Same as the five-argument form with no drag-and-drop provider.
   */
  public static SearchResultItemState createSearchResultItem(ResultListConfigurationState pResultListConfig, IconRegistry pIconRegistry, AssetWrapper pAssetWrapper, List<FindAssetTypeState> pSelectableTypes)
    throws RepositoryException, AssetResolverException, BrowseException, IntrospectionException
  {
    return createSearchResultItem(pResultListConfig, pIconRegistry, pAssetWrapper, pSelectableTypes, null);
  }

  /**
   * Builds a result row for one asset, and a null wrapper gives an empty state. Identity, icon,
   * preview image, status and the read-only flag come from the wrapper through ServiceUtils and
   * SecurityUtils. Additional property values are read for repository items, pickability is
   * checked against pSelectableTypes, and possible child types come from BrowseUtils or the
   * drag-and-drop provider. A null pResultListConfig leaves only the renderer name and additional
   * properties unset.
   */
  public static SearchResultItemState createSearchResultItem(ResultListConfigurationState pResultListConfig, IconRegistry pIconRegistry, AssetWrapper pAssetWrapper, List<FindAssetTypeState> pSelectableTypes, DragAndDropInfoProvider pDDProvider)
    throws RepositoryException, AssetResolverException, BrowseException, IntrospectionException
  {
    SearchResultItemState state = new SearchResultItemState();

    if (pAssetWrapper != null) {
      state.setItemRendererName(pResultListConfig != null ? pResultListConfig.getItemRendererName() : null);
      state.setURI(pAssetWrapper.geturi());
      state.setAssetDisplayName(pAssetWrapper.getDisplayName());
      state.setAssetId(pAssetWrapper.getId());
      state.setIcon(calculateIcon(pIconRegistry, pAssetWrapper));
      state.setPreviewImageURL(ServiceUtils.getPreviewImageURL(pAssetWrapper));
      state.setStatus(ServiceUtils.getAssetStatus(pAssetWrapper));
      state.setReadOnly(SecurityUtils.isReadonlyAsset(pAssetWrapper));
      state.setRepositoryName(pAssetWrapper.getContainerName());
      // The repository path becomes the absolute Nucleus name of the unwrapped repository found
      // from the wrapper's container path, the same form that getAssetFullTypeName produces when
      // it resolves.
      state.setRepositoryPath(((GenericService)ServiceUtils.getUnwrappedRepository(ServiceUtils.getRepositoryFromNameOrPath(pAssetWrapper.getContainerPath()))).getAbsoluteName());

      state.setAssetTypeName(pAssetWrapper.getType());
      state.setAssetTypeDisplayName(pAssetWrapper.getTypeDisplayName());

      // Additional values are read only when the asset is a RepositoryItem and the result list
      // names properties. Names the item lacks are skipped, so the map holds only existing
      // properties, keyed by name.
      Object asset = pAssetWrapper.getAsset();
      if ((asset != null) && ((asset instanceof RepositoryItem))) {
        RepositoryItem item = (RepositoryItem)asset;

        Set<String> addProps = pResultListConfig != null ? pResultListConfig.getAdditionalProperties() : null;

        if ((addProps != null) && (!addProps.isEmpty()))
        {
          Map addPropVals = new HashMap();

          for (String propName : addProps)
          {
            if (ServiceUtils.propertyExists(item, propName))
            {
              addPropVals.put(propName, ServiceUtils.getPropertyValue(item, propName));
            }

          }

          state.setAdditionalProperties(addPropVals);
        }
      }

      // With no selectable types every asset is pickable. Otherwise each non-matching type sets
      // the flag false until one matches through AssetUtil.isAssetOfType, which sets it true and
      // ends the loop. The final value is therefore true exactly when some selectable item type
      // matches the asset.
      if ((pSelectableTypes == null) || (pSelectableTypes.isEmpty())) {
        state.setPickable(true);
      } else {
        Iterator i = pSelectableTypes.iterator();
        while (i.hasNext()) {
          FindAssetTypeState selType = (FindAssetTypeState)i.next();
          if (AssetUtil.isAssetOfType(pAssetWrapper, selType.getRepositoryItemType())) {
            state.setPickable(true);
            break;
          }

          state.setPickable(false);
        }
      }

      // Without a provider, child types come from BrowseUtils for the full type built from the
      // absolute repository path. With a provider, it is asked with the repository name plus the
      // item type, e.g. "Repo:sku", so the two routes key types differently.
      if (pDDProvider == null)
      {
        String assetFullTypeName = getAssetFullTypeName(state.getRepositoryPath(), state.getAssetTypeName(), false);

        state.setPossibleChildTypes(BrowseUtils.getPossibleChildTypes(assetFullTypeName));
      }
      else {
        String hostName = state.getRepositoryName() + ":" + state.getAssetTypeName();
        state.setPossibleChildTypes(pDDProvider.getPossibleChildDropTypes(hostName));
      }
    }
    return state;
  }

  /**
   * Resolves an asset URI through the global asset resolver; failures surface as
   * AssetResolverException.
   */
  public static AssetWrapper getAsset(String pAssetURI) throws AssetResolverException {
    return AssetUtils.getAssetResolver().resolveAsset(pAssetURI);
  }

  /**
   * A null type gives null; otherwise the state's repository path and item type are passed on.
   */
  public static String getAssetFullTypeName(SearchableTypeState pAssetType, boolean pResolve)
  {
    if (pAssetType != null) {
      return getAssetFullTypeName(pAssetType.getRepositoryPath(), pAssetType.getRepositoryItemType(), pResolve);
    }

    return null;
  }

  /**
   * Joins repository and item type with ":" and returns null if either is blank. With pResolve and
   * a concrete repository, the repository is looked up by name or path and its GenericService
   * absolute name is used, so a short name can become an absolute path. A "*" repository, an
   * unresolved one, or pResolve false keeps the text as given, e.g. ("*", "product", true) gives
   * "*:product" with no lookup.
   */
  public static String getAssetFullTypeName(String pRepository, String pItemType, boolean pResolve)
  {
    if ((!StringUtils.isBlank(pRepository)) && (!StringUtils.isBlank(pItemType)))
    {
      if ((pResolve) && (!pRepository.contains("*"))) {
        Repository rep = ServiceUtils.getRepositoryFromNameOrPath(pRepository);

        if ((rep != null) && ((rep instanceof GenericService))) {
          return ((GenericService)rep).getAbsoluteName() + ":" + pItemType;
        }
      }

      return pRepository + ":" + pItemType;
    }

    return null;
  }

  /**
   * Uses the descriptor's repository path without resolution; a null descriptor gives null.
   */
  public static String getAssetFullTypeName(TypeDescriptor pAssetType)
  {
    if (pAssetType != null) {
      return getAssetFullTypeName(pAssetType.getRepositoryPath(), pAssetType.getItemType(), false);
    }

    return null;
  }

  /**
   * Builds the asset URI from the repository item alone, passing null for every other argument of
   * AssetUtils.createAssetURI.
   */
  public static String getAssetURI(RepositoryItem pRepositoryItem)
    throws AssetResolverException
  {
    return AssetUtils.createAssetURI(null, pRepositoryItem, null, null, null, null, null);
  }

  /**
   * Looks up the item descriptor for the repository and type and lists its types with
   * ServiceUtils.getSubTypes. Each TypeDescriptor is mapped to a CreatableTypeState with the
   * inherited typeDescToCreatableType, keeping the list order.
   */
  public static List<CreatableTypeState> getCreatableTypes(String pRepositoryPath, String pRepositoryItemType)
    throws RepositoryException, atg.security.SecurityException
  {
    List typeStates = new ArrayList();

    RepositoryItemDescriptor desc = ServiceUtils.getItemDescriptor(pRepositoryPath, pRepositoryItemType, false);
    List typeDescs = ServiceUtils.getSubTypes(desc, true);

    Iterator iter = typeDescs.iterator();

    while (iter.hasNext()) {
      TypeDescriptor typeDesc = (TypeDescriptor)iter.next();
      CreatableTypeState typeState = typeDescToCreatableType(typeDesc);
      typeStates.add(typeState);
    }

    return typeStates;
  }

  /**
   * Resolves the label of a configuration item, and a non-blank configured display name wins.
   * Otherwise, and only when a formatter is given, a display-name resource key is formatted for
   * the current request. Failing that, an asset type with a concrete item type gets its plural
   * type name, and a label that is still blank falls back to the item id. With a null formatter a
   * blank configured name is returned unchanged.
   */
  public static String getDisplayName(MultiBundleFormatter pMultiBundleFormatter, FindConfigItem pItem)
  {
    String displayName = pItem.getDisplayName();

    if ((StringUtils.isBlank(displayName)) && (pMultiBundleFormatter != null))
    {
      String rsrcName = pItem.getDisplayNameResource();

      if (!StringUtils.isBlank(rsrcName)) {
        displayName = pMultiBundleFormatter.format(rsrcName, ServletUtil.getCurrentRequest());
      }
      else if ((pItem instanceof FindAssetTypeConfig)) {
        FindAssetTypeConfig pAssetType = (FindAssetTypeConfig)pItem;
        if ((pAssetType.getRepositoryItemType() != null) && (!pAssetType.getRepositoryItemType().contains("*")))
        {
          if ((pAssetType.getRepositoryItemType() != null) && (!pAssetType.getRepositoryItemType().contains("*")))
          {
            displayName = getDisplayName(pAssetType.getRepositoryPath(), pAssetType.getRepositoryItemType());
          }
        }

      }

      if (StringUtils.isBlank(displayName)) {
        displayName = pItem.getId();
      }
    }

    return displayName;
  }

  /**
   * Builds the unresolved full type name and asks AssetUtil for its plural display name. On
   * RepositoryException the full type string itself, such as "/a/Repo:product", becomes the label.
   */
  public static String getDisplayName(String pRepositoryPath, String pRepositoryItemType)
  {
    String assetFullQualifiedType = getAssetFullTypeName(pRepositoryPath, pRepositoryItemType, false);

    String displayName = null;
    try
    {
      displayName = AssetUtil.getPluralTypeDisplayNameForFullyQualifiedType(assetFullQualifiedType);
    } catch (RepositoryException e) {
      displayName = assetFullQualifiedType;
    }

    return displayName;
  }

  /**
   * Unlike getAssetFullTypeName(TypeDescriptor), uses the repository name rather than its path, so
   * the same type gives "Repo:product" here and "/a/Repo:product" there.
   */
  public static String getNormalizedAssetType(TypeDescriptor pAssetType)
  {
    if (pAssetType != null) {
      return getAssetFullTypeName(pAssetType.getRepositoryName(), pAssetType.getItemType(), false);
    }

    return null;
  }

  /**
   * Lists the full type names of the types that ServiceUtils.getSubTypes returns for the given
   * type, using each descriptor's repository path. With pExcludeBaseType the entry equal to the
   * base's resolved full name is skipped. That check is a string comparison, so it drops the base
   * only when the descriptor path matches the resolved absolute name.
   */
  public static List<String> getSubTypeFullTypeNames(String pRepositoryPath, String pRepositoryItemType, boolean pExcludeBaseType)
    throws RepositoryException
  {
    String baseTypeFullTypeName = getAssetFullTypeName(pRepositoryPath, pRepositoryItemType, true);

    Iterator iter = null;
    List subTypeFullTypeNames = new ArrayList();

    RepositoryItemDescriptor desc = ServiceUtils.getItemDescriptor(pRepositoryPath, pRepositoryItemType, true);
    List typeDescs = ServiceUtils.getSubTypes(desc, false);

    for (iter = typeDescs.iterator(); iter.hasNext(); ) {
      TypeDescriptor typeDesc = (TypeDescriptor)iter.next();
      String subTypeFullName = getAssetFullTypeName(typeDesc);
      if ((pExcludeBaseType) && (subTypeFullName.equals(baseTypeFullTypeName))) {
        continue;
      }
      subTypeFullTypeNames.add(subTypeFullName);
    }

    return subTypeFullTypeNames;
  }

  /**
   * Walks the types the same way as getSubTypeFullTypeNames, including the base-type check on full
   * names, but adds the normalized, repository-name-based name of each remaining type.
   */
  public static List<String> getSubTypeNormalizedTypes(String pRepositoryPath, String pRepositoryItemType, boolean pExcludeBaseType)
    throws RepositoryException
  {
    String baseTypeFullTypeName = getAssetFullTypeName(pRepositoryPath, pRepositoryItemType, true);

    Iterator iter = null;
    List subTypeNormalizedTypeNames = new ArrayList();

    RepositoryItemDescriptor desc = ServiceUtils.getItemDescriptor(pRepositoryPath, pRepositoryItemType, true);
    List typeDescs = ServiceUtils.getSubTypes(desc, false);

    for (iter = typeDescs.iterator(); iter.hasNext(); ) {
      TypeDescriptor typeDesc = (TypeDescriptor)iter.next();
      String subTypeFullName = getAssetFullTypeName(typeDesc);
      if ((pExcludeBaseType) && (subTypeFullName.equals(baseTypeFullTypeName))) {
        continue;
      }
      String subTypeNormalizedTypeName = getNormalizedAssetType(typeDesc);
      subTypeNormalizedTypeNames.add(subTypeNormalizedTypeName);
    }

    return subTypeNormalizedTypeNames;
  }

  /**
   * Builds a searchable state for each type that ServiceUtils.getSubTypes returns, optionally
   * skipping the base itself. Each one copies the base's query-text, filter-as-you-type and result
   * list settings, uses its full type name as id and its plural type name as display name. Its
   * site filtering comes from its own descriptor, with the base's flag as the fallback. A null
   * base gives null.
   */
  public static List<SearchableTypeState> getSubTypes(SearchableTypeState pBaseType, boolean pExcludeBaseType)
    throws RepositoryException
  {
    if (pBaseType == null) {
      return null;
    }

    String baseTypeFullTypeName = getAssetFullTypeName(pBaseType.getRepositoryPath(), pBaseType.getRepositoryItemType(), true);

    Iterator iter = null;
    List subTypeStates = new ArrayList();

    RepositoryItemDescriptor desc = ServiceUtils.getItemDescriptor(pBaseType.getRepositoryPath(), pBaseType.getRepositoryItemType(), true);
    List typeDescs = ServiceUtils.getSubTypes(desc, false);

    for (iter = typeDescs.iterator(); iter.hasNext(); ) {
      TypeDescriptor typeDesc = (TypeDescriptor)iter.next();
      String subTypeFullName = getAssetFullTypeName(typeDesc);
      if ((pExcludeBaseType) && (subTypeFullName.equals(baseTypeFullTypeName))) {
        continue;
      }
      SearchableTypeState subTypeState = new SearchableTypeState();

      subTypeState.setDefaultQueryTextEnabled(pBaseType.isDefaultQueryTextEnabled());
      subTypeState.setDisplayName(getDisplayName(typeDesc.getRepositoryPath(), typeDesc.getItemType()));
      subTypeState.setFilterAsYouTypeEnabled(pBaseType.isFilterAsYouTypeEnabled());
      subTypeState.setId(subTypeFullName);
      subTypeState.setRepositoryItemType(typeDesc.getItemType());
      subTypeState.setRepositoryName(typeDesc.getRepositoryName());
      subTypeState.setRepositoryPath(typeDesc.getRepositoryPath());
      subTypeState.setResultListConfiguration(pBaseType.getResultListConfiguration());
      subTypeState.setSiteFilteringEnabled(isSiteFilteringSupported(null, typeDesc.getRepositoryPath(), typeDesc.getItemType(), pBaseType.isSiteFilteringEnabled()));

      subTypeStates.add(subTypeState);
    }

    return subTypeStates;
  }

  /**
   * Creates a searchable state for one full type name; filterAssetTypes uses it for requested
   * types that only a wildcard covers. Flags come from pBaseType when one is given. Without it,
   * query text and filter-as-you-type are on, site filtering falls back to false, and no result
   * list is set. Item type, display name, repository name and absolute repository path come from
   * the type's item descriptor.
   */
  public static SearchableTypeState createSearchableType(String pAssetFullTypeName, SearchableTypeState pBaseType)
    throws RepositoryException
  {
    SearchableTypeState subTypeState = new SearchableTypeState();

    subTypeState.setId(pAssetFullTypeName);

    if (pBaseType != null) {
      subTypeState.setDefaultQueryTextEnabled(pBaseType.isDefaultQueryTextEnabled());
      subTypeState.setFilterAsYouTypeEnabled(pBaseType.isFilterAsYouTypeEnabled());
      subTypeState.setSiteFilteringEnabled(isSiteFilteringSupported(null, pAssetFullTypeName, pBaseType.isSiteFilteringEnabled()));
      subTypeState.setResultListConfiguration(pBaseType.getResultListConfiguration());
    } else {
      subTypeState.setDefaultQueryTextEnabled(true);
      subTypeState.setFilterAsYouTypeEnabled(true);
      subTypeState.setSiteFilteringEnabled(isSiteFilteringSupported(null, pAssetFullTypeName, false));
    }

    RepositoryItemDescriptor desc = ServiceUtils.getItemDescriptor(pAssetFullTypeName, false);

    subTypeState.setRepositoryItemType(desc.getItemDescriptorName());
    subTypeState.setDisplayName(RepositoryUtils.getItemDescriptorDisplayName(desc));

    subTypeState.setRepositoryName(desc.getRepository().getRepositoryName());
    subTypeState.setRepositoryPath(((GenericService)desc.getRepository()).getAbsoluteName());

    return subTypeState;
  }

  /**
   * Removes excluded types from copies of the given families. pExcludedAssetFamilyConfigs maps a
   * family id to excluded type ids; a null map excludes nothing, and a null or empty family list
   * gives an empty list. Types are matched by exact id, not by full type name or wildcard. A
   * family left with no types, or with none to begin with, is omitted. Example: {"media": {"img"}}
   * keeps family "media" without type id "img", and a family absent from the map is kept whole.
   */
  public static List<AssetFamilyState> excludeAssetFamilyConfigs(List<AssetFamilyState> configuredFamilies, Map<String, Set<String>> pExcludedAssetFamilyConfigs)
  {
    if ((configuredFamilies == null) || (configuredFamilies.isEmpty())) {
      return Collections.emptyList();
    }

    if (pExcludedAssetFamilyConfigs == null)
    {
      pExcludedAssetFamilyConfigs = Collections.emptyMap();
    }

    List filteredFamilies = new ArrayList();

    for (AssetFamilyState familyState : configuredFamilies)
    {
      AssetFamilyState family = familyState.clone();
      String familyId = family.getId();

      Set excludedAssetTypeIds = null;
      // Only a family listed in the map gets exclusions; for the others excludedAssetTypeIds stays
      // null and every type is kept.
      if (pExcludedAssetFamilyConfigs.containsKey(familyId)) {
        excludedAssetTypeIds = pExcludedAssetFamilyConfigs.get(familyId);
        // an empty or "*" exclusion drops the whole family
        if ((excludedAssetTypeIds == null) || (excludedAssetTypeIds.isEmpty()) || (excludedAssetTypeIds.contains("*")))
          continue;
      }

      List types = family.getSearchableTypes();

      if ((types != null) && (!types.isEmpty()))
      {
        List assetTypes = new ArrayList();
        Iterator i = types.iterator();

        while (i.hasNext()) {
          SearchableTypeState atype = (SearchableTypeState)i.next();
          String atypeId = atype.getId();
          if ((excludedAssetTypeIds != null) && (excludedAssetTypeIds.contains(atypeId)))
            continue;
          assetTypes.add(atype);
        }

        if (assetTypes.isEmpty()) {
          continue;
        }

        // The clone's type list is emptied and refilled with the kept types before the clone joins
        // the result.
        types.clear();
        types.addAll(assetTypes);

        filteredFamilies.add(family);
      }
    }

    return filteredFamilies;
  }

  /**
   * Narrows families to the requested types in pFilteredTypes. A null family list gives null, and
   * a null or empty filter keeps every type the user may see. Types that
   * SecurityUtils.isInvisibleType hides are dropped, and subtypes are added when includeSubTypes
   * is set. With resolveUnmappedTypes, a requested type that no family lists is placed under a
   * configured wildcard type covering it. The result holds the filtered family copies plus, per
   * matched configured full type, a FilteredTypeMatch naming its family. Lookup failures are
   * rethrown as FindException.
   */
  public static FilteredAssetFamilies filterAssetTypes(ApplicationLogging pLogger, List<AssetFamilyState> configuredFamilies, Collection<String> pFilteredTypes, boolean includeSubTypes, boolean resolveUnmappedTypes)
    throws FindException
  {
    if (configuredFamilies == null) {
      return null;
    }

    if (pFilteredTypes == null) {
      pFilteredTypes = Collections.emptySet();
    }

    FilteredAssetFamilies retValue = null;

    Map familyIdMap = new HashMap(configuredFamilies.size());

    Map configuredGenericAssetTypes = new HashMap();
    Map genericAssetTypeToFamilyMap = new HashMap();
    boolean wildcardSupported = false;

    // Requested names are normalized like the configured ones below, by resolving the repository
    // to its absolute name, so "Repo:product" and "/a/Repo:product" can meet in set lookups.
    Collection filteredTypes = new HashSet();
    for (Iterator iter = pFilteredTypes.iterator(); iter.hasNext(); ) {
      String fType = (String)iter.next();
      String ftype_rep = ServiceUtils.getContainerPathFromFullType(fType);
      String ftype_item = ServiceUtils.getTypeFromFullType(fType);
      filteredTypes.add(getAssetFullTypeName(ftype_rep, ftype_item, true));
    }

    List filteredFamilies = new ArrayList(5);

    Map filteredTypesMatch = new HashMap();
    // Each family gets two passes: the first indexes its types by resolved full name and notes
    // wildcard types, and the second decides which types survive.
    for (AssetFamilyState family : configuredFamilies)
    {
      String familyId = family.getId();
      familyIdMap.put(familyId, family);

      String defaultSearchableTypeId = family.getDefaultSearchableTypeId();
      boolean defaultSearchableTypeIncluded = false;

      List<SearchableTypeState> types = family.getSearchableTypes();

      if (types == null) {
        continue;
      }

      Map existingTypes = new HashMap(types.size());

      for (SearchableTypeState assetType : types)
      {
        String assetTypeFullTypeName = getAssetFullTypeName(assetType, true);

        existingTypes.put(assetTypeFullTypeName, assetType);

        // Any wildcard type in any family enables the unmapped-type stage. The wildcard is
        // remembered with its family id only under resolveUnmappedTypes, and a later family with
        // the same wildcard name replaces the earlier entry.
        if (assetTypeFullTypeName.contains("*")) {
          wildcardSupported = true;
          if (resolveUnmappedTypes) {
            configuredGenericAssetTypes.put(assetTypeFullTypeName, assetType);
            genericAssetTypeToFamilyMap.put(assetTypeFullTypeName, family.getId());
          }
        }
      }

      // The set of full names keeps one family from getting the same type twice, whether the type
      // is configured twice or is also reached as a subtype.
      Set filteredFamilyFullTypes = new HashSet();
      List filteredFamilyTypes = new ArrayList();

      for (SearchableTypeState assetType : types)
      {
        String assetTypeFullTypeName = getAssetFullTypeName(assetType, true);

        boolean includingType = false;
        boolean userHasNoAccess = false;

        try
        {
          // Wildcard names skip the security check because they have no single descriptor. A
          // concrete type the user cannot see is left out, and its subtypes are never considered.
          userHasNoAccess = (!assetTypeFullTypeName.contains("*")) && (SecurityUtils.isInvisibleType(ServiceUtils.getItemDescriptor(assetTypeFullTypeName, false)));
        }
        catch (RepositoryException ex) {
          throw new FindException("Unable to check security on the asset type:" + assetTypeFullTypeName, ex);
        }

        if (userHasNoAccess)
        {
          continue;
        }

        if (filteredTypes.isEmpty()) {
          includingType = true;

          if (!filteredFamilyFullTypes.contains(assetTypeFullTypeName)) {
            filteredFamilyTypes.add(assetType);
            filteredFamilyFullTypes.add(assetTypeFullTypeName);
          }

          // The default type counts as kept only when a surviving configured type has its id; this
          // flag later decides whether the default is carried over.
          if ((defaultSearchableTypeId != null) && (!defaultSearchableTypeIncluded) && (assetType.getId().equals(defaultSearchableTypeId)))
          {
            defaultSearchableTypeIncluded = true;
          }
        }
        else
        {
          // With a filter, a configured type survives when some requested entry matches it as a
          // pattern or is a supertype of it, per containsEquivalentAssetType. For example,
          // requesting "/a/Repo:product" keeps a configured "/a/Repo:bundle" whose descriptor is
          // of type product. The match is recorded under the configured full name, and a later
          // family with the same type replaces the record.
          if (containsEquivalentAssetType(filteredTypes, assetTypeFullTypeName)) {
            includingType = true;

            FilteredTypeMatch filteredTypeMatch = new FilteredTypeMatch(assetTypeFullTypeName);
            filteredTypeMatch.familyId = family.getId();
            filteredTypeMatch.setMatchingAssetType(assetTypeFullTypeName);

            filteredTypesMatch.put(assetTypeFullTypeName, filteredTypeMatch);

            if (!filteredFamilyFullTypes.contains(assetTypeFullTypeName)) {
              filteredFamilyTypes.add(assetType);
              filteredFamilyFullTypes.add(assetTypeFullTypeName);
            }

            if ((defaultSearchableTypeId != null) && (!defaultSearchableTypeIncluded) && (assetType.getId().equals(defaultSearchableTypeId)))
            {
              defaultSearchableTypeIncluded = true;
            }
          }
        }

        // Subtypes are expanded only for kept types, only with includeSubTypes, and not for types
        // flagged to exclude subtypes.
        if ((!includingType) || (!includeSubTypes) || (assetType.isExcludeSubTypes())) {
          continue;
        }

        List<SearchableTypeState> subTypes = null;
        try {
          subTypes = getSubTypes(assetType, true);
        } catch (RepositoryException ex) {
          throw new FindException("Unable to get sub types for the asset type:" + assetTypeFullTypeName, ex);
        }

        if (subTypes == null) {
          continue;
        }

        for (SearchableTypeState subType : subTypes) {
          String subTypeFullTypeName = getAssetFullTypeName(subType, true);

          boolean userHasNoAccessToSubType = false;
          try {
            userHasNoAccessToSubType = (!subTypeFullTypeName.contains("*")) && (SecurityUtils.isInvisibleType(ServiceUtils.getItemDescriptor(subTypeFullTypeName, false)));
          }
          catch (RepositoryException ex) {
            throw new FindException("Unable to check security on the asset type:" + subTypeFullTypeName, ex);
          }

          // A subtype already in this family or hidden from the user is skipped. When the subtype
          // is also configured in the family, the configured state is added instead of the
          // generated one, so its own settings are kept.
          if ((userHasNoAccessToSubType) || (filteredFamilyFullTypes.contains(subTypeFullTypeName)))
          {
            continue;
          }

          if (!existingTypes.containsKey(subTypeFullTypeName))
            filteredFamilyTypes.add(subType);
          else {
            filteredFamilyTypes.add(existingTypes.get(subTypeFullTypeName));
          }
          filteredFamilyFullTypes.add(subTypeFullTypeName);
        }

      }

      // A family with no surviving types is dropped; otherwise a clone gets the kept types. Its
      // default type is kept when it survived, becomes the first kept type when the family had a
      // default that was filtered out, and stays null if the family had none.
      if (!filteredFamilyTypes.isEmpty()) {
        AssetFamilyState filteredFamily = family.clone();
        filteredFamily.setSearchableTypes(null);

        if (!defaultSearchableTypeIncluded)
        {
          if ((family.getDefaultSearchableTypeId() != null) && (!filteredFamilyTypes.isEmpty()))
          {
            filteredFamily.setDefaultSearchableTypeId(((SearchableTypeState)filteredFamilyTypes.get(0)).getId());
          }
        }
        else {
          filteredFamily.setDefaultSearchableTypeId(family.getDefaultSearchableTypeId());
        }

        filteredFamily.setSearchableTypes(filteredFamilyTypes);
        filteredFamilies.add(filteredFamily);
      }

    }

    // requested types that no family lists are matched against the configured wildcard types
    if ((resolveUnmappedTypes) && (wildcardSupported))
    {
      // Runs only with resolveUnmappedTypes and at least one wildcard type, and first works out
      // which requested types appear in no surviving family. Example: with only "/a/Repo:*"
      // configured and "/a/Repo:sku" requested, the wildcard type is not kept in the second pass,
      // so "/a/Repo:sku" is unmapped and is later matched to "/a/Repo:*".
      Set processedTypes = new HashSet();

      Iterator familyIter = filteredFamilies.iterator();
      while (familyIter.hasNext()) {
        AssetFamilyState filteredFamily = (AssetFamilyState)familyIter.next();

        List<SearchableTypeState> filteredFamilyTypes = filteredFamily.getSearchableTypes();

        for (SearchableTypeState filteredFamilyType : filteredFamilyTypes)
        {
          processedTypes.add(getAssetFullTypeName(filteredFamilyType, true));
        }
      }

      // Unmapped types are the normalized requested names minus the full names of every type in
      // the surviving families, subtypes included.
      Set unmappedTypes = new HashSet();
      unmappedTypes.addAll(filteredTypes);

      unmappedTypes.removeAll(processedTypes);

      if (!unmappedTypes.isEmpty())
      {
        AssetFamilyState defaultUnmappedFamily = null;
        Map possibleAssetTypeMatch = new HashMap();

        for (Iterator iter = unmappedTypes.iterator(); iter.hasNext(); ) {
          String unmappedAssetFullTypeName = (String)iter.next();

          boolean userHasNoAccess = false;
          try {
            userHasNoAccess = (!unmappedAssetFullTypeName.contains("*")) && (SecurityUtils.isInvisibleType(ServiceUtils.getItemDescriptor(unmappedAssetFullTypeName, false)));
          }
          catch (RepositoryException ex) {
            throw new FindException("Unable to check security on the asset type:" + unmappedAssetFullTypeName, ex);
          }

          if (userHasNoAccess) {
            continue;
          }

          // Each visible unmapped type is tested against every remembered wildcard type, with the
          // wildcard as the pattern. When several cover it, FilteredTypeMatch.isBetterMatch
          // decides whether a later one replaces the current choice.
          for (Iterator iter1 = configuredGenericAssetTypes.keySet().iterator(); iter1.hasNext(); ) {
            String assetTypeFullTypeName = (String)iter1.next();

            if (isEquivalentAssetType(assetTypeFullTypeName, unmappedAssetFullTypeName))
            {
              if (possibleAssetTypeMatch.containsKey(unmappedAssetFullTypeName)) {
                FilteredTypeMatch existingMatch = (FilteredTypeMatch)possibleAssetTypeMatch.get(unmappedAssetFullTypeName);
                if (existingMatch.isBetterMatch(assetTypeFullTypeName)) {
                  existingMatch.setMatchingAssetType(assetTypeFullTypeName);
                }
              }
              else {
                FilteredTypeMatch matchingType = new FilteredTypeMatch(unmappedAssetFullTypeName);
                matchingType.assetType = unmappedAssetFullTypeName;

                matchingType.setMatchingAssetType(assetTypeFullTypeName);

                possibleAssetTypeMatch.put(unmappedAssetFullTypeName, matchingType);
              }
            }
          }
        }

        if (!possibleAssetTypeMatch.isEmpty())
        {
          Map defaultUnmappedFamilyTypes = null;
          Map<String, AssetFamilyState> unmappedFamilies = null;
          Map unmappedFamilyToAssetTypes = null;

          Set unmappedProcessedAssetTypes = new HashSet();

          // Each matched type gets a searchable state built from its wildcard's settings and is
          // grouped by the wildcard's family. A type already placed, for example as a subtype of
          // an earlier one, is skipped. A type with no chosen match is only logged at debug level.
          for (Iterator iter1 = possibleAssetTypeMatch.keySet().iterator(); iter1.hasNext(); ) {
            String unmappedAssetFullTypeName = (String)iter1.next();

            if (unmappedProcessedAssetTypes.contains(unmappedAssetFullTypeName)) {
              continue;
            }

            FilteredTypeMatch matchedTo = (FilteredTypeMatch)possibleAssetTypeMatch.get(unmappedAssetFullTypeName);
            String matchToAssetType = matchedTo.getMatchingAssetType();

            if (matchToAssetType != null) {
              SearchableTypeState genericAssetType = (SearchableTypeState)configuredGenericAssetTypes.get(matchToAssetType);

              SearchableTypeState unmappedAssetType = null;
              try {
                unmappedAssetType = createSearchableType(unmappedAssetFullTypeName, genericAssetType);
              }
              catch (RepositoryException e) {
                throw new FindException("Unable to create a SearchableType for the unmapped asset type:" + unmappedAssetFullTypeName);
              }

              String matchedToAssetFamilyId = (String)genericAssetTypeToFamilyMap.get(matchToAssetType);

              AssetFamilyState unmappedAssetFamily = null;
              Map unmappedAssetFamilyTypes = null;

              if (matchedToAssetFamilyId != null) {
                if (unmappedFamilies == null) {
                  unmappedFamilies = new HashMap();
                }

                AssetFamilyState unmappedFamily = null;
                if (unmappedFamilies.containsKey(matchedToAssetFamilyId)) {
                  unmappedFamily = unmappedFamilies.get(matchedToAssetFamilyId);
                }

                // The family for unmapped types is built fresh from the configured family's id,
                // display name, flags and site filters, without its result list or types. It can
                // therefore sit in the result beside that family's filtered copy under the same
                // id.
                if (unmappedFamily == null) {
                  AssetFamilyState configuredFamily = (AssetFamilyState)familyIdMap.get(matchedToAssetFamilyId);

                  unmappedFamily = new AssetFamilyState();
                  unmappedFamily.setDefaultQueryTextEnabled(configuredFamily.isDefaultQueryTextEnabled());
                  unmappedFamily.setDefaultSiteFilterId(configuredFamily.getDefaultSiteFilterId());
                  unmappedFamily.setDisplayName(configuredFamily.getDisplayName());
                  unmappedFamily.setFilterAsYouTypeEnabled(configuredFamily.isFilterAsYouTypeEnabled());
                  unmappedFamily.setId(configuredFamily.getId());
                  unmappedFamily.setSiteFilteringEnabled(configuredFamily.isSiteFilteringEnabled());
                  unmappedFamily.setSiteFilters(configuredFamily.getSiteFilters());
                  unmappedFamilies.put(unmappedFamily.getId(), unmappedFamily);
                }

                if (unmappedFamilyToAssetTypes == null) {
                  unmappedFamilyToAssetTypes = new HashMap();
                }

                Map unmappedFamilyAssetTypes = null;
                if (unmappedFamilyToAssetTypes.containsKey(unmappedFamily.getId()))
                {
                  unmappedFamilyAssetTypes = (Map)unmappedFamilyToAssetTypes.get(unmappedFamily.getId());
                } else {
                  unmappedFamilyAssetTypes = new HashMap();
                  unmappedFamilyToAssetTypes.put(unmappedFamily.getId(), unmappedFamilyAssetTypes);
                }

                unmappedAssetFamily = unmappedFamily;
                unmappedAssetFamilyTypes = unmappedFamilyAssetTypes;
              }
              else {
                // fallback family for types whose wildcard match has no family
                if (defaultUnmappedFamily == null) {
                  // Types whose wildcard has no family id go to one shared family with id
                  // "__UNMAPPED_TYPES___" and an empty display name, with query text,
                  // filter-as-you-type and site filtering all on.
                  defaultUnmappedFamily = new AssetFamilyState();

                  defaultUnmappedFamily.setDefaultQueryTextEnabled(true);
                  defaultUnmappedFamily.setFilterAsYouTypeEnabled(true);
                  defaultUnmappedFamily.setSiteFilteringEnabled(true);
                  defaultUnmappedFamily.setDefaultSiteFilterId(null);
                  defaultUnmappedFamily.setDisplayName("");
                  defaultUnmappedFamily.setId("__UNMAPPED_TYPES___");
                }

                if (defaultUnmappedFamilyTypes == null) {
                  defaultUnmappedFamilyTypes = new HashMap();
                }

                if (!defaultUnmappedFamilyTypes.containsKey(unmappedAssetFullTypeName)) {
                  defaultUnmappedFamilyTypes.put(unmappedAssetFullTypeName, unmappedAssetType);
                }

                unmappedAssetFamily = defaultUnmappedFamily;
                unmappedAssetFamilyTypes = defaultUnmappedFamilyTypes;
              }

              if (!unmappedAssetFamilyTypes.containsKey(unmappedAssetFullTypeName)) {
                unmappedAssetFamilyTypes.put(unmappedAssetFullTypeName, unmappedAssetType);
              }

              // The first type placed in a family becomes its default searchable type.
              if (unmappedAssetFamily.getDefaultSearchableTypeId() == null) {
                unmappedAssetFamily.setDefaultSearchableTypeId(unmappedAssetType.getId());
              }

              unmappedProcessedAssetTypes.add(unmappedAssetFullTypeName);
              matchedTo.familyId = unmappedAssetFamily.getId();

              // With includeSubTypes, each subtype not yet placed joins the same family, keyed by
              // its resolved full name. The shared processed set keeps a type from landing in two
              // families.
              if (includeSubTypes) {
                try {
                  List<SearchableTypeState> subTypes = getSubTypes(unmappedAssetType, true);

                  if (subTypes == null) {
                    continue;
                  }

                  for (SearchableTypeState subType : subTypes) {
                    String subTypeFullTypeName = getAssetFullTypeName(subType, true);

                    if (!unmappedProcessedAssetTypes.contains(subTypeFullTypeName)) {
                      unmappedAssetFamilyTypes.put(subTypeFullTypeName, subType);

                      unmappedProcessedAssetTypes.add(subTypeFullTypeName);
                    }
                  }

                } catch (RepositoryException ex) {
                  throw new FindException("Unable to get sub types for the asset type:" + unmappedAssetFullTypeName, ex);
                }
              }
            }
            else {
              if ((pLogger != null) && (pLogger.isLoggingDebug()))
                pLogger.logDebug("No matching asset type found for asset type:" + unmappedAssetFullTypeName);
            }
          }
          // The fallback family is appended only if it received types. Each rebuilt family takes
          // its types from a map's values, so their order is not the order in which they were
          // found.
          if ((defaultUnmappedFamilyTypes != null) && (!defaultUnmappedFamilyTypes.isEmpty()) && (defaultUnmappedFamily != null))
          {
            defaultUnmappedFamily.setSearchableTypes(new ArrayList(defaultUnmappedFamilyTypes.values()));
            filteredFamilies.add(defaultUnmappedFamily);
          }

          // Rebuilt families are appended after all the filtered configured families.
          if ((unmappedFamilies != null) && (!unmappedFamilies.isEmpty()) && (unmappedFamilyToAssetTypes != null) && (!unmappedFamilyToAssetTypes.isEmpty()))
          {
            for (String familyId : unmappedFamilies.keySet()) {
              AssetFamilyState family = unmappedFamilies.get(familyId);
              family.setSearchableTypes(new ArrayList(((Map)unmappedFamilyToAssetTypes.get(familyId)).values()));
              filteredFamilies.add(family);
            }
          }
        }

      }

    }

    // The match map holds only the matches of configured types made in the second pass; the
    // unmapped-type matches are not added to it.
    FilteredAssetFamilies result = new FilteredAssetFamilies();
    result.filteredFamilies = filteredFamilies;
    result.filteredTypeMatch = filteredTypesMatch;

    retValue = result;

    return retValue;
  }

  /**
   * Builds the client configuration from a provider, and a null provider or one without a
   * configuration gives null. Global flags, prompts and the default family id come from the
   * configuration bean. The default criterion, result list, multisite flag and family list come
   * from the provider.
   */
  public static FindConfigurationState convertFindConfigurationToState(String pFindContextId, FindServiceProvider provider)
  {
    if (provider == null) {
      return null;
    }

    FindConfigurationState config = null;
    FindConfiguration cfg = provider.getConfiguration();
    if (cfg != null) {
      config = new FindConfigurationState();

      config.setDefaultQueryTextEnabled(cfg.getEnableDefaultQueryText());
      config.setFilterAsYouTypeEnabled(cfg.getEnableFilterAsYouType());

      config.setDefaultQueryTextPrompt(cfg.getDefaultQueryTextPrompt());
      config.setFilterAsYouTypePrompt(cfg.getFilterAsYouTypePrompt());

      FindCriterionState st = provider.getFindCriterionConfiguration();
      if (st != null) {
        // The provider's criterion becomes the single default criterion, placed at index 0 with
        // ids derived from the context id. For "find1" the parent id is "find1_criteria_0" and the
        // criterion id "find1_criteria_0_criterion_0". The state object returned by the provider
        // is changed in place.
        st.setParentId(pFindContextId + "_criteria_0");
        st.setId(st.getParentId() + "_criterion_0");
        st.setIndex(0);
        List fcscfg = new ArrayList();
        fcscfg.add(st);
        config.setDefaultCriteria(fcscfg);
      }

      ResultListConfigurationState rlCfg = provider.getResultListConfiguration();
      config.setResultListConfiguration(rlCfg);
      config.setMultiSiteSupported(provider.isMultisiteEnabled());
      config.setDefaultAssetFamilyId(cfg.getDefaultAssetFamily());
      List assetFamilies = provider.getSearchableAssetFamilies();
      config.setAssetFamilies(assetFamilies);
    }

    return config;
  }

  /**
   * Combines several configuration states into one. The first supplies the multisite, default
   * query text and filter-as-you-type flags, and after that each merged flag becomes the OR over
   * all configurations. Families from a configuration lacking a feature carry it as false on the
   * family itself. Families without types are skipped and clashing ids are renamed. A default
   * family id is kept only for exactly one configuration, and null is returned for no input or no
   * families. Incoming states and families are modified in place.
   */
  public static MergedFindConfiguration mergeFindConfiguration(Collection<FindConfigurationContext> pConfigs)
  {
    if ((pConfigs == null) || (pConfigs.isEmpty())) {
      return null;
    }

    MergedFindConfiguration mergedConfig = new MergedFindConfiguration();

    boolean first = true;

    String defaultAssetFamilyId = null;

    for (FindConfigurationContext configContext : pConfigs)
    {
      FindConfigurationState state = configContext.getConfiguration();

      boolean forceSiteSupport = false;
      boolean forceDefaultQueryEnabled = false;
      boolean forceFilterAsYouTypeEnabled = false;

      if (first)
      {
        mergedConfig.setMultiSiteSupported(state.isMultiSiteSupported());
        mergedConfig.setDefaultQueryTextEnabled(state.isDefaultQueryTextEnabled());
        mergedConfig.setFilterAsYouTypeEnabled(state.isFilterAsYouTypeEnabled());

        defaultAssetFamilyId = state.getDefaultAssetFamilyId();
      }
      else {
        // When the merged flag is on and this configuration lacks the feature, its families are
        // forced off below. When the merged flag is off and this configuration has it, the
        // families merged so far are switched off before the flag turns on, so each family keeps
        // its own configuration's setting. The same rule repeats for default query text and
        // filter-as-you-type.
        if (mergedConfig.isMultiSiteSupported())
        {
          if (!state.isMultiSiteSupported()) {
            forceSiteSupport = true;
          }
        }
        else if (state.isMultiSiteSupported()) {
          for (AssetFamilyState family : mergedConfig.getAssetFamilies()) {
            family.setSiteFilteringEnabled(false);
          }

          mergedConfig.setMultiSiteSupported(true);
        }

        if (mergedConfig.isDefaultQueryTextEnabled())
        {
          if (!state.isDefaultQueryTextEnabled()) {
            forceDefaultQueryEnabled = true;
          }
        }
        else if (state.isDefaultQueryTextEnabled()) {
          for (AssetFamilyState family : mergedConfig.getAssetFamilies()) {
            family.setDefaultQueryTextEnabled(false);
          }

          mergedConfig.setDefaultQueryTextEnabled(true);
        }

        if (mergedConfig.isFilterAsYouTypeEnabled())
        {
          if (!state.isFilterAsYouTypeEnabled()) {
            forceFilterAsYouTypeEnabled = true;
          }
        }
        else if (state.isFilterAsYouTypeEnabled()) {
          for (AssetFamilyState family : mergedConfig.getAssetFamilies()) {
            family.setFilterAsYouTypeEnabled(false);
          }

          mergedConfig.setFilterAsYouTypeEnabled(true);
        }

      }
      first = false;

      // A configuration with no families still contributes its flags above.
      List<AssetFamilyState> stateFamilies = state.getAssetFamilies();

      if (stateFamilies == null) {
        continue;
      }

      for (AssetFamilyState stateFamily : stateFamilies) {
        List stateFamilyTypes = stateFamily.getSearchableTypes();
        if ((stateFamilyTypes == null) || (stateFamilyTypes.isEmpty())) {
          continue;
        }

        // rename a family whose id is already taken by an earlier configuration
        if (mergedConfig.containsFamily(stateFamily.getId()))
        {
          // Suffixes are tried from 1 upward until one is free: if "media" and "media_1" are
          // taken, an incoming "media" becomes "media_2". The configuration's default family id
          // follows the rename.
          int idx = 1;

          String newFamilyId = null;

          do
          {
            newFamilyId = stateFamily.getId() + "_" + Integer.toString(idx++);
          }
          while (mergedConfig.containsFamily(newFamilyId));

          if (stateFamily.getId().equals(state.getDefaultAssetFamilyId())) {
            state.setDefaultAssetFamilyId(newFamilyId);
          }
          stateFamily.setId(newFamilyId);
        }

        // The forced values come from this configuration, and they are false in each forcing case.
        if (forceSiteSupport) {
          stateFamily.setSiteFilteringEnabled(state.isMultiSiteSupported());
        }

        if (forceDefaultQueryEnabled) {
          stateFamily.setDefaultQueryTextEnabled(state.isDefaultQueryTextEnabled());
        }

        if (forceFilterAsYouTypeEnabled) {
          stateFamily.setFilterAsYouTypeEnabled(state.isFilterAsYouTypeEnabled());
        }

        // addFamily stores the family together with the context it came from.
        mergedConfig.addFamily(stateFamily, configContext);
      }

    }

    // With more than one configuration, no default family is chosen.
    if (pConfigs.size() == 1) {
      mergedConfig.setDefaultAssetFamilyId(defaultAssetFamilyId);
    }

    // An empty merge yields null rather than a configuration without families.
    if (mergedConfig.getAssetFamilies().isEmpty()) {
      return null;
    }

    return mergedConfig;
  }

  /**
   * Reads the repository path and item type from the state; a null state gives pDefault.
   */
  public static boolean isSiteFilteringSupported(MultiBundleFormatter pMultiBundleFormatter, SearchableTypeState pState, boolean pDefault)
  {
    if (pState == null) {
      return pDefault;
    }

    return isSiteFilteringSupported(pMultiBundleFormatter, pState.getRepositoryPath(), pState.getRepositoryItemType(), pDefault);
  }

  /**
   * Splits the full type name into repository and item type; a blank name gives pDefault.
   */
  public static boolean isSiteFilteringSupported(MultiBundleFormatter pMultiBundleFormatter, String pAssetFullTypeName, boolean pDefault)
  {
    if (StringUtils.isBlank(pAssetFullTypeName)) {
      return pDefault;
    }

    String rep = ServiceUtils.getContainerPathFromFullType(pAssetFullTypeName);
    String type = ServiceUtils.getTypeFromFullType(pAssetFullTypeName);

    return isSiteFilteringSupported(pMultiBundleFormatter, rep, type, pDefault);
  }

  /**
   * Site filtering is supported when the item descriptor has context membership enabled. pDefault
   * is returned for blank or wildcard parts, for a missing descriptor, and when the lookup throws
   * RepositoryException. The exception is logged through the formatter only if one is given and
   * error logging is on.
   */
  public static boolean isSiteFilteringSupported(MultiBundleFormatter pMultiBundleFormatter, String pRepository, String pItemType, boolean pDefault)
  {
    if ((StringUtils.isBlank(pRepository)) || (StringUtils.isBlank(pItemType))) {
      return pDefault;
    }

    if ((pRepository.contains("*")) || (pItemType.contains("*"))) {
      return pDefault;
    }

    try
    {
      RepositoryItemDescriptor desc = ServiceUtils.getItemDescriptor(pRepository, pItemType, true);
      if (desc == null) {
        return pDefault;
      }

      return desc.isContextMembershipEnabled();
    }
    catch (RepositoryException e)
    {
      if ((pMultiBundleFormatter != null) && (pMultiBundleFormatter.isLoggingError())) {
        pMultiBundleFormatter.logError(e);
      }

      return pDefault;
    }
  }
}
