/*
 * Wraps a paged list query for the Apollo client, keyed by a required profileId. Variables carries
 * profileId, the optional scanIndexForward flag, limit and nextToken, and its marshaller writes
 * all four with QUERY_DOCUMENT. The reply is parsed from Data.Mapper to ListNorleRaGrowths.Mapper,
 * which reads __typename, the items list and nextToken. Each list element passes through
 * Item.Mapper and Fragments.Mapper into GrowthData. The returned nextToken has the same type as
 * the nextToken variable, so it can be fed to a new query to ask for the next page.
 */
package norlera.growth;

import norlera.growth.fragment.GrowthData;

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
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** A page of one baby profile's growth entries, by epoch. */
public final class GetGrowthForProfileQuery implements Query<GetGrowthForProfileQuery.Data, GetGrowthForProfileQuery.Data, GetGrowthForProfileQuery.Variables> {
    /**
     * profileId is the only required variable, and the other three may be omitted. The appended
     * GrowthData.FRAGMENT_DEFINITION supplies the body for the ...GrowthData spread inside items,
     * which the server needs in the same document.
     */
    public static final String QUERY_DOCUMENT = "query GetGrowthForProfile($profileId: String!, $scanIndexForward: Boolean, $limit: Int, $nextToken: String) {\n"
            + "  listNorleRaGrowths(profileId: $profileId, scanIndexForward: $scanIndexForward, limit: $limit, nextToken: $nextToken) {\n    __typename\n    items {\n      __typename\n      ...GrowthData\n    }\n    nextToken\n  }\n}\n"
            + GrowthData.FRAGMENT_DEFINITION;
    private static final OperationName OPERATION_NAME = () -> "GetGrowthForProfile";
    private final Variables variables;

    /**
     * Only profileId is checked for null. scanIndexForward, limit and nextToken are accepted as
     * null and passed to Variables unchanged.
     */
    public GetGrowthForProfileQuery(@Nonnull String profileId, @Nullable Boolean scanIndexForward, @Nullable Integer limit, @Nullable String nextToken) {
        variables = new Variables(Utils.checkNotNull(profileId, "profileId == null"), scanIndexForward, limit, nextToken);
    }

    public String operationId() {
        return "GetGrowthForProfile";
    }

    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * Raw and wrapped data types are both Data, so the result is returned as parsed.
     */
    public Data wrapData(Data data) {
        return data;
    }

    public Variables variables() {
        return variables;
    }

    /**
     * A new mapper tree is created on each call. The mappers hold only child mappers, not response
     * data.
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
     * The setters only store values. build() forwards them to the constructor, so omitting
     * profileId fails its not-null check, while the other three fields stay null.
     */
    public static final class Builder {
        private String profileId;
        private Boolean scanIndexForward;
        private Integer limit;
        private String nextToken;

        Builder() {
        }

        public Builder profileId(@Nonnull String profileId) {
            this.profileId = profileId;
            return this;
        }

        public Builder scanIndexForward(@Nullable Boolean scanIndexForward) {
            this.scanIndexForward = scanIndexForward;
            return this;
        }

        public Builder limit(@Nullable Integer limit) {
            this.limit = limit;
            return this;
        }

        public Builder nextToken(@Nullable String nextToken) {
            this.nextToken = nextToken;
            return this;
        }

        public GetGrowthForProfileQuery build() {
            return new GetGrowthForProfileQuery(profileId, scanIndexForward, limit, nextToken);
        }
    }

    public static final class Variables extends Operation.Variables {
        private final String profileId;
        private final Boolean scanIndexForward;
        private final Integer limit;
        private final String nextToken;

        Variables(String profileId, Boolean scanIndexForward, Integer limit, String nextToken) {
            this.profileId = profileId;
            this.scanIndexForward = scanIndexForward;
            this.limit = limit;
            this.nextToken = nextToken;
        }

        /**
         * The LinkedHashMap keeps the four keys in the same order as the variables in
         * QUERY_DOCUMENT. Null values stay as entries, so a call with only profileId set still
         * yields four keys, three of them mapping to null. The map is returned read-only.
         */
        public Map<String, Object> valueMap() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("profileId", profileId);
            map.put("scanIndexForward", scanIndexForward);
            map.put("limit", limit);
            map.put("nextToken", nextToken);
            return Collections.unmodifiableMap(map);
        }

        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                public void marshal(InputFieldWriter writer) throws IOException {
                    // All four variables are scalars, so each is written directly under its
                    // variable name, with null values passed as they are. No nested marshaller is
                    // involved, unlike the input-object queries.
                    writer.writeString("profileId", profileId);
                    writer.writeBoolean("scanIndexForward", scanIndexForward);
                    writer.writeInt("limit", limit);
                    writer.writeString("nextToken", nextToken);
                }
            };
        }
    }

    public static class Data implements Operation.Data {
        /**
         * Each of the four arguments is a variable reference (kind Variable) whose variableName
         * equals its argument name, so values come from the operation's variables rather than
         * literals. The map capacity of 4 matches the four entries. The true flag marks the list
         * field optional, which is why Data accepts null.
         */
        static final ResponseField[] $responseFields = {ResponseField.forObject("listNorleRaGrowths", "listNorleRaGrowths",
                new UnmodifiableMapBuilder<String, Object>(4).put("profileId", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "profileId").build()).put("scanIndexForward", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "scanIndexForward").build()).put("limit", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "limit").build()).put("nextToken", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "nextToken").build()).build(), true, Collections.<ResponseField.Condition>emptyList())};
        @Nullable
        final ListNorleRaGrowths listNorleRaGrowths;

        public Data(@Nullable ListNorleRaGrowths listNorleRaGrowths) {
            this.listNorleRaGrowths = listNorleRaGrowths;
        }

        @Nullable
        public ListNorleRaGrowths listNorleRaGrowths() {
            return listNorleRaGrowths;
        }

        public ResponseFieldMarshaller marshaller() {
            // A null page is written as an explicit null for the field.
            return writer -> writer.writeObject($responseFields[0], listNorleRaGrowths == null ? null : listNorleRaGrowths.marshaller());
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            final ListNorleRaGrowths.Mapper fieldMapper = new ListNorleRaGrowths.Mapper();

            /**
             * The nested object under listNorleRaGrowths is handed to ListNorleRaGrowths.Mapper.
             * Data holds the page, or null when the field is null.
             */
            public Data map(ResponseReader reader) {
                return new Data(reader.readObject($responseFields[0], new ResponseReader.ObjectReader<ListNorleRaGrowths>() {
                    public ListNorleRaGrowths read(ResponseReader reader) {
                        return fieldMapper.map(reader);
                    }
                }));
            }
        }
    }

    public static class ListNorleRaGrowths {
        /**
         * __typename is required, while items and nextToken are optional. A page may therefore
         * lack its items list, and its nextToken, independently of each other.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forList("items", "items", null, true, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forString("nextToken", "nextToken", null, true, Collections.<ResponseField.Condition>emptyList())};
        @Nonnull
        final String __typename;
        @Nullable
        final List<Item> items;
        @Nullable
        final String nextToken;

        /**
         * Only __typename goes through checkNotNull. Both items and nextToken may be null.
         */
        public ListNorleRaGrowths(@Nonnull String __typename, @Nullable List<Item> items, @Nullable String nextToken) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.items = items;
            this.nextToken = nextToken;
        }

        @Nullable
        public List<Item> items() {
            return items;
        }

        @Nullable
        public String nextToken() {
            return nextToken;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    writer.writeString($responseFields[0], __typename);
                    // The list writer casts every element to Item and writes it through that
                    // Item's marshaller, one nested object per element, so the list may hold Item
                    // instances only.
                    writer.writeList($responseFields[1], items, new ResponseWriter.ListWriter() {
                        public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
                            listItemWriter.writeObject(((Item) value).marshaller());
                        }
                    });
                    writer.writeString($responseFields[2], nextToken);
                }
            };
        }

        public static final class Mapper implements ResponseFieldMapper<ListNorleRaGrowths> {
            final Item.Mapper itemFieldMapper = new Item.Mapper();

            /**
             * Each element of the items list is read as an object and built by itemFieldMapper,
             * which runs the __typename and fragment parse for that element. nextToken is then
             * read as a plain string and passed straight to the constructor.
             */
            public ListNorleRaGrowths map(ResponseReader reader) {
                String __typename = reader.readString($responseFields[0]);
                List<Item> items = reader.readList($responseFields[1], new ResponseReader.ListReader<Item>() {
                    public Item read(ResponseReader.ListItemReader listItemReader) {
                        return listItemReader.readObject(new ResponseReader.ObjectReader<Item>() {
                            public Item read(ResponseReader reader) {
                                return itemFieldMapper.map(reader);
                            }
                        });
                    }
                });
                return new ListNorleRaGrowths(__typename, items, reader.readString($responseFields[2]));
            }
        }
    }

    public static class Item {
        /**
         * Both entries share the __typename key. The first reads the type name as a required
         * string, and the second attaches the fragment with type condition NorleRaGrowth, whose
         * fields sit in the same element object.
         */
        static final ResponseField[] $responseFields = {
                ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
                ResponseField.forFragment("__typename", "__typename", Arrays.asList("NorleRaGrowth"))};
        @Nonnull
        final String __typename;
        @Nonnull
        private final Fragments fragments;

        public Item(@Nonnull String __typename, @Nonnull Fragments fragments) {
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
                    // Fragment fields are written into the same writer after __typename, keeping
                    // each element one flat object as in the response.
                    fragments.marshaller().marshal(writer);
                }
            };
        }

        public static final class Mapper implements ResponseFieldMapper<Item> {
            final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

            /**
             * The type name is read before readConditional, which supplies it to Fragments.Mapper
             * as conditionalType.
             */
            public Item map(ResponseReader reader) {
                String __typename = reader.readString($responseFields[0]);
                Fragments fragments = reader.readConditional($responseFields[1], new ResponseReader.ConditionalTypeReader<Fragments>() {
                    public Fragments read(String conditionalType, ResponseReader reader) {
                        return fragmentsFieldMapper.map(reader, conditionalType);
                    }
                });
                return new Item(__typename, fragments);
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
                    // If conditionalType is not in GrowthData.POSSIBLE_TYPES, growthData is null
                    // and checkNotNull throws. Since items are parsed within one readList, one
                    // such element fails the whole page instead of being dropped. For example, a
                    // page of five entries where the fourth has a type name outside that set
                    // returns no entries at all.
                    GrowthData growthData = GrowthData.POSSIBLE_TYPES.contains(conditionalType) ? growthDataFieldMapper.map(reader) : null;
                    return new Fragments(Utils.checkNotNull(growthData, "growthData == null"));
                }
            }
        }
    }
}
