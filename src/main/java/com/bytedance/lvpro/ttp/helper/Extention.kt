/*
 * Kotlin extension helpers shared across the app: JSON conversion through one lazily built Gson,
 * view, text and keyboard geometry, theme lookups, LiveData updates, coroutine throttling over a
 * Channel, and number and string formatting for reports. Each JSON helper goes through the single
 * gson instance, so its registered Float and Double adapters apply everywhere. The runBlock
 * variants use the receiving Channel as a counting gate: a send before the block and a receive
 * after it. Most other helpers are independent, pure conversions.
 */
package com.bytedance.lvpro.ttp.helper

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.bytedance.services.apm.api.EnsureManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement

import java.io.Closeable
import java.io.IOException
import java.lang.reflect.Type
import java.util.Locale
import java.util.regex.Pattern

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Built on first use, and the default lazy mode synchronizes, so all threads share one instance
 * with custom adapters for Float and Double.
 */
val gson: Gson by lazy {
    GsonBuilder()
        .registerTypeAdapter(Float::class.java, FloatSerializer())
        .registerTypeAdapter(Double::class.java, DoubleSerializer())
        .create()
}

inline fun <reified T> String.toObject(): T = gson.fromJson(this, T::class.java)

/**
 * Reified T is needed because a generic List type is erased at runtime, so the element class must
 * be passed to Gson explicitly.
 */
inline fun <reified T> String.toObjectList(): List<T> =
    gson.fromJson<List<T>>(this, ParameterizedTypeImpl(types = arrayOf(T::class.java)))

/**
 * Any parse failure, or a null result such as from empty input, yields an empty mutable map
 * instead of throwing.
 */
inline fun <reified K, reified V> String.toMap(): Map<K, V> {
    return runCatching {
        gson.fromJson<Map<K, V>>(this, ParameterizedTypeImpl(Map::class.java, arrayOf(K::class.java, V::class.java)))
    }.getOrNull() ?: mutableMapOf()
}

fun <T>String.toObject(typeOfT: Type): T = gson.fromJson(this, typeOfT)

fun <T> JsonElement.toObject(typeOfT: Type): T = gson.fromJson(this, typeOfT)

fun Any.toJson(): String = gson.toJson(this)

/**
 * Swallows any serialization exception and returns an empty string.
 */
fun Any.toJsonOrEmpty(): String = runCatching { gson.toJson(this) }.getOrDefault("")

fun String.suffix(): String {
    // Takes the last dot-preceded run of 3 or 4 alphanumerics: for "a.tar.json" the lookahead
    // rejects "tar" because ".json" follows, so it returns "json". It returns "" when nothing
    // matches.
    val pattern = Pattern.compile("(?<=\\.)[a-zA-Z0-9]{3,4}(?!.*\\.[a-zA-Z0-9]{3,4})")
    val matcher = pattern.matcher(this)
    return if (matcher.find())
        matcher.group(0)
     else
        ""
}

fun String?.isNotNullOrEmpty() = !isNullOrEmpty()

fun View.safelyPerformHapticFeedback(feedbackConstant: Int): Boolean {
    // Catches any throwable, reports it through EnsureManager, and returns false so callers see it
    // as feedback not performed.
    val result = kotlin.runCatching {
        performHapticFeedback(feedbackConstant)
    }

    result.exceptionOrNull()?.let {
        EnsureManager.ensureNotReachHere(it)
    }

    return result.getOrDefault(false)
}

fun View.safelyPerformHapticFeedback(feedbackConstant: Int, flags: Int): Boolean {
    val result = kotlin.runCatching {
        performHapticFeedback(feedbackConstant, flags)
    }

    result.exceptionOrNull()?.let {
        EnsureManager.ensureNotReachHere(it)
    }

    return result.getOrDefault(false)
}

fun Channel<Any>.runBlock(
    block: suspend CoroutineScope.() -> Unit) {
    // 切换到 IO 线程执行
    CoroutineScope(Dispatchers.Unconfined).launch {
        send(0)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                block.invoke(this)
            } catch (e: Exception) {
                // exceptions from the block are ignored
            }
            // Frees the slot only after the block ends, even when it threw an Exception, so other
            // waiting senders can proceed.
            receive()
        }
    }
}

fun Channel<Any>.runBlockInMainThread(
    block: suspend CoroutineScope.() -> Unit) {
    runBlock(Dispatchers.Main, block)
}

fun Channel<Any>.runBlock(dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit) {
    // 在指定的 dispatcher 上执行
    CoroutineScope(dispatcher).launch {
        send(0)
        try {
            block.invoke(this)
        } catch (e: Exception) {
            // exceptions from the block are ignored
        }
        receive()
    }
}

fun Closeable.closeQuietly() {
    try {
        // Only IOException is swallowed; any other exception from close still propagates.
        close()
    } catch (ignore: IOException) {
    }
}

@Throws(JSONException::class)
fun JSONObject.getBasicKeyValue(): List<Pair<String, Any?>> {
    val iterator: Iterator<*> = this.keys()
    val list = mutableListOf<Pair<String, Any?>>()
    while (iterator.hasNext()) {
        val key = iterator.next() as String
        when (val value = this.get(key)) {
            is JSONObject -> {
                list.addAll(value.getBasicKeyValue())
            }
            is JSONArray -> {
                list.addAll(value.getBasicKeyValue(key))
            }
            else -> {
                list.add(Pair(key, value))
            }
        }
    }
    return list
}

@Throws(JSONException::class)
fun JSONArray.getBasicKeyValue(key: String): List<Pair<String, Any?>> {
    val list = mutableListOf<Pair<String, Any?>>()
    for (index in 0 until this.length()) {
        when (val value = this.get(index)) {
            is JSONObject -> {
                list.addAll(value.getBasicKeyValue())
            }
            is JSONArray -> {
                list.addAll(value.getBasicKeyValue(key))
            }
            else -> {
                // Primitives inside an array, and JSONObject.NULL, are paired with the enclosing
                // array's key.
                list.add(Pair(key, value))
            }
        }
    }
    return list
}

fun TextView.setLinkSpan(content: CharSequence) {
    text = content
    // LinkMovementMethod is needed for ClickableSpans in the text to receive taps.
    movementMethod = LinkMovementMethod.getInstance()
}

fun TextView.getSpanRect(span: Any): Rect? {
    // Returns null before the first layout pass or when the text holds no spans.
    val layout = this.layout ?: return null
    val spannable = this.text as? Spannable ?: return null

    val start = spannable.getSpanStart(span)
    val startLine = layout.getLineForOffset(start)
    val startX = layout.getPrimaryHorizontal(start).toInt()

    val end = spannable.getSpanEnd(span)
    val endLine = layout.getLineForOffset(end)
    val endX = layout.getPrimaryHorizontal(end).toInt()

    return Rect().also {
        layout.getLineBounds(startLine, it)
        it.left += startX
        it.right = it.left + (endX - startX)
        it.top = layout.getLineTop(startLine)
        it.bottom = layout.getLineBottom(endLine)

        val location = IntArray(2)
        getLocationOnScreen(location)
        // Converts from layout coordinates to screen coordinates by adding the view's screen
        // position plus its padding, since the layout is drawn inside the padding.
        it.offset(location[0] + totalPaddingLeft, location[1] + totalPaddingTop)
    }
}

fun Activity.observeKeyboardChange(onChange: (Boolean) -> Unit) {
    var lastHeight = 0
    val rootView = window.decorView  // 获取根视图
    val rect = Rect()

    rootView.viewTreeObserver.addOnGlobalLayoutListener {
        rootView.getWindowVisibleDisplayFrame(rect)
        val screenHeight = rect.height()

        // The first layout only records a baseline visible height, and no callback fires.
        if (lastHeight == 0) {
            lastHeight = screenHeight
        } else {
            // Changes larger than 200 px count as the keyboard toggling. For example, 2000 to 1200
            // gives 800, so the callback gets true, and going back to 2000 gives -800, so it gets
            // false. Smaller changes leave the baseline untouched.
            val heightDiff = lastHeight - screenHeight
            when {
                heightDiff > 200 -> { // 键盘显示
                    onChange(true)
                    lastHeight = screenHeight
                }
                heightDiff < -200 -> { // 键盘隐藏
                    onChange(false)
                    lastHeight = screenHeight
                }
            }
        }
    }
}

fun Context.getColorByAttr(attrId: Int): Int {
    val array = theme.obtainStyledAttributes(intArrayOf(attrId))
    try {
        // Falls back to white when the attribute doesn't resolve to a color. The finally block
        // recycles the TypedArray on every path.
        return array.getColor(0, Color.WHITE)
    } finally {
        array.recycle()
    }
}

fun Context.getResByAttr(attrId: Int): Int? {
    val array = theme.obtainStyledAttributes(intArrayOf(attrId))
    try {
        // -1 is the not-found marker and becomes null.
        val integer = array.getResourceId(0, -1)
        if (integer == -1) return null
        return integer
    } finally {
        array.recycle()
    }
}

/**
 * A null context, or a null resources object, gives 0.
 */
fun Context?.getDimen(resource: Int): Int = this?.resources?.getDimensionPixelSize(resource) ?: 0

fun <T> MutableLiveData<T>.updateValue(sync: Boolean = true, reduce: T.() -> T) {
    if (sync) {
        // When the current value is null, reduce is not called and null is stored. setValue must
        // run on the main thread; the postValue branch can be called from any thread, but it reads
        // the current value at call time.
        value = this.value?.reduce()
    } else {
        postValue(this.value?.reduce())
    }
}

/**
 * Byte To Hex String
 */
fun Byte.toHexString() = StringBuilder().apply {
    // The mask makes negative bytes unsigned, and single digits are zero-padded: 10 gives "0a",
    // and -1 gives "ff".
    Integer.toHexString(toInt() and 0xFF).let {
        if (it.length < 2) {
            append(0)
        }
        append(it)
    }
}.toString()

/**
 * Resume success safely
 */
fun <T> CancellableContinuation<T>.safeResume(value: T) {
    // The guard keeps a cancelled or already resumed continuation from being resumed again.
    if (isActive && !isCompleted) {
        resume(value)
    }
}

/**
 * Input is in cents: 123456 formats as "1,234.56", or "+1,234.56" with hasOp. Separators follow
 * the default locale.
 */
fun Long.formatMoney(hasOp: Boolean = false) = String.format(Locale.getDefault(), if (hasOp) {
    "%+,.2f"
} else {
    "%,.2f"
}, this / 100.0)

fun Long.formatMoneyWithCurrencyCode() = "¥ ${formatMoney()}"

fun String?.takeIfNotNullOrEmpty(): String? {
    return if (!isNotNullOrEmpty()) null else this
}

fun String.takeIfNotEmpty(): String? = if (isEmpty()) null else this

/**
 * Null, zero and negative values all fall back to defaultInt.
 */
fun Int?.takeIfPositive(defaultInt: Int): Int = if (this != null && this > 0) {
    this
} else {
    defaultInt
}

/**
 * Integer division truncates, so 1500000 gives 1.
 */
fun Long.usToS() = this / 1000000

fun Boolean?.getReportStr() = if (this == true) "1" else "0"

fun Boolean?.getReportStr2() = if (this == true) "yes" else "no"

fun Boolean?.getReportResult() = if (this == true) "success" else "fail"

fun Boolean?.getReportInt() = if (this == true) 1 else 0

fun Boolean?.getReportOn() = if (this == true ) "on" else "off"

fun String?.getReportNullStr() =  if (this.isNullOrEmpty()) "null" else this

/**
 * Counts adjacent pairs that satisfy block. With a<b, [1,3,2,5] checks (1,3), (3,2) and (2,5),
 * giving 2. Lists with fewer than two items give 0.
 */
fun <T> List<T>.countByCompareInOrder(block: (first: T, second: T) -> Boolean): Int {
    if (size > 1) {
        var count = 0
        var first = this.first()
        for (index in 1 until size) {
            val second = get(index)
            if (block(first, second))
                count++
            first = second
        }
        return count
    } else
        return 0
}

fun String.toColorInt(defaultColor: Int = Color.WHITE) = runCatching {
    // parseColor throws on an unknown format, which maps to defaultColor.
    Color.parseColor(this)
}.getOrElse { defaultColor }

fun StringBuilder.removeRedundantComma(commonChar: Char = ','): StringBuilder {
    // Removes at most one trailing commonChar.
    if (isNotEmpty() && this[length - 1] == commonChar) {
        deleteCharAt(length - 1)
    }
    return this
}

fun Long.toMBF() = this / 1024.0f / 1024.0f

/**
 * Shifting right by 20 divides by 1048576 and treats the value as unsigned: 3145728 gives 3.
 */
fun Long.toMB() = this ushr 20

fun Long.toKB() = this ushr 10

fun View.getViewRect(xOffset:Int = 0, yOffset:Int = 0): Rect {
    // left, top, right and bottom are relative to the parent view, so the result is in parent
    // coordinates shifted by the offsets.
    return Rect(left + xOffset, top + yOffset, right + xOffset, bottom + yOffset)
}

fun <T> LiveData<Action<T>>.send(action: T) {
    safeSetValue(Action(action))
}

inline fun <reified T> String.toObjectOrNull(): T? = kotlin.runCatching {
    gson.fromJson(this, T::class.java)
}.getOrNull()

fun Long.sToUs() = this * 1000000

/**
 * Big-endian: index 0 takes the top byte (shift 24), so 0x01020304 gives [1,2,3,4].
 */
fun Int.toByteArray(): ByteArray = ByteArray(4) {
    (this shr ((3 - it) shl 3) and 0xff).toByte()
}

fun Boolean.toYesNo() = if (this) "yes" else "no"

fun Boolean.toInt() = if (this) 1 else 0
