// Stand-in for the view-mapping layer's form handler of an item mapping: the path of the component that
// edits the mapped items.
package atg.web.viewmapping;

public class FormHandler {
  private final String mPath;

  public FormHandler(String pPath) { mPath = pPath; }

  public String getPath() { return mPath; }
  public String getName() { return mPath == null ? null : mPath.substring(mPath.lastIndexOf('/') + 1); }
}
