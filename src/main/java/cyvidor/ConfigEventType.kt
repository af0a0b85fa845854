package cyvidor

/** What happened to a configuration artefact, as reported by a ConfigEvent. */
enum class ConfigEventType {
    Loaded,
    Fetched,
    NotFound,
    InvalidSignature,
    ParseFailed,
    FetchFailed,
}
