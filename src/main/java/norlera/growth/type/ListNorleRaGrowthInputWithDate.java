/*
 * Describes a profile's records between two int epoch values, plus an optional scanIndexForward
 * flag, for a GraphQL list query. Instances are built through builder(), which requires profileId,
 * and written by marshaller() as up to four input fields. fromEpochValue, profileId and
 * toEpochValue are always written; the flag is written only when its setter was called.
 */
package norlera.growth.type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ListNorleRaGrowthInputWithDate implements InputType {
  private final int fromEpochValue;

  private final @Nonnull String profileId;

  private final int toEpochValue;

  /**
   * Absent by default, so the field is omitted unless scanIndexForward() is called; calling it
   * with null sends an explicit null.
   */
  private final Input<Boolean> scanIndexForward;

  ListNorleRaGrowthInputWithDate(int fromEpochValue, @Nonnull String profileId,
      int toEpochValue, Input<Boolean> scanIndexForward) {
    this.fromEpochValue = fromEpochValue;
    this.profileId = profileId;
    this.toEpochValue = toEpochValue;
    this.scanIndexForward = scanIndexForward;
  }

  public int fromEpochValue() {
    return this.fromEpochValue;
  }

  public @Nonnull String profileId() {
    return this.profileId;
  }

  public int toEpochValue() {
    return this.toEpochValue;
  }

  /**
   * Yields null both when the flag was never set and when it was set to null.
   */
  public @Nullable Boolean scanIndexForward() {
    return this.scanIndexForward.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        writer.writeInt("fromEpochValue", fromEpochValue);
        writer.writeString("profileId", profileId);
        writer.writeInt("toEpochValue", toEpochValue);
        if (scanIndexForward.defined) {
          writer.writeBoolean("scanIndexForward", scanIndexForward.value);
        }
      }
    };
  }

  public static final class Builder {
    /**
     * Both bounds default to 0 if their setters are skipped, and build() does not compare them, so
     * a from value greater than the to value passes through unchanged.
     */
    private int fromEpochValue;

    private @Nonnull String profileId;

    private int toEpochValue;

    private Input<Boolean> scanIndexForward = Input.absent();

    Builder() {
    }

    public Builder fromEpochValue(int fromEpochValue) {
      this.fromEpochValue = fromEpochValue;
      return this;
    }

    public Builder profileId(@Nonnull String profileId) {
      this.profileId = profileId;
      return this;
    }

    public Builder toEpochValue(int toEpochValue) {
      this.toEpochValue = toEpochValue;
      return this;
    }

    public Builder scanIndexForward(@Nullable Boolean scanIndexForward) {
      this.scanIndexForward = Input.fromNullable(scanIndexForward);
      return this;
    }

    public ListNorleRaGrowthInputWithDate build() {
      // Throws if profileId is null; no other field is checked.
      Utils.checkNotNull(profileId, "profileId == null");
      return new ListNorleRaGrowthInputWithDate(fromEpochValue, profileId, toEpochValue, scanIndexForward);
    }
  }
}
