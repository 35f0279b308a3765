package atg.remote.assetmanager.editor.service;

import atg.remote.assetmanager.editor.model.CollectionEditorReturnState;
import atg.remote.assetmanager.editor.model.PropertyUpdate;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.servlet.DynamoHttpServletRequest;

import java.util.List;

/**
 * Custom property service for repository asset.
 * 
 */
public interface RepositoryAssetPropertyService extends AssetPropertyService {
  /**
   * Interface fields are implicitly public static final. None of the methods declared here read
   * this identifying string.
   */
  public static final String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/service/RepositoryAssetPropertyService.java#4 $$Change: 1179550 $";

  /**
   * returns the state for a sub page of a multival property
   * 
   * @param pEditorInfo
   * @param pProviderName
   * @param pPage
   */
  public CollectionEditorReturnState getCollectionPropertyPage(AssetEditorInfo pEditorInfo,
      String pProviderName, int pPage);

  /**
   * @param pEditorInfo
   * @param pProviderName
   * @param pRowNumber
   */
  public CollectionEditorReturnState getCollectionPropertyValue(AssetEditorInfo pEditorInfo,
      String pProviderName, int pRowNumber);

  /**
   * @param pEditorInfo
   * @param pProviderName
   */
  public CollectionEditorReturnState getAllCollectionItems(AssetEditorInfo pEditorInfo,
      String pProviderName);

  /**
   * updates the multival property by removing the given rownumber.
   * 
   * @param pEditorInfo
   * @param pProviderName
   * @param pRowNumber
   * @param pOrder
   * @param pPageSize
   */
  public CollectionEditorReturnState removeCollectionPropertyValue(AssetEditorInfo pEditorInfo,
      String pProviderName, int pRowNumber, int pOrder, int pPageSize);

  /**
   * @param pEditorInfo
   * @param pProviderName
   * @param pRowNumber
   * @param pItemType
   * @param pValue
   * @param pAppend
   * @param pPage
   * @param pPageSize
   */
  public CollectionEditorReturnState addCollectionPropertyValue(AssetEditorInfo pEditorInfo,
      String pProviderName, int pRowNumber, String pItemType, Object pValue, boolean pAppend,
      int pPage, int pPageSize);

  /**
   * @param pEditorInfo
   * @param pProviderName
   * @param pRowNumber
   * @param pItemType
   * @param pValue
   */
  public CollectionEditorReturnState updateCollectionPropertyValue(AssetEditorInfo pEditorInfo,
      String pProviderName, int pRowNumber, String pItemType, Object pValue);

  /**
   * @param pEditorInfo
   * @param pProviderName
   * @param pAction
   * @param pIndex1
   * @param pIndex2
   */
  public CollectionEditorReturnState reorderCollectionPropertyValues(AssetEditorInfo pEditorInfo,
      String pProviderName, String pAction, int pIndex1, int pIndex2);

  /**
   * clears all values for a given collection property.
   * 
   * @param pEditorInfo
   * @param pPropertyName
   */
  public void clearCollectionPropertyValues(AssetEditorInfo pEditorInfo, String pPropertyName);
  
  /**
   * uploads the property file.
   * @param pRequest
   * @param pInfo
   * @param pPropertyName
   */
  public void uploadFile(DynamoHttpServletRequest pRequest, AssetEditorInfo pInfo, String pPropertyName);

  /**
   * updates a multival property including the extra rowproperty descriptions.
   * 
   * @param pInfo
   * @param pPropertyName
   * @param pCollection
   * @param pStates
   * @param pOrigSize
   */
  public void updateCollectionProperty(AssetEditorInfo pInfo, String pPropertyName,
      List pCollection, List pStates, int pOrigSize);

  /**
   * Reverts a pending property update on pItem for the given descriptors. Unlike the other methods
   * here, it declares RepositoryException, so callers must handle repository failures themselves.
   * The other methods return state objects, or return nothing.
   */
  public void cancelPropertyUpdate(AssetEditorInfo pEditorInfo, PropertyUpdate pPropertyUpdate, 
      RepositoryItem pItem, RepositoryPropertyDescriptor[] pPropertyDescriptors) throws RepositoryException;
}
