/*
 * Builds a GraphQL mutation that sends one CreateNorleRaSleepDataInput and reads the answer back
 * into typed objects. The caller creates the operation through the constructor or the Builder,
 * which wraps the input in Variables. The client then takes the text from queryDocument(), the
 * variables from variables() and a Data.Mapper from responseFieldMapper(). When reading,
 * Data.Mapper passes the createNorleRaSleepData object to CreateNorleRaSleepData.Mapper, which
 * reads __typename and then lets Fragments.Mapper read the SleepData fields from that same object.
 * Each marshaller() walks the same tree in reverse, writing __typename and then the fragment
 * fields at one level.
 */
package norlera.sleepdata;

import norlera.sleepdata.fragment.SleepData;
import norlera.sleepdata.type.CreateNorleRaSleepDataInput;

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

/** Adds one entry: createNorleRaSleepData(input), answered with the stored entry. */
public final class AddSleepDataMutation implements Mutation<AddSleepDataMutation.Data, AddSleepDataMutation.Data, AddSleepDataMutation.Variables> {
    /**
     * The operation spreads ...SleepData, so the fragment's definition is appended to the text.
     * Without it the document would name an undefined fragment and would not be valid GraphQL.
     */
    public static final String QUERY_DOCUMENT = "mutation AddSleepData($input: CreateNorleRaSleepDataInput!) {\n"
            + "  createNorleRaSleepData(input: $input) {\n    __typename\n    ...SleepData\n  }\n}\n"
            + SleepData.FRAGMENT_DEFINITION;
    /**
     * A lambda implementing OperationName's single method; one static instance is shared by every
     * mutation object.
     */
    private static final OperationName OPERATION_NAME = () -> "AddSleepData";
    private final Variables variables;

    /**
     * A null input is refused here with the message "input == null", so Variables built through
     * this path always hold an input.
     */
    public AddSleepDataMutation(@Nonnull CreateNorleRaSleepDataInput input) {
        variables = new Variables(Utils.checkNotNull(input, "input == null"));
    }

    public String operationId() {
        return "AddSleepData";
    }

    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * Both the data and result type parameters are Data, so the parsed value is returned
     * unchanged.
     */
    public Data wrapData(Data data) {
        return data;
    }

    public Variables variables() {
        return variables;
    }

    /**
     * Returns a new mapper on each call; a mapper keeps only its child mapper and holds no
     * response state.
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
     * Only stores the input; nothing is checked until build().
     */
    public static final class Builder {
        private CreateNorleRaSleepDataInput input;

        Builder() {
        }

        public Builder input(@Nonnull CreateNorleRaSleepDataInput input) {
            this.input = input;
            return this;
        }

        /**
         * If input(...) was never called, the field is still null and the constructor throws, so
         * input must be set before build().
         */
        public AddSleepDataMutation build() {
            return new AddSleepDataMutation(input);
        }
    }

    public static final class Variables extends Operation.Variables {
        private final CreateNorleRaSleepDataInput input;

        /**
         * Package-private and unchecked; the outer constructor does the null check.
         */
        Variables(CreateNorleRaSleepDataInput input) {
            this.input = input;
        }

        /**
         * LinkedHashMap keeps insertion order, and the read-only wrapper stops callers from
         * changing the variables after the operation is built.
         */
        public Map<String, Object> valueMap() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("input", input);
            return Collections.unmodifiableMap(map);
        }

        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                public void marshal(InputFieldWriter writer) throws IOException {
                    // The key matches $input in QUERY_DOCUMENT; the input object writes its own
                    // fields through its marshaller.
                    writer.writeObject("input", input == null ? null : input.marshaller());
                }
            };
        }
    }

    public static class Data implements Operation.Data {
        /**
         * Describes createNorleRaSleepData: the response and field name, an argument map {input:
         * {kind: Variable, variableName: input}} that binds the field argument to the $input
         * variable, and true marking the field as optional, so a null answer is accepted.
         */
        static final ResponseField[] $responseFields = {ResponseField.forObject("createNorleRaSleepData", "createNorleRaSleepData",
                new UnmodifiableMapBuilder<String, Object>(1).put("input", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "input").build()).build(), true, Collections.<ResponseField.Condition>emptyList())};
        /**
         * Null when the response holds no object for the field.
         */
        @Nullable
        final CreateNorleRaSleepData createNorleRaSleepData;

        public Data(@Nullable CreateNorleRaSleepData createNorleRaSleepData) {
            this.createNorleRaSleepData = createNorleRaSleepData;
        }

        @Nullable
        public CreateNorleRaSleepData createNorleRaSleepData() {
            return createNorleRaSleepData;
        }

        public ResponseFieldMarshaller marshaller() {
            // A null object is written as null instead of asking it for a marshaller.
            return writer -> writer.writeObject($responseFields[0], createNorleRaSleepData == null ? null : createNorleRaSleepData.marshaller());
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * One child mapper, reused on every read.
             */
            final CreateNorleRaSleepData.Mapper fieldMapper = new CreateNorleRaSleepData.Mapper();

            public Data map(ResponseReader reader) {
                // readObject reads the createNorleRaSleepData field and hands the nested reader to
                // the child mapper.
                return new Data(reader.readObject($responseFields[0], new ResponseReader.ObjectReader<CreateNorleRaSleepData>() {
                    public CreateNorleRaSleepData read(ResponseReader reader) {
                        return fieldMapper.map(reader);
                    }
                }));
            }
        }
    }

    public static class CreateNorleRaSleepData {
        /**
         * Both entries use the __typename key. The first reads it as a required string. The second
         * is a fragment field limited to NorleRaSleepData, which makes the reader hand the
         * typename on to the fragment mapper.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forFragment("__typename", "__typename", Arrays.asList("NorleRaSleepData"))};
        @Nonnull
        final String __typename;
        @Nonnull
        private final Fragments fragments;

        /**
         * Both arguments are required; a null one throws with its name in the message.
         */
        public CreateNorleRaSleepData(@Nonnull String __typename, @Nonnull Fragments fragments) {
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
                    // The fragment fields go into the same writer, so they sit beside __typename
                    // in one object rather than under a nested key.
                    fragments.marshaller().marshal(writer);
                }
            };
        }

        public static final class Mapper implements ResponseFieldMapper<CreateNorleRaSleepData> {
            final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

            public CreateNorleRaSleepData map(ResponseReader reader) {
                String __typename = reader.readString($responseFields[0]);
                // readConditional supplies the object's typename as conditionalType, and that
                // value decides in Fragments.Mapper whether SleepData is read.
                Fragments fragments = reader.readConditional($responseFields[1], new ResponseReader.ConditionalTypeReader<Fragments>() {
                    public Fragments read(String conditionalType, ResponseReader reader) {
                        return fragmentsFieldMapper.map(reader, conditionalType);
                    }
                });
                return new CreateNorleRaSleepData(__typename, fragments);
            }
        }

        /**
         * Holds the SleepData view of the same response object that carried __typename.
         */
        public static class Fragments {
            @Nonnull
            final SleepData sleepData;

            public Fragments(@Nonnull SleepData sleepData) {
                this.sleepData = Utils.checkNotNull(sleepData, "sleepData == null");
            }

            @Nonnull
            public SleepData sleepData() {
                return sleepData;
            }

            public ResponseFieldMarshaller marshaller() {
                return writer -> sleepData.marshaller().marshal(writer);
            }

            public static final class Mapper implements FragmentResponseFieldMapper<Fragments> {
                final SleepData.Mapper sleepDataFieldMapper = new SleepData.Mapper();

                public @Nonnull Fragments map(ResponseReader reader, @Nonnull String conditionalType) {
                    // If conditionalType is in SleepData.POSSIBLE_TYPES, the SleepData fields are
                    // mapped from this reader. Otherwise sleepData stays null, the check on the
                    // next line throws, and an answer of an unexpected type fails the whole
                    // mapping.
                    SleepData sleepData = SleepData.POSSIBLE_TYPES.contains(conditionalType) ? sleepDataFieldMapper.map(reader) : null;
                    return new Fragments(Utils.checkNotNull(sleepData, "sleepData == null"));
                }
            }
        }
    }
}
