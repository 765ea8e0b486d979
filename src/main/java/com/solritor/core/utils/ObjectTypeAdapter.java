package com.solritor.core.utils;

import com.solritor.core.utils.gson.Gson;
import com.solritor.core.utils.gson.TypeAdapter;
import com.solritor.core.utils.gson.stream.JsonReader;
import com.solritor.core.utils.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads untyped JSON as maps, lists, strings, booleans and numbers, where a whole number becomes a
 * Long and any other number a Double (Gson alone would give Double for both).
 */
public class ObjectTypeAdapter extends TypeAdapter<Object> {
    private final Gson gson = new Gson();

    @Override
    public Object read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                Map<String, Object> map = new LinkedHashMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            case STRING:
                return in.nextString();
            case NUMBER:
                String number = in.nextString();
                try {
                    return Long.parseLong(number);
                } catch (NumberFormatException e) {
                    return Double.parseDouble(number);
                }
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                throw new IllegalStateException("unexpected JSON: " + in.peek());
        }
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        gson.toJson(value, value == null ? Object.class : value.getClass(), out);
    }
}
