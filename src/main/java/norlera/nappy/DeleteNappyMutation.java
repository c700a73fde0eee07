/*
 * Defines a GraphQL mutation for the Apollo runtime. It sends one DeleteNorleRaNappyInput and maps
 * the server's reply for deleteNorleRaNappy into typed objects. Data.Mapper reads that object, its
 * Mapper takes __typename, and Fragments.Mapper builds NappyData from the same object. The
 * marshallers write the tree back in the same field order. All instances are immutable once
 * constructed.
 */
package norlera.nappy;

import norlera.nappy.fragment.NappyData;
import norlera.nappy.type.DeleteNorleRaNappyInput;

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

/** Deletes one nappy entry: deleteNorleRaNappy(input), answered with the deleted entry. */
public final class DeleteNappyMutation implements Mutation<DeleteNappyMutation.Data, DeleteNappyMutation.Data, DeleteNappyMutation.Variables> {
    /**
     * The appended NappyData definition makes the ...NappyData spread resolvable in one document.
     * The $input name is the one used by Variables and by the variableName in
     * Data.$responseFields.
     */
    public static final String QUERY_DOCUMENT = "mutation DeleteNappy($input: DeleteNorleRaNappyInput!) {\n"
            + "  deleteNorleRaNappy(input: $input) {\n    __typename\n    ...NappyData\n  }\n}\n"
            + NappyData.FRAGMENT_DEFINITION;
    /**
     * A single name shared by all instances, because it does not depend on the input.
     */
    private static final OperationName OPERATION_NAME = () -> "DeleteNappy";
    private final Variables variables;

    /**
     * Utils.checkNotNull rejects a null input here, before Variables is created.
     */
    public DeleteNappyMutation(@Nonnull DeleteNorleRaNappyInput input) {
        variables = new Variables(Utils.checkNotNull(input, "input == null"));
    }

    public String operationId() {
        return "DeleteNappy";
    }

    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * The raw and wrapped data types coincide, so nothing is converted.
     */
    public Data wrapData(Data data) {
        return data;
    }

    public Variables variables() {
        return variables;
    }

    /**
     * Each call yields a new Data.Mapper, whose nested mappers are created once and reused per
     * read.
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
     * The setter stores any value without checking, and input stays null if it is never called.
     * The constructor's check then fails at build().
     */
    public static final class Builder {
        private DeleteNorleRaNappyInput input;

        Builder() {
        }

        public Builder input(@Nonnull DeleteNorleRaNappyInput input) {
            this.input = input;
            return this;
        }

        public DeleteNappyMutation build() {
            return new DeleteNappyMutation(input);
        }
    }

    public static final class Variables extends Operation.Variables {
        private final DeleteNorleRaNappyInput input;

        Variables(DeleteNorleRaNappyInput input) {
            this.input = input;
        }

        /**
         * Maps "input" to the input object itself, keeps insertion order, and hands back an
         * unmodifiable view.
         */
        public Map<String, Object> valueMap() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("input", input);
            return Collections.unmodifiableMap(map);
        }

        /**
         * The input object's marshaller writes its fields as a nested object under "input", the
         * one variable declared in QUERY_DOCUMENT.
         */
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                public void marshal(InputFieldWriter writer) throws IOException {
                    writer.writeObject("input", input == null ? null : input.marshaller());
                }
            };
        }
    }

    public static class Data implements Operation.Data {
        /**
         * One optional object field. Its input argument is bound to the operation variable of that
         * name, not to a literal.
         */
        static final ResponseField[] $responseFields = {ResponseField.forObject("deleteNorleRaNappy", "deleteNorleRaNappy",
                new UnmodifiableMapBuilder<String, Object>(1).put("input", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "input").build()).build(), true, Collections.<ResponseField.Condition>emptyList())};
        @Nullable
        final DeleteNorleRaNappy deleteNorleRaNappy;

        public Data(@Nullable DeleteNorleRaNappy deleteNorleRaNappy) {
            this.deleteNorleRaNappy = deleteNorleRaNappy;
        }

        @Nullable
        public DeleteNorleRaNappy deleteNorleRaNappy() {
            return deleteNorleRaNappy;
        }

        /**
         * A missing reply is written as null; otherwise the nested marshaller writes the entry.
         */
        public ResponseFieldMarshaller marshaller() {
            return writer -> writer.writeObject($responseFields[0], deleteNorleRaNappy == null ? null : deleteNorleRaNappy.marshaller());
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            final DeleteNorleRaNappy.Mapper fieldMapper = new DeleteNorleRaNappy.Mapper();

            public Data map(ResponseReader reader) {
                // readObject gives the ObjectReader a reader on the deleteNorleRaNappy object, and
                // the shared fieldMapper maps it.
                return new Data(reader.readObject($responseFields[0], new ResponseReader.ObjectReader<DeleteNorleRaNappy>() {
                    public DeleteNorleRaNappy read(ResponseReader reader) {
                        return fieldMapper.map(reader);
                    }
                }));
            }
        }
    }

    public static class DeleteNorleRaNappy {
        /**
         * Both entries read the __typename key: first as a required string, then as a fragment
         * entry conditioned on NorleRaNappy that chooses the fragments by typename.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forFragment("__typename", "__typename", Arrays.asList("NorleRaNappy"))};
        @Nonnull
        final String __typename;
        @Nonnull
        private final Fragments fragments;

        public DeleteNorleRaNappy(@Nonnull String __typename, @Nonnull Fragments fragments) {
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
                    // The fragment's fields are written into this same object after __typename,
                    // matching the Mapper's read order.
                    writer.writeString($responseFields[0], __typename);
                    fragments.marshaller().marshal(writer);
                }
            };
        }

        public static final class Mapper implements ResponseFieldMapper<DeleteNorleRaNappy> {
            final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

            public DeleteNorleRaNappy map(ResponseReader reader) {
                String __typename = reader.readString($responseFields[0]);
                // The typename is passed as conditionalType with the same reader, so NappyData
                // reads from this object directly.
                Fragments fragments = reader.readConditional($responseFields[1], new ResponseReader.ConditionalTypeReader<Fragments>() {
                    public Fragments read(String conditionalType, ResponseReader reader) {
                        return fragmentsFieldMapper.map(reader, conditionalType);
                    }
                });
                return new DeleteNorleRaNappy(__typename, fragments);
            }
        }

        /**
         * Null is rejected in the constructor, so a NappyData is always present.
         */
        public static class Fragments {
            @Nonnull
            final NappyData nappyData;

            public Fragments(@Nonnull NappyData nappyData) {
                this.nappyData = Utils.checkNotNull(nappyData, "nappyData == null");
            }

            @Nonnull
            public NappyData nappyData() {
                return nappyData;
            }

            public ResponseFieldMarshaller marshaller() {
                return writer -> nappyData.marshaller().marshal(writer);
            }

            public static final class Mapper implements FragmentResponseFieldMapper<Fragments> {
                final NappyData.Mapper nappyDataFieldMapper = new NappyData.Mapper();

                public @Nonnull Fragments map(ResponseReader reader, @Nonnull String conditionalType) {
                    // If conditionalType, for example "NorleRaNappy", is not in
                    // NappyData.POSSIBLE_TYPES, nappyData is null and checkNotNull throws. An
                    // unexpected type therefore fails the read rather than yielding empty
                    // fragments.
                    NappyData nappyData = NappyData.POSSIBLE_TYPES.contains(conditionalType) ? nappyDataFieldMapper.map(reader) : null;
                    return new Fragments(Utils.checkNotNull(nappyData, "nappyData == null"));
                }
            }
        }
    }
}
