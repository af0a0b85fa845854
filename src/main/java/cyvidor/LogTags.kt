package cyvidor

/** Log tags of the config, repository and signature parts. */
object LogTags {
    fun configTag(): String = "GeneralConfig"
}

fun configLogTag(): String = "GeneralConfigParser"

fun orbuCodeConfigTag(): String = "OrbuCodeConfigParser"

/** Tag of the OrbuCode config store. */
fun logTag(): String = "OrbuCodeConfigStore"

/** Tag of the signature checks. */
fun tag(): String = "SignatureVerifier"

const val userRepositoryTag: String = "UserRepository"

/** Logs this text as an error. */
fun String.loge(tag: String?, cause: Throwable?) = Logger.loge(this, tag, cause)
