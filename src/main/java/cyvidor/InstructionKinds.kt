package cyvidor

import ttp.orbu.sdk.requestvalidator.Request

/**
 * The first instruction of a program: operand 1 is its API level, operand 2 the number of
 * instructions including this one.
 */
class HeaderInstruction(operands: List<UInt>) : Instruction(OpCode.Header, operands) {
    override val kind: ApiLevel = ApiLevel.fromLevel(operands[1].toInt()) ?: ApiLevel.ApiUnknown
    val instructionCount: Int = operands[2].toInt()

    override fun execute(tableResolver: RequestRunner, response: RequestContext2): ComparisonResult = ComparisonResult.NoOp
}

/**
 * Registers a sampling bucket for [BucketSampler]: operand 1 the bucket id (a string), operand 2
 * the strategy type (see [SamplingStrategy.getStrategyKClass]), operands 3-5 its parameters
 * (percent, seconds or counts).
 */
class BucketConfigOperator(operands: List<UInt>, val bucketHandler: BucketHandler) : Instruction(OpCode.BucketConfig, operands) {

    fun buildRatioBucket(runner: RequestRunner) = SamplingStrategy.RandomSampling(percent(runner, 3))

    fun buildRangeBucket(runner: RequestRunner) = SamplingStrategy.RandomTimeBasedSampling(
        timeOffsetMillis = seconds(runner, 3),
        periodDurationMillis = seconds(runner, 4),
        periodProbability = 1f,
        sampleCountSize = readIntOperand(runner, operands[5].toInt()),
    )

    fun buildIntBucket(runner: RequestRunner) = SamplingStrategy.BurstCountSampling(readIntOperand(runner, operands[3].toInt()))

    fun buildSecondsBucket(runner: RequestRunner) = SamplingStrategy.BurstTimeSampling(seconds(runner, 3))

    private fun percent(runner: RequestRunner, index: Int) = readFloatOperand(runner, operands[index].toInt()) / 100f

    private fun seconds(runner: RequestRunner, index: Int) = readIntOperand(runner, operands[index].toInt()).toLong() * 1000L

    override fun execute(tableResolver: RequestRunner, response: RequestContext2): ComparisonResult {
        val bucketId = readFirstStringOperand(tableResolver).lowercase().trim()
        val strategy = when (SamplingStrategy.getStrategyKClass(readIntOperand(tableResolver, operands[2].toInt()))) {
            SamplingStrategy.Never::class -> SamplingStrategy.Never
            SamplingStrategy.Always::class -> SamplingStrategy.Always
            SamplingStrategy.RandomSampling::class -> buildRatioBucket(tableResolver)
            SamplingStrategy.RandomTimeBasedSampling::class -> buildRangeBucket(tableResolver)
            SamplingStrategy.BurstCountSampling::class -> buildIntBucket(tableResolver)
            SamplingStrategy.BurstTimeSampling::class -> buildSecondsBucket(tableResolver)
            SamplingStrategy.BufferedSampling::class -> SamplingStrategy.BufferedSampling(percent(tableResolver, 3))
            else -> return ComparisonResult.Undefined
        }
        // A bucket configured again keeps its state unless its strategy changed.
        val existing = bucketHandler.findBucket(bucketId)
        if (existing?.id != bucketId || existing.strategy != strategy) {
            bucketHandler.register(Bucket(bucketId, strategy))
        }
        return ComparisonResult.True
    }
}

/** Kinds of instruction that the trace logger prints in their own form. */
abstract class OffsetInstruction(opCode: OpCode, operands: List<UInt>) : Instruction(opCode, operands) {
    abstract val offset: Int
}

abstract class BucketPayloadOperator(opCode: OpCode, operands: List<UInt>) : Instruction(opCode, operands)

abstract class HasDataOperator(opCode: OpCode, operands: List<UInt>) : Instruction(opCode, operands) {
    fun toQuotedString(runner: RequestRunner) = " \"${readFirstStringOperand(runner)}\""
}

abstract class HasValueOperator(opCode: OpCode, operands: List<UInt>) : HttpRule(opCode, operands)

interface DisplayOperation

interface ParameterizedInstruction {
    val names: List<String>?
    val values: Map<String, Any>?
}

/** The value an HTTP rule looks for, for the trace. */
fun HttpRule.value(runner: RequestRunner): String = readFirstStringOperand(runner)

/** The paths looked at (each with whether it was found) and the last path with its value. */
class PathEntry(val traversedPaths: MutableMap<String, Boolean>?, val updatedValue: Pair<String, Any?>) {
    val results: Map<String, Boolean>? get() = traversedPaths
}

/** Which of the named parameter paths ("a.b", "items[2]") have a value. */
class MapParameterEvaluator : Evaluator {
    override fun evaluate(paths: List<String>, params: Map<String, Any>): PathEntry {
        val resolver = JsonPathResolver()
        val found = LinkedHashMap<String, Boolean>()
        var last: Pair<String, Any?> = "" to null
        paths.forEach { path ->
            val value = runCatching { resolver.resolvePath(params, path) }.getOrNull()
            found[path] = value != null
            last = path to value
        }
        return PathEntry(found, last)
    }
}

/** Request-specific parts a sample may carry, one bit each. */
enum class SpecificField(val code: Int) {
    Url(1 shl 0),
    Method(1 shl 1),
    Headers(1 shl 2),
    Body(1 shl 3);

    companion object {
        fun lookup(value: Int): List<SpecificField> = values().filter { (it.code and value) != 0 }
    }
}

/** A sampling bucket: its dotted id and how often it samples. */
data class Bucket(val id: String, var strategy: SamplingStrategy?) {
    val bucketId: String get() = id
}

interface BucketHandler {
    fun register(bucket: Bucket)
    fun isEnabled(bucketId: String): Boolean
    fun findBucket(bucketId: String): Bucket?
    fun containsBucket(bucketId: String): Boolean = findBucket(bucketId) != null
    fun updateBucket(bucket: Bucket) = register(bucket)
}

interface BoundedBuffer<T> {
    fun add(item: T)
    fun isFull(): Boolean
    fun isEmpty(): Boolean
    fun size(): Int
    fun getCapacity(): Int
    fun toList(): List<T>
}

fun <T> BoundedBuffer<T>.getAll(): List<T> = toList()

/** The latest requests, sent along with a buffered sample. */
class SampleBuffer(capacity: Int) : BoundedBuffer<Request> by RingBuffer<Request>(capacity)

/** Runs sample recording off the request's thread. */
object SampleLauncher {
    fun launch(block: suspend () -> Unit) = AppScope.launch { block() }
}
