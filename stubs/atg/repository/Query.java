// Stand-in for the repository layer's query (built by a QueryBuilder; see atg.adapter.gsa.query.Clause).
package atg.repository;

public interface Query {
  String getQueryRepresentation();
}
