package atg.remote.assetmanager.editor.model;

/**
 * The client-side representation of an asset descriptor on the server. An asset
 * descriptor is a holder for properties that describe static aspects of any
 * asset.
 */
public class AssetDescriptorState {
	/**
	 * AssetState extends this class and adds the per-asset fields. The fields here describe the
	 * asset's type and its editing context.
	 */
	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/AssetDescriptorState.java#4 $$Change: 1179550 $";

	/**
	 * The URL which points to an image representing this asset.
	 */
	private String mLargeImageURL;

	/**
	 * Sets the URL which points to an image representing this asset.
	 */
	public void setLargeImageURL(String pLargeImageURL) {
		this.mLargeImageURL = pLargeImageURL;
	}

	/**
	 * Gets the URL which points to an image representing this asset.
	 */
	public String getLargeImageURL() {
		return this.mLargeImageURL;
	}

	/**
	 * Set and read independently of the large image URL. Neither one falls back to the other.
	 */
	private String mSmallImageURL;

	public void setSmallImageURL(String pSmallImageURL) {
		this.mSmallImageURL = pSmallImageURL;
	}

	public String getSmallImageURL() {
		return this.mSmallImageURL;
	}

	/**
	 * The repository path of this asset on the server side.
	 */
	private String mRepositoryPath;

	/**
	 * Gets the repository path of this asset on the server side.
	 */
	public String getRepositoryPath() {
		return this.mRepositoryPath;
	}

	/**
	 * Sets the repository path of this asset on the server side.
	 */
	public void setRepositoryPath(String pRepositoryPath) {
		this.mRepositoryPath = pRepositoryPath;
	}

	/**
	 * Provides the name of the Nucleus component on the server side which
	 * performed the repository actions (such as getting and setting the
	 * properties described above).
	 */
	private String mRepositoryName;

	/**
	 * Gets the name of the Nucleus component on the server side which performed
	 * the repository actions.
	 */
	public String getRepositoryName() {
		return this.mRepositoryName;
	}

	/**
	 * Sets the name of the Nucleus component on the server side which performed
	 * the repository actions.
	 */
	public void setRepositoryName(String pRepositoryName) {
		this.mRepositoryName = pRepositoryName;
	}

	/**
	 * The repository item descriptor type of this repository item on the server
	 * side.
	 */
	private String mItemType;

	/**
	 * Sets the repository item descriptor type of this repository item on the
	 * server side.
	 */
	public void setItemType(String pItemType) {
		this.mItemType = pItemType;
	}

	/**
	 * Gets the repository item descriptor type of this repository item on the
	 * server side.
	 */
	public String getItemType() {
		return this.mItemType;
	}

	/**
	 * The presentation oriented label for the asset descriptor? Are these two
	 * datatypes different in some way? This is used by the client to provide
	 * nice descriptions of the type of this descriptor.
	 */
	private String mTypeDisplayName;

	/**
	 * Sets the presentation oriented label for the asset descriptor. This is
	 * used by the client to provide nice descriptions of the type of this
	 * descriptor.
	 */
	public void setTypeDisplayName(String pTypeDisplayName) {
		this.mTypeDisplayName = pTypeDisplayName;
	}

	/**
	 * Gets the presentation oriented label for the asset descriptor. This is
	 * used by the client to provide nice descriptions of the type of this
	 * descriptor.
	 */
	public String getTypeDisplayName() {
		return this.mTypeDisplayName;
	}

	/**
	 * Kept separate from the type display name. Nothing here derives one from the other, so both
	 * must be set.
	 */
	private String mPluralTypeDisplayName;

	/**
	 * Sets plural form of the type display name.
	 */
	public void setPluralTypeDisplayName(String pPluralTypeDisplayName) {
		mPluralTypeDisplayName = pPluralTypeDisplayName;
	}

	/**
	 * Provides plural form of the type display name.
	 */
	public String getPluralTypeDisplayName() {
		return mPluralTypeDisplayName;
	}

	/**
	 * Is the item locked?
	 */
	private boolean mLocked;

	/**
	 * Sets whether the item is locked.
	 */
	public void setLocked(boolean pLocked) {
		this.mLocked = pLocked;
	}

	/**
	 * Gets whether the item is locked.
	 */
	public boolean getLocked() {
		// Boolean getters here use the get prefix rather than is. JavaBeans introspection accepts
		// both, so the property names stay locked, dataEditable and so on.
		return this.mLocked;
	}

	/**
	 * Is the underlying data editable".
	 * 
	 * TODO: Is this the data in the asset? or the data giving other data about
	 * the asset?
	 */
	private boolean mDataEditable;

	/**
	 * Sets whether the underlying data editable".
	 */
	public void setDataEditable(boolean pDataEditable) {
		this.mDataEditable = pDataEditable;
	}

	/**
	 * Gets whether the underlying data editable".
	 * 
	 */
	public boolean getDataEditable() {
		return this.mDataEditable;
	}

	/**
	 * Flag if the project is in context.
	 * 
	 * TODO: "is is a" flag ?
	 */
	private boolean mProjectInContext;

	/**
	 * Sets if the project is in context
	 */
	public void setProjectInContext(boolean pProjectInContext) {
		this.mProjectInContext = pProjectInContext;
	}

	/**
	 * Get if the project is in context
	 */
	public boolean getProjectInContext() {
		return this.mProjectInContext;
	}

	/**
	 * Null until set. This class only stores the value.
	 */
	private String mNewDisplayName;

	/**
	 * New Name, Asset Description, or AssetDescriptor will be overridden with
	 * this value
	 */
	public void setNewDisplayName(String pNewDisplayName) {
		this.mNewDisplayName = pNewDisplayName;
	}

	public String getNewDisplayName() {
		return this.mNewDisplayName;
	}

	public void setPreviewable(boolean pPreviewable) {
		this.mPreviewable = pPreviewable;
	}

	public boolean getPreviewable() {
		return this.mPreviewable;
	}

	/**
	 * Defaults to true, unlike the other flags in this class, which start false. A state that
	 * never calls setPreviewable counts as previewable.
	 */
	private boolean mPreviewable = true;

}
