/*
 * Streams a JSON object built from the public fields of a class. The field names are written here,
 * and each value is left to the subclass's writeFieldValues. isCollectionOrArray lets subclasses
 * tell array, Collection and Map fields from scalar fields.
 */
package com.ni.eseries.aa.restapi;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * JSON streams of large object
 * 
 */
public abstract class LobJsonStreamer<T> {

    public void writeAsStream(OutputStream out, Class<T> cls) throws IOException {

        // getFields returns only public fields, inherited ones included, in no guaranteed order.
        Field[] fields = cls.getFields();
        boolean isFirst = true;
        out.write('{');

        for (Field f : fields) {
            if (isFirst) {
                isFirst = false;
            } else {
                out.write(',');
            }

            // Write field name
            String nameField = "\"" + f.getName() + "\":";
            out.write(nameField.getBytes("UTF-8"));

            // Each field must get exactly one valid JSON value written here, or the object is
            // malformed.
            writeFieldValues(f, out);
        }
        out.write('}');
    }

    protected abstract void writeFieldValues(Field field, OutputStream out) throws IOException;

    protected boolean isCollectionOrArray(Field field) {

        Class<?> type = field.getType();
        if (type.isArray()) {
            return true;
        }

        boolean isCollection = false;
        Class<?>[] interfaces = type.getInterfaces();

        // The interfaces the field's type declares directly are checked, then inherited ones too.
        for (Class i : interfaces) {
            if (i.equals(List.class) || i.equals(Map.class) || i.equals(Collection.class)) {
                isCollection = true;
                break;
            }
        }

        // A field typed ArrayList or HashMap is caught here through isAssignableFrom even when the
        // direct-interface loop misses it.
        return isCollection || Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type);
    }
}
