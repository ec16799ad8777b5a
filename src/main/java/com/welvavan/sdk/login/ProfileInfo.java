/*
 * Holds a user's profile: numeric id, email, phone, avatar and its fid, nickname, and two integer
 * flags for email and phone verification. It can be passed between Android components through a
 * Parcel. writeToParcel writes the fields and the Parcel constructor reads them back, and the
 * CREATOR field lets the framework rebuild instances and arrays.
 */
package com.welvavan.sdk.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.module.BaseInfo;

public class ProfileInfo extends BaseInfo implements Parcelable {

	public long id; // uid
	public String email;// 邮箱
	public String phone;// 手机
	public String avatar;// 头像
	public String avatarFid;// 头像fid
	public String nickname;// 昵称
	public int emailVerified; // 邮箱是否被绑定
	public int phoneVerified; // 手机号是否被验证

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
	 * only one side shifts every later read onto the wrong value.
	 */
	public ProfileInfo(Parcel in) {
		this.id = in.readLong();
		this.email = in.readString();
		this.phone = in.readString();
		this.avatar = in.readString();
		this.avatarFid = in.readString();
		this.nickname = in.readString();
		this.emailVerified = in.readInt();
		this.phoneVerified = in.readInt();
	}

	/**
	 * Returns 0 because the parcel carries only primitives and strings, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeString(avatar);
		dest.writeString(avatarFid);
		dest.writeString(nickname);
		dest.writeInt(emailVerified);
		dest.writeInt(phoneVerified);
	}

	public static final Parcelable.Creator<ProfileInfo> CREATOR = new Parcelable.Creator<ProfileInfo>() {

		@Override
		public ProfileInfo createFromParcel(Parcel source) {
			return new ProfileInfo(source);
		}

		@Override
		public ProfileInfo[] newArray(int size) {
			return new ProfileInfo[size];
		}
	};

}
