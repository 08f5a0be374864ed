// Stands in for the card OCR screen (the Selvy OCR engine is a vendor SDK, not served): with no engine
// to read a card, it offers typing the card in, answered as "action.ocr.direct", or going back.
package com.eltarix.kshop.ui.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button

class SelvyOCRActivity : Activity() {
    enum class CaptureMode { AUTO_MODE, MANUAL_MODE }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Button(this).apply {
            text = "카드번호 직접 입력"
            setOnClickListener {
                setResult(RESULT_OK, Intent("action.ocr.direct"))
                finish()
            }
        })
    }
}
