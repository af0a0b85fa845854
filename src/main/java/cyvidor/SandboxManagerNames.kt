package cyvidor

/** The engine under the names the SDK's other classes use for it. */
typealias SandboxManager = SandboxManager2

typealias SdkHolder = SandboxManager2
