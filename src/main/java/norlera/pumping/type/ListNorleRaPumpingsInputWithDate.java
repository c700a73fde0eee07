/*
 * Builds the input for listing one user's records between two epoch values, with an optional
 * scanIndexForward flag. Builder collects the values, and build checks only userId. marshaller
 * always writes the user and both bounds. It writes scanIndexForward only after its setter has
 * been called, sending null if the setter was given null.
 */
package norlera.pumping.type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ListNorleRaPumpingsInputWithDate implements InputType {
  /**
   * Both epoch bounds are plain ints that are 0 when never set, and build does not compare them.
   */
  private final int fromEpochValue;

  private final @Nonnull String userId;

  private final int toEpochValue;

  private final Input<Boolean> scanIndexForward;

  ListNorleRaPumpingsInputWithDate(int fromEpochValue, @Nonnull String userId, int toEpochValue,
      Input<Boolean> scanIndexForward) {
    this.fromEpochValue = fromEpochValue;
    this.userId = userId;
    this.toEpochValue = toEpochValue;
    this.scanIndexForward = scanIndexForward;
  }

  public int fromEpochValue() {
    return this.fromEpochValue;
  }

  public @Nonnull String userId() {
    return this.userId;
  }

  public int toEpochValue() {
    return this.toEpochValue;
  }

  /**
   * Returns null whether the flag was never set or was set to null.
   */
  public @Nullable Boolean scanIndexForward() {
    return this.scanIndexForward.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        writer.writeInt("fromEpochValue", fromEpochValue);
        writer.writeString("userId", userId);
        writer.writeInt("toEpochValue", toEpochValue);
        // A flag that was never set is left out entirely, rather than written as false or null.
        if (scanIndexForward.defined) {
          writer.writeBoolean("scanIndexForward", scanIndexForward.value);
        }
      }
    };
  }

  public static final class Builder {
    private int fromEpochValue;

    private @Nonnull String userId;

    private int toEpochValue;

    /**
     * Starts absent, so the flag is omitted by default.
     */
    private Input<Boolean> scanIndexForward = Input.absent();

    Builder() {
    }

    public Builder fromEpochValue(int fromEpochValue) {
      this.fromEpochValue = fromEpochValue;
      return this;
    }

    public Builder userId(@Nonnull String userId) {
      this.userId = userId;
      return this;
    }

    public Builder toEpochValue(int toEpochValue) {
      this.toEpochValue = toEpochValue;
      return this;
    }

    public Builder scanIndexForward(@Nullable Boolean scanIndexForward) {
      // fromNullable(null) still counts as defined, so scanIndexForward(null) writes an explicit
      // null.
      this.scanIndexForward = Input.fromNullable(scanIndexForward);
      return this;
    }

    public ListNorleRaPumpingsInputWithDate build() {
      Utils.checkNotNull(userId, "userId == null");
      return new ListNorleRaPumpingsInputWithDate(fromEpochValue, userId, toEpochValue, scanIndexForward);
    }
  }
}
