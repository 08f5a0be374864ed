package app.receivers

/** The switch row of the settings screen. */
typealias SettingItemBinding = SettingRowBinding
