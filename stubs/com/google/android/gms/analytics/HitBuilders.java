/*
 * Stand-in for the Google Analytics service's hit builders, which can't be had here: each builds
 * the hit's fields, in the order given, from what it is told.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds each hit as an ordered map under plain keys such as hit, category, action and value,
 * unlike the Google Analytics SDK, whose builders use its parameter keys such as &t, &ec and &ea.
 */
public class HitBuilders {

	protected static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> fields = new LinkedHashMap<String, String>();

		HitBuilder(String type) {
			fields.put("hit", type);
		}

		@SuppressWarnings("unchecked")
		T set(String key, Object value) {
			fields.put(key, String.valueOf(value));
			return (T) this;
		}

		public Map<String, String> build() {
			return new LinkedHashMap<String, String>(fields);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			return set("category", category);
		}

		public EventBuilder setAction(String action) {
			return set("action", action);
		}

		public EventBuilder setLabel(String label) {
			return set("label", label);
		}

		public EventBuilder setValue(long value) {
			return set("value", value);
		}
	}

	public static class TimingBuilder extends HitBuilder<TimingBuilder> {
		public TimingBuilder() {
			super("timing");
		}

		public TimingBuilder(String category, String variable, long value) {
			this();
			setCategory(category).setVariable(variable).setValue(value);
		}

		public TimingBuilder setCategory(String category) {
			return set("category", category);
		}

		public TimingBuilder setVariable(String variable) {
			return set("variable", variable);
		}

		public TimingBuilder setValue(long value) {
			return set("value", value);
		}

		public TimingBuilder setLabel(String label) {
			return set("label", label);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			super("appview");
		}
	}
}
