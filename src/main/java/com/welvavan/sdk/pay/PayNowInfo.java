/*
 * Carries the parameters of a payment order between Android components as a Parcelable, and builds
 * the string to be signed from them. PayNowInfo holds one nested Params and parcels it whole with
 * writeParcelable and readParcelable, while Params writes its thirteen strings one after another.
 * getPreSignStr copies every Params field except mhtSignType and mhtSignature into a
 * PreSignMessageUtil and returns what that object generates.
 */
package com.welvavan.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.module.BaseInfo;
import com.bramelio.plugin.utils.PreSignMessageUtil;

public class PayNowInfo extends BaseInfo implements Parcelable
{
	public static class Params implements Parcelable
	{
		public String appId;
		public String mhtOrderNo;
		public String mhtOrderName;
		public String mhtOrderType;
		public String mhtCurrencyType;
		public String mhtOrderAmt;
		public String mhtOrderDetail;
		public String mhtOrderStartTime;
		public String notifyUrl;
		public String mhtCharset;
		public String payChannelType;
		public String mhtSignType;
		public String mhtSignature;
		
		/**
		 * Android calls createFromParcel to rebuild a Params and newArray to size typed arrays.
		 * The new array holds nulls until it is filled.
		 */
		public static final Creator<Params> CREATOR = new Creator<Params>()
        {
            @Override
            public Params createFromParcel(Parcel source)
            {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size)
            {
                return new Params[size];
            }
        };
        
        /**
         * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no
         * field names, so adding, removing or reordering a field in only one of the two methods
         * shifts every later value into the wrong field.
         */
        public Params(Parcel in)
        {
        	appId = in.readString();
        	mhtOrderNo = in.readString();
        	mhtOrderName = in.readString();
        	mhtOrderType = in.readString();
        	mhtCurrencyType = in.readString();
        	mhtOrderAmt = in.readString();
        	mhtOrderDetail = in.readString();
        	mhtOrderStartTime = in.readString();
        	notifyUrl = in.readString();
        	mhtCharset = in.readString();
        	payChannelType = in.readString();
        	mhtSignType = in.readString();
        	mhtSignature = in.readString();
        }

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeString(appId);
			dest.writeString(mhtOrderNo);
			dest.writeString(mhtOrderName);
			dest.writeString(mhtOrderType);
			dest.writeString(mhtCurrencyType);
			dest.writeString(mhtOrderAmt);
			dest.writeString(mhtOrderDetail);
			dest.writeString(mhtOrderStartTime);
			dest.writeString(notifyUrl);
			dest.writeString(mhtCharset);
			dest.writeString(payChannelType);
			dest.writeString(mhtSignType);
			dest.writeString(mhtSignature);
		}
	}

	public static final Creator<PayNowInfo> CREATOR = new Creator<PayNowInfo>()
    {
        @Override
        public PayNowInfo createFromParcel(Parcel source)
        {
            return new PayNowInfo(source);
        }

        @Override
        public PayNowInfo[] newArray(int size)
        {
            return new PayNowInfo[size];
        }
    };
    
    public Params params;

	public PayNowInfo(Parcel source)
	{
		// The Params class loader lets the nested object's CREATOR be found. This read must mirror
		// the single writeParcelable call in writeToParcel.
		params = source.readParcelable(Params.class.getClassLoader());
	}

	public String getPreSignStr()
	{
		// With no params there is nothing to sign, so null is returned. mhtSignType and
		// mhtSignature are not copied below, so the generated string does not depend on them.
		if(params == null) return null;
		PreSignMessageUtil m = new PreSignMessageUtil();
		m.appId = params.appId;
		m.mhtOrderNo = params.mhtOrderNo;
		m.mhtOrderName = params.mhtOrderName;
		m.mhtOrderType = params.mhtOrderType;
		m.mhtCurrencyType = params.mhtCurrencyType;
		m.mhtOrderAmt = params.mhtOrderAmt;
		m.mhtOrderDetail = params.mhtOrderDetail;
		m.mhtOrderStartTime = params.mhtOrderStartTime;
		m.notifyUrl = params.notifyUrl;
		m.mhtCharset = params.mhtCharset;
		m.payChannelType = params.payChannelType;
		return m.generatePreSignMessage();
	}

	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(params, 0);
	}
}
