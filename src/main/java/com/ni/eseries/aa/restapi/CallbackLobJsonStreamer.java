/*
 * Overrides LobJsonStreamer's per-field writing so that named fields get their JSON from callbacks
 * held in a caller-supplied map, which the streamer uses up as it writes.
 */
package com.ni.eseries.aa.restapi;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * JSON streamer that writes selected field values through callbacks. Each callback is asked
 * to collect its data and then to stream it to the output. Fields without a callback are
 * written as null. A callback is used only once.
 */
public class CallbackLobJsonStreamer<T> extends LobJsonStreamer<T>
{
    public interface Callback
    {
        public void collectData();                   // collect the data before streaming
        public void streamData(OutputStream out);    // write the field's json value to the stream
    }

    /**
     * The caller's map is used directly and loses an entry for each field written, so it must be
     * mutable and cannot feed a second pass.
     */
    Map<String, Callback> mapFieldToCallback = null;

    public CallbackLobJsonStreamer(Map<String, Callback> mapFieldToCallback)
    {
        this.mapFieldToCallback = mapFieldToCallback;
    }

    @Override
    protected void writeFieldValues(Field field, OutputStream out) throws IOException {
        String name = field.getName();
        Callback callback = mapFieldToCallback.get(name);
        // Because the entry is removed before use, a later field with the same name, or a second
        // pass, writes null.
        mapFieldToCallback.remove(name);

        if (callback != null)
        {
            callback.collectData();
            // Brackets are added here for collection or array fields, so streamData writes only
            // the elements, e.g. 1,2,3 becomes [1,2,3].
            if(isCollectionOrArray(field)) out.write('[');
            callback.streamData(out);
            if(isCollectionOrArray(field)) out.write(']');
        } else {
            // A field without a callback gets the JSON literal null, written as UTF-8 bytes.
            String nullCallback = "null";
            out.write(nullCallback.getBytes("UTF-8"));
        }

    }

}
