/*
 * Describes a request to list one profile's records between two epoch values, and writes it as
 * GraphQL input fields. A Builder gathers the two bounds, the profile and an optional scan
 * direction, and build checks only profileId. marshaller always writes the three required fields,
 * but writes scanIndexForward only when its setter was called.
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

public final class ListNorleRaNappiesInputWithDate implements InputType {
  private final int fromEpochValue;

  @Nonnull
  private final String profileId;

  private final int toEpochValue;

  /**
   * Absent by default, so this field is left out of the request unless scanIndexForward was called
   * on the builder.
   */
  private final Input<Boolean> scanIndexForward;

  ListNorleRaNappiesInputWithDate(int fromEpochValue, @Nonnull String profileId, int toEpochValue,
      Input<Boolean> scanIndexForward) {
    this.fromEpochValue = fromEpochValue;
    this.profileId = profileId;
    this.toEpochValue = toEpochValue;
    this.scanIndexForward = scanIndexForward;
  }

  public int fromEpochValue() {
    return this.fromEpochValue;
  }

  @Nonnull
  public String profileId() {
    return this.profileId;
  }

  public int toEpochValue() {
    return this.toEpochValue;
  }

  /**
   * Returns null both when the direction was never set and when it was set to null.
   */
  @Nullable
  public Boolean scanIndexForward() {
    return this.scanIndexForward.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      public void marshal(InputFieldWriter writer) throws IOException {
        writer.writeInt("fromEpochValue", fromEpochValue);
        writer.writeString("profileId", profileId);
        writer.writeInt("toEpochValue", toEpochValue);
        // Calling the setter with null still counts as defined and writes an explicit null. Only a
        // builder whose setter was never called omits the field.
        if (scanIndexForward.defined) {
          writer.writeBoolean("scanIndexForward", scanIndexForward.value);
        }
      }
    };
  }

  public static final class Builder {
    private int fromEpochValue;

    @Nonnull
    private String profileId;

    private int toEpochValue;

    private Input<Boolean> scanIndexForward = Input.absent();

    Builder() {
    }

    public Builder fromEpochValue(int fromEpochValue) {
      this.fromEpochValue = fromEpochValue;
      return this;
    }

    public Builder profileId(@Nonnull String profileId) {
      this.profileId = profileId;
      return this;
    }

    public Builder toEpochValue(int toEpochValue) {
      this.toEpochValue = toEpochValue;
      return this;
    }

    public Builder scanIndexForward(@Nullable Boolean scanIndexForward) {
      this.scanIndexForward = Input.fromNullable(scanIndexForward);
      return this;
    }

    /**
     * build does not compare the two bounds, and a bound that was never set stays 0. For example,
     * a builder given only toEpochValue(500) sends fromEpochValue 0 and toEpochValue 500.
     */
    public ListNorleRaNappiesInputWithDate build() {
      Utils.checkNotNull(profileId, "profileId == null");
      return new ListNorleRaNappiesInputWithDate(fromEpochValue, profileId, toEpochValue, scanIndexForward);
    }
  }
}
