/*
 * Carries one bucket tile's state to the client: the Bucket service builds a fresh instance in
 * toWorkbenchTileState, copies its label, icon, type, page size and counts into it, and fills the
 * type and operation collections from the bucket's assets. Every field is a plain getter and
 * setter pair with no checks, so any value, including null, is stored as given.
 */
package atg.remote.assetmanager.multiedit.model;

import atg.remote.assetmanager.common.model.Progress;
import atg.remote.assetmanager.toolbar.model.OperationState;
import atg.remote.assetmanager.workbench.model.WorkbenchTileState;

import java.util.Collection;

public class AssetBucketState implements WorkbenchTileState {

	public static String CLASS_VERSION =
			"$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/multiedit/model/AssetBucketState.java#4 $$Change: 1179550 $";

	private String mTileId;
	private Progress mProgress;

	@Override
	public void setTileId(String pTileId) {
		mTileId = pTileId;
	}

	@Override
	public String getTileId() {
		return mTileId;
	}

	@Override
	public Progress getProgress() {
		return mProgress;
	}

	@Override
	public void setProgress(Progress pProgress) {
		mProgress = pProgress;
	}

	private String mType;

	public void setType(String pType) {
		mType = pType;
	}

	public String getType() {
		return mType;
	}

	/**
	 * Set by the bucket to its current item count, or 0 when the bucket has no item list.
	 */
	private int mTotalCount;

	public void setTotalCount(int pTotalCount) {
		mTotalCount = pTotalCount;
	}

	public int getTotalCount() {
		return mTotalCount;
	}

	private String mLabel;

	public void setLabel(String pLabel) {
		mLabel = pLabel;
	}

	public String getLabel() {
		return mLabel;
	}

	private String mIcon;

	public void setIcon(String pIcon) {
		mIcon = pIcon;
	}

	public String getIcon() {
		return mIcon;
	}

	private int mPageSize;

	public void setPageSize(int pPageSize) {
		mPageSize = pPageSize;
	}

	public int getPageSize() {
		return mPageSize;
	}

	/**
	 * Assets added since the bucket last sent its state; the bucket copies its counter here and
	 * then resets its own to zero, so each state reports only the new additions.
	 */
	private int mNumAssetsAdded;

	public void setNumAssetsAdded(int pNumAssetsAdded) {
		mNumAssetsAdded = pNumAssetsAdded;
	}

	public int getNumAssetsAdded() {
		return mNumAssetsAdded;
	}

	private String mDescription;

	public void setDescription(String pDescription) {
		mDescription = pDescription;
	}

	public String getDescription() {
		return mDescription;
	}

    /**
     * Stays null until the first asset that resolves supplies child types; later assets never
     * overwrite it, and parent types below follow the same rule.
     */
    private Collection<String> mPossibleChildTypes = null;

	public void setPossibleChildTypes (Collection<String> pPossibleChildTypes) {
		mPossibleChildTypes = pPossibleChildTypes;
	}

	public Collection<String> getPossibleChildTypes() {
		return mPossibleChildTypes;
	}

	private Collection<String> mPossibleParentTypes = null;

	public void setPossibleParentTypes (Collection<String> pPossibleParentTypes) {
		mPossibleParentTypes = pPossibleParentTypes;
	}

	public Collection<String> getPossibleParentTypes() {
		return mPossibleParentTypes;
	}

	/**
	 * Operations gathered from every resolved asset in the bucket, with duplicates by operation id
	 * dropped; null when no asset offers any operation.
	 */
	private Collection<OperationState> mPossibleOperations;

	@Override
	public void setPossibleOperations(Collection<OperationState> pPossibleOperations) {
		mPossibleOperations = pPossibleOperations;
	}

	@Override
	public Collection<OperationState> getPossibleOperations() {
		return mPossibleOperations;
	}

	private String mRendererClassName;

	@Override
	public String getRendererClassName() {
		return mRendererClassName;
	}

	@Override
	public void setRendererClassName(String pRendererClassName) {
		mRendererClassName = pRendererClassName;
	}

	/**
	 * Absolute name of the repository holding the first resolved asset; null if no asset resolved.
	 */
	private String mRepositoryPath = null;

	public String getRepositoryPath() {
		return mRepositoryPath;
	}

	public void setRepositoryPath(String pRepositoryPath) {
		mRepositoryPath = pRepositoryPath;
	}
}
