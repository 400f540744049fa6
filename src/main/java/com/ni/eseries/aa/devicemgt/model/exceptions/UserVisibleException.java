/*
 * Unchecked exception carrying an ExceptionTypes, format arguments and an optional developer
 * message. makeCallResponse turns it into a SanModelException, with itself as the cause, and
 * renders that for the requested locale.
 */
package com.ni.eseries.aa.devicemgt.model.exceptions;

import com.ni.eseries.aa.restapi.beans.CallResponse;

import java.util.Locale;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an exception that represents the sort of error that we want an end user to understand.
 */
public class UserVisibleException extends RuntimeException {
    public static final Logger LOG = LoggerFactory.getLogger(UserVisibleException.class);

    private final String[] formatting;
    private final ExceptionTypes type;
    @Nullable
    private String developerMessage;


    /**
     * The localized message is formatted with the stored arguments in the given locale, while the
     * error message is the unformatted US text.
     */
    public CallResponse makeCallResponse(Locale locale) {
        SanModelException ex = SanModelException.createException(type, developerMessage, this, formatting);
        return SanModelException.mkCallResponse(ex, locale);

    }

    public UserVisibleException(ExceptionTypes type, Throwable cause, @Nullable String developerMessage) {
        super(cause);
        this.type = type;
        formatting = new String[]{};
        this.developerMessage = developerMessage;

    }

    /**
     * The formatting array is kept as passed, and developerMessage stays null; a null array
     * becomes empty when createException stores it.
     */
    public UserVisibleException(ExceptionTypes type, Throwable cause, String... formatting) {
        super(cause);
        this.type = type;
        this.formatting = formatting;
    }

    /**
     * The formatting is empty, so the localized text is left unformatted; this message only sets
     * the exception's own message, not the response text.
     */
    public UserVisibleException(ExceptionTypes type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
        this.formatting = new String[]{};
    }

    public UserVisibleException(ExceptionTypes type, String message, Throwable cause, String... formatting) {
        super(message, cause);
        this.type = type;
        this.formatting = formatting;
    }

    public ExceptionTypes getType() {
        return type;
    }
}
