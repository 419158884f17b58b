/*
 * JSON-updatable info with a settable status string and a string-to-string map view.
 */
package pelmelin.core.model;

import java.util.Map;

public interface IPersonalInfo extends IJSONUpdatable {
	public String getStatus();
	public void setStatus(String status);
	
	public Map<String, String> toMap();
}
