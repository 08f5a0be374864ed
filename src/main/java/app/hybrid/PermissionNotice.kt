package app.hybrid

import android.content.Context
import android.widget.Toast

// Tells the user a refused permission limits the chooser (no camera).
fun showPermissionDeniedNotice(context: Context) {
    Toast.makeText(context, "권한이 허용되지 않아 사진 촬영은 사용할 수 없습니다.", Toast.LENGTH_SHORT).show()
}
