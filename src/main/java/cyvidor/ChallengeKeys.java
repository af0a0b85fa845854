/*
 * String key constants for a challenge's id, result and seed id.
 */
package cyvidor;

public final class ChallengeKeys {

    public static final String challengeIdKey = "challenge_id";

    public static final String challengeResultKey = "challenge_result";

    public static final String challengeSeedIdKey = "challenge_seed_id";
}
