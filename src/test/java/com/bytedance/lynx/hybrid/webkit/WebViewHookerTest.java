/*
 * Checks the order in which a hooked WebView's provider calls and client callbacks pass through
 * extensions registered globally with WebViewHooker. The hooker's private invocation handler is
 * built by reflection around a dynamic proxy that stands in for the real provider and logs every
 * call it receives. The extensions, the app's client and the proxy all append to one shared list,
 * so the final assertion fixes the whole order.
 */
package com.bytedance.lynx.hybrid.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The hooker wraps each WebView's provider: the app's client sits behind the registered client
 * extensions, and provider calls pass the registered provider extensions before the real provider.
 * Under Robolectric there is no WebView factory to replace, so the provider wrapper the hooker
 * would return from createWebView is driven directly.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewHookerTest {

    @Test
    public void extensionsSeeCallsBeforeTheAppsClientAndTheRealProvider() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        WebViewHooker.hook(app);

        List<String> seen = new ArrayList<>();
        WebViewHooker.register(new WebViewProviderExt(WebViewHooker.REGION_ENTRY_STAT) {
            @Override
            public void loadUrl(String url) {
                // A non-null getWebView() shows that the handler had attached the extension to the
                // WebView given to its constructor before forwarding loadUrl.
                seen.add("ext loadUrl " + url + " on " + (getWebView() != null));
                super.loadUrl(url);
            }
        });
        WebViewHooker.register(new WebViewClientExt(WebViewHooker.REGION_LOGIC_NORMAL) {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (request.getUrl().getPath().startsWith("/blocked")) {
                    // An empty text/plain body is served in place of the request. Any other path
                    // falls through to super, which lets the app's client see it.
                    return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
                }
                return super.shouldInterceptRequest(view, request);
            }
        });

        Class<?> providerType = Class.forName("android.webkit.WebViewProvider");
        // Records the method name, plus the first argument when it is a String. Returns false for
        // boolean methods and null otherwise, because a null returned for a primitive boolean
        // would throw.
        Object realProvider = Proxy.newProxyInstance(providerType.getClassLoader(), new Class<?>[]{providerType},
                (proxy, method, args) -> {
                    seen.add("real " + method.getName() + (args != null && args.length > 0 && args[0] instanceof String ? " " + args[0] : ""));
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        WebView webView = new WebView(app);
        // The handler class is private, so its (Object, WebView) constructor is looked up by
        // binary name and opened with setAccessible.
        Constructor<?> ctor = Class.forName(WebViewHooker.class.getName() + "$WebViewProviderInvocationHandler")
                .getDeclaredConstructor(Object.class, WebView.class);
        ctor.setAccessible(true);
        InvocationHandler wrapper = (InvocationHandler) ctor.newInstance(realProvider, webView);

        wrapper.invoke(null, method(providerType, "init", Map.class, boolean.class), new Object[]{Collections.emptyMap(), false});
        WebViewClient appClient = new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                seen.add("app " + request.getUrl().getPath());
                return null;
            }
        };
        wrapper.invoke(null, method(providerType, "setWebViewClient", WebViewClient.class), new Object[]{appClient});
        // Returns the app's client, although the real provider itself received a setWebViewClient
        // call.
        assertSame(appClient, wrapper.invoke(null, method(providerType, "getWebViewClient"), null));
        wrapper.invoke(null, method(providerType, "loadUrl", String.class), new Object[]{"https://h5.example/page"});

        WebViewClient installed = WebViewHooker.getWebViewClientExt(webView);
        // /api is not under /blocked, so the extension defers and the app's client logs it and
        // returns null.
        assertNull(installed.shouldInterceptRequest(webView, request("https://h5.example/api")));
        WebResourceResponse blocked = installed.shouldInterceptRequest(webView, request("https://h5.example/blocked/x"));
        assertEquals("text/plain", blocked.getMimeType());

        // The test invoked only init, setWebViewClient and loadUrl. setWebChromeClient is a call
        // the handler makes on the real provider itself, and the blocked request never reached the
        // app's client.
        assertEquals(List.of("real init", "real setWebViewClient", "real setWebChromeClient", "ext loadUrl https://h5.example/page on true",
                "real loadUrl https://h5.example/page", "app /api"), seen);
    }

    private static Method method(Class<?> type, String name, Class<?>... params) throws NoSuchMethodException {
        return type.getMethod(name, params);
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
