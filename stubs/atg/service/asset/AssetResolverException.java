// Stand-in for the asset layer's checked exception about asset URIs and their resolution.
package atg.service.asset;

public class AssetResolverException extends Exception {
  public AssetResolverException() { }
  public AssetResolverException(String pMessage) { super(pMessage); }
  public AssetResolverException(Throwable pCause) { super(pCause); }
  public AssetResolverException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
