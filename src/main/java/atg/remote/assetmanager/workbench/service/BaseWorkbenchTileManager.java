/*
 * Works out which normalized child types may be dropped onto a workbench drop target. If a
 * drag-and-drop info provider is set, the target's normalized type, taken from its URI, is passed
 * to that provider. Otherwise the child types come from WorkbenchUtils. The SimpleAsset overload
 * first resolves the asset URI to an AssetWrapper and then calls the wrapper overload. Browse and
 * resolver failures are rethrown as WorkbenchException.
 */
package atg.remote.assetmanager.workbench.service;

import atg.nucleus.GenericService;
import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.common.model.SimpleAsset;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.selector.service.DragAndDropInfoProvider;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetWrapper;

import java.util.Collection;
import java.util.Collections;

/**
 * An abstract base class that simplifies the development of workbench tile managers. 
 */
public abstract class BaseWorkbenchTileManager extends GenericService 
	implements WorkbenchTileManager {
	
    public static String CLASS_VERSION =
    	"$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/workbench/service/BaseWorkbenchTileManager.java#4 $$Change: 1179550 $";


    /**
     * Optional collaborator; while it is null, drop types come from WorkbenchUtils instead.
     */
    private DragAndDropInfoProvider mDragAndDropInfoProvider;

    public DragAndDropInfoProvider getDragAndDropInfoProvider() {
        return mDragAndDropInfoProvider;
    }

    public void setDragAndDropInfoProvider(DragAndDropInfoProvider pDragAndDropInfoProvider) {
        mDragAndDropInfoProvider = pDragAndDropInfoProvider;
    }

    @Override
    public Collection<String> getPossibleDropTypes(AssetWrapper pDropTarget) throws WorkbenchException {
    	if(getDragAndDropInfoProvider() == null){
    		// A null target gives an empty list here rather than a lookup.
    		return pDropTarget == null ? Collections.<String> emptyList() : WorkbenchUtils.getPossibleChildTypes(pDropTarget);
    	}
    	// The provider is asked by type alone, so every asset of one type gets the same drop
    	// types.
    	String type = ServiceUtils.getNormalizedTypeFromURI(pDropTarget.geturi());
    	try {
			return getDragAndDropInfoProvider().getPossibleChildDropTypes(type);
		} catch (BrowseException e) {
			throw new WorkbenchException(e);
		}
    }   	

	/**
	 * Gets the possible child types that can added to the drop target.
	 * 
	 * @param pDropTarget The desired drop target
	 * @return a Collection of strings representing normalized type names.
	 */
    protected Collection<String> getPossibleDropTypes(SimpleAsset pDropTarget) throws WorkbenchException {
    	try {
			return getPossibleDropTypes(ServiceUtils.getAsset(pDropTarget.getAssetURI()));
		} catch (AssetResolverException e) {
			throw new WorkbenchException(e);
		}
    }
}
