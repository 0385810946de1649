/*
 * Holds one plugin update reply from the server: download and delta URLs, sizes, version, MD5 and
 * flags, plus the client timestamp and a silent flag set on the client. It implements Parcelable
 * so PluginUpdate can put it in an Intent extra for AgencyActivity. writeToParcel and
 * createFromParcel must read and write the fields in exactly the same order and types, or the
 * fields on the receiving side are misread.
 */
package com.priravan.sdk.middle.update;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateInfo implements Parcelable{
	
	/**
	 * 应用升级服务器返回的更新信息
	 */
	private String mPkgName;			//当前apk更新包名
	private String downloadUrl;        //下载的url
	private String versionName;		//下载版本号
	private int versionCode;			//下载版本号
	private boolean forceUpdate;		//是否强制更新
	private boolean isDeltaUpdate;	//是否增量更新
	private String deltaUrl;           //增量url
	private long deltaSize;		//增量文件大小
	private long size;
	private String MD5;
	
	/**
	 * Must equal the timestamp sent with the request; checkPluginUpdate rejects the reply
	 * otherwise.
	 */
	private long mClientTimestamp;
	
	/**请求更新时传入的是否静默更新的标记*/
	private boolean isSilent = true;
	
	public String getDownUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String down_url) {
		this.downloadUrl = down_url;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getDeltaurl() {
		return deltaUrl;
	}
	public void setDeltaUrl(String add_url) {
		this.deltaUrl = add_url;
	}
	public long getDeltasize() {
		return deltaSize;
	}
	public void setDeltaSize(long add_size) {
		this.deltaSize = add_size;
	}
	public boolean isForceUpdate() {
		return forceUpdate;
	}
	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
	public boolean isDeltaUpdate() {
		return isDeltaUpdate;
	}
	public void setIsDeltaUpdate(boolean isAddUpdate) {
		this.isDeltaUpdate = isAddUpdate;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getMD5() {
		return MD5;
	}
	public void setMD5(String MD5) {
		this.MD5 = MD5;
	}
	public String getPkgName() {
		return mPkgName;
	}
	public void setPkgName(String pkgName) {
		mPkgName = pkgName;
	}
	
	public long getClientTimestamp() {
		return mClientTimestamp;
	}
	
	public void setClientTimestamp(long timestamp) {
		mClientTimestamp = timestamp;
	}
	
	public boolean isSilent() {
		return isSilent;
	}

	public void setSilent(boolean isSilent) {
		this.isSilent = isSilent;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here is the wire format that createFromParcel reads back.
		dest.writeString(mPkgName);
		dest.writeLong(deltaSize);
		dest.writeString(deltaUrl);
		dest.writeString(downloadUrl);
		// Booleans travel as one byte each, 1 or 0; the reader treats any byte other than 1 as
		// false.
		dest.writeByte((byte) (forceUpdate?1:0));
		dest.writeByte((byte) (isDeltaUpdate?1:0));
		dest.writeString(MD5);
		dest.writeLong(size);
		dest.writeInt(versionCode);
		dest.writeString(versionName);
		dest.writeLong(mClientTimestamp);
		dest.writeByte((byte) (isSilent?1:0));
	}
	
	/**
	 * Android looks up this static CREATOR field by name to rebuild the object from a parcel.
	 */
	public static final Parcelable.Creator<UpdateInfo> CREATOR = new Parcelable.Creator<UpdateInfo>() {

		@Override
		public UpdateInfo createFromParcel(Parcel in) {
			// isSilent defaults to true in the field initializer, but the value from the parcel
			// always overwrites it here.
			UpdateInfo info = new UpdateInfo();
			info.mPkgName = in.readString();
			info.deltaSize = in.readLong();
			info.deltaUrl = in.readString();
			info.downloadUrl = in.readString();
			info.forceUpdate = (in.readByte()==1);
			info.isDeltaUpdate = (in.readByte()==1);
			info.MD5 = in.readString();
			info.size = in.readLong();
			info.versionCode = in.readInt();
			info.versionName = in.readString();
			info.mClientTimestamp = in.readLong();
			info.isSilent = (in.readByte()==1);
			return info;
		}

		@Override
		public UpdateInfo[] newArray(int size) {
			// Returns an array of nulls of the requested length, as Parcelable array reads
			// require.
			return new UpdateInfo[size];
		}
	};
	
}
