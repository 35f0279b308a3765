package atg.remote.assetmanager.find.model;

/**
 * This class provides a serializable to hold asset type information needed in
 * the add find criteria dialog.
 */
public class FindAssetTypeState
{
  public static String CLASS_VERSION =
      "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/model/FindAssetTypeState.java#4 $$Change: 1179550 $";

  /**
   * Cached hash code. It starts at 1 and changes only when rehash() runs; the setters never update
   * it.
   */
  int mHashCode = 1;
  //-----------------------------------
  /**
   * Stores the id of the search criteria
   */
  private String mId;

  public String getId()
  {
    return mId;
  }

  public void setId(String pId)
  {
    mId = pId;
  }

  //-----------------------------------
  /**
   * Stores the name of the search criteria
   */
  private String mDisplayName;

  public String getDisplayName()
  {
    return mDisplayName;
  }

  public void setDisplayName(String pDisplayName)
  {
    mDisplayName = pDisplayName;
  }

  
  //-----------------------------------
  /**
   * Stores the repository item type
   */
  private String mRepositoryItemType;

  public String getRepositoryItemType()
  {
    return mRepositoryItemType;
  }

  public void setRepositoryItemType(String pRepositoryItemType)
  {
    mRepositoryItemType = pRepositoryItemType;
  }

  //-----------------------------------
  /**
   * Stores the repository name.
   */
  private String mRepositoryName;

  public String getRepositoryName()
  {
    return mRepositoryName;
  }

  public void setRepositoryName(String pRepositoryName)
  {
    mRepositoryName = pRepositoryName;
  }

  //-----------------------------------
  /**
   * Stores the repository path.
   */
  private String mRepositoryPath;
  
  public String getRepositoryPath()
  {
    return mRepositoryPath;
  }

  public void setRepositoryPath(String pRepositoryPath)
  {
    mRepositoryPath = pRepositoryPath;
  }

  //-----------------------------------
  /**
   * Returns the FindAssetTypeState as an XML string.
   * @param pIndent   the indentation prefix.
   */
  public String toString(String pIndent)
  {
    // Writes only the indent and four attributes, with no enclosing element. Null fields appear as
    // the text null.
    StringBuffer buf = new StringBuffer();
    buf.append(pIndent);
    buf.append(" id=\"").append(mId).append("\"");
    buf.append(" displayName=\"").append(mDisplayName).append("\"");
    buf.append(" repository=\"").append(mRepositoryPath).append("\"");
    buf.append(" repositoryItemType=\"").append(mRepositoryItemType).
  append("\"");

    return buf.toString();
  }

  public boolean equals(Object obj){
    if(obj instanceof FindAssetTypeState){

      FindAssetTypeState otherType = (FindAssetTypeState)obj;
      // The repository path and the item type are compared by value; null matches only null.
      if(mRepositoryPath == null ? otherType.getRepositoryPath() == null :
         mRepositoryPath.equals(otherType.getRepositoryPath()))
      {
        if(mRepositoryItemType == null ? otherType.getRepositoryItemType() == null :
           mRepositoryItemType.equals(otherType.getRepositoryItemType()))
        {
          return true;
        }
        else
          return false;
      }
      else
        return false;
    }
    else
      return false;
  }

   public int hashCode()
   {
       return mHashCode;
   }

   /**
    * Package-private, so only classes in this package can refresh the cached hash code.
    */
   void rehash()
   {
       mHashCode = (mRepositoryPath == null ? 0 :
                           mRepositoryPath.hashCode());
       mHashCode = 31 * (mRepositoryItemType == null ? 0 :
                           mRepositoryItemType.hashCode());
   }
  /**
   * Returns the FindAssetTypeState as an XML string.
   */
  public String toString()
  {
    return toString("");
  }
}
