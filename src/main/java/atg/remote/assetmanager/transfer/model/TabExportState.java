package atg.remote.assetmanager.transfer.model;

/**
 * Bundles what describes one export tab: a display name, a class name string and an untyped info
 * object, all plain settable properties with no defaults.
 */
public class TabExportState
{
	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/model/TabExportState.java#4 $$Change: 1179550 $";
	
	private String mDisplayName;
	
	public String getDisplayName()
	{
		return mDisplayName;
	}
	
	public void setDisplayName(String pDisplayName)
	{
		mDisplayName = pDisplayName;
	}
	
	/**
	 * Holds any object; callers cast it back to the type they stored.
	 */
	private Object mInfo;
	
	public Object getInfo()
	{
		return mInfo;
	}
	
	public void setInfo(Object pInfo)
	{
		mInfo = pInfo;
	}
	
	private String mTabClassName;

	public String getTabClassName()
	{
		return mTabClassName;
	}
	
	public void setTabClassName(String pTabClassName)
	{
		mTabClassName = pTabClassName;
	}
}
