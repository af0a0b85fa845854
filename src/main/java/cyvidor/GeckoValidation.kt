/*
 * Validates a gecko package request by running the configured validation type against the
 * payload's temporary file, then builds a response from the outcome. The result starts as the
 * configured strategy's result. A use case success replaces it with Approved, and a use case error
 * or a missing temporary path replaces it with Rejected. Any exception inside the validation block
 * is logged and leaves the starting result, with a null description, so the response falls back to
 * that result's reason. The two getters read the gecko validation setting from the general
 * configuration through the service locator.
 */
package cyvidor

import kotlinx.coroutines.coroutineScope
import ttp.orbu.sdk.ITTPOrbuGeckoRequestPayload
import ttp.orbu.sdk.ITTPOrbuRequest
import ttp.orbu.sdk.TTPOrbuResponse
import ttp.orbu.sdk.app.domain.entity.gecko.GeckoValidationType
import ttp.orbu.sdk.app.domain.usecase.UseCaseResult
import ttp.orbu.sdk.configuration.model.GeckoValidation
import ttp.orbu.sdk.configuration.model.GeneralConfig
import ttp.orbu.sdk.configuration.model.OrbuCodeConfig
import ttp.orbu.sdk.requestvalidator.OrbuResult

fun getGeckoValidation() : GeckoValidation {
    return ServiceLocator.component().configManager().general().geckoValidation
}

fun getGeckoValidationSetting() : GeckoValidation {
    // Delegates unchanged, so both getters always return the same setting.
    return getGeckoValidation()
}


suspend fun validateGeckoRequest(request: ITTPOrbuRequest<out ITTPOrbuGeckoRequestPayload>, debugLog: DebugLog? = null): TTPOrbuResponse =
    coroutineScope {

        // The configured strategy result is used unless the validation below replaces it
        var result: OrbuResult = ServiceLocator.component().configManager().orbuCode().strategy.result

        // The dataflow id appears only in logs and descriptions. A request without the header gets
        // an empty string rather than failing.
        val dataFlowId = request.metadata()["x-tt-dataflow-id"]?.let { formatDataflowId(it) } ?: ""

        var description: String? = null

        runCatching {
            val tempFileName = request.payload().temporaryPath()
            if (tempFileName != null) {
                // An unknown configured value throws here. runCatching catches it, so the
                // configured default result is kept instead of rejecting.
                val strategy = GeckoValidationType.fromValue(getGeckoValidation().value) ?: throw IllegalArgumentException()

                val params = GeckoPackageInputParams(strategy, tempFileName)
                when (val resultGecko = ServiceLocator.component().useCases().validateGeckoPackage().execute(params)) {
                    is UseCaseResult.Success -> {
                        description = "Success gecko package validation with validationType: ${strategy.value}"
                        Logger.info(
                            "Gecko request approved with dfid:$dataFlowId using validationType: ${strategy.value}",
                            "GeckoInterceptorUseCaseResult"
                        )
                        // Success is the only path that yields Approved; every other handled path
                        // sets Rejected or keeps the default.
                        result = OrbuResult.Approved
                    }
                    is UseCaseResult.Error -> {
                        description = resultGecko.error.reason
                        Logger.error(
                            "Gecko request failed using validationType: ${strategy.value} with dfid:$dataFlowId with error result of ${resultGecko.error}",
                            "GeckoInterceptorUseCaseResult"
                        )
                        debugLog?.appendError("Gecko request failed using validationType: ${strategy.value}")
                        result = OrbuResult.Rejected
                    }
                }
            } else {
                // A null path is a handled rejection rather than an exception, so it gets its own
                // description and is not logged through onFailure.
                description = "temporaryPath cannot be null for dfid:$dataFlowId"
                debugLog?.appendError("temporaryPath cannot be null for dfid:$dataFlowId")
                result = OrbuResult.Rejected
            }

        }.onFailure {
            // The failure is not rethrown, so execution always continues to build a response.
            debugLog?.appendError(it.toString())
            Logger.delegate.error("Gecko error while trying to execute use case on dfid:$dataFlowId", "Gecko Validation", it)
        }

        // When no branch set a description, for example after an exception, the response uses
        // result.reason instead.
        TTPOrbuResponse.Builder()
            .statusCode(result.code)
            .description(description ?: result.reason)
            .request(request)
            .build()
    }
