/*
 * Holds one nappy record read from a GraphQL response and can write it back out.
 * FRAGMENT_DEFINITION is the query text that selects the fields, and $responseFields describes the
 * same seven fields by index. Mapper reads those fields in index order through a ResponseReader
 * and builds an immutable instance. marshaller writes them in the same order through a
 * ResponseWriter. equals, hashCode and toString cover all seven fields, and toString and hashCode
 * cache their results in volatile fields.
 */
package norlera.nappy.fragment;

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

public class NappyData implements GraphqlFragment {
  public static final String FRAGMENT_DEFINITION = "fragment NappyData on NorleRaNappy {\n"
      + "  __typename\n"
      + "  epochValue\n"
      + "  profileId\n"
      + "  type\n"
      + "  colour\n"
      + "  texture\n"
      + "  notes\n"
      + "}";

  /**
   * Both marshaller and Mapper depend on this index order, running from __typename at index 0 to
   * notes at index 6, so adding or reordering an entry means changing both. The fourth argument
   * says whether the field may be null, and only colour, texture and notes are marked optional.
   */
  static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("epochValue", "epochValue", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("profileId", "profileId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("type", "type", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("colour", "colour", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("texture", "texture", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("notes", "notes", null, true, Collections.<ResponseField.Condition>emptyList())
  };

  /**
   * Only NorleRaNappy objects can carry this fragment.
   */
  public static final List<String> POSSIBLE_TYPES = Collections.unmodifiableList(Arrays.asList(
  "NorleRaNappy"
  ));

  @Nonnull
  final String __typename;

  final int epochValue;

  @Nonnull
  final String profileId;

  @Nonnull
  final String type;

  @Nullable
  final String colour;

  @Nullable
  final String texture;

  @Nullable
  final String notes;

  /**
   * Filled lazily by toString. Every field is final, so the cached text never goes stale.
   */
  private volatile String $toString;

  private volatile int $hashCode;

  /**
   * This flag is set only after $hashCode is written, and both are volatile, so a thread that sees
   * it as true also sees the stored hash.
   */
  private volatile boolean $hashCodeMemoized;

  /**
   * checkNotNull throws with the given message when __typename, profileId or type is null. colour,
   * texture and notes are stored as given and may be null.
   */
  public NappyData(@Nonnull String __typename, int epochValue, @Nonnull String profileId, @Nonnull String type, @Nullable String colour, @Nullable String texture, @Nullable String notes) {
    this.__typename = Utils.checkNotNull(__typename, "__typename == null");
    this.epochValue = epochValue;
    this.profileId = Utils.checkNotNull(profileId, "profileId == null");
    this.type = Utils.checkNotNull(type, "type == null");
    this.colour = colour;
    this.texture = texture;
    this.notes = notes;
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

  @Nonnull
  public String type() {
    return this.type;
  }

  @Nullable
  public String colour() {
    return this.colour;
  }

  @Nullable
  public String texture() {
    return this.texture;
  }

  @Nullable
  public String notes() {
    return this.notes;
  }

  /**
   * Each call returns a new marshaller, which reads this instance's fields only when marshal runs.
   * Nullable strings are passed to writeString unchanged.
   */
  public ResponseFieldMarshaller marshaller() {
    return new ResponseFieldMarshaller() {
      @Override
      public void marshal(ResponseWriter writer) {
        writer.writeString($responseFields[0], NappyData.this.__typename);
        writer.writeInt($responseFields[1], NappyData.this.epochValue);
        writer.writeString($responseFields[2], NappyData.this.profileId);
        writer.writeString($responseFields[3], NappyData.this.type);
        writer.writeString($responseFields[4], NappyData.this.colour);
        writer.writeString($responseFields[5], NappyData.this.texture);
        writer.writeString($responseFields[6], NappyData.this.notes);
      }
    };
  }

  @Override
  public String toString() {
    // Two threads may both see null and both build the string. They produce the same text, so the
    // overlap only repeats work.
    if ($toString == null) {
      $toString = "NappyData{"
        + "__typename=" + __typename + ", "
        + "epochValue=" + epochValue + ", "
        + "profileId=" + profileId + ", "
        + "type=" + type + ", "
        + "colour=" + colour + ", "
        + "texture=" + texture + ", "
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
    // The nullable fields use a null-aware comparison, so two instances whose colour is null
    // match, while null never matches a non-null value.
    if (o instanceof NappyData) {
      NappyData that = (NappyData) o;
      return this.__typename.equals(that.__typename)
       && this.epochValue == that.epochValue
       && this.profileId.equals(that.profileId)
       && this.type.equals(that.type)
       && ((this.colour == null) ? (that.colour == null) : this.colour.equals(that.colour))
       && ((this.texture == null) ? (that.texture == null) : this.texture.equals(that.texture))
       && ((this.notes == null) ? (that.notes == null) : this.notes.equals(that.notes));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in the next field's hash, counting null as 0
    // and XORing epochValue in directly. Overflow wraps silently. For example, the first step
    // turns h = 1 into 1000003 before the hash of __typename is mixed in.
    if (!$hashCodeMemoized) {
      int h = 1;
      h *= 1000003;
      h ^= __typename.hashCode();
      h *= 1000003;
      h ^= epochValue;
      h *= 1000003;
      h ^= profileId.hashCode();
      h *= 1000003;
      h ^= type.hashCode();
      h *= 1000003;
      h ^= (colour == null) ? 0 : colour.hashCode();
      h *= 1000003;
      h ^= (texture == null) ? 0 : texture.hashCode();
      h *= 1000003;
      h ^= (notes == null) ? 0 : notes.hashCode();
      $hashCode = h;
      $hashCodeMemoized = true;
    }
    return $hashCode;
  }

  /**
   * Reads each field by the same $responseFields index that marshaller writes to. A null
   * __typename, profileId or type from the reader makes the constructor throw.
   */
  public static final class Mapper implements ResponseFieldMapper<NappyData> {
    @Override
    public NappyData map(ResponseReader reader) {
      final String __typename = reader.readString($responseFields[0]);
      final int epochValue = reader.readInt($responseFields[1]);
      final String profileId = reader.readString($responseFields[2]);
      final String type = reader.readString($responseFields[3]);
      final String colour = reader.readString($responseFields[4]);
      final String texture = reader.readString($responseFields[5]);
      final String notes = reader.readString($responseFields[6]);
      return new NappyData(__typename, epochValue, profileId, type, colour, texture, notes);
    }
  }
}
