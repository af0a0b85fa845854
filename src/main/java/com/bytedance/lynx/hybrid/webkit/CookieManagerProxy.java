/*
 * Wraps two CookieManager instances behind one object. Every setter, removal and flush runs on
 * each non-null manager in turn, system first. Every query goes to the single manager that
 * reader() picks. The TT manager may be null when the proxy is built and can be filled in later
 * through setTtCookieManager, which only assigns the field. Cookies written before that point
 * reach only the system manager and are not copied across when the TT manager arrives.
 */
package com.bytedance.lynx.hybrid.webkit;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * The CookieManager handed out while both kernels may be in use: reads come from the system
 * kernel's manager, writes and removals go to both kernels' managers (the TT one once it is known),
 * so a cookie set through either kernel's WebView is seen by the other.
 */
public class CookieManagerProxy extends CookieManager {

  private final CookieManager sysCookieManager;
  /**
   * Volatile so that a manager set later through setTtCookieManager is seen by calls on other
   * threads without locking.
   */
  private volatile CookieManager ttCookieManager;

  public CookieManagerProxy(CookieManager sysCookieManager, CookieManager ttCookieManager) {
    this.sysCookieManager = sysCookieManager;
    this.ttCookieManager = ttCookieManager;
  }

  public boolean isTTCookieManagerSet() {
    return ttCookieManager != null;
  }

  public void setTtCookieManager(CookieManager ttCookieManager) {
    this.ttCookieManager = ttCookieManager;
  }

  /**
   * Queries use the system manager whenever it exists and the TT one otherwise. When both are null
   * this returns null, and each query then answers false or null.
   */
  private CookieManager reader() {
    return sysCookieManager != null ? sysCookieManager : ttCookieManager;
  }

  @Override
  public void setAcceptCookie(boolean accept) {
    if (sysCookieManager != null) sysCookieManager.setAcceptCookie(accept);
    if (ttCookieManager != null) ttCookieManager.setAcceptCookie(accept);
  }

  @Override
  public boolean acceptCookie() {
    CookieManager m = reader();
    return m != null && m.acceptCookie();
  }

  @Override
  public void setAcceptThirdPartyCookies(WebView webview, boolean accept) {
    if (sysCookieManager != null) sysCookieManager.setAcceptThirdPartyCookies(webview, accept);
    if (ttCookieManager != null) ttCookieManager.setAcceptThirdPartyCookies(webview, accept);
  }

  @Override
  public boolean acceptThirdPartyCookies(WebView webview) {
    CookieManager m = reader();
    return m != null && m.acceptThirdPartyCookies(webview);
  }

  @Override
  public void setCookie(String url, String value) {
    if (sysCookieManager != null) sysCookieManager.setCookie(url, value);
    if (ttCookieManager != null) ttCookieManager.setCookie(url, value);
  }

  @Override
  public void setCookie(String url, String value, ValueCallback<Boolean> callback) {
    if (sysCookieManager != null) sysCookieManager.setCookie(url, value, callback);
    // Only the system manager receives the caller's callback, so it is called at most once; the TT
    // write gets null and its outcome is not reported. If the system manager is null, the callback
    // is never invoked here.
    if (ttCookieManager != null) ttCookieManager.setCookie(url, value, null);
  }

  @Override
  public String getCookie(String url) {
    CookieManager m = reader();
    return m != null ? m.getCookie(url) : null;
  }

  @Override
  public String getCookie(String url, boolean privateBrowsing) {
    CookieManager m = reader();
    return m != null ? m.getCookie(url, privateBrowsing) : null;
  }

  @Override
  @SuppressWarnings("deprecation")
  public void removeSessionCookie() {
    if (sysCookieManager != null) sysCookieManager.removeSessionCookie();
    if (ttCookieManager != null) ttCookieManager.removeSessionCookie();
  }

  @Override
  public void removeSessionCookies(ValueCallback<Boolean> callback) {
    if (sysCookieManager != null) sysCookieManager.removeSessionCookies(callback);
    // As in setCookie, only the system manager gets the callback; the TT removal runs without one.
    if (ttCookieManager != null) ttCookieManager.removeSessionCookies(null);
  }

  @Override
  @SuppressWarnings("deprecation")
  public void removeAllCookie() {
    if (sysCookieManager != null) sysCookieManager.removeAllCookie();
    if (ttCookieManager != null) ttCookieManager.removeAllCookie();
  }

  @Override
  public void removeAllCookies(ValueCallback<Boolean> callback) {
    if (sysCookieManager != null) sysCookieManager.removeAllCookies(callback);
    // The callback reports only the system manager's result; the TT manager's removal is not
    // reported.
    if (ttCookieManager != null) ttCookieManager.removeAllCookies(null);
  }

  @Override
  public boolean hasCookies() {
    CookieManager m = reader();
    return m != null && m.hasCookies();
  }

  @Override
  public boolean hasCookies(boolean privateBrowsing) {
    CookieManager m = reader();
    return m != null && m.hasCookies(privateBrowsing);
  }

  @Override
  @SuppressWarnings("deprecation")
  public void removeExpiredCookie() {
    if (sysCookieManager != null) sysCookieManager.removeExpiredCookie();
    if (ttCookieManager != null) ttCookieManager.removeExpiredCookie();
  }

  @Override
  public void flush() {
    if (sysCookieManager != null) sysCookieManager.flush();
    if (ttCookieManager != null) ttCookieManager.flush();
  }

  /**
   * Whether file-scheme cookies are accepted is a static CookieManager setting, so the proxy uses
   * the static calls and not either wrapped manager.
   */
  @Override
  protected boolean allowFileSchemeCookiesImpl() {
    return CookieManager.allowFileSchemeCookies();
  }

  @Override
  protected void setAcceptFileSchemeCookiesImpl(boolean accept) {
    CookieManager.setAcceptFileSchemeCookies(accept);
  }
}
