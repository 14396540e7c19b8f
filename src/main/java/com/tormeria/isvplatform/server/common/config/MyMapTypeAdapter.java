/*
 * Writes a Map as a flat JSON object for Gson: Number values go out unquoted and every other value
 * as its toString text. Reading is refused.
 */
package com.tormeria.isvplatform.server.common.config;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

/**
 * Map 序列化：数字按原样写出，其余值写成字符串，空值省略
 */
public class MyMapTypeAdapter<T> extends TypeAdapter<T> {

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        out.beginObject();
        // value must be a Map; any other T throws ClassCastException.
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            out.name(String.valueOf(entry.getKey()));
            Object v = entry.getValue();
            if (v instanceof Number) {
                out.value((Number) v);
            } else {
                // A Boolean true becomes the string "true", while 7 stays 7; a null value goes
                // through JsonWriter's null handling, so whether its key appears depends on the
                // writer's serializeNulls setting.
                out.value(null == v ? null : v.toString());
            }
        }
        out.endObject();
    }

    @Override
    public T read(JsonReader in) {
        throw new UnsupportedOperationException("只用于写出请求参数");
    }
}
