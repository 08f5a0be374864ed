package c0

typealias b_2 = android.view.inputmethod.InputConnection
