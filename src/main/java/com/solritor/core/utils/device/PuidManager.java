/*
 * Supplies a 16-character device identifier that is generated once, stored in private
 * SharedPreferences and kept in a static field for later calls. getPuid checks the in-memory value
 * first, then the stored one. Only when both are missing does it create a new one from a random
 * UUID.
 */
package com.solritor.core.utils.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.StringUtils;
import com.solritor.core.utils.encrypt.FileDigest;

import java.util.UUID;

public class PuidManager {

	private static String cachedPuid = null;
	private static final String PREF_FILE = "";
	private static final String PREF_KEY = ".freg.rfewty";

	/**
	 * 获取设备puid,生成规则：16位随机字符串(内部缓存)
	 */
	public static String getPuid(Context context) {
		DebugLog.debug("getPuid0: " + cachedPuid);
		if (null != cachedPuid) {
			// 如果存在直接返回
			return cachedPuid;
		}
		// 从pref文件中获取
		cachedPuid = getPref(context, PREF_KEY, PREF_FILE);
		// 为空需要重新生成puid
		if (StringUtils.isEmpty(cachedPuid)) {
			// Removing the dashes leaves the UUID's 32 hex characters, which are padded with zeros
			// before digesting.
			String puid = UUID.randomUUID().toString();
			puid = puid.replace("-", "");
			String paddedPuid = puid + "00000000000000000000000000000000000000000000000000000000";
			String mdPuid = FileDigest.digest(paddedPuid);
			// The digest string must have at least 16 characters for this substring call to
			// succeed.
			mdPuid = mdPuid.substring(0, 16);
			cachedPuid = mdPuid;
		}

		// Every call that misses the in-memory cache writes back, including when the value was
		// just read from preferences.
		putPref(context, PREF_KEY, cachedPuid, PREF_FILE);
		DebugLog.debug("getPuid1: " + cachedPuid);
		return cachedPuid;
	}

	private static boolean putPref(final Context context, final String key, final String value,
			final String fileName) {
		boolean success = false;
		try {
			SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, value);
			// commit() writes synchronously, so the value is stored before getPuid returns.
			editor.commit();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}

	private static String getPref(final Context context, final String key, final String fileName) {
		try {
			SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
			// A missing key reads as "", which getPuid's isEmpty check treats as absent and
			// regenerates.
			return pref.getString(key, "");
		} catch (Exception e) {
			DebugLog.error("", e);
		}
		return "";
	}

}
