package cyvidor

/** Marks a provider of SDK dependencies. */
interface SdkModule

/** The SDK's contexts were read before activation set them. */
class ContextNotInitializedException(message: String) : SdkException(message)

typealias NetworkClientImpl = NetworkCallHandler
