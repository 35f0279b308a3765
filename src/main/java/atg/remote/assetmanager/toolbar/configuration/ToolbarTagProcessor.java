/*
 * Builds one table of element handlers and hands it to the ElemHandlerTagProcessor superclass.
 * Each ElemToBean entry pairs an element name with a bean class, child element names with bean
 * properties through ElemToProperty, and attribute names with bean properties through
 * AttributeToProperty. The toolbar entry lists the eight container element kinds it may hold, and
 * the containers list the leaf element kinds that fill their lists. Leaf kinds such as
 * toolbar-scope and remove-menu-item are shared by several containers but have one entry each.
 * Every element name used in an ElemToProperty also has its own ElemToBean entry in the table.
 */
package atg.remote.assetmanager.toolbar.configuration;

import atg.remote.assetmanager.toolbar.beans.DisableMenuItem;
import atg.remote.assetmanager.toolbar.beans.FilterOption;
import atg.remote.assetmanager.toolbar.beans.FilterOptions;
import atg.remote.assetmanager.toolbar.beans.OperationDefinition;
import atg.remote.assetmanager.toolbar.beans.OperationMenu;
import atg.remote.assetmanager.toolbar.beans.OperationMenuAdjustments;
import atg.remote.assetmanager.toolbar.beans.OperationMenuItem;
import atg.remote.assetmanager.toolbar.beans.OperationSubMenu;
import atg.remote.assetmanager.toolbar.beans.RemoveMenuItem;
import atg.remote.assetmanager.toolbar.beans.SortOption;
import atg.remote.assetmanager.toolbar.beans.SortOptions;
import atg.remote.assetmanager.toolbar.beans.TaxonomyOption;
import atg.remote.assetmanager.toolbar.beans.TaxonomyOptions;
import atg.remote.assetmanager.toolbar.beans.Toolbar;
import atg.remote.assetmanager.toolbar.beans.ToolbarScope;
import atg.remote.assetmanager.toolbar.beans.ViewSwitcher;
import atg.xml.beans.AttributeToProperty;
import atg.xml.beans.ElemHandler;
import atg.xml.beans.ElemHandlerTagProcessor;
import atg.xml.beans.ElemToBean;
import atg.xml.beans.ElemToProperty;

import java.beans.IntrospectionException;

/**
 * Maps the toolbar definition XML onto the beans of the toolbar beans package. The root element
 * toolbar becomes a {@link Toolbar}; each kind of toolbar element is a child of the root, its
 * settings are attributes and its lists are child elements.
 */
public class ToolbarTagProcessor extends ElemHandlerTagProcessor {

    /**
     * The single shared instance that ToolbarSpecification uses to parse every definition file.
     * It is built when the class loads.
     */
    public static final ToolbarTagProcessor SINGLETON =
        new ToolbarTagProcessor();


    /**
     * The constructor is public, so instances other than SINGLETON can be made. Each one builds
     * its own fresh handler table, because createElemHandlers creates new handler objects on every
     * call.
     */
    public
    ToolbarTagProcessor()
    {
        // The table comes from a static method because Java allows no instance code to run before
        // the super call. Whatever that method returns, an array or null, becomes the superclass's
        // handler set.
        super(createElemHandlers());
    }

    /**
     * Builds the handler table. If a bean class can't be introspected, the trace is printed and
     * null is passed to the superclass constructor, so every parse then fails.
     */
    static ElemHandler[]
    createElemHandlers()
    {
        // A single try covers the whole array. Some handler constructor in it declares
        // IntrospectionException, since Java rejects a catch for a checked exception that nothing
        // can throw. If any one entry fails, the whole table is dropped, not just that entry.
        try {
            // The second argument of each ElemToProperty and AttributeToProperty is a bean
            // property name, so it must match a getter and setter pair on the entry's class. For
            // example, style and shortCutModifiers on the view-switcher entry match setStyle and
            // setShortCutModifiers in ViewSwitcher. Some property names repeat on different beans:
            // the toolbar's sortOptions holds SortOptions beans, while SortOptions' own
            // sortOptions holds SortOption beans. The same holds for filterOptions and
            // taxonomyOptions. Renaming a bean property means changing its string here as well.
            ElemHandler[] handlers = {

                new ElemToBean("toolbar",
                               Toolbar.class,
                               new ElemToProperty[] {
                                   // 0-n (sub)elements
                                   new ElemToProperty("operation", "operations"),
                                   new ElemToProperty("operation-menu", "operationMenus"),
                                   new ElemToProperty("operation-sub-menu", "operationSubMenus"),
                                   new ElemToProperty("operation-menu-adjustments", "operationMenuAdjustments"),
                                   new ElemToProperty("sort-options", "sortOptions"),
                                   new ElemToProperty("filter-options", "filterOptions"),
                                   new ElemToProperty("taxonomy-options", "taxonomyOptions"),
                                   new ElemToProperty("view-switcher", "viewSwitchers")
                               },
                               new AttributeToProperty[] {
                                   new AttributeToProperty("resource-formatter", "resourceFormatter"),
                                   new AttributeToProperty("default-sort-property", "defaultSortProperty"),
                                   new AttributeToProperty("filter-type", "filterType")
                               }
                               ),

                new ElemToBean("operation",
                               OperationDefinition.class,
                               new ElemToProperty[] {},
                               new AttributeToProperty[] {
                                   new AttributeToProperty("id", "id"),
                                   new AttributeToProperty("label", "label"),
                                   new AttributeToProperty("label-resource", "labelResource"),
                                   new AttributeToProperty("event", "event"),
                                   new AttributeToProperty("short-cut-resource-bundle", "shortCutResourceBundle"),
                                   new AttributeToProperty("short-cut-resource-key", "shortCutResourceKey"),
                                   new AttributeToProperty("short-cut-modifiers", "shortCutModifiers"),
                                   new AttributeToProperty("slow-warning-threshold", "slowWarningThreshold"),
                                   new AttributeToProperty("active-for-selected-item-count", "activeForSelectedItemCount"),
                                   new AttributeToProperty("active-for-mode", "activeForMode"),
                                   new AttributeToProperty("save-edits-first", "saveEditsFirst"),
                                   new AttributeToProperty("select-parent", "selectParent")
                               }
                               ),

                new ElemToBean("operation-menu",
                               OperationMenu.class,
                               new ElemToProperty[] {
                                   new ElemToProperty("toolbar-scope", "toolbarScopes"),
                                   new ElemToProperty("remove-menu-item", "removeMenuItems"),
                                   new ElemToProperty("operation-menu-item", "operationMenuItems")
                               },
                               new AttributeToProperty[] {
                                   new AttributeToProperty("id", "id"),
                                   new AttributeToProperty("inherit", "inherit")
                               }
                               ),

                new ElemToBean("operation-sub-menu",
                               OperationSubMenu.class,
                               new ElemToProperty[] {
                                   new ElemToProperty("toolbar-scope", "toolbarScopes"),
                                   new ElemToProperty("remove-menu-item", "removeMenuItems"),
                                   new ElemToProperty("operation-menu-item", "operationMenuItems")
                               },
                               new AttributeToProperty[] {
                                   new AttributeToProperty("id", "id"),
                                   new AttributeToProperty("inherit", "inherit"),
                                   new AttributeToProperty("label", "label"),
                                   new AttributeToProperty("label-resource", "labelResource")
                               }
                               ),

                new ElemToBean("operation-menu-item",
                               OperationMenuItem.class,
                               new ElemToProperty[] {},
                               new AttributeToProperty[] {
                                   new AttributeToProperty("id", "id"),
                                   new AttributeToProperty("label", "label"),
                                   new AttributeToProperty("label-resource", "labelResource"),
                                   new AttributeToProperty("divider", "divider"),
                                   new AttributeToProperty("submenu", "submenu")
                               }
                               ),

                new ElemToBean("operation-menu-adjustments",
                               OperationMenuAdjustments.class,
                               new ElemToProperty[] {
                                   new ElemToProperty("disable-menu-item", "disableMenuItems")
                               },
                               new AttributeToProperty[] {
                                   new AttributeToProperty("id", "id"),
                                   new AttributeToProperty("asset-type", "assetType")
                               }
                               ),

                new ElemToBean("sort-options",
                               SortOptions.class,
                               new ElemToProperty[] {
                                   new ElemToProperty("toolbar-scope", "toolbarScopes"),
                                   new ElemToProperty("remove-menu-item", "removeMenuItems"),
                                   new ElemToProperty("sort-option", "sortOptions")
                               },
                               new AttributeToProperty[] {
                                   new AttributeToProperty("id", "id"),
                                   new AttributeToProperty("inherit", "inherit"),
                                   new AttributeToProperty("asset-type", "assetType"),
                                   new AttributeToProperty("header", "header"),
                                   new AttributeToProperty("header-resource", "headerResource"),
                                   new AttributeToProperty("default-sort-option", "defaultSortOption"),
                                   new AttributeToProperty("default-sort-direction", "defaultSortDirection")
                               }
                               ),

                new ElemToBean("filter-options",
                               FilterOptions.class,
                               new ElemToProperty[] {
                                   new ElemToProperty("toolbar-scope", "toolbarScopes"),
                                   new ElemToProperty("remove-menu-item", "removeMenuItems"),
                                   new ElemToProperty("filter-option", "filterOptions")
                               },
                               new AttributeToProperty[] {
                                   new AttributeToProperty("id", "id"),
                                   new AttributeToProperty("inherit", "inherit"),
                                   new AttributeToProperty("header", "header"),
                                   new AttributeToProperty("header-resource", "headerResource")
                               }
                               ),

                new ElemToBean("taxonomy-options",
                               TaxonomyOptions.class,
                               new ElemToProperty[] {
                                   new ElemToProperty("toolbar-scope", "toolbarScopes"),
                                   new ElemToProperty("remove-menu-item", "removeMenuItems"),
                                   new ElemToProperty("taxonomy-option", "taxonomyOptions")
                               },
                               new AttributeToProperty[] {
                                   new AttributeToProperty("id", "id"),
                                   new AttributeToProperty("inherit", "inherit"),
                                   new AttributeToProperty("header", "header"),
                                   new AttributeToProperty("header-resource", "headerResource")
                               }
                               ),

                new ElemToBean("view-switcher",
                               ViewSwitcher.class,
                               new ElemToProperty[] {},
                               new AttributeToProperty[] {
                                   new AttributeToProperty("id", "id"),
                                   new AttributeToProperty("label", "label"),
                                   new AttributeToProperty("label-resource", "labelResource"),
                                   new AttributeToProperty("style", "style"),
                                   new AttributeToProperty("short-cut-resource-bundle", "shortCutResourceBundle"),
                                   new AttributeToProperty("short-cut-resource-key", "shortCutResourceKey"),
                                   new AttributeToProperty("short-cut-modifiers", "shortCutModifiers")
                               }
                               ),

                /*
                 * Leaf beans: attributes only.
                 */

                new ElemToBean("toolbar-scope",
                               ToolbarScope.class,
                               new ElemToProperty[] {},
                               new AttributeToProperty[] {
                                   new AttributeToProperty("asset-area", "assetArea"),
                                   new AttributeToProperty("pane-id", "paneId")
                               }
                               ),

                new ElemToBean("remove-menu-item",
                               RemoveMenuItem.class,
                               new ElemToProperty[] {},
                               new AttributeToProperty[] {
                                   new AttributeToProperty("menu-item-id", "menuItemId")
                               }
                               ),

                new ElemToBean("disable-menu-item",
                               DisableMenuItem.class,
                               new ElemToProperty[] {},
                               new AttributeToProperty[] {
                                   new AttributeToProperty("menu-item-id", "menuItemId")
                               }
                               ),

                new ElemToBean("sort-option",
                               SortOption.class,
                               new ElemToProperty[] {},
                               new AttributeToProperty[] {
                                   new AttributeToProperty("id", "id"),
                                   new AttributeToProperty("label", "label"),
                                   new AttributeToProperty("label-resource", "labelResource"),
                                   new AttributeToProperty("property", "property")
                               }
                               ),

                new ElemToBean("filter-option",
                               FilterOption.class,
                               new ElemToProperty[] {},
                               new AttributeToProperty[] {
                                   new AttributeToProperty("id", "id"),
                                   new AttributeToProperty("label", "label"),
                                   new AttributeToProperty("label-resource", "labelResource"),
                                   new AttributeToProperty("filter", "filter")
                               }
                               ),

                new ElemToBean("taxonomy-option",
                               TaxonomyOption.class,
                               new ElemToProperty[] {},
                               new AttributeToProperty[] {
                                   new AttributeToProperty("id", "id"),
                                   new AttributeToProperty("label", "label"),
                                   new AttributeToProperty("label-resource", "labelResource"),
                                   new AttributeToProperty("taxonomy-container", "taxonomyContainer"),
                                   new AttributeToProperty("taxonomy-choice", "taxonomyChoice")
                               }
                               )
            };
            // The table holds sixteen handlers: one for the root, nine for operations, menus, the
            // three option containers and view switchers, and six for leaf elements. A new element
            // kind needs its own entry here, and its name must also be listed under each parent
            // that may contain it.
            return handlers;
        }
        catch (IntrospectionException ie) {
            // The exception is not rethrown. Construction, and with it the static SINGLETON field,
            // still completes normally. The stack trace printed to standard error is the only
            // record of the failure.
            ie.printStackTrace();
        }
        // Reached only when introspection failed.
        return null;
    }
}
