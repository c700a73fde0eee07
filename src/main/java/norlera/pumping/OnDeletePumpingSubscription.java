/*
 * Subscribes to onDeleteNorleRaPumping for a single user and maps each event's payload into typed
 * objects. The userId is checked and kept in Variables, which the client writes next to
 * QUERY_DOCUMENT. Each event is parsed by Data.Mapper: it reads the onDeleteNorleRaPumping object,
 * takes its __typename, and gives the rest to the PumpingData fragment mapper. The marshallers
 * write the same structure back in the same order, typename first. Once built, instances do not
 * change, so one subscription object can be reused for the same user.
 */
package norlera.pumping;

import norlera.pumping.fragment.PumpingData;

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

/** The pumping entries that a user gets deleted, as they come: onDeleteNorleRaPumping(userId). */
public final class OnDeletePumpingSubscription implements Subscription<OnDeletePumpingSubscription.Data, OnDeletePumpingSubscription.Data, OnDeletePumpingSubscription.Variables> {
    /**
     * Appends PumpingData.FRAGMENT_DEFINITION because the selection spreads ...PumpingData, which
     * must be defined in the same document.
     */
    public static final String QUERY_DOCUMENT = "subscription OnDeletePumping($userId: String!) {\n"
            + "  onDeleteNorleRaPumping(userId: $userId) {\n    __typename\n    ...PumpingData\n  }\n}\n"
            + PumpingData.FRAGMENT_DEFINITION;
    /**
     * Matches operationId() and the name written in QUERY_DOCUMENT; keep all three in step.
     */
    private static final OperationName OPERATION_NAME = () -> "OnDeletePumping";
    private final Variables variables;

    /**
     * userId is declared String! in the document, so a null is refused here.
     */
    public OnDeletePumpingSubscription(@Nonnull String userId) {
        variables = new Variables(Utils.checkNotNull(userId, "userId == null"));
    }

    /**
     * A constant string, independent of the document's text.
     */
    public String operationId() {
        return "OnDeletePumping";
    }

    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * Data is parsed and returned as is; there is no separate wrapper type.
     */
    public Data wrapData(Data data) {
        return data;
    }

    public Variables variables() {
        return variables;
    }

    /**
     * Returns a new mapper every time; its nested mappers are its own fields, so separate events
     * are not parsed through shared mapper objects.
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
     * Stores whatever the setter receives; a missing userId is only caught when build() calls the
     * constructor.
     */
    public static final class Builder {
        private String userId;

        Builder() {
        }

        public Builder userId(@Nonnull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * No checks here; the constructor performs the null check.
         */
        public OnDeletePumpingSubscription build() {
            return new OnDeletePumpingSubscription(userId);
        }
    }

    /**
     * Package-private constructor: outside this package, Variables come only from the
     * subscription's constructor, where userId has already been checked.
     */
    public static final class Variables extends Operation.Variables {
        private final String userId;

        Variables(String userId) {
            this.userId = userId;
        }

        /**
         * A single entry, for example {userId=u1}, returned as a read-only view.
         */
        public Map<String, Object> valueMap() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("userId", userId);
            return Collections.unmodifiableMap(map);
        }

        /**
         * Writes userId as a string under the name the document declares.
         */
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                public void marshal(InputFieldWriter writer) throws IOException {
                    writer.writeString("userId", userId);
                }
            };
        }
    }

    public static class Data implements Operation.Data {
        /**
         * One optional field, onDeleteNorleRaPumping, whose userId argument is a Variable
         * reference to userId, not a literal.
         */
        static final ResponseField[] $responseFields = {ResponseField.forObject("onDeleteNorleRaPumping", "onDeleteNorleRaPumping",
                new UnmodifiableMapBuilder<String, Object>(1).put("userId", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "userId").build()).build(), true, Collections.<ResponseField.Condition>emptyList())};
        /**
         * Null when the event's payload holds null for onDeleteNorleRaPumping.
         */
        @Nullable
        final OnDeleteNorleRaPumping onDeleteNorleRaPumping;

        public Data(@Nullable OnDeleteNorleRaPumping onDeleteNorleRaPumping) {
            this.onDeleteNorleRaPumping = onDeleteNorleRaPumping;
        }

        @Nullable
        public OnDeleteNorleRaPumping onDeleteNorleRaPumping() {
            return onDeleteNorleRaPumping;
        }

        public ResponseFieldMarshaller marshaller() {
            // A null entry is written as null without calling a nested marshaller.
            return writer -> writer.writeObject($responseFields[0], onDeleteNorleRaPumping == null ? null : onDeleteNorleRaPumping.marshaller());
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            final OnDeleteNorleRaPumping.Mapper fieldMapper = new OnDeleteNorleRaPumping.Mapper();

            /**
             * readObject runs the inner reader only for a non-null object; a null payload field
             * produces a Data whose entry is null.
             */
            public Data map(ResponseReader reader) {
                return new Data(reader.readObject($responseFields[0], new ResponseReader.ObjectReader<OnDeleteNorleRaPumping>() {
                    public OnDeleteNorleRaPumping read(ResponseReader reader) {
                        return fieldMapper.map(reader);
                    }
                }));
            }
        }
    }

    public static class OnDeleteNorleRaPumping {
        /**
         * Both entries read the __typename key: first as a required string, then as the switch
         * that applies the fragment only for "NorleRaPumping".
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forFragment("__typename", "__typename", Arrays.asList("NorleRaPumping"))};
        @Nonnull
        final String __typename;
        @Nonnull
        private final Fragments fragments;

        /**
         * Typename and fragments are both mandatory; a null for either is rejected.
         */
        public OnDeleteNorleRaPumping(@Nonnull String __typename, @Nonnull Fragments fragments) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.fragments = Utils.checkNotNull(fragments, "fragments == null");
        }

        @Nonnull
        public Fragments fragments() {
            return fragments;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                // The typename comes first, and the fragment then adds its fields to the same
                // writer, giving one flat object as in the spread.
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], __typename);
                    fragments.marshaller().marshal(writer);
                }
            };
        }

        public static final class Mapper implements ResponseFieldMapper<OnDeleteNorleRaPumping> {
            final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

            public OnDeleteNorleRaPumping map(ResponseReader reader) {
                String __typename = reader.readString($responseFields[0]);
                // The typename read by readConditional is passed in as conditionalType;
                // "NorleRaPumping" selects the PumpingData mapper.
                Fragments fragments = reader.readConditional($responseFields[1], new ResponseReader.ConditionalTypeReader<Fragments>() {
                    public Fragments read(String conditionalType, ResponseReader reader) {
                        return fragmentsFieldMapper.map(reader, conditionalType);
                    }
                });
                return new OnDeleteNorleRaPumping(__typename, fragments);
            }
        }

        /**
         * Carries the PumpingData of the event; the constructor does not accept null.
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
                    // A typename outside PumpingData.POSSIBLE_TYPES leaves pumpingData null, and
                    // checkNotNull then fails, so an unexpected type aborts mapping of that event.
                    PumpingData pumpingData = PumpingData.POSSIBLE_TYPES.contains(conditionalType) ? pumpingDataFieldMapper.map(reader) : null;
                    return new Fragments(Utils.checkNotNull(pumpingData, "pumpingData == null"));
                }
            }
        }
    }
}
