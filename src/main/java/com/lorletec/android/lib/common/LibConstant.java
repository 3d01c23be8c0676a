/*
 * Selects the build's target server environment: an enum of three environments with display
 * labels, plus a constant fixed to RELEASE.
 */
package com.lorletec.android.lib.common;

public class LibConstant {
	public static enum UrlType {
		INTERNAL("内部测试版"),
		PRE_PUBLISH("预发布测试版"),
		RELEASE("正式版");
		
		private String displayName;
		UrlType(String displayName) {
			this.displayName = displayName;
		}
		
		public String getDisplayName() {
			return displayName;
		}
	}
	
	public static final UrlType urlType = UrlType.RELEASE;
}
