package c

/** The contract that starts an activity for its result, under its short name. */
typealias c_2 = androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
