/*
 * Builds a human-readable text trace of script execution in a StringBuilder. beginTrace or
 * beginDataFlow must run first to create the buffer; until then traceInstruction and onResult
 * append nothing, and getTrace returns an empty string. traceInstruction writes one indented line
 * per executed instruction, and onResult appends the result type's name and keeps the error.
 * describeInstruction renders a single instruction as a one-line summary chosen by its type.
 * dumpRuntime rewinds an ExecutionRuntime's instruction stream and lists every instruction through
 * describeInstruction.
 */
package cyvidor

import ttp.orbu.sdk.requestvalidator.OrbuResult
import cyvidor.SamplingStrategy.Always
import cyvidor.SamplingStrategy.BurstCountSampling
import cyvidor.SamplingStrategy.BurstTimeSampling
import cyvidor.SamplingStrategy.Never
import cyvidor.SamplingStrategy.RandomSampling
import cyvidor.SamplingStrategy.RandomTimeBasedSampling

class ExecutionTraceLogger : TraceSink {
    /**
     * Null until a trace or data flow begins. Every append goes through a null-safe call, so
     * tracing before that is a silent no-op.
     */
    var buffer: StringBuilder? = null
    /**
     * Holds the error from the latest onResult. beginDataFlow clears it, but beginTrace does not.
     */
    private var error: Throwable? = null

    override fun getError(): Throwable? {
        return error
    }

    override fun onResult(
        result: OrbuResult,
        error: Throwable?
    ) {
        // The error is stored even when the buffer is null, so getError still reports it without
        // an active trace.
        this.buffer?.append(result::class.java.simpleName)?.append("\n")
        this.error = error
    }

    override fun traceInstruction(
        ip: Int,
        level: Int,
        instruction: Instruction,
        dataTable: RequestRunner,
        conditionCodeIndex: ComparisonResult
    ) {
        // Pads the instruction pointer to at least two digits: 7 becomes "07", while 123 stays
        // "123".
        fun StringBuilder.appendOrdinal(ip: Int) = append(ip.toString().padStart(2, '0'))

        fun formatOpcode(instruction: Instruction): String {
            // Only JumpIf and ReturnCodeIf carry a target, matched by value and read from
            // operandB. A JumpIf with operandB 12 gives the control-flow text followed by "(12)";
            // any other flow gives the bare text.
            val jumpOrdinal: Int? =
                (instruction.controlFlow.value == ControlFlow.JumpIf.value || instruction.controlFlow.value == ControlFlow.ReturnCodeIf.value).takeIf { it }
                    ?.let { instruction.operandB.toInt() }

            return StringBuilder()
                .append(instruction.controlFlow)
                .apply { jumpOrdinal?.let { append("($it)") } }
                .toString()
        }

        // Each entry is indented two spaces per level, then shows the padded ordinal, control
        // flow, negation, opcode name, type details in parentheses, and "-> " with the condition
        // code.
        buffer?.also { text ->
            text.append("  ".repeat(level))
            text.appendOrdinal(ip)
                .append(' ')
                .append(formatOpcode(instruction))
                .append(' ')
                .append(formatNegation(instruction, " "))
                .append(instruction.opCode.name)
            val details = StringBuilder()
            // The first matching branch wins. Header details join the kind's level and instruction
            // count with ", ", and offset instructions show the offset. Operand instructions show
            // the decoder's operator, and other types leave "()" empty.
            if (instruction is HeaderInstruction) {
                details.append(listOf(instruction.kind.level, instruction.instructionCount).joinToString(", "))
            } else if (instruction is OffsetInstruction) {
                details.append(instruction.offset)
            } else if (instruction is OperandInstruction) {
                details.append(instruction.decoder.operator())
            }
            text.append("(").append(details).append(")")
            text.append(" -> ").append(conditionCodeIndex)

            (instruction as? ParameterizedInstruction)?.let { inst ->
                if (inst.values != null && inst.names != null) {
                    // Evaluates only when both names and values exist. Each result becomes its own
                    // numbered Passed/Failed line, nested one level deeper than the instruction.
                    val resultMap = MapParameterEvaluator().evaluate(inst.names!!, inst.values!!)
                    resultMap.results?.let { results ->
                        appendPassFailResults(text, level, results)
                    }
                }
            }

            // Ends the entry so the next instruction starts on a fresh line; the nested result
            // lines come before this newline.
            text.append("\n")
        }
    }

    /**
     * Continue yields nothing. Any other flow yields the return code, prefixed with "!" for
     * NotEqual, then the separator: returnCode 2 with NotEqual and " " gives "!2 ".
     */
    private fun formatNegation(instruction: Instruction, separator: String = ""): String =
        when (instruction.controlFlow) {
            ControlFlow.Continue -> ""
            else -> {
                when (instruction.returnCodeComparison) {
                    EqualityType.NotEqual -> "!" + instruction.returnCode.toString() + separator
                    else -> instruction.returnCode.toString() + separator
                }
            }
        }

    private fun appendPassFailResults(
        text: StringBuilder,
        level: Int,
        results: Map<String, Boolean>
    ) {
        // Numbering starts at 1. At level 0, the entry ("a", true) appends a newline, then "  1
        // Passed(a)".
        results.entries.forEachIndexed { index, (name, result) ->
            text.append("\n")
            text.append("  ".repeat(level + 1))
            text.append(index + 1).append(" ").append(if (result) "Passed" else "Failed").append("(").append(name).append(")")
        }
    }

    override fun beginDataFlow(
        flowID: Int,
        flowStart: Int
    ) {
        // Replaces any earlier buffer, discarding its text, and starts the new trace with a header
        // line such as "DataFlowID 3 -> 10".
        error = null
        buffer = StringBuilder("DataFlowID ${flowID} -> ${flowStart}\n")
    }

    override fun describeInstruction(
        instruction: Instruction,
        dataTable: RequestRunner
    ): String {
        // Header and offset instructions render in square brackets. The recognized operator types
        // render as the control flow text, the opcode name with type-specific arguments, then "= "
        // and the negation. Any other type renders as "[name]".
        val name = instruction.opCode.name
        fun formatOpcode(instruction: Instruction): String {
            val jumpOrdinal: Int? =
                (instruction.controlFlow.value == ControlFlow.JumpIf.value || instruction.controlFlow.value == ControlFlow.ReturnCodeIf.value).takeIf { it }
                    ?.let { instruction.operandB.toInt() }
            return StringBuilder()
                .append(instruction.controlFlow)
                .apply { jumpOrdinal?.let { append("($it)") } }
                .toString()
        }
        // The type checks run in this order, so an instruction matching several types takes the
        // first branch.
        return if (instruction is HeaderInstruction) {
            "[$name: instructions: ${instruction.instructionCount}, API: ${instruction.kind}]"
        } else if (instruction is OffsetInstruction) {
            "[$name offset: ${instruction.offset}]"
        } else if (instruction is OperandInstruction) {
            // describeBinaryOperand returns text that begins with a space, so this branch yields
            // "Name( a op b) = ...".
            buildString {
                append(formatOpcode(instruction))
                append('(')
                append(name)
                append('(')
                append(describeBinaryOperand(instruction, dataTable))
                append(") = ")
                append(formatNegation(instruction))
                append(')')
            }
        } else if (instruction is HttpRule) {
            buildString {
                append(formatOpcode(instruction))
                append('(')
                append(name)
                append('(')
                append(formatOperandValue(instruction, dataTable))
                append(") = ")
                append(formatNegation(instruction))
                append(')')
            }
        } else if (instruction is BucketConfigOperator) {
            // Unlike the operand and HttpRule branches, the remaining branches put a space before
            // the outer parenthesis.
            buildString {
                append(formatOpcode(instruction))
                append(" (")
                append(name)
                append('(')
                append(describeFrequency(instruction, dataTable))
                append(") = ")
                append(formatNegation(instruction))
                append(')')
            }
        } else if (instruction is BucketPayloadOperator) {
            buildString {
                append(formatOpcode(instruction))
                append(" (")
                append(name)
                append('(')
                append(describeBucketPayloads(instruction, dataTable))
                append(") = ")
                append(formatNegation(instruction))
                append(')')
            }
        } else if (instruction is HasDataOperator) {
            buildString {
                append(formatOpcode(instruction))
                append(" (")
                append(name)
                append('(')
                append(instruction.toQuotedString(dataTable))
                append(") = ")
                append(formatNegation(instruction))
                append(')')
            }
        } else if (instruction is HasPropertyOperator) {
            buildString {
                append(formatOpcode(instruction))
                append(" (")
                append(name)
                append('(')
                append(instruction.toQuotedString(dataTable))
                append(") = ")
                append(formatNegation(instruction))
                append(')')
            }
        } else if (instruction is BucketSampler) {
            buildString {
                append(formatOpcode(instruction))
                append(" (")
                append(name)
                append('(')
                append(instruction.description(dataTable))
                append(") = ")
                append(formatNegation(instruction))
                append(')')
            }
        } else if (instruction is DisplayOperation ) {
            buildString {
                append(formatOpcode(instruction))
                append(" (")
                append(name)
                append('(')
                append(instruction.toDisplayString(dataTable))
                append(") = ")
                append(formatNegation(instruction))
                append(')')
            }
        } else {
            "[$name]"
        }
    }

    override fun getTrace(): String {
        // Returns an empty string when no trace has begun.
        return buffer?.toString() ?: ""
    }

    override fun beginTrace(question: String) {
        // Starts the buffer with the question text and no trailing newline, so the next appended
        // entry continues on the same line.
        this.buffer = StringBuilder(question)
    }

    public override fun dumpRuntime(runtime: ResponseHandler): String {
        // Only ExecutionRuntime is dumped; any other runtime yields "<SimpleName> is not
        // printable".
        return if (runtime is ExecutionRuntime) {
            val text = StringBuilder()
            text.append("API LEVEL: ").append(runtime.apiLevel).append(", FILE: ").append(runtime.fileName).append("\n")
            text.append("DATA FLOWS: ").append(runtime.dataFlows).append("\n")
            text.append("DATA TABLE COUNT: ").append(runtime.dataTable.dataTableCount()).append("\n")
            text.append("INSTRUCTIONS:\n")
            // Rewinds the instruction stream to 0 so the listing covers every instruction whatever
            // was read before; the loop ends once isReady reports false.
            runtime.instructions.startReading(0)
            while (runtime.instructions.isReady()) {
                // The printed position is the value of capacity() taken before find() reads that
                // instruction.
                val ip = runtime.instructions.capacity()
                val code = runtime.instructions.find()
                text.append(ip).append(" -> ").append(describeInstruction(code, runtime.dataTable)).append("\n")
            }
            text.toString()
        } else {
            "${runtime::class.java.simpleName} is not printable"
        }
    }

    private fun describeBinaryOperand(
        instruction: OperandInstruction,
        dataTable: RequestRunner,
    ): String {
        val text = StringBuilder()
        // Both operands use the instruction's dataFlowTable as their operand type. An operand that
        // formats to an empty string is dropped on the left but still followed by the operator.
        val leftOperandText = formatOperand(dataTable, instruction.dataFlowTable.toByte(), instruction.decoder.firstType(), instruction.operandTwo)
        if (leftOperandText.isNotEmpty()) text.append(' ').append(leftOperandText)
        text.append(' ').append(instruction.decoder.operator()).append(' ')
            .append(formatOperand(dataTable, instruction.dataFlowTable.toByte(), instruction.decoder.secondType(), instruction.operandThree))
        return text.toString()
    }

    private fun describeBucketPayloads(
        instruction: BucketPayloadOperator,
        dataTable: RequestRunner
    ): String {
        // The bucket id is lowercased and trimmed. Operands 2, 3 and 4 hold the reason code and
        // the flag values decoded into client and specific payload fields.
        val bucketId = instruction.readFirstStringOperand(dataTable).lowercase().trim()
        val reasonCode = instruction.readIntOperand(dataTable, instruction.operands[2].toInt())
        val clientPayloadValue = instruction.readIntOperand(dataTable, instruction.operands[3].toInt())
        val specificPayloadValue = instruction.readIntOperand(dataTable, instruction.operands[4].toInt())
        val clientPayload = ClientField.fromFlags(clientPayloadValue)
        val specificPayload = SpecificField.lookup(specificPayloadValue)

        return "bucketId: $bucketId; reasonCode: $reasonCode; genericPayloadItems: $clientPayload; specificPayloadItems: $specificPayload"
    }

    private fun describeFrequency(instruction: BucketConfigOperator, dataTable: RequestRunner): String {
        val bucketId = instruction.readFirstStringOperand(dataTable).lowercase().trim()
        // The integer at operand 2 selects a sampling strategy class. Never and Always print
        // as-is, the others build their bucket from further operands, and an unmatched class
        // prints "frequency: null".
        val frequencyIndex = instruction.readIntOperand(dataTable, instruction.operands[2].toInt())
        val frequencyType = SamplingStrategy.getStrategyKClass(frequencyIndex)
        val typeAndFrequency = when(frequencyType) {
            Never::class -> Never
            Always::class -> Always
            RandomSampling::class -> instruction.buildRatioBucket(dataTable)
            RandomTimeBasedSampling::class -> instruction.buildRangeBucket(dataTable)
            BurstCountSampling::class -> instruction.buildIntBucket(dataTable)
            BurstTimeSampling::class -> instruction.buildSecondsBucket(dataTable)
            else -> null
        }
        return "bucketId: $bucketId; frequencyType: $frequencyType; frequency: $typeAndFrequency"
    }

    private fun formatOperand(
        dataTable: RequestRunner,
        operandType: Byte,
        valueType: ValueType3,
        operandIndex: Int
    ): String = when (valueType) {
        // Int32 prints the operand index itself as unsigned, so -1 prints as "4294967295". Float
        // converts that same integer numerically, so 3 prints "3.0".
        ValueType3.Int32 -> operandIndex.toUInt().toString()
        ValueType3.Float -> operandIndex.toUInt().toDouble().toFloat().toString()
        ValueType3.String -> """"${dataTable.readOperand(operandIndex, operandType, ValueType3.String)}""""
        // Array values print as "[a, b]", but anything the data table returns that is not a List
        // prints as an empty string.
        ValueType3.ArrayOfInt32s, ValueType3.ArrayOfFloats -> (dataTable.readOperand(
            operandIndex,
            operandType,
            valueType
        ) as? List<*>)?.joinToString(", ", "[", "]") ?: ""
        ValueType3.ArrayOfStrings -> (dataTable.readOperand(
            operandIndex,
            operandType,
            ValueType3.ArrayOfStrings
        ) as? List<*>)?.joinToString(", ", "[", "]") { "\"$it\"" } ?: ""
        else -> ""
    }

    private fun formatOperandValue(rule: HttpRule, dataTable: RequestRunner): String {
        return buildString {
            // Only cookie-name, has-header and has-value rules show a quoted value. Other rules
            // leave the argument empty.
            if (rule is CookieNameRule || rule is HasHeaderOperator || rule is HasValueOperator) {
                append(" \"").append(rule.value(dataTable)).append("\"")
            }
        }
    }
}
