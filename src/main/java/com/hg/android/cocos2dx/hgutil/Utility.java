package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Reads the settings the game hands to a backend (backendData). Every key is optional: when it is
 * missing, or for numbers and booleans when its value can't be read, the default is returned.
 */
public class Utility {

	public static String getStringProperty(String key, HashMap<String, String> backendData, boolean optional, String defaultValue) {
		String value = backendData.get(key);
		return value != null ? value : defaultValue;
	}

	public static int getIntegerProperty(String key, HashMap<String, String> backendData, boolean optional, int defaultValue) {
		String value = backendData.get(key);
		try {
			return value != null ? Integer.parseInt(value.trim()) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static boolean getBooleanProperty(String key, HashMap<String, String> backendData, boolean optional, boolean defaultValue) {
		String value = backendData.get(key);
		if (value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false"))) {
			return Boolean.parseBoolean(value.trim());
		}
		return defaultValue;
	}
}
