/*
 * A sealed set of error kinds that each carry a reason string: five take the reason from the
 * caller, while InternalError and UnknownError fix it.
 */
package cyvidor

public sealed class ErrorReason(val reason: String) {
    public class InvalidInputError(reason: String) : ErrorReason(reason)

    public class TimeoutError(reason: String) : ErrorReason(reason)

    public class ForbiddenError(reason: String) : ErrorReason(reason)

    public class UnauthorizedError(reason: String) : ErrorReason(reason)

    public class NotFoundError(reason: String) : ErrorReason(reason)

    public class InternalError : ErrorReason("Internal Error")

    public class UnknownError : ErrorReason("Unknown Error")
}
