/*
 * Carries the two values of a delete request, epochValue and userId, and writes both as GraphQL
 * input fields. Builder collects them, and build rejects a null userId. epochValue has no such
 * check and stays 0 if never set.
 */
package norlera.pumping.type;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;

public final class DeleteNorleRaPumpingInput implements InputType {
  private final int epochValue;

  private final @Nonnull String userId;

  DeleteNorleRaPumpingInput(int epochValue, @Nonnull String userId) {
    this.epochValue = epochValue;
    this.userId = userId;
  }

  public int epochValue() {
    return this.epochValue;
  }

  public @Nonnull String userId() {
    return this.userId;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // Both fields are always written; neither one is optional here.
        writer.writeInt("epochValue", epochValue);
        writer.writeString("userId", userId);
      }
    };
  }

  public static final class Builder {
    private int epochValue;

    private @Nonnull String userId;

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

    public DeleteNorleRaPumpingInput build() {
      Utils.checkNotNull(userId, "userId == null");
      return new DeleteNorleRaPumpingInput(epochValue, userId);
    }
  }
}
