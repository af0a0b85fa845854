/*
 * Stand-in for TTNet's URIUtils (not served by any registry): URL helpers.
 */
package com.bytedance.frameworks.baselib.network.http.util;

import java.net.URI;
import java.net.URISyntaxException;

public class URIUtils {
    /** The URL as a URI without its query and fragment. */
    public static URI createUriWithOutQuery(String url) throws URISyntaxException {
        URI uri = new URI(url);
        return new URI(uri.getScheme(), uri.getRawAuthority(), uri.getRawPath(), null, null);
    }
}
