/*
 * Challenge endpoint paths: a template with braced version and app-id placeholders, a fixed
 * versioned path, and a target-resource parameter name.
 */
package cyvidor;

public final class ChallengePaths {

    public static final String challengeUrlTemplate = "{api_version_path_parameter}/apps/{app_id}/challenge";

    public static final String targetResourceParam = "target_resource";

    public static final String versionedPath = "20220930/challenge";
}
