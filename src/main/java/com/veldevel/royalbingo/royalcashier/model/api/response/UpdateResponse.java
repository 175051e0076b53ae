/*
 * Gson maps the reply to an update check. It holds a status code, an outdated flag and an optional
 * nested block describing the package to fetch. UpdateData holds the download path, codename,
 * version and a size that is already formatted as text.
 */
package com.veldevel.royalbingo.royalcashier.model.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of an update check. When outdated, data describes the package to download.
 */
public class UpdateResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("outdated")
    private boolean outdated;

    /**
     * This is null when the reply has no data key. Callers should check isOutdated before reading
     * it.
     */
    @SerializedName("data")
    private UpdateData data;

    public int getStatus() {
        return status;
    }

    public boolean isOutdated() {
        return outdated;
    }

    public UpdateData getData() {
        return data;
    }

    public static class UpdateData {

        @SerializedName("path")
        private String path;

        @SerializedName("codename")
        private String codename;

        @SerializedName("version")
        private String version;

        /**
         * The size is kept as display text, not as a byte count.
         */
        @SerializedName("size_string")
        private String sizeString;

        public String getPath() {
            return path;
        }

        public String getCodename() {
            return codename;
        }

        public String getVersion() {
            return version;
        }

        public String getSizeString() {
            return sizeString;
        }
    }
}
