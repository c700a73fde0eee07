// Part of the AppSync client replacement (see AWSAppSyncClient): turns an operation's variables
// into JSON and reads a JSON answer through the operation's generated mappers.
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.ScalarType;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class OperationJson {
    private OperationJson() {
    }

    /** The request body: {"query", "operationName", "variables"}. */
    static JsonObject request(Operation<?, ?, ?> operation) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("query", operation.queryDocument());
        body.addProperty("operationName", operation.name().name());
        body.add("variables", variables(operation));
        return body;
    }

    static JsonObject variables(Operation<?, ?, ?> operation) throws IOException {
        return marshal(operation.variables().marshaller());
    }

    private static JsonObject marshal(InputFieldMarshaller marshaller) throws IOException {
        JsonObject object = new JsonObject();
        marshaller.marshal(new Writer(object));
        return object;
    }

    private static JsonElement value(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        return new JsonPrimitive(value.toString());
    }

    /** Reads the operation's data out of the answer's "data" object. */
    static <D extends Operation.Data> D data(Operation<D, ?, ?> operation, JsonObject data) {
        return operation.responseFieldMapper().map(new Reader(data));
    }

    /** A copy of the data, made by writing it as its JSON answer and reading that back. */
    static <D extends Operation.Data> D copy(Operation<D, ?, ?> operation, Operation.Data data) {
        if (data == null) return null;
        JsonObject json = new JsonObject();
        data.marshaller().marshal(new DataWriter(json));
        return data(operation, json);
    }

    private static JsonObject object(ResponseFieldMarshaller marshaller) {
        JsonObject json = new JsonObject();
        marshaller.marshal(new DataWriter(json));
        return json;
    }

    private static final class DataWriter implements ResponseWriter {
        private final JsonObject out;

        DataWriter(JsonObject out) {
            this.out = out;
        }

        @Override public void writeString(ResponseField field, String value) { out.add(field.responseName(), value(value)); }
        @Override public void writeInt(ResponseField field, Integer value) { out.add(field.responseName(), value(value)); }
        @Override public void writeLong(ResponseField field, Long value) { out.add(field.responseName(), value(value)); }
        @Override public void writeDouble(ResponseField field, Double value) { out.add(field.responseName(), value(value)); }
        @Override public void writeBoolean(ResponseField field, Boolean value) { out.add(field.responseName(), value(value)); }
        @Override public void writeCustom(ResponseField.CustomTypeField field, Object value) { out.add(field.responseName(), value(value)); }

        @Override
        public void writeObject(ResponseField field, ResponseFieldMarshaller marshaller) {
            out.add(field.responseName(), marshaller == null ? JsonNull.INSTANCE : object(marshaller));
        }

        @Override
        public void writeList(ResponseField field, List values, ListWriter listWriter) {
            if (values == null) {
                out.add(field.responseName(), JsonNull.INSTANCE);
                return;
            }
            JsonArray array = new JsonArray();
            for (Object value : values) {
                listWriter.write(value, new DataItemWriter(array));
            }
            out.add(field.responseName(), array);
        }
    }

    private static final class DataItemWriter implements ResponseWriter.ListItemWriter {
        private final JsonArray out;

        DataItemWriter(JsonArray out) {
            this.out = out;
        }

        @Override public void writeString(Object value) { out.add(value(value)); }
        @Override public void writeInt(Object value) { out.add(value(value)); }
        @Override public void writeLong(Object value) { out.add(value(value)); }
        @Override public void writeDouble(Object value) { out.add(value(value)); }
        @Override public void writeBoolean(Object value) { out.add(value(value)); }
        @Override public void writeCustom(ScalarType type, Object value) { out.add(value(value)); }

        @Override
        public void writeObject(ResponseFieldMarshaller marshaller) {
            out.add(marshaller == null ? JsonNull.INSTANCE : object(marshaller));
        }
    }

    private static final class Writer implements InputFieldWriter {
        private final JsonObject out;

        Writer(JsonObject out) {
            this.out = out;
        }

        @Override public void writeString(String name, String value) { out.add(name, value(value)); }
        @Override public void writeInt(String name, Integer value) { out.add(name, value(value)); }
        @Override public void writeLong(String name, Long value) { out.add(name, value(value)); }
        @Override public void writeDouble(String name, Double value) { out.add(name, value(value)); }
        @Override public void writeNumber(String name, Number value) { out.add(name, value(value)); }
        @Override public void writeBoolean(String name, Boolean value) { out.add(name, value(value)); }
        @Override public void writeCustom(String name, ScalarType type, Object value) { out.add(name, value(value)); }

        @Override
        public void writeObject(String name, InputFieldMarshaller marshaller) throws IOException {
            out.add(name, marshaller == null ? JsonNull.INSTANCE : marshal(marshaller));
        }

        @Override
        public void writeList(String name, ListWriter listWriter) throws IOException {
            if (listWriter == null) {
                out.add(name, JsonNull.INSTANCE);
                return;
            }
            JsonArray array = new JsonArray();
            listWriter.write(new ItemWriter(array));
            out.add(name, array);
        }
    }

    private static final class ItemWriter implements InputFieldWriter.ListItemWriter {
        private final JsonArray out;

        ItemWriter(JsonArray out) {
            this.out = out;
        }

        @Override public void writeString(String value) { out.add(value(value)); }
        @Override public void writeInt(Integer value) { out.add(value(value)); }
        @Override public void writeLong(Long value) { out.add(value(value)); }
        @Override public void writeDouble(Double value) { out.add(value(value)); }
        @Override public void writeNumber(Number value) { out.add(value(value)); }
        @Override public void writeBoolean(Boolean value) { out.add(value(value)); }
        @Override public void writeCustom(ScalarType type, Object value) { out.add(value(value)); }

        @Override
        public void writeObject(InputFieldMarshaller marshaller) throws IOException {
            out.add(marshaller == null ? JsonNull.INSTANCE : marshal(marshaller));
        }

        @Override
        public void writeList(InputFieldWriter.ListWriter listWriter) throws IOException {
            JsonArray array = new JsonArray();
            listWriter.write(new ItemWriter(array));
            out.add(array);
        }
    }

    private static JsonElement orNull(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e;
    }

    @SuppressWarnings("unchecked")
    private static <T> T custom(JsonElement e) {
        // Custom scalars come back as the element's string (for a JSON primitive) or its JSON
        // text, with no type adapter applied, unlike Apollo's response reader, which decodes them
        // through the client's scalar type adapters.
        return e == null ? null : (T) (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    private static <T> List<T> list(JsonElement e, ResponseReader.ListReader<T> reader) {
        if (e == null) return null;
        List<T> items = new ArrayList<>();
        for (JsonElement item : e.getAsJsonArray()) {
            items.add(item.isJsonNull() ? null : reader.read(new ItemReader(item)));
        }
        return items;
    }

    private static final class Reader implements ResponseReader {
        private final JsonObject in;

        Reader(JsonObject in) {
            this.in = in;
        }

        private JsonElement get(ResponseField field) {
            return orNull(in.get(field.responseName()));
        }

        @Override public String readString(ResponseField f) { JsonElement e = get(f); return e == null ? null : e.getAsString(); }
        @Override public Integer readInt(ResponseField f) { JsonElement e = get(f); return e == null ? null : e.getAsInt(); }
        @Override public Long readLong(ResponseField f) { JsonElement e = get(f); return e == null ? null : e.getAsLong(); }
        @Override public Double readDouble(ResponseField f) { JsonElement e = get(f); return e == null ? null : e.getAsDouble(); }
        @Override public Boolean readBoolean(ResponseField f) { JsonElement e = get(f); return e == null ? null : e.getAsBoolean(); }

        @Override
        public <T> T readObject(ResponseField f, ObjectReader<T> reader) {
            JsonElement e = get(f);
            return e == null ? null : reader.read(new Reader(e.getAsJsonObject()));
        }

        @Override
        public <T> List<T> readList(ResponseField f, ListReader<T> reader) {
            return list(get(f), reader);
        }

        @Override
        public <T> T readCustomType(ResponseField.CustomTypeField f) {
            return custom(get(f));
        }

        /** Fragments are read from this same object, for the type it names in __typename. */
        @Override
        public <T> T readConditional(ResponseField f, ConditionalTypeReader<T> reader) {
            JsonElement type = orNull(in.get("__typename"));
            if (type == null) return null;
            String typeName = type.getAsString();
            if (f.type() == ResponseField.Type.INLINE_FRAGMENT) {
                boolean matches = false;
                for (ResponseField.Condition c : f.conditions()) {
                    if (c instanceof ResponseField.TypeNameCondition
                            && ((ResponseField.TypeNameCondition) c).typeName().equals(typeName)) {
                        matches = true;
                    }
                }
                if (!matches) return null;
            }
            return reader.read(typeName, this);
        }
    }

    private static final class ItemReader implements ResponseReader.ListItemReader {
        private final JsonElement in;

        ItemReader(JsonElement in) {
            this.in = in;
        }

        @Override public String readString() { return in.getAsString(); }
        @Override public Integer readInt() { return in.getAsInt(); }
        @Override public Long readLong() { return in.getAsLong(); }
        @Override public Double readDouble() { return in.getAsDouble(); }
        @Override public Boolean readBoolean() { return in.getAsBoolean(); }
        @Override public <T> T readCustomType(ScalarType type) { return custom(in); }

        @Override
        public <T> T readObject(ResponseReader.ObjectReader<T> reader) {
            return reader.read(new Reader(in.getAsJsonObject()));
        }

        @Override
        public <T> List<T> readList(ResponseReader.ListReader<T> reader) {
            return list(in, reader);
        }
    }
}
