/*
 * Splits instances into dispatchers and extensions in the same way as WebChromeClientExt, here
 * over WebViewClient callbacks. The dispatcher walks extMap by index and then by list order. It
 * notifies every extension of page, resource, error and history events before the real client. For
 * shouldOverrideUrlLoading and shouldInterceptRequest it returns the first true or non-null
 * answer. SSL errors bypass the extensions. Each overload of a request callback dispatches only to
 * the same overload on the extensions, so an extension is asked only through the forms it
 * overrides.
 */
package com.bytedance.lynx.hybrid.webkit;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

/**
 * A WebViewClient extension. Extensions are registered by priority region (WebViewHooker.REGION_*,
 * lower first) with WebViewHooker.register. The instance the hooker installs on each WebView
 * (made with the no-argument constructor, region -1) hands every callback to the registered
 * extensions in region order and then to the app's own client: the first extension that answers
 * a request (a response, or true for an override) decides it. Inside an extension, super returns
 * the plain WebViewClient answer.
 */
public class WebViewClientExt extends WebViewClient {

  /**
   * Holds one list per region, indexed by region number, with REGION_LOGIC_LOW_BREAK as the
   * highest usable index. Null slots are skipped. The array is shared by every dispatcher.
   */
  @SuppressWarnings("unchecked")
  public static List<WebViewClientExt>[] extMap = new List[WebViewHooker.REGION_LOGIC_LOW_BREAK + 1];

  private final int priorityRegion;
  private WebViewClient realWebViewClient;

  public WebViewClientExt() {
    this(-1);
  }

  public WebViewClientExt(int priorityRegion) {
    this.priorityRegion = priorityRegion;
  }

  public int getPriorityRegion() {
    return priorityRegion;
  }

  public void setRealWebViewClient(WebViewClient client) {
    realWebViewClient = client;
  }

  public WebViewClient getRealWebViewClient() {
    return realWebViewClient;
  }

  /**
   * The no-argument constructor passes -1, so instances created that way dispatch, and any region
   * of zero or more is treated as an extension.
   */
  private boolean isDispatcher() {
    return priorityRegion < 0;
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    if (!isDispatcher()) {
      super.onPageStarted(view, url, favicon);
      return;
    }
    for (List<WebViewClientExt> list : extMap) {
      if (list == null) continue;
      // Void callbacks have no early exit: every registered extension is notified, whatever the
      // others do.
      for (WebViewClientExt ext : list) ext.onPageStarted(view, url, favicon);
    }
    // The app's own client is called after all extensions.
    if (realWebViewClient != null) realWebViewClient.onPageStarted(view, url, favicon);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    if (!isDispatcher()) {
      super.onPageFinished(view, url);
      return;
    }
    for (List<WebViewClientExt> list : extMap) {
      if (list == null) continue;
      for (WebViewClientExt ext : list) ext.onPageFinished(view, url);
    }
    if (realWebViewClient != null) realWebViewClient.onPageFinished(view, url);
  }

  @Override
  public void onLoadResource(WebView view, String url) {
    if (!isDispatcher()) {
      super.onLoadResource(view, url);
      return;
    }
    for (List<WebViewClientExt> list : extMap) {
      if (list == null) continue;
      for (WebViewClientExt ext : list) ext.onLoadResource(view, url);
    }
    if (realWebViewClient != null) realWebViewClient.onLoadResource(view, url);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    if (!isDispatcher()) {
      return super.shouldOverrideUrlLoading(view, request);
    }
    for (List<WebViewClientExt> list : extMap) {
      if (list == null) continue;
      for (WebViewClientExt ext : list) {
        // A true answer takes over the URL load, so later extensions and the real client are not
        // asked. If every extension answers false, the real client decides, or the answer is false
        // when there is none.
        if (ext.shouldOverrideUrlLoading(view, request)) return true;
      }
    }
    return realWebViewClient != null && realWebViewClient.shouldOverrideUrlLoading(view, request);
  }

  @Override
  @SuppressWarnings("deprecation")
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (!isDispatcher()) {
      return super.shouldOverrideUrlLoading(view, url);
    }
    for (List<WebViewClientExt> list : extMap) {
      if (list == null) continue;
      for (WebViewClientExt ext : list) {
        if (ext.shouldOverrideUrlLoading(view, url)) return true;
      }
    }
    return realWebViewClient != null && realWebViewClient.shouldOverrideUrlLoading(view, url);
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    if (!isDispatcher()) {
      // WebViewClient's own answer would re-enter this extension's url overload.
      return null;
    }
    // The first non-null response is served, and neither later extensions nor the real client are
    // asked about the request.
    for (List<WebViewClientExt> list : extMap) {
      if (list == null) continue;
      for (WebViewClientExt ext : list) {
        WebResourceResponse response = ext.shouldInterceptRequest(view, request);
        if (response != null) return response;
      }
    }
    // A null answer leaves the WebView to load the request itself.
    return realWebViewClient != null ? realWebViewClient.shouldInterceptRequest(view, request) : null;
  }

  @Override
  @SuppressWarnings("deprecation")
  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    if (!isDispatcher()) {
      // An extension that overrides nothing here gets WebViewClient's answer, which lets the load
      // proceed normally.
      return super.shouldInterceptRequest(view, url);
    }
    for (List<WebViewClientExt> list : extMap) {
      if (list == null) continue;
      for (WebViewClientExt ext : list) {
        WebResourceResponse response = ext.shouldInterceptRequest(view, url);
        if (response != null) return response;
      }
    }
    return realWebViewClient != null ? realWebViewClient.shouldInterceptRequest(view, url) : null;
  }

  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    if (!isDispatcher()) {
      super.onReceivedError(view, request, error);
      return;
    }
    for (List<WebViewClientExt> list : extMap) {
      if (list == null) continue;
      for (WebViewClientExt ext : list) ext.onReceivedError(view, request, error);
    }
    if (realWebViewClient != null) realWebViewClient.onReceivedError(view, request, error);
  }

  @Override
  public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    if (!isDispatcher()) {
      super.onReceivedHttpError(view, request, errorResponse);
      return;
    }
    for (List<WebViewClientExt> list : extMap) {
      if (list == null) continue;
      for (WebViewClientExt ext : list) ext.onReceivedHttpError(view, request, errorResponse);
    }
    if (realWebViewClient != null) realWebViewClient.onReceivedHttpError(view, request, errorResponse);
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // SSL errors are never offered to extensions. With no real client, WebViewClient's default
    // runs, and that default cancels the load.
    if (!isDispatcher() || realWebViewClient == null) {
      super.onReceivedSslError(view, handler, error);
      return;
    }
    realWebViewClient.onReceivedSslError(view, handler, error);
  }

  @Override
  public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    if (!isDispatcher()) {
      super.doUpdateVisitedHistory(view, url, isReload);
      return;
    }
    for (List<WebViewClientExt> list : extMap) {
      if (list == null) continue;
      // History updates reach every extension and then the app's client, in the same region order.
      for (WebViewClientExt ext : list) ext.doUpdateVisitedHistory(view, url, isReload);
    }
    if (realWebViewClient != null) realWebViewClient.doUpdateVisitedHistory(view, url, isReload);
  }
}
