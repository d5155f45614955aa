/*
 * Recursively sums file lengths under a path; a null or missing path and an unlistable directory
 * count as 0. The total is shown in KB, MB or GB with at most two decimals.
 */
package com.melsadex.join.homed.mobile.dezhou.update;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小: 一个目录下所有文件的字节数, 写成 KB、MB 或 GB (不足 1KB 为 "0KB")。
 */
public class CacheManager {

	public static String getCacheSize(File dir) {
		double kb = size(dir) / 1024.0;
		if (kb < 1) {
			return "0KB";
		} else if (kb < 1024) {
			return format(kb) + "KB";
		} else if (kb < 1024 * 1024) {
			return format(kb / 1024) + "MB";
		}
		return format(kb / (1024 * 1024)) + "GB";
	}

	private static long size(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += size(child);
			}
		}
		return total;
	}

	private static String format(double value) {
		// Rounds half-up to two places and drops trailing zeros: 1536 KB becomes 1.5MB, and 2048
		// KB becomes 2MB.
		return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
