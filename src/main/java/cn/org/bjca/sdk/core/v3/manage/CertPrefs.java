/*
 * Static store for SDK data in the "yiWangXinData" preferences file. init must run first, because
 * every read and write goes through the weakly held application context. Before init, or after
 * that context is collected, writes are dropped and reads return their defaults: false, -1, or the
 * decrypted empty string. Strings are encrypted with RSAUtil on write and decrypted on read, while
 * the other types are stored as they are. init also copies entries from the older "ywqData" file
 * into this store once.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.org.bjca.sdk.core.utils.RSAUtil;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 用户信息的本地缓存
 */

public class CertPrefs {

	/**
	 * Only the first init stores a context. Later calls keep the first one even if they pass
	 * another.
	 */
	private static WeakReference<Context> appContext;

	public static void init(Context context) {
		if (appContext == null) {
			appContext = new WeakReference<>(context.getApplicationContext());
		}
		// Runs on every init, but returns at once once the hadCompatible341 flag is set.
		PrefsMigration.migrate();
	}

	private static SharedPreferences getUbiPrefs() {
		if (appContext != null && appContext.get() != null) {
			Context context = appContext.get().getApplicationContext();
			return context.getSharedPreferences("ywqData", Context.MODE_PRIVATE);
		}
		return null;
	}

	private static SharedPreferences getCertPrefs() {
		if (appContext != null && appContext.get() != null) {
			Context context = appContext.get().getApplicationContext();
			return context.getSharedPreferences("yiWangXinData", Context.MODE_PRIVATE);
		}
		return null;
	}

	/**
	 * A null value is skipped. A String goes through putString and is encrypted. Any type not
	 * listed is stored as unencrypted Gson JSON, so getString would pass it to decryptValue rather
	 * than return it as written.
	 */
	public static void putAny(String key, Object value) {
		SharedPreferences pref = getCertPrefs();
		if (value == null) {
			return;
		}
		if (value instanceof Boolean) {
			putBoolean(key, (Boolean) value);
		} else if (value instanceof String) {
			putString(key, (String) value);
		} else if (value instanceof Integer) {
			putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			putLong(key, (Long) value);
		} else if (value instanceof Float) {
			putFloat(key, (Float) value);
		} else {
			Gson gson = new Gson();
			String json = gson.toJson(value);
			if (pref != null) {
				Editor editor = pref.edit();
				editor.putString(key, json);
				editor.commit();
			}
		}
	}

	public static void putString(String key, String value) {
		SharedPreferences pref = getCertPrefs();
		if (pref != null) {
			Editor editor = pref.edit();
			editor.putString(key, encryptValue(value));
			editor.commit();
		}
	}

	public static String getString(String key) {
		SharedPreferences pref = getCertPrefs();
		// A missing key gives "", which is still passed through decryptValue.
		String value = pref == null ? "" : pref.getString(key, "");
		return decryptValue(value);
	}

	public static long getLong(String key) {
		SharedPreferences sp = getCertPrefs();
		if (sp == null) {
			return -1;
		}
		// -1 is returned both for a missing key and for a missing store.
		return sp.getLong(key, -1);
	}

	public static boolean getBoolean(String key) {
		SharedPreferences sp = getCertPrefs();
		if (sp == null) {
			return false;
		}
		return sp.getBoolean(key, false);
	}

	public static void putBoolean(String key, boolean value) {
		SharedPreferences pref = getCertPrefs();
		if (pref != null) {
			Editor editor = pref.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	public static void putInt(String key, int value) {
		SharedPreferences pref = getCertPrefs();
		if (pref != null) {
			Editor editor = pref.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}

	public static void putFloat(String key, float value) {
		SharedPreferences pref = getCertPrefs();
		if (pref != null) {
			Editor editor = pref.edit();
			editor.putFloat(key, value);
			editor.commit();
		}
	}

	public static void putLong(String key, long value) {
		SharedPreferences pref = getCertPrefs();
		if (pref != null) {
			Editor editor = pref.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}

	public static boolean removeKey(String key) {
		SharedPreferences pref = getCertPrefs();
		if (pref != null) {
			Editor editor = pref.edit();
			editor.remove(key);
			// Returns the result of the synchronous commit. It returns false when no store is
			// available.
			return editor.commit();
		}
		return false;
	}

	public static void clearAll() {
		SharedPreferences pref = getCertPrefs();
		if(pref != null) {
			Editor ed = pref.edit();
			// This also removes the haveCert and hadCompatible341 flags. The next init then runs
			// the migration again over the already-cleared old file, which only sets the flag
			// again.
			ed.clear();
			ed.commit();
		}
	}

	public static String encryptValue(String value) {
		return RSAUtil.encode(value);
	}

	public static String decryptValue(String value) {
		return RSAUtil.decode(value);
	}

	/**
	 * 将旧缓存(ywqData)迁移到新缓存(yiWangXinData)，只执行一次
	 */
	static final class PrefsMigration {
		/**
		 * getCertPrefs and getUbiPrefs are dereferenced without a null check, so this relies on
		 * init having stored a live context first.
		 */
		static void migrate() {
			SharedPreferences certPrefs = getCertPrefs();
			if (certPrefs.getBoolean("hadCompatible341", false)) {
				return;
			}
			SharedPreferences oldPrefs = getUbiPrefs();
			Map<String, ?> maps = oldPrefs.getAll();
			for (Map.Entry<String, ?> entry : maps.entrySet()) {
				String key = entry.getKey();
				// Each value's runtime type picks the putAny branch. Old string values are
				// therefore encrypted on copy and can be read back with getString.
				CertPrefs.putAny(key, entry.getValue());
			}
			// The flag is written through putBoolean, so getBoolean reads it back as stored.
			putAny("hadCompatible341", true);
			// apply writes asynchronously, unlike the commit calls used everywhere else in this
			// store.
			oldPrefs.edit().clear().apply();
		}
	}
}
