/*
 * Carries the answer to a user-existence check, where "data" holds a bare boolean. If the key is
 * absent, the field keeps its default of false.
 */
package com.jalbebex.framework.service.cloudclient.user.pojo.response;

import com.google.gson.annotations.SerializedName;
import com.jalbebex.framework.networkinterface.v1.pojo.HubbleResponse;

public class UserExistResponse extends HubbleResponse {

    @SerializedName("data")
    boolean isExist;

    public boolean isExist() {
        return isExist;
    }

    public void setExist(boolean exist) {
        isExist = exist;
    }
}
