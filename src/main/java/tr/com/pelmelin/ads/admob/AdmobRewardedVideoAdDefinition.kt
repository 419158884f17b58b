/*
 * Passes provider and placement ID straight to AdDefinition, adding no fields.
 */
package tr.com.pelmelin.ads.admob

import tr.com.pelmelin.ads.definition.AdDefinition

class AdmobRewardedVideoAdDefinition(provider: String, placementId: String) : AdDefinition(provider, placementId)
