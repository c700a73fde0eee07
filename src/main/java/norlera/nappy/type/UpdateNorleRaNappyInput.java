/*
 * Carries a change to one nappy record, keyed by epochValue and profileId, and writes it as
 * GraphQL input fields. Unlike creation, type is optional here. Each of type, texture, colour and
 * notes is written only when its builder setter was called, so a request can carry just one of
 * them. build checks only profileId.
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

public final class UpdateNorleRaNappyInput implements InputType {
  private final int epochValue;

  @Nonnull
  private final String profileId;

  /**
   * Each wrapper has three states: never set, where the field is omitted; set to null, where it is
   * defined and an explicit null is written; and set to a value.
   */
  private final Input<String> type;

  private final Input<String> texture;

  private final Input<String> colour;

  private final Input<String> notes;

  /**
   * No null checks happen here. Builder.build is the only place profileId is checked.
   */
  UpdateNorleRaNappyInput(int epochValue, @Nonnull String profileId, Input<String> type,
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

  /**
   * This getter cannot tell a type that was never set from one set to null, because both return
   * null.
   */
  @Nullable
  public String type() {
    return this.type.value;
  }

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
        // For example, a builder given only epochValue, profileId and colour("red") writes
        // epochValue, profileId and colour, and none of type, texture or notes.
        if (type.defined) {
          writer.writeString("type", type.value);
        }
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
    private int epochValue;

    @Nonnull
    private String profileId;

    private Input<String> type = Input.absent();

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

    public Builder type(@Nullable String type) {
      this.type = Input.fromNullable(type);
      return this;
    }

    public Builder texture(@Nullable String texture) {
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
     * Throws when profileId was never set or was set to null. epochValue defaults to 0, and the
     * four optional fields stay absent unless their setters were called.
     */
    public UpdateNorleRaNappyInput build() {
      Utils.checkNotNull(profileId, "profileId == null");
      return new UpdateNorleRaNappyInput(epochValue, profileId, type, texture, colour, notes);
    }
  }
}
