/*
 * Checked exception declaring no constructors, so it is created only with no message or cause.
 */
package atg.remote.assetmanager.transfer.service;

public class ExportCanceledException
	extends Exception
{
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/ExportCanceledException.java#4 $$Change: 1179550 $";

	private static final long serialVersionUID = 1L;
}
