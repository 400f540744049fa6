/*
 * Defines the contract for loading and saving a typed configuration object, with one JSON mapper
 * shared by every subclass.
 */
package com.ni.eseries.aa.devicemgt.configproviders;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.util.Optional;

public abstract class BaseConfigProvider {
    protected static final ObjectMapper mapper  = ObjectMapperFactory.getObjectMapper();
    
    public abstract <T>Optional<T> loadConfiguration(Class<T> cls);
    public abstract <T> void saveConfiguration(T config) throws Exception;
}
