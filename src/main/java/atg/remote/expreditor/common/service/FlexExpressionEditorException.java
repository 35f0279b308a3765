package atg.remote.expreditor.common.service;

import atg.core.exception.ContainerException;

/**
 * An exception for the Expression Editor service.
 */
public class FlexExpressionEditorException extends ContainerException {
	
	/**
	 * Fixed serial version. Keep it unchanged while the serialized form stays compatible, so
	 * instances written earlier still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Class version string.
	 */
	public static final String CLASS_VERSION = 
		"$Id: //product/BCC/version/11.2/src/classes/atg/remote/expreditor/common/service/FlexExpressionEditorException.java#4 $$Change: 1179550 $";

	/**
	 * @param pMsg Exception Message.
	 * @param pSourceException Source Exception.
	 */
	public FlexExpressionEditorException(String pMsg, Throwable pSourceException) {
		// The source exception is passed on together with the message, so the original cause is
		// kept.
		super(pMsg, pSourceException);
	}

	/**
	 * @param pMsg Exception Message.
	 */
	public FlexExpressionEditorException(String pMsg) {
		super(pMsg);
	}

	/**
	 * @param pSourceException Source Exception.
	 */
	public FlexExpressionEditorException(Throwable pSourceException) {
		super(pSourceException);
	}
}
