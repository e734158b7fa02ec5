package org.ralberex.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * Named option lists, each value to label in order, set in the Spring context.
 */
public class Select {
	Map<String, Map<String, String>> selects = new HashMap<String, Map<String, String>>();

	public void setSelects(Map<String, Map<String, String>> selects) {
		// Replaces every list at once.
		this.selects = selects;
	}

	public Map<String, String> select(String key) {
		return selects.get(key);
	}

	/**
	 * The label of value, compared as text, in the list named key.
	 */
	public String map(String key, Object value) {
		Map<String, String> select = select(key);
		// Matches on the string form, so 1 and "1" find the same label. A null value becomes
		// "null".
		return select == null ? null : select.get(String.valueOf(value));
	}
}
