package atg.remote.assetmanager.browse.service.vfs;

import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.remote.assetmanager.AssetManagerResources;
import atg.remote.assetmanager.browse.model.NodeState;
import atg.remote.assetmanager.browse.service.BrowseContext;
import atg.remote.assetmanager.browse.service.BrowseException;
import atg.remote.assetmanager.browse.service.gsa.GSABrowseManager;
import atg.remote.assetmanager.browse.service.gsa.beans.ListDefinition;
import atg.remote.assetmanager.common.service.SecurityUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.service.asset.VirtualFileAssetWrapper;
import atg.servlet.ServletUtil;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.web.service.IconRegistry;

import java.util.Collection;

/**
 * Browse manager for virtual file system assets. Child types here take the form component path,
 * colon, type. The type part drives both icons and header labels.
 */
public class VirtualFileBrowseManager
  extends GSABrowseManager
{
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/vfs/VirtualFileBrowseManager.java#4 $$Change: 1179550 $";
  
  /**
   * Create a node state object for the given asset.
   *
   * @param pObject either a {@link VirtualFile} or an {@link VirtualFileAssetWrapper} that represents the persisted object (i.e. business object).
   * @param pListDef the list definition that this object is nested within.
   * @param pContext The browse context.
   * @param pNodeId the assigned node id (null if not).
   * @param pLocation an indicator of where this asset node is being displayed
   * @return Newly created NodeState object.
   */
  @Override
  public NodeState createNodeStateForAsset(Object pObject, ListDefinition pListDef, BrowseContext pContext, String pNodeId, String pLocation)
    throws BrowseException
  {
    // When a file is found, pListDef and pLocation must be non-null, because getChildType and
    // pLocation.equals are called on them without a check.
    NodeState ns = new NodeState();
    //determine the virtual file
    VirtualFile file=null;

    // Only a VirtualFile or a VirtualFileAssetWrapper yields a file. Anything else returns a node
    // state holding just the node renderer.
    if (pObject instanceof VirtualFile) {
      file = (VirtualFile)pObject;
    } else if (pObject instanceof VirtualFileAssetWrapper) {
      file = (VirtualFile)((AssetWrapper)pObject).getAsset();
    }
        
    // Calculate node renderer for this node
    ns.setNodeRenderer(calculateNodeRenderer(pListDef, "asset", pLocation));
    
    if (file!=null){
      try {

        // The asset URI is built from the file alone. It must be set before the node id, which is
        // derived from it when pNodeId is null.
        ns.setAssetURI(AssetUtils.createAssetURI(null, null,
                                                 file, null, null,
                                                 null, null));

        //Assign node name.
        if (pNodeId != null) {
          ns.setNodeId(pNodeId);
        } else {
          ns.setNodeId(createNodeId(ns.getAssetURI(), pListDef, pContext));
        }

        //Compute label
        ns.setLabel(StringUtils.removeExtension(file.getName()));

        // Folders are branch nodes and cannot be selected; files are leaves and can be.
        if (file.isDirectory()){
            ns.setIsLeaf(false);
            ns.setIsSelectable(false);
        }
        else{
            ns.setIsLeaf(true);
            ns.setIsSelectable(true);
        }
        ns.setIcon(calculateIcon(file, pListDef.getChildType()));

        // Node is loadable if allowed by list definition
        ns.setAllowLoad((pListDef != null) && pListDef.getAllowLoad());

        // Store the atg.service.asset.Asset
        AssetWrapper aw = null;
        // A wrapper passed in is reused; otherwise the asset is looked up again from the URI.
        if (pObject instanceof AssetWrapper) {
          aw = (AssetWrapper)pObject;
        } else {
          aw = ServiceUtils.getAsset(ns.getAssetURI());
        }

        // Get the asset status (published or working)
        ns.setStatus(ServiceUtils.getAssetStatus(aw));

            // Store the asset lockdown flag
        ns.setReadOnly(SecurityUtils.isReadonlyAsset(aw));

        // Is showCountOnChildren enabled? Do required counting.
        if (pListDef != null && pListDef.getShowCountOnChildren()) {
          // Counting uses the node id assigned above, so it must come after setNodeId.
          countChildren(ns, ns.getNodeId(), pContext);
        }

        //Store list refresh properties
        if (pLocation.equals("parentAsset")) {
            calculateListRefreshProperties (ns, pContext);
        }

        if (pLocation.equals("childList")) {

          // Store possible child and parent types
          String fullyQualifiedType = pListDef.getChildType();
        // Looked up with the whole component:type string, not the type part alone.
        Collection<String> possibleChildTypes =
                getBrowseConfiguration().getPossibleChildTypes(fullyQualifiedType, true);
        ns.setPossibleChildTypes(possibleChildTypes);
        Collection<String> possibleParentTypes =
                getBrowseConfiguration().getPossibleParentTypes(fullyQualifiedType, true);
        ns.setPossibleParentTypes(possibleParentTypes);
      }

    }
      catch (Exception e) {
        // Every failure inside the block, runtime exceptions included, reaches the caller as a
        // BrowseException.
        throw new BrowseException(e);
      }
    }
    
    return ns;
  }

  /**
   * Calculate the icon. If custom logic was required to calculate
   * the icon a subclass should override this method.
   * (Uses IconRegistry)
   * @param pSourceItem VirtualFile
   * @param pChildType represents the virtual file system and type
   */
  public String calculateIcon(VirtualFile pSourceItem, String pChildType) {
    String icon = null;
    // Component name of the virtual file system on the asset manager.
    // Type: component path:type (for example: /atg/repository/NewsMediaRepository:folder)
    String[] components = StringUtils.splitStringAtCharacter(pChildType, ':');
    // pChildType must contain a colon. Element 0 is the file system component path and element 1
    // is the type.
    String vFSComponentName = components[0];
    String type = components[1];

    // See if there is a custom icon from the class type.
    if (getIconRegistry() != null) {
      IconRegistry.IconUrl iconurl = getIconRegistry().getIconUrl(vFSComponentName, type, "VirtualFile");
      icon = iconurl.getRelativeUrl();
    }

    // Else, show default icon.
    if (StringUtils.isBlank(icon) && getResourceFormatter() != null) {
      icon = getResourceFormatter().format("common.iconSmall", ServletUtil.getCurrentRequest());
    }

    if (StringUtils.isBlank(icon)) {
      icon = AssetManagerResources.format("common.iconSmall");
    }
    return icon;
  }

  /**
   * <p>Create the header for all subLists.
   * <p>Override method from <code>GSABrowseManager</code>
   * using <code>getPluralTypeDisplayNameForFullyQualifiedType</code>
   * method specific to VFS types.
   * @param pListDef the list definition which this header is being created for
   * @param pBrowseContext the browse context which this header is being created within
   * @return the header state
   * @throws BrowseException if something goes wrong, or if the full-qualified type is not valid.
   */
  @Override
  public NodeState createSubListHeaderNodeState(ListDefinition pListDef, BrowseContext pBrowseContext)
    throws BrowseException
  {
    NodeState ns = new NodeState();

    // Store identifier
    ns.setNodeId(pListDef.getId());

    // This is a header
    ns.setIsSelectable(false);

    // Store label
    String label = null;
    // Label precedence: headerResource wins over header, and header wins over the plural type
    // name. The plural type name is computed only when both are blank.
    if (!StringUtils.isBlank(pListDef.getHeader())) {
      label = pListDef.getHeader();
    }
    if (!StringUtils.isBlank(pListDef.getHeaderResource())) {
      label = getResourceFormatter().format(pListDef.getHeaderResource(), ServletUtil.getCurrentRequest());
    } else if (label == null) {
      try {
        label = getPluralTypeDisplayNameForFullyQualifiedType(pListDef.getChildType());
      } catch (BrowseException e) {
        throw new BrowseException(e);
      }
    }
    ns.setLabel(label);
    // Calculate node renderer for this node
    ns.setNodeRenderer(calculateNodeRenderer(pListDef, "subListHeader", "childList"));

    ns.setIsLeaf(true);
    ns.setReadOnly(false);
    // The count is the list size already stored in the browse context under the list id, not a
    // fresh query.
    if (pListDef.getShowCountOnHeader()) {
      ns.setChildCount(pBrowseContext.getListInfo().getListSize(pListDef.getId()));
    }
    return ns;
  }


  /**
   * This method returns a plural type display name for a fully qualified type
   * in VFS context:<br>
   * <b>component path</b>:<b>folder type</b> => folder type
   * <ul>
   *   <li>/atg/repository/NewsMediaRepository:folder  => returns folder
   *   <li>/atg/repository/NewsMediaRepository:file    => returns file
   *   <li>/atg/repository/NewsMediaRepository:cms file    => returns cms file
   * </ul>
   * @param pType - fully qualified type
   * @return returns a plural type display name for a fully qualified type (folder, file, cms file...)
   * @throws BrowseException if something goes wrong, or if the full-qualified type is not valid.
   */
  public static String getPluralTypeDisplayNameForFullyQualifiedType(String pType) throws BrowseException {
    String result = null;
    String[] components = StringUtils.splitStringAtCharacter(pType, ':');
    String vFSComponentName = components[0];
    VirtualFileSystem fileSystem=(VirtualFileSystem) Nucleus.getGlobalNucleus().resolveName(vFSComponentName);
    VirtualFileSystemDescriptor descriptor = fileSystem.getDescriptor();
    descriptor.getDisplayName();
    // The result is the second colon-separated segment of pType.
    result = components[1];
    return result;
  }
}
