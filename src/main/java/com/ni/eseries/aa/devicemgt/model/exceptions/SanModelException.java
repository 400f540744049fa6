/*
 * Checked exception that carries an error-code family, a code string, an optional developer
 * message, array identity, an optional HTTP status and message-format arguments, and can turn
 * itself into a REST CallResponse. Static factories build instances either from SYMbol return
 * codes or from ExceptionTypes names, and each one takes the exception message from the US bundle
 * text. getErrorString is the single lookup point for both families and returns a fallback string
 * instead of throwing. Later, mkCallResponse repeats the lookup in the client locale and applies
 * the stored formatting arguments. It returns an extended response when an array name or WWN has
 * been attached.
 */
package com.ni.eseries.aa.devicemgt.model.exceptions;

import com.ni.eseries.aa.devicemgt.model.ArrayMetaData;
import com.ni.eseries.aa.restapi.beans.ApiErrorCodeType;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.CallResponseExt;

import devmgr.api.symbol.ReturnCode;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;

import javax.xml.bind.annotation.XmlTransient;

public class SanModelException extends Exception {
    /**
     * Selects which resource bundle getErrorString consults for code: symbol or devicemgrerror.
     */
    private ApiErrorCodeType type;
    /**
     * Holds either a decimal SYMbol return code such as "12" or an ExceptionTypes constant name,
     * and is used as the bundle key; for symbol codes the key gets the RETCODE_ prefix.
     */
    private String code;
    private String developerMessage;
    private String arrayName;
    private String arrayWwn;
    /**
     * Null means no status was assigned, which getHttpStatus reports as an empty Optional.
     */
    private Integer httpStatus = null;
    /**
     * Null when built by a constructor that never calls setFormatting; otherwise a copy of the
     * given arguments or an empty array.
     */
    private String[] formatting;

    public String getArrayName() {
        return arrayName;
    }

    public String getArrayWwn() {
        return arrayWwn;
    }

    public Optional<Integer> getHttpStatus() {
        return Optional.ofNullable(httpStatus);
    }

    public void setHttpStatus(Integer httpStatus) {
        this.httpStatus = httpStatus;
    }

    /**
     * arrayData must be non-null. Setting either value makes mkCallResponse return a
     * CallResponseExt carrying the device name and WWN.
     */
    public void addArrayInfo(ArrayMetaData arrayData) {
        arrayName = arrayData.getArrayName();
        arrayWwn = arrayData.getArrayWwn();
    }

    @Override
    @XmlTransient
    public StackTraceElement[] getStackTrace() {
        return super.getStackTrace();
    }

    @Override
    public synchronized Throwable getCause() {
        return super.getCause();
    }

    public String[] getFormatting() {
        return formatting;
    }

    /**
     * Stores a copy, so later changes to the caller's array don't alter the stored arguments. Null
     * becomes an empty array, which mkCallResponse treats as no formatting.
     */
    public void setFormatting(String[] formatStrings) {
        if (formatStrings != null) {
            this.formatting = Arrays.copyOf(formatStrings, formatStrings.length);
        } else {
            this.formatting = new String[0];
        }
    }

    /**
     * Base form that the numeric-code constructors delegate to; developerMessage and formatting
     * stay null.
     */
    public SanModelException(String msg, Throwable cause, ApiErrorCodeType type,
            String code) {
        super(msg, cause);
        this.type = type;
        this.code = code;
    }

    /**
     * The message is used as given, not looked up; an empty varargs list stores an empty
     * formatting array.
     */
    public SanModelException(String message, ExceptionTypes exceptionType, String developerMessage,
            ApiErrorCodeType apiErrorCodeType, String... formatting) {
        super(message);
        this.type =  apiErrorCodeType;
        this.code = exceptionType.name();
        this.developerMessage =  developerMessage;
        setFormatting(formatting);
    }

    public SanModelException(String message, Exception cause, ApiErrorCodeType apiErrorCodeType,
            ExceptionTypes exceptionType, String developerMessage) {
        super(message, cause);
        this.type =  apiErrorCodeType;
        this.code = exceptionType.name();
        this.developerMessage =  developerMessage;
    }
    public SanModelException(String message, ApiErrorCodeType apiErrorCodeType,
            ExceptionTypes exceptionType, String developerMessage) {
        super(message);
        this.type =  apiErrorCodeType;
        this.code = exceptionType.name();
        this.developerMessage =  developerMessage;
    }

    /**
     * Converts the numeric code to its decimal text, so code 12 is stored as "12" and later looked
     * up as RETCODE_12.
     */
    public SanModelException(String msg, Throwable cause, ApiErrorCodeType type,
            long code) {
        this(msg, cause, type, "" + code);
    }

    public SanModelException(String msg, ApiErrorCodeType type, long code) {
        this(msg, null, type, code);
    }

    public ApiErrorCodeType getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getDeveloperMessage() {
        return developerMessage;
    }

    /**
     * Note that there are these methods:<br>
     * 1. makeAndThrowSymbolException (throws exception always)<br>
     * 2. mkSymbolException (creates, but does not throw, exception)
     *
     * @param ret
     * @throws SanModelException
     */
    public static void makeAndThrowSymbolException(ReturnCode ret)
            throws SanModelException {
        SanModelException x = mkSymbolException(ret);
        throw x;
    }

    public static SanModelException mkSymbolException(ReturnCode ret) {
        return mkSymbolException(ret.value);
    }

    /**
     * Symbol codes are looked up as RETCODE_ plus the code in devmgr.api.symbol.ExceptionStrings,
     * and devicemgrerror codes as the code itself in ErrorStrings; any other family gets "No
     * message available". Any exception, including a missing bundle, a missing key or a null type
     * failing the switch, yields "No message found", so callers always receive a string.
     */
    public static String getErrorString(ApiErrorCodeType type, String errorCode,
            Locale locale) {
        String ret;
        ResourceBundle bundle;

        try {
            switch (type) {
            case symbol:
                bundle=ResourceBundle.getBundle("devmgr.api.symbol.ExceptionStrings", locale);
                ret = bundle.getString("RETCODE_" + errorCode);
                break;
            case devicemgrerror:
                bundle=ResourceBundle.getBundle("com.ni.eseries.aa.devicemgt.model.exceptions.ErrorStrings", locale);
                ret = bundle.getString(errorCode);
                break;
            default:
                ret = "No message available";
            }
        } catch (Exception e) {
            ret = "No message found";
        }

        return ret;
    }

    /**
     * The message is the US text for the code; for example, 12 looks up RETCODE_12, and a code
     * with no entry gives "No message found". The cause is null.
     */
    public static SanModelException mkSymbolException(int code) {
        String msg;

        try {
            msg = getErrorString(ApiErrorCodeType.symbol, "" + code, Locale.US);
        } catch (Exception e) {
            msg = "unknown";
        }

        SanModelException ret = new SanModelException(msg, null, ApiErrorCodeType.symbol, code);

        return ret;
    }

    /**
     * Same as the int factory, but it also records the array name and WWN; metaData must be
     * non-null.
     */
    public static SanModelException mkSymbolException(int code, ArrayMetaData metaData) {
        String msg;

        try {
            msg = getErrorString(ApiErrorCodeType.symbol, "" + code, Locale.US);
        } catch (Exception e) {
            msg = "unknown";
        }

        SanModelException ret = new SanModelException(msg, null, ApiErrorCodeType.symbol, code);
        ret.arrayName = metaData.getArrayName();
        ret.arrayWwn = metaData.getArrayWwn();

        return ret;
    }

    /**
     * Declared to return SanModelException but always throws. arrayData must be non-null, and its
     * identity is attached before the throw.
     */
    public static SanModelException mkAndThrowDevlibException(ExceptionTypes code, Exception cause, ArrayMetaData arrayData, String... formatting)
            throws SanModelException {
        SanModelException x = mkDevlibException(code, cause, formatting);
        x.arrayName = arrayData.getArrayName();
        x.arrayWwn = arrayData.getArrayWwn();
        throw x;
    }

    public static SanModelException mkAndThrowDevlibException(ExceptionTypes code, Exception cause, String... formatting)
            throws SanModelException {
        SanModelException x = mkDevlibException(code, cause, formatting);
        throw x;
    }

    public static SanModelException mkAndThrowDevlibException(ExceptionTypes code, Exception cause)
            throws SanModelException {
        SanModelException x = mkDevlibException(code, cause);
        throw x;
    }

    /**
     * <b>Note:</b> It is recommended that you throw the other mkThrowDevlibException functions instead.<br>
     * 1. mkAndThrowDevlibException(ExceptionTypes, Exception)<br>
     * 2. mkAndThrowDevlibException(ExceptionTypes, Exception, String...)<br>
     * 3. mkAndThrowDevlibException(ExceptionTypes, Exception, ArrayMetaData, String...)<br>
     * @param code
     * @param cause
     * @param formatting
     */
    protected SanModelException(ExceptionTypes code, Throwable cause, String... formatting)
    {
        // Looks up the devicemgr text in US and formats it with the arguments unconditionally;
        // with no arguments, placeholders such as {0} stay in the text. Nothing is caught here, so
        // an IllegalArgumentException from a malformed pattern reaches the caller instead of
        // becoming "unknown".
        this(MessageFormat.format(
                        getErrorString(
                                ApiErrorCodeType.devicemgrerror,
                                code.name(),
                                Locale.US
                        ),
                        formatting
                ),
                cause,
                ApiErrorCodeType.devicemgrerror,
                code.name());
        // Needed because the delegated constructor leaves formatting null, and mkCallResponse
        // needs the arguments to format the client-locale text.
        setFormatting(formatting);
    }

    /**
     * <b>Note:</b> It is recommended that you use the mkAndThrowDevlibException functions instead.<br>
     * 1. mkAndThrowDevlibException(ExceptionTypes, Exception)<br>
     * 2. mkAndThrowDevlibException(ExceptionTypes, Exception, String...)<br>
     * 3. mkAndThrowDevlibException(ExceptionTypes, Exception, ArrayMetaData, String...)<br>
     *
     * @param exceptionType
     * @return
     */
    public static SanModelException mkDevlibException(ExceptionTypes exceptionType) {
        // Delegates with a null cause and an empty formatting array.
        return mkDevlibException(exceptionType, null);
    }

    /**
     * <b>Note:</b> It is recommended that you use the mkAndThrowDevlibException functions instead.<br>
     * 1. mkAndThrowDevlibException(ExceptionTypes, Exception)<br>
     * 2. mkAndThrowDevlibException(ExceptionTypes, Exception, String...)<br>
     * 3. mkAndThrowDevlibException(ExceptionTypes, Exception, ArrayMetaData, String...)<br>
     *
     * @param code
     * @param cause
     * @param formatting
     * @return
     */
    public static SanModelException mkDevlibException(ExceptionTypes code, Throwable cause, String... formatting) {
        String msg;

        try {
            msg = getErrorString(ApiErrorCodeType.devicemgrerror, code.name(), Locale.US);

            // Formats only when there is at least one argument; otherwise the raw bundle text,
            // braces included, becomes the message.
            if (formatting != null    &&    formatting.length > 0) {
                msg = MessageFormat.format(msg, formatting);
            }
        } catch (Exception e) {
            // On a lookup or format failure the message becomes "unknown", but the code and
            // formatting are still recorded below.
            msg = "unknown";
        }

        SanModelException ret = new SanModelException(msg, cause, ApiErrorCodeType.devicemgrerror, code.name());
        ret.setFormatting(formatting);

        return ret;
    }

    /**
     * Create exception object
     *
     * @param exceptionType exception type
     * @param developerMessage developer specific message carrying relevant information on the type of failure.
     *           The developer will typically need this erro message to triage the issue
     * @param originalException cause of the exception
     * @param formatting parameters the exception object is formatted with
     * @return
     */
    public static SanModelException createException(ExceptionTypes exceptionType, String developerMessage,
            Exception originalException, String... formatting) {
        final ApiErrorCodeType apiErrorCodeType = ApiErrorCodeType.devicemgrerror;
        // The message is the unformatted US bundle text. The formatting arguments are stored
        // instead, so mkCallResponse can fill them into the client-locale text.
        final String message = getErrorString(apiErrorCodeType, exceptionType.name(), Locale.US);

        SanModelException exception = new SanModelException(message, originalException, apiErrorCodeType, exceptionType,
                developerMessage);
        exception.setFormatting(formatting);
        return exception;
    }

    /**
     * Create exception object
     *
     * @param exceptionType exception type
     * @param developerMessage developer specific message, that carries relevant information on the type of failure.
     *           The developer will typically need this erro message to triage the issue
     * @return
     */
    public static SanModelException createException(ExceptionTypes exceptionType, String developerMessage) {
        final ApiErrorCodeType apiErrorCodeType = ApiErrorCodeType.devicemgrerror;
        final String message = getErrorString(apiErrorCodeType, exceptionType.name(), Locale.US);
        // Sets no formatting, so the field stays null and mkCallResponse skips formatting.
        return new SanModelException(message, apiErrorCodeType, exceptionType, developerMessage);
    }

    public static CallResponse mkCallResponse(
            SanModelException sme,
            Locale clientLocale) {
        // Repeats the lookup in the client's locale, so the localized message can differ from
        // getMessage, which holds the text chosen at creation.
        String localizedMsg = getErrorString(
                sme.getType(),
                sme.getCode(),
                clientLocale);

        // load formatting if available.
        final String[] formatting = sme.getFormatting();
        // The null check covers exceptions built by constructors that never set formatting.
        if (formatting != null && formatting.length > 0) {
            localizedMsg = MessageFormat.format(localizedMsg, formatting);
        }

        final CallResponse callResponse;
        // Either array field being set selects the extended response; both values are copied as
        // they are, even when one is null.
        if (sme.getArrayName() != null || sme.getArrayWwn() != null) {
            final CallResponseExt callResponseExt = new CallResponseExt();
            callResponseExt.setStorageDeviceName(sme.getArrayName());
            callResponseExt.setStorageDeviceWwn(sme.getArrayWwn());
            callResponse = callResponseExt;
        } else {
            callResponse = new CallResponse();
        }

        // errorMessage keeps the exception's own message, while localizedMessage carries the
        // client-locale text.
        callResponse.setErrorMessage(sme.getMessage());
        callResponse.setDeveloperMessage(sme.getDeveloperMessage());
        callResponse.setLocalizedMessage(localizedMsg);
        callResponse.setCodeType(sme.getType());
        callResponse.setRetcode(sme.getCode());

        return callResponse;
    }
}
