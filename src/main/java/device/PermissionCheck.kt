package device

typealias PermissionCheck = androidx.core.content.ContextCompat
