/*
 * Wraps a report range string as {"range":...}.
 */
package com.veldevel.royalbingo.royalcashier.model.api.request;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ReportRequest {

    @SerializedName("range")
    private String rangeString;

    /**
     * A null range is stored as "", so the JSON always contains the range key: new
     * ReportRequest(null) yields {"range":""}.
     */
    public ReportRequest(String rangeString) {
        if (rangeString == null)
            this.rangeString = "";
        else
            this.rangeString = rangeString;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
