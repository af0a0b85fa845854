/*
 * An ApiException that carries only the given message text.
 */
package cyvidor

class MessageException(message: String) : ApiException(message)
