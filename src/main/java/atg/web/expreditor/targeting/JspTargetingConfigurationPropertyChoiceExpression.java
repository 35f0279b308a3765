package atg.web.expreditor.targeting;

import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.ui.common.model.PropertyFilter;
import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.Construct;
import atg.ui.expreditor.ConstructImpl;
import atg.ui.expreditor.TerminalExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice among the properties of the target item type of a
 * {@link JspTargetingExpressionContext}: one alternative per property that
 * the property filter accepts, a terminal whose value is the property name
 * (and whose rule is the target of a criterion).
 *
 * <p>Construct attributes: <code>omitDerivedReferences</code> (present:
 * leave out derived item references), <code>includeContextMembershipProperty</code>
 * ("true": list the site membership property too), <code>propertyFilter</code>
 * (the component path of a further {@link PropertyFilter}).
 */
public class JspTargetingConfigurationPropertyChoiceExpression extends ChoiceExpression {

  public static final String OMIT_DERIVED_REFERENCES_ATTR = "omitDerivedReferences";

  public static final String INCLUDE_CONTEXT_MEMBERSHIP_PROPERTY_ATTR = "includeContextMembershipProperty";

  public static final String PROPERTY_FILTER_ATTR = "propertyFilter";

  /**
   * Returns the target item type of the context, or null.
   */
  public RepositoryItemDescriptor getItemDescriptor() {
    if (!(getContext() instanceof JspTargetingExpressionContext)) {
      return null;
    }
    try {
      return ((JspTargetingExpressionContext) getContext()).getItemDescriptor();
    }
    catch (RepositoryException e) {
      Nucleus nucleus = Nucleus.getGlobalNucleus();
      if (nucleus != null && nucleus.isLoggingError()) {
        nucleus.logError("Cannot look up the target item type", e);
      }
      return null;
    }
  }

  /**
   * Returns the filter that decides which properties are listed.
   */
  public PropertyFilter getPropertyFilter() {
    Construct construct = getConstruct();
    boolean omitDerivedReferences = construct.getAttribute(OMIT_DERIVED_REFERENCES_ATTR) != null;
    Object include = construct.getAttribute(INCLUDE_CONTEXT_MEMBERSHIP_PROPERTY_ATTR);
    boolean includeContextMembershipProperty = include != null && Boolean.parseBoolean(String.valueOf(include).trim());
    PropertyFilter configured = null;
    Object path = construct.getAttribute(PROPERTY_FILTER_ATTR);
    if (path != null) {
      Object component = Nucleus.getGlobalNucleus().resolveName(String.valueOf(path).trim());
      if (component instanceof PropertyFilter) {
        configured = (PropertyFilter) component;
      }
    }
    return new JspTargetingConfigurationPropertyChoiceExpressionPropertyFilter(configured, omitDerivedReferences,
        includeContextMembershipProperty);
  }

  /**
   * One terminal per accepted property of the target item type.
   */
  @Override
  protected List<Construct> createChoices() {
    List<Construct> choices = new ArrayList<Construct>();
    RepositoryItemDescriptor descriptor = getItemDescriptor();
    if (descriptor == null) {
      return choices;
    }
    PropertyFilter filter = getPropertyFilter();
    DynamicPropertyDescriptor[] properties = descriptor.getPropertyDescriptors();
    if (properties == null) {
      return choices;
    }
    for (DynamicPropertyDescriptor property : properties) {
      if (property == null || (filter != null && !filter.acceptProperty(property))) {
        continue;
      }
      ConstructImpl choice = new ConstructImpl(property.getName(), TerminalExpression.class);
      choice.setValue(property.getName());
      choice.setDescription(property.getDisplayName() != null ? property.getDisplayName() : property.getName());
      choice.setAttribute("rule", "target");
      choices.add(choice);
    }
    return choices;
  }

  // --------------------------------------------------------------------------
  // -- INNER CLASSES:
  // --------------------------------------------------------------------------

  /**
   * Accepts the readable, visible, queryable properties of the target item
   * type that a further filter (if any) accepts; derived item references and
   * the site membership property only where the flags allow them.
   */
  public class JspTargetingConfigurationPropertyChoiceExpressionPropertyFilter implements PropertyFilter {

    private final PropertyFilter mFilter;

    private final boolean mOmitDerivedReferences;

    private final boolean mIncludeContextMembershipProperty;

    public JspTargetingConfigurationPropertyChoiceExpressionPropertyFilter(PropertyFilter pFilter,
        boolean pOmitDerivedReferences, boolean pIncludeContextMembershipProperty) {
      mFilter = pFilter;
      mOmitDerivedReferences = pOmitDerivedReferences;
      mIncludeContextMembershipProperty = pIncludeContextMembershipProperty;
    }

    /**
     * The item type whose properties are filtered.
     */
    public Object getBeanInfo() {
      return getItemDescriptor();
    }

    public boolean acceptProperty(DynamicPropertyDescriptor pProperty) {
      if (pProperty == null || pProperty.isHidden() || !pProperty.isReadable()) {
        return false;
      }
      if (mFilter != null && !mFilter.acceptProperty(pProperty)) {
        return false;
      }
      if (pProperty instanceof RepositoryPropertyDescriptor) {
        RepositoryPropertyDescriptor property = (RepositoryPropertyDescriptor) pProperty;
        if (!property.isQueryable()) {
          return false;
        }
        if (mOmitDerivedReferences && property.isDerived()
            && (property.getPropertyItemDescriptor() != null || property.getComponentItemDescriptor() != null)) {
          return false;
        }
      }
      RepositoryItemDescriptor descriptor = getItemDescriptor();
      if (!mIncludeContextMembershipProperty && descriptor != null
          && descriptor.getContextMembershipProperty() != null
          && descriptor.getContextMembershipProperty().getName().equals(pProperty.getName())) {
        return false;
      }
      return true;
    }
  }
}
