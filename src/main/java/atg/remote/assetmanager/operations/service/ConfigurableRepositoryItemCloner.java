package atg.remote.assetmanager.operations.service;

import atg.adapter.gsa.DatePropertyDescriptor;
import atg.adapter.secure.WrappedRepositoryPropertyDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.i18n.MultiBundleFormatter;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.remote.assetmanager.common.service.SecurityUtils;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.model.TypeDescriptor;
import atg.repository.DuplicateIdException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositorySecurityException;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.servlet.ServletUtil;
import atg.web.repository.RepositoryItemCloner;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.SAXException;

/**
 * This class handles all of the semantics of cloning an item in a configurable
 *  way, driven by an xml clone configuration file.
 */
  public class ConfigurableRepositoryItemCloner
    extends GenericService
    implements RepositoryItemCloner
  {
    //-------------------------------------
    //   Constants
    //-------------------------------------
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/operations/service/ConfigurableRepositoryItemCloner.java#4 $$Change: 1179550 $";
  
    //-------------------------------------
    //   Properties
    //-------------------------------------
  
    //---------------------------------------------
    /**
     * The xml configuration file that is used to drive the ItemCloner.
     */
    XMLFile mConfigFile;
    public XMLFile getConfigFile () { return mConfigFile; }
    public void setConfigFile (XMLFile pConfigFile) { mConfigFile = pConfigFile; }
  
    //-------------------------------------
    //   Member Variables
    //-------------------------------------
  
    // The configuration is converted once from the config objects into the internal
    // data structures, and the converted data is used for all subsequent calculations.
    
    //-------------------------------------
    //   Constructors
    //-------------------------------------
  
    public ConfigurableRepositoryItemCloner () {
      super();
    }
    
    //-------------------------------------
    //   Methods
    //-------------------------------------
  
    /**
     * An item descriptor may inherit properties from its super types, in which
     *  case its excluded properties are not configured under its own name.
     *  This method walks up the super item descriptors to find the first one
     *  that has excluded properties configured.
     * When cloning an item, this method is invoked to find out the
     *  correct to-be-cloned property list.
     * @param pItemDescriptor The descriptor of the item whose properties are being considered for cloning.
     * @param pExcludedProperties The map containing all properties to be excluded, keyed by the name of the owning item descriptor.
     * @return Null if no realated descriptor is found, a list of property to be excluded otherwise.
     */
    public Collection findExcludedPropertiesFromSuperType(RepositoryItemDescriptor pItemDescriptor, Map pExcludedProperties) {
      // A null map means nothing is excluded for this repository, so there is nothing to inherit.
      if (pExcludedProperties != null) {
        Collection excludedPropNames = null;
        RepositoryItemDescriptor parentDescriptor = RepositoryUtils.getParentItemDescriptor(pItemDescriptor);
        String parentTypeName = null;
        // The walk starts at the parent, not at the item's own type. The nearest ancestor with an
        // entry wins, and lists are not merged across levels. An empty collection counts as a
        // match and ends the walk.
        while (excludedPropNames == null && parentDescriptor != null) {
          parentTypeName = parentDescriptor.getItemDescriptorName();
          excludedPropNames = (Collection) pExcludedProperties.get(parentTypeName);
          parentDescriptor = RepositoryUtils.getParentItemDescriptor(parentDescriptor);
        }
        return excludedPropNames;
      }
      
      return null;
    }
    
    /**
     * Clones the specified item and persists the new item into the repository.
     * @param pSourceItem The item to be cloned
     * @return The new cloned item
     * @exception RepositoryException if the repository throws an exception.
     * @exception DuplicateIdException  if movedItem has a set id
     *
     */
    public RepositoryItem cloneItem(RepositoryItem pSourceItem)
      throws RepositoryException, DuplicateIdException {
      
      String cloneId = null;
      
      // Cloning an item is 100% specific to the repository, so this function
      // only handles the repository specific weirdness. See the initialize methods to see
      // what's happening here in more detail.
      MutableRepository rep = (MutableRepository) pSourceItem.getRepository();

      // Step 0: Prepare to clone by getting the stuff we need. 
      String normalizedTypeName = ServiceUtils.getNormalizedType(pSourceItem.getItemDescriptor());
      // The repository name is the outer key of mCloneExcludeProperties, so it must match the name
      // read from each resolved descriptor at startup.
      String repname = pSourceItem.getRepository().getRepositoryName();

      // Step 1: Call preClone. THIS is the method that should be overridden. This will work for the vast majority of cases.
      // This step hasa  default implementation that does nothing so it can be overridden in extensions if the repo needs it.
      preClone(pSourceItem); 

      
      // Step 2: Setup the Clone Exclude Properties. This requires that the Super Type hierarchy be walked. This
      // information could be precached somewhere...
      Map excludedPropertyMap = getCloneExcludePropertiesForRepository(repname); 

      // XXX Here we adjust the configuration data before we pass it along. The purpose is to extend "down" SuperType 
      // configuration. You cannot do this inside the generic RepositoryUtils.cloneItem method.
      RepositoryItemDescriptor descriptor = pSourceItem.getItemDescriptor();
      String typeName = descriptor.getItemDescriptorName();
      
      Collection excludedPropNames = null;
      if(excludedPropertyMap != null) {
        excludedPropNames = (Collection)excludedPropertyMap.get(typeName);
      }
      // The item's own type entry takes precedence; the ancestor walk only runs when it is absent.
      if(excludedPropNames == null && excludedPropertyMap != null) {
        excludedPropNames = findExcludedPropertiesFromSuperType(descriptor, excludedPropertyMap);
        if(excludedPropNames != null) {
          // This map is the cached per-repository map itself. Storing the inherited list under the
          // item's own type name lets RepositoryUtils.cloneItem find it by type name, and later
          // clones of this type skip the walk.
          excludedPropertyMap.put(typeName, excludedPropNames);
        }
      }
      
      // Step 3: Call RepositoryUtils cloneItem
      MutableRepositoryItem clone = RepositoryUtils.cloneItem(pSourceItem, 
            false, 
            getDeepPropertyExceptionsForType(normalizedTypeName),
            excludedPropertyMap, 
            rep, 
            cloneId, 
            true);
      
    // Clones that are invisible or read-only for the current user are rejected.
    if (SecurityUtils.isInvisibleItem(clone) || SecurityUtils.isReadonlyItem(clone))
      throw new RepositorySecurityException();
    
    
    // The settings come from the clone's type, which falls back to the nearest configured super
    // type or to the defaults.
    ItemTypeCloneSettings settings = getCloneSettingsForItem(clone); 
    
    // Step 4: Reset Cloned Item Unique Properties. Start by determining the clone settings for the cloned Item type.
    makeUniqueProperties(pSourceItem, clone, settings); 
    
    // Step 5: Update the Date Properties
    updateDateProperties(clone, settings);
    
    // Step 6: Change the creation user and the last modified user.
    ServiceUtils.updateUserDetails(clone, "uiCreationUser");
    ServiceUtils.updateUserDetails(clone, "uiLastModifiedUser");
    
    // postClone runs after the unique values, dates and users are set but before addItem. It sees
    // the final values and can still change them before the clone is stored.
    postClone(pSourceItem, clone);
    
    // Step 7: Add the cloned item into the repository as a persistent item (if needed)
    makeClonePersisent(pSourceItem, clone, settings);
    
    // Step 8: Done
    return clone;
  }
  
  
  /**
   * Starts the service by reading in all of the needed data from the configuration for
   * faster access later.
   */
  public void doStartService() throws ServiceException {
    try {
    // mConfig must be parsed before the initialize calls, which all read it. Each of them returns
    // at once if its map already exists or the config has no item type entries.
    InputStream in = null;
    try {
      
      in = mConfigFile.getAsStream();
      // Parse the file into our config object.
      mConfig = (ItemCloneConfig) ItemClonerTagProcessor.SINGLETON.parse(in);      

      // Process the document for faster access later.
      initializeCloneExcludeProperties();
      initializeProcessedDeepPropertyExceptions();
      initializeItemTypeCloneSettings();
    } catch ( IOException exc ) {
      logError(exc);
      throw new ServiceException ("Can't parse clone config xml file", exc);
    } catch ( XMLFileException exc ) {
      logError(exc);
      throw new ServiceException ("Can't parse clone config file", exc);
    } catch ( SAXException exc ) {
      logError(exc);
      throw new ServiceException ("Can't parse clone config file", exc);
    } catch ( RepositoryException exc ) {
      logError(exc);
      throw new ServiceException ("Can't parse clone config file", exc);
    } finally {
      try {
        // A failed close is ignored because parsing has already finished by this point.
        if (in != null)
          in.close();
      } catch ( IOException exc ) {} // Don't care. 
      }
    }
    catch(Exception e) {
      e.printStackTrace();
      if (e instanceof ServiceException)
        throw (ServiceException) e;
      throw new ServiceException("Can't parse clone config file", e);
    }
  }
  
  /**
   * Override this method to do pre Clone logic, including setting up the logic that determines the source item.
   * References to fields in the source item need to be made before the clone operation.
   * @param pSourceItem
   * @throws RepositoryException
   */
  public void preClone(RepositoryItem pSourceItem) throws RepositoryException {
    
  }
  
  /**
   * Override this method to do the post Clone logic, including the updating of properties in the cloned item that may have dependencies.
   * @param pSourceItem
   * @param pClone
   * @throws RepositoryException
   */
  public void postClone(RepositoryItem pSourceItem, RepositoryItem pClone)
    throws RepositoryException {
    // Deliberate no-op!
  }

  /**
   * This method is called after the clone has been added to the repository to allow
   * post-add processing to occur. It does nothing by default.
   * 
   * @param pSourceItem The original item cloned
   * @param pClone The newly cloned item.
   * @throws RepositoryException if the repository throws an exception.
   */
  public void postAdd(RepositoryItem pSourceItem, RepositoryItem pClone)  throws RepositoryException {
    
  }

  //---------------------------------------------
  // Implementation...
  //---------------------------------------------
  
  // Member variables
  MultiBundleFormatter mFormatter = null;
  /**
   * Exclusions are keyed by repository name, then item descriptor name. The two maps below are
   * keyed by normalized type name and also gain cache entries for types first seen at clone time.
   */
  Map</* repository name */String, Map</* itemtype */String, Collection</* prop name */ String>>> mCloneExcludeProperties;
  Map</* itemtype */ String, Map</* prop name */ String, /* nested */ Map>> mDeepPropertyExceptions;  
  Map<String, ItemTypeCloneSettings> mCloneSettingsPerItemType;
  ItemCloneConfig mConfig = null;
  
  
  
  
  
  /**
   * The formatter is resolved on first use and then kept. While no formatter path is configured it
   * stays null and is looked up again on every call.
   */
  MultiBundleFormatter getResourceFormatter() {
    if (mFormatter == null) {
      String formatterPath = mConfig.getResourceFormatter();
      if (formatterPath != null) {
        mFormatter = (MultiBundleFormatter) Nucleus.getGlobalNucleus().resolveName(formatterPath);
      }
    }
    return mFormatter;
  }

  /**
   * This returns the shared inner map, not a copy, so a put by the caller changes the cache.
   */
  Map<String, Collection<String>> getCloneExcludePropertiesForRepository(String pRepositoryName) {
    if (mCloneExcludeProperties != null) {
      return mCloneExcludeProperties.get(pRepositoryName);
    } else {
      return null;
    }
  }
  
  synchronized void initializeCloneExcludeProperties() throws RepositoryException {
    if (mCloneExcludeProperties != null)
      return; // Nothing to do
    
    if (mConfig.getItemTypeCloneConfigs() == null)
      return; // Nothing to do
    
    mCloneExcludeProperties = new HashMap();

    for (ItemTypeCloneConfig typeConfig : mConfig.getItemTypeCloneConfigs()) {

      // Unresolvable types are logged and skipped, so they never get exclusions.
      String fullyqualifiedtype = typeConfig.getItemType();
      RepositoryItemDescriptor desc = ServiceUtils.getItemDescriptor(fullyqualifiedtype);
      if (desc == null) {
        if (isLoggingError())
          logError ( "Cannot resolve type :" + fullyqualifiedtype +
          " in config file :" + mConfigFile.getXMLFileName());
      } else {
        String repname = desc.getRepository().getRepositoryName();        
        String typename = desc.getItemDescriptorName();
        
        // Walk down the tree creating data structures as we go, and when we finally
        // reach our place at the bottom fill it with prop names.
        Map<String, Collection<String>> mapforrep = mCloneExcludeProperties.get(repname);
        // Several config entries for the same repository and type merge into one set, so duplicate
        // property names collapse.
        if (mapforrep == null) {
          mapforrep = new ConcurrentHashMap();
          mCloneExcludeProperties.put(repname, mapforrep);
        }
        Collection<String> listfortype = mapforrep.get(typename);
        if (listfortype == null) {
          listfortype = new HashSet();
          mapforrep.put(typename, listfortype);
        }

        for (String excprop : typeConfig.getExcludeProperties()) {
          listfortype.add(excprop);
        }
      }

    }

  }
  


  /**
   * This method processes the merged mDeepPropertyExceptions data structure
   * into the specific item type being cloned. 
   */
  @SuppressWarnings("unchecked")
  Map getDeepPropertyExceptionsForType(String pNormalizedTypeName) throws RepositoryException {

    // Null only when the config has no item type entries; callers then pass null on to cloneItem.
    if (mDeepPropertyExceptions == null)
      return null;
    
    // Theoretically this nesting should be enough to make sure that we always walk 
    // this thing correctly to compute the data structure we need.
    
    Map dpes = mDeepPropertyExceptions.get(pNormalizedTypeName);
    
    // A type without its own entry takes the first configured super type in the order
    // getSuperTypesForType returns. If none matches, it takes an empty map. Either result is
    // cached below, so each type is resolved only once.
    if (dpes == null) {
      // Get a List of our super types.
      List<TypeDescriptor> typeDescs = ServiceUtils.getSuperTypesForType(pNormalizedTypeName);

      // Walk it until we find a match. Look we cache it so we don't have to iterate...
      for (TypeDescriptor td : typeDescs) {
        
        String normalizedSuperType = ServiceUtils.getNormalizedType(td);
        dpes = mDeepPropertyExceptions.get(normalizedSuperType);
        if (dpes != null)
          break;
      }
      
      // And if that still hasn't found anything, just put empty in the list for future iteration...
      if (dpes == null)
        dpes = new HashMap();
    } 
    
    // Finally put the data into the cache for later.
    mDeepPropertyExceptions.put(pNormalizedTypeName,dpes);
    
    return dpes;
  }
  
  
  @SuppressWarnings("unchecked")
  synchronized void initializeProcessedDeepPropertyExceptions() throws RepositoryException {
    if (mDeepPropertyExceptions != null)
      return; // Nothing to do
    
    if (mConfig.getItemTypeCloneConfigs() == null)
      return; // Nothing to do
    
    mDeepPropertyExceptions = new ConcurrentHashMap();
    for (ItemTypeCloneConfig typeConfig : mConfig.getItemTypeCloneConfigs()) {

      String fullyqualifiedtype = typeConfig.getItemType();
      // The type name is only normalized, not resolved, so entries are kept even for types no
      // repository knows.
      String normalizedType = ServiceUtils.normalizeTypeName(fullyqualifiedtype);

      // Walk it and create a map.
      Map<String, Map> mapfortype = mDeepPropertyExceptions.get(normalizedType);
      if (mapfortype == null) {
        mapfortype = new HashMap();
        mDeepPropertyExceptions.put(normalizedType, mapfortype);
      }
      for (DeepProperty deepprop : typeConfig.getDeepProperties()) {
        processDeepProp(mapfortype, deepprop);
      }
    }
  }





  /**
   * This builds a tree of nested maps keyed by property name, with an empty map at each leaf. For
   * example, "children" with a nested "media" becomes {"children": {"media": {}}}. Existing
   * entries are reused, so repeated names merge instead of replacing.
   */
  void processDeepProp( Map pMap, DeepProperty pDeepProperty) {
    
    String propname = pDeepProperty.getPropertyName();
    
    Map mapforprop = (Map)pMap.get(propname);
    if (mapforprop == null) {
      mapforprop = new HashMap();
      pMap.put(propname, mapforprop);
    }
    
    // Recurse into the nested deep properties, if any.
    if (pDeepProperty.getDeepProperties() != null) {
      for (DeepProperty deepprop : pDeepProperty.getDeepProperties()) {
        processDeepProp(mapforprop, deepprop);
      }
    }
  }
  
  
  synchronized void initializeItemTypeCloneSettings() throws RepositoryException {
    if (mCloneSettingsPerItemType != null)
      return; // Nothing to do
    
    if (mConfig.getItemTypeCloneConfigs() == null) {
      mCloneSettingsPerItemType = new ConcurrentHashMap();
      return; // Nothing to do
    }
    
    mCloneSettingsPerItemType = new ConcurrentHashMap();

    if (mConfig.getItemTypeCloneConfigs() != null) {

      for (ItemTypeCloneConfig typeConfig : mConfig.getItemTypeCloneConfigs()) {

        String fullyqualifiedtype = typeConfig.getItemType();
        String normalizedType = ServiceUtils.normalizeTypeName(fullyqualifiedtype);

        // Walk it and create a map.
        ItemTypeCloneSettings settings = mCloneSettingsPerItemType.get(normalizedType);
        if (settings == null) {
          settings = new ItemTypeCloneSettings();
          mCloneSettingsPerItemType.put(normalizedType, settings);
        }
        // If a type appears more than once in the config, the last entry's flags win.
        settings.setCloneTransient(typeConfig.getCloneTransient());
        settings.setMakeUniqueDisplayNames(typeConfig.getMakeUniqueDisplayNames());
        settings.setHonorUseNowForDefault(typeConfig.getHonorUseNowForDefault());
      }
    }

  }
  
  
  
  void makeClonePersisent(RepositoryItem pSourceItem, MutableRepositoryItem pClone, ItemTypeCloneSettings pSettings) throws RepositoryException {
    // A transient clone is returned without addItem, and postAdd is never called for it.
    if (pSettings.getCloneTransient())
    {
      return; // Make it remain transient, obviously.
    }
    RepositoryItem addedclone = ((MutableRepository) pClone.getRepository()).addItem(pClone);
    // postAdd receives the item addItem returns rather than pClone.
    postAdd(pSourceItem, addedclone);
  }
  
  ItemTypeCloneSettings getCloneSettingsForItem(MutableRepositoryItem clone) throws RepositoryException {
    
    String normalizedItemType = ServiceUtils.getNormalizedType(clone.getItemDescriptor());
    ItemTypeCloneSettings settings = mCloneSettingsPerItemType.get(normalizedItemType);
    if (settings == null) {
      
      // Walk up the type tree to tell if there's a match...
      List<TypeDescriptor> typeDescs = ServiceUtils.getSuperTypesForType(normalizedItemType);

      // The first configured super type wins. With no match, the defaults apply: not transient,
      // unique display names on, useNowForDefault off.
      if(typeDescs != null) {
        for (TypeDescriptor td : typeDescs) {
          
          String normalizedSuperType = ServiceUtils.getNormalizedType(td);
          settings = mCloneSettingsPerItemType.get(normalizedSuperType);
          if (settings != null)
            break;
        }
      }
      
      if (settings== null)
        settings = new ItemTypeCloneSettings();
    }
    // The resolved settings are cached under the clone's own type so later lookups skip the walk.
    mCloneSettingsPerItemType.put(normalizedItemType,settings);
    return settings;
  }
  
  
  /**
   * This utility method goes through the item and makes sure that its 
   * unique properties are unique when it adds it on the passed in clone.
   * It will use its knowledge of the passed in item to do this.
   * 
   * @param pSourceItem
   * @param pClone
   * @param pSettings
   * @throws RepositoryException 
   */
  void makeUniqueProperties(RepositoryItem pSourceItem, RepositoryItem pClone, ItemTypeCloneSettings pSettings) throws RepositoryException {

    MutableRepositoryItem mutClone = (MutableRepositoryItem) pClone;
    
    // The unwrap makes sure we dynamically get the descriptor that supports writing.
    RepositoryItemDescriptor descriptor = RepositoryUtils.unwrapItemDescriptor(pClone.getItemDescriptor());
    // The unwrapped descriptor must be an ItemDescriptorImpl to supply the display name property.
    String displayNamePropertyName = ((ItemDescriptorImpl)descriptor).getItemDisplayNameProperty();
    
    boolean alwaysMakeUniqueNames = pSettings.getMakeUniqueDisplayNames();
    
    if (descriptor.getPropertyDescriptors() != null) {
      
      for (DynamicPropertyDescriptor propDesc : descriptor.getPropertyDescriptors()) {
        
        if (propDesc instanceof RepositoryPropertyDescriptor) {
          
          RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor)propDesc;
          
          // The display name property is only changed if it is writable.
          if(!rpd.getName().equals(displayNamePropertyName) || rpd.isWritable()) {
            
            // XXX - we might need to correctly handle really big numbers and stuff. 
            // this unique flag does get used elsewhere so that it should support the 
            // features we need.
            Object uniqueObj = rpd.getValue("unique");
            // && binds tighter than ||. A property is renamed if it is flagged unique="true", or
            // if it is the display name and makeUniqueDisplayNames is set.
            if (uniqueObj != null && ((String)uniqueObj).equals("true") || (rpd.getName().equals(displayNamePropertyName) && alwaysMakeUniqueNames)) {
              
              // The new value is derived from the source item's value, not the clone's.
              Object uniqueVal = findUniqueValue(pSourceItem, rpd);
              mutClone.setPropertyValue(propDesc.getName(), uniqueVal);
            }
          }
        }
      } 
    }
  }
  
  void updateDateProperties(MutableRepositoryItem pClone, ItemTypeCloneSettings pSettings) throws RepositoryException {
    if (pSettings.getHonorUseNowForDefault() ) {
      
      // honor default now for date type properties.
      if (pClone.getItemDescriptor().getPropertyDescriptors() != null) {

        for (DynamicPropertyDescriptor propDesc : pClone.getItemDescriptor().getPropertyDescriptors()) {
          
          DynamicPropertyDescriptor propertyDescriptor = propDesc;
          // The date descriptor may sit inside a security wrapper and must be unwrapped before the
          // instanceof test.
          if (propDesc instanceof WrappedRepositoryPropertyDescriptor) {
            propertyDescriptor = ((WrappedRepositoryPropertyDescriptor) propDesc).getRepositoryPropertyDescriptor();
          }
          
          if (propertyDescriptor instanceof DatePropertyDescriptor) {

            DatePropertyDescriptor rpd = (DatePropertyDescriptor) propertyDescriptor;

            Object useNow = rpd.getValue("useNowForDefault");

            // Only the exact string "true" matches; null or any other value leaves the property as
            // cloned.
            if ("true".equals(useNow)) {
              // Still not enough to update the default value, so we need to explicitly set the property value
              rpd.setUseNowForDefault(true);
              pClone.setPropertyValue(propDesc.getName(), rpd.getDefaultValue());
            }
          }
        }
      }
    }
  
  }
  

  
  /**
   * This utility takes the uniquePropertyName and goes through a very simple algorithm to 
   * find a unique value. 
   * @param pSourceItem
   * @param pPropDesc
   * @return the first incremented value that no existing item has
   * @throws RepositoryException 
   */
  Object findUniqueValue(RepositoryItem pSourceItem, RepositoryPropertyDescriptor pPropDesc) throws RepositoryException {
    Object val = null;
    
    // This runs before the clone is added, so the uniqueness query only sees items already stored.
    Object origVal = pSourceItem.getPropertyValue(pPropDesc.getName());

    // Count 0 is tried first. For an Integer 41 this tests 41 (the source's own value), then 42,
    // and so on. The first value no stored item has is returned.
    int ii = 0;
    while (true) {
      val = incrementValue(origVal, ii);
      // Test to see if it exists in the database right now. If it does, increment, if it does not, we're free to continue.
      if (!itemExists(pSourceItem.getItemDescriptor(), pPropDesc.getName(), val))
        break;
      ii++;
    }
    return val;
  }
  
  /**
   * This basic utility method, incremenets various values for making them unique.
   * Note that if the object passed in is an Integer, the count is added to it.
   * If it's a string, the configured prefix or suffix is added to it.
   * @param pObject
   * @param pCount
   * @return the incremented value
   */
  Object incrementValue(Object pObject, int pCount) {
    // Only String and Integer can be incremented; any other type, including null, throws.
    if (pObject instanceof String) {
      return addPrefixAndSuffix((String)pObject, pCount);
    } else if (pObject instanceof Integer) {
      return ((Integer)pObject).intValue()+pCount;
    } else {
      // XXX - this may cause an exception. Perhaps this should be a debug statement and it should just return null?
      // Until the problem surfaces... keep it like this.
      throw new RuntimeException("Can't increment value of "+pObject);
    }
  }
  
  /**
   * This method takes a property name and value and uses the item descriptor to build a 
   * count query to see if an item with that value really does exist. 
   * @param pItemDescriptor
   * @param pPropertyName
   * @param pPropertyValue
   * @return true if an item with that proeprty name and value exists in the database.
   */
  boolean itemExists(RepositoryItemDescriptor pItemDescriptor, String pPropertyName, Object pPropertyValue) throws RepositoryException {
    // The count covers items visible through this descriptor's view; any count above zero means
    // the value is taken.
    RepositoryView view = pItemDescriptor.getRepositoryView();
    QueryBuilder b = view.getQueryBuilder();
    QueryExpression prop = b.createPropertyQueryExpression(pPropertyName);
    QueryExpression val = b.createConstantQueryExpression(pPropertyValue);
    Query q = b.createComparisonQuery(prop, val, QueryBuilder.EQUALS);
    int result = view.executeCountQuery(q);
    return (result > 0);
  }
  
  // Simple method added to make this thing work better.
  String addPrefixAndSuffix(String pString){
    String ret = pString;

    // The first non-blank setting wins, in this order: prefix resource, suffix resource, prefix
    // string, suffix string. With none set, the string is returned unchanged.
    if (!StringUtils.isBlank(mConfig.getPrefixStringResource())) {
      // The original string is the only message argument.
      String prefixString = this.getResourceFormatter().format(mConfig.getPrefixStringResource(), new Object[] {pString}, ServletUtil.getCurrentRequest());
      ret = prefixString;
    } else if (!StringUtils.isBlank(mConfig.getSuffixStringResource())) {
      String suffixString = this.getResourceFormatter().format(mConfig.getSuffixStringResource(), new Object[] {pString}, ServletUtil.getCurrentRequest());
      ret = suffixString;
    } else if (!StringUtils.isBlank(mConfig.getPrefixString())) {
      // A single space joins the parts; prefix "Copy of" with "Home" gives "Copy of Home".
      ret = mConfig.getPrefixString() + " " + pString;
    } else if (!StringUtils.isBlank(mConfig.getSuffixString())) {
      ret = pString + " " + mConfig.getSuffixString();
    }
    return ret;
  }
  
  // Simple method that combines the other two methods.
  String addPrefixAndSuffix(String pString,  int pCount){
    
    // Counts 0 and 1 both give the un-numbered form, so numbering starts at 2.
    if (pCount <= 1)
      return addPrefixAndSuffix(pString);
    
    String countStr = String.valueOf(pCount);
    String ret = pString;
    // Resource messages get the original string and the count as their two arguments.
    Object[] msgParams = {pString, countStr};
    
    if (!StringUtils.isBlank(mConfig.getPrefixNumberedStringResource())) {
      String prefixString = this.getResourceFormatter().format(mConfig.getPrefixNumberedStringResource(), msgParams, ServletUtil.getCurrentRequest());
      ret = prefixString;
    } else if (!StringUtils.isBlank(mConfig.getSuffixNumberedStringResource())) {
      String suffixString = this.getResourceFormatter().format(mConfig.getSuffixNumberedStringResource(), msgParams, ServletUtil.getCurrentRequest());
      ret = suffixString;
    } else if (!StringUtils.isBlank(mConfig.getPrefixNumberedString())) {
      // The most basic possible string changes here. 
      String prefix = StringUtils.replace(mConfig.getPrefixNumberedString(), "%i", countStr);
      ret = prefix + " " + ret;
    } else if (!StringUtils.isBlank(mConfig.getSuffixNumberedString())) {
      // And a now a basic suffix. 
      String suffix = StringUtils.replace(mConfig.getSuffixNumberedString(), "%i", countStr);
      ret = ret + " " + suffix;
    }
    return ret;
  }
  
  
  //-------------------------------------
  //   Inner Classes
  //-------------------------------------
  
  /**
   * Holds the clone settings for one item type, so the code above doesn't have
   * to deal with type-casting and null-checks.
   */
  class ItemTypeCloneSettings {
    
    boolean mHonorUseNowForDefault = false;
    public boolean getHonorUseNowForDefault() { return mHonorUseNowForDefault; }
    public void setHonorUseNowForDefault(boolean pHonorUseNowForDefault) { mHonorUseNowForDefault = pHonorUseNowForDefault; }

    boolean mCloneTransient = false;
    public boolean getCloneTransient() { return mCloneTransient; }
    public void setCloneTransient(boolean pCloneTransient) { mCloneTransient = pCloneTransient; }

    // When true, the display name property of the clone is always made unique.
    boolean mMakeUniqueDisplayNames = true;
    public boolean getMakeUniqueDisplayNames() { return mMakeUniqueDisplayNames; }
    public void setMakeUniqueDisplayNames(boolean pMakeUniqueDisplayNames) { mMakeUniqueDisplayNames = pMakeUniqueDisplayNames; }
    
  }
  
  
}
