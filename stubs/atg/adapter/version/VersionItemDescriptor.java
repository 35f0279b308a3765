// Stand-in for the platform's versioned item type (only for the code's instanceof tests and casts).
package atg.adapter.version;

import atg.adapter.gsa.GSAItemDescriptor;

public abstract class VersionItemDescriptor extends GSAItemDescriptor {
  protected VersionItemDescriptor(VersionRepository pRepository, String pName) {
    super(pRepository, pName);
  }
}
