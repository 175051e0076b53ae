/*
 * Describes an update check, a target plus the current version, the latter serialized as
 * current_version, e.g. {"target":"t","current_version":"1.0"}.
 */
package com.veldevel.royalbingo.royalcashier.model.api.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class UpdateRequest {
    @SerializedName("target")
    private String target;

    @SerializedName("current_version")
    private String version;

    public UpdateRequest(String target, String version) {
        this.target = target;
        this.version = version;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
