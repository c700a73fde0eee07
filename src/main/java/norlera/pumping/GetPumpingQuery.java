/*
 * Fetches one pumping entry for a given user and epoch and turns the answer into typed objects.
 * The two arguments are checked and stored in Variables, and the client sends them through its
 * input marshaller together with QUERY_DOCUMENT. The answer comes back through Data.Mapper. It
 * reads the getNorleRaPumping object, then that object's __typename, and passes the remaining
 * fields to the PumpingData fragment mapper. The marshallers follow the same path in reverse,
 * writing the typename before the fragment fields. Every object here is immutable once
 * constructed.
 */
package norlera.pumping;

import norlera.pumping.fragment.PumpingData;

import com.apollographql.apollo.api.FragmentResponseFieldMapper;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** One pumping entry of a user, by its epoch. */
public final class GetPumpingQuery implements Query<GetPumpingQuery.Data, GetPumpingQuery.Data, GetPumpingQuery.Variables> {
    /**
     * The selection only spreads ...PumpingData, so the fragment's definition is appended to the
     * text; without it the document would use a fragment it never defines.
     */
    public static final String QUERY_DOCUMENT = "query GetPumping($userId: String!, $epochValue: Int!) {\n"
            + "  getNorleRaPumping(userId: $userId, epochValue: $epochValue) {\n    __typename\n    ...PumpingData\n  }\n}\n"
            + PumpingData.FRAGMENT_DEFINITION;
    /**
     * The same literal appears in operationId() and as the operation name inside QUERY_DOCUMENT,
     * so a rename has to change all three places.
     */
    private static final OperationName OPERATION_NAME = () -> "GetPumping";
    private final Variables variables;

    /**
     * The document declares both arguments non-null (String! and Int!), so a null is rejected
     * here, before any Variables object exists.
     */
    public GetPumpingQuery(@Nonnull String userId, @Nonnull Integer epochValue) {
        variables = new Variables(Utils.checkNotNull(userId, "userId == null"), Utils.checkNotNull(epochValue, "epochValue == null"));
    }

    /**
     * Returns a fixed literal rather than a value derived from the document, so editing
     * QUERY_DOCUMENT does not change the id.
     */
    public String operationId() {
        return "GetPumping";
    }

    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * Data is both the parsed type and the wrapped type, so wrapping returns its argument
     * unchanged.
     */
    public Data wrapData(Data data) {
        return data;
    }

    public Variables variables() {
        return variables;
    }

    /**
     * Each call builds a fresh mapper, and each mapper creates its own nested mappers, so no
     * mapper state is shared between calls.
     */
    public ResponseFieldMapper<Data> responseFieldMapper() {
        return new Data.Mapper();
    }

    public OperationName name() {
        return OPERATION_NAME;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The fields start as null and are only checked once build() reaches the constructor, so a
     * skipped setter fails at build time rather than at the setter.
     */
    public static final class Builder {
        private String userId;
        private Integer epochValue;

        Builder() {
        }

        public Builder userId(@Nonnull String userId) {
            this.userId = userId;
            return this;
        }

        public Builder epochValue(@Nonnull Integer epochValue) {
            this.epochValue = epochValue;
            return this;
        }

        /**
         * Passes the values through unchanged; all null checks happen in the constructor.
         */
        public GetPumpingQuery build() {
            return new GetPumpingQuery(userId, epochValue);
        }
    }

    /**
     * The constructor is package-private, so code outside norlera.pumping gets an instance only
     * through the query's constructor, which has already checked both values.
     */
    public static final class Variables extends Operation.Variables {
        private final String userId;
        private final Integer epochValue;

        Variables(String userId, Integer epochValue) {
            this.userId = userId;
            this.epochValue = epochValue;
        }

        /**
         * LinkedHashMap keeps insertion order, so userId comes before epochValue, as in the
         * document. For example, "u1" and 3 give {userId=u1, epochValue=3}. The returned view
         * cannot be modified.
         */
        public Map<String, Object> valueMap() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("userId", userId);
            map.put("epochValue", epochValue);
            return Collections.unmodifiableMap(map);
        }

        /**
         * Writes the same two values as valueMap: userId as a string and epochValue as an int.
         */
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                public void marshal(InputFieldWriter writer) throws IOException {
                    writer.writeString("userId", userId);
                    writer.writeInt("epochValue", epochValue);
                }
            };
        }
    }

    public static class Data implements Operation.Data {
        /**
         * Describes a single field, getNorleRaPumping, marked optional by the true flag. Its two
         * arguments are marked as Variable references to userId and epochValue, not as literal
         * values.
         */
        static final ResponseField[] $responseFields = {ResponseField.forObject("getNorleRaPumping", "getNorleRaPumping",
                new UnmodifiableMapBuilder<String, Object>(2).put("userId", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "userId").build()).put("epochValue", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "epochValue").build()).build(), true, Collections.<ResponseField.Condition>emptyList())};
        /**
         * Null when the answer holds null for getNorleRaPumping.
         */
        @Nullable
        final GetNorleRaPumping getNorleRaPumping;

        public Data(@Nullable GetNorleRaPumping getNorleRaPumping) {
            this.getNorleRaPumping = getNorleRaPumping;
        }

        @Nullable
        public GetNorleRaPumping getNorleRaPumping() {
            return getNorleRaPumping;
        }

        public ResponseFieldMarshaller marshaller() {
            // A missing entry is written as null; no nested marshaller is called in that case.
            return writer -> writer.writeObject($responseFields[0], getNorleRaPumping == null ? null : getNorleRaPumping.marshaller());
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            final GetNorleRaPumping.Mapper fieldMapper = new GetNorleRaPumping.Mapper();

            /**
             * readObject calls the inner reader only for a non-null object, so a null field
             * produces a Data whose entry is null.
             */
            public Data map(ResponseReader reader) {
                return new Data(reader.readObject($responseFields[0], new ResponseReader.ObjectReader<GetNorleRaPumping>() {
                    public GetNorleRaPumping read(ResponseReader reader) {
                        return fieldMapper.map(reader);
                    }
                }));
            }
        }
    }

    public static class GetNorleRaPumping {
        /**
         * Both entries use the __typename key. The first reads it as a required string. The second
         * uses it to pick the fragment, which applies only when the value is "NorleRaPumping".
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forFragment("__typename", "__typename", Arrays.asList("NorleRaPumping"))};
        @Nonnull
        final String __typename;
        @Nonnull
        private final Fragments fragments;

        /**
         * Both parts are mandatory, so an entry can never exist without its typename or its
         * fragment data.
         */
        public GetNorleRaPumping(@Nonnull String __typename, @Nonnull Fragments fragments) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.fragments = Utils.checkNotNull(fragments, "fragments == null");
        }

        @Nonnull
        public Fragments fragments() {
            return fragments;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                // The typename is written first. The fragment then writes its own fields into the
                // same writer, which gives one flat object, matching the spread in the query.
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], __typename);
                    fragments.marshaller().marshal(writer);
                }
            };
        }

        public static final class Mapper implements ResponseFieldMapper<GetNorleRaPumping> {
            final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

            public GetNorleRaPumping map(ResponseReader reader) {
                String __typename = reader.readString($responseFields[0]);
                // readConditional hands the object's typename to the reader as conditionalType;
                // for example, "NorleRaPumping" leads to the PumpingData mapper below.
                Fragments fragments = reader.readConditional($responseFields[1], new ResponseReader.ConditionalTypeReader<Fragments>() {
                    public Fragments read(String conditionalType, ResponseReader reader) {
                        return fragmentsFieldMapper.map(reader, conditionalType);
                    }
                });
                return new GetNorleRaPumping(__typename, fragments);
            }
        }

        /**
         * Wraps the fragment data of the entry; the constructor requires PumpingData, so an
         * instance always carries it.
         */
        public static class Fragments {
            @Nonnull
            final PumpingData pumpingData;

            public Fragments(@Nonnull PumpingData pumpingData) {
                this.pumpingData = Utils.checkNotNull(pumpingData, "pumpingData == null");
            }

            @Nonnull
            public PumpingData pumpingData() {
                return pumpingData;
            }

            public ResponseFieldMarshaller marshaller() {
                return writer -> pumpingData.marshaller().marshal(writer);
            }

            public static final class Mapper implements FragmentResponseFieldMapper<Fragments> {
                final PumpingData.Mapper pumpingDataFieldMapper = new PumpingData.Mapper();

                public @Nonnull Fragments map(ResponseReader reader, @Nonnull String conditionalType) {
                    // If conditionalType is not in PumpingData.POSSIBLE_TYPES, pumpingData stays
                    // null and checkNotNull fails. An object of an unexpected type therefore stops
                    // the mapping instead of yielding an empty fragment set.
                    PumpingData pumpingData = PumpingData.POSSIBLE_TYPES.contains(conditionalType) ? pumpingDataFieldMapper.map(reader) : null;
                    return new Fragments(Utils.checkNotNull(pumpingData, "pumpingData == null"));
                }
            }
        }
    }
}
