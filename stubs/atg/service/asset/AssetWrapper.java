// Stand-in for the asset layer's wrapper around a resolved asset and its URI.
package atg.service.asset;

public interface AssetWrapper extends AssetInfo {
  Object getAsset();
  String geturi();
  String getDisplayName();
}
