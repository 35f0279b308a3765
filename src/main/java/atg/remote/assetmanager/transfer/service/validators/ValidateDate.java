package atg.remote.assetmanager.transfer.service.validators;

import atg.beans.DynamicPropertyConverter;
import atg.beans.DynamicPropertyConverterImpl;
import atg.core.i18n.LocaleTools;
import atg.remote.assetmanager.transfer.service.ValidationResult;
import atg.servlet.ServletUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This is a field validation implementation for Date properties. It first
 * converts the property value from a String to a Date using the format
 * specified. Beyond that, no other constraints are checked.
 *
 **/
public class ValidateDate extends FieldValidator implements ValueConverter
{
    public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/assetmanager/transfer/service/validators/ValidateDate.java#4 $$Change: 1179550 $";

    static final DynamicPropertyConverter CONVERTER =
                                  DynamicPropertyConverterImpl.CONVERTER;

    //-------------------------------------------------------------
    // date style used to obtain the user's date format pattern
    //-------------------------------------------------------------
    static final String DATE_FORMAT_STYLE = "short";

    //----------------------------------------------
    // locale tools is used to get the date format
    // string based on user's locale
    //----------------------------------------------
    private LocaleTools mLocaleTools = null;

    /**
     * Set the locale tools bean.
     */
    public void setLocaleTools( LocaleTools pLocaleTools )
    {
        mLocaleTools = pLocaleTools;
    }

    public LocaleTools getLocaleTools()
    {
        return mLocaleTools;
    }
    /**
     * This method creates the date format string using the java date format pattern
     */
    public String getDateFormatString()
    {
        // The pattern is resolved once and then cached. A pattern set through
        // setDateFormatString() takes precedence and is never overwritten here.
        if (mDateFormatString == null) {
            // Without locale tools or a user formatting helper the pattern stays null, and
            // validate() then skips parsing entirely.
            if ( mLocaleTools != null && mLocaleTools.getUserFormattingLocaleHelper() != null) {
                // The short style is selected on the locale tools before the pattern is requested
                // from the helper.
                mLocaleTools.setDateStyle(DATE_FORMAT_STYLE);
                mDateFormatString = mLocaleTools.getUserFormattingLocaleHelper().getDatePattern();
            }
        }
        return mDateFormatString;
    }


    public void setDateFormatString(String pDateFormatString)
    {
        mDateFormatString = pDateFormatString;
    }



    //----------------------------------------------
    // the date format string to use
    //----------------------------------------------
    private String mDateFormatString;

    //--------------------------------------------------------
    // locale to use for date parsing.
    //--------------------------------------------------------
    private Locale mLocale = null;

    public void setLocale(Locale pLocale)
    {
        mLocale = pLocale;
    }

    public Locale getLocale()
    {
        return mLocale;
    }

    private Object mConvertedValue;

    public Object getConvertedValue()
    {
        return mConvertedValue;
    }

    public void setConvertedValue(Object pConvertedValue)
    {
        mConvertedValue = pConvertedValue;
    }

    protected ValidationResult validate()
    {
        //-------------------------------------
        // object to use in the setConvertedValue method
        //-------------------------------------
        Date date = null;

        //-------------------------------------------------------------------
        // verify a value exists before analyzing its contents.  If the String
        // object is null or empty, simply set the converted value to null.
        //-------------------------------------------------------------------
        if (getValue() != null && getValue().length() > 0) {
            String dateFormatString = getDateFormatString();

            // With no pattern available, any non-empty value is accepted and the converted value
            // is null, the same as for empty input.
            if (dateFormatString != null) {
                try {
                    //-------------------------------------------------------------------
                    // use simple date format object to attempt to translate the string
                    // value into the corresponding Date object for the given
                    // dateFormatString and Locale object.
                    //-------------------------------------------------------------------
                    DateFormat dateFormat = new SimpleDateFormat(dateFormatString);
                    // The locale-specific format replaces the default only when a locale is set;
                    // otherwise the JVM default locale governs month and day names.
                    if (getLocale() != null) {
                        dateFormat = new SimpleDateFormat(dateFormatString, getLocale());
                    }
                    // DateFormat.parse reads only as much of the string as matches the pattern and
                    // is lenient by default, so trailing text after a valid date does not raise a
                    // ParseException.
                    date = dateFormat.parse( getValue() );

                } catch ( java.text.ParseException pe ) {
                    // The message includes the expected pattern so the user can see which format
                    // was required.
                    String msg = getFormatter().format("error.import.validateDate", dateFormatString, ServletUtil.getCurrentRequest());

                    //-------------------------------------------------------------------
                    // Encountered a parsing exception while trying to convert the given
                    // String value to the corresponding Date object.  FAILURE result
                    // should be returned.
                    //-------------------------------------------------------------------

                    setConvertedValue(null);
                    // The converted value is cleared on failure so a date from an earlier run is
                    // not reported.
                    setMessage(msg);
                    return ValidationResult.FAILURE;
                }
            }
        }
        //-------------------------------------------------------------------
        // set the converted value (null if no date was parsed).
        //-------------------------------------------------------------------
        setConvertedValue(date);
        // Empty input, a missing pattern, and a successful parse all end here; only a parse error
        // returns FAILURE.
        return ValidationResult.SUCCESS;
    }

}
