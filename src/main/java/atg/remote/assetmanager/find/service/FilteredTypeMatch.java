package atg.remote.assetmanager.find.service;

import atg.remote.assetmanager.common.service.ServiceUtils;

/**
 * Holds the most specific filter pattern matched so far for one asset type. rating ranks that
 * pattern, and lower means more specific.
 */
public class FilteredTypeMatch {

	/** revision control id */
	public static String CLASS_VERSION="$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/service/FilteredTypeMatch.java#4 $$Change: 1179550 $";

	public String assetType;
	private String mMatchingAssetType = null;
	public String familyId;

	public FilteredTypeMatch(String pAssetType) {
		// Field initializers run before the constructor body, so a new match starts at 111, not
		// 100, until setMatchingAssetType recomputes it.
		this.rating = 111;
		this.assetType = pAssetType;
	}

	public String getMatchingAssetType() {
		return mMatchingAssetType;
	}

	/**
	 * set the matching asset type and recompute the rating
	 * @param pMatchingAssetType
	 */
	public void setMatchingAssetType(String pMatchingAssetType) {
		this.mMatchingAssetType = pMatchingAssetType;
		this.computeRating();
	}

	public int rating = 100;
	
	/**
	 * True only while the held pattern is null, "*:*" or "*:" plus the item type of pAssetType. An
	 * exact match, a "container:*" pattern or anything else gives false.
	 */
	public boolean isBetterMatch(String pAssetType){
		if (pAssetType != null){
			String assetType_rep = ServiceUtils.getContainerPathFromFullType(pAssetType);
			String assetType_itemType = ServiceUtils.getTypeFromFullType(pAssetType);

			if (pAssetType.equals(mMatchingAssetType)){
				//we got it
				return false;
			}
			else if ((null == mMatchingAssetType) || mMatchingAssetType.equals("*:*")
																					||
					mMatchingAssetType.equals("*:"+assetType_itemType)){
				//all pass the filter
				//special case *:itemdescriptor
				return true;
			}
			else if ( mMatchingAssetType.equals(assetType_rep+":"+"*")){
				//if the current matching String has a container Path but not item type
				return false;
			}
		}
		return false;
	}
	
	
	/**
	 * compute the rating of the current matching asset type, lower is more specific
	 */
	public void computeRating(){
		// Ratings: null gives 100, "*:*" gives 11, a wildcard container gives 10 and a concrete
		// container gives 0. A wildcard item type then overrides with 1, so "*:product" gives 10
		// and "/x/repo:*" gives 1.
		rating = 100;
		if (mMatchingAssetType != null){
			if (mMatchingAssetType.equals("*:*")){
				//all pass the filter
				rating = 11;
			}
			else {
				String assetType_rep = ServiceUtils.getContainerPathFromFullType(mMatchingAssetType);
				if (assetType_rep.contains("*")){
					//special case *:itemdescriptor
					rating = 10;
					
				}
				else {
					rating = 0;
				}
				String assetType_itemType = ServiceUtils.getTypeFromFullType(mMatchingAssetType);
				if (assetType_itemType!=null&&assetType_itemType.contains("*")){
					//if the current matching String has a container Path but not item type
					rating = 1;
				}
				
			}
		}		
	}
}
