package cyvidor

/**
 * The data tables of an OrbuCode program, and how instruction operands are read from them: Int32,
 * Float and Boolean operands are immediate values, every other type is an index into the table the
 * instruction's header names.
 */
class RequestRunner(private val tables: List<List<Any?>>) {

    fun dataTableCount(): Int = tables.size

    /** The entry [index] of table [table], checked against [type]. */
    fun readOperand(index: Int, table: Byte, type: ValueType3): Any? {
        val entries = tables.getOrNull(table.toInt())
            ?: throw OperationException("Data table [$table] does not exist")
        if (index < 0 || index >= entries.size) {
            throw OperationException("Operand [$index] is out of table [$table] of size [${entries.size}]")
        }
        val value = entries[index]
        val matches = when (type) {
            ValueType3.String -> value is String
            ValueType3.Int32 -> value is Int
            ValueType3.Float -> value is Float
            ValueType3.Boolean -> value is Boolean
            ValueType3.Null -> value == null
            ValueType3.ArrayOfInt32s, ValueType3.ArrayOfStrings, ValueType3.ArrayOfFloats,
            ValueType3.ArrayOfBooleans -> value is List<*>
            ValueType3.ArrayOfBytes -> value is ByteArray
            ValueType3.Undefined -> true
        }
        if (!matches) {
            throw OperationException("Operand [$index] of table [$table] is not of type [$type]")
        }
        return value
    }

    fun resolveOperand(operand: Int, table: UByte, type: ValueType3): Any? = when (type) {
        ValueType3.Int32 -> operand
        ValueType3.Float -> operand.toUInt().toFloat()
        ValueType3.Boolean -> operand != 0
        ValueType3.Null -> null
        else -> readOperand(operand, table.toByte(), type)
    }

    fun readStringOperand(operand: Int, table: UByte = 0u): String =
        resolveOperand(operand, table, ValueType3.String) as String

    /** The table entry [operand] as [converter] reads it. */
    fun evaluate(operand: Int, table: UByte, converter: ValueConverter): Any? =
        converter.read(this, operand, table)
}

typealias RuleRunner = RequestRunner

/**
 * Reads an expected value from the data tables and compares the request's actual value with it:
 * a list holds the actual value, numbers are ordered, anything else must be equal as text.
 */
open class ValueConverter {
    open fun read(runner: RequestRunner, operand: Int, table: UByte): Any? =
        runner.readOperand(operand, table.toByte(), ValueType3.Undefined)

    companion object {
        private val DEFAULT = ValueConverter()

        fun defaultInstance(): ValueConverter = DEFAULT

        fun convert(actual: Any?, expected: Any?): ComparisonResult = when {
            expected is List<*> -> (expected.any { it?.toString() == actual?.toString() }).toComparisonResult()
            actual is Number && expected is Number -> {
                val order = actual.toDouble().compareTo(expected.toDouble())
                when {
                    order < 0 -> ComparisonResult.OrderedAscending
                    order == 0 -> ComparisonResult.OrderedSame
                    else -> ComparisonResult.OrderedDescending
                }
            }
            else -> (actual?.toString() == expected?.toString()).toComparisonResult()
        }
    }
}

/**
 * The second operand of an operand instruction: bits 0-7 the operator, 8-15 and 16-23 the value
 * types of the two compared operands, 24-31 the option flags.
 */
class OperandCursor(val start: UInt) {
    fun operator(): OperatorType? = OperatorType.fromValue((start and 0xFFu).toInt())
    fun firstType(): ValueType3 = ValueType3.fromCode(((start shr 8) and 0xFFu).toInt()) ?: ValueType3.Undefined
    fun secondType(): ValueType3 = ValueType3.fromCode(((start shr 16) and 0xFFu).toInt()) ?: ValueType3.Undefined
    fun options(): Set<Option> = Option.toSet(start shr 24)
}

open class OperationException(message: String?) : Exception(message)

class InstructionException(message: String?) : OperationException(message)

class RuleException(message: String?) : OperationException(message)

class IpCidrException(message: String?) : Exception(message)

typealias Rule = Instruction

/** The bits of [mask] in this header word, shifted down by [shift]. */
fun Int.maskAndShift(mask: UInt, shift: Int): Int = ((this.toUInt() and mask) shr shift).toInt()

fun Boolean.toComparisonResult(): ComparisonResult = if (this) ComparisonResult.True else ComparisonResult.False

fun Boolean.fromBoolean(): ComparisonResult = toComparisonResult()

fun boolToComparison(value: Boolean): ComparisonResult = value.toComparisonResult()

/** True when [value] is there: not null, and not empty or negative where that means absent. */
fun Instruction.evaluate(value: Any?): ComparisonResult = when (value) {
    null -> ComparisonResult.False
    is Int -> (value > 0).toComparisonResult()
    is CharSequence -> value.isNotEmpty().toComparisonResult()
    is ByteArray -> value.isNotEmpty().toComparisonResult()
    is Collection<*> -> value.isNotEmpty().toComparisonResult()
    is Map<*, *> -> value.isNotEmpty().toComparisonResult()
    else -> ComparisonResult.True
}

fun Instruction.evaluateBody(body: Any?): ComparisonResult = evaluate(body)

/** Runs one instruction's check, logging a failure under [name] before passing it on. */
inline fun <T> runSafely(name: String, block: () -> T): T =
    try {
        block()
    } catch (e: Throwable) {
        Logger.loge("$name failed", "OrbuCode", e)
        throw e
    }
