/*
 * Wraps each cleanup outcome object around its matching TTPOrbuUtil.TTPCleanupResult value,
 * exposed as result.
 */
package cyvidor

import ttp.orbu.sdk.TTPOrbuUtil

sealed class CleanupOutcome(val result: TTPOrbuUtil.TTPCleanupResult) {
    object SuccessOutcome : CleanupOutcome(TTPOrbuUtil.TTPCleanupResult.SUCCESS)
    object InvalidSequenceOutcome : CleanupOutcome(TTPOrbuUtil.TTPCleanupResult.INVALID_SEQUENCE)
}
