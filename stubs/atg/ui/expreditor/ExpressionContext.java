// Stand-in for the expression editor's context: what the expressions of one editor share (the target, ...).
package atg.ui.expreditor;

public interface ExpressionContext {
}
