/*
 * Builds the table that turns a browse-hierarchy XML configuration into bean objects, and wraps it
 * in a tag processor. Each ElemToBean names an element, the bean class made for it, which child
 * elements fill which bean properties and which attributes fill which properties. Each ElemToAtom
 * turns a leaf element into a String. The static createElemHandlers builds a fresh table for every
 * instance and hands it to the ElemHandlerTagProcessor superclass constructor. SINGLETON gives
 * callers one shared, ready-built instance.
 */
package atg.remote.assetmanager.browse.service.gsa.configuration;

import atg.remote.assetmanager.browse.service.gsa.beans.BrowseHierarchyTemplate;
import atg.remote.assetmanager.browse.service.gsa.beans.BrowseItem;
import atg.remote.assetmanager.browse.service.gsa.beans.Links;
import atg.remote.assetmanager.browse.service.gsa.beans.ListDefinition;
import atg.remote.assetmanager.browse.service.gsa.beans.NodeRenderer;
import atg.remote.assetmanager.browse.service.gsa.beans.RetrieverParameter;
import atg.remote.assetmanager.browse.service.gsa.beans.View;
import atg.remote.assetmanager.browse.service.gsa.beans.ViewToggle;
import atg.xml.beans.ApplicationAttributeToProperty;
import atg.xml.beans.AttributeToProperty;
import atg.xml.beans.ElemHandler;
import atg.xml.beans.ElemHandlerTagProcessor;
import atg.xml.beans.ElemToAtom;
import atg.xml.beans.ElemToBean;
import atg.xml.beans.ElemToProperty;

import java.beans.IntrospectionException;

/**
 * Declares no instance fields of its own; what it adds to ElemHandlerTagProcessor is the handler
 * array passed up in the constructor.
 */
public class BrowseHierarchyTagProcessor extends ElemHandlerTagProcessor {
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/browse/service/gsa/configuration/BrowseHierarchyTagProcessor.java#4 $$Change: 1179550 $";


    /**
     * Built when the class is initialised, which runs createElemHandlers once. Callers can share
     * this instance instead of rebuilding the array, and the introspection its handlers need, each
     * time.
     */
    public static final BrowseHierarchyTagProcessor SINGLETON =
        new BrowseHierarchyTagProcessor();


    /**
     * Each new instance builds a fresh handler array, so separately constructed processors never
     * share handler objects.
     */
    public 
    BrowseHierarchyTagProcessor() 
    {
        // The handler array must come from a static method, because an argument to super is
        // evaluated before the instance exists. If introspection failed, null is what gets passed
        // up.
        super(createElemHandlers());
    }

    /**
     * Package-private and static so the constructor can call it before super returns. No entry
     * depends on another having been built first, since each is given only element and property
     * name strings and a class.
     */
    static ElemHandler[]
    createElemHandlers() 
    {
        // IntrospectionException is checked, so it is caught here: the argument expression of
        // super cannot itself sit inside a try block in the constructor.
        try {
            // Elements nest recursively. browse-hierarchy holds node-renderer, browse-item and
            // links. browse-item holds more browse-item elements, list-definition and a
            // view-toggle, whose view children fill ViewToggle's View array. Each view can again
            // hold browse-item and list-definition. One element name can fill different properties
            // under different parents: browse-item fills browseItems under browse-hierarchy but
            // childItems elsewhere. Names may differ: reference-id fills reference, and display
            // alone uses ApplicationAttributeToProperty. additional-property and refresh-property
            // become Strings for additionalProperties and refreshProperties. retriever-parameter
            // has no child elements, only name and value.
            ElemHandler[] handlers = {

                /*
                 * Core bean requirements:
                 *
                 *  1. Bean requires a no-arg public constructor, and public getters and setters for each property needing unmarshalling.
                 *  2. Property names and getter/setter method names follow the JavaBeans naming conventions.
                 *  3. JavaBean properties are referenced in lower case without leading 'get' or 'set'. For the method getPropertyName(),
                 *     the property is referenced as "propertyName".
                 */

                new ElemToBean("browse-hierarchy",
                               BrowseHierarchyTemplate.class,
                               new ElemToProperty[] {

                                   // 0-n (sub)elements
                                   new ElemToProperty("node-renderer", "nodeRenderers"),
                                   new ElemToProperty("browse-item", "browseItems"),
                                   new ElemToProperty("links", "links")
                               },
                               new AttributeToProperty[] {
                                   new AttributeToProperty("resource-formatter", "resourceFormatter"),
                                   new AttributeToProperty("page-size", "pageSize"),
                                   new AttributeToProperty("show-ancestors", "showAncestors"),
                                   new AttributeToProperty("root", "root")
                               }
                               ),
                                   
                new ElemToBean("node-renderer",
                               NodeRenderer.class,
                               new ElemToProperty[] {

                                   // 0-n (sub)elements
                                   new ElemToProperty("refresh-property", "refreshProperties")
                               },
                               new AttributeToProperty[] {
                                   new AttributeToProperty("node-type", "nodeType"),
                                   new AttributeToProperty("context", "context"),
                                   new AttributeToProperty("class-name", "className")
                               }
                               ),


                new ElemToBean("view-toggle",
                               ViewToggle.class,
                               new ElemToProperty[] {

                                   // (sub)elements
                                   new ElemToProperty("view", "views")
                               },
                               new AttributeToProperty[] {
                                   new AttributeToProperty("id", "id"),
                                   new AttributeToProperty("initial-view", "initialView")
                               }
                               ),
                                   

                new ElemToBean("view",
                               View.class,
                               new ElemToProperty[] {

                                   // 0-n (sub)elements
                                   new ElemToProperty("browse-item", "childItems"),
                                   new ElemToProperty("list-definition", "listDefinitions")
                               },
                               new AttributeToProperty[] {
                                   new AttributeToProperty("id", "id")
                               }
                               ),


                new ElemToBean("browse-item",
                               BrowseItem.class,
                               new ElemToProperty[] {

                                   // 0-n (sub)elements
                                   new ElemToProperty("node-renderer", "nodeRenderers"),
                                   new ElemToProperty("browse-item", "childItems"),
                                   new ElemToProperty("list-definition", "listDefinitions"),
                                   new ElemToProperty("view-toggle", "viewToggle")
                               },
                               new AttributeToProperty[] {
                                   new AttributeToProperty("id", "id"),
                                   new AttributeToProperty("reference-id", "reference"),                                   
                                   new AttributeToProperty("label", "label"),
                                   new AttributeToProperty("label-resource", "labelResource"),
                                   new ApplicationAttributeToProperty("display", "display"),
                                   new AttributeToProperty("show-count", "showCount"),
                                   new AttributeToProperty("is-root", "isRoot"),
                                   new AttributeToProperty("bin", "bin"),
                                   new AttributeToProperty("create-allowed", "createAllowed"),                                   
                                   new AttributeToProperty("icon", "icon"),
                                   new AttributeToProperty("icon-resource", "iconResource"),
                                   new AttributeToProperty("multisite", "multisite")
                               }
                               ),


                new ElemToBean("links",
                               Links.class,
                               new ElemToProperty[] {
                                   
                                   // 0-n (sub)elements
                                   new ElemToProperty("browse-item", "childItems"),
                                   new ElemToProperty("list-definition", "listDefinitions")

                               },
                               new AttributeToProperty[] {
                                   new AttributeToProperty("id", "id"),
                                   new AttributeToProperty("parent-type", "parentType")
                               }
                               ),
                                   

                /*
                 * Leaf bean requirements:
                 *
                 *  1. Bean requires no-arg public constructor, and _either_ public setting method, or a public field,
                 *     to complete value-setting directive (property will be ignored otherwise).
                 *  2. When setting by method, property name and setter method name follow the JavaBeans naming conventions.
                 */

                new ElemToAtom("additional-property", String.class),

                new ElemToAtom("refresh-property", String.class),


                new ElemToBean("list-definition",
                               ListDefinition.class,
                               new ElemToProperty[] {

                                   // 0-n (sub)elements
                                   new ElemToProperty("node-renderer", "nodeRenderers"),
                                   new ElemToProperty("retriever-parameter", "retrieverParameters"),
                                   new ElemToProperty("additional-property", "additionalProperties")
                               },
                               new AttributeToProperty[] {
                                   new AttributeToProperty("id", "id"),
                                   new AttributeToProperty("retriever", "retriever"),
                                   new AttributeToProperty("child-type", "childType"),
                                   new AttributeToProperty("show-header", "showHeader"),
                                   new AttributeToProperty("header", "header"),
                                   new AttributeToProperty("header-resource", "headerResource"),                                   
                                   new AttributeToProperty("allow-drilldown", "allowDrilldown"),                                   
                                   new AttributeToProperty("allow-load", "allowLoad"),
                                   new AttributeToProperty("allow-circular-reference", "allowCircularReference"),
                                   new AttributeToProperty("visible", "visible"),                                   
                                   new AttributeToProperty("show-count-on-header", "showCountOnHeader"),
                                   new AttributeToProperty("show-count-on-children", "showCountOnChildren"),
                                   new AttributeToProperty("icon", "icon"),
                                   new AttributeToProperty("icon-resource", "iconResource"),
                                   new AttributeToProperty("set-site-context-on-drilldown", "setSiteContextOnDrilldown")
                               }
                               ),
                                   

                new ElemToBean("retriever-parameter",
                               RetrieverParameter.class,
                               new ElemToProperty[] {
                               },
                               new AttributeToProperty[] {
                                   new AttributeToProperty("name", "name"),
                                   new AttributeToProperty("value", "value")
                               }
                               ),
            
            };
            // Reached only when every handler was built; the array then holds ten entries, eight
            // ElemToBean and two ElemToAtom.
            return handlers;
        } catch (IntrospectionException exc) {
            // The stack trace goes to standard error and nothing is rethrown, so the failure
            // reaches callers only as the null result below.
            exc.printStackTrace();
            // The constructor hands this null unchanged to the superclass, including when the
            // SINGLETON initialiser runs.
            return null;
        }
    }
}
