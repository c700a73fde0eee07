/*
 * An Apollo GraphQL subscription that listens for new onCreateNorleRaPumping objects belonging to
 * one userId and turns each pushed response into an immutable Data tree. The constructor or
 * Builder checks userId and wraps it in Variables, and the client sends queryDocument() together
 * with those variables. When a response arrives, responseFieldMapper() yields Data.Mapper. That
 * mapper reads the nullable top-level object and hands it to OnCreateNorleRaPumping.Mapper, which
 * reads __typename and then resolves the PumpingData fragment through Fragments.Mapper. Each value
 * class caches its toString and hashCode results in volatile fields after the first call.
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

public final class OnCreatePumpingSubscription implements Subscription<OnCreatePumpingSubscription.Data, OnCreatePumpingSubscription.Data, OnCreatePumpingSubscription.Variables> {
  /**
   * Only the operation itself; it spreads ...PumpingData but does not define that fragment, so it
   * cannot be sent to the server on its own.
   */
  public static final String OPERATION_DEFINITION = "subscription OnCreatePumping($userId: String!) {\n"
      + "  onCreateNorleRaPumping(userId: $userId) {\n"
      + "    __typename\n"
      + "    ...PumpingData\n"
      + "  }\n"
      + "}";

  /**
   * Appends the fragment definition so the document that queryDocument() returns is complete:
   * every fragment spread in the operation is declared alongside it.
   */
  public static final String QUERY_DOCUMENT = OPERATION_DEFINITION + "\n"
      + "fragment PumpingData on NorleRaPumping {\n"
      + "  __typename\n"
      + "  epochValue\n"
      + "  userId\n"
      + "  notes\n"
      + "  leftQuantity\n"
      + "  rightQuantity\n"
      + "  totalTime\n"
      + "}";

  /**
   * A single shared instance returned by name() for every subscription object, whatever its
   * userId.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "OnCreatePumping";
    }
  };

  private final OnCreatePumpingSubscription.Variables variables;

  /**
   * A null userId is rejected here, before any Variables exist, so every constructed subscription
   * carries a non-null variable.
   */
  public OnCreatePumpingSubscription(@Nonnull String userId) {
    Utils.checkNotNull(userId, "userId == null");
    variables = new Variables(userId);
  }

  @Override
  public String operationId() {
    // A fixed identifier for this operation, returned unchanged for any userId value.
    return "295d9e495b97cfebcd7c3e0482a5d8a7aadf19be6ddad75b9736620e32e6786d";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public OnCreatePumpingSubscription.Data wrapData(OnCreatePumpingSubscription.Data data) {
    return data;
  }

  @Override
  public OnCreatePumpingSubscription.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<OnCreatePumpingSubscription.Data> responseFieldMapper() {
    // A fresh mapper is built on each call; it creates its nested mappers when it is constructed.
    return new Data.Mapper();
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static final class Builder {
    /**
     * Starts as null despite the annotation; the check happens only in build().
     */
    private @Nonnull String userId;

    Builder() {
    }

    /**
     * No null check here; a null value is accepted and caught only when build() runs.
     */
    public Builder userId(@Nonnull String userId) {
      this.userId = userId;
      return this;
    }

    public OnCreatePumpingSubscription build() {
      // Calling build() without first calling userId() fails at this check rather than producing a
      // subscription with no variable.
      Utils.checkNotNull(userId, "userId == null");
      return new OnCreatePumpingSubscription(userId);
    }
  }

  public static final class Variables extends Operation.Variables {
    private final @Nonnull String userId;

    /**
     * Filled once in the constructor and never changed afterward. LinkedHashMap keeps insertion
     * order, and transient leaves the map out of Java serialization.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<String, Object>();

    Variables(@Nonnull String userId) {
      this.userId = userId;
      this.valueMap.put("userId", userId);
    }

    public @Nonnull String userId() {
      return userId;
    }

    @Override
    public Map<String, Object> valueMap() {
      // A read-only view, so callers cannot add or remove variables through it.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // The name must match $userId in OPERATION_DEFINITION, or the server would not bind the
          // value.
          writer.writeString("userId", userId);
        }
      };
    }
  }

  public static class OnCreateNorleRaPumping {
    /**
     * Both entries use the __typename key. Index 0 reads the type name as a required string (the
     * false flag), and index 1 is the fragment spread, which applies only when the type is
     * NorleRaPumping.
     */
    static final ResponseField[] responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forFragment("__typename", "__typename", Arrays.asList("NorleRaPumping"))
    };

    final @Nonnull String __typename;

    private final @Nonnull Fragments fragments;

    /**
     * Two threads may both compute these memo fields at once; each produces an equal value, so the
     * last write wins without changing the result.
     */
    private volatile String toStringValue;

    private volatile int hashCode;

    /**
     * A separate flag is used because a computed hash of 0 is a legitimate value and cannot serve
     * as the not-yet-computed marker.
     */
    private volatile boolean hashCodeMemoized;

    public OnCreateNorleRaPumping(@Nonnull String __typename, @Nonnull Fragments fragments) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.fragments = Utils.checkNotNull(fragments, "fragments == null");
    }

    public @Nonnull String __typename() {
      return this.__typename;
    }

    public @Nonnull Fragments fragments() {
      return this.fragments;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(responseFields[0], __typename);
          // Fragment fields are written into the same writer right after __typename, so they sit
          // at the same level as __typename rather than nested under a key.
          fragments.marshaller().marshal(writer);
        }
      };
    }

    @Override
    public String toString() {
      if (toStringValue == null) {
        toStringValue = "OnCreateNorleRaPumping{"
          + "__typename=" + __typename + ", "
          + "fragments=" + fragments
          + "}";
      }
      return toStringValue;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof OnCreateNorleRaPumping) {
        OnCreateNorleRaPumping that = (OnCreateNorleRaPumping) o;
        return this.__typename.equals(that.__typename)
         && this.fragments.equals(that.fragments);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Worked example: if both member hashes were 0, h = 1000003 * 1000003, which wraps in int
      // arithmetic to -721379959.
      if (!hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= fragments.hashCode();
        hashCode = h;
        hashCodeMemoized = true;
      }
      return hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<OnCreateNorleRaPumping> {
      final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public OnCreateNorleRaPumping map(ResponseReader reader) {
        // __typename has to be read first because readConditional passes it on as conditionalType,
        // and that value decides which fragment mapper runs.
        final String __typename = reader.readString(responseFields[0]);
        final Fragments fragments = reader.readConditional(responseFields[1], new ResponseReader.ConditionalTypeReader<Fragments>() {
          @Override
          public Fragments read(String conditionalType, ResponseReader reader) {
            return fragmentsFieldMapper.map(reader, conditionalType);
          }
        });
        return new OnCreateNorleRaPumping(__typename, fragments);
      }
    }

    public static class Fragments {
      final @Nonnull PumpingData pumpingData;

      private volatile String toStringValue;

      private volatile int hashCode;

      private volatile boolean hashCodeMemoized;

      public Fragments(@Nonnull PumpingData pumpingData) {
        this.pumpingData = Utils.checkNotNull(pumpingData, "pumpingData == null");
      }

      public @Nonnull PumpingData pumpingData() {
        return this.pumpingData;
      }

      public ResponseFieldMarshaller marshaller() {
        return new ResponseFieldMarshaller() {
          @Override
          public void marshal(ResponseWriter writer) {
            // Copied into a local before the null check so the check and the call use the same
            // reference.
            final PumpingData $pumpingData = pumpingData;
            if ($pumpingData != null) {
              $pumpingData.marshaller().marshal(writer);
            }
          }
        };
      }

      @Override
      public String toString() {
        if (toStringValue == null) {
          toStringValue = "Fragments{"
            + "pumpingData=" + pumpingData
            + "}";
        }
        return toStringValue;
      }

      @Override
      public boolean equals(Object o) {
        if (o == this) {
          return true;
        }
        if (o instanceof Fragments) {
          Fragments that = (Fragments) o;
          return this.pumpingData.equals(that.pumpingData);
        }
        return false;
      }

      @Override
      public int hashCode() {
        if (!hashCodeMemoized) {
          int h = 1;
          h *= 1000003;
          h ^= pumpingData.hashCode();
          hashCode = h;
          hashCodeMemoized = true;
        }
        return hashCode;
      }

      public static final class Mapper implements FragmentResponseFieldMapper<Fragments> {
        final PumpingData.Mapper pumpingDataFieldMapper = new PumpingData.Mapper();

        @Override
        public @Nonnull Fragments map(ResponseReader reader, @Nonnull String conditionalType) {
          // pumpingData stays null when conditionalType is not in PumpingData.POSSIBLE_TYPES. The
          // checkNotNull below then fails, so a response of an unexpected type aborts mapping
          // instead of yielding an empty Fragments.
          PumpingData pumpingData = null;

          if (PumpingData.POSSIBLE_TYPES.contains(conditionalType)) {
            pumpingData = pumpingDataFieldMapper.map(reader);
          }
          return new Fragments(Utils.checkNotNull(pumpingData, "pumpingData == null"));
        }
      }
    }
  }

  public static class Data implements Operation.Data {
    /**
     * A single optional object field (the true flag). Its userId argument is described as a
     * reference to the operation's userId variable, not as a literal value.
     */
    static final ResponseField[] responseFields = {
      ResponseField.forObject("onCreateNorleRaPumping", "onCreateNorleRaPumping", new UnmodifiableMapBuilder<String, Object>(1)
        .put("userId", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "userId")
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    /**
     * Nullable because the field is declared optional in responseFields.
     */
    final @Nullable OnCreateNorleRaPumping onCreateNorleRaPumping;

    private volatile String toStringValue;

    private volatile int hashCode;

    private volatile boolean hashCodeMemoized;

    public Data(@Nullable OnCreateNorleRaPumping onCreateNorleRaPumping) {
      this.onCreateNorleRaPumping = onCreateNorleRaPumping;
    }

    public @Nullable OnCreateNorleRaPumping onCreateNorleRaPumping() {
      return this.onCreateNorleRaPumping;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes an explicit null for the field when the object is absent, instead of skipping
          // it.
          writer.writeObject(responseFields[0], onCreateNorleRaPumping != null ? onCreateNorleRaPumping.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if (toStringValue == null) {
        toStringValue = "Data{"
          + "onCreateNorleRaPumping=" + onCreateNorleRaPumping
          + "}";
      }
      return toStringValue;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        // Null-aware comparison: two Data instances that both hold null are equal.
        return ((this.onCreateNorleRaPumping == null) ? (that.onCreateNorleRaPumping == null) : this.onCreateNorleRaPumping.equals(that.onCreateNorleRaPumping));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        // A null member contributes 0, so new Data(null) hashes to 1 * 1000003 ^ 0 = 1000003.
        h ^= (onCreateNorleRaPumping == null) ? 0 : onCreateNorleRaPumping.hashCode();
        hashCode = h;
        hashCodeMemoized = true;
      }
      return hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      final OnCreateNorleRaPumping.Mapper onCreateNorleRaPumpingFieldMapper = new OnCreateNorleRaPumping.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The nested mapper does the real work. Data accepts a null result here, which matches the
        // optional field declared in responseFields.
        final OnCreateNorleRaPumping onCreateNorleRaPumping = reader.readObject(responseFields[0], new ResponseReader.ObjectReader<OnCreateNorleRaPumping>() {
          @Override
          public OnCreateNorleRaPumping read(ResponseReader reader) {
            return onCreateNorleRaPumpingFieldMapper.map(reader);
          }
        });
        return new Data(onCreateNorleRaPumping);
      }
    }
  }
}
