/*
 * Defines the GraphQL subscription for nappy entries created under one profile, and turns each
 * pushed event into typed objects. The constructor or Builder stores profileId in Variables, which
 * Apollo sends together with QUERY_DOCUMENT. Each event is parsed top-down: Data.Mapper reads the
 * nullable root object, OnCreateNorleRaNappy.Mapper reads __typename and then the fragment, and
 * Fragments.Mapper hands the entry's own fields to NappyData.Mapper. The marshallers walk the same
 * tree in the same order to write a Data back out.
 */
package norlera.nappy;

import norlera.nappy.fragment.NappyData;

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

/** The nappy entries that a baby profile gets created, as they come: onCreateNorleRaNappy(profileId). */
public final class OnCreateNappySubscription implements Subscription<OnCreateNappySubscription.Data, OnCreateNappySubscription.Data, OnCreateNappySubscription.Variables> {
    /**
     * The fragment definition is appended so that the ...NappyData spread resolves within one
     * document. The selection must stay in step with the $responseFields arrays below, because
     * those arrays drive parsing.
     */
    public static final String QUERY_DOCUMENT = "subscription OnCreateNappy($profileId: String!) {\n"
            + "  onCreateNorleRaNappy(profileId: $profileId) {\n    __typename\n    ...NappyData\n  }\n}\n"
            + NappyData.FRAGMENT_DEFINITION;
    private static final OperationName OPERATION_NAME = () -> "OnCreateNappy";
    private final Variables variables;

    /**
     * A null profileId throws a NullPointerException here from checkNotNull, so every instance
     * holds a non-null variable. An empty string is still accepted.
     */
    public OnCreateNappySubscription(@Nonnull String profileId) {
        variables = new Variables(Utils.checkNotNull(profileId, "profileId == null"));
    }

    public String operationId() {
        return "OnCreateNappy";
    }

    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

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

    public static final class Builder {
        private String profileId;

        Builder() {
        }

        /**
         * Nothing is checked until build(), so an unset profileId shows up as the constructor's
         * NullPointerException.
         */
        public Builder profileId(@Nonnull String profileId) {
            this.profileId = profileId;
            return this;
        }

        public OnCreateNappySubscription build() {
            // Each call builds a new subscription from the current profileId, so one Builder can
            // produce several.
            return new OnCreateNappySubscription(profileId);
        }
    }

    public static final class Variables extends Operation.Variables {
        private final String profileId;

        Variables(String profileId) {
            this.profileId = profileId;
        }

        public Map<String, Object> valueMap() {
            Map<String, Object> map = new LinkedHashMap<>();
            // The map is insertion-ordered and wrapped read-only; for profileId "p1" it yields
            // {profileId=p1}.
            map.put("profileId", profileId);
            return Collections.unmodifiableMap(map);
        }

        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                public void marshal(InputFieldWriter writer) throws IOException {
                    // The key matches the $profileId declared in QUERY_DOCUMENT.
                    writer.writeString("profileId", profileId);
                }
            };
        }
    }

    public static class Data implements Operation.Data {
        /**
         * There is one root field, marked optional (true). Its profileId argument refers to the
         * operation variable instead of holding a literal, so Apollo substitutes the value from
         * Variables.
         */
        static final ResponseField[] $responseFields = {ResponseField.forObject("onCreateNorleRaNappy", "onCreateNorleRaNappy",
                new UnmodifiableMapBuilder<String, Object>(1).put("profileId", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "profileId").build()).build(), true, Collections.<ResponseField.Condition>emptyList())};
        @Nullable
        final OnCreateNorleRaNappy onCreateNorleRaNappy;

        public Data(@Nullable OnCreateNorleRaNappy onCreateNorleRaNappy) {
            this.onCreateNorleRaNappy = onCreateNorleRaNappy;
        }

        @Nullable
        public OnCreateNorleRaNappy onCreateNorleRaNappy() {
            return onCreateNorleRaNappy;
        }

        public ResponseFieldMarshaller marshaller() {
            // A null entry is written as an explicit null object instead of being left out.
            return writer -> writer.writeObject($responseFields[0], onCreateNorleRaNappy == null ? null : onCreateNorleRaNappy.marshaller());
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            final OnCreateNorleRaNappy.Mapper fieldMapper = new OnCreateNorleRaNappy.Mapper();

            public Data map(ResponseReader reader) {
                // readObject calls the nested reader only for a non-null value and otherwise
                // returns null, which Data accepts.
                return new Data(reader.readObject($responseFields[0], new ResponseReader.ObjectReader<OnCreateNorleRaNappy>() {
                    public OnCreateNorleRaNappy read(ResponseReader reader) {
                        return fieldMapper.map(reader);
                    }
                }));
            }
        }
    }

    public static class OnCreateNorleRaNappy {
        /**
         * Index 0 is the required __typename string. Index 1 is a fragment pseudo-field on that
         * same key, applied only for type NorleRaNappy.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forFragment("__typename", "__typename", Arrays.asList("NorleRaNappy"))};
        @Nonnull
        final String __typename;
        @Nonnull
        private final Fragments fragments;

        /**
         * Both parts are required, so an entry that lacks either one fails here.
         */
        public OnCreateNorleRaNappy(@Nonnull String __typename, @Nonnull Fragments fragments) {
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
                    // __typename is written before the fragment fields, matching the read order in
                    // Mapper.
                    writer.writeString($responseFields[0], __typename);
                    fragments.marshaller().marshal(writer);
                }
            };
        }

        public static final class Mapper implements ResponseFieldMapper<OnCreateNorleRaNappy> {
            final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

            public OnCreateNorleRaNappy map(ResponseReader reader) {
                // The type name is read first because the conditional read below depends on it.
                String __typename = reader.readString($responseFields[0]);
                Fragments fragments = reader.readConditional($responseFields[1], new ResponseReader.ConditionalTypeReader<Fragments>() {
                    public Fragments read(String conditionalType, ResponseReader reader) {
                        return fragmentsFieldMapper.map(reader, conditionalType);
                    }
                });
                return new OnCreateNorleRaNappy(__typename, fragments);
            }
        }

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
                // The fragment's fields go flat into the same writer, not into a nested object.
                return writer -> nappyData.marshaller().marshal(writer);
            }

            public static final class Mapper implements FragmentResponseFieldMapper<Fragments> {
                final NappyData.Mapper nappyDataFieldMapper = new NappyData.Mapper();

                public @Nonnull Fragments map(ResponseReader reader, @Nonnull String conditionalType) {
                    // A type name outside NappyData.POSSIBLE_TYPES gives null, and checkNotNull
                    // then throws. An entry of another type therefore stops parsing instead of
                    // yielding an empty fragment.
                    NappyData nappyData = NappyData.POSSIBLE_TYPES.contains(conditionalType) ? nappyDataFieldMapper.map(reader) : null;
                    return new Fragments(Utils.checkNotNull(nappyData, "nappyData == null"));
                }
            }
        }
    }
}
