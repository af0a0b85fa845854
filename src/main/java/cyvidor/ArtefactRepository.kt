/*
 * Keeps signed config artefacts per ConfigType in three stores: a writable folder, the app's
 * read-only assets, and a built-in store that prefers text from the host context and falls back to
 * the assets. Every reader maps failures onto ArtefactException the same way. A missing source
 * becomes Missing, other read errors become Unreadable, and text that SignedArtefact.fromJson
 * rejects becomes Corrupt through the shared parse function. Only the file store deletes or saves;
 * the other two ignore delete, and their save throws.
 */
package cyvidor

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.init.TTPOrbuContext

/** Where signed config artefacts are kept, one file per config type (ConfigType.fileName). */
interface ArtefactRepository {
    fun exists(type: ConfigType): Boolean

    fun read(type: ConfigType): SignedArtefact

    fun delete(type: ConfigType)

    fun save(type: ConfigType, artefact: SignedArtefact)

    sealed class ArtefactException(message: String?) : ApiException(message) {
        class Missing(type: ConfigType) : ArtefactException("No ${type.fileName}")
        class Unreadable(cause: Throwable) : ArtefactException(cause.message)
        class Corrupt(cause: Throwable) : ArtefactException(cause.message)
    }
}

/** Artefacts fetched from the server and kept in the app's files folder. */
class FileArtefactRepository(private val dir: File) : ArtefactRepository {
    private fun file(type: ConfigType) = File(dir, type.fileName)

    /**
     * Uses isFile, so a folder that has the type's file name does not count as stored.
     */
    override fun exists(type: ConfigType): Boolean = file(type).isFile

    override fun read(type: ConfigType): SignedArtefact {
        val text = try {
            file(type).readText()
        } catch (e: FileNotFoundException) {
            throw ArtefactRepository.ArtefactException.Missing(type)
        } catch (e: Exception) {
            throw ArtefactRepository.ArtefactException.Unreadable(e)
        }
        return parse(text)
    }

    override fun delete(type: ConfigType) {
        file(type).delete()
    }

    override fun save(type: ConfigType, artefact: SignedArtefact) {
        // Creates the folder first in case it does not exist yet; writeText then replaces any
        // earlier artefact of the same type.
        dir.mkdirs()
        file(type).writeText(artefact.toJson())
    }
}

/** Artefacts built into the app as assets; read-only. */
class AssetArtefactRepository(private val context: Context) : ArtefactRepository {
    override fun exists(type: ConfigType): Boolean =
        runCatching { context.assets.open(type.fileName).close() }.isSuccess

    override fun read(type: ConfigType): SignedArtefact {
        val text = try {
            context.readAssetText(type.fileName)
        } catch (e: FileNotFoundException) {
            throw ArtefactRepository.ArtefactException.Missing(type)
        } catch (e: Exception) {
            throw ArtefactRepository.ArtefactException.Unreadable(e)
        }
        return parse(text)
    }

    override fun delete(type: ConfigType) = Unit

    override fun save(type: ConfigType, artefact: SignedArtefact) =
        throw UnsupportedOperationException("Built-in artefacts are read-only")
}

private fun parse(text: String): SignedArtefact = try {
    SignedArtefact.fromJson(text)
} catch (e: Exception) {
    throw ArtefactRepository.ArtefactException.Corrupt(e)
}

/**
 * The artefacts built into the app: the signed config text the host hands over at activation
 * (TTPOrbuContext's generalConfigProvider / orbuCodeConfigProvider), else the app's assets.
 */
class BuiltInArtefactRepository(
    context: Context,
    private val orbuContext: () -> TTPOrbuContext?,
) : ArtefactRepository {
    private val assets = AssetArtefactRepository(context)

    /**
     * The host's provider is called again on each exists and read. A null context, provider or
     * result falls through to the assets.
     */
    private fun provided(type: ConfigType): String? = orbuContext()?.let {
        when (type) {
            ConfigType.General -> it.generalConfigProvider
            ConfigType.OrbuCode -> it.orbuCodeConfigProvider
        }
    }?.invoke()

    override fun exists(type: ConfigType): Boolean = provided(type) != null || assets.exists(type)

    /**
     * Host text that fails to parse throws Corrupt; it does not fall back to the asset copy.
     */
    override fun read(type: ConfigType): SignedArtefact = provided(type)?.let(::parse) ?: assets.read(type)

    override fun delete(type: ConfigType) = Unit

    override fun save(type: ConfigType, artefact: SignedArtefact) = assets.save(type, artefact)
}
