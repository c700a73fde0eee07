/*
 * Input object for a date-range feeding list request, with a start and end epochValue, a profileId
 * and an optional scanIndexForward flag. Builder collects the values and build() checks only
 * profileId. marshaller always writes the two bounds and profileId, and writes scanIndexForward
 * only when a value was given, including null.
 */
package norlera.feeding.type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** ListNorleRaFeedingsInputWithDate Input object */
public final class ListNorleRaFeedingsInputWithDate implements InputType {
  /**
   * Lower bound of the range; neither the constructor nor build() compares it with toEpochValue.
   */
  private final int fromEpochValue;

  private final @Nonnull String profileId;

  private final int toEpochValue;

  /**
   * Wrapped in Input so the flag is left out of the request unless the builder's setter was
   * called.
   */
  private final Input<Boolean> scanIndexForward;

  /**
   * Package-private; reached through Builder.build(), which performs the only null check.
   */
  ListNorleRaFeedingsInputWithDate(int fromEpochValue, @Nonnull String profileId,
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
   * Returns null both when the flag was never set and when it was set to null.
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
        // Both bounds are written even if unset, in which case each goes out as 0.
        writer.writeInt("fromEpochValue", fromEpochValue);
        writer.writeString("profileId", profileId);
        writer.writeInt("toEpochValue", toEpochValue);
        // Skipped when absent rather than written as null.
        if (scanIndexForward.defined) {
          writer.writeBoolean("scanIndexForward", scanIndexForward.value);
        }
      }
    };
  }

  public static final class Builder {
    /**
     * Both bounds default to 0 when their setters are never called.
     */
    private int fromEpochValue;

    private @Nonnull String profileId;

    private int toEpochValue;

    /**
     * Starts absent, so a builder that never sets the flag leaves it out of the request.
     */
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
      // Any call to this setter, including one with null, marks the flag as given.
      this.scanIndexForward = Input.<Boolean>fromNullable(scanIndexForward);
      return this;
    }

    public ListNorleRaFeedingsInputWithDate build() {
      // Only profileId is checked; the bounds are ints and need no null check.
      Utils.checkNotNull(profileId, "profileId == null");
      return new ListNorleRaFeedingsInputWithDate(fromEpochValue, profileId, toEpochValue, scanIndexForward);
    }
  }
}
