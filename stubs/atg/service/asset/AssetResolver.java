// Stand-in for the asset layer's resolver contract: asset URIs to wrappers around the assets.
package atg.service.asset;

public interface AssetResolver {
  AssetWrapper resolveAsset(String pAssetURI) throws AssetResolverException;
  AssetWrapper[] resolveAssets(String[] pAssetURIs) throws AssetResolverException;
  AssetInfo getAssetInfo(String pAssetURI);
}
