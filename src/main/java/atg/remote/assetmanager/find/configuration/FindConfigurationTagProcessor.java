/*
 * Defines the rules for turning an XML find configuration into beans. createElemHandlers builds
 * one array of handlers, and the constructor hands it to ElemHandlerTagProcessor, which uses them.
 * ElemToAtom entries tie a leaf element name to a String or Boolean value. ElemToBean entries tie
 * an element name to a bean class and list the child elements and attributes, each with the bean
 * property it sets. The beans nest: find-configuration holds asset-family, which holds asset-type
 * (SiteAssetType), which holds site-filter (SiteFilter), which in turn holds asset-type entries as
 * its selection types.
 */
package atg.remote.assetmanager.find.configuration;

import atg.remote.assetmanager.find.beans.FindAssetFamilyConfig;
import atg.remote.assetmanager.find.beans.FindAssetTypeConfig;
import atg.remote.assetmanager.find.beans.FindConfiguration;
import atg.remote.assetmanager.find.beans.FindCriterion;
import atg.remote.assetmanager.find.beans.FindFlexExpressionEditor;
import atg.remote.assetmanager.find.beans.ResultList;
import atg.remote.assetmanager.find.beans.SiteAssetType;
import atg.remote.assetmanager.find.beans.SiteFilter;
import atg.xml.beans.AttributeToProperty;
import atg.xml.beans.ElemHandler;
import atg.xml.beans.ElemHandlerTagProcessor;
import atg.xml.beans.ElemToAtom;
import atg.xml.beans.ElemToBean;
import atg.xml.beans.ElemToProperty;

import java.beans.IntrospectionException;

/**
 * SINGLETON is created during class initialization and gives callers one shared instance. The
 * public constructor still allows more, each with its own handler array from a fresh
 * createElemHandlers call, so handler objects are never shared between instances.
 */
public class FindConfigurationTagProcessor
  extends ElemHandlerTagProcessor
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/configuration/FindConfigurationTagProcessor.java#4 $$Change: 1179550 $";

  //-------------------------------------
  public static final FindConfigurationTagProcessor
    SINGLETON = new FindConfigurationTagProcessor();


  /***************************************************************************/

  public FindConfigurationTagProcessor()
  {
    // createElemHandlers is static because an argument to super cannot use the instance being
    // built. A null returned after an IntrospectionException is passed on unchanged.
    super(createElemHandlers());
  }

  /***************************************************************************/

  static ElemHandler[] createElemHandlers()
  {
    // Something inside this block must be able to throw the checked IntrospectionException, since
    // it is the only code the catch covers. The whole table is built in one expression, so a
    // single failing entry discards every handler, not just that one.
    try {
      // Atom entries come first. enable-default-query, enable-filter-as-you-type, exclude-subtypes
      // and site-filtering become Boolean, every other atom String. The default-asset-family,
      // default-asset-type and default-site-filter atoms are Strings, so defaults are kept as ids;
      // SiteAssetType.defaultSiteFilter is likewise a String. The property an element fills
      // depends on its parent bean: asset-type fills assetTypes inside asset-family but
      // selectionTypes inside site-filter, and result-list fills resultList in four beans.
      // asset-type builds SiteAssetType, so its site-filter children land in the SiteFilter[] that
      // SiteAssetType declares.
      ElemHandler[] elemHandlers = new ElemHandler[] {

        // Atomic and list elements

        new ElemToAtom("display-name",String.class),
        new ElemToAtom("display-name-resource",String.class),
        new ElemToAtom("default-query-prompt",String.class),
        new ElemToAtom("enable-default-query",Boolean.class),
        new ElemToAtom("filter-as-you-type-prompt",String.class),
        new ElemToAtom("enable-filter-as-you-type",Boolean.class),
        new ElemToAtom("exclude-subtypes",Boolean.class),

        new ElemToAtom("default-asset-family",String.class),
        new ElemToAtom("default-asset-type",String.class),
        new ElemToAtom("default-site-filter",String.class),
        new ElemToAtom("site-filtering",Boolean.class),

        // These should probably be beans

        new ElemToAtom("resource-formatter",String.class),
        new ElemToAtom("repository-path",String.class),
        new ElemToAtom("repository-item-type",String.class),

        // Criterion (property element) beans
        
        new ElemToAtom("view-component",String.class),
        
        // FlexPropertyElement beans

        new ElemToAtom("expr-model-path",String.class),
        new ElemToAtom("expr-service-path",String.class),
        new ElemToAtom("expr-service-component",String.class),
        new ElemToAtom("expr-controller-component",String.class),
        
        // ResultListItemRenderer beans

        new ElemToAtom("tooltip-property-name",String.class),
        
        // ResultListRenderer beans
        
        new ElemToAtom("property-name",String.class),
        
        // OutputXhtmlRenderer beans
        
        new ElemToAtom("additional-property",String.class),

        // Complex beans

        new ElemToBean("find-configuration",
                       FindConfiguration.class,
                       new ElemToProperty[] {
                         new ElemToProperty(
                           "resource-formatter",
                           "resourceFormatter"
                           ),
                         new ElemToProperty(
                           "default-asset-family",
                           "defaultAssetFamily"
                           ),
                         new ElemToProperty(
                           "asset-family",
                           "assetFamilies"
                           ),
                         new ElemToProperty(
                           "result-list",
                           "resultList"
                           ),
                         new ElemToProperty(
                           "enable-default-query",
                           "enableDefaultQueryText"
                           ),
                         new ElemToProperty(
                           "default-query-prompt",
                           "defaultQueryTextPrompt"
                           ),
                         new ElemToProperty(
                           "enable-filter-as-you-type",
                           "enableFilterAsYouType"
                           ),
                         new ElemToProperty(
                           "filter-as-you-type-prompt",
                           "filterAsYouTypePrompt"
                           ),
                         new ElemToProperty(
                           "find-criterion",
                           "criterion"
                           ),
                         new ElemToProperty(
                           "find-expreditor-criterion",
                           "criterion"
                           ),
                         },
                       new AttributeToProperty[] {
                         new AttributeToProperty(
                           "site-filtering",
                           "siteFilteringEnabled"
                           ),
                         }
                       ),

        new ElemToBean("asset-family", 
                       FindAssetFamilyConfig.class,
                       new ElemToProperty[] {
                         new ElemToProperty(
                           "display-name",
                           "displayName"
                           ),
                         new ElemToProperty(
                           "display-name-resource",
                           "displayNameResource"
                           ),
                         new ElemToProperty(
                           "default-asset-type",
                           "defaultAssetType"
                           ),
                         new ElemToProperty(
                           "asset-type",
                           "assetTypes"
                           ),
                         new ElemToProperty(
                           "default-site-filter",
                           "defaultSiteFilter"
                           ),
                         new ElemToProperty(
                           "site-filter",
                           "siteFilters"
                           ),
                         new ElemToProperty(
                           "result-list",
                           "resultList"
                           ),
                         new ElemToProperty(
                           "enable-default-query",
                           "enableDefaultQueryText"
                           ),
                         new ElemToProperty(
                           "enable-filter-as-you-type",
                           "enableFilterAsYouType"
                           ),
                         },
                       new AttributeToProperty[] {
                         new AttributeToProperty(
                           "id",
                           "id"
                           ),
                         new AttributeToProperty(
                           "site-filtering",
                           "siteFilteringEnabled"
                           ),
                         }
                       ),

        new ElemToBean("asset-type",
                       SiteAssetType.class,
                       new ElemToProperty[] {
                         new ElemToProperty(
                           "display-name",
                           "displayName"
                           ),
                         new ElemToProperty(
                           "display-name-resource",
                           "displayNameResource"
                           ),
                         new ElemToProperty(
                           "repository-path",
                           "repositoryPath"
                           ),
                         new ElemToProperty(
                           "repository-item-type",
                           "repositoryItemType"
                           ),
                         new ElemToProperty(
                           "result-list",
                           "resultList"
                           ),
                         new ElemToProperty(
                           "site-filter",
                           "siteFilters"
                           ),
                         new ElemToProperty(
                           "default-site-filter",
                           "defaultSiteFilter"
                           ),
                         new ElemToProperty(
                           "enable-default-query",
                           "enableDefaultQueryText"
                           ),
                         new ElemToProperty(
                           "enable-filter-as-you-type",
                           "enableFilterAsYouType"
                           ),
                         },
                       new AttributeToProperty[] {
                         new AttributeToProperty(
                           "id",
                           "id"
                           ),
                         new AttributeToProperty(
                           "site-filtering",
                           "siteFilteringEnabled"
                           ),
                         new AttributeToProperty(
                           "exclude-subtypes",
                           "excludeSubTypes"
                           ),
                         }
                       ),

        new ElemToBean("site-filter",
                       SiteFilter.class,
                       new ElemToProperty[] {
                         new ElemToProperty(
                           "display-name",
                           "displayName"
                           ),
                         new ElemToProperty(
                           "display-name-resource",
                           "displayNameResource"
                           ),
                         new ElemToProperty(
                           "asset-type",
                           "selectionTypes"
                           ),
                         },
                       new AttributeToProperty[] {
                         new AttributeToProperty(
                           "id",
                           "id"
                           ),
                         new AttributeToProperty(
                           "enable-site-selection",
                           "siteSelectionEnabled"
                           ),
                         new AttributeToProperty(
                           "allow-multiple",
                           "allowMultiple"
                           ),
                         }
                       ),

        new ElemToBean("site-selection-type",
                       FindAssetTypeConfig.class,
                       new ElemToProperty[] {
                         new ElemToProperty(
                           "display-name",
                           "displayName"
                           ),
                         new ElemToProperty(
                           "display-name-resource",
                           "displayNameResource"
                           ),
                         new ElemToProperty(
                           "repository-path",
                           "repositoryPath"
                           ),
                         new ElemToProperty(
                           "repository-item-type",
                           "repositoryItemType"
                           ),
                         new ElemToProperty(
                           "result-list",
                           "resultList"
                           ),
                         },
                       new AttributeToProperty[] {
                         new AttributeToProperty(
                           "id",
                           "id"
                           ),
                         }
                       ),

        // Complex result list elements

        new ElemToBean("result-list", 
                       ResultList.class,
                       new ElemToProperty[] {
                         new ElemToProperty(
                           "additional-property",
                           "additionalProperties"
                           ),
                         },
                       new AttributeToProperty[] {
                         new AttributeToProperty(
                           "page-size",
                           "pageSize"
                           ),
                         new AttributeToProperty(
                           "item-renderer",
                           "itemRenderer"
                           ),
                         }
                       ),

        // Complex criterion (property element) beans
        
        new ElemToBean("find-criterion",
                       FindCriterion.class,
                       new ElemToProperty[] {
                         new ElemToProperty(
                           "view-component",
                           "viewComponent"
                           ),
                         },
                       new AttributeToProperty[] {
                         }
                       ),

        new ElemToBean("find-expreditor-criterion",
                       FindFlexExpressionEditor.class,
                       new ElemToProperty[] {
                         new ElemToProperty(
                           "view-component",
                           "viewComponent"
                           ),
                         new ElemToProperty(
                           "expr-model-path",
                           "modelPath"
                           ),
                         new ElemToProperty(
                           "expr-service-path",
                           "serviceNucleusPath"
                           ),
                         new ElemToProperty(
                           "expr-service-component",
                           "serviceComponent"
                           ),
                         new ElemToProperty(
                           "expr-controller-component",
                           "controllerComponent"
                           ),
                         },
                       new AttributeToProperty[] {
                         }
                       ),

        //---------------------------------------------------------------------
        };
      // Attributes map beside elements. site-filtering sets siteFilteringEnabled on
      // find-configuration, asset-family and asset-type. id sets id on asset-family, asset-type,
      // site-filter and site-selection-type. asset-type also reads exclude-subtypes into
      // excludeSubTypes, site-filter reads enable-site-selection and allow-multiple into its two
      // switches, and result-list reads page-size and item-renderer. find-criterion and
      // find-expreditor-criterion both target FindConfiguration's criterion property. The second
      // builds a FindFlexExpressionEditor with model path, service path, service and controller
      // components on top of viewComponent; neither criterion element takes attributes.
      return elemHandlers;
    } catch (IntrospectionException exc) {
      // The trace goes to standard error and nothing is rethrown, so building the processor,
      // SINGLETON's class initialization included, does not stop here.
      exc.printStackTrace();
    };
    // Reached only after the catch, that is after an IntrospectionException; this null becomes the
    // argument to the superclass constructor.
    return null;
  }

}
