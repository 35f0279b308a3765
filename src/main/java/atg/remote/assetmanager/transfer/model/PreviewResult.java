package atg.remote.assetmanager.transfer.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents the result of a preview: an asset type and the list of
 * assets previewed for it.
 */
public class PreviewResult {
	
	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/PreviewResult.java#4 $$Change: 1179550 $";
	
	private String mAssetType;
	
	public String getAssetType() {
		return mAssetType;
	}

	public void setAssetType(String assetType) {
		this.mAssetType = assetType;
	}

	private List<AssetExport> mAssets = new ArrayList<AssetExport>();

	public List<AssetExport> getAssets() {
		// Callers get a read-only view; changes must go through setAssets, addAsset or addAssets.
		return Collections.unmodifiableList(mAssets);
	}

	/**
	 * Copies the entries, so later changes to the caller's list do not show here. A null argument
	 * just empties the assets.
	 */
	public void setAssets(List<AssetExport> pAssets) {
		mAssets.clear();
		if (pAssets != null) {
			mAssets.addAll(pAssets);
		}
	}
	
	/**
	 * Default ctor
	 */
	public PreviewResult() {
		super();
	}
	
	/**
	 * @param pAssetType the type to assign our internal data
	 */
	public PreviewResult(String pAssetType) {
		super();
		mAssetType = pAssetType;
	}
	
	/**
	 * Add an asset.
	 * 
	 * @param pAsset the asset
	 */
	public void addAsset(AssetExport pAsset) {
		// A null asset is dropped.
		if (null != pAsset) {
			mAssets.add(pAsset);
		}
	}
	
	/**
	 * Add a set of assets.
	 * 
	 * @param pAssets the assets to add.
	 */
	public void addAssets(List<AssetExport> pAssets) {
		// A null list is ignored, but null entries inside the list are kept, unlike addAsset.
		if (null != pAssets) {
			mAssets.addAll(pAssets);
		}
	}
}
