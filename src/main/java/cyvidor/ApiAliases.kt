package cyvidor

/** The Retrofit API interfaces under the names the network module builds them by. */
typealias LoggingAPI = PushLogsApi

typealias ConfigurationAPI = ConfigApi

typealias SamplingAPI = SampleUploadApi

typealias InvalidSignatureEvent = SignatureEvent

typealias ConfigurationEvent = ConfigEvent

typealias OrbuCodeLogEvent = CodeLogEvent

typealias NativeNetworkValidationEvent = NativeValidationEvent

/** The one rate-limit interceptor, under the name the newer client factories use. */
typealias RateLimitInterceptor2 = RateLimitInterceptor
