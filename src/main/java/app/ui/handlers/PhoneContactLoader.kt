/*
 * Reads every phone row from the device contacts provider, sorted by display name in locale order,
 * and returns each one as a PhoneContact. The query runs on whichever thread calls load, because
 * the function does not switch dispatcher.
 */
package app.ui.handlers

import android.content.Context
import android.provider.ContactsContract
import com.eltarix.kshop.data.PhoneContact

/**
 * 전화번호부 연락처 읽기 Coroutine
 */
class PhoneContactLoader(private val context: Context) {
    suspend fun load(): List<PhoneContact> {
        val contacts = mutableListOf<PhoneContact>()
        val columns = arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
        )
        val sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
        val cursor = context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            columns,
            null,
            null,
            sortOrder
        )
        // A null cursor yields an empty list, and use closes the cursor even if reading throws.
        cursor?.use {
            val nameIndex = it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
            val numberIndex = it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)
            while (it.moveToNext()) {
                // A null name or number becomes an empty string, so every row still gives one
                // entry; a contact with several numbers gives one entry per number.
                val name = it.getString(nameIndex) ?: ""
                val number = it.getString(numberIndex) ?: ""
                contacts.add(PhoneContact(name, number))
            }
        }
        return contacts
    }
}
