/*
 * Wraps one private SharedPreferences file, named after this class, with typed getters and setters
 * for session, sync, settings and credential values. initialize must run before any other method,
 * because every accessor uses the preferences field it assigns. All writes go through the put
 * helpers, which commit synchronously and throw a RuntimeException when the commit reports
 * failure. Dates are stored as epoch milliseconds. clear writes most session keys back to the
 * defaults their getters use.
 */
package ru.dallarex.nornikel;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Preferences {

	public static final String LAST_FRAG_CLASS 		= "lastFragClass";
	public static final String LAST_FRAG_ARGS		= "lastFragArgs";

	public static final String TASK_SYNC_DATE 		= "TASK_SYNC_DATE";
	public static final String USER_SYNC_DATE		= "USER_SYNC_DATE";

	public static final String LAST_INPUT_PIN_DATE	= "LAST_INPUT_PIN_DATE";

	public static final String USER_ID				= "USER_ID";
	public static final String COADJUTOR_ID			= "COADJUTOR_ID";
	public static final String SYNC_ENABLED 		= "SYNC_ENABLED";
	public static final String IS_NEED_FIRST_SYNC	= "IS_NEED_FIRST_SYNC";
	public static final String PIN 					= "PIN";
	public static final String SETTINGS_FREQUENCY 	= "SETTINGS_FREQUENCY";
	public static final String SETTINGS_GROUP 		= "SETTINGS_GROUP";
	public static final String SETTINGS_THEME 		= "SETTINGS_THEME";
	public static final String SETTINGS_ATTACHMENTS = "SETTINGS_ATTACHMENTS";
	public static final String IS_CAN_EXIT 			= "IS_CAN_EXIT";
	public static final String CREDENTIAL_TOKEN 	= "CREDENTIAL_TOKEN";
	public static final String CREDENTIAL_LOGIN_MD5 = "CREDENTIAL_LOGIN_MD5";
	public static final String LOGIN 				= "LOGIN";
	public static final String PSWD                 = "PSWD";
	public static final String USE_FINGERPRINT      = "USE_FINGERPRINT";

	private SharedPreferences preferences;
	
	public void initialize(Context context) {
		preferences = context.getSharedPreferences(Preferences.class.getName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * The qualifier is appended to the key, so each qualifier keeps a separate entry. For example,
	 * qualifier 2 uses the key lastFragClass2.
	 */
	public synchronized void setLastFragClass(String qualifiedClassName, int qualifier) {
		putString(LAST_FRAG_CLASS + qualifier, qualifiedClassName);
	}
	
	public synchronized String getLastFragClass(int qualifier) {
		return preferences.getString(LAST_FRAG_CLASS + qualifier, null);
	}

    /**
     * commit writes synchronously and returns false on failure. That failure is turned into an
     * exception, so a caller does not continue as if the value had been saved.
     */
    private void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        if ( ! editor.commit() ) {
            throw new RuntimeException("Updating preferences failed!");
        }
    }

    private void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        if ( ! editor.commit() ) {
            throw new RuntimeException("Updating preferences failed!");
        }
    }

    private void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        if ( ! editor.commit() ) {
            throw new RuntimeException("Updating preferences failed!");
        }
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        if ( ! editor.commit() ) {
            throw new RuntimeException("Updating preferences failed!");
        }
    }

    /**
     * Serializes the map as key:value; pairs in the map's iteration order. For example, a map with
     * id=5 becomes id:5;. A null map passes null to putString, which the editor treats as removing
     * the entry.
     */
    public void setLastFragArgs(Map<String, String> argsMap, int qualifier) {
		synchronized (this) {
			if(argsMap != null) {
				Set<String> keys = argsMap.keySet();
				StringBuilder sb = new StringBuilder();
				for(String key : keys) {
					sb.append(key).append(":").append(argsMap.get(key)).append(";");
				}			
				putString(LAST_FRAG_ARGS + qualifier, sb.toString());
			} else {
				putString(LAST_FRAG_ARGS + qualifier, null);				
			}
		}
	}
	
	/**
	 * Reverses setLastFragArgs by splitting on ';' and then on ':'. A piece without ':' maps its
	 * text to null, so "id:5;flag" gives id=5 and flag=null. Returns an empty map when nothing is
	 * stored.
	 */
	public Map<String, String> getLastFragArgs(int qualifier) {
		synchronized (this) {
			Map<String, String> argsMap = new HashMap<String, String>();			
			String argsStr = preferences.getString(LAST_FRAG_ARGS + qualifier, null);
			if(argsStr != null) {
				String[] keyValuePairsStr = argsStr.split(";");
				for(String keyValuePairStr : keyValuePairsStr) {
					String[] keyValuePair = keyValuePairStr.split(":");
					argsMap.put(keyValuePair[0], keyValuePair.length < 2 ? null : keyValuePair[1]);
				}
			}
			return argsMap;
		}
	}

    public void setTaskSyncDate(Date value) {
        putLong(TASK_SYNC_DATE, value.getTime());
    }
    /**
     * A stored 0, which is also the default, comes back as null meaning never set.
     */
    public Date getTaskSyncDate() {
        long time = preferences.getLong(TASK_SYNC_DATE, 0);
        return time == 0 ? null : new Date(time);
    }

    public void setUserSyncDate(Date value) {
        putLong(USER_SYNC_DATE, value.getTime());
    }
    /**
     * Unlike getTaskSyncDate, an unset value comes back as the epoch Date(0) rather than null.
     * getLastInputPinDate below behaves the same way.
     */
    public Date getUserSyncDate() {
        long time = preferences.getLong(USER_SYNC_DATE, 0);
        return new Date(time);
    }

    public void setLastInputPinDate(Date value) {
        putLong(LAST_INPUT_PIN_DATE, value.getTime());
    }
    public Date getLastInputPinDate() {
        long time = preferences.getLong(LAST_INPUT_PIN_DATE, 0);
        return new Date(time);
    }

    public void setUserId(long value) {
        putLong(USER_ID, value);
    }
    public long getUserId() {
        return preferences.getLong(USER_ID, 0L);
    }

    public void setCoadjutorId(long value) {
        putLong(COADJUTOR_ID, value);
    }
    /**
     * Defaults to -1 when unset, which is also the value clear writes back.
     */
    public long getCoadjutorId() {
        return preferences.getLong(COADJUTOR_ID, -1L);
    }

    /**
     * Only a positive stored user id counts as authorized. The default 0, which clear also writes,
     * makes this false.
     */
    public boolean isAuthorized() {
        return getUserId() > 0;
    }

    public void setSyncEnabled(boolean value) {
        putBoolean(SYNC_ENABLED, value);
    }
    public boolean isSyncEnabled() {
        return preferences.getBoolean(SYNC_ENABLED, true);
    }   // true - интепретация по умолчанию

    public boolean isNeedFirstSync() {
        return preferences.getBoolean(IS_NEED_FIRST_SYNC, true);
    }
    public void setNeedFirstSync(boolean value) {
        putBoolean(IS_NEED_FIRST_SYNC, value);
    }

	public void setPin(String value) {
        putString(PIN, value);
    }
	/**
	 * Returns "" when no PIN has been stored, and PinActivity treats "" as no PIN.
	 */
	public String getPin() {
        return preferences.getString(PIN, "");
    }

    public void setSettingsFrequency(int value) {
        // Если пользователь до этого не получал задачи, задаем дату для первой выборки.
        if (getSettingsFrequency() == 0 && value > 0) {
            // For example, changing from 0 to 15 first sets the task sync date to now and then
            // saves 15. Changing from 15 to 30 leaves the date as it was.
            setTaskSyncDate(new Date());
        }
        putInt(SETTINGS_FREQUENCY, value);
    }
    public int getSettingsFrequency() {
        return preferences.getInt(SETTINGS_FREQUENCY, 0);
    }

    public void setSettingsGroup(int value) {
        putInt(SETTINGS_GROUP, value);
    }
    public int getSettingsGroup() {
        return preferences.getInt(SETTINGS_GROUP, 0);
    }

    public void setSettingsTheme(int value) {
        putInt(SETTINGS_THEME, value);
    }
    /**
     * Defaults to 1, while the other settings values default to 0.
     */
    public int getSettingsTheme() {
        return preferences.getInt(SETTINGS_THEME, 1);
    }

    public void setSettingsAttachments(int value) {
        putInt(SETTINGS_ATTACHMENTS, value);
    }
    public int getSettingsAttachments() {
        return preferences.getInt(SETTINGS_ATTACHMENTS, 0);
    }

    public void setCanExit(boolean value) {
        putBoolean(IS_CAN_EXIT, value);
    }
    public boolean isCanExit() {
        return preferences.getBoolean(IS_CAN_EXIT, true);
    }       // true - интепретация по умолчанию

    public void setLoginMD5(String value) {
        putString(CREDENTIAL_LOGIN_MD5, value);
    }
    public String getLoginMD5() {
        return preferences.getString(CREDENTIAL_LOGIN_MD5, "");
    }

	public void setToken(String value) {
        putString(CREDENTIAL_TOKEN, value);
    }
	public String getToken() {
        return preferences.getString(CREDENTIAL_TOKEN, "");
    }

    public void setLogin(String value) {
        putString(LOGIN, value);
    }
    public String getLogin() {
        return preferences.getString(LOGIN, "");
    }

    public void setPswd(String value) {
        putString(PSWD, value);
    }
    public String getPswd() {
        return preferences.getString(PSWD, "");
    }

	/**
	 * Takes a boxed Boolean that is unboxed when passed to putBoolean, so a null argument throws
	 * NullPointerException.
	 */
	public void setUseFingerprint(Boolean value) {
		putBoolean(USE_FINGERPRINT, value);
	}
	public boolean getUseFingerprint() {
		return preferences.getBoolean(USE_FINGERPRINT, false);
	}

	/**
	 * Resets login, PIN, user, sync and fingerprint keys to their getter defaults. The token, the
	 * settings values, the exit flag and the fragment entries are left untouched. Each setter
	 * commits on its own, so a failure partway throws after the earlier keys have already been
	 * reset.
	 */
	public void clear() {
        setNeedFirstSync(true);
        setPin("");
        setUserId(0);
        setCoadjutorId(-1L);
        setTaskSyncDate(new Date(0));
        setUserSyncDate(new Date(0));
        setSyncEnabled(true);
        setLogin("");
        setPswd("");
        setLoginMD5("");
        setLastInputPinDate(new Date(0));
        setUseFingerprint(false);
	}	
}
