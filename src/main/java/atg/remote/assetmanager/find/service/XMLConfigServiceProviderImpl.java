package atg.remote.assetmanager.find.service;

import atg.core.util.ResourceUtils;
import atg.nucleus.ServiceException;
import atg.remote.assetmanager.find.beans.FindConfiguration;
import atg.remote.assetmanager.find.configuration.FindConfigurationTagProcessor;
import atg.service.dynamo.LangLicense;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;

import org.xml.sax.SAXException;

/**
*
* Implementation of Find service provider for getting the 
* configuration from an XML file.
* 
* 
 *  @beaninfo
 *        attribute: displayName XML Configuration find service provider
 *
 *
*/
public class XMLConfigServiceProviderImpl
	extends FindServiceProviderImpl
{
	/**
	 * The class version.
	 */
	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/find/service/XMLConfigServiceProviderImpl.java#4 $$Change: 1179550 $";

	private static final String MY_RESOURCE_NAME = "atg.remote.assetmanager.Resources";
	
	/**
	 * The bundle used to get locale-specific messages for error strings
	 */
	private static ResourceBundle sResourceBundle = ResourceBundle
	                       .getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

	/**
	 * The configuration file.  It's actually more like a stream, this file will be parsed on start up.
	 */
	private XMLFile mConfigurationFile;
	
	
	/**
	 * Determine the XML file itself so we can parse it.
	 */
	public XMLFile getConfigurationFile() {
		return mConfigurationFile;
	}

	
	/**
	 * Setter for the XML file containing the definition.
	 * @param pConfigurationFile
	 */
	public void setConfigurationFile(XMLFile pConfigurationFile) {
		this.mConfigurationFile = pConfigurationFile;
	}

	public void doStartService()
	  throws ServiceException
	{
		try
		{
			// Parsed once at start. Until then mFindConfiguration is null and the inherited
			// getters that read it fail. A parse failure is rethrown as ServiceException, so the
			// service does not start.
			mFindConfiguration = parseConfigurationFile(getConfigurationFile());
		}
		catch (FindException fe)
		{
			throw new ServiceException(fe);
		}
	}
	
	/**
	 * Parses the file that contains the Find service configuration.
	 * 
	 * @param pConfigurationFile
	 * @throws FindException
	 */
	FindConfiguration parseConfigurationFile(XMLFile pConfigurationFile)
	  throws FindException
	{
		InputStream in = null;

		try
		{
			in = pConfigurationFile.getAsStream();
			// The parsed root must produce a FindConfiguration, or the cast throws
			// ClassCastException, which none of the handlers below catch.
			return (FindConfiguration) FindConfigurationTagProcessor.SINGLETON.parse(in);
		}
		catch(IOException exc)
		{
			// All three failure types produce the same localized message, built from the file
			// name. It is logged and rethrown as FindException, and only the message is passed on.
			String xmlFileName = pConfigurationFile!=null?pConfigurationFile.getXMLFileName() : null;
			Object [] args = new Object[] {xmlFileName};
			String msg = ResourceUtils.getMsgResource("find.xmlconfiguration.parsing.error", MY_RESOURCE_NAME,
                    sResourceBundle, args);
			if (isLoggingError())
                logError("parseConfigurationFile():- "+msg);
			throw new FindException(msg);
		}
		catch(XMLFileException exc)
		{
			String xmlFileName = pConfigurationFile!=null?pConfigurationFile.getXMLFileName() : null;
			Object [] args = new Object[] {xmlFileName};
			String msg = ResourceUtils.getMsgResource("find.xmlconfiguration.parsing.error", MY_RESOURCE_NAME,
                    sResourceBundle, args);
			if (isLoggingError())
                logError("parseConfigurationFile():- "+msg);
			throw new FindException(msg);
		}
		catch(SAXException exc)
		{
			String xmlFileName = pConfigurationFile!=null?pConfigurationFile.getXMLFileName() : null;
			Object [] args = new Object[] {xmlFileName};
			String msg = ResourceUtils.getMsgResource("find.xmlconfiguration.parsing.error", MY_RESOURCE_NAME,
                    sResourceBundle, args);
			if (isLoggingError())
                logError("parseConfigurationFile():- "+msg);
			throw new FindException(msg);

		}
		finally
		{
			try
			{
				// Closing in finally releases the stream on success and on every failure. An error
				// while closing is dropped so it does not replace the result or the FindException.
				if (in != null) in.close();
			}
			catch (IOException exc) {}
		}
	}
	
	
}
