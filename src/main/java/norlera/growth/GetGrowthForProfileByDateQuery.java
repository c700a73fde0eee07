/*
 * Wraps a paged list query for the Apollo client that selects entries through a date-bearing input
 * object. Variables carries the required input plus an optional limit and nextToken, and its
 * marshaller writes all three with QUERY_DOCUMENT. The reply is parsed from Data.Mapper to
 * ListNorleRaGrowthsWithDate.Mapper, which reads __typename, the items list and nextToken. Each
 * list element goes through Item.Mapper and then Fragments.Mapper into GrowthData. The returned
 * nextToken has the same type as the nextToken variable, so a caller can pass it to a new query to
 * ask for the following page.
 */
package norlera.growth;

import norlera.growth.fragment.GrowthData;
import norlera.growth.type.ListNorleRaGrowthInputWithDate;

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

/** A page of one baby profile's entries between two epochs. */
public final class GetGrowthForProfileByDateQuery implements Query<GetGrowthForProfileByDateQuery.Data, GetGrowthForProfileByDateQuery.Data, GetGrowthForProfileByDateQuery.Variables> {
    /**
     * Declares input as required and limit and nextToken as optional.
     * GrowthData.FRAGMENT_DEFINITION is appended because items select the fragment only by name
     * with ...GrowthData, and the server needs its body in the same document.
     */
    public static final String QUERY_DOCUMENT = "query GetGrowthForProfileByDate($input: ListNorleRaGrowthInputWithDate!, $limit: Int, $nextToken: String) {\n"
            + "  listNorleRaGrowthsWithDate(input: $input, limit: $limit, nextToken: $nextToken) {\n    __typename\n    items {\n      __typename\n      ...GrowthData\n    }\n    nextToken\n  }\n}\n"
            + GrowthData.FRAGMENT_DEFINITION;
    private static final OperationName OPERATION_NAME = () -> "GetGrowthForProfileByDate";
    private final Variables variables;

    /**
     * Only input is checked for null. limit and nextToken may be null, for instance on a first
     * request with no token.
     */
    public GetGrowthForProfileByDateQuery(@Nonnull ListNorleRaGrowthInputWithDate input, @Nullable Integer limit, @Nullable String nextToken) {
        variables = new Variables(Utils.checkNotNull(input, "input == null"), limit, nextToken);
    }

    public String operationId() {
        return "GetGrowthForProfileByDate";
    }

    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    /**
     * Raw and wrapped data types are both Data, so nothing is converted.
     */
    public Data wrapData(Data data) {
        return data;
    }

    public Variables variables() {
        return variables;
    }

    /**
     * Returns a new mapper tree on every call. The mappers hold only their child mappers.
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
     * Builder performs no checks. build() forwards all three values, so a missing input fails the
     * constructor's not-null check, while a missing limit or nextToken is passed on as null.
     */
    public static final class Builder {
        private ListNorleRaGrowthInputWithDate input;
        private Integer limit;
        private String nextToken;

        Builder() {
        }

        public Builder input(@Nonnull ListNorleRaGrowthInputWithDate input) {
            this.input = input;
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

        public GetGrowthForProfileByDateQuery build() {
            return new GetGrowthForProfileByDateQuery(input, limit, nextToken);
        }
    }

    public static final class Variables extends Operation.Variables {
        private final ListNorleRaGrowthInputWithDate input;
        private final Integer limit;
        private final String nextToken;

        Variables(ListNorleRaGrowthInputWithDate input, Integer limit, String nextToken) {
            this.input = input;
            this.limit = limit;
            this.nextToken = nextToken;
        }

        /**
         * The insertion order of the LinkedHashMap follows the variable order in QUERY_DOCUMENT.
         * Null values are kept as entries, so with only input set the map still has three keys:
         * input, limit=null and nextToken=null. The map is returned read-only.
         */
        public Map<String, Object> valueMap() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("input", input);
            map.put("limit", limit);
            map.put("nextToken", nextToken);
            return Collections.unmodifiableMap(map);
        }

        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                public void marshal(InputFieldWriter writer) throws IOException {
                    // input is written as a nested object through its own marshaller. limit and
                    // nextToken are written as scalars exactly as held, null included.
                    writer.writeObject("input", input == null ? null : input.marshaller());
                    writer.writeInt("limit", limit);
                    writer.writeString("nextToken", nextToken);
                }
            };
        }
    }

    public static class Data implements Operation.Data {
        /**
         * The list field receives all three arguments as variable references (kind Variable) named
         * input, limit and nextToken. They resolve from the operation's variables, so this field
         * description stays constant while the values vary per query. The true flag makes the
         * field optional, so Data may hold null.
         */
        static final ResponseField[] $responseFields = {ResponseField.forObject("listNorleRaGrowthsWithDate", "listNorleRaGrowthsWithDate",
                new UnmodifiableMapBuilder<String, Object>(3).put("input", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "input").build()).put("limit", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "limit").build()).put("nextToken", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "nextToken").build()).build(), true, Collections.<ResponseField.Condition>emptyList())};
        @Nullable
        final ListNorleRaGrowthsWithDate listNorleRaGrowthsWithDate;

        public Data(@Nullable ListNorleRaGrowthsWithDate listNorleRaGrowthsWithDate) {
            this.listNorleRaGrowthsWithDate = listNorleRaGrowthsWithDate;
        }

        @Nullable
        public ListNorleRaGrowthsWithDate listNorleRaGrowthsWithDate() {
            return listNorleRaGrowthsWithDate;
        }

        public ResponseFieldMarshaller marshaller() {
            // A null list result is written as an explicit null value for the field.
            return writer -> writer.writeObject($responseFields[0], listNorleRaGrowthsWithDate == null ? null : listNorleRaGrowthsWithDate.marshaller());
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            final ListNorleRaGrowthsWithDate.Mapper fieldMapper = new ListNorleRaGrowthsWithDate.Mapper();

            /**
             * Hands the nested object under listNorleRaGrowthsWithDate to its mapper. Data ends up
             * holding that page object, or null.
             */
            public Data map(ResponseReader reader) {
                return new Data(reader.readObject($responseFields[0], new ResponseReader.ObjectReader<ListNorleRaGrowthsWithDate>() {
                    public ListNorleRaGrowthsWithDate read(ResponseReader reader) {
                        return fieldMapper.map(reader);
                    }
                }));
            }
        }
    }

    public static class ListNorleRaGrowthsWithDate {
        /**
         * __typename is required, while items and nextToken are both marked optional, matching the
         * nullable fields below. A page can therefore arrive with no items list, and with no
         * nextToken.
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
         * Only __typename is checked. A null items list and a null nextToken are both accepted as
         * they come.
         */
        public ListNorleRaGrowthsWithDate(@Nonnull String __typename, @Nullable List<Item> items, @Nullable String nextToken) {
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
                    // Every list element is cast to Item and written as a nested object through
                    // its own marshaller, so the list must hold Item instances only.
                    writer.writeList($responseFields[1], items, new ResponseWriter.ListWriter() {
                        public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
                            listItemWriter.writeObject(((Item) value).marshaller());
                        }
                    });
                    writer.writeString($responseFields[2], nextToken);
                }
            };
        }

        public static final class Mapper implements ResponseFieldMapper<ListNorleRaGrowthsWithDate> {
            final Item.Mapper itemFieldMapper = new Item.Mapper();

            /**
             * The items list is read element by element. Each element is read as an object and
             * built by itemFieldMapper, which repeats the __typename and fragment parse for that
             * entry. nextToken is then read as a plain string.
             */
            public ListNorleRaGrowthsWithDate map(ResponseReader reader) {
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
                return new ListNorleRaGrowthsWithDate(__typename, items, reader.readString($responseFields[2]));
            }
        }
    }

    public static class Item {
        /**
         * Both entries use the __typename key. The first reads the type name as a required string.
         * The second attaches the fragment with type condition NorleRaGrowth, taking its fields
         * from the same element object.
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
                    // GrowthData's fields are written beside __typename in the same element
                    // object, not nested under a key of their own.
                    fragments.marshaller().marshal(writer);
                }
            };
        }

        public static final class Mapper implements ResponseFieldMapper<Item> {
            final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

            /**
             * __typename is read first, then readConditional passes it as conditionalType to
             * Fragments.Mapper for the fragment decision.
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
                    // A conditionalType missing from GrowthData.POSSIBLE_TYPES leaves growthData
                    // null, and checkNotNull then throws. Because items are parsed inside one
                    // readList, a single element with such a __typename makes the whole page fail
                    // rather than being skipped. For example, if one element in a page of three
                    // has a type name outside that set, none of the three are returned.
                    GrowthData growthData = GrowthData.POSSIBLE_TYPES.contains(conditionalType) ? growthDataFieldMapper.map(reader) : null;
                    return new Fragments(Utils.checkNotNull(growthData, "growthData == null"));
                }
            }
        }
    }
}
