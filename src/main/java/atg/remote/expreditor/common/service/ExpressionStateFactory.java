package atg.remote.expreditor.common.service;

import atg.nucleus.GenericService;
import atg.remote.expreditor.common.model.DateTokenExpressionState;
import atg.remote.expreditor.common.model.ExpressionConstructState;
import atg.remote.expreditor.common.model.ExpressionState;
import atg.remote.expreditor.common.model.LiteralExpressionState;
import atg.remote.expreditor.common.model.RepositoryItemSetExpressionState;
import atg.remote.expreditor.common.model.TagSetExpressionState;
import atg.remote.expreditor.common.model.TargetingRepositoryItemSetExpressionState;
import atg.remote.expreditor.common.model.TerminalExpressionState;
import atg.remote.expreditor.common.model.TokenExpressionState;
import atg.ui.expreditor.Construct;
import atg.ui.expreditor.ConstructImpl;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.LiteralExpression;
import atg.ui.expreditor.TerminalExpression;
import atg.ui.expreditor.TokenExpression;
import atg.ui.expreditor.dynamo.DateTokenExpression;
import atg.web.expreditor.FlexExpressionConstants;
import atg.web.expreditor.TagSetExpression;
import atg.web.expreditor.targeting.RepositoryItemSetExpression;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * Builds the transport states of expressions and constructs for the Flex
 * expression editor, and maps the Java expression and editor classes to the
 * names of the Flex classes that show them.
 */
public class ExpressionStateFactory extends GenericService {

  private Map<String, String> mFlexExpressionEditorMapping;

  /**
   * Java editor class name (or expression class name) to the Flex editor
   * component that edits it.
   */
  public Map<String, String> getFlexExpressionEditorMapping() {
    return mFlexExpressionEditorMapping;
  }

  public void setFlexExpressionEditorMapping(Map<String, String> pFlexExpressionEditorMapping) {
    mFlexExpressionEditorMapping = pFlexExpressionEditorMapping;
  }

  private Map<String, String> mFlexExpressionMapping;

  /**
   * Java expression class name to the Flex class that shows it.
   */
  public Map<String, String> getFlexExpressionMapping() {
    return mFlexExpressionMapping;
  }

  public void setFlexExpressionMapping(Map<String, String> pFlexExpressionMapping) {
    mFlexExpressionMapping = pFlexExpressionMapping;
  }

  private String mDateFormatString = "yyyy-MM-dd";

  /**
   * The Java date pattern of date values exchanged with the client.
   */
  public String getDateFormatString() {
    return mDateFormatString;
  }

  public void setDateFormatString(String pDateFormatString) {
    mDateFormatString = pDateFormatString;
  }

  //---------------------------------------------------------------------
  // states
  //---------------------------------------------------------------------

  /**
   * Returns the state of a construct.
   */
  public ExpressionConstructState createExpressionConstructState(Construct pConstruct) {
    if (pConstruct instanceof ConstructImpl) {
      return new ExpressionConstructState((ConstructImpl) pConstruct, this, false);
    }
    return new ExpressionConstructState(pConstruct, this, false);
  }

  /**
   * Returns the state of an expression, of the state class that fits its
   * most specific expression class; with pDeep, the states of its elements
   * too.
   */
  public ExpressionState createExpressionState(Expression pExpression, boolean pDeep)
    throws FlexExpressionEditorException {
    if (pExpression == null) {
      return null;
    }
    if (pExpression instanceof DateTokenExpression) {
      return new DateTokenExpressionState((DateTokenExpression) pExpression, this, pDeep);
    }
    if (pExpression instanceof TagSetExpression) {
      return new TagSetExpressionState((TagSetExpression) pExpression, this, pDeep);
    }
    if (pExpression instanceof TokenExpression) {
      return new TokenExpressionState((TokenExpression) pExpression, this, pDeep);
    }
    if (pExpression instanceof LiteralExpression) {
      return new LiteralExpressionState((LiteralExpression) pExpression, this, pDeep);
    }
    if (pExpression instanceof RepositoryItemSetExpression) {
      return new RepositoryItemSetExpressionState((RepositoryItemSetExpression) pExpression, this, pDeep);
    }
    if (pExpression instanceof atg.ui.expreditor.targeting.RepositoryItemSetExpression) {
      return new TargetingRepositoryItemSetExpressionState(
          (atg.ui.expreditor.targeting.RepositoryItemSetExpression) pExpression, this, pDeep);
    }
    if (pExpression instanceof TerminalExpression) {
      try {
        Constructor<TerminalExpressionState> constructor = TerminalExpressionState.class.getDeclaredConstructor(
            TerminalExpression.class, ExpressionStateFactory.class, boolean.class);
        constructor.setAccessible(true);
        return constructor.newInstance(pExpression, this, pDeep);
      }
      catch (ReflectiveOperationException e) {
        throw new FlexExpressionEditorException("Cannot create the state of " + pExpression.getIdentifier(), e);
      }
    }
    return new ExpressionState(pExpression, this, pDeep);
  }

  //---------------------------------------------------------------------
  // Flex class mapping
  //---------------------------------------------------------------------

  /**
   * Returns the Flex editor mapped to the editor class or one of its super
   * classes, or null.
   */
  public String findFlexMappingClassForExpressionEditor(Class pEditorClass) {
    return findMapping(getFlexExpressionEditorMapping(), pEditorClass);
  }

  /**
   * Returns the Flex class mapped to the expression class or one of its
   * super classes, or null.
   */
  public String findFlexMappingClassForExpression(Class pExpressionClass) {
    return findMapping(getFlexExpressionMapping(), pExpressionClass);
  }

  /**
   * Returns the Flex editor type of an editor class: its mapping, else its
   * simple name; null without a class.
   */
  public String getFlexExpressionEditorType(Class pEditorClass) {
    if (pEditorClass == null) {
      return null;
    }
    String mapped = findFlexMappingClassForExpressionEditor(pEditorClass);
    return mapped != null ? mapped : pEditorClass.getSimpleName();
  }

  /**
   * Returns the Flex editor that edits a terminal: the construct's
   * flexEditor attribute, else the mapping of its editor class, else the
   * editor mapping of its expression class, else the expression's simple
   * class name.
   */
  public String getFlexExpressionEditorType(TerminalExpression pExpression) {
    Construct construct = pExpression.getConstruct();
    if (construct != null && construct.getAttribute(FlexExpressionConstants.FLEX_EDITOR_ATTR) != null) {
      return String.valueOf(construct.getAttribute(FlexExpressionConstants.FLEX_EDITOR_ATTR));
    }
    if (construct instanceof ConstructImpl && ((ConstructImpl) construct).getEditorClass() != null) {
      return getFlexExpressionEditorType(((ConstructImpl) construct).getEditorClass());
    }
    String mapped = findFlexMappingClassForExpressionEditor(pExpression.getClass());
    return mapped != null ? mapped : pExpression.getClass().getSimpleName();
  }

  private static String findMapping(Map<String, String> pMapping, Class pClass) {
    if (pMapping == null) {
      return null;
    }
    for (Class c = pClass; c != null; c = c.getSuperclass()) {
      String mapped = pMapping.get(c.getName());
      if (mapped != null) {
        return mapped;
      }
    }
    return null;
  }
}
