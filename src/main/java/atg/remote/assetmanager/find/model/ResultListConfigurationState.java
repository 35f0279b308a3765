/*
 * Describes how a result list is shown: a page size, an item renderer name and a set of extra
 * property names, all reached through plain accessors.
 */
package atg.remote.assetmanager.find.model;

import java.util.Set;

/**
 * State class representing a ResultListConfigurationState.
 * 
 */
public class ResultListConfigurationState {

  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/model/ResultListConfigurationState.java#4 $$Change: 1179550 $";

  /**
   * Left unset, the page size stays 0, Java's default for an int field.
   */
  private int mPageSize;
  private String mItemRendererName;
  private Set<String> mAdditionalProperties;

  public int getPageSize() {
    return mPageSize;
  }

  public void setPageSize(int pPageSize) {
    this.mPageSize = pPageSize;
  }

  public String getItemRendererName() {
    return mItemRendererName;
  }

  public void setItemRendererName(String pItemRendererName) {
    this.mItemRendererName = pItemRendererName;
  }

  public Set<String> getAdditionalProperties() {
    return mAdditionalProperties;
  }

  public void setAdditionalProperties(Set<String> pAdditionalProperties) {
    this.mAdditionalProperties = pAdditionalProperties;
  }

  /**
   * Writes the indent, then only pageSize and itemRendererName as quoted attributes, each with a
   * leading space; the additional properties are left out. With indent "", page size 20 and
   * renderer r, the result is ' pageSize="20" itemRendererName="r"', and a null renderer prints as
   * null.
   */
  public String toString(String pIndent) {

    StringBuffer buf = new StringBuffer();

    buf.append(pIndent);
    buf.append(" pageSize=\"").append(mPageSize).append("\"");
    buf.append(" itemRendererName=\"").append(mItemRendererName).append("\"");

    return buf.toString();
  }

  public String toString() {
    return toString("");
  }
}
