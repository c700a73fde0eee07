/*
 * Lets a host keep a list of integer upload progress epochs: setProgressEpoch appends one, and the
 * list itself can be read back or replaced whole.
 */
package com.jalbebex.norlera.image;

import java.util.List;

public interface ImageUploadProgressListener {
    void setProgressEpoch(int epoch);
    List<Integer> getProgressEpoch();
    void setProgressEpochList(List<Integer> progressEpochList);
}
