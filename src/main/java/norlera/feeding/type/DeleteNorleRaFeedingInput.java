/*
 * Input object for a feeding delete request, carrying epochValue and profileId, built through
 * Builder and written out by marshaller. Both fields are always written, and build() rejects a
 * null profileId.
 */
package norlera.feeding.type;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;

public final class DeleteNorleRaFeedingInput implements InputType {
  private final int epochValue;

  private final @Nonnull String profileId;

  /**
   * Package-private, so instances come from Builder.build(), which checks profileId first.
   */
  DeleteNorleRaFeedingInput(int epochValue, @Nonnull String profileId) {
    this.epochValue = epochValue;
    this.profileId = profileId;
  }

  public int epochValue() {
    return this.epochValue;
  }

  public @Nonnull String profileId() {
    return this.profileId;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // No optional fields, so both values are sent on every call.
        writer.writeInt("epochValue", epochValue);
        writer.writeString("profileId", profileId);
      }
    };
  }

  public static final class Builder {
    /**
     * Left at 0 if epochValue() is never called; build() does not check it.
     */
    private int epochValue;

    private @Nonnull String profileId;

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

    public DeleteNorleRaFeedingInput build() {
      // Fails with the named message when profileId was never set or was set to null.
      Utils.checkNotNull(profileId, "profileId == null");
      return new DeleteNorleRaFeedingInput(epochValue, profileId);
    }
  }
}
