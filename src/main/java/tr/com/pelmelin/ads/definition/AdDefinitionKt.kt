/*
 * JSON key names used by AdDefinition's validator, exposed to Java through AdDefinitionKt.
 */
@file:JvmName("AdDefinitionKt")

package tr.com.pelmelin.ads.definition

const val KEY_AD_DEFINITION_PLACEMENT_ID = "placementId"
const val KEY_AD_DEFINITION_PROVIDER = "provider"
