/*
 * Satisfies the asset navigator manager contract for the find toolbar by passing the two type
 * queries on to the FindContext it is given. Every other method answers with null or refuses the
 * call. Callers must pass a FindContext as the toolbar context. They must not ask for fully
 * qualified types or the icon registry, which throw UnsupportedOperationException.
 */
package atg.remote.assetmanager.find.service;

import atg.remote.assetmanager.selector.service.AssetNavigatorException;
import atg.remote.assetmanager.selector.service.AssetNavigatorManager;
import atg.remote.assetmanager.selector.service.DragAndDropInfoProvider;
import atg.remote.assetmanager.toolbar.model.CreatableTypeState;
import atg.remote.assetmanager.toolbar.service.ToolbarContingentContext;
import atg.web.service.IconRegistry;

import java.util.Collection;
import java.util.List;

@SuppressWarnings("unchecked")
public class DummyFindToolbarContigent implements AssetNavigatorManager {

	/** revision control id */
	public static String CLASS_VERSION="$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/service/DummyFindToolbarContigent.java#4 $$Change: 1179550 $";

	/**
	 * return the creatable types held by the find context
	 * 
	 * @param pContext
	 * @return
	 */
	public List<CreatableTypeState> getCreatableAssetTypes(
			ToolbarContingentContext pContext) {
		// The cast requires pContext to be a FindContext, so any other context type fails here
		// with ClassCastException.
		return ((FindContext) pContext).getCreatableAssetTypes();
	}

	/**
	 * @return always null
	 */
	public String getSpecialContext(ToolbarContingentContext pContext) {
		return null;
	}

	/**
	 * @return always null
	 */
	public String getTaxonomy(ToolbarContingentContext pContext) {
		return null;
	}

	public Collection<String> getAllTypes(ToolbarContingentContext pContext) {
		// Uses the same cast as getCreatableAssetTypes, so only a FindContext works here.
		return ((FindContext) pContext).getAllTypes();
	}

	public Collection<String> getFullyQualifiedTypes()
			throws AssetNavigatorException {
		throw new UnsupportedOperationException();
	}

	public IconRegistry getIconRegistry() {
		throw new UnsupportedOperationException();
	}

	public DragAndDropInfoProvider getDragAndDropInfoProvider() {
		return null;
	}

}
