package cyvidor

/**
 * The body of an event or a request, as JSON. Implementers override at least one of toJson or
 * toJsonString; the other forms follow from it.
 */
interface Payload {
    fun toJson(): String = toJsonString()

    fun toJsonString(): String = toJson()

    fun serialize(): String = toJson()

    fun buildJson(): String = toJson()

    val payload: String
        get() = toJsonString()

    fun getName(): String = javaClass.simpleName

    fun getType(): String = javaClass.name

    /** Reads a payload back from the text its toJson wrote. */
    interface PayloadParser<T> : cyvidor.PayloadParser<T>

    interface Parser<T> : cyvidor.PayloadParser<T>
}

/** Reads a payload from its JSON text; implementers override parse or fromJson. */
interface PayloadParser<T> {
    fun parse(source: String): T = fromJson(source)

    fun fromJson(source: String): T = parse(source)
}
