/*
 * Fetches an OrbuStatus in a suspending call, declaring NoDetailFailure as its failure.
 */
package cyvidor

interface ConfigFetcher {

    @Throws(FetchFailure.NoDetailFailure::class)
    suspend fun fetchConfig(): OrbuStatus


    sealed class FetchFailure : ApiException() {
        class NoDetailFailure : FetchFailure()
    }
}
