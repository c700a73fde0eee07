/*
 * Describes one GraphQL subscription for the Apollo client. It carries the subscription text, the
 * single required profileId variable, and the mappers that turn each pushed event into typed
 * objects and back. A caller builds an instance with the constructor or the Builder, and the
 * client reads queryDocument, variables and responseFieldMapper from it. Each event is parsed
 * top-down: Data.Mapper reads the optional onCreateNorleRaSleepData object, its Mapper reads
 * __typename, and that typename decides whether Fragments.Mapper parses the SleepData fragment.
 * The marshallers walk the same tree in the same order to write an object back out.
 */
package norlera.sleepdata;

import norlera.sleepdata.fragment.SleepData;

import com.apollographql.apollo.api.FragmentResponseFieldMapper;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.Subscription;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** The sleep entries that a baby profile gets created, as they come: onCreateNorleRaSleepData(profileId). */
public final class OnCreateSleepSubscription implements Subscription<OnCreateSleepSubscription.Data, OnCreateSleepSubscription.Data, OnCreateSleepSubscription.Variables> {
    /**
     * The SleepData fragment definition is appended after the operation so the ...SleepData spread
     * resolves inside one self-contained document; the $profileId name here must match the key
     * that Variables writes.
     */
    public static final String QUERY_DOCUMENT = "subscription OnCreateSleep($profileId: String!) {\n"
            + "  onCreateNorleRaSleepData(profileId: $profileId) {\n    __typename\n    ...SleepData\n  }\n}\n"
            + SleepData.FRAGMENT_DEFINITION;
    /**
     * Holds the same literal that operationId returns, so renaming the operation means changing
     * both.
     */
    private static final OperationName OPERATION_NAME = () -> "OnCreateSleep";
    private final Variables variables;

    /**
     * A null profileId fails here with a NullPointerException carrying "profileId == null", so no
     * instance ever holds a null variable.
     */
    public OnCreateSleepSubscription(@Nonnull String profileId) {
        variables = new Variables(Utils.checkNotNull(profileId, "profileId == null"));
    }

    /**
     * Returns a fixed literal, not a value derived from QUERY_DOCUMENT.
     */
    public String operationId() {
        return "OnCreateSleep";
    }

    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * Data is both the response type and the wrapped type, so the parsed value passes through
     * unchanged.
     */
    public Data wrapData(Data data) {
        return data;
    }

    public Variables variables() {
        return variables;
    }

    /**
     * Each call creates a new mapper, and each mapper builds its own chain of nested mappers down
     * to SleepData.Mapper.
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
     * Collects profileId without checking it; the only null check happens when build calls the
     * constructor.
     */
    public static final class Builder {
        private String profileId;

        Builder() {
        }

        public Builder profileId(@Nonnull String profileId) {
            this.profileId = profileId;
            return this;
        }

        /**
         * If profileId was never set, the constructor's null check throws here, so a half-filled
         * builder cannot produce an instance.
         */
        public OnCreateSleepSubscription build() {
            return new OnCreateSleepSubscription(profileId);
        }
    }

    public static final class Variables extends Operation.Variables {
        private final String profileId;

        Variables(String profileId) {
            this.profileId = profileId;
        }

        /**
         * Builds a one-entry map in insertion order and wraps it read-only, so callers cannot add
         * or change variables.
         */
        public Map<String, Object> valueMap() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("profileId", profileId);
            return Collections.unmodifiableMap(map);
        }

        /**
         * Writes the same single key as valueMap; the key must stay "profileId" to bind $profileId
         * in QUERY_DOCUMENT.
         */
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                public void marshal(InputFieldWriter writer) throws IOException {
                    writer.writeString("profileId", profileId);
                }
            };
        }
    }

    public static class Data implements Operation.Data {
        /**
         * Describes the one top-level field. Its argument map binds the server argument profileId
         * to the variable of the same name, and the true flag marks the field optional, which is
         * why Data accepts null.
         */
        static final ResponseField[] $responseFields = {ResponseField.forObject("onCreateNorleRaSleepData", "onCreateNorleRaSleepData",
                new UnmodifiableMapBuilder<String, Object>(1).put("profileId", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "profileId").build()).build(), true, Collections.<ResponseField.Condition>emptyList())};
        @Nullable
        final OnCreateNorleRaSleepData onCreateNorleRaSleepData;

        public Data(@Nullable OnCreateNorleRaSleepData onCreateNorleRaSleepData) {
            this.onCreateNorleRaSleepData = onCreateNorleRaSleepData;
        }

        @Nullable
        public OnCreateNorleRaSleepData onCreateNorleRaSleepData() {
            return onCreateNorleRaSleepData;
        }

        /**
         * A null payload is written as a null object rather than through the missing object's
         * marshaller.
         */
        public ResponseFieldMarshaller marshaller() {
            return writer -> writer.writeObject($responseFields[0], onCreateNorleRaSleepData == null ? null : onCreateNorleRaSleepData.marshaller());
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            /**
             * Created once per Data.Mapper and reused for every event that mapper reads.
             */
            final OnCreateNorleRaSleepData.Mapper fieldMapper = new OnCreateNorleRaSleepData.Mapper();

            /**
             * Reads the single field and hands the nested reader to fieldMapper; the result, null
             * or not, becomes the Data.
             */
            public Data map(ResponseReader reader) {
                return new Data(reader.readObject($responseFields[0], new ResponseReader.ObjectReader<OnCreateNorleRaSleepData>() {
                    public OnCreateNorleRaSleepData read(ResponseReader reader) {
                        return fieldMapper.map(reader);
                    }
                }));
            }
        }
    }

    public static class OnCreateNorleRaSleepData {
        /**
         * Both entries use the response key __typename. The first reads it as a required string,
         * and the second uses it to pick the fragment, with NorleRaSleepData as the type
         * condition.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forFragment("__typename", "__typename", Arrays.asList("NorleRaSleepData"))};
        @Nonnull
        final String __typename;
        @Nonnull
        private final Fragments fragments;

        /**
         * Both parts are required; a null in either throws NullPointerException with the matching
         * message.
         */
        public OnCreateNorleRaSleepData(@Nonnull String __typename, @Nonnull Fragments fragments) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.fragments = Utils.checkNotNull(fragments, "fragments == null");
        }

        @Nonnull
        public Fragments fragments() {
            return fragments;
        }

        /**
         * Writes __typename first and then the fragment's fields into the same writer, mirroring
         * the read order in Mapper.
         */
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], __typename);
                    fragments.marshaller().marshal(writer);
                }
            };
        }

        public static final class Mapper implements ResponseFieldMapper<OnCreateNorleRaSleepData> {
            final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

            public OnCreateNorleRaSleepData map(ResponseReader reader) {
                String __typename = reader.readString($responseFields[0]);
                // readConditional passes the __typename value to Fragments.Mapper as
                // conditionalType, which decides whether the fragment is parsed.
                Fragments fragments = reader.readConditional($responseFields[1], new ResponseReader.ConditionalTypeReader<Fragments>() {
                    public Fragments read(String conditionalType, ResponseReader reader) {
                        return fragmentsFieldMapper.map(reader, conditionalType);
                    }
                });
                return new OnCreateNorleRaSleepData(__typename, fragments);
            }
        }

        /**
         * Groups the fragment views of this object. Here that is only SleepData, whose fields sit
         * beside __typename in the same object rather than under a nested key.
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
                // Delegates to SleepData's marshaller with the same writer, so its fields land
                // flat in the enclosing object.
                return writer -> sleepData.marshaller().marshal(writer);
            }

            public static final class Mapper implements FragmentResponseFieldMapper<Fragments> {
                final SleepData.Mapper sleepDataFieldMapper = new SleepData.Mapper();

                public @Nonnull Fragments map(ResponseReader reader, @Nonnull String conditionalType) {
                    // The fragment is parsed only when SleepData.POSSIBLE_TYPES contains the
                    // typename. For example, a typename outside that set leaves sleepData null,
                    // and the next line then throws NullPointerException "sleepData == null",
                    // which fails the whole event.
                    SleepData sleepData = SleepData.POSSIBLE_TYPES.contains(conditionalType) ? sleepDataFieldMapper.map(reader) : null;
                    return new Fragments(Utils.checkNotNull(sleepData, "sleepData == null"));
                }
            }
        }
    }
}
