/*
 * Holds a filtered list of asset families and a map of type matches keyed by string. Callers can
 * read the list as a snapshot or look up a single family by id.
 */
package atg.remote.assetmanager.find.service;

import atg.remote.assetmanager.find.model.AssetFamilyState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class FilteredAssetFamilies {

	/** revision control id */
	public static String CLASS_VERSION="$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/service/FilteredAssetFamilies.java#4 $$Change: 1179550 $";

	public java.util.List <atg.remote.assetmanager.find.model.AssetFamilyState> filteredFamilies=null;
	public java.util.Map<String,FilteredTypeMatch> filteredTypeMatch=null;
	
	public List<AssetFamilyState> getFamilies(){
		if (filteredFamilies!=null){
			// Copies the list before wrapping it, so later changes to filteredFamilies do not show
			// in the returned view.
			return Collections.unmodifiableList(new ArrayList<AssetFamilyState>(filteredFamilies));	
		}
		return Collections.emptyList();
	}
	
	public AssetFamilyState getAssetFamily(String pFamilyId){
		// Reads filteredFamilies directly, so the list must be set first; the first id match wins,
		// and null means no match.
		for(AssetFamilyState af: filteredFamilies){
			if (af.getId().equals(pFamilyId)){
				return af;
			}
		}
		return null;
	}
	

}
