/*
 * Serialises a test program with a DataOutputStream and returns it as unwrapped Base64. The layout
 * is two leading bytes, a UTF name, one data table of typed values, the flow table of id and start
 * pairs, and then an instruction count followed by every instruction word. A Header instruction
 * goes first and carries the API level and the total instruction count including itself, so the
 * first supplied instruction sits at index 1.
 */
package cyvidor

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/** Writes an OrbuCode program in the layout ResponseHandlerImpl reads (one data table). */
object OrbuCodeProgram {
    /**
     * Operands are padded with zeros to exactly five, any beyond the fifth are dropped, and
     * operandB keeps only its low 8 bits.
     */
    fun instruction(
        opCode: OpCode,
        flow: ControlFlow = ControlFlow.Continue,
        returnCode: ComparisonResult = ComparisonResult.False,
        comparison: EqualityType = EqualityType.Equal,
        operandB: Int = 0,
        operands: List<Int> = emptyList(),
    ): List<UInt> = Instruction.encode(
        opCode, 0u, operandB.toUByte(), flow, false, comparison, returnCode,
        List(5) { (operands.getOrElse(it) { 0 }).toUInt() },
    )

    fun build(table: List<Any>, flows: Map<Int, Int>, instructions: List<List<UInt>>): String {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).run {
            writeByte(1); writeByte(0)
            writeUTF("test.orbu")
            writeShort(1); writeShort(table.size)
            // writeUTF prefixes each string with its two-byte encoded length, so a string over
            // 65535 encoded bytes throws.
            table.forEach { value ->
                when (value) {
                    is Int -> { writeByte(ValueType3.Int32.code); writeInt(value) }
                    is String -> { writeByte(ValueType3.String.code); writeUTF(value) }
                    is List<*> -> { writeByte(ValueType3.ArrayOfStrings.code); writeShort(value.size); value.forEach { writeUTF(it as String) } }
                }
            }
            writeShort(flows.size)
            flows.forEach { (id, start) -> writeInt(id); writeInt(start) }
            // For example, three supplied instructions give a header count of 4.
            val header = Instruction.encode(OpCode.Header, 0u, 0u, ControlFlow.Continue, false, EqualityType.Equal,
                ComparisonResult.False, listOf(ApiLevel.Api2.level.toUInt(), (instructions.size + 1).toUInt(), 0u, 0u, 0u))
            (listOf(header) + instructions).let { all ->
                writeInt(all.size)
                all.flatten().forEach { writeInt(it.toInt()) }
            }
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
    }
}
