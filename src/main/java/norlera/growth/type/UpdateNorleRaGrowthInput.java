/*
 * Carries the values for updating a growth record and serializes them as GraphQL input fields.
 * epochValue and profileId are always written; height, weight, headSize and notes are written only
 * when their builder setter was called, so fields whose setters were skipped are left out of the
 * input. Instances come from builder().build(), which requires profileId.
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

public final class UpdateNorleRaGrowthInput implements InputType {
  private final int epochValue;

  private final @Nonnull String profileId;

  /**
   * Each optional value is an Input: absent ones are not written at all, and defined ones are
   * written even if their value is null, which lets a caller send an explicit null for a field.
   */
  private final Input<Double> height;

  private final Input<Double> weight;

  private final Input<Double> headSize;

  private final Input<String> notes;

  UpdateNorleRaGrowthInput(int epochValue, @Nonnull String profileId, Input<Double> height,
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
   * Both an absent input and an explicit null give null here; marshal is the only place that tells
   * them apart.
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
        // For example, builder().profileId(p).weight(null).build() writes epochValue 0, profileId,
        // and weight as null, and leaves out height, headSize and notes.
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
     * Defaults to 0 when not set, and 0 is what gets sent, because only profileId is checked.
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
      // Input.fromNullable marks the input defined even for null, so this setter always causes the
      // field to be written.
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

    public UpdateNorleRaGrowthInput build() {
      Utils.checkNotNull(profileId, "profileId == null");
      return new UpdateNorleRaGrowthInput(epochValue, profileId, height, weight, headSize, notes);
    }
  }
}
