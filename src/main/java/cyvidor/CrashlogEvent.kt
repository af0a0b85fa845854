/*
 * Models a crash log event whose payload lists file entries together with a client identifier.
 * getId builds the full event envelope as JSON, with the schema, operating system, id, kind, ISO
 * timestamp, a sent flag and the metadata object, while getName returns only the metadata JSON.
 * Metadata writes each file with its path split into folder and name and its bytes encoded by the
 * codec. parse reverses this by decoding Base64 and rejoining the path. The companion rebuilds an
 * event from a stored DBEvent and keeps its id and timestamp.
 */
package cyvidor

import java.util.Date
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import ttp.orbu.sdk.repository.model.DBEvent

data class CrashlogEvent(
    private val id: UUID = UUID.randomUUID(),
    private val timestamp: Date = Date(),
    private val metadata: Metadata,
) : TtpEvent<CrashlogEvent.Metadata>
{
    override fun getId(): String = JSONObject().apply {
            put("\$schema", "http://example.com/schemas/events/event.schema.json")
            put("operatingSystem", "android")
            put("id", id)
            put("kind", getSchema())
            put("timestamp", timestamp.formatIsoTimestamp())
            // The sent flag is written as true for every event.
            put("sent", true)
            put("metadata", metadata.toJsonObject())
        }
            .toString()
    override fun getSchema(): String = KIND
    override fun getContext(): SamplingPolicy = SamplingPolicy.Always
    override fun getPayload(): Metadata = metadata
    override fun getUuid(): UUID = id
    override fun getTimestamp(): Date = timestamp

    override fun getMetadata(): String = "android"
    override fun getName(): String = getPayload().serialize()

    companion object : EventFactory<CrashlogEvent>
    {
        const val KIND = "crashLog"

        // Keeps the stored id and timestamp instead of the defaults.
        override fun create(event: DBEvent)
            = CrashlogEvent(
            id = event.id,
            timestamp = event.timestamp,
            metadata = Metadata.parse(event.metadata),
        )
    }

    data class Metadata(
        var data: List<FileStatus>,
        val clientIdentifier: String,
        val stringUtils: Codec = Base64Codec
    ) : Payload
    {
        override fun serialize(): String = toJson()
        // toJsonObject is shared with getId, which nests the object directly instead of as a
        // string.
        override fun toJson(): String = toJsonObject().toString()
        internal fun toJsonObject() = JSONObject()
            .apply {
                put(CLIENT_IDENTIFIER, clientIdentifier)
                put(
                    LOGS,
                    JSONArray().apply {
                        // Entries are written in list order, and an empty list gives an empty logs
                        // array.
                        data.forEach {
                            put(
                                JSONObject().apply {
                                    // Split at the last '/': "logs/a/crash.txt" gives path
                                    // "logs/a" and fileName "crash.txt". With no '/', path is
                                    // empty and fileName holds the whole string.
                                    val path = it.path.substringBeforeLast('/', "")
                                    val fileName = it.path.substringAfterLast('/')
                                    // Null content stays null, and org.json's put with a null
                                    // value leaves the key out, which parse then reads back as
                                    // null content.
                                    val content = it.content?.let { bytes -> with(stringUtils) { bytes.encode() } }
                                    put(PATH, path)
                                    put(FILE_NAME, fileName)
                                    put(OPERATION_TYPE, it.operationType)
                                    put(IS_FOLDER, it.isFolder)
                                    put(CONTENT, content)
                                }
                            )
                        }
                    }
                )
            }

        companion object : PayloadParser<Metadata>
        {
            const val CLIENT_IDENTIFIER = "clientIdentifier"
            const val LOGS = "logs"
            const val PATH = "path"
            const val FILE_NAME = "fileName"
            const val OPERATION_TYPE = "operationType"
            const val IS_FOLDER = "isFolder"
            const val CONTENT = "content"

            override fun parse(source: String): Metadata
            {
                val json = JSONObject(source)
                // Entries that are not objects stay in the list as nulls
                val files = json.getJsonArrayOrNull(LOGS)?.toList()?.map {
                    (it as? Map<*, *>)?.let { item ->
                        val content = (item[CONTENT] as? String)?.decodeBase64()
                        // Each entry needs path, fileName, operationType and isFolder, and a
                        // missing or mistyped one throws. The full path is rejoined from its two
                        // parts with '/', or is the file name alone when path is empty.
                        FileStatus(
                            filePath = (item[PATH] as String).let { p -> if (p.isEmpty()) item[FILE_NAME] as String else "$p/${item[FILE_NAME] as String}" },
                            fileChangeState = FileChangeState.valueOf(item[OPERATION_TYPE] as String),
                            isDirectory = item[IS_FOLDER] as Boolean,
                            byteArray = content,
                        )
                    }
                } as List<FileStatus>
                // A missing identifier becomes an empty string.
                val clientIdentifier = json.getStringOrNull(CLIENT_IDENTIFIER)
                return Metadata(
                    data = files,
                    clientIdentifier = clientIdentifier ?: ""
                )
            }
        }
    }
}
