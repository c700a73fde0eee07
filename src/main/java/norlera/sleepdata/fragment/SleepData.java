/*
 * Holds one sleep record returned by a GraphQL query as an immutable value and converts it to and
 * from the response format. The Mapper reads each field from a ResponseReader in the order of
 * $responseFields and hands the values to the constructor, which rejects nulls for __typename,
 * profileId and sleepData. marshaller() writes the same fields back through a ResponseWriter,
 * using the same array positions. toString and hashCode compute their result once and cache it in
 * volatile fields, which works because every data field is final.
 */
package norlera.sleepdata.fragment;

import norlera.sleepdata.type.CustomType;

import com.apollographql.apollo.api.GraphqlFragment;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import static com.apollographql.apollo.api.internal.Utils.checkNotNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SleepData implements GraphqlFragment {
  /**
   * Query text for the fragment. Its field list matches $responseFields entry for entry, so a
   * field added here also needs a descriptor there, a write in the marshaller and a read in the
   * Mapper.
   */
  public static final String FRAGMENT_DEFINITION = "fragment SleepData on NorleRaSleepData {\n"
      + "  __typename\n"
      + "  profileId\n"
      + "  sleepDate\n"
      + "  sleepMetaData\n"
      + "  avgBreathRate\n"
      + "  avgHeartRate\n"
      + "  sleepData\n"
      + "}";

  /**
   * The marshaller and the Mapper address these descriptors by index, so positions 0 to 6 must
   * keep this order. The fourth argument marks optionality: only sleepMetaData, avgBreathRate and
   * avgHeartRate accept null. sleepMetaData is described as the AWSJSON custom type rather than as
   * a plain string.
   */
  static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("profileId", "profileId", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("sleepDate", "sleepDate", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("sleepMetaData", "sleepMetaData", null, true, CustomType.AWSJSON, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("avgBreathRate", "avgBreathRate", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("avgHeartRate", "avgHeartRate", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("sleepData", "sleepData", null, false, Collections.<ResponseField.Condition>emptyList())
  };

  /**
   * This fragment applies only to the NorleRaSleepData type.
   */
  public static final List<String> POSSIBLE_TYPES = Collections.unmodifiableList(Arrays.asList( "NorleRaSleepData"));

  final @Nonnull String __typename;

  final @Nonnull String profileId;

  final int sleepDate;

  final @Nullable String sleepMetaData;

  final @Nullable String avgBreathRate;

  final @Nullable String avgHeartRate;

  final @Nonnull String sleepData;

  /**
   * Cached result of toString(); it stays null until the first call builds it.
   */
  private volatile String $toString;

  /**
   * Cached hash. It is only meaningful once $hashCodeMemoized is true, because 0 is also a
   * possible real hash and so cannot mark "not computed".
   */
  private volatile int $hashCode;

  private volatile boolean $hashCodeMemoized;

  public SleepData(@Nonnull  String __typename, @Nonnull  String profileId, int sleepDate,
      @Nullable  String sleepMetaData, @Nullable  String avgBreathRate,
      @Nullable  String avgHeartRate, @Nonnull  String sleepData) {
    this.__typename = checkNotNull(__typename, "__typename == null");
    this.profileId = checkNotNull(profileId, "profileId == null");
    this.sleepDate = sleepDate;
    this.sleepMetaData = sleepMetaData;
    this.avgBreathRate = avgBreathRate;
    this.avgHeartRate = avgHeartRate;
    this.sleepData = checkNotNull(sleepData, "sleepData == null");
  }

  public @Nonnull  String __typename() {
    return this.__typename;
  }

  public @Nonnull  String profileId() {
    return this.profileId;
  }

  public int sleepDate() {
    return this.sleepDate;
  }

  public @Nullable  String sleepMetaData() {
    return this.sleepMetaData;
  }

  public @Nullable  String avgBreathRate() {
    return this.avgBreathRate;
  }

  public @Nullable  String avgHeartRate() {
    return this.avgHeartRate;
  }

  public @Nonnull  String sleepData() {
    return this.sleepData;
  }

  @Override
  public ResponseFieldMarshaller marshaller() {
    return new ResponseFieldMarshaller() {
      @Override
      public void marshal(ResponseWriter writer) {
        writer.writeString($responseFields[0], __typename);
        writer.writeString($responseFields[1], profileId);
        writer.writeInt($responseFields[2], sleepDate);
        // The cast is needed because writeCustom takes a CustomTypeField, which is what
        // forCustomType created at index 3.
        writer.writeCustom((ResponseField.CustomTypeField) $responseFields[3], sleepMetaData);
        writer.writeString($responseFields[4], avgBreathRate);
        writer.writeString($responseFields[5], avgHeartRate);
        writer.writeString($responseFields[6], sleepData);
      }
    };
  }

  @Override
  public String toString() {
    // If two threads race here, each builds the same string, since all inputs are final; the only
    // cost is building it twice.
    if ($toString == null) {
      $toString = "SleepData{"
        + "__typename=" + __typename + ", "
        + "profileId=" + profileId + ", "
        + "sleepDate=" + sleepDate + ", "
        + "sleepMetaData=" + sleepMetaData + ", "
        + "avgBreathRate=" + avgBreathRate + ", "
        + "avgHeartRate=" + avgHeartRate + ", "
        + "sleepData=" + sleepData
        + "}";
    }
    return $toString;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SleepData) {
      SleepData that = (SleepData) o;
      // Required fields are compared directly because the constructor rejected null for them. The
      // three optional ones treat two nulls as equal and a null against a value as different.
      return this.__typename.equals(that.__typename)
       && this.profileId.equals(that.profileId)
       && this.sleepDate == that.sleepDate
       && ((this.sleepMetaData == null) ? (that.sleepMetaData == null) : this.sleepMetaData.equals(that.sleepMetaData))
       && ((this.avgBreathRate == null) ? (that.avgBreathRate == null) : this.avgBreathRate.equals(that.avgBreathRate))
       && ((this.avgHeartRate == null) ? (that.avgHeartRate == null) : this.avgHeartRate.equals(that.avgHeartRate))
       && this.sleepData.equals(that.sleepData);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by the prime 1000003 and then XORs in each field, in declaration order; a null
    // optional field contributes 0. In the first step, h goes from 1 to 1 * 1000003 = 1000003
    // before the hash of __typename is XORed in.
    if (!$hashCodeMemoized) {
      int h = 1;
      h *= 1000003;
      h ^= __typename.hashCode();
      h *= 1000003;
      h ^= profileId.hashCode();
      h *= 1000003;
      h ^= sleepDate;
      h *= 1000003;
      h ^= (sleepMetaData == null) ? 0 : sleepMetaData.hashCode();
      h *= 1000003;
      h ^= (avgBreathRate == null) ? 0 : avgBreathRate.hashCode();
      h *= 1000003;
      h ^= (avgHeartRate == null) ? 0 : avgHeartRate.hashCode();
      h *= 1000003;
      h ^= sleepData.hashCode();
      // The value is written before the flag. A thread that sees the volatile flag as true
      // therefore also sees the stored hash.
      $hashCode = h;
      $hashCodeMemoized = true;
    }
    return $hashCode;
  }

  /**
   * Builds a SleepData from one response object. If the reader yields null for __typename,
   * profileId or sleepData, the constructor throws instead of returning a partial object.
   */
  public static final class Mapper implements ResponseFieldMapper<SleepData> {
    @Override
    public SleepData map(ResponseReader reader) {
      final String __typename = reader.readString($responseFields[0]);
      final String profileId = reader.readString($responseFields[1]);
      final int sleepDate = reader.readInt($responseFields[2]);
      // The adapter that produces the AWSJSON value must return a String, or this cast throws a
      // ClassCastException.
      final String sleepMetaData = (String) reader.readCustomType((ResponseField.CustomTypeField) $responseFields[3]);
      final String avgBreathRate = reader.readString($responseFields[4]);
      final String avgHeartRate = reader.readString($responseFields[5]);
      final String sleepData = reader.readString($responseFields[6]);
      return new SleepData(__typename, profileId, sleepDate, sleepMetaData, avgBreathRate, avgHeartRate, sleepData);
    }
  }
}
