/*
 * Converts an object into a map from string keys to string values.
 */
package pelmelin.core.model;

import java.util.Map;

public interface IStringMappable {
	public Map<String, String> toMap();	
}
