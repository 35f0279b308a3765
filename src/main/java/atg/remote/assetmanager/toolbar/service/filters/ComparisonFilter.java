package atg.remote.assetmanager.toolbar.service.filters;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a Filter object that will do simple comparisons (equals, greater than, etc)
 * for a simple property.  (To filter on something like a
 * collection, a more specific filter will be needed.)
 * 
 * 
 * version$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/service/filters/ComparisonFilter.java#4 $$Change: 1179550 $
 */
public class ComparisonFilter implements Filter {
  

  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/toolbar/service/filters/ComparisonFilter.java#4 $$Change: 1179550 $";


  /**
   * @return the propertyName
   */
  public String getPropertyName() {
    return mPropertyName;
  }

  /**
   * @param pPropertyName the propertyName to set
   */
  public void setPropertyName(String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  /**
   * @return the value
   */
  public String getValue() {
    return mValue;
  }

  /**
   * @param pValue the value to set
   */
  public void setValue(String pValue) {
    mValue = pValue;
  }

  String mPropertyName;
  String mValue;

  /**
   * Returns the comparison of the property name and the value as a query string.
   */
  @Override
  public String getQueryString() {

    // A boolean value stays an RQL literal, as getQuery makes it a Boolean constant, so "inPrint"
    // and "true" give "inPrint = true". Other values are appended as a quoted string constant, so
    // property "color" and value "red" give "color = \"red\"".
    if ("true".equalsIgnoreCase(getValue()) || "false".equalsIgnoreCase(getValue()))
      return getPropertyName() + " = " + getValue();
    return getPropertyName() + " = \"" + getValue() + "\"";
  }
 
  /**
   * We should check the property type to see whether the value must be converted to boolean.
   * @throws atg.repository.RepositoryException
   */
  @Override
  public Query getQuery(RepositoryItemDescriptor pItemDesc)
      throws RepositoryException {
    // A null descriptor or blank property name yields null, which the Filter contract treats as
    // the filter not applying.
    if (pItemDesc == null || StringUtils.isBlank(getPropertyName())) {
      return null;
    }
    
    Query q = null;
    // If the descriptor lacks the property, no query is built and null is returned.
    if (pItemDesc.hasProperty(getPropertyName())) {
      RepositoryView view = pItemDesc.getRepositoryView();
      QueryBuilder qb = view.getQueryBuilder();
      DynamicPropertyDescriptor dpd = pItemDesc.getPropertyDescriptor(getPropertyName());
      QueryExpression valueexp = null;
      // Boolean properties get the text parsed as a Boolean: "true" in any case becomes true, and
      // anything else, null included, becomes false.
      if (Boolean.class.isAssignableFrom(dpd.getPropertyType())) {
        valueexp = qb.createConstantQueryExpression(new Boolean(getValue()));
      } else {
        // All other property types receive the raw string as the constant.
        valueexp = qb.createConstantQueryExpression(getValue());
      }
      QueryExpression propexp = qb.createPropertyQueryExpression(getPropertyName());
      q = qb.createComparisonQuery(propexp, valueexp, QueryBuilder.EQUALS);

    }
    return q;
  }

  /**
   * Returns whether this filter can be applied to this item descriptor.  In our case, we can just check to see
   * if the filter property exists in the list of descriptor properties.
   */
  @Override
  public boolean canApplyFilter(RepositoryItemDescriptor pItemDesc) {
    if (pItemDesc == null)
    {
      return false;
    }
    // Only checks that the property exists, so a true result here means getQuery builds a query
    // for any non-blank name.
    return pItemDesc.hasProperty(getPropertyName());
  }

  /**
   * Returns a single-element List with the property name of the field that is
   * being compared by this filter to a value.
   */
  @Override
  public List<String> getRefreshPropertyNames() {
    // A new list is built on every call and always holds one element, even when the property name
    // is null.
    List<String> refreshprops =new ArrayList<String>();
    refreshprops.add(getPropertyName());
    return refreshprops;
  }
}
