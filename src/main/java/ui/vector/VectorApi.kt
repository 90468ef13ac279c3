/*
 * Lets Java code drive a Compose vector painter through plain primitives: each function unwraps or
 * rebuilds one value class and reads or sets a single property. The file-level suppressions let
 * Kotlin reach the module-internal members, and JvmName fixes the Java class name to VectorApi. A
 * Long here is either a packed Size or the raw bits of a Color. An Int is a packed BlendMode,
 * PathFillType, StrokeCap or StrokeJoin, and a Float is a Dp value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")
@file:JvmName("VectorApi")

package ui.vector

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathComponent
import androidx.compose.ui.graphics.vector.VectorPainter
import androidx.compose.ui.graphics.vector.VectorPath
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

// Java-callable forms of the Compose vector members that VectorPainterKt uses and whose JVM names
// Java cannot write (value-class mangled or module-internal); each forwards to the real member.
// Value classes travel as their packed Long/Int/Float, as in the Java code.

fun setSize(painter: VectorPainter, size: Long) { painter.size = Size(size) }

fun setViewportSize(painter: VectorPainter, size: Long) { painter.viewportSize = Size(size) }

fun getWidth(size: Long): Float = Size(size).width

fun getHeight(size: Long): Float = Size(size).height

/**
 * Color keeps its bits in a ULong. toLong here and toULong in tint reinterpret the same 64 bits,
 * so a value read here goes back into tint unchanged.
 */
fun getUnspecifiedColor(): Long = Color.Unspecified.value.toLong()

fun tint(color: Long, blendMode: Int): ColorFilter = ColorFilter.tint(Color(color.toULong()), BlendMode(blendMode))

fun getDefaultWidth(vector: ImageVector): Float = vector.defaultWidth.value

fun getDefaultHeight(vector: ImageVector): Float = vector.defaultHeight.value

fun getTintColor(vector: ImageVector): Long = vector.tintColor.value.toLong()

fun getTintBlendMode(vector: ImageVector): Int = vector.tintBlendMode.value

fun getPathFillType(path: VectorPath): Int = path.pathFillType.value

fun setPathFillType(path: PathComponent, type: Int) { path.pathFillType = PathFillType(type) }

fun getStrokeLineCap(path: VectorPath): Int = path.strokeLineCap.value

fun setStrokeLineCap(path: PathComponent, cap: Int) { path.strokeLineCap = StrokeCap(cap) }

fun getStrokeLineJoin(path: VectorPath): Int = path.strokeLineJoin.value

fun setStrokeLineJoin(path: PathComponent, join: Int) { path.strokeLineJoin = StrokeJoin(join) }

/**
 * Converts through the given density, so 24 dp at a density of 2 gives 48 px.
 */
fun toPx(density: Density, dp: Float): Float = with(density) { Dp(dp).toPx() }
