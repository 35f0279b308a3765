// Helper of the targeting rules stand-in: the operands of a binary rule, with constants converted to the type of
// the target property when an item type is given.
package atg.targeting.rules;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.naming.NameResolver;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryItemDescriptor;
import atg.ui.expreditor.ClassType;

import java.util.Date;

class Operands {
  final RuleNode mLeft;
  final RuleNode mRight;

  Operands(RuleTree pTree) throws RuleException {
    if (pTree.getNumNodes() != 2)
      throw new RuleException(pTree.getClass().getSimpleName() + " needs two operands, not " + pTree.getNumNodes());
    mLeft = pTree.getNode(0);
    mRight = pTree.getNode(1);
  }

  /** The target's property descriptor, or null (no item type, or no target); a missing property is an error. */
  static DynamicPropertyDescriptor property(RuleNode pNode, RepositoryItemDescriptor pItemDescriptor)
      throws RuleException {
    if (pItemDescriptor == null || !(pNode instanceof TargetRuleNode))
      return null;
    String path = ((TargetRuleNode) pNode).getPropertyName();
    DynamicBeanInfo info = pItemDescriptor;
    DynamicPropertyDescriptor property = null;
    for (String name : path.split("\\.")) {
      if (info == null)
        return null;
      property = info.getPropertyDescriptor(name);
      if (property == null)
        throw new RuleException("no property " + path + " in " + pItemDescriptor.getItemDescriptorName());
      info = property.getPropertyBeanInfo() != null ? property.getPropertyBeanInfo()
          : property.getComponentPropertyBeanInfo();
    }
    return property;
  }

  /** A constant's value converted to the property's (element) type where it is text and the type is not. */
  static Object convert(Object pValue, DynamicPropertyDescriptor pProperty) throws RuleException {
    if (pProperty == null || pValue == null)
      return pValue;
    if (pValue instanceof Object[]) {
      Object[] values = (Object[]) pValue;
      Object[] converted = new Object[values.length];
      for (int i = 0; i < values.length; i++)
        converted[i] = convert(values[i], pProperty);
      return converted;
    }
    Class type = pProperty.getComponentPropertyType() != null ? pProperty.getComponentPropertyType()
        : pProperty.getPropertyType();
    if (!(pValue instanceof String) || type == null)
      return pValue;
    if (Number.class.isAssignableFrom(type) || type == Boolean.class || Date.class.isAssignableFrom(type)
        || (type.isPrimitive() && type != char.class)) {
      try {
        Object converted = new ClassType(type).convert((String) pValue);
        return converted == null ? pValue : converted;
      }
      catch (IllegalArgumentException e) {
        throw new RuleException("the value " + pValue + " does not suit the property " + pProperty.getName(), e);
      }
    }
    return pValue;
  }

  QueryExpression left(NameResolver pResolver, RepositoryItemDescriptor pItemDescriptor, QueryBuilder pBuilder)
      throws RuleException {
    return expression(mLeft, mRight, pResolver, pItemDescriptor, pBuilder);
  }

  QueryExpression right(NameResolver pResolver, RepositoryItemDescriptor pItemDescriptor, QueryBuilder pBuilder)
      throws RuleException {
    return expression(mRight, mLeft, pResolver, pItemDescriptor, pBuilder);
  }

  private static QueryExpression expression(RuleNode pNode, RuleNode pOther, NameResolver pResolver,
      RepositoryItemDescriptor pItemDescriptor, QueryBuilder pBuilder) throws RuleException {
    property(pNode, pItemDescriptor);
    if (pNode instanceof ConstantRuleNode && pItemDescriptor != null) {
      Object value = convert(((ConstantRuleNode) pNode).getValue(), property(pOther, pItemDescriptor));
      return new ConstantRuleNode(value).createQueryExpression(pResolver, pBuilder);
    }
    return pNode.createQueryExpression(pResolver, pBuilder);
  }
}
