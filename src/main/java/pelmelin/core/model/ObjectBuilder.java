/*
 * Base for builders that turn a JSON object into an instance of T.
 */
package pelmelin.core.model;

import org.json.JSONObject;

public abstract class ObjectBuilder<T> {
	public abstract T build(JSONObject src);
}
