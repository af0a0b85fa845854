/*
 * Replaces the platform WebViewFactory's cached provider with a dynamic proxy, so WebViews created
 * after hooking, plus cookie-manager and statics lookups, pass through handlers in this class.
 * hook() resolves reflection handles in init(), then hookInternal() reads the real provider
 * through getProvider and writes a proxy into sProviderInstance. The factory proxy intercepts
 * createWebView and may route creation to an alternate factory when sUseTTWebView is set and one
 * is available. It then wraps each returned provider in a second proxy that installs
 * WebViewClientExt and WebChromeClientExt and forwards selected calls through WebViewProviderExt.
 * Configuration, once-only trace flags, the listener and the cached user agent are static state:
 * the public setters write it and the handlers read it.
 */
package com.bytedance.lynx.hybrid.webkit;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class WebViewHooker {
  private static final String TAG = "WebViewHooker";

  public static final int REGION_SYSTEM = 1;
  public static final int REGION_ENTRY_STAT = 2;
  public static final int REGION_PARAMS_ADDITION = 3;
  public static final int REGION_ENTRY_REDIRECT = 4;
  public static final int REGION_IN_OUT_ADJUST = 5;
  public static final int REGION_LOGIC_STAT = 6;
  public static final int REGION_LOGIC_HIGH_BREAK = 7;
  public static final int REGION_LOGIC_NORMAL = 8;
  public static final int REGION_LOGIC_LOW_BREAK = 9;

  /**
   * Guards hook() so its body runs at most once per process; it is set before any reflection work,
   * so a first attempt that throws is not retried.
   */
  private static AtomicBoolean isHooked = new AtomicBoolean(false);
  /**
   * Becomes true only after hookInternal has written the proxy into the factory field; reported by
   * isHookSuccess().
   */
  private static boolean isHookSuccess = false;
  private static Config sConfig = null;
  /**
   * Set the first time onWebViewProviderInit is reported for the alternate kernel, so that
   * callback fires once per kind; unlike the trace flags below, it does not depend on Config.
   */
  private static boolean isTTWebViewInitCollected = false;
  private static boolean isSysWebViewInitCollected = false;
  /**
   * The four trace flags start true, meaning "already reported". hook() clears them only when
   * Config.shouldCollectTrace is set, so each create or statics trace is then reported exactly
   * once.
   */
  private static boolean isTTWebViewTraceCollected = true;
  private static boolean isSysWebViewTraceCollected = true;
  private static boolean isTTStaticsTraceCollected = true;
  private static boolean isSysStaticsTraceCollected = true;
  private static IsNeedWebViewHook isNeedWebViewHook = null;
  /**
   * Optional WebViewClientExt subclass that is instantiated through its no-arg constructor for
   * each hooked WebView; only the first non-null class passed in is kept.
   */
  private static Class webViewClientDelegateClazz = null;

  private static Class clsWebViewFactory;
  private static Class clsWebViewProvider;
  private static Class clsStatics;

  private static Method mtdSetWebViewClient;
  private static Method mtdSetWebChromeClient;
  /**
   * Filled in by the factory proxy when getCookieManager is first called before the alternate
   * kernel is initialized, so createWebView can fetch the alternate cookie manager later.
   */
  private static Method mtdGetCookieManager;
  private static Field fieldsProviderInstance;
  private static Method mtdGetProvider;

  /**
   * Alternate factory object. It is set at most once through setTTWebFactoryProvider, and the
   * optional initializer may populate it lazily.
   */
  private static Object sTTWebFactory;
  private static boolean sUseTTWebView;

  private static Context application;

  private static WebViewDelegateListener webViewDelegateListener = null;
  private static TTWebViewInitializer ttWebViewInitializer = null;
  private static volatile String defaultUserAgent = null;
  private static long hookStartTime;
  private static long hookEndTime;

  /**
   * Weak keys let an entry vanish once its WebView is collected; the values are WeakReferences, so
   * the map itself keeps no client ext alive.
   */
  private static WeakHashMap<WebView, WeakReference<WebViewClient>> webViewClientContainer = new WeakHashMap<>();
  private static WeakHashMap<WebView, WeakReference<WebChromeClient>> webChromeClientContainer = new WeakHashMap<>();

  /**
   * First non-null provider wins and later calls are ignored; the PROVIDER progress step is
   * recorded for the non-system kernel.
   */
  public static void setTTWebFactoryProvider(Object provider) {
    if (provider != null && sTTWebFactory == null) {
      sTTWebFactory = provider;
      WebViewInitializeModel.onProgressChange(false, WebViewInitializeModel.InitializationProgress.PROVIDER);
    }
  }

  /**
   * If no factory is set yet, asks the initializer to try, expecting it to call
   * setTTWebFactoryProvider; the result may still be null, and callers treat null as "use the
   * system factory".
   */
  private static Object getTTWebFactory() {
    if (sTTWebFactory != null) {
      return sTTWebFactory;
    }
    if (ttWebViewInitializer != null) {
      ttWebViewInitializer.tryInitTTWebView();
    }
    return sTTWebFactory;
  }

  public static void setUseTTWebView(boolean useTTWebView) {
    sUseTTWebView = useTTWebView;
  }

  /**
   * Pulls the agent from the listener lazily; a null answer is not cached, so the listener is
   * asked again on the next call.
   */
  public static String getDefaultUserAgent() {
    if (defaultUserAgent == null && webViewDelegateListener != null) {
      defaultUserAgent = webViewDelegateListener.getDefaultUserAgent();
    }
    return defaultUserAgent;
  }

  public static long getHookStartTime() {
    return hookStartTime;
  }

  public static long getHookEndTime() {
    return hookEndTime;
  }

  public static boolean isWebViewDelegateSet() {
    return webViewDelegateListener != null;
  }

  /**
   * Only the first non-null listener is accepted; an agent already cached is replayed to it at
   * once, so a listener registered late still receives it.
   */
  public static void setWebViewDelegateListener(WebViewDelegateListener listener) {
    if (listener != null && webViewDelegateListener == null) {
      webViewDelegateListener = listener;
      if (defaultUserAgent != null) {
        listener.onDefaultUserAgent(defaultUserAgent);
      }
    }
  }

  public static void registerIsNeedWebViewHook(IsNeedWebViewHook hook) {
    isNeedWebViewHook = hook;
  }

  public static void setWebViewClientExtDelegate(Class clazz) {
    if (clazz != null && webViewClientDelegateClazz == null) {
      webViewClientDelegateClazz = clazz;
    }
  }

  /**
   * Notifies the listener only when the agent differs from the cached one, so repeated statics
   * calls returning the same string fire no extra callbacks.
   */
  private static void onDefaultUserAgentGet(String userAgent) {
    if (defaultUserAgent != null && defaultUserAgent.equals(userAgent)) {
      return;
    }

    defaultUserAgent = userAgent;
    if (webViewDelegateListener != null) {
      webViewDelegateListener.onDefaultUserAgent(userAgent);
    }
  }

  /**
   * Resolves the hidden provider classes and the reflective handles used by the proxies; any
   * reflection failure is printed and returns false, and hook() does not check that result.
   */
  private static boolean init() {
    try{
      clsWebViewProvider = Class.forName("android.webkit.WebViewProvider");
      clsWebViewFactory = Class.forName("android.webkit.WebViewFactory");
      clsStatics = Class.forName("android.webkit.WebViewFactoryProvider$Statics");
      mtdSetWebViewClient = clsWebViewProvider.getMethod("setWebViewClient", WebViewClient.class);
      mtdSetWebViewClient.setAccessible(true);
      mtdSetWebChromeClient = clsWebViewProvider.getMethod("setWebChromeClient", WebChromeClient.class);
      mtdSetWebChromeClient.setAccessible(true);

      fieldsProviderInstance = clsWebViewFactory.getDeclaredField("sProviderInstance");
      fieldsProviderInstance.setAccessible(true);

      mtdGetProvider = clsWebViewFactory.getDeclaredMethod("getProvider");
      mtdGetProvider.setAccessible(true);

      //mtdGetCookieManager will set from proxy
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public static void hook(Context context) {
    hook(context, null);
  }

  public static void hook(Context context, Config config) {
    hook(context, config, null);
  }

  /**
   * Order matters: the initializer, the config and the trace flags are stored before the proxy is
   * installed, because the handlers read them as soon as the platform calls into the proxy.
   * Exceptions are printed and swallowed, so callers learn the outcome only from isHookSuccess().
   */
  public static void hook(Context context, final Config config, final TTWebViewInitializer initializer) {
    try {
      if (isHooked.getAndSet(true)) {
        return;
      }

      ttWebViewInitializer = initializer;
      sConfig = config;
      if (shouldCollectTrace()) {
        isSysWebViewTraceCollected = false;
        isTTWebViewTraceCollected = false;
        isSysStaticsTraceCollected = false;
        isTTStaticsTraceCollected = false;
      }

      application = context.getApplicationContext();
      init();
      WebViewInitializeModel.onProgressChange(true, WebViewInitializeModel.InitializationProgress.PROVIDER);
      hookInternal();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * getProvider returns the platform provider, creating it if needed; the proxy wrapping it then
   * replaces the static sProviderInstance. Start and end times are wall-clock milliseconds.
   */
  private static void hookInternal()  throws Exception {
    hookStartTime = System.currentTimeMillis();
    Object providerInstance = mtdGetProvider.invoke(null);
    WebViewFactoryProviderInvocationHandler webViewProviderHandler = new WebViewFactoryProviderInvocationHandler(providerInstance);
    Object proxyProviderInstance = webViewProviderHandler.getProxy();
    // With enableGetProviderLock (default true), the field is written while holding the factory's
    // sProviderLock, so the write does not interleave with platform code synchronizing on that
    // lock.
    if (sConfig != null && sConfig.enableGetProviderLock) {
      synchronized (getProviderLock()) {
        fieldsProviderInstance.set(null, proxyProviderInstance);
      }
    } else {
      fieldsProviderInstance.set(null, proxyProviderInstance);
    }
    isHookSuccess = true;
    hookEndTime = System.currentTimeMillis();
  }

  /**
   * Fetches the static sProviderLock object through a reflected call to Class.getDeclaredField. A
   * missing field surfaces as an exception that propagates to hook()'s catch.
   */
  private static Object getProviderLock() throws Exception{
    Method mthGetDeclaredField = Class.class.getDeclaredMethod("getDeclaredField", String.class);
    Field sProviderLock = (Field) mthGetDeclaredField.invoke(clsWebViewFactory, "sProviderLock");
    if (sProviderLock == null) {
      throw(new NullPointerException("getProviderLock reflection failed"));
    }
    sProviderLock.setAccessible(true);
    Object providerLockObj = sProviderLock.get(null);
    Log.i(TAG, "webview hook getProviderLock success " + providerLockObj.toString());
    return providerLockObj;
  }

  /**
   * Handles every call on the proxied factory. cookieManagerProxy is created on the first
   * getCookieManager call and is shared by all later calls.
   */
  private static class WebViewFactoryProviderInvocationHandler extends MyInvocationHandler {

    private CookieManagerProxy cookieManagerProxy;

    public WebViewFactoryProviderInvocationHandler(Object real) {
      super(real);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      String mName = method.getName();
      if ("createWebView".equals(mName)) {
        WebView webView = (WebView) args[0];
        // Opt-out path: when the registered predicate answers false for the WebView's context, the
        // real factory creates the provider, which is returned unwrapped, with no ext objects and
        // no trace.
        if (isNeedWebViewHook != null && !isNeedWebViewHook.need(webView.getContext())) {
          return method.invoke(real, args);
        }
        // hook factory
        Object ttFactory = null;
        Object sysFactory = real;
        boolean isSysWebView = true;
        // The alternate factory is used only when sUseTTWebView is true and getTTWebFactory yields
        // non-null, which may trigger its initialization. isSysWebView then becomes false and
        // selects the trace flag and cookie handling below.
        if (sUseTTWebView && (ttFactory = getTTWebFactory()) != null) {
          sysFactory = ttFactory;
          isSysWebView = false;
        }
        long start = SystemClock.elapsedRealtime();
        // The progress marker is taken before creation, and start is taken just before it, so the
        // trace covers provider construction.
        WebViewInitializeModel.InitializationProgress progress =
                WebViewInitializeModel.onProgressChange(isSysWebView, WebViewInitializeModel.InitializationProgress.ALL);
        Object webViewProvider = method.invoke(sysFactory, args);
        // Each kind reports at most one creation trace; the fresh Exception carries the stack of
        // the code that created the WebView.
        if (webViewDelegateListener != null) {
          if (isSysWebView) {
            if (!isSysWebViewTraceCollected) {
              isSysWebViewTraceCollected = true;
              webViewDelegateListener.onWebViewCreateTrace(new Exception("create webview"), isSysWebView, start, progress);
            }
          } else {
            if (!isTTWebViewTraceCollected) {
              isTTWebViewTraceCollected = true;
              webViewDelegateListener.onWebViewCreateTrace(new Exception("create webview"), isSysWebView, start, progress);
            }
          }
        }
        // If the cookie proxy was built before the alternate kernel was ready, its alternate
        // manager is filled in from the factory that was just used, through the captured method
        // handle.
        if (!isSysWebView && cookieManagerProxy != null && !cookieManagerProxy.isTTCookieManagerSet() && mtdGetCookieManager != null) {
          cookieManagerProxy.setTtCookieManager((CookieManager) mtdGetCookieManager.invoke(sysFactory));
        }
        WebView realWebView = null;
        if (args[0] instanceof WebView) {
          realWebView = (WebView) args[0];
        }
        // getProxy returns null when the provider is null or implements no interfaces.
        WebViewProviderInvocationHandler webViewProviderHandler = new WebViewProviderInvocationHandler(webViewProvider, realWebView);
        return webViewProviderHandler.getProxy();
      } else if ("setDataDirectorySuffix".equals(mName)) {
        Object ttFactory = getTTWebFactory();
        if (ttFactory != null) {
          method.invoke(ttFactory, args);
        }
      } else if ("getCookieManager".equals(mName)) {
        // The first call builds a proxy from the system manager, plus the alternate manager if
        // that kernel is initialized, or else remembers the method for later. Later calls fill in
        // a missing alternate manager once it is initialized. The same proxy object is always
        // returned.
        if (cookieManagerProxy == null) {
          Object retSys = method.invoke(real, args);
          Object retTT = null;
          if (WebViewInitializeModel.isTTWebViewInitialized()) {
            retTT = method.invoke(getTTWebFactory(), args);
          } else {
            mtdGetCookieManager = method;
          }
          cookieManagerProxy = new CookieManagerProxy((CookieManager) retSys, (CookieManager) retTT);
        } else if (!cookieManagerProxy.isTTCookieManagerSet() && WebViewInitializeModel.isTTWebViewInitialized()) {
          CookieManager ttCookieManager = (CookieManager) method.invoke(getTTWebFactory(), args);
          cookieManagerProxy.setTtCookieManager(ttCookieManager);
        }
        return cookieManagerProxy;
      } else if ("getStatics".equals(mName) && webViewDelegateListener != null) {
        if (getDefaultUserAgent() != null && getStaticsOptimizeLevel() > 0) {
          if (getStaticsOptimizeLevel() == 1 && !WebViewInitializeModel.isSysWebViewInitialized() &&
                  WebViewInitializeModel.isTTWebViewInitialized()) {
            return new StaticsInvocationHandler(method, real, getTTWebFactory(), false).getProxy();
          }
          if (getStaticsOptimizeLevel() == 2 && !WebViewInitializeModel.isSysWebViewInitialized()) {
            return new StaticsInvocationHandler(method, real, getTTWebFactory(), false).getProxy();
          }
          if (getStaticsOptimizeLevel() == 3 && !WebViewInitializeModel.isSysWebViewInitialized()) {
            return new StaticsInvocationHandler(method, real, getTTWebFactory(), false).getProxy();
          }
        }
        return new StaticsInvocationHandler(method, real, getTTWebFactory(), true).getProxy();
      }
      return method.invoke(real, args);
    }
  }

  /**
   * Acts only when a Config exists with supportMultiWindows false; settings are changed only on
   * the main thread, and other threads just get a printed message.
   */
  private static void checkMultiWindowsIfNeeded(WebView webView) {
    if (sConfig == null ||
            sConfig.supportMultiWindows) {
      return;
    }
    if (Looper.getMainLooper() == Looper.myLooper()) {
      webView.getSettings().setSupportMultipleWindows(false);
    } else {
      System.out.println("checkMultiWindowsIfNeeded not in main thread, current thread: " + Looper.myLooper());
    }
  }

  /**
   * One handler per created provider. The ext fields stay null until init is intercepted, so init
   * must pass through here before the client, loadUrl and navigation branches below, which use
   * those objects.
   */
  private static class WebViewProviderInvocationHandler extends MyInvocationHandler {

    private WebViewClientExt webViewClientExt = null;
    private WebChromeClientExt webChromeClientExt = null;
    private WebViewProviderExt webViewProviderExt = null;
    private WebView webView;

    public WebViewProviderInvocationHandler(Object real, WebView webView) {
      super(real);
      this.webView = webView;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      String mName = method.getName();
      if ("setWebViewClient".equals(mName)) {
        checkMultiWindowsIfNeeded(webView);
        // The app's client is stored inside the ext, which stays installed on the real provider;
        // getWebViewClient therefore returns the app's client rather than the ext. null is
        // returned because the provider setter is void.
        webViewClientExt.setRealWebViewClient((WebViewClient) args[0]);
        return null;
      } else if ("getWebViewClient".equals(mName)) {
        return webViewClientExt.getRealWebViewClient();
      } else if ("setWebChromeClient".equals(mName)) {
        checkMultiWindowsIfNeeded(webView);
        webChromeClientExt.setRealWebChromeClient((WebChromeClient) args[0]);
        return null;
      } else if ("getWebChromeClient".equals(mName)) {
        return webChromeClientExt.getRealWebChromeClient();
      } else if ("init".equals(mName)) {
        // Hands the intercepted Method to the INIT entry before the ext performs init on the real
        // provider.
        WebViewProviderExt.METHOD.INIT.bind(method);
        webViewProviderExt = new WebViewProviderExt();
        webViewProviderExt.setRealWebViewProvider(real);
        webViewProviderExt.setWebView(webView);
        long start = SystemClock.elapsedRealtime();
        webViewProviderExt.init((Map) args[0], (Boolean) args[1]);
        // The kind is derived from the current sUseTTWebView flag and factory availability,
        // matching the choice logic in createWebView.
        boolean isSysWebView = !(sUseTTWebView && getTTWebFactory() != null);
        if (webViewDelegateListener != null &&
                ((isSysWebView && !isSysWebViewInitCollected) || (!isSysWebView && !isTTWebViewInitCollected))) {
          if (isSysWebView) {
            isSysWebViewInitCollected = true;
          } else {
            isTTWebViewInitCollected = true;
          }
          webViewDelegateListener.onWebViewProviderInit(isSysWebView, start);
        }
        // The ext objects are created after the real init and installed on the real provider
        // through the reflected setters; later app calls to the setters only replace the client
        // wrapped inside them.
        if (webViewClientDelegateClazz == null) {
          webViewClientExt = new WebViewClientExt();
        } else {
          webViewClientExt = (WebViewClientExt) webViewClientDelegateClazz.getDeclaredConstructor().newInstance();
        }
        webChromeClientExt = new WebChromeClientExt();
        mtdSetWebViewClient.invoke(real, webViewClientExt);
        mtdSetWebChromeClient.invoke(real, webChromeClientExt);
        // Records the ext objects per WebView so getWebViewClientExt and getWebChromeClientExt can
        // find them.
        webViewClientContainer.put(webView, new WeakReference<>(webViewClientExt));
        webChromeClientContainer.put(webView, new WeakReference<>(webChromeClientExt));
        return null;
      } else if ("loadUrl".equals(mName)) {
        checkMultiWindowsIfNeeded(webView);
        // Overloads are told apart by parameter types: (String) and (String, Map) go through the
        // ext, and any other signature falls through to the real provider.
        Class<?>[] params = method.getParameterTypes();
        if (1 == params.length && params[0] == String.class) {
          WebViewProviderExt.METHOD.LOAD_URL_1.bind(method);
          webViewProviderExt.loadUrl((String) args[0]);
          return null;
        } else if (2 == params.length && params[0] == String.class
                && params[1] == Map.class) {
          WebViewProviderExt.METHOD.LOAD_URL_2.bind(method);
          webViewProviderExt.loadUrl((String) args[0], (Map) args[1]);
          return null;
        }
      } else if ("addJavascriptInterface".equals(mName)) {
        WebViewProviderExt.METHOD.ADD_JAVASCRIPT_INTERFACE.bind(method);
        webViewProviderExt.addJavascriptInterface(args[0], (String) args[1]);
        return null;
      } else if ("destroy".equals(mName)) {
        WebViewProviderExt.METHOD.DESTROY.bind(method);
        webViewProviderExt.destroy();
        return null;
      } else if ("reload".equals(mName)) {
        WebViewProviderExt.METHOD.RELOAD.bind(method);
        webViewProviderExt.reload();
        return null;
      } else if ("goBack".equals(mName)) {
        WebViewProviderExt.METHOD.GO_BACK.bind(method);
        webViewProviderExt.goBack();
        return null;
      } else if ("canGoBack".equals(mName)) {
        WebViewProviderExt.METHOD.CAN_GO_BACK.bind(method);
        return webViewProviderExt.canGoBack();
      } else if ("goForward".equals(mName)) {
        WebViewProviderExt.METHOD.GO_FORWARD.bind(method);
        webViewProviderExt.goForward();
        return null;
      } else if ("canGoForward".equals(mName)) {
        WebViewProviderExt.METHOD.CAN_GO_FORWARD.bind(method);
        return webViewProviderExt.canGoForward();
      } else if ("evaluateJavaScript".equals(mName)) {
        WebViewProviderExt.METHOD.EVALUATE_JAVASCRIPT.bind(method);
        webViewProviderExt.evaluateJavaScript((String) args[0], (ValueCallback) args[1]);
        return null;
      } else if ("loadData".equals(mName)) {
        checkMultiWindowsIfNeeded(webView);
      } else if ("loadDataWithBaseURL".equals(mName)) {
        checkMultiWindowsIfNeeded(webView);
      } else if ("stopLoading".equals(mName)) {
        WebViewProviderExt.METHOD.STOP_LOADING.bind(method);
        webViewProviderExt.stopLoading();
        return null;
      }
      return method.invoke(real, args);
    }
  }

  /**
   * Backs a Statics proxy. isSysWebView picks the primary kernel, and both statics objects are
   * fetched lazily and cached with a check-lock-recheck on this handler.
   */
  private static class StaticsInvocationHandler implements InvocationHandler {
    private final Method mtdGetStatics;
    private final Object ttFactory;
    private final Object sysFactory;
    private final boolean isSysWebView;
    private Object sysStatics;
    private Object ttStatics;

    public StaticsInvocationHandler(Method mtdGetStatics, Object sysFactory, Object ttFactory, boolean isSysWebView) {
      this.sysFactory = sysFactory;
      this.mtdGetStatics = mtdGetStatics;
      this.ttFactory = ttFactory;
      this.isSysWebView = isSysWebView;
    }

    /**
     * The first successful fetch records the KERNEL progress step for the system kernel and
     * reports at most one statics trace; failures propagate to the caller.
     */
    private Object getSysStatics() throws InvocationTargetException, IllegalAccessException {
      if (sysStatics != null) {
        return sysStatics;
      }
      synchronized (this) {
        if (sysStatics != null) {
          return sysStatics;
        } else {
          long start = SystemClock.elapsedRealtime();
          WebViewInitializeModel.InitializationProgress progress =
                  WebViewInitializeModel.onProgressChange(true, WebViewInitializeModel.InitializationProgress.KERNEL);
          sysStatics = mtdGetStatics.invoke(sysFactory);
          if (!isSysStaticsTraceCollected && webViewDelegateListener != null) {
            isSysStaticsTraceCollected = true;
            webViewDelegateListener.onStaticsCreateTrace(new Exception("get statics"), true, start, progress);
          }
          return sysStatics;
        }
      }
    }

    /**
     * Returns null when there is no alternate factory; any failure is swallowed and leaves
     * ttStatics null, so the next call tries again.
     */
    private Object getTTStatics() {
      if (ttStatics != null) {
        return ttStatics;
      }
      if (ttFactory == null) {
        return null;
      }
      synchronized (this) {
        if (ttStatics != null) {
          return ttStatics;
        } else {
          try {
            long start = SystemClock.elapsedRealtime();
            WebViewInitializeModel.InitializationProgress progress =
                    WebViewInitializeModel.onProgressChange(false, WebViewInitializeModel.InitializationProgress.KERNEL);
            ttStatics = mtdGetStatics.invoke(ttFactory);
            if (!isTTStaticsTraceCollected && webViewDelegateListener != null) {
              isTTStaticsTraceCollected = true;
              webViewDelegateListener.onStaticsCreateTrace(new Exception("get statics"), false, start, progress);
            }
          } catch (Throwable t) {
          }
          return ttStatics;
        }
      }
    }

    /**
     * The proxy is defined in the primary factory's class loader. If the handler prefers the
     * alternate kernel but has no factory, it uses the system factory's loader.
     */
    public Object getProxy() {
      if (isSysWebView || ttFactory == null) {
        return Proxy.newProxyInstance(sysFactory.getClass().getClassLoader(), new Class[] { clsStatics }, this);
      }
      return Proxy.newProxyInstance(ttFactory.getClass().getClassLoader(), new Class[] { clsStatics }, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
      // Level 3 with a cached agent returns the cache without touching the system statics. In
      // alternate mode it still calls getTTStatics, which fetches and caches the alternate
      // statics.
      if (method.getName().equals("getDefaultUserAgent") && getStaticsOptimizeLevel() == 3 && getDefaultUserAgent() != null) {
        // 低缓存方案3，因为只需要缓存getDefaultUserAgent方法，所以不走下方的统一缓存方法
        if (!isSysWebView) {
          getTTStatics();
        }
        return getDefaultUserAgent();
      }
      // System mode: the agent comes from the system statics and is pushed to the listener. The
      // five listed methods are also applied to the alternate statics when available, and the
      // result always comes from the system statics.
      if (isSysWebView) {
        String mName = method.getName();
        if (mName.equals("getDefaultUserAgent")) {
          Object ret = method.invoke(getSysStatics(), args);
          onDefaultUserAgentGet((String) ret);
          return ret;
        } else {
          Object ttS = getTTStatics();
          if (ttS == null) {
            return method.invoke(getSysStatics(), args);
          } else {
            switch (method.getName()) {
              case "enableSlowWholeDocumentDraw":
              case "clearClientCertPreferences":
              case "setSafeBrowsingWhitelist":
              case "startSafeBrowsing":
              case "setWebContentsDebuggingEnabled":
                method.invoke(ttS, args);
              default:
                break;
            }
            return method.invoke(getSysStatics(), args);
          }
        }
      } else {
        // Alternate mode: the agent comes from the cache when present, otherwise from the system
        // statics. Other calls go to the alternate statics, falling back to the system statics
        // when those cannot be obtained.
        if (method.getName().equals("getDefaultUserAgent")) {
          return getDefaultUserAgent() == null ? method.invoke(getSysStatics(), args) : getDefaultUserAgent();
        }
        if (getTTStatics() == null) {
          return method.invoke(getSysStatics(), args);
        }
        return method.invoke(getTTStatics(), args);
      }
    }
  }

  /**
   * A negative region is ignored. Otherwise the client is appended to the list for its region,
   * creating the list on first use; registering the same client twice lists it twice.
   */
  public static void register(WebViewClientExt client) {
    if (client != null && client.getPriorityRegion() >= 0) {
      List<WebViewClientExt> list = WebViewClientExt.extMap[client.getPriorityRegion()];
      if (list == null) {
        list = new ArrayList<>();
      }
      list.add(client);
      WebViewClientExt.extMap[client.getPriorityRegion()] = list;
    }
  }

  public static void register(WebChromeClientExt client) {
    if (client != null && client.getPriorityRegion() >= 0) {
      List<WebChromeClientExt> list = WebChromeClientExt.extMap[client.getPriorityRegion()];
      if (list == null) {
        list = new ArrayList<>();
      }
      list.add(client);
      WebChromeClientExt.extMap[client.getPriorityRegion()] = list;
    }
  }

  public static void register(WebViewProviderExt providerExt) {
    if (providerExt != null && providerExt.getPriorityRegion() >= 0) {
      List<WebViewProviderExt> list = WebViewProviderExt.extMap[providerExt.getPriorityRegion()];
      if (list == null) {
        list = new ArrayList<>();
      }
      list.add(providerExt);
      WebViewProviderExt.extMap[providerExt.getPriorityRegion()] = list;
    }
  }

  /**
   * Returns null when the WebView was never hooked or its ext has been collected.
   */
  public static WebViewClient getWebViewClientExt(WebView webView) {
    WeakReference<WebViewClient> ref = webViewClientContainer.get(webView);
    WebViewClient ext = null;
    if (ref != null) {
      ext = ref.get();
    }
    return ext;
  }

  public static WebChromeClient getWebChromeClientExt(WebView webView) {
    WeakReference<WebChromeClient> ref = webChromeClientContainer.get(webView);
    WebChromeClient ext = null;
    if (ref != null) {
      ext = ref.get();
    }
    return ext;
  }

  public static boolean isHookSuccess() {
    return isHookSuccess;
  }

  /**
   * 0 disables the statics optimization; it is also the result when hook received no Config.
   */
  public static int getStaticsOptimizeLevel() {
    if (sConfig == null) {
      return 0;
    }
    return sConfig.staticsOptimizeLevel;
  }

  public static boolean shouldCollectTrace() {
    return sConfig != null && sConfig.shouldCollectTrace;
  }

  /**
   * Base for both provider handlers; real is the object every unhandled call is forwarded to.
   */
  private static abstract class MyInvocationHandler implements InvocationHandler {
    protected Object real;

    public MyInvocationHandler(Object real) {
      this.real = real;
    }

    /**
     * Collects the interfaces declared on each class up the hierarchy. null is returned when real
     * is null or has no interfaces, and also when newProxyInstance throws, for example on a
     * repeated interface, because the exception is caught.
     */
    public Object getProxy() {
      if (real == null) {
        return null;
      }

      List<Class> classes = new ArrayList<>();
      Class cls = real.getClass();
      while (cls != null) {
        Class[] subClasses = cls.getInterfaces();
        if (subClasses != null) {
          classes.addAll(Arrays.asList(subClasses));
        }

        cls = cls.getSuperclass();
      }

      Class[] interfaces = classes.toArray(new Class[0]);
      if (interfaces.length == 0) {
        return null;
      }

      Object proxy = null;
      try {
        proxy = Proxy.newProxyInstance(real.getClass().getClassLoader(), interfaces, this);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return proxy;
    }
  }

  /**
   * Callbacks invoked from the proxy handlers for the default agent, provider init timing and
   * once-only creation traces.
   */
  public interface WebViewDelegateListener {
    /**
     * 系统WebView的默认UA回调
     */
    void onDefaultUserAgent(String ua);

    /**
     * 拿到getDefaultUserAgent
     */
    String getDefaultUserAgent();

    /**
     * 创建WebViewProvider的耗时
     */
    void onWebViewProviderInit(boolean isSysWebView, long start);

    /**
     * 执行getStatics耗时
     */
    void onStaticsCreateTrace(Exception e, boolean isSysWebView, long start, WebViewInitializeModel.InitializationProgress progress);
    /**
     * 创建WebView耗时
     */
    void onWebViewCreateTrace(Exception e, boolean isSysWebView, long start, WebViewInitializeModel.InitializationProgress progress);
  }

  public interface TTWebViewInitializer {
    /**
     * 初始化TTWebView的回调
     */
    void tryInitTTWebView();
  }

  /**
   * Consulted on every createWebView; false lets that WebView bypass the hook entirely.
   */
  public interface IsNeedWebViewHook {
    Boolean need(Context context);
  }

  /**
   * Read by hook() and afterwards through the static accessors. A null Config means multiple
   * windows are left alone, no provider lock is taken, statics level 0 applies and no traces are
   * collected.
   */
  public static class Config {
    public boolean supportMultiWindows = true;
    public boolean enableGetProviderLock = true;
    /**
     * 0 - 关闭
     * 1 - 如果getDefaultUA被调过了，且系统webview未初始化、TT webview已初始化，TT webview优先处理getStatics
     * 2 - 如果getDefaultUA被调过了，且系统webview未初始化，TT webview优先处理getStatics
     * 3 - 同2，且getDefaultUA方法直接返回缓存
     */
    public int staticsOptimizeLevel = 0;

    public boolean shouldCollectTrace = false;
  }
}
