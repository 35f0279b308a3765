// Stand-in for the repository's content item type: an item type of files in folders, whose name, folder, path,
// data and length properties the definition file names (the getters are GSAItemDescriptor's).
package atg.adapter.gsa;

import atg.repository.content.ContentPropertyItemDescriptor;

public class GSAContentItemDescriptor extends GSAItemDescriptor implements ContentPropertyItemDescriptor {
  public GSAContentItemDescriptor(GSARepository pRepository, String pName) {
    super(pRepository, pName);
  }
}
