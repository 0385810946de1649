/*
 * Holds the game's app key, secret, channel, name and two flags, and carries them across
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must use the same field
 * order: four strings, then two ints.
 */
package com.priravan.sdk.middle.manage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CP的数据信息
 *
 */
public class CPInfo implements Parcelable {
    /**
     * Strings start empty and channel starts with a fixed name, so a field is null only if a
     * setter or a parcel puts null in.
     */
    private String appKey = "";
    private String secret = "";
    private String channel = "Anzhi";
    private String gameName = "";
    private boolean isRank;
    private boolean isAccount;

    public String getAppKey() {
        return appKey;
    }

    public String getSecret() {
        return secret;
    }

    public String getChannel() {
        return channel;
    }

    public String getGameName() {
        return gameName;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public boolean isRank() {
        return isRank;
    }

    public void setRank(boolean isRank) {
        this.isRank = isRank;
    }

    public boolean isAccount() {
        return isAccount;
    }

    public void setAccount(boolean isAccount) {
        this.isAccount = isAccount;
    }

    /**
     * 0 because no file descriptors are carried.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The four strings are written, then isRank and isAccount as ints.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appKey);
        dest.writeString(secret);
        dest.writeString(channel);
        dest.writeString(gameName);
        // Booleans are written as 1 or 0; the reader treats any non-zero int as true.
        dest.writeInt(isRank ? 1 : 0);
        dest.writeInt(isAccount ? 1 : 0);
    }

    public static final Parcelable.Creator<CPInfo> CREATOR = new Parcelable.Creator<CPInfo>() {
        public CPInfo createFromParcel(Parcel in) {
            CPInfo info = new CPInfo();
            // Fields are assigned directly in written order; changing the order on only one side
            // shifts every later field.
            info.appKey = in.readString();
            info.secret = in.readString();
            info.channel = in.readString();
            info.gameName = in.readString();
            info.isRank = in.readInt() != 0;
            info.isAccount = in.readInt() != 0;
            return info;
        }

        public CPInfo[] newArray(int size) {
            return new CPInfo[size];
        }
    };

    @Override
    public String toString() {
        return "CPInfo [appKey=" + appKey + ", secret=" + secret + ", channel="
                + channel + ", gameName=" + gameName + ", openOfficialLogin=" + "]";
    }
}
