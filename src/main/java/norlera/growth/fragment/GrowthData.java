/*
 * Holds one growth record from a GraphQL response and converts it both ways. The nested Mapper
 * reads the seven fields from a ResponseReader into an immutable instance, and marshaller() writes
 * them back through a ResponseWriter. Both directions index the shared $responseFields array, so
 * its order is the contract between them. toString and hashCode compute their result once and
 * cache it in volatile fields, which works because every data field is final.
 */
package norlera.growth.fragment;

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

public class GrowthData implements GraphqlFragment {
  public static final String FRAGMENT_DEFINITION = "fragment GrowthData on NorleRaGrowth {\n"
      + "  __typename\n"
      + "  epochValue\n"
      + "  profileId\n"
      + "  height\n"
      + "  weight\n"
      + "  headSize\n"
      + "  notes\n"
      + "}";

  final static ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("epochValue", "epochValue", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("profileId", "profileId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("height", "height", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("weight", "weight", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forDouble("headSize", "headSize", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("notes", "notes", null, true, Collections.<ResponseField.Condition>emptyList())
  };

  public static final List<String> POSSIBLE_TYPES = Collections.unmodifiableList(Arrays.asList( "NorleRaGrowth"));

  final @Nonnull String __typename;

  final int epochValue;

  final @Nonnull String profileId;

  final @Nullable Double height;

  final @Nullable Double weight;

  final @Nullable Double headSize;

  final @Nullable String notes;

  /**
   * Cached toString result; it stays null until the first call.
   */
  private volatile String $toString;

  private volatile int $hashCode;

  /**
   * A separate flag is needed because 0 is a legal hash value and cannot mean "not yet computed".
   */
  private volatile boolean $hashCodeMemoized;

  public GrowthData(@Nonnull String __typename, int epochValue, @Nonnull String profileId,
      @Nullable Double height, @Nullable Double weight, @Nullable Double headSize,
      @Nullable String notes) {
    // Only the two required strings are checked; epochValue is a primitive, and the optional
    // values are stored as given, null included.
    this.__typename = Utils.checkNotNull(__typename, "__typename == null");
    this.epochValue = epochValue;
    this.profileId = Utils.checkNotNull(profileId, "profileId == null");
    this.height = height;
    this.weight = weight;
    this.headSize = headSize;
    this.notes = notes;
  }

  public @Nonnull String __typename() {
    return this.__typename;
  }

  public int epochValue() {
    return this.epochValue;
  }

  public @Nonnull String profileId() {
    return this.profileId;
  }

  public @Nullable Double height() {
    return this.height;
  }

  public @Nullable Double weight() {
    return this.weight;
  }

  public @Nullable Double headSize() {
    return this.headSize;
  }

  public @Nullable String notes() {
    return this.notes;
  }

  @Override
  public ResponseFieldMarshaller marshaller() {
    return new ResponseFieldMarshaller() {
      @Override
      public void marshal(ResponseWriter writer) {
        writer.writeString($responseFields[0], __typename);
        writer.writeInt($responseFields[1], epochValue);
        writer.writeString($responseFields[2], profileId);
        writer.writeDouble($responseFields[3], height);
        writer.writeDouble($responseFields[4], weight);
        writer.writeDouble($responseFields[5], headSize);
        writer.writeString($responseFields[6], notes);
      }
    };
  }

  @Override
  public String toString() {
    // If two threads race here, both build equal strings and either may be kept, so callers see
    // the same text either way.
    if ($toString == null) {
      $toString = "GrowthData{"
        + "__typename=" + __typename + ", "
        + "epochValue=" + epochValue + ", "
        + "profileId=" + profileId + ", "
        + "height=" + height + ", "
        + "weight=" + weight + ", "
        + "headSize=" + headSize + ", "
        + "notes=" + notes
        + "}";
    }
    return $toString;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GrowthData) {
      GrowthData that = (GrowthData) o;
      // Optional fields count null and null as equal. Doubles use Double.equals, so NaN equals NaN
      // but 0.0 and -0.0 differ, and hashCode agrees with this.
      return (this.__typename.equals(that.__typename))
       && (this.epochValue == that.epochValue)
       && (this.profileId.equals(that.profileId))
       && ((this.height == null) ? (that.height == null) : this.height.equals(that.height))
       && ((this.weight == null) ? (that.weight == null) : this.weight.equals(that.weight))
       && ((this.headSize == null) ? (that.headSize == null) : this.headSize.equals(that.headSize))
       && ((this.notes == null) ? (that.notes == null) : this.notes.equals(that.notes));
    }
    return false;
  }

  @Override
  public int hashCode() {
    if (!$hashCodeMemoized) {
      // Each step multiplies the running value by 1000003 and then XORs in the next field, so
      // field order matters, and a null optional field contributes 0. Starting from 1, the first
      // step gives 1000003 before __typename's hash is mixed in; int overflow simply wraps.
      int h = 1;
      h *= 1000003;
      h ^= __typename.hashCode();
      h *= 1000003;
      h ^= epochValue;
      h *= 1000003;
      h ^= profileId.hashCode();
      h *= 1000003;
      h ^= (height == null) ? 0 : height.hashCode();
      h *= 1000003;
      h ^= (weight == null) ? 0 : weight.hashCode();
      h *= 1000003;
      h ^= (headSize == null) ? 0 : headSize.hashCode();
      h *= 1000003;
      h ^= (notes == null) ? 0 : notes.hashCode();
      // $hashCode is written before the volatile flag, so a thread that sees the flag as true also
      // sees the finished hash.
      $hashCode = h;
      $hashCodeMemoized = true;
    }
    return $hashCode;
  }

  public static final class Mapper implements ResponseFieldMapper<GrowthData> {
    @Override
    public GrowthData map(ResponseReader reader) {
      // Reads in the same index order as $responseFields; the constructor then rejects a null
      // __typename or profileId.
      final String __typename = reader.readString($responseFields[0]);
      final int epochValue = reader.readInt($responseFields[1]);
      final String profileId = reader.readString($responseFields[2]);
      final Double height = reader.readDouble($responseFields[3]);
      final Double weight = reader.readDouble($responseFields[4]);
      final Double headSize = reader.readDouble($responseFields[5]);
      final String notes = reader.readString($responseFields[6]);
      return new GrowthData(__typename, epochValue, profileId, height, weight, headSize, notes);
    }
  }
}
