package com.bytedance.lynx.hybrid.webkit;

/**
 * How far each WebView kernel (system and TT) has got in its start-up: provider found, kernel
 * (statics) loaded, first WebView created.
 */
public class WebViewInitializeModel {

  public enum InitializationProgress {
    NONE, PROVIDER, KERNEL, ALL
  }

  private static volatile InitializationProgress sysProgress = InitializationProgress.NONE;
  private static volatile InitializationProgress ttProgress = InitializationProgress.NONE;

  /**
   * Records that the kernel reached {@code progress} (progress never goes back).
   *
   * @return the kernel's progress before this step
   */
  public static synchronized InitializationProgress onProgressChange(boolean isSysWebView, InitializationProgress progress) {
    InitializationProgress before = isSysWebView ? sysProgress : ttProgress;
    if (progress.ordinal() > before.ordinal()) {
      if (isSysWebView) {
        sysProgress = progress;
      } else {
        ttProgress = progress;
      }
    }
    return before;
  }

  /** The system kernel is loaded once its statics or a WebView has been created. */
  public static boolean isSysWebViewInitialized() {
    return sysProgress.ordinal() >= InitializationProgress.KERNEL.ordinal();
  }

  public static boolean isTTWebViewInitialized() {
    return ttProgress.ordinal() >= InitializationProgress.KERNEL.ordinal();
  }
}
