/*
 * Wraps the createNorleRaPumping GraphQL mutation for the Apollo client. The constructor or
 * Builder takes one CreateNorleRaPumpingInput, Variables holds it as the single input variable,
 * and queryDocument supplies the text sent with it. On the way back, Data.Mapper reads the
 * top-level object through CreateNorleRaPumping.Mapper. That mapper reads __typename and then
 * reads the fragment's fields only when that type is one PumpingData accepts. The marshallers walk
 * the same path in reverse, writing the parsed objects back out in the order they were read.
 */
package norlera.pumping;

import norlera.pumping.fragment.PumpingData;
import norlera.pumping.type.CreateNorleRaPumpingInput;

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
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Adds one pumping entry: createNorleRaPumping(input), answered with the stored entry. */
public final class AddPumpingMutation implements Mutation<AddPumpingMutation.Data, AddPumpingMutation.Data, AddPumpingMutation.Variables> {
    /**
     * The operation spreads ...PumpingData, so the fragment's definition is appended to the same
     * string; the spread can only be resolved when its definition is sent in the same document.
     */
    public static final String QUERY_DOCUMENT = "mutation AddPumping($input: CreateNorleRaPumpingInput!) {\n"
            + "  createNorleRaPumping(input: $input) {\n    __typename\n    ...PumpingData\n  }\n}\n"
            + PumpingData.FRAGMENT_DEFINITION;
    private static final OperationName OPERATION_NAME = () -> "AddPumping";
    private final Variables variables;

    /**
     * Null input is rejected here, so Variables and its marshaller can use input without checking
     * it again.
     */
    public AddPumpingMutation(@Nonnull CreateNorleRaPumpingInput input) {
        variables = new Variables(Utils.checkNotNull(input, "input == null"));
    }

    /**
     * The id is the plain operation name, the same string that name() returns.
     */
    public String operationId() {
        return "AddPumping";
    }

    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * Data is both the raw and the wrapped result type in the Mutation signature, so it is
     * returned unchanged.
     */
    public Data wrapData(Data data) {
        return data;
    }

    public Variables variables() {
        return variables;
    }

    /**
     * Each call builds a fresh mapper, together with its nested field mappers.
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

    public static final class Builder {
        private CreateNorleRaPumpingInput input;

        Builder() {
        }

        /**
         * Stores the value without a check; a missing or null input is caught only when build()
         * calls the constructor.
         */
        public Builder input(@Nonnull CreateNorleRaPumpingInput input) {
            this.input = input;
            return this;
        }

        public AddPumpingMutation build() {
            return new AddPumpingMutation(input);
        }
    }

    public static final class Variables extends Operation.Variables {
        private final CreateNorleRaPumpingInput input;

        Variables(CreateNorleRaPumpingInput input) {
            this.input = input;
        }

        /**
         * An immutable one-entry map, keyed by the variable name declared in QUERY_DOCUMENT.
         */
        public Map<String, Object> valueMap() {
            return Collections.singletonMap("input", input);
        }

        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                public void marshal(InputFieldWriter writer) throws IOException {
                    // Nests the input object's own fields under the key input, matching the $input
                    // variable in the document.
                    writer.writeObject("input", input.marshaller());
                }
            };
        }
    }

    public static class Data implements Operation.Data {
        static final ResponseField[] $responseFields = {ResponseField.forObject("createNorleRaPumping", "createNorleRaPumping",
                new UnmodifiableMapBuilder<String, Object>(1).put("input", new UnmodifiableMapBuilder<String, Object>(2)
                        .put("kind", "Variable").put("variableName", "input").build()).build(), true, Collections.<ResponseField.Condition>emptyList())};
        @Nullable
        final CreateNorleRaPumping createNorleRaPumping;

        public Data(@Nullable CreateNorleRaPumping createNorleRaPumping) {
            this.createNorleRaPumping = createNorleRaPumping;
        }

        @Nullable
        public CreateNorleRaPumping createNorleRaPumping() {
            return createNorleRaPumping;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    // A null result is written as an explicit null, so the field stays present in
                    // the output.
                    writer.writeObject($responseFields[0], createNorleRaPumping == null ? null : createNorleRaPumping.marshaller());
                }
            };
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            final CreateNorleRaPumping.Mapper createNorleRaPumpingFieldMapper = new CreateNorleRaPumping.Mapper();

            public Data map(ResponseReader reader) {
                // Data takes whatever readObject returns for this nullable field, null included.
                return new Data(reader.readObject($responseFields[0], new ResponseReader.ObjectReader<CreateNorleRaPumping>() {
                    public CreateNorleRaPumping read(ResponseReader reader) {
                        return createNorleRaPumpingFieldMapper.map(reader);
                    }
                }));
            }
        }
    }

    public static class CreateNorleRaPumping {
        /**
         * Both entries are keyed on __typename. The first reads it as a required string. The
         * second hands that type name to a conditional reader, limited to NorleRaPumping.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forFragment("__typename", "__typename", Arrays.asList("NorleRaPumping"))};
        @Nonnull
        final String __typename;
        @Nullable
        private final PumpingData pumpingData;

        public CreateNorleRaPumping(@Nonnull String __typename, @Nullable PumpingData pumpingData) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.pumpingData = pumpingData;
        }

        /** The stored entry, where the answer is a NorleRaPumping. */
        @Nullable
        public PumpingData pumpingData() {
            return pumpingData;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], __typename);
                    // The fragment's fields are written onto the same writer right after
                    // __typename, flattened into this object; nothing more is written when no
                    // fragment was matched.
                    if (pumpingData != null) pumpingData.marshaller().marshal(writer);
                }
            };
        }

        public static final class Mapper implements ResponseFieldMapper<CreateNorleRaPumping> {
            final PumpingData.Mapper pumpingDataFieldMapper = new PumpingData.Mapper();

            public CreateNorleRaPumping map(ResponseReader reader) {
                String __typename = reader.readString($responseFields[0]);
                // When the type name is not in PumpingData.POSSIBLE_TYPES, pumpingData stays null
                // and the object is still built with only its __typename. For example, an answer
                // typed NorleRaPumping gets a filled fragment only if that name is among the
                // possible types.
                PumpingData pumpingData = reader.readConditional($responseFields[1], new ResponseReader.ConditionalTypeReader<PumpingData>() {
                    public PumpingData read(String conditionalType, ResponseReader reader) {
                        return PumpingData.POSSIBLE_TYPES.contains(conditionalType) ? pumpingDataFieldMapper.map(reader) : null;
                    }
                });
                return new CreateNorleRaPumping(__typename, pumpingData);
            }
        }
    }
}
