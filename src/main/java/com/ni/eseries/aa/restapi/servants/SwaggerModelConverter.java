package com.ni.eseries.aa.restapi.servants;

import com.google.common.collect.Maps;

import io.swagger.converter.ModelConverter;
import io.swagger.converter.ModelConverterContext;
import io.swagger.jackson.AbstractModelConverter;
import io.swagger.models.Model;
import io.swagger.models.properties.Property;
import io.swagger.util.Json;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlElement;

public class SwaggerModelConverter extends AbstractModelConverter {
    /**
     * The annotations of the property currently being resolved, keyed by annotation type.
     */
    private Map<Class<? extends Annotation>, Annotation> annotationMap;

    public SwaggerModelConverter() {
        super(Json.mapper());
    }

    @Override
    public Property resolveProperty(Type type,
                                    ModelConverterContext context,
                                    @Nullable Annotation[] annotations,
                                    Iterator<ModelConverter> chain) {

        Map<Class<? extends Annotation>, Annotation> localMap;
        if (annotations != null) {
            localMap = Maps.newHashMapWithExpectedSize(annotations.length);
            for (Annotation annotation : annotations) {
                localMap.put(annotation.annotationType(), annotation);
            }
        } else {
            // With no annotations, a property counts as having no @XmlElement.
            localMap = Collections.emptyMap();
        }

        Property result = super.resolveProperty(type, context, annotations, chain);
        synchronized (this) {
            annotationMap = localMap;
            determineIfRequired(result);
        }

        return result;
    }

    private void determineIfRequired(Property result) {
        if (result != null) {
            Annotation xmlElement = annotationMap.get(XmlElement.class);
            if (xmlElement != null) {
                XmlElement element = (XmlElement) xmlElement;
                result.setRequired(element.required());
                if (!"\u0000".equals(element.defaultValue())) {
                    result.setDefault(element.defaultValue());
                }
            } else {
                result.setRequired(true);
            }
        }
    }

    @Override
    public Model resolve(Type type, ModelConverterContext context, Iterator<ModelConverter> chain) {
        return super.resolve(type, context, chain);
    }
}
