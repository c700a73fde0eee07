/*
 * Carries the values for creating a growth record and serializes them as GraphQL input fields.
 * Callers use builder(), set values and call build(), which insists on profileId; the
 * package-private constructor skips that check. marshaller() always writes epochValue and
 * profileId, while each optional value is written only if its setter was called.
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

public final class CreateNorleRaGrowthInput implements InputType {
  private final int epochValue;

  private final @Nonnull String profileId;

  /**
   * Input wrappers keep "never set" apart from "set to null": absent inputs are left out of the
   * marshalled fields, while defined ones are written even when their value is null.
   */
  private final Input<Double> height;

  private final Input<Double> weight;

  private final Input<Double> headSize;

  private final Input<String> notes;

  CreateNorleRaGrowthInput(int epochValue, @Nonnull String profileId, Input<Double> height,
      Input<Double> weight, Input<Double> headSize, Input<String> notes) {
    this.epochValue = epochValue;
    this.profileId = profileId;
    this.height = height;
    this.weight = weight;
    this.headSize = headSize;
    this.notes = notes;
  }

  public int epochValue() {
    return this.epochValue;
  }

  public @Nonnull String profileId() {
    return this.profileId;
  }

  /**
   * Returns null both for an absent input and for an explicit null, so the getters cannot tell
   * those cases apart; only marshal can.
   */
  public @Nullable Double height() {
    return this.height.value;
  }

  public @Nullable Double weight() {
    return this.weight.value;
  }

  public @Nullable Double headSize() {
    return this.headSize.value;
  }

  public @Nullable String notes() {
    return this.notes.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        writer.writeInt("epochValue", epochValue);
        writer.writeString("profileId", profileId);
        // Calling builder.height(null) makes the input defined, so an explicit null height is
        // sent; leaving the setter uncalled omits the field entirely.
        if (height.defined) {
          writer.writeDouble("height", height.value);
        }
        if (weight.defined) {
          writer.writeDouble("weight", weight.value);
        }
        if (headSize.defined) {
          writer.writeDouble("headSize", headSize.value);
        }
        if (notes.defined) {
          writer.writeString("notes", notes.value);
        }
      }
    };
  }

  public static final class Builder {
    /**
     * Left unset, epochValue stays 0 and is sent as 0, since build() checks only profileId.
     */
    private int epochValue;

    private @Nonnull String profileId;

    private Input<Double> height = Input.absent();

    private Input<Double> weight = Input.absent();

    private Input<Double> headSize = Input.absent();

    private Input<String> notes = Input.absent();

    Builder() {
    }

    public Builder epochValue(int epochValue) {
      this.epochValue = epochValue;
      return this;
    }

    public Builder profileId(@Nonnull String profileId) {
      this.profileId = profileId;
      return this;
    }

    public Builder height(@Nullable Double height) {
      this.height = Input.fromNullable(height);
      return this;
    }

    public Builder weight(@Nullable Double weight) {
      this.weight = Input.fromNullable(weight);
      return this;
    }

    public Builder headSize(@Nullable Double headSize) {
      this.headSize = Input.fromNullable(headSize);
      return this;
    }

    public Builder notes(@Nullable String notes) {
      this.notes = Input.fromNullable(notes);
      return this;
    }

    public CreateNorleRaGrowthInput build() {
      // Throws if profileId was never set or was set to null, before any instance exists.
      Utils.checkNotNull(profileId, "profileId == null");
      return new CreateNorleRaGrowthInput(epochValue, profileId, height, weight, headSize, notes);
    }
  }
}
