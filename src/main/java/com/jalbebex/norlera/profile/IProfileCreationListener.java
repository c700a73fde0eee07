/*
 * Callback for the outcome of creating a profile: success with its id, or failure.
 */
package com.jalbebex.norlera.profile;

public interface IProfileCreationListener {

    void profileCreationSuccess(String profileId);

    void profileCreationFailure();

}
