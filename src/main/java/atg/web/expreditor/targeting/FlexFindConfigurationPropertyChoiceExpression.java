/*
 * Wraps the parent choice expression's property filter with a second, site-configuration stage.
 * getPropertyFilter reads the construct's attributes and builds the inner filter, which first
 * applies the parent's rules and then, when no site manager exists or multisite is disabled,
 * rejects properties excluded for the item's normalized type or any of its super types. The site
 * filter component is looked up lazily from a Nucleus path given as a construct attribute and
 * cached on the inner filter.
 */
package atg.web.expreditor.targeting;

import atg.beans.DynamicPropertyDescriptor;
import atg.multisite.SiteManager;
import atg.nucleus.Nucleus;
import atg.remote.assetmanager.common.service.ServiceUtils;
import atg.remote.assetmanager.editor.model.TypeDescriptor;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.ui.common.model.PropertyFilter;
import atg.web.expreditor.SiteConfigurationPropertyFilter;

import java.util.List;

public class FlexFindConfigurationPropertyChoiceExpression
  extends JspTargetingConfigurationPropertyChoiceExpression {

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/web/expreditor/targeting/FlexFindConfigurationPropertyChoiceExpression.java#4 $$Change: 1179550 $";

  public static final String SITE_PROPERTY_FILTER_ATTR = "siteConfigurationPropertyFilter";

  public SiteManager getSiteManager() {
    return SiteManager.getSiteManager();
  }

  public PropertyFilter getPropertyFilter() {
    // Only the attribute's presence matters, so a value of "false" still turns derived-reference
    // omission on.
    boolean omitDerivedReferences = getConstruct().getAttribute( "omitDerivedReferences" ) != null;
    boolean includeContextMembershipProperty = false;
    // Boolean.parseBoolean yields true only for "true" in any case; any other string leaves the
    // flag false.
    String valStr = (String) getConstruct().getAttribute( "includeContextMembershipProperty" );
    if ( valStr != null ) {
      includeContextMembershipProperty = Boolean.parseBoolean(valStr);
    }
    Object siteProps = getConstruct().getAttribute(SITE_PROPERTY_FILTER_ATTR);
    // The attribute value becomes a Nucleus path via toString; when it is absent the path is null
    // and site filtering is skipped.
    return new FlexFindTargetingConfigurationPropertyChoiceExpressionPropertyFilter( super.getPropertyFilter(), omitDerivedReferences, includeContextMembershipProperty, siteProps == null ? null : siteProps.toString());
  }

  // --------------------------------------------------------------------------
  // -- INNER CLASSES:
  // --------------------------------------------------------------------------

  protected class FlexFindTargetingConfigurationPropertyChoiceExpressionPropertyFilter
    extends JspTargetingConfigurationPropertyChoiceExpression.JspTargetingConfigurationPropertyChoiceExpressionPropertyFilter
  {
    private String mSitePropertyFilterPath;
    private SiteConfigurationPropertyFilter mSiteConfigurationPropertyFilter;

    /**
     * When resolveName yields null the field stays null, so the lookup is retried on every call
     * until a component is found.
     */
    public SiteConfigurationPropertyFilter getSiteConfigurationPropertyFilter() {
      if(mSiteConfigurationPropertyFilter != null) {
        return mSiteConfigurationPropertyFilter;
      } else if(mSitePropertyFilterPath != null) {
          Nucleus nucleus = Nucleus.getGlobalNucleus();
          mSiteConfigurationPropertyFilter =
          (SiteConfigurationPropertyFilter) nucleus.resolveName(mSitePropertyFilterPath);
      }
      return mSiteConfigurationPropertyFilter;
    }

    public FlexFindTargetingConfigurationPropertyChoiceExpressionPropertyFilter( PropertyFilter pFilter, boolean pOmitDerivedReferences, boolean pIncludeContextMembershipProperty,
                                                                                 String sitePropertyFilterPath )
    {
      super(pFilter, pOmitDerivedReferences, pIncludeContextMembershipProperty);
      mSitePropertyFilterPath = sitePropertyFilterPath;
    }

    public boolean acceptProperty( DynamicPropertyDescriptor dpd )
    {
      // The site filter can only narrow the result: a property rejected here is never
      // reconsidered.
      boolean accept = super.acceptProperty(dpd);

        // MULTISITE: Apply the site configuration property filter unless
        // Multisite is enabled.
      if( accept                                                   && // Has already passed other filters
          getSiteConfigurationPropertyFilter() != null             && // Has a site filter
          (getSiteManager() == null                                ||
          !getSiteManager().isMultisiteEnabled()))                {
        RepositoryItemDescriptor descriptor =
          (RepositoryItemDescriptor) getBeanInfo();
        SiteConfigurationPropertyFilter filter = getSiteConfigurationPropertyFilter();
        // The normalized type name is the key into the site filter's excluded-properties map.
        String normalizedType = ServiceUtils.getNormalizedType(descriptor);
        // Check if this property is excluded specifically for this item descriptor type
        accept = filter.acceptProperty(normalizedType, dpd);

        try {
          if(accept) {
            // Check if thie property is specifically excluded for any of the super types
            List<TypeDescriptor> superTypes = ServiceUtils.getSuperTypesForType(descriptor);
              // If any of these types have excluded this property return false
            for(TypeDescriptor superType : superTypes) {
              // Exclusions are inherited: if a super type's normalized name maps to
              // "fromDate,toDate", fromDate is rejected for this subtype even when the subtype
              // itself has no entry.
              String normalizedSuperType = ServiceUtils.getNormalizedType(ServiceUtils.getItemDescriptor(superType));
              accept = filter.acceptProperty(normalizedSuperType, dpd);
              if(!accept) {
                break;
              }
            }
          }
        } catch(RepositoryException re) {
          // Errors go through the site filter's own logger, and the property is then rejected
          // rather than shown.
          if(filter.isLoggingError()) {
            filter.logError(re);
          }
          accept = false;
        }
      }
      return accept;
    }
  }
}
