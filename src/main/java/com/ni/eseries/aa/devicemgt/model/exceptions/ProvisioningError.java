/*
 * Wraps a ProvisioningErrorCode as a ServerError in the provisioning category. The two-argument
 * constructor passes a null cause, and the class names its own strings bundle.
 */
package com.ni.eseries.aa.devicemgt.model.exceptions;

public class ProvisioningError extends ServerError {
    public ProvisioningError(ProvisioningErrorCode provisioningErrorCode, String message, Throwable cause) {
        super(ErrorCategory.provisioning, provisioningErrorCode, message, cause);
    }

    public ProvisioningError(ProvisioningErrorCode provisioningErrorCode, String message) {
        this(provisioningErrorCode, message, null);
    }

    @Override
    protected String getResourceBundleLocation() {
        return "com.ni.eseries.aa.devicemgt.model.exceptions.ProvisioningErrorStrings";
    }
}
