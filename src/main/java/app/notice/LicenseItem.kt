package app.notice

/**
 * Data model for a license list item.
 */
data class LicenseItem(
    val name: String,
    val licenseUrl: String,
    val licenseFileName: String
)
