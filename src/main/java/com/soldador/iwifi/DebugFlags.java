package com.soldador.iwifi;

/**
 * Debug标记
 */
public final class DebugFlags {
	/**
	 * 是否打印相关调试信息
	 */
	public static final boolean DEBUG = false;
}
