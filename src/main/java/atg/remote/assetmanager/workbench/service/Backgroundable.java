package atg.remote.assetmanager.workbench.service;

/**
 * This interface indicates that the operation can be run in the background. 
 */
public interface Backgroundable  {
    
    /**
     * As an interface field this is implicitly public, static and final, even though final is not
     * written.
     */
    public static String CLASS_VERSION =
    	"$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/workbench/service/Backgroundable.java#4 $$Change: 1179550 $";

	
	/**
	 * This method cancels the operation while it is running in the background.
	 */
	public abstract void cancel();

	/**
	 * Returns the type of operation.
	 * 
	 * @return the operation type.
	 */
	public abstract String getOperationType();

}
