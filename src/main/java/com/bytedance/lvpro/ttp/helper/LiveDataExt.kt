/*
 * Extension functions for AndroidX LiveData: they observe without nulls, choose setValue or
 * postValue by the calling thread, skip writes of equal values, and build derived streams as
 * MediatorLiveData fed from the receiver through addSource. A derived stream only relays upstream
 * values while it has an active observer of its own, because MediatorLiveData observes its sources
 * only then. Every setter ends in safeSetValue, which writes only MutableLiveData receivers.
 * getOrAwait turns one LiveData emission into a suspending result with a timeout.
 */
package com.bytedance.lvpro.ttp.helper

import android.os.Looper
import android.util.Log

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.bytedance.lvpro.ttp.AppContext
import com.bytedance.services.apm.api.EnsureManager

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

fun <T> LiveData<T>.observeNonNull(owner: LifecycleOwner, observer: (data: T) -> Unit) {
    observe(owner) {
        it?.let(observer)
    }
}

/**
 * The observer is removed before the callback runs, so at most one non-null value is delivered.
 * Null emissions leave it registered.
 */
fun <T> LiveData<T>.observeNonNullOnce(owner: LifecycleOwner, observer: (data: T) -> Unit) {
    observe(owner, object : Observer<T> {
        override fun onChanged(value: T) {
            if(value != null) {
                removeObserver(this)
                observer(value)
            }
        }
    })
}

fun <T> nonNullObserver(observer: (t: T) -> Unit): Observer<T> {
    return Observer<T> {
        if (it != null) {
            observer(it)
        }
    }
}

/**
 * The try sits inside the observing lambda, so a failing onChange is logged and later emissions
 * still reach it. Errors, which are not Exceptions, are not caught.
 */
inline fun <T> LiveData<T>.safeObserve(owner: LifecycleOwner, crossinline onChange: (T) -> Unit) {
    observe(owner) {
        try {
            onChange(it)
        } catch (e: Exception) {
            Log.e("LiveDataEx", "LiveData<T>.safeObserve catch Exception: ${e.message}")
        }
    }
}

/**
 * 设置改变且不同时才设置自己的值，避免多次提交相同的信号
 */
fun <T> MutableLiveData<T>.noRepeatSetValue(value: T) {
    // Equality uses equals against the value already set. With a current value of 3, passing 3
    // writes nothing.
    if (getValue() != value) {
        safeSetMutableValue(value)
    }
}

/**
 * 线程安全的设置
 */
fun <T> MutableLiveData<T>.safeSetMutableValue(value: T) {
    // On the main thread the value is stored and dispatched at once. Elsewhere postValue queues
    // it, so getValue can still return the old value right after this call.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        setValue(value)
    } else {
        postValue(value)
    }
}

/**
 * 线程安全的设置
 */
fun <T> LiveData<T>.safeSetValue(value: T) {
    if (this is MutableLiveData) {
        this.safeSetMutableValue(value)
    } else {
        // Debug builds fail loudly here. Other builds only call EnsureManager.ensureNotReachHere
        // and leave the value unchanged.
        if (AppContext.debug) {
            throw IllegalStateException("cannot edit LiveData's value! try Use MutableLiveData")
        }
        EnsureManager.ensureNotReachHere("should not set LiveData's value, use MutableLiveData instead.")
    }
}

fun <T : Any> LiveData<T>.safeSetValueNotNull(value: T) {
    this.safeSetValue(value)
}

/**
 * 设置不同时才设置自己的值，避免多次提交相同的信号
 */
fun <T> LiveData<T>.noRepeatSetValue(value: T) {
    if (getValue() != value) {
        safeSetValue(value)
    }
}

/**
 * reduce liveData.value
 */
@Suppress("UNCHECKED_CAST")
fun <T> LiveData<T>.reduceValue(reducer: ((T) -> T)) {
    val curVal = getValue()
    // A null current value skips the reducer and writes null back. For example, a value of 2 with
    // the reducer { it + 1 } writes 3.
    val nextVal = if (curVal != null) {
        reducer(curVal)
    } else {
        null
    }
    safeSetValue(nextVal as T)
}

/**
 * 将LiveData 转为MutableLiveData
 */
fun <T> LiveData<T>.toMutableLiveData(): MutableLiveData<T> {
    val mediator = MediatorLiveData<T>()
    // Values set directly on the returned mediator are overwritten by the next emission from the
    // receiver.
    mediator.addSource(this) {
        mediator.value = it
    }
    return mediator
}

/**
 * 类似 rxJava 的distinctUntilChanged 操作符
 * @param compareBy 比较前后两个值, 返回 true 时才继续下发新值
 */
fun <T> LiveData<T>.distinctUntilChanged(compareBy: (T?, T?) -> Boolean = { a, b ->
    a != b
}): LiveData<T> {
    val outputLiveData = MediatorLiveData<T>()

    // LiveData的包装类，判断数据是否变化，变化了，才更新输出的LiveData
    val distinctLiveDataWrapper = object : Observer<T> {
        var mFirstTime = true
        override fun onChanged(curVal: T) {
            val preVal = outputLiveData.getValue()
            // The first emission always passes, since the output has no earlier value for
            // compareBy to judge. With the default compareBy, upstream values 1, 1, 2 come out as
            // 1, 2.
            if (mFirstTime) {
                mFirstTime = false
                outputLiveData.value = curVal
            } else if (compareBy(preVal, curVal)) {
                outputLiveData.value = curVal
            }
        }
    }

    outputLiveData.addSource(this, distinctLiveDataWrapper)

    return outputLiveData
}


/**
 * 类似 rxJava 的distinctUntilChanged 操作符
 * @param compareBy 比较前后两个值, 返回 true 时才继续下发新值
 */
fun <T> LiveData<T>.distinctUntilChangedNonNull(
    compareBy: (T?, T?) -> Boolean = { a, b ->
    a != b
}
): LiveData<T> {
    val outputLiveData = MediatorLiveData<T>()

    // LiveData的包装类，判断数据是否变化，变化了，才更新输出的LiveData
    val distinctLiveDataWrapper = object : Observer<T> {
        var mFirstTime = true
        override fun onChanged(curVal: T) {
            val preVal = outputLiveData.getValue()
            // Nulls are dropped before the first-time check, so the first non-null value is the
            // one that always passes.
            if (curVal != null) {
                if (mFirstTime) {
                    mFirstTime = false
                    outputLiveData.value = curVal
                } else if (compareBy(preVal, curVal)) {
                    outputLiveData.value = curVal
                }
            }
        }
    }

    outputLiveData.addSource(this, distinctLiveDataWrapper)

    return outputLiveData
}

/**
 * 类似 rxJava 的map操作符，结果为null时不设置
 */
fun <T, S> LiveData<T>.mapNotNull(func: (T) -> S): LiveData<S> {
    val outputLiveData = MediatorLiveData<S>()

    val mapNotNullLiveData = Observer<T> {
        val result: S = func(it)
        // A null result is skipped, and the output keeps its previous value.
        if (result != null) {
            outputLiveData.value = result
        }
    }
    outputLiveData.addSource(this, mapNotNullLiveData)
    return outputLiveData
}

/**
 * 只获取第一条数据
 */
fun <T> LiveData<T>.first(): LiveData<T> {
    val outputLiveData = MediatorLiveData<T>()
    var isFirstTime = true

    outputLiveData.addSource(this) {
        // The source stays attached after the first non-null value. Later emissions are only
        // ignored.
        if (isFirstTime && it != null) {
            isFirstTime = false
            outputLiveData.value = it
        }
    }
    return outputLiveData
}

/**
 * 跳过前[count]个值
 */
fun <T> LiveData<T>.skip(count: Int = 1): LiveData<T> {
    val outputLiveData = MediatorLiveData<T>()
    var times = 0
    outputLiveData.addSource(this) {
        // The counter grows on every emission, including skipped ones. With count 2, the upstream
        // values a, b, c, d give c, d.
        if (times++ >= count) {
            outputLiveData.value = it
        }
    }
    return outputLiveData
}


/**
 * The default compareBy lets a value through only when the previous output is null and the new
 * value is not. Upstream values null, 5, 7 reach the observer as null and then 5.
 */
fun <T> LiveData<T>.observeOnce(
    owner: LifecycleOwner,
    compareBy: (T?, T?) -> Boolean = { a, b ->
        a == null && b != null
    },
    observer: (T?) -> Unit
) {
    this.distinctUntilChanged(compareBy).observe(owner) {
        observer(it)
    }
}


suspend fun <T> LiveData<T>.getOrAwait(timeInMills: Long = 3000): T? {
    return withTimeoutOrNull(timeInMills) {
        // The first value delivered resumes the coroutine, including a value the LiveData already
        // holds, which observeForever dispatches at once. observeForever requires the main thread.
        // On timeout the result is null, and the cancellation handler removes the observer.
        suspendCancellableCoroutine<T> { cont ->
            lateinit var observer: Observer<T>
            observer = Observer {
                cont.resume(it)
                removeObserver(observer)
            }
            observeForever(observer)
            cont.invokeOnCancellation {
                removeObserver(observer)
            }
        }
    }
}
