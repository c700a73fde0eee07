/*
 * Wraps the delete mutation for the Apollo client. A non-null delete input is stored in Variables
 * and written under input next to QUERY_DOCUMENT when the request is sent. The reply flows from
 * Data.Mapper to DeleteNorleRaGrowth.Mapper, which reads __typename. That type name then goes to
 * Fragments.Mapper, which fills GrowthData from the same JSON object. The marshallers mirror this
 * order, writing __typename and then the fragment's fields, so a parsed Data can be serialized
 * back in the same shape.
 */
package norlera.growth;

import norlera.growth.fragment.GrowthData;
import norlera.growth.type.DeleteNorleRaGrowthInput;

import com.apollographql.apollo.api.FragmentResponseFieldMapper;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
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

/** Deletes one growth entry: deleteNorleRaGrowth(input), answered with the deleted entry. */
public final class DeleteGrowthMutation implements Mutation<DeleteGrowthMutation.Data, DeleteGrowthMutation.Data, DeleteGrowthMutation.Variables> {
    /**
     * The selection uses ...GrowthData only by name. Appending GrowthData.FRAGMENT_DEFINITION puts
     * the fragment body in the same document so the server can resolve the spread.
     */
    public static final String QUERY_DOCUMENT = "mutation DeleteGrowth($input: DeleteNorleRaGrowthInput!) {\n"
            + "  deleteNorleRaGrowth(input: $input) {\n    __typename\n    ...GrowthData\n  }\n}\n"
            + GrowthData.FRAGMENT_DEFINITION;
    private static final OperationName OPERATION_NAME = () -> "DeleteGrowth";
    private final Variables variables;

    /**
     * The null check sits here rather than in Builder, so both construction paths reject a missing
     * input at this point.
     */
    public DeleteGrowthMutation(@Nonnull DeleteNorleRaGrowthInput input) {
        variables = new Variables(Utils.checkNotNull(input, "input == null"));
    }

    public String operationId() {
        return "DeleteGrowth";
    }

    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * The raw and wrapped data types are both Data, so the parsed value passes through unchanged.
     */
    public Data wrapData(Data data) {
        return data;
    }

    public Variables variables() {
        return variables;
    }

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
     * Holds the input until build(). An unset input reaches the constructor as null and fails its
     * not-null check.
     */
    public static final class Builder {
        private DeleteNorleRaGrowthInput input;

        Builder() {
        }

        public Builder input(@Nonnull DeleteNorleRaGrowthInput input) {
            this.input = input;
            return this;
        }

        public DeleteGrowthMutation build() {
            return new DeleteGrowthMutation(input);
        }
    }

    public static final class Variables extends Operation.Variables {
        private final DeleteNorleRaGrowthInput input;

        Variables(DeleteNorleRaGrowthInput input) {
            this.input = input;
        }

        /**
         * One entry whose key equals the $input variable name in QUERY_DOCUMENT. It is wrapped
         * read-only so the map handed out cannot alter these variables.
         */
        public Map<String, Object> valueMap() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("input", input);
            return Collections.unmodifiableMap(map);
        }

        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                public void marshal(InputFieldWriter writer) throws IOException {
                    // The input's own marshaller writes its fields as a nested object named input.
                    writer.writeObject("input", input == null ? null : input.marshaller());
                }
            };
        }
    }

    public static class Data implements Operation.Data {
        /**
         * The deleteNorleRaGrowth field takes its input argument from the operation variable
         * input, marked by kind Variable, instead of a literal value. The true flag makes the
         * field optional, so Data can hold null.
         */
        static final ResponseField[] $responseFields = {ResponseField.forObject("deleteNorleRaGrowth", "deleteNorleRaGrowth",
                new UnmodifiableMapBuilder<String, Object>(1).put("input", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "input").build()).build(), true, Collections.<ResponseField.Condition>emptyList())};
        @Nullable
        final DeleteNorleRaGrowth deleteNorleRaGrowth;

        public Data(@Nullable DeleteNorleRaGrowth deleteNorleRaGrowth) {
            this.deleteNorleRaGrowth = deleteNorleRaGrowth;
        }

        @Nullable
        public DeleteNorleRaGrowth deleteNorleRaGrowth() {
            return deleteNorleRaGrowth;
        }

        public ResponseFieldMarshaller marshaller() {
            // When the field is null, the writer receives null for it rather than the field being
            // left out.
            return writer -> writer.writeObject($responseFields[0], deleteNorleRaGrowth == null ? null : deleteNorleRaGrowth.marshaller());
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            final DeleteNorleRaGrowth.Mapper fieldMapper = new DeleteNorleRaGrowth.Mapper();

            /**
             * The nested object under deleteNorleRaGrowth is handed to DeleteNorleRaGrowth.Mapper,
             * and the result, possibly null, is Data's single value.
             */
            public Data map(ResponseReader reader) {
                return new Data(reader.readObject($responseFields[0], new ResponseReader.ObjectReader<DeleteNorleRaGrowth>() {
                    public DeleteNorleRaGrowth read(ResponseReader reader) {
                        return fieldMapper.map(reader);
                    }
                }));
            }
        }
    }

    public static class DeleteNorleRaGrowth {
        /**
         * Two entries share the __typename key. One reads the type name as a required string, and
         * the other attaches the fragment with type condition NorleRaGrowth, read from the same
         * object.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forFragment("__typename", "__typename", Arrays.asList("NorleRaGrowth"))};
        @Nonnull
        final String __typename;
        @Nonnull
        private final Fragments fragments;

        public DeleteNorleRaGrowth(@Nonnull String __typename, @Nonnull Fragments fragments) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.fragments = Utils.checkNotNull(fragments, "fragments == null");
        }

        @Nonnull
        public Fragments fragments() {
            return fragments;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], __typename);
                    // GrowthData's fields are written into the same writer right after __typename,
                    // so the output is one flat object.
                    fragments.marshaller().marshal(writer);
                }
            };
        }

        public static final class Mapper implements ResponseFieldMapper<DeleteNorleRaGrowth> {
            final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

            /**
             * The type name must be read before readConditional, which supplies it as
             * conditionalType to Fragments.Mapper.
             */
            public DeleteNorleRaGrowth map(ResponseReader reader) {
                String __typename = reader.readString($responseFields[0]);
                Fragments fragments = reader.readConditional($responseFields[1], new ResponseReader.ConditionalTypeReader<Fragments>() {
                    public Fragments read(String conditionalType, ResponseReader reader) {
                        return fragmentsFieldMapper.map(reader, conditionalType);
                    }
                });
                return new DeleteNorleRaGrowth(__typename, fragments);
            }
        }

        public static class Fragments {
            @Nonnull
            final GrowthData growthData;

            public Fragments(@Nonnull GrowthData growthData) {
                this.growthData = Utils.checkNotNull(growthData, "growthData == null");
            }

            @Nonnull
            public GrowthData growthData() {
                return growthData;
            }

            public ResponseFieldMarshaller marshaller() {
                return writer -> growthData.marshaller().marshal(writer);
            }

            public static final class Mapper implements FragmentResponseFieldMapper<Fragments> {
                final GrowthData.Mapper growthDataFieldMapper = new GrowthData.Mapper();

                public @Nonnull Fragments map(ResponseReader reader, @Nonnull String conditionalType) {
                    // GrowthData is read only when conditionalType is in
                    // GrowthData.POSSIBLE_TYPES. Otherwise growthData is null and checkNotNull
                    // throws, so an entry whose __typename falls outside that set aborts the parse
                    // rather than yielding a Fragments without data.
                    GrowthData growthData = GrowthData.POSSIBLE_TYPES.contains(conditionalType) ? growthDataFieldMapper.map(reader) : null;
                    return new Fragments(Utils.checkNotNull(growthData, "growthData == null"));
                }
            }
        }
    }
}
