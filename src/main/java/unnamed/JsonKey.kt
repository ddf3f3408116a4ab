package unnamed

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/** The JSON name of a field: Gson's SerializedName. */
typealias JsonKey = SerializedName

/** The JSON name of a field: Gson's SerializedName. */
typealias FieldKey = SerializedName

typealias JsonHelper = Gson
