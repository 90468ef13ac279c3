@file:JvmName("l_2")

package q7

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

// The default-argument form of kotlinx.serialization.json.Json(from, builderAction), which Java
// cannot call; bit 0 of mask marks from as omitted, so Json.Default is used.

fun b(from: Json?, builderAction: (JsonBuilder) -> Unit, mask: Int, marker: Any?): Json =
    Json(if (mask and 1 != 0) Json.Default else from!!, builderAction)
