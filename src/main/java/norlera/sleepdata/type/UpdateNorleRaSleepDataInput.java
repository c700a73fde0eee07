/*
 * Carries the fields for updating one sleep entry and writes them out as GraphQL input variables.
 * A Builder from builder() collects the values, and build() rejects a null profileId or sleepData
 * before calling the package-private constructor. The optional sleepMetaData, avgBreathRate and
 * avgHeartRate are held as Input wrappers. The marshaller skips one that was never set and writes
 * one set through its setter even when its value is null, which lets a caller send an explicit
 * null rather than leave the field out.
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
 * Input data for updating a particular sleep date
 */
public final class UpdateNorleRaSleepDataInput implements InputType {
  private final @Nonnull String profileId;

  private final int sleepDate;

  /**
   * The accessor exposes only the wrapper's value, so callers cannot tell an absent field from an
   * explicit null through it.
   */
  private final Input<String> sleepMetaData;

  private final Input<String> avgBreathRate;

  private final Input<String> avgHeartRate;

  private final @Nonnull String sleepData;

  UpdateNorleRaSleepDataInput(@Nonnull String profileId, int sleepDate,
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
        // profileId, sleepDate and sleepData are written every time. Each optional field is
        // written only when its Input is defined.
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
     * If left unset, this stays 0 and is sent as 0, since build() does not check it.
     */
    private int sleepDate;

    /**
     * Absent until its setter runs, which keeps the field out of the request.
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

    /**
     * fromNullable yields a defined Input for any argument, including null.
     */
    public Builder sleepMetaData(@Nullable String sleepMetaData) {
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

    /**
     * Throws a NullPointerException naming the field if profileId or sleepData is null.
     */
    public UpdateNorleRaSleepDataInput build() {
      checkNotNull(profileId, "profileId == null");
      checkNotNull(sleepData, "sleepData == null");
      return new UpdateNorleRaSleepDataInput(profileId, sleepDate, sleepMetaData, avgBreathRate, avgHeartRate, sleepData);
    }
  }
}
