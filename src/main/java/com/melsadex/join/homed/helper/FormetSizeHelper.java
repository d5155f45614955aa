/*
 * Formats a byte count with two decimals and a unit picked in steps of 1024.
 */
package com.melsadex.join.homed.helper;

import java.text.DecimalFormat;

public class FormetSizeHelper {
	private static final DecimalFormat DF = new DecimalFormat("0.00");

	/** 文件大小: 字节数写成 B、KB、MB 或 GB */
	public static String FormetFileSize(long size) {
		return FormetFileSizeofDouble(size);
	}

	public static String FormetFileSizeofDouble(double size) {
		if (size < 1024) {
			return DF.format(size) + "B";
		} else if (size < 1024 * 1024) {
			return DF.format(size / 1024) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			// Example: 1572864 bytes is below 1024³, so it prints 1572864 / 1048576 = "1.50MB".
			return DF.format(size / (1024 * 1024)) + "MB";
		}
		return DF.format(size / (1024 * 1024 * 1024)) + "GB";
	}
}
