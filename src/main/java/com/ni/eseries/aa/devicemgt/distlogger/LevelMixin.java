/*
 * Jackson mixin whose annotated constructor maps four JSON properties onto the target type's
 * matching constructor; the body is empty because Jackson reads only the annotations.
 */
package com.ni.eseries.aa.devicemgt.distlogger;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Mixin to Level to allow unmarshalling
 */
public abstract class LevelMixin {
    @JsonCreator
    public LevelMixin(@JsonProperty("name") String name,
                            @JsonProperty("value") int value,
                            @JsonProperty("resourceBundleName") String resourceBundleName,
                            @JsonProperty("fakePropertyName") boolean fakePropertyName){}

}
