package atg.remote.assetmanager.common.service;

import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.security.AccessRight;
import atg.security.StandardAccessRights;
import atg.service.asset.AssetSecurityUtils;
import atg.service.asset.AssetWrapper;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class has central utilities for different parts of the editor to
 * get such things as site information boiled into the base asset access rights.
 */
public class SecurityUtils {

    /**
     * Class version insert.
     */
    public static final String CLASS_VERSION =
	"$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/common/service/SecurityUtils.java#4 $$Change: 1179550 $";

    /**
     * @return The registry of non-editable types and repositories only from the Nucleus component.
     */
    public static TypeAndRepositoryRegistry getNonEditableRegistry() {
	// The component is looked up on the current request each time this is called, not held in a
	// field. With no request in scope, null is returned. Every caller below checks the
	// result for null before using it.
	DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
	if (request == null) {
	    return null;
	}
	return (TypeAndRepositoryRegistry)request.resolveName(
		"/atg/remote/assetmanager/editor/service/NonEditableRegistry");
    }

    /**
     * An asset is readonly if its data is not editable, if it is in the non-editable
     * registry, if an associated custom access retriever marks it as readonly, or,
     * unless the access retriever bypasses secured repository access, if the standard
     * asset security marks it as readonly.
     * @param pAssetWrapper The asset wrapper to check if it is readonly or not.
     * @return True if readonly, false if not.
     */
    public static boolean isReadonlyAsset(AssetWrapper pAssetWrapper) {
	// The checks go from broad to specific, and the first one that marks the asset readonly wins.
	// In multi-edit mode the data-editable test is skipped entirely.
	if (!ServiceUtils.isMultiEdit() && !ServiceUtils.isDataEditable(ServiceUtils.getAssetRepositoryItem(pAssetWrapper))) {
	    return true;
	}

	// A registry that does not resolve is treated as an empty registry, so nothing is excluded by
	// it.
	TypeAndRepositoryRegistry nonEditableRegistry = getNonEditableRegistry();
	if (nonEditableRegistry != null && nonEditableRegistry.isInRegistry(pAssetWrapper)) {
	    return true;
	}

	// A null retriever means no custom rules apply to this asset. In that case only the registry
	// and standard security decide.
	AccessRetriever accessRetriever = AccessRetrieverRegistry.getAccessRetriever(pAssetWrapper);
	if (accessRetriever != null && accessRetriever.isReadonlyAsset(pAssetWrapper)) {
	    return true;
	}

	// If bypass is there, and bypass is enabled, stop the security check by this point.
	if (bypassSecuredRepositoryAccess(accessRetriever)) {
            // The bypass is checked only after the retriever has had its chance to return true. A
            // bypassing retriever can still make the asset readonly, but every other outcome
            // becomes editable without consulting AssetSecurityUtils.
            return false;
        }

	// This line is reached only when no retriever is registered or the retriever does not bypass.
	// Standard asset security then has the final say.
	return AssetSecurityUtils.isReadonlyAsset(pAssetWrapper);
    }

    /**
     * Determine if a repository item is readonly.
     * @param pRepositoryItem The item to test.
     * @return True if readonly, false if not.
     */
    public static boolean isReadonlyItem(RepositoryItem pRepositoryItem) {
	// Same sequence as isReadonlyAsset but for a raw item. Keep the two in step when changing
	// either one.
	if (!ServiceUtils.isMultiEdit() && !ServiceUtils.isDataEditable(pRepositoryItem)) {
	    return true;
	}

	TypeAndRepositoryRegistry nonEditableRegistry = getNonEditableRegistry();
	if (nonEditableRegistry != null && nonEditableRegistry.isInRegistry(pRepositoryItem)) {
	    return true;
	}

	AccessRetriever accessRetriever = AccessRetrieverRegistry.getAccessRetriever(pRepositoryItem);
	if (accessRetriever != null && accessRetriever.isReadonlyItem(pRepositoryItem)) {
	    return true;
	}

	// If bypass is there, and bypass is enabled, stop the security check by this point.
	if (bypassSecuredRepositoryAccess(accessRetriever)) {
	    return false;
	}

	return AssetSecurityUtils.isReadonlyItem(pRepositoryItem);
    }

    /**
     * Determines if a repository item is invisible.
     * @param pRepositoryItem The item to test.
     * @return True if invisible, false if not.
     */
    public static boolean isInvisibleItem(RepositoryItem pRepositoryItem) {
	// Visibility ignores data editability and the non-editable registry. Only the retriever and
	// standard security can hide an item.
	AccessRetriever accessRetriever = AccessRetrieverRegistry.getAccessRetriever(pRepositoryItem);
	if (accessRetriever != null && accessRetriever.isInvisibleItem(pRepositoryItem)) {
	    return true;
	}

	// If bypass is there, and bypass is enabled, stop the security check by this point.
	if (bypassSecuredRepositoryAccess(accessRetriever)) {
            return false;
        }

	return AssetSecurityUtils.isInvisibleItem(pRepositoryItem);
    }

    /**
     * Determines if an asset is invisible.
     * @param pAssetWrapper The asset wrapper to check if it is invisible or not.
     * @return True if the asset is invisible, false if not.
     */
    public static boolean isInvisibleAsset(AssetWrapper pAssetWrapper) {
	AccessRetriever accessRetriever = AccessRetrieverRegistry.getAccessRetriever(pAssetWrapper);
	if (accessRetriever != null && accessRetriever.isInvisibleAsset(pAssetWrapper)) {
	    return true;
	}

	// If bypass is there, and bypass is enabled, stop the security check by this point.
	if (bypassSecuredRepositoryAccess(accessRetriever)) {
            return false;
        }

	return AssetSecurityUtils.isInvisibleAsset(pAssetWrapper);
    }

    /**
     * Returns true if the item is listable.
     * @param pRepositoryItem Determine if this is listable or not.
     * @return True if listable, false if not.
     * @see atg.remote.assetmanager.common.service.AccessRetriever
     */
    public static boolean isListableItem(RepositoryItem pRepositoryItem) {
	// If bypass is there, and bypass is enabled, stop the security check by this point.
	AccessRetriever accessRetriever = AccessRetrieverRegistry.getAccessRetriever(pRepositoryItem);
        // The retriever is never asked about listability. With the bypass on, every item is
        // listable. Otherwise standard security alone decides.
        if (bypassSecuredRepositoryAccess(accessRetriever)) {
            return true;
        }

	return AssetSecurityUtils.isListableItem(pRepositoryItem);
    }

    /**
     * Returns true if the asset is listable.
     * @param pAssetWrapper Determine the item this asset maps to and if
     * that item is listable.
     * @return True if listable, false if not.
     */
    public static boolean isListableAsset(AssetWrapper pAssetWrapper) {
	// If bypass is there, and bypass is enabled, stop the security check by this point.
	AccessRetriever accessRetriever = AccessRetrieverRegistry.getAccessRetriever(pAssetWrapper);
        if (bypassSecuredRepositoryAccess(accessRetriever)) {
            return true;
        }

	return AssetSecurityUtils.isListableAsset(pAssetWrapper);
    }

    /**
     * Determines if the item descriptor is invisible.
     * @param pItemDesc Check this descriptor to see if it's invisible
     * or not.
     * @return True if it is invisible, false if not.
     */
    public static boolean isInvisibleType(RepositoryItemDescriptor pItemDesc) {
	// Type visibility skips the retriever, the registry and the multi-edit test, and relies only
	// on standard security.
	return AssetSecurityUtils.isInvisibleType(pItemDesc);
    }

    /**
     * Determines if the item descriptor is readonly.
     * @param pItemDesc Check this descriptor to see if it's readonly
     * or not.
     * @return True if it is readonly, false if not.
     */
    public static boolean isReadonlyType(RepositoryItemDescriptor pItemDesc) {
	// The type name is wrapped in a one-element list so the repository-plus-type-list form of
	// isDataEditable can be used. For example, a descriptor named "x" becomes ["x"].
	List<String> itemType = new ArrayList<String>();
	itemType.add(pItemDesc.getItemDescriptorName());

	if (!ServiceUtils.isMultiEdit() && !ServiceUtils.isDataEditable(pItemDesc.getRepository(), itemType)) {
	    return true;
	}

	TypeAndRepositoryRegistry nonEditableRegistry = getNonEditableRegistry();
	if (nonEditableRegistry != null && nonEditableRegistry.isInRegistry(pItemDesc)) {
	    return true;
	}

	// Types have no retriever step. Only data editability, the registry and standard security
	// apply.
	return AssetSecurityUtils.isReadonlyType(pItemDesc);
    }

    /**
     * Determines if an item of the descriptor can be created.
     * @param pItemDesc The item's type (and its parent repository) to check.
     * @return True if it can be created, false if not.
     */
    public static boolean isCreatableType(RepositoryItemDescriptor pItemDesc) {
	List<String> itemType = new ArrayList<String>();
	itemType.add(pItemDesc.getItemDescriptorName());

	// Same gates as isReadonlyType, but with the opposite sense: a failing gate returns false,
	// meaning not creatable.
	if (!ServiceUtils.isMultiEdit() && !ServiceUtils.isDataEditable(pItemDesc.getRepository(), itemType)) {
	    return false;
	}

	TypeAndRepositoryRegistry nonEditableRegistry = getNonEditableRegistry();
	if (nonEditableRegistry != null && nonEditableRegistry.isInRegistry(pItemDesc)) {
	    return false;
	}

	return AssetSecurityUtils.isCreatableType(pItemDesc);
    }

    /**
     * Determines if an asset can be deleted.
     * @param pAssetWrapper The asset to check.
     * @return True if it can be deleted, false if not.
     */
    public static boolean isDeletableAsset(AssetWrapper pAssetWrapper) {
	// A permission check, so a failing gate returns false. Compare isReadonlyAsset, where a
	// failing gate returns true.
	if (!ServiceUtils.isMultiEdit() && !ServiceUtils.isDataEditable(ServiceUtils.getAssetRepositoryItem(pAssetWrapper))) {
	    return false;
	}

	TypeAndRepositoryRegistry nonEditableRegistry = getNonEditableRegistry();
	if (nonEditableRegistry != null && nonEditableRegistry.isInRegistry(pAssetWrapper)) {
	    return false;
	}

	AccessRetriever accessRetriever = AccessRetrieverRegistry.getAccessRetriever(pAssetWrapper);
	// Here the retriever vetoes by returning false, the opposite of the readonly checks where it
	// restricts by returning true.
	if (accessRetriever != null && !accessRetriever.isDeletableAsset(pAssetWrapper)) {
	    return false;
	}

	// If bypass is there, and bypass is enabled, stop the security check by this point.
	if (bypassSecuredRepositoryAccess(accessRetriever)) {
            // With the bypass on, passing the retriever is enough and
            // AssetSecurityUtils.isDeletableAsset is not consulted.
            return true;
        }

	return AssetSecurityUtils.isDeletableAsset(pAssetWrapper);
    }

    /**
     * Determines if the item descriptor allows for an asset to be deleted.
     * @param pItemDesc The item's type (and its parent repository) to check.
     * @return True if you can delete an asset, false if not.
     */
    public static boolean isDeletableType(RepositoryItemDescriptor pItemDesc) {
	List<String> itemType = new ArrayList<String>();
	itemType.add(pItemDesc.getItemDescriptorName());

	if (!ServiceUtils.isMultiEdit() && !ServiceUtils.isDataEditable(pItemDesc.getRepository(), itemType)) {
	    return false;
	}

	TypeAndRepositoryRegistry nonEditableRegistry = getNonEditableRegistry();
	if (nonEditableRegistry != null && nonEditableRegistry.isInRegistry(pItemDesc)) {
	    return false;
	}

	return AssetSecurityUtils.isDeletableType(pItemDesc);
    }

    /**
     * Determines if an asset can be duplicated.
     * @param pAssetWrapper The asset to check.
     * @return True if it can be duplicated, false if not.
     */
    public static boolean isDuplicatableAsset(AssetWrapper pAssetWrapper) {
	if (!ServiceUtils.isMultiEdit() && !ServiceUtils.isDataEditable(ServiceUtils.getAssetRepositoryItem(pAssetWrapper))) {
	    return false;
	}

	TypeAndRepositoryRegistry nonEditableRegistry = getNonEditableRegistry();
	if (nonEditableRegistry != null && nonEditableRegistry.isInRegistry(pAssetWrapper)) {
	    return false;
	}

	AccessRetriever accessRetriever = AccessRetrieverRegistry.getAccessRetriever(pAssetWrapper);
	// Same veto-then-bypass order as isDeletableAsset. A retriever returning false stops the check
	// before the bypass is looked at.
	if (accessRetriever != null && !accessRetriever.isDuplicatableAsset(pAssetWrapper)) {
	    return false;
	}

	// If bypass is there, and bypass is enabled, stop the security check by this point.
	if (bypassSecuredRepositoryAccess(accessRetriever)) {
            return true;
        }

	return AssetSecurityUtils.isDuplicatableAsset(pAssetWrapper);
    }

    /**
     * Returns true if the property is invisible. The access retriever
     * is checked first, then the standard asset security.
     * @param pAssetWrapper The asset wrapper.
     * @param pPropName The property name.
     * @return True if it is invisible, false if not.
     */
    public static boolean isInvisibleProperty(AssetWrapper pAssetWrapper, String pPropName) {
	// Property checks have no bypass step. Unless the retriever reports the property invisible,
	// standard security is always consulted.
	AccessRetriever accessRetriever = AccessRetrieverRegistry.getAccessRetriever(pAssetWrapper);
	if (accessRetriever != null && accessRetriever.isInvisibleProperty(pAssetWrapper, pPropName)) {
	    return true;
	}

	return AssetSecurityUtils.isInvisibleProperty(pAssetWrapper, pPropName);
    }

    /**
     * Returns true if the property is invisible. The access retriever
     * is checked first, then the standard asset security.
     * @param pItemDescriptor The item descriptor.
     * @param pPropName The property name.
     * @return True if it is invisible, false if not.
     */
    public static boolean isInvisibleProperty(RepositoryItemDescriptor pItemDescriptor, String pPropName) {
	AccessRetriever accessRetriever = AccessRetrieverRegistry.getAccessRetriever(pItemDescriptor);
	if (accessRetriever != null && accessRetriever.isInvisibleProperty(pItemDescriptor, pPropName)) {
	    return true;
	}

	return AssetSecurityUtils.isInvisibleProperty(pItemDescriptor, pPropName);
    }

    /**
     * Returns true if the property is readonly.
     * Does both the basic security check plus a test based on property metadata.
     * @param pAssetWrapper The asset wrapper.
     * @param pPropName The property name.
     * @return True if it is readonly, false if not.
     */
    public static boolean isReadonlyProperty(AssetWrapper pAssetWrapper, String pPropName) {
	// Attribute metadata is checked first and short-circuits. Either test on its own is enough to
	// make the property readonly.
	return (isReadonlyPropertyByAttributesOnly(pAssetWrapper, pPropName) ||
		isReadonlyPropertyBySecurityOnly(pAssetWrapper, pPropName));
    }

    /**
     * Returns true if the property is readonly. Does only the basic security
     * related check, not the test based on property metadata.
     * Overall use via Site access security is done on top of any individual property
     * security so if either prevents editing then it cannot
     * be edited.
     * @param pAssetWrapper The asset wrapper.
     * @param pPropName The property name.
     * @return True if it is readonly, false if not.
     */
    public static boolean isReadonlyPropertyBySecurityOnly(AssetWrapper pAssetWrapper, String pPropName) {
	// No bypass step here either. The retriever can only add restrictions on top of standard
	// security, never remove them.
	AccessRetriever accessRetriever = AccessRetrieverRegistry.getAccessRetriever(pAssetWrapper);
	if (accessRetriever != null && accessRetriever.isReadonlyProperty(pAssetWrapper, pPropName)) {
	    return true;
	}

	return AssetSecurityUtils.isReadonlyPropertyBySecurityOnly(pAssetWrapper, pPropName);
    }

    /**
     * Returns true if the property is readonly. Does only the basic security
     * related check, not the test based on property metadata.
     * Overall use via Site access security is done on top of any individual property
     * security so if either prevents editing then it cannot
     * be edited.
     * @param pItemDesc The item descriptor for the property.
     * @param pPropName The property name.
     * @return True if it is readonly, false if not.
     */
    public static boolean isReadonlyPropertyBySecurityOnly(RepositoryItemDescriptor pItemDesc, String pPropName) {
	AccessRetriever accessRetriever = AccessRetrieverRegistry.getAccessRetriever(pItemDesc);
	if (accessRetriever != null && accessRetriever.isReadonlyProperty(pItemDesc, pPropName)) {
	    return true;
	}

	return AssetSecurityUtils.isReadonlyPropertyBySecurityOnly(pItemDesc, pPropName);
    }

    /**
     * Returns true if the given asset's property should be readonly based on
     * attributes in the property definition.
     * @param pAssetWrapper The asset wrapper to check.
     * @param pPropName The property name to check.
     * @return True if property should be read only, false if not.
     */
    public static boolean isReadonlyPropertyByAttributesOnly(AssetWrapper pAssetWrapper, String pPropName) {
        return  AssetSecurityUtils.isReadonlyPropertyByAttributesOnly(pAssetWrapper, pPropName);
    }

    /**
     * Returns true if the given item descriptor's property should be readonly based on
     * attributes in the property definition.
     * @param pItemDesc The item descriptor for the property.
     * @param pPropName The property name to check.
     * @return True if property should be read only, false if not.
     */
    public static boolean isReadonlyPropertyByAttributesOnly(RepositoryItemDescriptor pItemDesc, String pPropName) {
	return AssetSecurityUtils.isReadonlyPropertyByAttributesOnly(pItemDesc, pPropName);
    }

    /**
     * Returns the value of AccessRetrieverBypass.getBypassSecuredRepositoryAccess().
     * Tests whether the given AccessRetriever is implementing AccessRetrieverBypass
     * to determine the return value defaulting to false.
     * @param pAccessRetriever The AccessRetriever to check.
     * @return True if not to consider AssetSecurityUtils but instead just rely on
     * the AccessRetriever as the final say.
     * Defaults to false - standard asset security is considered - if the parameter is null
     * or if the AccessRetriever does not implement AccessRetrieverBypass.
     * @see AccessRetrieverBypass
     */
    static boolean bypassSecuredRepositoryAccess(AccessRetriever pAccessRetriever) {
        // Only retrievers that also implement AccessRetrieverBypass can bypass. Any other
        // retriever, or null, yields false, so standard security stays in play.
        if (pAccessRetriever != null && pAccessRetriever instanceof AccessRetrieverBypass)  {
            return(((AccessRetrieverBypass)pAccessRetriever).getBypassSecuredRepositoryAccess());
        }
        return false;
    }

    /**
     * Returns the "highest" access right this user has for a certain item.
     * The base assumption is that standard write access is the highest though other
     * higher rights can be added. Examples of rights in order are List, Read, Write.
     * The higher right implies lower rights. If the item is not editable
     * but still listable then READ can be returned. If it's invisible but listable
     * then LIST can be returned. Any specialized rights or rights higher than Write
     * will not be returned because this method has no clear way of determining
     * that they exist. Null can be returned in the case that the user can't do anything.
     * @param pRepositoryItem The item to check.
     * @return The maximum available access right.
     */
    public static AccessRight getItemMaxAvailableAccessRight(RepositoryItem pRepositoryItem) {
        // Rights are tested from lowest to highest: listable, then visible, then editable. For
        // example, a listable, visible, readonly item gets READ. An item that is not listable gets
        // null whatever its other flags are. Each nested call looks the retriever up again.
        if (isListableItem(pRepositoryItem)) {
            if (!isInvisibleItem(pRepositoryItem)) {
                if (!isReadonlyItem(pRepositoryItem)) {
                    return StandardAccessRights.WRITE;
                } else {
                    return StandardAccessRights.READ;
                }
            } // Listable but somehow invisible. Return the list access right.
            else {
                return StandardAccessRights.LIST;
            }
        }
        return null;
    }

    /**
     * Simple String-case wrapper for getItemMaxAvailableAccessRight(RepositoryItem).
     * @param pRepositoryItem The item to check.
     * @return The maximum available access right by name.
     */
    public static String getItemMaxAvailableAccessRightName(RepositoryItem pRepositoryItem) {
        // A null right (no access at all) is passed through as a null name rather than an empty
        // string.
        AccessRight accessRight = getItemMaxAvailableAccessRight(pRepositoryItem);
        if (accessRight != null) {
            return accessRight.getName();
        }
        return null;
    }

    /**
     * Returns the "highest" access right this user has for a certain asset.
     * The base assumption is that standard write access is the highest though other
     * higher rights can be added. Examples of rights in order are List, Read, Write.
     * The higher right implies lower rights. If the asset is not editable
     * but still listable then READ can be returned. If it's invisible but listable
     * then LIST can be returned. Any specialized rights or rights higher than Write
     * will not be returned because this method has no clear way of determining
     * that they exist. Null can be returned in the case that the user can't do anything.
     * @param pAssetWrapper The asset to check.
     * @return The maximum available access right.
     */
    public static AccessRight getAssetMaxAvailableAccessRight(AssetWrapper pAssetWrapper) {
        // Same ladder as getItemMaxAvailableAccessRight, but it uses the asset checks, which also
        // apply the asset's own retriever methods.
        if (isListableAsset(pAssetWrapper)) {
            if (!isInvisibleAsset(pAssetWrapper)) {
                if (!isReadonlyAsset(pAssetWrapper)) {
                    return StandardAccessRights.WRITE;
                } else {
                    return StandardAccessRights.READ;
                }
            } // Listable but somehow invisible. Return the list access right.
            else {
                return StandardAccessRights.LIST;
            }
        }
        return null;
    }

    /**
     * Simple String-case wrapper for getAssetMaxAvailableAccessRight(AssetWrapper).
     * @param pAssetWrapper The asset to check.
     * @return The maximum available access right by name.
     */
    public static String getAssetMaxAvailableAccessRightName(AssetWrapper pAssetWrapper) {
        AccessRight accessRight = getAssetMaxAvailableAccessRight(pAssetWrapper);
        if (accessRight != null) {
            return accessRight.getName();
        }
        return null;
    }

    /**
     * Gets the session info object for the current session. The properties of this
     * class will change for every session making it important to get an instance of it
     * at the time of use. To do so, it is necessary to use ServletUtil and the current
     * request instead of some kind of injected property.
     * @return The session info object for this session, or null if there is no current request.
     */
    public static SessionInfo getSessionInfo() {
	// Returns null outside a request, for example on a background thread. Callers must handle that
	// case.
	DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
	SessionInfo sessionInfo = null;
	if (request != null) {
	    sessionInfo = (SessionInfo)request.resolveName(
		    SessionInfo.SESSION_INFO_PATH);
	}
	return sessionInfo;
    }
}
