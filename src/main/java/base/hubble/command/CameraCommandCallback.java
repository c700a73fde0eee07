package base.hubble.command;

/** Told how a published camera command ended: the camera's reply, or a failure. */
public interface CameraCommandCallback {
    void onCommandSuccess(String response);

    void onCommandFailed();
}
