package serialization

typealias JsonName = com.google.gson.annotations.SerializedName
