/*
 * Walks a request's class and its superclasses by reflection and reports which required XmlElement
 * fields hold null.
 */
package com.ni.eseries.aa.restapi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Checks a request body against its bean: every field marked {@code @XmlElement(required = true)}
 * must carry a value. A field that is only documented as required (ApiModelProperty) is not checked.
 */
public class ParamValidator {
    /**
     * JAXB's marker for an XmlElement with no name given; when it is seen, the Java field name is
     * reported instead.
     */
    private static final String DEFAULT_NAME = "##default";

    /**
     * @return the names of the required fields that are null, in declaration order, superclass
     *         fields last; empty when the request is complete
     */
    public List<String> validate(Object request) {
        List<String> invalidFields = new ArrayList<>();
        for (Class<?> cls = request.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                XmlElement element = field.getAnnotation(XmlElement.class);
                // Primitive fields can never be null, so they are skipped even when required, and
                // an unset int passes as 0.
                if (element == null || !element.required() || field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (field.get(request) == null) {
                        // With @XmlElement(name = "host", required = true) on a null field
                        // serverHost, the list gets "host"; without a name it would get
                        // "serverHost".
                        invalidFields.add(DEFAULT_NAME.equals(element.name()) ? field.getName() : element.name());
                    }
                } catch (IllegalAccessException | RuntimeException e) {
                    // A field that cannot be read is counted as missing, under its Java field
                    // name.
                    invalidFields.add(field.getName());
                }
            }
        }
        return invalidFields;
    }
}
