/*
 * Holds a profile and a sleep-date range for a list query and writes them out as GraphQL input
 * variables. Builder.build() requires a non-null profileId and then calls the package-private
 * constructor. The two date bounds are plain ints that default to 0 when unset, and nothing here
 * checks that fromSleepDate is not after toSleepDate. scanIndexForward is wrapped in Input so the
 * marshaller can omit it unless its setter was called.
 */
package norlera.sleepdata.type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.InputType;
import static com.apollographql.apollo.api.internal.Utils.checkNotNull;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Input fields for filtering SleepData when querying by sleep date.
 */
public final class ListNorleRaSleepDataInputWithDate implements InputType {
  private final int fromSleepDate;

  private final @Nonnull String profileId;

  private final int toSleepDate;

  /**
   * Optional flag. Its accessor returns null both when the flag was never set and when null was
   * set explicitly.
   */
  private final Input<Boolean> scanIndexForward;

  ListNorleRaSleepDataInputWithDate(int fromSleepDate, @Nonnull String profileId,
      int toSleepDate, Input<Boolean> scanIndexForward) {
    this.fromSleepDate = fromSleepDate;
    this.profileId = profileId;
    this.toSleepDate = toSleepDate;
    this.scanIndexForward = scanIndexForward;
  }

  public int fromSleepDate() {
    return this.fromSleepDate;
  }

  public @Nonnull String profileId() {
    return this.profileId;
  }

  public int toSleepDate() {
    return this.toSleepDate;
  }

  public @Nullable Boolean scanIndexForward() {
    return this.scanIndexForward.value;
  }

  @Override
  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        writer.writeInt("fromSleepDate", fromSleepDate);
        writer.writeString("profileId", profileId);
        writer.writeInt("toSleepDate", toSleepDate);
        // Omitted when absent. Once the flag is set through the builder, even a null value is
        // written.
        if (scanIndexForward.defined) {
          writer.writeBoolean("scanIndexForward", scanIndexForward.value);
        }
      }
    };
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private int fromSleepDate;

    private @Nonnull String profileId;

    private int toSleepDate;

    /**
     * Absent by default, so a query built without calling scanIndexForward(Boolean) sends no such
     * field.
     */
    private Input<Boolean> scanIndexForward = Input.absent();

    Builder() {
    }

    public Builder fromSleepDate(int fromSleepDate) {
      this.fromSleepDate = fromSleepDate;
      return this;
    }

    public Builder profileId(@Nonnull String profileId) {
      this.profileId = profileId;
      return this;
    }

    public Builder toSleepDate(int toSleepDate) {
      this.toSleepDate = toSleepDate;
      return this;
    }

    public Builder scanIndexForward(@Nullable Boolean scanIndexForward) {
      this.scanIndexForward = Input.fromNullable(scanIndexForward);
      return this;
    }

    public ListNorleRaSleepDataInputWithDate build() {
      // This is the only check: both date bounds are accepted as they are, including their default
      // of 0.
      checkNotNull(profileId, "profileId == null");
      return new ListNorleRaSleepDataInputWithDate(fromSleepDate, profileId, toSleepDate, scanIndexForward);
    }
  }
}
