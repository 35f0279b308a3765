/*
 * Holds a dialog's resize id and its x, y, width and height as plain mutable properties, with no
 * validation or shared logic. A new instance starts with a null id and all four numbers at zero.
 */
package atg.remote.controlcenter.model;

public class DialogState {
  /** Class versions */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/model/DialogState.java#4 $$Change: 1179550 $";

  //-------------------------------------
  // property: resizeId
  protected String mResizeId;

  public String getResizeId() {
    return mResizeId;
  }

  /**
   * Any string, including null, is stored as given.
   */
  public void setResizeId(String pResizeId) {
    mResizeId = pResizeId;
  }

  //-------------------------------------
  // property: x
  protected int mX;

  public int getX() {
    return mX;
  }

  public void setX(int pX) {
    mX = pX;
  }

  //-------------------------------------
  // property: y
  protected int mY;

  public int getY() {
    return mY;
  }

  public void setY(int pY) {
    mY = pY;
  }

  //-------------------------------------
  // property: height
  protected int mHeight;

  public int getHeight() {
    return mHeight;
  }

  /**
   * Zero or negative values are stored unchanged, and nothing ties height and width to x or y.
   */
  public void setHeight(int pHeight) {
    mHeight = pHeight;
  }

  //-------------------------------------
  // property: width
  protected int mWidth;

  public int getWidth() {
    return mWidth;
  }

  public void setWidth(int pWidth) {
    mWidth = pWidth;
  }
}
