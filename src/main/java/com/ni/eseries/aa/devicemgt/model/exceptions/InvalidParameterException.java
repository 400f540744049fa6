/*
 * An unchecked exception that records which request fields were invalid, when known, alongside the
 * usual message and cause, and is described as an API model. Its constructors mirror those of
 * RuntimeException with a field list added. The list can be replaced later through the setter.
 */
package com.ni.eseries.aa.devicemgt.model.exceptions;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Collections;
import java.util.List;

@ApiModel
public class InvalidParameterException extends RuntimeException {

    @ApiModelProperty(required = true, value = "")
    private List<String> invalidFieldsIfKnown;

    public InvalidParameterException(List<String> invalidFieldsIfKnown) {
        // Without a message, the text is built from the list. For example, the fields "name" and
        // "size" give "Unknown fields: [name, size]".
        super("Unknown fields: " + invalidFieldsIfKnown);
        this.invalidFieldsIfKnown = invalidFieldsIfKnown;

    }

    public InvalidParameterException(String invalidField) {
        super("Unknown fields: " + Collections.singletonList(invalidField));
        // A single field is wrapped in an immutable one-element list, so calling add on the list
        // returned by the getter throws.
        invalidFieldsIfKnown = Collections.singletonList(invalidField);
    }

    public InvalidParameterException(String message, List<String> invalidFieldsIfKnown) {
        super(message);
        this.invalidFieldsIfKnown = invalidFieldsIfKnown;

    }

    public InvalidParameterException(String message, String invalidField) {
        super(message);
        invalidFieldsIfKnown = Collections.singletonList(invalidField);
    }

    public InvalidParameterException(String message, Throwable cause, List<String> invalidFieldsIfKnown) {
        super(message, cause);
        this.invalidFieldsIfKnown = invalidFieldsIfKnown;
    }

    public InvalidParameterException(Throwable cause, List<String> invalidFieldsIfKnown) {
        // The message is taken from the cause, because RuntimeException(Throwable) uses
        // cause.toString() when the cause is non-null.
        super(cause);
        this.invalidFieldsIfKnown = invalidFieldsIfKnown;
    }

    public InvalidParameterException(String message, Throwable cause,
                                     boolean enableSuppression,
                                     boolean writableStackTrace, List<String> invalidFieldsIfKnown) {
        super(message, cause, enableSuppression, writableStackTrace);
        this.invalidFieldsIfKnown = invalidFieldsIfKnown;
    }

    public List<String> getInvalidFieldsIfKnown() {
        return invalidFieldsIfKnown;
    }

    public void setInvalidFieldsIfKnown(List<String> invalidFieldsIfKnown) {
        this.invalidFieldsIfKnown = invalidFieldsIfKnown;
    }
}
