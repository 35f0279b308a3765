// Stand-in for the expression editor's grammar construct: name, description, attributes, the expression class it
// creates, its editor class, its element constructs (sequence parts or choice alternatives), a terminal's value and
// a literal's value type.
package atg.ui.expreditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConstructImpl implements Construct {
  private String mName;
  private String mDescription;
  private final Map<String, Object> mAttributes = new LinkedHashMap<>();
  private Class mExpressionClass = TerminalExpression.class;
  private Class mEditorClass;
  private final List<Construct> mElements = new ArrayList<>();
  private Object mValue;
  private ClassType mType;

  public ConstructImpl() { }

  public ConstructImpl(String pName, Class pExpressionClass) {
    mName = pName;
    if (pExpressionClass != null)
      mExpressionClass = pExpressionClass;
  }

  public String getName() { return mName; }
  public void setName(String pName) { mName = pName; }

  public String getDescription() { return mDescription; }
  public void setDescription(String pDescription) { mDescription = pDescription; }

  public Object getAttribute(String pName) { return mAttributes.get(pName); }
  public boolean hasAttribute(String pName) { return mAttributes.containsKey(pName); }
  public void setAttribute(String pName, Object pValue) { mAttributes.put(pName, pValue); }
  public Map getAttributes() { return Collections.unmodifiableMap(mAttributes); }

  /** The expression class; it must extend ExpressionImpl and have a public no-argument constructor. */
  public Class getExpressionClass() { return mExpressionClass; }
  public void setExpressionClass(Class pClass) { mExpressionClass = pClass; }

  /** The class of the editor that edits this construct's expressions (null: none). */
  public Class getEditorClass() { return mEditorClass; }
  public void setEditorClass(Class pClass) { mEditorClass = pClass; }

  /** The parts of a sequence, or the alternatives of a choice. */
  public List<Construct> getElements() { return mElements; }
  public void addElement(Construct pConstruct) { mElements.add(pConstruct); }

  /** The initial value of a terminal expression. */
  public Object getValue() { return mValue; }
  public void setValue(Object pValue) { mValue = pValue; }

  /** The value type of a literal (null: String). */
  public ClassType getType() { return mType; }
  public void setType(ClassType pType) { mType = pType; }

  public Expression createExpression(ExpressionContext pContext) {
    return createExpression(pContext, null);
  }

  /** A new expression of this construct below the given parent (null for a root). */
  public Expression createExpression(ExpressionContext pContext, Expression pParent) {
    ExpressionImpl expression;
    try {
      expression = (ExpressionImpl) mExpressionClass.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException | ClassCastException e) {
      throw new IllegalStateException("construct " + mName + ": cannot create a " + mExpressionClass.getName(), e);
    }
    expression.initialize(this, pContext, pParent);
    return expression;
  }

  public String toString() {
    return "Construct[" + mName + "]";
  }
}
