// Stand-in for the view-mapping layer's mapping mode (a name such as "AssetManager.default").
package atg.web.viewmapping.r2j;

public class MapMode {
  private final String mName;

  public MapMode(String pName) { mName = pName; }

  public String getName() { return mName; }

  @Override
  public boolean equals(Object pOther) { return pOther instanceof MapMode && mName.equals(((MapMode) pOther).mName); }

  @Override
  public int hashCode() { return mName.hashCode(); }

  @Override
  public String toString() { return mName; }
}
