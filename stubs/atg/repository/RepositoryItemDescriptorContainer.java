// Stand-in for the repository layer's item type with sub-types (a type hierarchy node).
package atg.repository;

public interface RepositoryItemDescriptorContainer {
  /** The names of the sub-types of this type. */
  String[] getItemDescriptorNames();
  RepositoryItemDescriptor getParentItemDescriptor();
}
