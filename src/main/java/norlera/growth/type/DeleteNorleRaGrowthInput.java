/*
 * Carries the key of a growth record to delete: an int epochValue and a profileId. It is built
 * through builder() and written by marshaller() as two GraphQL input fields, both always present.
 */
package norlera.growth.type;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;

public final class DeleteNorleRaGrowthInput implements InputType {
  private final int epochValue;

  private final @Nonnull String profileId;

  DeleteNorleRaGrowthInput(int epochValue, @Nonnull String profileId) {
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
        writer.writeInt("epochValue", epochValue);
        writer.writeString("profileId", profileId);
      }
    };
  }

  public static final class Builder {
    /**
     * Defaults to 0 when never set; build() checks only profileId, so an unset epochValue is sent
     * as 0.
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

    public DeleteNorleRaGrowthInput build() {
      // Rejects a missing profileId by throwing before the instance is created; the constructor
      // itself does no check.
      Utils.checkNotNull(profileId, "profileId == null");
      return new DeleteNorleRaGrowthInput(epochValue, profileId);
    }
  }
}
