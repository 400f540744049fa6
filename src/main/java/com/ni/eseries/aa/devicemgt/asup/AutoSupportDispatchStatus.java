/*
 * Outcome codes for a dispatch attempt: ok on success, otherwise the step or cause that failed;
 * AsupDispatchException can carry one.
 */
package com.ni.eseries.aa.devicemgt.asup;

public enum AutoSupportDispatchStatus {

    ok,
    autoSupportFeatureNotEnabled,
    failed,
    invalidHostUploadUrl,
    proxyError,
    bundleNotFound,
    invalidProtocol,
    unsupportedEncoding,
    socketTimeout,
    socketIoError,
    sessionFailed,
    sendMessageFailed,
    sendHandshakeFailed,
    unknownError;

}
