/*
 * Builds the input object for a create request and serialises it to GraphQL input fields. Callers
 * set values on Builder, and build checks that userId is present. marshaller writes epochValue and
 * userId every time, but writes each of the four optional fields only if its setter was called.
 * Because the setters wrap values with Input.fromNullable, passing null still sends an explicit
 * null, while skipping a setter leaves the field out.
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

public final class CreateNorleRaPumpingInput implements InputType {
  private final int epochValue;

  private final @Nonnull String userId;

  /**
   * The Input wrapper keeps "never set" apart from "set to null"; defined is false only for
   * Input.absent().
   */
  private final Input<String> notes;

  private final Input<Double> leftQuantity;

  private final Input<Double> rightQuantity;

  private final Input<Integer> totalTime;

  /**
   * Package-private, so code outside this package gets instances only through builder().
   */
  CreateNorleRaPumpingInput(int epochValue, @Nonnull String userId, Input<String> notes,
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
   * Returns value, which is null both when notes was never set and when it was set to null; only
   * the marshaller tells the two apart.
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
     * Stays 0 if epochValue is never called; build does not check it.
     */
    private int epochValue;

    private @Nonnull String userId;

    /**
     * Starts absent, so an optional field is left out unless its setter runs.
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

    public CreateNorleRaPumpingInput build() {
      // Only userId is checked; a missing value throws here rather than later during marshalling.
      Utils.checkNotNull(userId, "userId == null");
      return new CreateNorleRaPumpingInput(epochValue, userId, notes, leftQuantity, rightQuantity, totalTime);
    }
  }
}
