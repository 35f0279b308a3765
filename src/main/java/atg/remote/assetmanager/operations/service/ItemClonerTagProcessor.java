/*
 * Turns an item-clone XML configuration into ItemCloneConfig, ItemTypeCloneConfig and DeepProperty
 * beans and offers one shared processor for it. The constructor hands the table from
 * createElemHandlers() to the superclass, so the mapping is fixed when the processor is built. The
 * item-clone-config root becomes an ItemCloneConfig: its attributes fill the prefix, suffix and
 * resource properties, and its item-type-clone-config children fill itemTypeCloneConfigs. Each of
 * those children collects exclude-property text values and deep-property beans, and deep-property
 * elements can nest further deep-property elements.
 */
package atg.remote.assetmanager.operations.service;

import atg.xml.beans.AttributeToProperty;
import atg.xml.beans.ElemHandler;
import atg.xml.beans.ElemHandlerTagProcessor;
import atg.xml.beans.ElemToAtom;
import atg.xml.beans.ElemToBean;
import atg.xml.beans.ElemToProperty;

import java.beans.IntrospectionException;

/**
 * This singleton class is used to convert the XML config file passed
 * to the item cloner into objects that the class can use for
 * item cloning.
 */
public class ItemClonerTagProcessor extends ElemHandlerTagProcessor {

  public static String CLASS_VERSION =
          "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/operations/service/ItemClonerTagProcessor.java#4 $$Change: 1179550 $";

  /**
   * Created when the class loads; the constructor is still public, so other instances can also be
   * made.
   */
  public static final ItemClonerTagProcessor SINGLETON = new ItemClonerTagProcessor();

  public ItemClonerTagProcessor() {

    // The handler table is built before the superclass runs; if introspection fails, null is what
    // the superclass receives.
    super(createElemHandlers());
  }

  /**
   * Create elem handlers.
   * @return the elem handler[]
   */
  static ElemHandler[] createElemHandlers() {

    // These names are shared between a parent's ElemToProperty and the child's own handler, so
    // both must use the same string; the literal "item-type-clone-config" in the first handler
    // must also stay equal to ITEM_TYPE_CLONE_CONFIG.
    final String ITEM_CLONE_CONFIG = "item-clone-config";
    final String EXCLUDE_PROPERTY = "exclude-property";
    final String DEEP_PROPERTY = "deep-property";
    final String ITEM_TYPE_CLONE_CONFIG = "item-type-clone-config";

    try {
      // Attribute names do not always follow the property names, for example make-unique-names
      // sets makeUniqueDisplayNames and honor-use-now-as-default sets honorUseNowForDefault.
      ElemHandler[] ehs = {
        new ElemToBean(ITEM_CLONE_CONFIG,
                       ItemCloneConfig.class,
                       new ElemToProperty[] {
                         new ElemToProperty("item-type-clone-config", "itemTypeCloneConfigs")
                       },
                       new AttributeToProperty[] {
                         new AttributeToProperty ("prefix-string", "prefixString"),
                         new AttributeToProperty ("suffix-string", "suffixString"),
                         new AttributeToProperty ("prefix-numbered-string", "prefixNumberedString"),
                         new AttributeToProperty ("suffix-numbered-string", "suffixNumberedString"),
                         new AttributeToProperty ("prefix-string-resource", "prefixStringResource"),
                         new AttributeToProperty ("suffix-string-resource", "suffixStringResource"),
                         new AttributeToProperty ("prefix-numbered-string-resource", "prefixNumberedStringResource"),
                         new AttributeToProperty ("suffix-numbered-string-resource", "suffixNumberedStringResource"),
                         new AttributeToProperty ("resource-formatter", "resourceFormatter"),
                       }),
        new ElemToAtom (EXCLUDE_PROPERTY, String.class),
        new ElemToBean (ITEM_TYPE_CLONE_CONFIG,
                        ItemTypeCloneConfig.class,
                        new ElemToProperty[] {
                          new ElemToProperty (EXCLUDE_PROPERTY, "excludeProperties"),
                          new ElemToProperty (DEEP_PROPERTY, "deepProperties")
                        },
                       new AttributeToProperty[] {
                          new AttributeToProperty ("item-type", "itemType"),
                          new AttributeToProperty ("clone-transient", "cloneTransient"),
                          new AttributeToProperty ("honor-use-now-as-default", "honorUseNowForDefault"),
                          new AttributeToProperty ("make-unique-names", "makeUniqueDisplayNames")
                        }),
        new ElemToBean (DEEP_PROPERTY,
                        DeepProperty.class,
                        new ElemToProperty[] {
                          new ElemToProperty (DEEP_PROPERTY, "deepProperties")
                        },
                       new AttributeToProperty[] {
                          new AttributeToProperty("property-name", "propertyName")
                        }),
      };
      return ehs;
    }
    catch (IntrospectionException exc) {
      // The exception is only printed, not rethrown, so the caller sees the null returned below.
      exc.printStackTrace();
    }
    // Reached only when introspection failed inside the try block.
    return null;
  }
  
}
