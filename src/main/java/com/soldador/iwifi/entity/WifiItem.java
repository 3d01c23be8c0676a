/*
 * Represents one Wi-Fi network seen in a scan, optionally filled with merchant details from JSON,
 * and passes between Android components as a Parcelable. The scan constructor builds the item, and
 * update folds later results with the same SSID and security into it, keeping the strongest level
 * and joining BSSIDs with "&". compareTo orders items so that stronger signals come first, then by
 * SSID. writeToParcel and the parcel constructor must handle the same fields in the same order.
 * Fields such as bConnected, distance, isRouter, the category ids and the tag list are not carried
 * through a parcel.
 */
package com.soldador.iwifi.entity;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lorletec.android.lib.utils.StringUtils;
import com.alibaba.fastjson.annotation.JSONField;
import com.soldador.iwifi.util.WifiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class WifiItem implements Parcelable, Serializable, Comparable<Object> {
	
    /**
     * Android uses CREATOR to rebuild items from a parcel, and it hands each parcel to the private
     * parcel constructor.
     */
    public static final Parcelable.Creator<WifiItem> CREATOR = new Parcelable.Creator<WifiItem>() {

        public WifiItem createFromParcel(Parcel parcel) {
        	return new WifiItem(parcel);
        }

        public WifiItem[] newArray(int i) {
        	return new WifiItem[i];
        }
    };
    
    /**
	 * wifi加密类型
	 * **/
	public static final int SECURITY_NONE = 0;
	public static final int SECURITY_WEP = 1;
	public static final int SECURITY_PSK = 2;
	public static final int SECURITY_EAP = 3;
	
	private static final long serialVersionUID = 9008035979196069552L;
	
	@JSONField(name = "hotpotId")
    public int id;
	@JSONField(name = "SSID")
    public String ssid;
	@JSONField(name = "name")
    public String merchantName;
	@JSONField(name = "address")
    public String merchantAddress;
	@JSONField(name = "LocalMAC")
    public String mac;
	@JSONField(name = "thumb")
    public String merchantThumbPath;
	
    /**
     * Signal level as the scan reports it, in dBm; it starts at -1 until a scan result sets it.
     */
    public int mRssi;
    /**
     * Compared by value in update, so two results of one SSID merge only when both yield the same
     * security value.
     */
    public int security;
	@JSONField(name = "x")
    public String longtitude;
	@JSONField(name = "y")
    public String latitude;
	@JSONField(name = "hotpotType")
    public int nearbyHotpotType;
	@JSONField(name = "message")
    public String message;
	@JSONField(name = "WifiPortalUrl")
    public String wifiPortalUrl;
	@JSONField(name = "router")
    public boolean isRouter;
	@JSONField(name = "id")
    public String merchantId;
	@JSONField(name = "intro")
    public String merchantDesc;
	@JSONField(name = "intro")
    public String merchantIntro;
	@JSONField(name = "product_number")
    public int nProductNumber;
	@JSONField(name = "praise_number")
    public int nPraiseNumber;
	@JSONField(name = "collection_number")
	public int nCollectionCount;
	@JSONField(name = "has_promotion")
	public boolean hasPromotion;
	@JSONField(name = "promotion")
	public WifiMainpagePromotion promotion;
	@JSONField(name = "cat_id")
	public String categoryId;
	@JSONField(name = "cat_pid")
	public String categoryParentId;
    /**
     * Not written to the parcel, so a parceled copy always starts with false.
     */
    public boolean bConnected;
    @JSONField(name = "mac")
    public ArrayList<String> mechantMacList;
    @JSONField(name = "tag")
    public ArrayList<HashMap<String, String> > merchantTypeTags;
    /**
     * Like the screen positions below it, this is not parceled and resets to its default in a
     * parceled copy.
     */
    public double distance;
    public int screen_x_pos = 0;
	public int screen_y_pos = 0;

    /**
     * The SSID goes through StringUtils.normalize, the same form update compares against, so later
     * results for this network can match it.
     */
    public WifiItem(ScanResult scanresult) {
    	this.id = 0;
        this.mRssi = -1;
        this.security = 0;
        this.bConnected = false;
        this.distance = 0.0D;
        this.screen_x_pos = 0;
        this.screen_y_pos = 0;
        this.ssid = StringUtils.normalize(scanresult.SSID);
        this.mac = scanresult.BSSID;
        this.security = WifiUtils.getScanResultSecurity(scanresult);
        if (this.security == 0) {
			
		}
        this.mRssi = scanresult.level;
    }

    public WifiItem() {
    	this.id = 0;
        this.mRssi = -1;
        this.security = 0;
        this.bConnected = false;
        this.distance = 0.0D;
        this.screen_x_pos = 0;
        this.screen_y_pos = 0;
    }
    
    /**
     * Each field starts at its default first, so fields absent from the parcel keep that default.
     * The reads must follow writeToParcel exactly; if one side changes alone, every later field is
     * read from the wrong position.
     */
    private WifiItem(Parcel parcel) {
    	this.id = 0;
        this.mRssi = -1;
        this.security = 0;
        this.bConnected = false;
        this.distance = 0.0D;
        this.screen_x_pos = 0;
        this.screen_y_pos = 0;
        this.id = parcel.readInt();
        this.ssid = parcel.readString();
        this.mac = parcel.readString();
        this.mRssi = parcel.readInt();
        this.merchantName = parcel.readString();
        this.merchantAddress = parcel.readString();
        this.security = parcel.readInt();
        this.longtitude = parcel.readString();
        this.latitude = parcel.readString();
        this.nearbyHotpotType = parcel.readInt();
        this.wifiPortalUrl = parcel.readString();
        this.message = parcel.readString();
        this.merchantId = parcel.readString();
        this.merchantThumbPath = parcel.readString();
        this.merchantDesc = parcel.readString();
        this.hasPromotion = (parcel.readInt() == 1);
        this.mechantMacList = (ArrayList<String>)parcel.readSerializable();
        nCollectionCount = parcel.readInt();
        nPraiseNumber = parcel.readInt();
        nProductNumber = parcel.readInt();
        promotion = (WifiMainpagePromotion)parcel.readSerializable();
    }

    /**
     * Returns false when the normalized SSID or the security differs, so the caller can keep the
     * result apart. For example, with mRssi -70 and mac "A", a result at -60 from "B" raises mRssi
     * to -60 and makes mac "B&A", while a weaker result gives "A&B".
     */
    public boolean update(ScanResult result) {
        if (this.ssid.equals(StringUtils.normalize(result.SSID))
				&& this.security == WifiUtils
						.getScanResultSecurity(result)) {

			boolean t;
			// t records whether the new result is stronger, which decides whether its BSSID goes
			// before or after the existing list.
			if (WifiManager.compareSignalLevel(result.level, mRssi) > 0) {
				mRssi = result.level;
				t = true;
			} else
				t = false;
			// An empty mac takes the new BSSID directly. An empty or "00:00:00:00:00:00" BSSID
			// leaves mac unchanged.
			if (TextUtils.isEmpty(this.mac)) {
				this.mac = result.BSSID;
			} else if (TextUtils.isEmpty(result.BSSID)
					|| "00:00:00:00:00:00".equals(result.BSSID)) {
			} else {
				// 信号更强的 BSSID 放在前面
				if (t)
					this.mac = result.BSSID + "&" + this.mac;
				else
					this.mac = this.mac + "&" + result.BSSID;
			}
			return true;
		} else
			return false;
    }

    /**
     * Negative means this item sorts first. Any object that is not a WifiItem gets 1, so this item
     * sorts after it.
     */
    public int compareTo(Object obj) {
        int i = 1;
        if (obj instanceof WifiItem) {
        	WifiItem wifiItem = (WifiItem) obj;
            // The XOR is negative only when the two levels differ in sign; for example, -60
            // against 5 returns -1 at once, putting this item first unless its level is
            // Integer.MAX_VALUE.
            if ((mRssi ^ wifiItem.mRssi) < 0) {
                if (mRssi != Integer.MAX_VALUE) {
                    return -1;
                } else {
                    return i;
                }
            } else {
                // compareSignalLevel(other, this) is negative when this item is stronger, so -60
                // sorts before -70. Equal levels fall back to the SSID, ignoring case.
                i = WifiManager.compareSignalLevel(wifiItem.mRssi, mRssi);
                if (i == 0) {
                    i = ssid.compareToIgnoreCase(wifiItem.ssid);
                }
                return i;
            }
        } else {
            return i;
        }

    }

    public int describeContents() {
        return 0;
    }

    /**
     * hasPromotion is written as 1 or 0 because the constructor reads it back as an int. The mac
     * list and the promotion go through Java serialization, so WifiMainpagePromotion must stay
     * Serializable.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(ssid);
        parcel.writeString(mac);
        parcel.writeInt(mRssi);
        parcel.writeString(merchantName);
        parcel.writeString(merchantAddress);
        parcel.writeInt(security);
        parcel.writeString(longtitude);
        parcel.writeString(latitude);
        parcel.writeInt(nearbyHotpotType);
        parcel.writeString(wifiPortalUrl);
        parcel.writeString(message);
        parcel.writeString(merchantId);
        parcel.writeString(merchantThumbPath);
        parcel.writeString(merchantDesc);
        parcel.writeInt(hasPromotion?1:0);
        parcel.writeSerializable(mechantMacList);
        parcel.writeInt(nCollectionCount);
        parcel.writeInt(nPraiseNumber);
        parcel.writeInt(nProductNumber);
        parcel.writeSerializable(promotion);
    }

    /**
     * Includes identity, location and merchant fields, but not the counters, the promotion or the
     * distance.
     */
    public String toString() {
        return (new StringBuilder()).append("WifiItem [id=").append(id).append(", ssid=").append(ssid).append(", mac=").append(mac).append(", mRssi=").
        		append(mRssi).append(", merchantName=").append(merchantName).append(", merchantAddress=").append(merchantAddress).
				append(", merchantThumbPath=").append(merchantThumbPath).append(", security=").append(security).append(", longtitude=").
				append(longtitude).append(", latitude=").append(latitude).append(", nearbyHotpotType=").append(nearbyHotpotType).
				append(", message=").append(message).append(", wifiPortalUrl=").append(wifiPortalUrl).append(", merchantId=").append(merchantId).
				append(", bConnected=").append(bConnected).append(", mechantMacList=").append(mechantMacList).append("]").
                append(",merchantDesc=").append(merchantDesc).toString();
    }


}
