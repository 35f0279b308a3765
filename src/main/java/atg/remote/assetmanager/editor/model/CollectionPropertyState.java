package atg.remote.assetmanager.editor.model;

/**
 * A CollectionPropertyState represents the state of a single List or Map in an
 * AssetEditor
 *
 */
public class CollectionPropertyState extends PropertyState {
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/editor/model/CollectionPropertyState.java#4 $$Change: 1179550 $";

  /**
   * Stored separately from the inherited value and defaults to 0. Nothing here derives it from
   * that value or keeps the two in step.
   */
  private int mSize;

  /**
   * Sets the size of the collection
   * 
   * @param pSize
   *            the size
   */
  public void setSize(int pSize) {
    mSize = pSize;
  }


  /**
   * Gets the size of the collection
   * 
   * @return the size
   */
  public int getSize() {
    return mSize;
  }
}
