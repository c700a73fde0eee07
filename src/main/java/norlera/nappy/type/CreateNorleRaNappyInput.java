/*
 * Collects the values needed to create one nappy record and writes them as GraphQL input fields.
 * Callers fill a Builder, and build checks the two required strings. marshaller always writes
 * epochValue, profileId and type, but writes texture, colour and notes only when their setters
 * were called. Once built, an instance does not change.
 */
package norlera.nappy.type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class CreateNorleRaNappyInput implements InputType {
  private final int epochValue;

  @Nonnull
  private final String profileId;

  @Nonnull
  private final String type;

  /**
   * When the builder setter was never called, this wrapper's defined flag is false and marshaller
   * omits the field entirely.
   */
  private final Input<String> texture;

  private final Input<String> colour;

  private final Input<String> notes;

  /**
   * This package-private constructor does no null checks. The checks on profileId and type live in
   * Builder.build, so code in this package that calls the constructor directly skips them.
   */
  CreateNorleRaNappyInput(int epochValue, @Nonnull String profileId, @Nonnull String type,
      Input<String> texture, Input<String> colour, Input<String> notes) {
    this.epochValue = epochValue;
    this.profileId = profileId;
    this.type = type;
    this.texture = texture;
    this.colour = colour;
    this.notes = notes;
  }

  public int epochValue() {
    return this.epochValue;
  }

  @Nonnull
  public String profileId() {
    return this.profileId;
  }

  @Nonnull
  public String type() {
    return this.type;
  }

  /**
   * Returns null both when texture was never set and when it was set to null. Only marshaller
   * tells the two apart, through defined.
   */
  @Nullable
  public String texture() {
    return this.texture.value;
  }

  @Nullable
  public String colour() {
    return this.colour.value;
  }

  @Nullable
  public String notes() {
    return this.notes.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        writer.writeInt("epochValue", epochValue);
        writer.writeString("profileId", profileId);
        writer.writeString("type", type);
        // An undefined field is left out of the request, whereas a setter called with null still
        // sends an explicit null.
        if (texture.defined) {
          writer.writeString("texture", texture.value);
        }
        if (colour.defined) {
          writer.writeString("colour", colour.value);
        }
        if (notes.defined) {
          writer.writeString("notes", notes.value);
        }
      }
    };
  }

  public static final class Builder {
    /**
     * Stays 0 unless epochValue is called, because build does not check it.
     */
    private int epochValue;

    @Nonnull
    private String profileId;

    @Nonnull
    private String type;

    private Input<String> texture = Input.absent();

    private Input<String> colour = Input.absent();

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

    public Builder type(@Nonnull String type) {
      this.type = type;
      return this;
    }

    public Builder texture(@Nullable String texture) {
      // fromNullable marks the value as defined even when it is null, so texture(null) sends null
      // rather than leaving the field out.
      this.texture = Input.fromNullable(texture);
      return this;
    }

    public Builder colour(@Nullable String colour) {
      this.colour = Input.fromNullable(colour);
      return this;
    }

    public Builder notes(@Nullable String notes) {
      this.notes = Input.fromNullable(notes);
      return this;
    }

    /**
     * Throws when profileId or type was never set or was set to null. texture, colour and notes
     * stay absent unless their setters ran.
     */
    public CreateNorleRaNappyInput build() {
      Utils.checkNotNull(profileId, "profileId == null");
      Utils.checkNotNull(type, "type == null");
      return new CreateNorleRaNappyInput(epochValue, profileId, type, texture, colour, notes);
    }
  }
}
