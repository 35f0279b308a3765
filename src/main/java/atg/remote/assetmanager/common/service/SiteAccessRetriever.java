package atg.remote.assetmanager.common.service;

import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.service.asset.AssetWrapper;

/**
 * Determines access rights for items and assets based on site access
 * when multisite is enabled.
 */
public class SiteAccessRetriever extends GenericService implements AccessRetriever, AccessRetrieverBypass  {

    /**
     * Class version insert.
     */
    public static String CLASS_VERSION =
        "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/SiteAccessRetriever.java#4 $$Change: 1179550 $";

    /**
     * False by default, so standard asset security still applies after this retriever unless the
     * bypass is configured.
     */
    private boolean mBypassSecuredRepositoryAccess = false;

    @Override
    public boolean isReadonlyAsset(AssetWrapper pWrapper) {
        // An asset with no backing item reaches the null check in isReadonlyItem and is treated as
        // editable.
        return (isReadonlyItem(ServiceUtils.getAssetRepositoryItem(pWrapper)));
    }

    @Override
    public boolean isReadonlyItem(RepositoryItem pRepositoryItem) {

        // With multisite disabled this retriever never restricts anything.
        if (!isMultisiteEnabled()) {
           return false;
        }
        if (pRepositoryItem == null) {
            return false;
        }
        AssetManagerSiteAccessInfo siteAccessInfo = getAssetManagerSiteAccessInfo();
        if (siteAccessInfo != null) {
            // Site access is looked up by the item's repository id. Without site access info the
            // item is treated as editable.
            return (siteAccessInfo.isReadOnlySite(pRepositoryItem.getRepositoryId()));
        }
        return false;
    }

    @Override
    public boolean isInvisibleAsset(AssetWrapper pAsset) {
        return (isInvisibleItem(ServiceUtils.getAssetRepositoryItem(pAsset)));
    }

    @Override
    public boolean isInvisibleItem(RepositoryItem pRepositoryItem) {

        if (!isMultisiteEnabled()) {
           return false;
        }
        if (pRepositoryItem == null) {
            return false;
        }
        AssetManagerSiteAccessInfo siteAccessInfo = getAssetManagerSiteAccessInfo();
        if (siteAccessInfo != null) {
            // Uses the same lookup as isReadonlyItem, but against the invisible-site list.
            return (siteAccessInfo.isInvisibleSite(pRepositoryItem.getRepositoryId()));
        }
        return false;
    }

    /**
     * Returning true means this retriever never vetoes deletion. SecurityUtils then goes on to the
     * bypass check and standard security.
     */
    @Override
    public boolean isDeletableAsset(AssetWrapper pAssetWrapper) {
        // TODO: Cart and project status is not tested here.
        return true;
    }

    @Override
    public boolean isDuplicatableAsset(AssetWrapper pAssetWrapper) {
        return true;
    }

    /**
     * Property checks are neutral, so SecurityUtils always falls through to standard property
     * security.
     */
    @Override
    public boolean isInvisibleProperty(AssetWrapper pAssetWrapper, String pPropName) {
        return false;
    }

    @Override
    public boolean isInvisibleProperty(RepositoryItemDescriptor pItemDescriptor, String pPropName) {
        return false;
    }

    @Override
    public boolean isReadonlyProperty(AssetWrapper pAssetWrapper, String pPropName) {
        return false;
    }

    @Override
    public boolean isReadonlyProperty(RepositoryItemDescriptor pDescriptor, String pPropName) {
        return false;
    }

    /**
     * Returns the AssetManagerSiteAccessInfo object for the current session.
     * @return The AssetManagerSiteAccessInfo object.
     */
    protected AssetManagerSiteAccessInfo getAssetManagerSiteAccessInfo() {
        return ServiceUtils.getAssetManagerSiteAccessInfo();
    }

    /**
     * Returns true if multisite is enabled. This is a convenience method
     * to call ServiceUtils.isMultisiteEnabled().
     * @return True if multisite is enabled, false if not.
     */
    protected boolean isMultisiteEnabled() {
        if (ServiceUtils.isMultisiteEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * @return The local value of the bypassSecuredRepositoryAccess property.
     * @see AccessRetrieverBypass#getBypassSecuredRepositoryAccess()
     */
    @Override
    public boolean getBypassSecuredRepositoryAccess() {
        return mBypassSecuredRepositoryAccess;
    }

    /**
     * Set the local value of the bypassSecuredRepositoryAccess property.
     * @param pBypassSecuredRepositoryAccess True to bypass the standard secured repository access checks.
     * @see AccessRetrieverBypass#setBypassSecuredRepositoryAccess(boolean)
     */
    @Override
    public void setBypassSecuredRepositoryAccess(boolean pBypassSecuredRepositoryAccess) {
       mBypassSecuredRepositoryAccess = pBypassSecuredRepositoryAccess;
    }

}
