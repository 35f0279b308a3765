// Stand-in for the multisite layer's group of sites that share data.
package atg.multisite;

public interface SiteGroup {
  String getId();
}
