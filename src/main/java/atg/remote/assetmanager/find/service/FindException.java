/*
 * Find-specific subtype of the asset navigator exception, so find failures can be caught on their
 * own or with navigator errors. Each constructor passes its message, its cause or both straight to
 * the superclass.
 */
package atg.remote.assetmanager.find.service;

import atg.remote.assetmanager.selector.service.AssetNavigatorException;

public class FindException extends AssetNavigatorException {

	/** Revision control id */
	public static final String CLASS_VERSION="$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/service/FindException.java#4 $$Change: 1179550 $";
	
	private static final long serialVersionUID=2L;

	/**
	 * standard constructor
	 * 
	 * @param pMsg
	 */
	public FindException(String pMsg){
		super(pMsg);
	}
	
	/**
	 * more complex constructor
	 * @param pMsg
	 * @param pSourceException
	 */
	public FindException(String pMsg, Throwable pSourceException){
		super(pMsg,pSourceException);
	}
	
	public FindException(Throwable pSourceException){
		super(pSourceException);
	}

}
