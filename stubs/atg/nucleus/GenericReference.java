// Stand-in for the platform's reference component: a component that stands for the component at another path.
package atg.nucleus;

public class GenericReference {
  private String mComponentPath;

  public String getComponentPath() { return mComponentPath; }
  public void setComponentPath(String pComponentPath) { mComponentPath = pComponentPath; }
}
