/*
 * Carries the two keys of a delete request and writes them out as GraphQL input variables.
 * Instances come only from Builder.build(), which rejects a null profileId. sleepDate has no check
 * and stays 0 if it is never set.
 */
package norlera.sleepdata.type;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;
import static com.apollographql.apollo.api.internal.Utils.checkNotNull;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Parameters needed to delete a specific sleep entry 
 */
public final class DeleteNorleRaSleepDataInput implements InputType {
  private final @Nonnull String profileId;

  private final int sleepDate;

  DeleteNorleRaSleepDataInput(@Nonnull String profileId, int sleepDate) {
    this.profileId = profileId;
    this.sleepDate = sleepDate;
  }

  public @Nonnull String profileId() {
    return this.profileId;
  }

  public int sleepDate() {
    return this.sleepDate;
  }

  @Override
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        // Both keys are written every time; there are no optional fields to skip.
        writer.writeString("profileId", profileId);
        writer.writeInt("sleepDate", sleepDate);
      }
    };
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private @Nonnull String profileId;

    private int sleepDate;

    Builder() {
    }

    public Builder profileId(@Nonnull String profileId) {
      this.profileId = profileId;
      return this;
    }

    public Builder sleepDate(int sleepDate) {
      this.sleepDate = sleepDate;
      return this;
    }

    /**
     * checkNotNull throws a NullPointerException carrying this message when profileId was never
     * set or was set to null.
     */
    public DeleteNorleRaSleepDataInput build() {
      checkNotNull(profileId, "profileId == null");
      return new DeleteNorleRaSleepDataInput(profileId, sleepDate);
    }
  }
}
