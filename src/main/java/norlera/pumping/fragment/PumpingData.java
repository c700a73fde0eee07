/*
 * Holds one pumping record read from a GraphQL response, and can write it back out. The static
 * $responseFields table describes the seven fields named in the fragment text. Mapper reads by its
 * indices, marshaller writes by the same indices, and the constructor takes the values in that
 * same order. Instances never change after construction, and toString and hashCode work out their
 * results once and cache them in volatile fields. Equality compares all seven fields, and two
 * nulls count as equal.
 */
package norlera.pumping.fragment;

import com.apollographql.apollo.api.GraphqlFragment;
import com.apollographql.apollo.api.ResponseField;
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

public class PumpingData implements GraphqlFragment {
  /**
   * Fragment query text; its selections are the same seven fields, in the same order, as
   * $responseFields.
   */
  public static final String FRAGMENT_DEFINITION =
      "fragment PumpingData on NorleRaPumping {\n" +
      "  __typename\n" +
      "  epochValue\n" +
      "  userId\n" +
      "  notes\n" +
      "  leftQuantity\n" +
      "  rightQuantity\n" +
      "  totalTime\n" +
      "}";

  /**
   * The fourth argument of each descriptor marks the field as nullable. __typename, epochValue and
   * userId are not nullable; the other four are. Index i here is the slot used for both reading
   * and writing, so reordering entries would move every value into the wrong field.
   */
  static final ResponseField[] $responseFields = {
    ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forInt("epochValue", "epochValue", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forString("userId", "userId", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forString("notes", "notes", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forDouble("leftQuantity", "leftQuantity", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forDouble("rightQuantity", "rightQuantity", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forInt("totalTime", "totalTime", null, true, Collections.<ResponseField.Condition>emptyList())
  };

  /**
   * The only schema type name this fragment is declared on.
   */
  public static final List<String> POSSIBLE_TYPES = Collections.unmodifiableList(Arrays.asList(
    "NorleRaPumping"
  ));

  @Nonnull final String __typename;

  final int epochValue;

  @Nonnull final String userId;

  @Nullable final String notes;

  @Nullable final Double leftQuantity;

  @Nullable final Double rightQuantity;

  @Nullable final Integer totalTime;

  /**
   * Lazily built toString text; it is null until the first call.
   */
  private volatile String $toString;

  private volatile int $hashCode;

  /**
   * A separate flag is kept because a computed hash can itself be 0, so $hashCode == 0 cannot mean
   * "not yet computed".
   */
  private volatile boolean $hashCodeMemoized;

  public PumpingData(@Nonnull String __typename, int epochValue, @Nonnull String userId,
      @Nullable String notes, @Nullable Double leftQuantity, @Nullable Double rightQuantity,
      @Nullable Integer totalTime) {
    // Utils.checkNotNull rejects a null with the given message; only the two required strings are
    // checked, and the nullable fields are stored as given.
    this.__typename = Utils.checkNotNull(__typename, "__typename == null");
    this.epochValue = epochValue;
    this.userId = Utils.checkNotNull(userId, "userId == null");
    this.notes = notes;
    this.leftQuantity = leftQuantity;
    this.rightQuantity = rightQuantity;
    this.totalTime = totalTime;
  }

  @Nonnull
  public String __typename() {
    return this.__typename;
  }

  public int epochValue() {
    return this.epochValue;
  }

  @Nonnull
  public String userId() {
    return this.userId;
  }

  @Nullable
  public String notes() {
    return this.notes;
  }

  @Nullable
  public Double leftQuantity() {
    return this.leftQuantity;
  }

  @Nullable
  public Double rightQuantity() {
    return this.rightQuantity;
  }

  @Nullable
  public Integer totalTime() {
    return this.totalTime;
  }

  /**
   * Each call returns a new marshaller over this object's final fields, writing them in
   * $responseFields index order; nullable fields are passed through as null.
   */
  public ResponseFieldMarshaller marshaller() {
    return new ResponseFieldMarshaller() {
      @Override
      public void marshal(ResponseWriter writer) {
        writer.writeString($responseFields[0], __typename);
        writer.writeInt($responseFields[1], epochValue);
        writer.writeString($responseFields[2], userId);
        writer.writeString($responseFields[3], notes);
        writer.writeDouble($responseFields[4], leftQuantity);
        writer.writeDouble($responseFields[5], rightQuantity);
        writer.writeInt($responseFields[6], totalTime);
      }
    };
  }

  @Override
  public String toString() {
    // Two threads may both see null here and both build the string, but they build it from the
    // same final fields, so the text is identical whichever write lands last.
    if ($toString == null) {
      $toString = "PumpingData{"
        + "__typename=" + __typename + ", "
        + "epochValue=" + epochValue + ", "
        + "userId=" + userId + ", "
        + "notes=" + notes + ", "
        + "leftQuantity=" + leftQuantity + ", "
        + "rightQuantity=" + rightQuantity + ", "
        + "totalTime=" + totalTime
      + "}";
    }
    return $toString;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PumpingData) {
      PumpingData that = (PumpingData) o;
      // Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0, so the quantities
      // compare by value object rather than by ==.
      return this.__typename.equals(that.__typename)
       && this.epochValue == that.epochValue
       && this.userId.equals(that.userId)
       && (this.notes == null ? that.notes == null : this.notes.equals(that.notes))
       && (this.leftQuantity == null ? that.leftQuantity == null : this.leftQuantity.equals(that.leftQuantity))
       && (this.rightQuantity == null ? that.rightQuantity == null : this.rightQuantity.equals(that.rightQuantity))
       && (this.totalTime == null ? that.totalTime == null : this.totalTime.equals(that.totalTime));
    }
    return false;
  }

  @Override
  public int hashCode() {
    if (!$hashCodeMemoized) {
      // Each step multiplies by 1000003 and then XORs in one field's hash, with a null field
      // adding 0. For example, h is 1000003 before __typename is mixed in, and the int epochValue
      // is XORed in directly. Int overflow wraps around, which only scrambles the bits further.
      int h = 1;
      h *= 1000003;
      h ^= __typename.hashCode();
      h *= 1000003;
      h ^= epochValue;
      h *= 1000003;
      h ^= userId.hashCode();
      h *= 1000003;
      h ^= (notes == null) ? 0 : notes.hashCode();
      h *= 1000003;
      h ^= (leftQuantity == null) ? 0 : leftQuantity.hashCode();
      h *= 1000003;
      h ^= (rightQuantity == null) ? 0 : rightQuantity.hashCode();
      h *= 1000003;
      h ^= (totalTime == null) ? 0 : totalTime.hashCode();
      $hashCode = h;
      $hashCodeMemoized = true;
    }
    return $hashCode;
  }

  /**
   * Builds a PumpingData from a response reader, reading each field through its $responseFields
   * descriptor.
   */
  public static final class Mapper implements ResponseFieldMapper<PumpingData> {
    @Override
    public PumpingData map(ResponseReader reader) {
      final String __typename = reader.readString($responseFields[0]);
      // epochValue is declared non-null in the table, so the Integer from readInt is unboxed
      // straight into an int.
      final int epochValue = reader.readInt($responseFields[1]);
      final String userId = reader.readString($responseFields[2]);
      final String notes = reader.readString($responseFields[3]);
      final Double leftQuantity = reader.readDouble($responseFields[4]);
      final Double rightQuantity = reader.readDouble($responseFields[5]);
      final Integer totalTime = reader.readInt($responseFields[6]);
      // The constructor throws if the response gave a null __typename or userId.
      return new PumpingData(__typename, epochValue, userId, notes, leftQuantity, rightQuantity, totalTime);
    }
  }
}
