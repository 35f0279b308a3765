package atg.remote.assetmanager.transfer.service;

import atg.adapter.secure.WrappedRepositoryPropertyDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.common.service.SessionInfo;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.SecuredRepositoryItemDescriptor;
import atg.security.StandardAccessRights;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;
import atg.service.asset.VersionedAssetWrapper;
import atg.versionmanager.exceptions.VersionException;

import java.util.ArrayList;

/**
 * This class is a collection of generic utility methods and is not intended to be extended or used
 * by customers. The scope of this class is confined to the transfer service package.
 *
 */
public class TransferUtils {
    //--------------------------------------------------------------------------------
    /**
     * Class version string
     */
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/TransferUtils.java#4 $$Change: 1179550 $"; //$NON-NLS-1$

    // nested class-specific constants:

    
    /**
     * Constant for ui writable attribute
     */
    public static final String UI_WRITABLE = "uiwritable";

    /**
     * Message for logging warnings.
     */
    private static final String SECURITY_EXCEPTION_MESSAGE = "[Export] There was a security exception during access right check for property %1$s. Access is denied.";

    /**
     * This method is used to get a repository item descriptor through an assetType.
     * 
     * @param pAssetType
     * @return RepositoryItemDescriptor
     * @throws RepositoryException
     */
    public static RepositoryItemDescriptor getItemDescriptorByAssetType(String pAssetType) throws RepositoryException {

        Repository current = getRepositoryByAssetType(pAssetType);

        if (current == null) {
                return null;
        }

        return current.getItemDescriptor(getItemDescriptorName(pAssetType));
    }

    /**
     * This method is used to get the repository. It resolves the repositoryPathName from the assetType.
     * 
     * @param pAssetType
     * @return
     */
    public static Repository getRepositoryByAssetType(String pAssetType) {
        if (StringUtils.isBlank(getRepositoryPathName(pAssetType))) {
            return null;
        } else {
            Object repobj = Nucleus.getGlobalNucleus().resolveName(getRepositoryPathName(pAssetType));
            if (repobj != null && repobj instanceof Repository) {
                return (Repository) repobj;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns repository name of this type i.e. returns what is before colon
     * 
     * @param pAssetType
     * @return
     */
    public static String getRepositoryPathName(String pAssetType) {

        return ServiceUtils.getContainerPathFromFullType(pAssetType);
    }

    /**
     * This method returns item descriptor name of this type.
     * 
     * @param pAssetType
     * @return
     */
    public static String getItemDescriptorName(String pAssetType) {
        return ServiceUtils.getTypeFromFullType(pAssetType);
    }

    /**
     * Used to generate a fully qualified asset type name from a uri. Returns null if the URI has an invalid format.
     * 
     * @param pAssetURI asset URI
     * @return fully qualified asset type name, or null
     */
    public static String getAssetTypeName(String pAssetURI) {
        String typeName = ServiceUtils.getItemType(pAssetURI);
        return (typeName != null ? ServiceUtils.getContainerPath(pAssetURI) + ":" + typeName : null); //$NON-NLS-1$
    }

    /**
     * Determine if the given uri is uri for AssetManager service.
     *
     * @param pURI
     *            URI
     * @return true if the given uri is uri for AssetManager service.
     */
    public static boolean isAssetURI(String pURI) {
        return pURI.startsWith("atgasset:/");
    }

    /**
     * Determine if the given uri is uri for VersionManager service.
     *
     * @param pURI
     *            URI
     * @return true if the given uri is uri for VersionManager service.
     */
    public static boolean isVersionManagerURI(String pURI) {
        return pURI.startsWith("atgvm://");
    }

    /**
     * Checks if the versiomed asset deleted or not
     *
     * @param pURI
     *          URI of the asset
     * @return true is versioned asset is deleted <br/>
     *         false if versioned asset exists
     * @throws AssetResolverException
     * @throws VersionException
     */
    public static boolean isVersionedAssetDeleted(String pURI) throws AssetResolverException, VersionException {
        boolean result = true;
        AssetWrapper a = getAsset(pURI);
        if (a != null) {
            if (a instanceof VersionedAssetWrapper) {
                result = ((VersionedAssetWrapper) a).isDeleted();
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Checks if the asset deleted or not
     *
     * @param pURI
     *          URI of the asset
     * @return true if the asset deleted <br/>
     *         false otherwise
     * @throws AssetResolverException
     */
    public static boolean isAssetDeleted(String pURI) throws AssetResolverException {
        return getAsset(pURI) == null;
    }

    /**
     * Returns the assetWrapper for this uri
     * 
     * @param pURI
     *            URI of the asset
     * @return AssertWrapper for the given pURI
     * @throws AssetResolverException
     */
    public static AssetWrapper getAsset(String pURI) throws AssetResolverException {
        return AssetUtils.getAssetResolver().resolveAsset(pURI);
    }
    
    /**
     * This method finds all the immediate sub-type item descriptor names for class type name which
     * is passed in. If the the class name doesn't have any immediate sub-type then this method returns
     * an empty array list. This will only find down one level the children if the children have furthur
     * sub-types those will be not be included. If the type does not exist in the repository or is not
     * an item descriptor container then this method returns an empty array list.
     * 
     * @param pSuperTypeName
     * @return ArrayList of class type names of all the sub-item descriptor types which 
     * are direct children.
     * @throws RepositoryException
     */
    public static ArrayList<String> getImmediateSubTypes(String pSuperTypeName) throws RepositoryException
    {
      ArrayList<String> returnNames = new ArrayList<String>();
      // check input
      if (pSuperTypeName == null)
      {
        return returnNames;
      }
      // get the repository path
      String repPath = getContainerPathFromFullType(pSuperTypeName);
      if (repPath == null)
      {
        return returnNames;
      }
      // get the item descriptor
      RepositoryItemDescriptor superType = getItemDescriptor(pSuperTypeName);
      // check the type of descriptor returned
      if (superType instanceof RepositoryItemDescriptorContainer)
      {
        String [] unqualNames = ((RepositoryItemDescriptorContainer)superType).getItemDescriptorNames();
        for (String uqName : unqualNames)
        {
          returnNames.add(repPath + ":" + uqName);
        }
      }     
      return returnNames;
    }
    
    /**
     * Get an item descriptor from a fully qualified type. For
     * example a fullyQualifiedType could be /Profile:profile.
     * 
     * @param pFullyQualifiedType
     * @return RepositoryItemDescriptor
     * @throws RepositoryException
     */
    public static RepositoryItemDescriptor getItemDescriptor(String pFullyQualifiedType) throws RepositoryException
    {
      RepositoryItemDescriptor descriptor = null;
      // get the type from the fully qualified name
      String type = getTypeFromFullType(pFullyQualifiedType);
      if (type == null)
      {
        return descriptor;
      }
      // get the repository path from the fully qualified name
      String repPath = getContainerPathFromFullType(pFullyQualifiedType);
      if (repPath == null)
      {
        return descriptor;
      }
      // resolve the repository from path
      Repository rep = (Repository) Nucleus.getGlobalNucleus().resolveName(repPath);
      if (rep == null)
      {
        return descriptor;
      }
      // from the repository get the item descriptor
      descriptor = rep.getItemDescriptor(type);
      return descriptor;
    }

    /**
     * Get the component type in the fully qualified Type. For
     * example if /Profile:profile is passed in the method returns "profile"
     *
     * @param pFullType
     * @return type name
     */
    public static String getTypeFromFullType(String pFullType)
    {
      if (pFullType != null)
      {
        int splitIndex = pFullType.indexOf(":");

        if (splitIndex != -1)
        {
          return pFullType.substring(splitIndex + 1);
        }
      }
      return pFullType;
    }

    /**
     * Get the Repository Path from the fullyQualifiedType
     * For example if /Profile:profile is passed in it will return
     * /Profile
     *
     * @param pFullType - String
     * @return Repository Path
     */
    public static String getContainerPathFromFullType(String pFullType)
    {
      if (pFullType != null)
      {
        int splitIndex = pFullType.indexOf(":");

        if (splitIndex != -1)
        {
          return pFullType.substring(0, splitIndex);
        }
      }
      return pFullType;
    }    

    /**
     * <p>
     * A utility method to determine if a property should be exported or not. Properties that meet all 
     * of the following criteria may be exported: 
     * </p>
     * <ul>
     * <li>Must not be an array</li>
     * <li>Must be readable. </li>
     * <li>Must be writeable. </li>
     * <li>If no access right has been assigned to the secured repository item, then every property will be 
     * included.</li>
     * <li>If access right has been assigned to the secured repository item, then the property has to be granted
     * read property access right.</li>
     * <li>Must not be hidden.</li>
     * <li>Must have uiwritable property not set to false. </li>
     * <li>Must not be a backing map property.</li>
     * <li>Must be a Repository Property descriptor and
     * <ul>
     * <li>Must not be a unique ID property</li>
     * <li>Must be persistent if not derived, or must not be an overrideable derived property if derived.</li>
     * </ul>
     * </li>
     * </ul>
     * 
     * @param pItemDescriptor   The repository item descriptor.
     * @param pPropertyDescriptor
     *            The property to check.
     * @return true if the property is exportable
     */
    public static boolean isPropertyExportable( RepositoryItemDescriptor pItemDescriptor, 
            DynamicPropertyDescriptor pPropertyDescriptor )
    {
      // check standard classification of property
      if (!pPropertyDescriptor.isReadable() || !pPropertyDescriptor.isWritable() || pPropertyDescriptor.isHidden()
        || pPropertyDescriptor.getPropertyType().isArray())
      {
        return false;
      }
      // check that property is not flagged as UI writable=false
      String uiwritable = (String) pPropertyDescriptor.getValue( UI_WRITABLE );
      if (uiwritable != null && uiwritable.equals("false"))
      {
        return false;
      }

      // check the property access rights
      if (pItemDescriptor instanceof SecuredRepositoryItemDescriptor)
      {
        try
        {
          if (!((SecuredRepositoryItemDescriptor)pItemDescriptor).hasPropertyAccess(pPropertyDescriptor.getName(), StandardAccessRights.READ)) {
            return false;
          }
        }
        catch(atg.security.SecurityException ex)
        {
          // Access check failed; the property is excluded.
          SessionInfo si = ServiceUtils.getSessionInfo();
          if (si.isLoggingWarning()) {
            si.logWarning(String.format(TransferUtils.SECURITY_EXCEPTION_MESSAGE, pPropertyDescriptor.getName()));
          }
          return false;
        }
      }

      // resolve the underlying repository property descriptor
      RepositoryPropertyDescriptor rpd = null;       
      if ((Object) pPropertyDescriptor instanceof WrappedRepositoryPropertyDescriptor)
      {       
        rpd = ((WrappedRepositoryPropertyDescriptor) (Object) pPropertyDescriptor).getRepositoryPropertyDescriptor();
      }
      else if (pPropertyDescriptor instanceof RepositoryPropertyDescriptor)
      {
        rpd = (RepositoryPropertyDescriptor) pPropertyDescriptor;       
      }

      // Check if the user has access to the complex sub type. Note, user should always have access to dynamic property descriptors not in repositories.
      if (pPropertyDescriptor instanceof RepositoryPropertyDescriptor)
      {
        RepositoryItemDescriptor propertyItemDescriptor = ((RepositoryPropertyDescriptor)pPropertyDescriptor).getComponentItemDescriptor();
        if (propertyItemDescriptor instanceof SecuredRepositoryItemDescriptor)
        {
          // User should not have permission to export this property if she does not have permission to read this complex type.
          try
          {
            if (!((SecuredRepositoryItemDescriptor)propertyItemDescriptor).hasAccess(StandardAccessRights.READ))
            {
              return false;
            }
          }
          catch (atg.security.SecurityException ex) {
            SessionInfo si = ServiceUtils.getSessionInfo();
            if (si.isLoggingWarning()) {
              si.logWarning(String.format(TransferUtils.SECURITY_EXCEPTION_MESSAGE, pPropertyDescriptor.getName()));
            }
            return false;
          }
        }
      }

      // see if property belongs to the back mapped property
      Object backMapProperty =  pPropertyDescriptor.getValue("isBackingMapProperty");
      if (backMapProperty instanceof Boolean && ((Boolean)backMapProperty).booleanValue() == true)
      {
          return false;
      }       
      
      // id property
      // derived not overrideable
      // derived overridable
      return (rpd != null && !rpd.isIdProperty()
          &&
          (!rpd.isDerived() && rpd.isPersistent()
          ||
          (rpd.isDerived() && !ServiceUtils.isOverrideableDerivedProperty(rpd))));
    }

} // end of class
