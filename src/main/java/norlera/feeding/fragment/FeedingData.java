/*
 * Immutable value object for one feeding record read from a GraphQL response through the Apollo
 * runtime. The nested Mapper reads eleven fields from a ResponseReader, indexing the shared
 * $responseFields array, and passes them to the constructor. marshaller() writes the same fields
 * back through a ResponseWriter using the same indexes, so the array, the reader and the writer
 * must stay in step. toString and hashCode are each computed on first use and cached in volatile
 * fields, while equals compares every field and treats two nulls as equal.
 */
package norlera.feeding.fragment;

import com.apollographql.apollo.api.GraphqlFragment;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseField.Condition;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class FeedingData implements GraphqlFragment {
  /**
   * GraphQL text of the fragment; its selection lists the same eleven fields, in the same order,
   * as $responseFields.
   */
  public static final String FRAGMENT_DEFINITION = "fragment FeedingData on NorleRaFeeding {\n"
      + "  __typename\n"
      + "  epochValue\n"
      + "  profileId\n"
      + "  notes\n"
      + "  quantity\n"
      + "  response\n"
      + "  type\n"
      + "  subType\n"
      + "  totalTime\n"
      + "  totalTimeLeft\n"
      + "  totalTimeRight\n"
      + "}";

  /**
   * Each entry gives the response name, the field name, no arguments, an optional flag and no
   * conditions; only __typename, epochValue, profileId and type are non-optional, which matches
   * the constructor's null checks, and index 0 to 10 is relied on by both Mapper and marshaller,
   * so reordering entries breaks reading and writing.
   */
  static final ResponseField[] $responseFields = {ResponseField.forString("__typename", "__typename", null, false, Collections.<Condition>emptyList()), ResponseField.forInt("epochValue", "epochValue", null, false, Collections.<Condition>emptyList()), ResponseField.forString("profileId", "profileId", null, false, Collections.<Condition>emptyList()), ResponseField.forString("notes", "notes", null, true, Collections.<Condition>emptyList()), ResponseField.forString("quantity", "quantity", null, true, Collections.<Condition>emptyList()), ResponseField.forString("response", "response", null, true, Collections.<Condition>emptyList()), ResponseField.forString("type", "type", null, false, Collections.<Condition>emptyList()), ResponseField.forString("subType", "subType", null, true, Collections.<Condition>emptyList()), ResponseField.forInt("totalTime", "totalTime", null, true, Collections.<Condition>emptyList()), ResponseField.forInt("totalTimeLeft", "totalTimeLeft", null, true, Collections.<Condition>emptyList()), ResponseField.forInt("totalTimeRight", "totalTimeRight", null, true, Collections.<Condition>emptyList())};

  /**
   * Wrapped as unmodifiable, so callers cannot add type names at runtime.
   */
  public static final List<String> POSSIBLE_TYPES = Collections.unmodifiableList(Arrays.asList("NorleRaFeeding"
  ));

  @Nonnull
  final String __typename;

  /**
   * Primitive int, so it cannot hold null; Mapper unboxes the reader's Integer into it, so this
   * field must be present in every response.
   */
  final int epochValue;

  @Nonnull
  final String profileId;

  @Nullable final String notes;

  @Nullable final String quantity;

  @Nullable final String response;

  @Nonnull
  final String type;

  @Nullable final String subType;

  /**
   * The three time fields are boxed so a missing value stays null instead of becoming 0.
   */
  @Nullable final Integer totalTime;

  @Nullable final Integer totalTimeLeft;

  @Nullable final Integer totalTimeRight;

  /**
   * Lazily built cache for toString; the fields are final, so if two threads race both build
   * identical text and either result may be kept.
   */
  private volatile String $toString;

  private volatile int $hashCode;

  /**
   * Separate flag because 0 is a valid hash value and cannot mark "not yet computed".
   */
  private volatile boolean $hashCodeMemoized;

  public FeedingData(@Nonnull String __typename, int epochValue, @Nonnull String profileId,
      @Nullable String notes, @Nullable String quantity, @Nullable String response,
      @Nonnull String type, @Nullable String subType, @Nullable Integer totalTime,
      @Nullable Integer totalTimeLeft, @Nullable Integer totalTimeRight) {
    // Only the three non-null strings are checked, and each fails with the named message; nullable
    // fields and the primitive epochValue are stored unchanged.
    this.__typename = Utils.checkNotNull(__typename, "__typename == null");
    this.epochValue = epochValue;
    this.profileId = Utils.checkNotNull(profileId, "profileId == null");
    this.notes = notes;
    this.quantity = quantity;
    this.response = response;
    this.type = Utils.checkNotNull(type, "type == null");
    this.subType = subType;
    this.totalTime = totalTime;
    this.totalTimeLeft = totalTimeLeft;
    this.totalTimeRight = totalTimeRight;
  }

  @Nonnull
  public String __typename() {
    return this.__typename;
  }

  public int epochValue() {
    return this.epochValue;
  }

  @Nonnull
  public String profileId() {
    return this.profileId;
  }

  @Nullable
  public String notes() {
    return this.notes;
  }

  @Nullable
  public String quantity() {
    return this.quantity;
  }

  @Nullable
  public String response() {
    return this.response;
  }

  @Nonnull
  public String type() {
    return this.type;
  }

  @Nullable
  public String subType() {
    return this.subType;
  }

  @Nullable
  public Integer totalTime() {
    return this.totalTime;
  }

  @Nullable
  public Integer totalTimeLeft() {
    return this.totalTimeLeft;
  }

  @Nullable
  public Integer totalTimeRight() {
    return this.totalTimeRight;
  }

  @Override
  public ResponseFieldMarshaller marshaller() {
    return new ResponseFieldMarshaller() {
      @Override
      public void marshal(final ResponseWriter writer) {
        // Writes in array-index order; nullable strings and Integers are handed to the writer as
        // they are, null included.
        writer.writeString($responseFields[0], FeedingData.this.__typename);
        writer.writeInt($responseFields[1], FeedingData.this.epochValue);
        writer.writeString($responseFields[2], FeedingData.this.profileId);
        writer.writeString($responseFields[3], FeedingData.this.notes);
        writer.writeString($responseFields[4], FeedingData.this.quantity);
        writer.writeString($responseFields[5], FeedingData.this.response);
        writer.writeString($responseFields[6], FeedingData.this.type);
        writer.writeString($responseFields[7], FeedingData.this.subType);
        writer.writeInt($responseFields[8], FeedingData.this.totalTime);
        writer.writeInt($responseFields[9], FeedingData.this.totalTimeLeft);
        writer.writeInt($responseFields[10], FeedingData.this.totalTimeRight);
      }
    };
  }

  @Override
  public String toString() {
    // Built once and reused on later calls, which holds only because every field is final.
    if ($toString == null) {
      $toString = "FeedingData{"
        + "__typename=" + __typename + ", "
        + "epochValue=" + epochValue + ", "
        + "profileId=" + profileId + ", "
        + "notes=" + notes + ", "
        + "quantity=" + quantity + ", "
        + "response=" + response + ", "
        + "type=" + type + ", "
        + "subType=" + subType + ", "
        + "totalTime=" + totalTime + ", "
        + "totalTimeLeft=" + totalTimeLeft + ", "
        + "totalTimeRight=" + totalTimeRight
        + "}";
    }
    return $toString;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof FeedingData) {
      FeedingData that = (FeedingData) o;
      // Non-null fields call equals directly, since the constructor rejected null for them; each
      // nullable field counts as equal when both sides are null or when equals holds.
      return this.__typename.equals(that.__typename)
       && this.epochValue == that.epochValue
       && this.profileId.equals(that.profileId)
       && (this.notes == null ? that.notes == null : this.notes.equals(that.notes))
       && (this.quantity == null ? that.quantity == null : this.quantity.equals(that.quantity))
       && (this.response == null ? that.response == null : this.response.equals(that.response))
       && this.type.equals(that.type)
       && (this.subType == null ? that.subType == null : this.subType.equals(that.subType))
       && (this.totalTime == null ? that.totalTime == null : this.totalTime.equals(that.totalTime))
       && (this.totalTimeLeft == null ? that.totalTimeLeft == null : this.totalTimeLeft.equals(that.totalTimeLeft))
       && (this.totalTimeRight == null ? that.totalTimeRight == null : this.totalTimeRight.equals(that.totalTimeRight));
    }
    return false;
  }

  @Override
  public int hashCode() {
    if (!$hashCodeMemoized) {
      // Starts at 1 and, for each field, multiplies by 1000003 and then XORs in the field's hash,
      // with 0 for a null field; the first step gives 1 * 1000003 = 1000003, XORed with
      // __typename's hash, and later products wrap on int overflow.
      int h = 1;
      h *= 1000003;
      h ^= __typename.hashCode();
      h *= 1000003;
      h ^= epochValue;
      h *= 1000003;
      h ^= profileId.hashCode();
      h *= 1000003;
      h ^= (notes == null) ? 0 : notes.hashCode();
      h *= 1000003;
      h ^= (quantity == null) ? 0 : quantity.hashCode();
      h *= 1000003;
      h ^= (response == null) ? 0 : response.hashCode();
      h *= 1000003;
      h ^= type.hashCode();
      h *= 1000003;
      h ^= (subType == null) ? 0 : subType.hashCode();
      h *= 1000003;
      h ^= (totalTime == null) ? 0 : totalTime.hashCode();
      h *= 1000003;
      h ^= (totalTimeLeft == null) ? 0 : totalTimeLeft.hashCode();
      h *= 1000003;
      h ^= (totalTimeRight == null) ? 0 : totalTimeRight.hashCode();
      // The hash is stored before the volatile flag is set, so any thread that reads the flag as
      // true also sees the finished hash.
      $hashCode = h;
      $hashCodeMemoized = true;
    }
    return $hashCode;
  }

  public static final class Mapper implements ResponseFieldMapper<FeedingData> {
    @Override
    public FeedingData map(ResponseReader reader) {
      // Reads by the same indexes marshaller writes with; epochValue is unboxed from the reader's
      // Integer, and the constructor then rejects a null __typename, profileId or type.
      final String __typename = reader.readString($responseFields[0]);
      final int epochValue = reader.readInt($responseFields[1]);
      final String profileId = reader.readString($responseFields[2]);
      final String notes = reader.readString($responseFields[3]);
      final String quantity = reader.readString($responseFields[4]);
      final String response = reader.readString($responseFields[5]);
      final String type = reader.readString($responseFields[6]);
      final String subType = reader.readString($responseFields[7]);
      final Integer totalTime = reader.readInt($responseFields[8]);
      final Integer totalTimeLeft = reader.readInt($responseFields[9]);
      final Integer totalTimeRight = reader.readInt($responseFields[10]);
      return new FeedingData(__typename, epochValue, profileId, notes, quantity, response, type, subType, totalTime, totalTimeLeft, totalTimeRight);
    }
  }
}
