package atg.remote.assetmanager.find.model;

/**
 * Holds the URI that identifies a FindState object. 
 */
public class FindAssetState
{
  /**
   * Holds one asset's URI, display name and repository details. Equality looks at the asset URI
   * alone.
   */
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/model/FindAssetState.java#4 $$Change: 1179550 $";

  private String mAssetURI;

  private String mDisplayName;

  public void setAssetURI(String pAssetURI)
  {
    mAssetURI = pAssetURI;
  }

  public String getAssetURI()
  {
    return mAssetURI;
  }

  public void setDisplayName(String pDisplayName)
  {
    mDisplayName = pDisplayName;
  }

  public String getDisplayName()
  {
    return mDisplayName;
  }

  /**
   * Contains the identifier of the repository that the asset resides in.
   */
  private String mRepositoryId = null;


  /**
   * Returns the identifier of the repository.
   */
  public String getRepositoryId()
  {
    return mRepositoryId;
  }

  /**
   * Sets the identifier of the repository 
   */
  public void setRepositoryId(String pRepositoryId)
  {
    mRepositoryId = pRepositoryId;
  }
  
  /**
   * Contains the path of the repository that the asset resides in.
   */
  private String mRepositoryPath = null;


  /**
   * Returns the path of the repository.
   */
  public String getRepositoryPath()
  {
    return mRepositoryPath;
  }

  /**
   * Sets the path of the repository 
   */
  public void setRepositoryPath(String pRepositoryPath)
  {
    mRepositoryPath = pRepositoryPath;
  }
  
  /**
   * Contains the name of the repository that the asset resides in.
   */
  private String mRepositoryName = null;
  
  /**
   * Returns the name of the repository.
   */
  public String getRepositoryName()
  {
    return mRepositoryName;
  }

  /**
   * Sets the name of the repository 
   */
  public void setRepositoryName(String pRepositoryName)
  {
    mRepositoryName = pRepositoryName;
  }

  
  /**
   * Contains the name of the asset type or item descriptor.
   */
  private String mAssetTypeName = null;
  
  /**
   * Returns the name of the asset type.
   */
  public String getAssetTypeName()
  {
    return mAssetTypeName;
  }

  /**
   * Sets the name of the asset type.
   */
  public void setAssetTypeName(String pAssetTypeName)
  {
    mAssetTypeName = pAssetTypeName;
  }


  /**
   * Contains the display name of the asset type or item descriptor.
   */
  private String mAssetTypeDisplayName = null;
  
  /**
   * Returns the display name of the asset type.
   */
  public String getAssetTypeDisplayName()
  {
    return mAssetTypeDisplayName;
  }

  /**
   * Sets the display name of the asset type.
   */
  public void setAssetTypeDisplayName(String pAssetTypeDisplayName)
  {
    mAssetTypeDisplayName = pAssetTypeDisplayName;
  }

  /**
   * Returns the FindAssetState as an XML string.
   * @param pIndent   the indentation prefix.
   */
  public String toString(String pIndent)
  {
    // Null fields are written as the text null, because string concatenation turns a null
    // reference into that text.
    StringBuffer buf = new StringBuffer();
    buf.append(pIndent);
    buf.append("<" + "FindAssetState");
    buf.append(" " + "URI");
    buf.append("=\"" + mAssetURI + "\"");
    buf.append(" " + "displayName");
    buf.append("=\"" + mDisplayName + "\"");
    buf.append(">");
    // Always written as an empty element with an explicit closing tag. Only the URI and display
    // name are output.
    buf.append("</" + "FindAssetState>");

    return buf.toString();
  }

  /**
   * Returns the FindAssetState as an XML string.
   */
  public String toString()
  {
    // Same output with no indentation prefix.
    return toString("");
  }

  /**
   * Two states are equal when their asset URIs are equal, even if display name, repository or type
   * differ.
   */
  public boolean equals(Object obj){
      if (obj instanceof FindAssetState) {
        FindAssetState other = (FindAssetState)obj;
        // Null-aware comparison: a null URI equals only another null URI. A non-null URI is
        // compared with String.equals.
        if ((mAssetURI==null && other.getAssetURI() != null) ||
             (mAssetURI!=null && !mAssetURI.equals(other.getAssetURI())))
          return false;
        return true;
      }
      return false;
  }

  /**
   * Returns a hash code based on the asset URI alone, consistent with equals.
   */
  public int hashCode(){
      return mAssetURI == null ? 0 : mAssetURI.hashCode();
  }
}
