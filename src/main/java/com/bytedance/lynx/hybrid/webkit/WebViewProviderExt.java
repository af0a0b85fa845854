/*
 * Passes calls into a WebView's provider through a singly linked chain of extensions. The
 * dispatcher (negative region) rebuilds that chain from extMap on every call. On the dispatcher,
 * nextInChain copies its provider and WebView into each registered extension, links them in index
 * and list order, and returns the head; on an extension, it returns the stored link. Each method
 * hands the call to the next link, and the last link invokes the bound reflective METHOD on the
 * real provider. Extension objects are shared, so their provider, WebView and link hold whatever
 * the latest chain build wrote.
 */
package com.bytedance.lynx.hybrid.webkit;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * An extension of the WebView's provider calls (load, navigation, script), registered by priority
 * region with WebViewHooker.register. The instance the hooker makes for each WebView (region -1)
 * starts a chain over the registered extensions in region order; in an extension, calling super
 * hands the call on to the next extension and, at the end, to the real provider through the
 * method bound to {@link METHOD}. During a call, {@link #getWebView()} is the WebView being served.
 */
public class WebViewProviderExt {

  /** The provider's methods, bound by the hooker to the real reflective method on first use. */
  public enum METHOD {
    INIT, LOAD_URL_1, LOAD_URL_2, ADD_JAVASCRIPT_INTERFACE, DESTROY, RELOAD, GO_BACK, CAN_GO_BACK,
    GO_FORWARD, CAN_GO_FORWARD, EVALUATE_JAVASCRIPT, STOP_LOADING;

    /**
     * Volatile so that a binding made on one thread is seen on others.
     */
    private volatile Method method;

    public void bind(Method method) {
      // Only the first non-null method is kept; later binds and null binds change nothing.
      if (this.method == null && method != null) {
        this.method = method;
      }
    }

    /**
     * Returns null when the method is unbound or the provider is null, so void calls do nothing
     * and boolean queries read false. Any reflective failure, including an exception thrown by the
     * provider method itself, is rethrown wrapped in RuntimeException.
     */
    Object invoke(Object provider, Object... args) {
      if (method == null || provider == null) {
        return null;
      }
      try {
        return method.invoke(provider, args);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public static List<WebViewProviderExt>[] extMap = new List[WebViewHooker.REGION_LOGIC_LOW_BREAK + 1];

  private final int priorityRegion;
  private Object realWebViewProvider;
  private WebView webView;
  private WebViewProviderExt next;

  public WebViewProviderExt() {
    this(-1);
  }

  public WebViewProviderExt(int priorityRegion) {
    this.priorityRegion = priorityRegion;
  }

  public int getPriorityRegion() {
    return priorityRegion;
  }

  public void setRealWebViewProvider(Object provider) {
    realWebViewProvider = provider;
  }

  public Object getRealWebViewProvider() {
    return realWebViewProvider;
  }

  public void setWebView(WebView webView) {
    this.webView = webView;
  }

  public WebView getWebView() {
    return webView;
  }

  /** The next step of the chain; the hooker's instance links the registered extensions first. */
  private WebViewProviderExt nextInChain() {
    // Extensions (region zero or above) simply follow the link the dispatcher set during this
    // call.
    if (priorityRegion >= 0) {
      return next;
    }
    WebViewProviderExt first = null;
    WebViewProviderExt last = null;
    for (List<WebViewProviderExt> list : extMap) {
      if (list == null) continue;
      for (WebViewProviderExt ext : list) {
        ext.realWebViewProvider = realWebViewProvider;
        ext.webView = webView;
        // Each link is cleared before linking, so the last extension's next ends up null and the
        // chain ends at the provider, even if an earlier build had linked it further.
        ext.next = null;
        if (last == null) {
          first = ext;
        } else {
          last.next = ext;
        }
        last = ext;
      }
    }
    // Null when no extension is registered, in which case the caller invokes the real provider
    // directly.
    return first;
  }

  public void init(Map javaScriptInterfaces, Boolean privateBrowsing) {
    WebViewProviderExt n = nextInChain();
    if (n != null) {
      n.init(javaScriptInterfaces, privateBrowsing);
    } else {
      // The end of the chain: the real provider is called with the arguments as the last link
      // received them.
      METHOD.INIT.invoke(realWebViewProvider, javaScriptInterfaces, privateBrowsing);
    }
  }

  public void loadUrl(String url) {
    WebViewProviderExt n = nextInChain();
    if (n != null) {
      n.loadUrl(url);
    } else {
      METHOD.LOAD_URL_1.invoke(realWebViewProvider, url);
    }
  }

  public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
    WebViewProviderExt n = nextInChain();
    if (n != null) {
      n.loadUrl(url, additionalHttpHeaders);
    } else {
      METHOD.LOAD_URL_2.invoke(realWebViewProvider, url, additionalHttpHeaders);
    }
  }

  public void addJavascriptInterface(Object object, String name) {
    WebViewProviderExt n = nextInChain();
    if (n != null) {
      n.addJavascriptInterface(object, name);
    } else {
      METHOD.ADD_JAVASCRIPT_INTERFACE.invoke(realWebViewProvider, object, name);
    }
  }

  public void destroy() {
    WebViewProviderExt n = nextInChain();
    if (n != null) {
      n.destroy();
    } else {
      METHOD.DESTROY.invoke(realWebViewProvider);
    }
  }

  public void reload() {
    WebViewProviderExt n = nextInChain();
    if (n != null) {
      n.reload();
    } else {
      METHOD.RELOAD.invoke(realWebViewProvider);
    }
  }

  public void goBack() {
    WebViewProviderExt n = nextInChain();
    if (n != null) {
      n.goBack();
    } else {
      METHOD.GO_BACK.invoke(realWebViewProvider);
    }
  }

  public boolean canGoBack() {
    WebViewProviderExt n = nextInChain();
    if (n != null) {
      return n.canGoBack();
    }
    // Boolean.TRUE.equals turns the null from an unbound method or a missing provider into false.
    return Boolean.TRUE.equals(METHOD.CAN_GO_BACK.invoke(realWebViewProvider));
  }

  public void goForward() {
    WebViewProviderExt n = nextInChain();
    if (n != null) {
      n.goForward();
    } else {
      METHOD.GO_FORWARD.invoke(realWebViewProvider);
    }
  }

  public boolean canGoForward() {
    WebViewProviderExt n = nextInChain();
    if (n != null) {
      return n.canGoForward();
    }
    return Boolean.TRUE.equals(METHOD.CAN_GO_FORWARD.invoke(realWebViewProvider));
  }

  public void evaluateJavaScript(String script, ValueCallback<String> resultCallback) {
    WebViewProviderExt n = nextInChain();
    if (n != null) {
      n.evaluateJavaScript(script, resultCallback);
    } else {
      METHOD.EVALUATE_JAVASCRIPT.invoke(realWebViewProvider, script, resultCallback);
    }
  }

  public void stopLoading() {
    WebViewProviderExt n = nextInChain();
    if (n != null) {
      n.stopLoading();
    } else {
      METHOD.STOP_LOADING.invoke(realWebViewProvider);
    }
  }
}
