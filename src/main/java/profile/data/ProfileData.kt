/*
 * Plain records for the decoded profile:open fields. Only SettingData.active is mutable, because
 * flipping a setting changes it in place.
 */
package profile.data

data class InfoPanelData(val title: String, val value: String)

data class SettingData(val group: String, val title: String, val disable: Boolean, val cooldown: Double, var active: Boolean)

data class DonateInfoData(val crystals: Int, val donate: Int, val total: Int)

data class DeliveryData(val day: Int, val take: Boolean)

data class BattlePassData(val buy: Boolean, val level: Int, val maxLevel: Int)
