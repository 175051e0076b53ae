/*
 * Gson fills a cash report from the JSON keys named in each SerializedName, and the getters give
 * the values back read-only. Most money figures stay text. Draws and winners are JSON numbers, and
 * the sign of the balance comes as its own flag. The nested Operations type holds one row of the
 * operations list. It can be written to a Parcel and rebuilt from it, so the list can pass between
 * screens. Its writer and its Parcel constructor must handle the five strings in the same order.
 */
package com.veldevel.royalbingo.royalcashier.model.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Cash report. Money values arrive already formatted as text and are shown as received.
 */
public class ReportResponse {

    @SerializedName("balance")
    private String balance;

    /**
     * The sign is sent as its own flag, so the formatted balance text never has to be parsed to
     * tell a negative cash balance.
     */
    @SerializedName("balance_negative")
    private boolean balanceNegative;

    @SerializedName("commission")
    private String commission;

    @SerializedName("commission_percentage")
    private String commissionPercentage;

    /**
     * This is a plain count, unlike the money fields. When the key is absent, Gson leaves it at 0.
     */
    @SerializedName("draws")
    private int draws;

    @SerializedName("sells")
    private String sells;

    @SerializedName("sells_sum")
    private String sellsSum;

    @SerializedName("last_close")
    private String lastClose;

    /**
     * This is also a count, and it stays 0 when the key is absent.
     */
    @SerializedName("winners")
    private int winners;

    @SerializedName("total_prize")
    private String totalPrize;

    /**
     * This stays null when the key is absent and is empty for "operations":[]. Callers should
     * handle both cases.
     */
    @SerializedName("operations")
    private List<Operations> operations;

    public String getBalance() {
        return balance;
    }

    public boolean isBalanceNegative() {
        return balanceNegative;
    }

    public String getCommission() {
        return commission;
    }

    public String getCommissionPercentage() {
        return commissionPercentage;
    }

    public int getDraws() {
        return draws;
    }

    public String getSells() {
        return sells;
    }

    public String getSellsSum() {
        return sellsSum;
    }

    public String getLastClose() {
        return lastClose;
    }

    public int getWinners() {
        return winners;
    }

    public String getTotalPrize() {
        return totalPrize;
    }

    public List<Operations> getOperations() {
        return operations;
    }

    /**
     * One cash operation: "FC" for a cash fund, anything else for a closing. Parcelable so the
     * list can be handed to OperationsActivity.
     */
    public static class Operations implements Parcelable {

        @SerializedName("datetime")
        private String datetime;

        @SerializedName("value")
        private String value;

        @SerializedName("sells")
        private String sells;

        @SerializedName("commission")
        private String commission;

        @SerializedName("operation")
        private String operation;

        /**
         * This constructor reads the fields in exactly the order writeToParcel writes them. If the
         * order changes on one side only, values land in the wrong fields, for example the value
         * would end up in datetime.
         */
        protected Operations(Parcel in) {
            datetime = in.readString();
            value = in.readString();
            sells = in.readString();
            commission = in.readString();
            operation = in.readString();
        }

        /**
         * Android rebuilds Parcelable objects through this static CREATOR. Without it, an
         * Operations list cannot be read back from an Intent.
         */
        public static final Creator<Operations> CREATOR = new Creator<Operations>() {
            @Override
            public Operations createFromParcel(Parcel in) {
                return new Operations(in);
            }

            @Override
            public Operations[] newArray(int size) {
                return new Operations[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(datetime);
            dest.writeString(value);
            dest.writeString(sells);
            dest.writeString(commission);
            dest.writeString(operation);
        }

        /**
         * The value 0 means the parcel holds no file descriptors, only five strings.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        public String getDatetime() {
            return datetime;
        }

        public String getValue() {
            return value;
        }

        public String getSells() {
            return sells;
        }

        public String getCommission() {
            return commission;
        }

        public String getOperation() {
            return operation;
        }
    }
}
