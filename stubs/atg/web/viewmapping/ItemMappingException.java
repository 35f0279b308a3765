// Stand-in for the view-mapping layer's checked exception.
package atg.web.viewmapping;

public class ItemMappingException extends Exception {
  public ItemMappingException() { }
  public ItemMappingException(String pMessage) { super(pMessage); }
  public ItemMappingException(Throwable pCause) { super(pCause); }
  public ItemMappingException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
