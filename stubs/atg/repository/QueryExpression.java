// Stand-in for the repository layer's query expression (a property path or a constant).
package atg.repository;

public interface QueryExpression {
  String getQueryRepresentation();
}
