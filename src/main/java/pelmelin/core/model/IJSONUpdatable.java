/*
 * Lets an object refresh its own state from a JSON object.
 */
package pelmelin.core.model;

import org.json.JSONObject;

public interface IJSONUpdatable {
	public void update(JSONObject src);
}
