/*
 * Builds the input for an update request and serialises it to GraphQL input fields. epochValue and
 * userId are required and always written. Each of the four optional fields is written only if its
 * setter was called. Leaving a setter out omits that field from the output, while calling it with
 * null writes an explicit null.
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

public final class UpdateNorleRaPumpingInput implements InputType {
  private final int epochValue;

  private final @Nonnull String userId;

  /**
   * defined is false only when the wrapper came from Input.absent(), and that flag is what the
   * marshaller checks.
   */
  private final Input<String> notes;

  private final Input<Double> leftQuantity;

  private final Input<Double> rightQuantity;

  private final Input<Integer> totalTime;

  UpdateNorleRaPumpingInput(int epochValue, @Nonnull String userId, Input<String> notes,
      Input<Double> leftQuantity, Input<Double> rightQuantity, Input<Integer> totalTime) {
    this.epochValue = epochValue;
    this.userId = userId;
    this.notes = notes;
    this.leftQuantity = leftQuantity;
    this.rightQuantity = rightQuantity;
    this.totalTime = totalTime;
  }

  public int epochValue() {
    return this.epochValue;
  }

  public @Nonnull String userId() {
    return this.userId;
  }

  /**
   * Returns null both for a field that was never set and for one explicitly set to null.
   */
  public @Nullable String notes() {
    return this.notes.value;
  }

  public @Nullable Double leftQuantity() {
    return this.leftQuantity.value;
  }

  public @Nullable Double rightQuantity() {
    return this.rightQuantity.value;
  }

  public @Nullable Integer totalTime() {
    return this.totalTime.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        writer.writeInt("epochValue", epochValue);
        writer.writeString("userId", userId);
        // An optional field that was never set is skipped, so the written object holds only the
        // fields whose setters ran.
        if (notes.defined) {
          writer.writeString("notes", notes.value);
        }
        if (leftQuantity.defined) {
          writer.writeDouble("leftQuantity", leftQuantity.value);
        }
        if (rightQuantity.defined) {
          writer.writeDouble("rightQuantity", rightQuantity.value);
        }
        if (totalTime.defined) {
          writer.writeInt("totalTime", totalTime.value);
        }
      }
    };
  }

  public static final class Builder {
    /**
     * Stays 0 if never set; build does not check it.
     */
    private int epochValue;

    private @Nonnull String userId;

    /**
     * Defaults to absent, so fields that are never set are omitted.
     */
    private Input<String> notes = Input.absent();

    private Input<Double> leftQuantity = Input.absent();

    private Input<Double> rightQuantity = Input.absent();

    private Input<Integer> totalTime = Input.absent();

    Builder() {
    }

    public Builder epochValue(int epochValue) {
      this.epochValue = epochValue;
      return this;
    }

    public Builder userId(@Nonnull String userId) {
      this.userId = userId;
      return this;
    }

    public Builder notes(@Nullable String notes) {
      // fromNullable marks the field defined even for null; for example, notes(null) writes
      // "notes": null.
      this.notes = Input.fromNullable(notes);
      return this;
    }

    public Builder leftQuantity(@Nullable Double leftQuantity) {
      this.leftQuantity = Input.fromNullable(leftQuantity);
      return this;
    }

    public Builder rightQuantity(@Nullable Double rightQuantity) {
      this.rightQuantity = Input.fromNullable(rightQuantity);
      return this;
    }

    public Builder totalTime(@Nullable Integer totalTime) {
      this.totalTime = Input.fromNullable(totalTime);
      return this;
    }

    public UpdateNorleRaPumpingInput build() {
      // Only userId is required; a null userId makes build throw.
      Utils.checkNotNull(userId, "userId == null");
      return new UpdateNorleRaPumpingInput(epochValue, userId, notes, leftQuantity, rightQuantity, totalTime);
    }
  }
}
