/*
 * Carries the fields for a create request and writes them out as GraphQL input variables. Callers
 * get a Builder from builder(), set the fields, and call build(). build() checks profileId and
 * sleepData for null before calling the package-private constructor. The three optional fields
 * travel as Input wrappers, so marshaller() can tell a field that was never set, which it omits,
 * from one set through its setter, which it writes even when the value is null.
 */
package norlera.sleepdata.type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;
import static com.apollographql.apollo.api.internal.Utils.checkNotNull;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains fields for a SleepData that a consumer would want to create
 */
public final class CreateNorleRaSleepDataInput implements InputType {
  private final @Nonnull String profileId;

  private final int sleepDate;

  /**
   * The wrapper records whether the field was set. The accessor below returns only the value, so
   * an unset field and an explicit null both read as null there.
   */
  private final Input<String> sleepMetaData;

  private final Input<String> avgBreathRate;

  private final Input<String> avgHeartRate;

  private final @Nonnull String sleepData;

  CreateNorleRaSleepDataInput(@Nonnull String profileId, int sleepDate,
      Input<String> sleepMetaData, Input<String> avgBreathRate, Input<String> avgHeartRate,
      @Nonnull String sleepData) {
    this.profileId = profileId;
    this.sleepDate = sleepDate;
    this.sleepMetaData = sleepMetaData;
    this.avgBreathRate = avgBreathRate;
    this.avgHeartRate = avgHeartRate;
    this.sleepData = sleepData;
  }

  public @Nonnull String profileId() {
    return this.profileId;
  }

  public int sleepDate() {
    return this.sleepDate;
  }

  public @Nullable String sleepMetaData() {
    return this.sleepMetaData.value;
  }

  public @Nullable String avgBreathRate() {
    return this.avgBreathRate.value;
  }

  public @Nullable String avgHeartRate() {
    return this.avgHeartRate.value;
  }

  public @Nonnull String sleepData() {
    return this.sleepData;
  }

  @Override
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // Required fields are written every time. The optional ones appear in the output only when
        // their Input is defined.
        writer.writeString("profileId", profileId);
        writer.writeInt("sleepDate", sleepDate);
        if (sleepMetaData.defined) {
          writer.writeString("sleepMetaData", sleepMetaData.value);
        }
        if (avgBreathRate.defined) {
          writer.writeString("avgBreathRate", avgBreathRate.value);
        }
        if (avgHeartRate.defined) {
          writer.writeString("avgHeartRate", avgHeartRate.value);
        }
        writer.writeString("sleepData", sleepData);
      }
    };
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private @Nonnull String profileId;

    /**
     * No check covers this field: if sleepDate(int) is never called, build() sends 0.
     */
    private int sleepDate;

    /**
     * Starts absent, so a field whose setter is never called is left out of the marshalled input
     * entirely.
     */
    private Input<String> sleepMetaData = Input.absent();

    private Input<String> avgBreathRate = Input.absent();

    private Input<String> avgHeartRate = Input.absent();

    private @Nonnull String sleepData;

    Builder() {
    }

    public Builder profileId(@Nonnull String profileId) {
      this.profileId = profileId;
      return this;
    }

    public Builder sleepDate(int sleepDate) {
      this.sleepDate = sleepDate;
      return this;
    }

    public Builder sleepMetaData(@Nullable String sleepMetaData) {
      // Input.fromNullable marks the field as defined even for null, so passing null sends an
      // explicit null instead of leaving the field out.
      this.sleepMetaData = Input.fromNullable(sleepMetaData);
      return this;
    }

    public Builder avgBreathRate(@Nullable String avgBreathRate) {
      this.avgBreathRate = Input.fromNullable(avgBreathRate);
      return this;
    }

    public Builder avgHeartRate(@Nullable String avgHeartRate) {
      this.avgHeartRate = Input.fromNullable(avgHeartRate);
      return this;
    }

    public Builder sleepData(@Nonnull String sleepData) {
      this.sleepData = sleepData;
      return this;
    }

    public CreateNorleRaSleepDataInput build() {
      checkNotNull(profileId, "profileId == null");
      checkNotNull(sleepData, "sleepData == null");
      return new CreateNorleRaSleepDataInput(profileId, sleepDate, sleepMetaData, avgBreathRate, avgHeartRate, sleepData);
    }
  }
}
