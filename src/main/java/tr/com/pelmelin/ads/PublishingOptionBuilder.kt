/*
 * Turns a JSON object into a PublishingOption.
 */
package tr.com.pelmelin.ads

import org.json.JSONObject

interface PublishingOptionBuilder {

  fun build(jsonObject: JSONObject) : PublishingOption

}
