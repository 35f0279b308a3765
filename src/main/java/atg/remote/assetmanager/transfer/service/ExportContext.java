package atg.remote.assetmanager.transfer.service;

import atg.repository.RepositoryException;
import atg.service.transfer.AssetFileExportOperation;
import atg.servlet.ServletUtil;
import atg.web.util.AssetUtil;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * <p>This class is used to store information related to an export.
 */
public class ExportContext
	extends TransferContext
{
	public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/ExportContext.java#4 $$Change: 1179550 $";
	public static final String DEFAULT_FILE_NAME = "export";
	private static final String EXCEL_FILE_FORMAT = "xls";
	private static final String CSV_FILE_FORMAT = "csv";

	private ByteArrayOutputStream mOutputBuffer;

	public ByteArrayOutputStream getOutputBuffer()
	{
		return mOutputBuffer;
	}

	protected void setOutputBuffer(ByteArrayOutputStream pOutputBuffer)
	{
		mOutputBuffer = pOutputBuffer;
	}

	private String mExportFileName = DEFAULT_FILE_NAME;

	/**
	 * @return the name of the Export File
	 */
	public String getExportFileName()
	{
		return mExportFileName;
	}

	/**
	 * @param pFileName the name of the Export File
	 */
	public void setExportFileName(String pFileName)
	{
		mExportFileName = pFileName;
	}

	private String mExporterPath;
	private String mCsvExporterPath;

	/**
	 * @return the Excel Exporter Service path.
	 */
	public String getExporterPath() {
		return mExporterPath;
	}

	/**
	 * @param pExporterPath The Excel Exporter Service path
	 */
	public void setExporterPath(String pExporterPath) {
		mExporterPath = pExporterPath;
	}
	/**
	 * @return the CSV Exporter Service path.
	 */
	public String getCsvExporterPath() {
		return mCsvExporterPath;
	}

	/**
	 * @param pCsvExporterPath the CSV Exporter Service path
	 */
	public void setCsvExporterPath(String pCsvExporterPath) {
		mCsvExporterPath = pCsvExporterPath;
	}

	/**
	 * A format of "csv" in any case selects the CSV path; every other format falls back to the
	 * Excel path. The name is resolved against the current request on each call, so a request must
	 * be active. An unset path gives null.
	 */
	protected AssetFileExportOperation getExporter() {
		if(getExportFileFormat().equalsIgnoreCase(CSV_FILE_FORMAT)) {
			return mCsvExporterPath != null
					? (AssetFileExportOperation) ServletUtil.getCurrentRequest().resolveName(mCsvExporterPath)
					: null;
		}
		//Default to Excel Exporter
		return mExporterPath != null
				? (AssetFileExportOperation) ServletUtil.getCurrentRequest().resolveName(mExporterPath)
				: null;

	}

	/**
	 * @return the name of the file that will be saved.
	 */
	public String getOutputFileName()
	{
		// Uses kk, so hours run 1 to 24 and midnight prints as 24. For example, 14:05:09 with the
		// default name gives yyMMdd140509export plus the exporter's extension. Two calls in the
		// same second give the same name.
		String datestr = new SimpleDateFormat("yyMMddkkmmss").format(new Date());
		StringBuilder buffer = new StringBuilder(datestr);
		buffer.append(getExportFileName());
		//File extension comes from the exporter chosen by the export file format
		buffer.append(getExporter().getFileNameExtension());
		return buffer.toString();
	}

	@Override
	public void initialize(String pAssetType, List<String> pPropertyNames) throws TransferContextInitializationException
	{
		super.initialize(pAssetType, pPropertyNames);

		// An existing buffer is kept so a reused context writes to the same stream. clear only
		// resets it.
		if (null == getOutputBuffer())
		{
			setOutputBuffer(new ByteArrayOutputStream());
		}

		// initialize the exporter service
		String typeDisplayName;
		try
		{
			typeDisplayName = AssetUtil.getTypeDisplayNameForFullyQualifiedType(pAssetType);
		}
		catch (RepositoryException ex)
		{
			// A repository failure becomes an initialization failure, and the exporter is then
			// left untouched.
			throw new TransferContextInitializationException(ex);
		}
		// The buffer is created first, so setOut never receives null.
		AssetFileExportOperation exporter = getExporter();
		exporter.setAssetTypeDisplayName(typeDisplayName);
		exporter.setOut(getOutputBuffer());
	}

	@Override
	public void clear()
	{
		super.clear();

		if (getOutputBuffer() != null)
		{
			// reset discards the bytes but keeps the same buffer object, so the exporter given it
			// in initialize still writes into it.
			getOutputBuffer().reset();
		}
	}
}
