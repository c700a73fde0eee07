/*
 * Identifies one nappy record to delete by epochValue and profileId, and writes both as GraphQL
 * input fields. The Builder checks profileId when build is called, and marshaller always writes
 * both fields.
 */
package norlera.nappy.type;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;

public final class DeleteNorleRaNappyInput implements InputType {
  private final int epochValue;

  @Nonnull
  private final String profileId;

  /**
   * Nothing is null-checked here. The profileId check happens only in Builder.build.
   */
  DeleteNorleRaNappyInput(int epochValue, @Nonnull String profileId) {
    this.epochValue = epochValue;
    this.profileId = profileId;
  }

  public int epochValue() {
    return this.epochValue;
  }

  @Nonnull
  public String profileId() {
    return this.profileId;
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
      }
    };
  }

  public static final class Builder {
    private int epochValue;

    @Nonnull
    private String profileId;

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

    /**
     * Throws when profileId was never set or was set to null. epochValue is 0 if its setter was
     * never called.
     */
    public DeleteNorleRaNappyInput build() {
      Utils.checkNotNull(profileId, "profileId == null");
      return new DeleteNorleRaNappyInput(epochValue, profileId);
    }
  }
}
