package cyvidor;

import java.util.Objects;

public final class SessionIdProvider2 {
    public static Long getSessionId(Tracer.ProviderArgs args) {
        // args is only null-checked; the session id comes from the Tracer singleton, not from
        // args.
        Objects.requireNonNull(args);
        return Tracer.getInstance().getSessionId();
    }
}
