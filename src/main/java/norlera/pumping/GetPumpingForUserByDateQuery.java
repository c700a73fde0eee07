/*
 * Builds a GraphQL query that asks listNorleRaPumpingsWithDate for one page of pumping records,
 * and maps the response back into immutable value objects. A caller supplies a required input and
 * an optional limit and nextToken, through the constructor or the Builder; these become Variables,
 * which are written out under the names of the query's $input, $limit and $nextToken placeholders.
 * Reading a response runs down a chain of mappers: Data.Mapper, then
 * ListNorleRaPumpingsWithDate.Mapper, then Item.Mapper for each list element, then
 * Fragments.Mapper, which hands off to PumpingData.Mapper. Each marshaller walks the same chain to
 * write objects back out. Every value class computes its toString and hashCode once and caches the
 * result in volatile fields.
 */
package norlera.pumping;

import norlera.pumping.fragment.PumpingData;
import norlera.pumping.type.ListNorleRaPumpingsInputWithDate;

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

public final class GetPumpingForUserByDateQuery implements Query<GetPumpingForUserByDateQuery.Data, GetPumpingForUserByDateQuery.Data, GetPumpingForUserByDateQuery.Variables> {
    /**
     * Holds only the operation text; QUERY_DOCUMENT below adds the PumpingData fragment definition
     * that the "...PumpingData" spread refers to, and queryDocument returns that longer text.
     */
    public static final String OPERATION_DEFINITION = "query GetPumpingForUserByDate($input: ListNorleRaPumpingsInputWithDate!, $limit: Int, $nextToken: String) {\n  listNorleRaPumpingsWithDate(input: $input, limit: $limit, nextToken: $nextToken) {\n    __typename\n    items {\n      __typename\n      ...PumpingData\n    }\n    nextToken\n  }\n}";
    public static final String QUERY_DOCUMENT = "query GetPumpingForUserByDate($input: ListNorleRaPumpingsInputWithDate!, $limit: Int, $nextToken: String) {\n  listNorleRaPumpingsWithDate(input: $input, limit: $limit, nextToken: $nextToken) {\n    __typename\n    items {\n      __typename\n      ...PumpingData\n    }\n    nextToken\n  }\n}\nfragment PumpingData on NorleRaPumping {\n  __typename\n  epochValue\n  userId\n  notes\n  leftQuantity\n  rightQuantity\n  totalTime\n}";
    /**
     * Set once in the constructor and shared by every call to variables(); the query object does
     * not change after it is built.
     */
    private final Variables variables;

    /**
     * Returns a fixed identifier string that is not derived from the fields at runtime, so it has
     * to be kept in step with the query text if that text changes.
     */
    public String operationId() {
        return "b77ba3fcc5b03308d711a56e5c57499ea887ea26d6b0b03df13602900079b410";
    }

    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    public Variables variables() {
        return this.variables;
    }

    /**
     * Only input is checked here: a null input fails with the message "input == null", while limit
     * and nextToken may be null and are passed on as they are.
     */
    public GetPumpingForUserByDateQuery(@Nonnull ListNorleRaPumpingsInputWithDate input, @Nullable Integer limit, @Nullable String nextToken) {
        Utils.checkNotNull(input, "input == null");
        this.variables = new Variables(input, limit, nextToken);
    }

    /**
     * Each call returns a new Data.Mapper, which is the start of the mapper chain used to read a
     * response.
     */
    public ResponseFieldMapper<Data> responseFieldMapper() {
        return new Data.Mapper();
    }

    public static Builder builder() {
        return new Builder();
    }

    public OperationName name() {
        return OPERATION_NAME;
    }

    /**
     * Returns its argument unchanged, because the raw response type and the wrapped type of this
     * query are both Data.
     */
    public Data wrapData(Data data) {
        return data;
    }

    static {
        // Assigns the static final OPERATION_NAME declared further down; name() always reports
        // "GetPumpingForUserByDate".
        OPERATION_NAME = new OperationName() {
            public String name() {
                return "GetPumpingForUserByDate";
            }
        };
    }

    private static final OperationName OPERATION_NAME;

    /**
     * Mutable staging object: each setter returns the same Builder so that calls can be chained,
     * and only build() creates the immutable query.
     */
    public static final class Builder {
        @Nonnull
        private ListNorleRaPumpingsInputWithDate input;
        @Nullable
        private Integer limit;
        @Nullable
        private String nextToken;

        Builder() {
        }

        public Builder input(@Nonnull ListNorleRaPumpingsInputWithDate input) {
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

        /**
         * Fails when input() was never called or was given null; a limit or nextToken that was
         * never set reaches the query as null.
         */
        public GetPumpingForUserByDateQuery build() {
            Utils.checkNotNull(this.input, "input == null");
            return new GetPumpingForUserByDateQuery(this.input, this.limit, this.nextToken);
        }
    }

    /**
     * Stores the three values twice, as typed fields for the accessors and in valueMap for access
     * by name; both are filled together in the constructor.
     */
    public static final class Variables extends Operation.Variables {
        @Nonnull
        private final ListNorleRaPumpingsInputWithDate input;
        @Nullable
        private final Integer limit;
        @Nullable
        private final String nextToken;
        /**
         * Transient, so Java serialization leaves the map out.
         */
        private final transient Map<String, Object> valueMap;

        Variables(@Nonnull ListNorleRaPumpingsInputWithDate input, @Nullable Integer limit, @Nullable String nextToken) {
            // A LinkedHashMap keeps insertion order, so valueMap iterates input, limit, nextToken;
            // null limit or nextToken values are kept as entries, so all three keys are present.
            this.valueMap = new LinkedHashMap<>();
            this.input = input;
            this.limit = limit;
            this.nextToken = nextToken;
            this.valueMap.put("input", input);
            this.valueMap.put("limit", limit);
            this.valueMap.put("nextToken", nextToken);
        }

        @Nonnull
        public ListNorleRaPumpingsInputWithDate input() {
            return this.input;
        }

        @Nullable
        public Integer limit() {
            return this.limit;
        }

        @Nullable
        public String nextToken() {
            return this.nextToken;
        }

        /**
         * Returns a read-only view over the internal map rather than a separate map; writes
         * through the view are rejected.
         */
        public Map<String, Object> valueMap() {
            return Collections.unmodifiableMap(this.valueMap);
        }

        /**
         * Writes each variable under the same name as its placeholder in the query text. Input is
         * written as a nested object through its own marshaller, and limit and nextToken are
         * written even when they are null.
         */
        public InputFieldMarshaller marshaller() {
            return new InputFieldMarshaller() {
                public void marshal(InputFieldWriter writer) throws IOException {
                    writer.writeObject("input", Variables.this.input.marshaller());
                    writer.writeInt("limit", Variables.this.limit);
                    writer.writeString("nextToken", Variables.this.nextToken);
                }
            };
        }
    }

    /**
     * One element of the items list: the runtime __typename plus a Fragments wrapper that holds
     * the fields selected by PumpingData.
     */
    public static class Item {
        /**
         * Index 0 reads __typename as a non-null string; index 1 is a fragment entry under the
         * same key, limited to NorleRaPumping, which passes that type name to the Fragments
         * mapper. Readers and marshallers refer to these entries by position, so the order must
         * not change.
         */
        static final ResponseField[] $responseFields = new ResponseField[]{ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()), ResponseField.forFragment("__typename", "__typename", Arrays.asList("NorleRaPumping"))};
        @Nonnull
        final String __typename;
        @Nonnull
        private final Fragments fragments;
        /**
         * $toString, $hashCode and $hashCodeMemoized cache results after first use; the separate
         * flag is needed because 0 is itself a valid hash value.
         */
        private volatile String $toString;
        private volatile int $hashCode;
        private volatile boolean $hashCodeMemoized;

        public Item(@Nonnull String __typename, @Nonnull Fragments fragments) {
            // Both parts are required; a null argument fails at once with a message naming the
            // field.
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            this.fragments = Utils.checkNotNull(fragments, "fragments == null");
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nonnull
        public Fragments fragments() {
            return this.fragments;
        }

        /**
         * Writes __typename, then lets the fragment marshaller write its fields into the same
         * writer, so the fragment's fields sit flat beside __typename rather than nested under a
         * key.
         */
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    writer.writeString(Item.$responseFields[0], Item.this.__typename);
                    Item.this.fragments.marshaller().marshal(writer);
                }
            };
        }

        public String toString() {
            if (this.$toString == null) {
                // Built once from the current fields; this is sound only because every field is
                // final and the objects it prints do not change.
                this.$toString = "Item{__typename=" + this.__typename + ", fragments=" + this.fragments + "}";
            }

            return this.$toString;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (o instanceof Item) {
                Item that = (Item)o;
                return this.__typename.equals(that.__typename) && this.fragments.equals(that.fragments);
            } else {
                return false;
            }
        }

        /**
         * Starts at 1 and, for each field, multiplies by 1000003 and then XORs in that field's
         * hash. For a __typename hash of 5, the first step gives 1 * 1000003 = 1000003, and
         * 1000003 ^ 5 = 1000006; int overflow in later steps wraps silently. Concurrent first
         * calls may both compute, and they store the same value.
         */
        public int hashCode() {
            if (!this.$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= this.__typename.hashCode();
                h *= 1000003;
                h ^= this.fragments.hashCode();
                this.$hashCode = h;
                this.$hashCodeMemoized = true;
            }

            return this.$hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Item> {
            final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

            /**
             * Reads __typename from index 0, then calls readConditional on index 1, and the reader
             * passes the type name it found to the callback as conditionalType for the fragment
             * mapper.
             */
            public Item map(ResponseReader reader) {
                String __typename = reader.readString(Item.$responseFields[0]);
                Fragments fragments = reader.readConditional(Item.$responseFields[1], new ResponseReader.ConditionalTypeReader<Fragments>() {
                    public Fragments read(String conditionalType, ResponseReader reader) {
                        return Mapper.this.fragmentsFieldMapper.map(reader, conditionalType);
                    }
                });
                return new Item(__typename, fragments);
            }
        }

        /**
         * Holds the single fragment this selection spreads; equality and hashing depend only on
         * pumpingData.
         */
        public static class Fragments {
            @Nonnull
            final PumpingData pumpingData;
            private volatile String $toString;
            private volatile int $hashCode;
            private volatile boolean $hashCodeMemoized;

            public Fragments(@Nonnull PumpingData pumpingData) {
                this.pumpingData = Utils.checkNotNull(pumpingData, "pumpingData == null");
            }

            @Nonnull
            public PumpingData pumpingData() {
                return this.pumpingData;
            }

            /**
             * Delegates all writing to PumpingData's own marshaller, which writes the fragment's
             * fields into the same writer given to Item.
             */
            public ResponseFieldMarshaller marshaller() {
                return new ResponseFieldMarshaller() {
                    public void marshal(ResponseWriter writer) {
                        PumpingData $pumpingData = Fragments.this.pumpingData;
                        if ($pumpingData != null) {
                            $pumpingData.marshaller().marshal(writer);
                        }

                    }
                };
            }

            public String toString() {
                if (this.$toString == null) {
                    this.$toString = "Fragments{pumpingData=" + this.pumpingData + "}";
                }

                return this.$toString;
            }

            public boolean equals(Object o) {
                if (o == this) {
                    return true;
                } else if (o instanceof Fragments) {
                    Fragments that = (Fragments)o;
                    return this.pumpingData.equals(that.pumpingData);
                } else {
                    return false;
                }
            }

            /**
             * Same multiply-and-XOR scheme as Item.hashCode, with one field: 1 * 1000003, XOR the
             * PumpingData hash.
             */
            public int hashCode() {
                if (!this.$hashCodeMemoized) {
                    int h = 1;
                    h *= 1000003;
                    h ^= this.pumpingData.hashCode();
                    this.$hashCode = h;
                    this.$hashCodeMemoized = true;
                }

                return this.$hashCode;
            }

            public static final class Mapper implements FragmentResponseFieldMapper<Fragments> {
                final PumpingData.Mapper pumpingDataFieldMapper = new PumpingData.Mapper();

                /**
                 * Maps the fragment only when conditionalType is in PumpingData.POSSIBLE_TYPES.
                 * For any other type name, $pumpingData stays null and checkNotNull throws, so one
                 * item of an unexpected type makes the whole response fail to map.
                 */
                public @Nonnull Fragments map(ResponseReader reader, @Nonnull String conditionalType) {
                    PumpingData pumpingData;
                    PumpingData $pumpingData = PumpingData.POSSIBLE_TYPES.contains(conditionalType) ? this.pumpingDataFieldMapper.map(reader) : null;
                    pumpingData = Utils.checkNotNull($pumpingData, "pumpingData == null");
                    return new Fragments(pumpingData);
                }
            }
        }
    }

    /**
     * One page of results: a nullable list of items and a nullable nextToken string. The query
     * accepts a nextToken variable of the same String type, so a caller can pass this value into
     * builder().nextToken for the next request.
     */
    public static class ListNorleRaPumpingsWithDate {
        /**
         * Index 0 is a non-null __typename, index 1 the nullable items list, and index 2 the
         * nullable nextToken; marshaller and Mapper both read and write by these positions.
         */
        static final ResponseField[] $responseFields = new ResponseField[]{ResponseField.forString("__typename", "__typename", null, false, Collections.emptyList()), ResponseField.forList("items", "items", null, true, Collections.emptyList()), ResponseField.forString("nextToken", "nextToken", null, true, Collections.emptyList())};
        @Nonnull
        final String __typename;
        @Nullable
        final List<Item> items;
        @Nullable
        final String nextToken;
        private volatile String $toString;
        private volatile int $hashCode;
        private volatile boolean $hashCodeMemoized;

        public ListNorleRaPumpingsWithDate(@Nonnull String __typename, @Nullable List<Item> items, @Nullable String nextToken) {
            this.__typename = Utils.checkNotNull(__typename, "__typename == null");
            // Both items and nextToken are stored as the references passed in, null included; only
            // __typename is checked.
            this.items = items;
            this.nextToken = nextToken;
        }

        @Nonnull
        public String __typename() {
            return this.__typename;
        }

        @Nullable
        public List<Item> items() {
            return this.items;
        }

        @Nullable
        public String nextToken() {
            return this.nextToken;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    writer.writeString(ListNorleRaPumpingsWithDate.$responseFields[0], ListNorleRaPumpingsWithDate.this.__typename);
                    // The ListWriter is called once for each list element, casts it to Item and
                    // writes it as a nested object through that Item's marshaller; a null items
                    // list is passed to writeList as null.
                    writer.writeList(ListNorleRaPumpingsWithDate.$responseFields[1], ListNorleRaPumpingsWithDate.this.items, new ResponseWriter.ListWriter() {
                        public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
                            listItemWriter.writeObject(((Item)value).marshaller());
                        }
                    });
                    writer.writeString(ListNorleRaPumpingsWithDate.$responseFields[2], ListNorleRaPumpingsWithDate.this.nextToken);
                }
            };
        }

        public String toString() {
            if (this.$toString == null) {
                this.$toString = "ListNorleRaPumpingsWithDate{__typename=" + this.__typename + ", items=" + this.items + ", nextToken=" + this.nextToken + "}";
            }

            return this.$toString;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (o instanceof ListNorleRaPumpingsWithDate) {
                ListNorleRaPumpingsWithDate that = (ListNorleRaPumpingsWithDate)o;
                // A null items or nextToken equals only null on the other side; otherwise the
                // values are compared with equals, and for the list that means element by element.
                return this.__typename.equals(that.__typename) && (this.items == null ? that.items == null : this.items.equals(that.items)) && (this.nextToken == null ? that.nextToken == null : this.nextToken.equals(that.nextToken));
            } else {
                return false;
            }
        }

        public int hashCode() {
            if (!this.$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                h ^= this.__typename.hashCode();
                h *= 1000003;
                // A null field contributes 0 to the XOR, but the multiply before it still runs, so
                // field positions stay distinct.
                h ^= this.items == null ? 0 : this.items.hashCode();
                h *= 1000003;
                h ^= this.nextToken == null ? 0 : this.nextToken.hashCode();
                this.$hashCode = h;
                this.$hashCodeMemoized = true;
            }

            return this.$hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<ListNorleRaPumpingsWithDate> {
            final Item.Mapper itemFieldMapper = new Item.Mapper();

            public ListNorleRaPumpingsWithDate map(ResponseReader reader) {
                String __typename = reader.readString(ListNorleRaPumpingsWithDate.$responseFields[0]);
                // Reads each list element as a nested object and maps it with the single shared
                // itemFieldMapper, so every item goes through Item.Mapper and its fragment check.
                List<Item> items = reader.readList(ListNorleRaPumpingsWithDate.$responseFields[1], new ResponseReader.ListReader<Item>() {
                    public Item read(ResponseReader.ListItemReader listItemReader) {
                        return listItemReader.readObject(new ResponseReader.ObjectReader<Item>() {
                            public Item read(ResponseReader reader) {
                                return Mapper.this.itemFieldMapper.map(reader);
                            }
                        });
                    }
                });
                // Read after items, in the same order as the positions in $responseFields.
                String nextToken = reader.readString(ListNorleRaPumpingsWithDate.$responseFields[2]);
                return new ListNorleRaPumpingsWithDate(__typename, items, nextToken);
            }
        }
    }

    /**
     * Root of the response: a single nullable listNorleRaPumpingsWithDate field, which is null
     * when the response gives no value for it.
     */
    public static class Data implements Operation.Data {
        /**
         * The argument map ties the field's input, nextToken and limit arguments to the query
         * variables of the same names ("kind" is "Variable"), so their values come from Variables
         * rather than from constants; the field is declared nullable.
         */
        static final ResponseField[] $responseFields = new ResponseField[]{ResponseField.forObject("listNorleRaPumpingsWithDate", "listNorleRaPumpingsWithDate", (new UnmodifiableMapBuilder<String, Object>(3)).put("input", (new UnmodifiableMapBuilder<String, Object>(2)).put("kind", "Variable").put("variableName", "input").build()).put("nextToken", (new UnmodifiableMapBuilder<String, Object>(2)).put("kind", "Variable").put("variableName", "nextToken").build()).put("limit", (new UnmodifiableMapBuilder<String, Object>(2)).put("kind", "Variable").put("variableName", "limit").build()).build(), true, Collections.emptyList())};
        @Nullable
        final ListNorleRaPumpingsWithDate listNorleRaPumpingsWithDate;
        private volatile String $toString;
        private volatile int $hashCode;
        private volatile boolean $hashCodeMemoized;

        public Data(@Nullable ListNorleRaPumpingsWithDate listNorleRaPumpingsWithDate) {
            this.listNorleRaPumpingsWithDate = listNorleRaPumpingsWithDate;
        }

        @Nullable
        public ListNorleRaPumpingsWithDate listNorleRaPumpingsWithDate() {
            return this.listNorleRaPumpingsWithDate;
        }

        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                public void marshal(ResponseWriter writer) {
                    // Writes null for the field when listNorleRaPumpingsWithDate is absent, and
                    // otherwise delegates to that object's marshaller.
                    writer.writeObject(Data.$responseFields[0], Data.this.listNorleRaPumpingsWithDate != null ? Data.this.listNorleRaPumpingsWithDate.marshaller() : null);
                }
            };
        }

        public String toString() {
            if (this.$toString == null) {
                this.$toString = "Data{listNorleRaPumpingsWithDate=" + this.listNorleRaPumpingsWithDate + "}";
            }

            return this.$toString;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (o instanceof Data) {
                Data that = (Data)o;
                // Two Data objects are equal when both fields are null, or when both are non-null
                // and equal.
                return this.listNorleRaPumpingsWithDate == null ? that.listNorleRaPumpingsWithDate == null : this.listNorleRaPumpingsWithDate.equals(that.listNorleRaPumpingsWithDate);
            } else {
                return false;
            }
        }

        public int hashCode() {
            if (!this.$hashCodeMemoized) {
                int h = 1;
                h *= 1000003;
                // A null field hashes to 0 after the multiply, so such a Data always hashes to
                // 1000003.
                h ^= this.listNorleRaPumpingsWithDate == null ? 0 : this.listNorleRaPumpingsWithDate.hashCode();
                this.$hashCode = h;
                this.$hashCodeMemoized = true;
            }

            return this.$hashCode;
        }

        public static final class Mapper implements ResponseFieldMapper<Data> {
            final ListNorleRaPumpingsWithDate.Mapper listNorleRaPumpingsWithDateFieldMapper = new ListNorleRaPumpingsWithDate.Mapper();

            /**
             * Reads the single top-level object and delegates to the shared
             * ListNorleRaPumpingsWithDate mapper; the result is wrapped in Data even when the
             * field is null.
             */
            public Data map(ResponseReader reader) {
                ListNorleRaPumpingsWithDate listNorleRaPumpingsWithDate = reader.readObject(Data.$responseFields[0], new ResponseReader.ObjectReader<ListNorleRaPumpingsWithDate>() {
                    public ListNorleRaPumpingsWithDate read(ResponseReader reader) {
                        return Mapper.this.listNorleRaPumpingsWithDateFieldMapper.map(reader);
                    }
                });
                return new Data(listNorleRaPumpingsWithDate);
            }
        }
    }
}
