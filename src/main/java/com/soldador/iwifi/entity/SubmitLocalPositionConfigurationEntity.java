/*
 * Holds a start time, an end time and a submit interval, read either from JSON or from a compact
 * "&&"-joined string. ObjectFromString reads that string form and toCustomizedString writes it
 * back in the same field order, so a string written by one can be read by the other.
 */
package com.soldador.iwifi.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SubmitLocalPositionConfigurationEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	@JSONField(name = "start_time")
	public long startTime = 0;
	@JSONField(name = "end_time")
	public long endTime = 0;
	@JSONField(name = "interval")
	public long submitInterval = 0;
	@Override
	public String toString() {
		return "SubmitLocalPositionConfigurationEntity [startTime=" + startTime
				+ ", endTime=" + endTime + ", submitInterval=" + submitInterval
				+ "]";
	}
	/**从配置字符串解析成Object
	 * 
	 * @param str
	 * 		排列顺序是 startTime&&endTime&&submitInterval
	 * @return SubmitLocalPositionConfigurationEntity 
	 * **/
	public static SubmitLocalPositionConfigurationEntity ObjectFromString(String str){
		SubmitLocalPositionConfigurationEntity submitLocalPositionConfigurationEntity = null;
		if(!TextUtils.isEmpty(str)){
			String [] attrs = str.split("&&");
			// Fewer than three parts give null. Parts after the third are ignored, so "1&&2&&3&&4"
			// still parses as start 1, end 2 and interval 3.
			if(attrs != null && attrs.length > 2){
				submitLocalPositionConfigurationEntity = new SubmitLocalPositionConfigurationEntity();
				try {
					submitLocalPositionConfigurationEntity.startTime = Long.parseLong(attrs[0]);
					submitLocalPositionConfigurationEntity.endTime = Long.parseLong(attrs[1]);
					submitLocalPositionConfigurationEntity.submitInterval = Long.parseLong(attrs[2]);
				} catch (NumberFormatException e) {
					// A part that is not a whole number throws the object away instead of
					// returning it half filled. So the caller gets null for a null, empty, short
					// or malformed string alike.
					submitLocalPositionConfigurationEntity = null;
				}
			}
		}
		return submitLocalPositionConfigurationEntity;
	}
	/**
	 * 将Object转化为配置字符串
	 * 排列顺序是 startTime&&endTime&&submitInterval
	 * @return String
	 * **/
	public String toCustomizedString() {
		
		// Writes the fields in the order ObjectFromString reads them; for example, startTime 0,
		// endTime 10 and interval 5 give "0&&10&&5".
		return startTime+"&&"+endTime+"&&"+submitInterval;
		
	}
	
	
}
