package com.jalbebex.registration.interfaces;

/**
 * Told by ChangeNameTask whether the server took a camera's new name.
 */
public interface IChangeNameCallBack {
    void update_cam_success();

    void update_cam_failed();
}
