package com.priravan.sdk.middle.manage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Game credentials and settings, passed between components as a Parcelable.
 */
public class CPInfo implements Parcelable{
	String appKey = "";
	String secret = "";
	String channel = "Anzhi";
	String gameName="";
	/**
	 * rank and account are not written to the parcel, so a copy read back from a parcel always has
	 * both set to false.
	 */
	private boolean rank;

	private boolean account;
	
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
	
	public boolean isRank(){
		return this.rank;
	}
	
	public void setRank(boolean rank){
		this.rank = rank;
	}
	
	public boolean isAccount() {
		return account;
	}
	public void setAccount(boolean account) {
		this.account = account;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel. Any field added in
		// one place must be added in the same position in the other.
		dest.writeString(appKey);
		dest.writeString(secret);
		dest.writeString(channel);
		dest.writeString(gameName);
	}
	
	public static final Parcelable.Creator<CPInfo> CREATOR = new Parcelable.Creator<CPInfo>() {
		@Override
		public CPInfo createFromParcel(Parcel source) {
			CPInfo cp = new CPInfo();
			cp.appKey = source.readString();
			cp.secret = source.readString();
			cp.channel = source.readString();
			cp.gameName = source.readString();
			return cp;
		}
		@Override
		public CPInfo[] newArray(int size) {
			return new CPInfo[size];
		}
	};
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CPInfo [appKey=");
		builder.append(appKey);
		builder.append(", secret=");
		builder.append(secret);
		builder.append(", channel=");
		builder.append(channel);
		builder.append(", gameName=");
		builder.append(gameName);
		builder.append(", openOfficialLogin=");
		builder.append("]");
		return builder.toString();
	}

}
