/*
 * Result of adding a storage system: its id and whether it was already present. The flag is held
 * twice, under the correct name and under a deprecated misspelled name that Swagger hides. The
 * full constructor and the misspelled setter write both fields, so after either call both getters
 * return the same value.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.internal.DeprecatedSince;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class AddStorageSystemReturn {

    @ApiModelProperty(required = true, value = "")
    private String id;
    /**
     * Hidden from the Swagger model but still readable through isAlreadyExits.
     */
    @ApiModelProperty(required = true, value = "", hidden = true)
    @Deprecated
    @DeprecatedSince("2.1M1")
    private boolean alreadyExits; // deprecated misspelled form of alreadyExists
    @ApiModelProperty(required = true, value = "")
    private boolean alreadyExists;

    public boolean isAlreadyExists() {
        return alreadyExists;
    }

    public void setAlreadyExists(boolean alreadyExists) {
        this.alreadyExists = alreadyExists;
    }

    public AddStorageSystemReturn() {
    }

    /**
     * Copies the single flag into both fields.
     */
    public AddStorageSystemReturn(String id, boolean alreadyExists) {
        super();
        this.id = id;
        this.alreadyExits = alreadyExists;
        this.alreadyExists = alreadyExists;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isAlreadyExits() {
        return alreadyExits;
    }

    /**
     * The parameter is named after the new field, and this call sets both fields to its value.
     */
    public void setAlreadyExits(boolean alreadyExists) {
        this.alreadyExits = alreadyExists;
        this.alreadyExists = alreadyExists;
    }

}
