package bindings

import android.widget.LinearLayout
import android.widget.TextView
import androidx.biometric.e
import androidx.core.widget.NestedScrollView
import app.receivers.SettingRowBinding
import loading.LoadingBinding
import rows.SettingItemBinding

/** The binding of layout setting (SettingActivity). */
class SettingBinding(
    val root: LinearLayout,
    val autoLoginRow: SettingRowBinding,
    val loginTypeRow: SettingRowBinding,
    val bioAuthView: LinearLayout,
    val infoButton: TextView,
    val contentView: NestedScrollView,
    val appVersionRow: SettingItemBinding,
    val cacheRow: SettingItemBinding,
    val loading: LoadingBinding,
    val loginGroupView: LinearLayout,
    val licenseRow: SettingItemBinding,
    val loginTypeView: LinearLayout,
    val pushRow: SettingRowBinding,
    val toolbar: e,
    val logoutRow: SettingItemBinding,
)
