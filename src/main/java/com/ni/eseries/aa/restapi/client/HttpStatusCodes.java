/*
 * Turns a numeric HTTP status into its reason phrase, using the English catalog from Apache
 * HttpComponents.
 */
package com.ni.eseries.aa.restapi.client;

import java.util.Locale;

import org.apache.http.impl.EnglishReasonPhraseCatalog;

/**
 * Reason phrases for HTTP status codes, as logged and reported with batch results.
 */
public final class HttpStatusCodes {
    private HttpStatusCodes() {
    }

    /**
     * @return the reason phrase of the status ("Not Found" for 404), or an empty string for a code
     *         without one. The catalog is English; the locale is passed on for catalogs that have more.
     */
    public static String getLocalizedReasonPhrase(int statusCode, Locale locale) {
        // The catalog covers only the classes 1xx to 5xx. Codes outside 100 to 599 therefore
        // return an empty string here without a lookup.
        if (statusCode < 100 || statusCode >= 600) {
            return "";
        }
        String reason = EnglishReasonPhraseCatalog.INSTANCE.getReason(statusCode, locale);
        // A code inside the range that has no phrase, such as 599, gives null from the catalog and
        // an empty string here.
        return reason == null ? "" : reason;
    }
}
