/*
 * Each instance acts either as a dispatcher (negative region, as the no-argument constructor
 * gives) or as a registered extension (region zero or above), as isDispatcher decides. A
 * dispatcher walks the static extMap from index 0 upward, skips null slots and calls the
 * extensions in list order. Notifications reach every extension and then the real client, while
 * boolean callbacks stop at the first true. Icons, permission requests, geolocation prompts and
 * file choosers skip the extensions and go only to the real client, or to WebChromeClient's
 * default when there is none.
 */
package com.bytedance.lynx.hybrid.webkit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.List;

/**
 * A WebChromeClient extension, registered by priority region like {@link WebViewClientExt}. The
 * instance the hooker installs (region -1) hands each callback to the registered extensions in
 * region order, then to the app's own client; for callbacks that can be handled, the first one
 * that handles it (returns true) decides.
 */
public class WebChromeClientExt extends WebChromeClient {

  /**
   * Holds one list per region, indexed by region number; the length REGION_LOGIC_LOW_BREAK + 1
   * makes that constant the highest usable region. A null slot means nothing is registered there.
   * The array is static, so every dispatcher shares it.
   */
  @SuppressWarnings("unchecked")
  public static List<WebChromeClientExt>[] extMap = new List[WebViewHooker.REGION_LOGIC_LOW_BREAK + 1];

  private final int priorityRegion;
  private WebChromeClient realWebChromeClient;

  public WebChromeClientExt() {
    this(-1);
  }

  public WebChromeClientExt(int priorityRegion) {
    this.priorityRegion = priorityRegion;
  }

  public int getPriorityRegion() {
    return priorityRegion;
  }

  public void setRealWebChromeClient(WebChromeClient client) {
    realWebChromeClient = client;
  }

  public WebChromeClient getRealWebChromeClient() {
    return realWebChromeClient;
  }

  /**
   * Any negative region makes an instance dispatch; an extension that does not override a callback
   * falls through to WebChromeClient's default for it.
   */
  private boolean isDispatcher() {
    return priorityRegion < 0;
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    if (!isDispatcher()) {
      super.onProgressChanged(view, newProgress);
      return;
    }
    // Array index order sets priority: an extension in region 0 is called before one in region 2,
    // and the app's own client always comes last.
    for (List<WebChromeClientExt> list : extMap) {
      if (list == null) continue;
      for (WebChromeClientExt ext : list) ext.onProgressChanged(view, newProgress);
    }
    if (realWebChromeClient != null) realWebChromeClient.onProgressChanged(view, newProgress);
  }

  @Override
  public void onReceivedTitle(WebView view, String title) {
    if (!isDispatcher()) {
      super.onReceivedTitle(view, title);
      return;
    }
    for (List<WebChromeClientExt> list : extMap) {
      if (list == null) continue;
      for (WebChromeClientExt ext : list) ext.onReceivedTitle(view, title);
    }
    if (realWebChromeClient != null) realWebChromeClient.onReceivedTitle(view, title);
  }

  @Override
  public void onReceivedIcon(WebView view, Bitmap icon) {
    if (!isDispatcher()) {
      super.onReceivedIcon(view, icon);
      return;
    }
    // Icons are not offered to extensions; only the app's client sees them.
    if (realWebChromeClient != null) realWebChromeClient.onReceivedIcon(view, icon);
  }

  @Override
  public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    if (!isDispatcher()) {
      return super.onConsoleMessage(consoleMessage);
    }
    for (List<WebChromeClientExt> list : extMap) {
      if (list == null) continue;
      for (WebChromeClientExt ext : list) {
        // Returning at the first true also skips the real client, so a console message handled by
        // an extension never reaches the app's client.
        if (ext.onConsoleMessage(consoleMessage)) return true;
      }
    }
    // When no extension handles the message and there is no real client, the answer is false and
    // the WebView's default handling applies.
    return realWebChromeClient != null && realWebChromeClient.onConsoleMessage(consoleMessage);
  }

  @Override
  public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    if (!isDispatcher()) {
      return super.onJsAlert(view, url, message, result);
    }
    for (List<WebChromeClientExt> list : extMap) {
      if (list == null) continue;
      for (WebChromeClientExt ext : list) {
        // A true answer means this extension has taken the dialog and must confirm or cancel the
        // JsResult itself, because no later extension and no real client will see it.
        if (ext.onJsAlert(view, url, message, result)) return true;
      }
    }
    return realWebChromeClient != null && realWebChromeClient.onJsAlert(view, url, message, result);
  }

  @Override
  public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
    if (!isDispatcher()) {
      return super.onJsConfirm(view, url, message, result);
    }
    for (List<WebChromeClientExt> list : extMap) {
      if (list == null) continue;
      for (WebChromeClientExt ext : list) {
        // The same first-true rule applies: the extension that returns true owns the JsResult.
        if (ext.onJsConfirm(view, url, message, result)) return true;
      }
    }
    return realWebChromeClient != null && realWebChromeClient.onJsConfirm(view, url, message, result);
  }

  @Override
  public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
    if (!isDispatcher()) {
      return super.onJsPrompt(view, url, message, defaultValue, result);
    }
    for (List<WebChromeClientExt> list : extMap) {
      if (list == null) continue;
      for (WebChromeClientExt ext : list) {
        // The first extension returning true must complete the JsPromptResult; the ones after it
        // and the real client are not called.
        if (ext.onJsPrompt(view, url, message, defaultValue, result)) return true;
      }
    }
    return realWebChromeClient != null && realWebChromeClient.onJsPrompt(view, url, message, defaultValue, result);
  }

  @Override
  public void onPermissionRequest(PermissionRequest request) {
    // Permission requests go only to the real client; with none set, WebChromeClient's default
    // handles the request.
    if (!isDispatcher() || realWebChromeClient == null) {
      super.onPermissionRequest(request);
      return;
    }
    realWebChromeClient.onPermissionRequest(request);
  }

  @Override
  public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
    if (!isDispatcher() || realWebChromeClient == null) {
      super.onGeolocationPermissionsShowPrompt(origin, callback);
      return;
    }
    realWebChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
  }

  @Override
  public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
    // File choosers bypass extensions; without a real client the default answer from
    // WebChromeClient is returned.
    if (!isDispatcher() || realWebChromeClient == null) {
      return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
    return realWebChromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
  }
}
