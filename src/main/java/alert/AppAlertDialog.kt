package alert

typealias AppAlertDialog = androidx.appcompat.app.AlertDialog
