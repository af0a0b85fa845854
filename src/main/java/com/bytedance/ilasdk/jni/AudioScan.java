/*
 * Drives native audio scanning from Java: DoAudioAlgorithm hands a vector of assets to the native
 * scanner together with progress and finish delegates, and each Query method sends a list of asset
 * ids and wraps the native answer as a new owning object. The object holds two native handles, its
 * own pointer and an upcast one kept by ScanBase, each with its own ownership flag, and delete
 * releases the derived one before the base one.
 */
package com.bytedance.ilasdk.jni;

public class AudioScan extends ScanBase {
  /**
   * Ownership flag for swigCPtr only; ScanBase keeps a separate flag for the upcast pointer.
   */
  private transient boolean swigCMemOwnDerived;
  private transient long swigCPtr;

  protected AudioScan(long cPtr, boolean cMemoryOwn) {
    // The base is always given the upcast pointer as owning, so it records ownership of that
    // handle even when cMemoryOwn is false.
    super(ILASDKJianyingJNI.AudioScan_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AudioScan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwnDerived = own;
    // Both flags change together so ownership moves as a whole.
    super.swigSetCMemOwn(own);
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        ILASDKJianyingJNI.delete_AudioScan(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs on every call, even when swigCPtr was already 0, and after the derived handle is
    // released.
    super.delete();
  }

  public void DoAudioAlgorithm(AudioAssetVector audios, AudioScanProgressDelegate progress_delegate, AudioScanFinishDelegate finish_delegate, ScanPriority priority, boolean whether_scan_loudness, boolean whether_wash_snr, AlgorithmScene algorithmScene) {
    // Enum arguments are converted with swigValue, so a null priority or algorithmScene throws
    // NullPointerException before the native call; null vectors or delegates are passed as pointer
    // 0.
    ILASDKJianyingJNI.AudioScan_DoAudioAlgorithm__SWIG_0(swigCPtr, this, AudioAssetVector.getCPtr(audios), audios, AudioScanProgressDelegate.getCPtr(progress_delegate), progress_delegate, AudioScanFinishDelegate.getCPtr(finish_delegate), finish_delegate, priority.swigValue(), whether_scan_loudness, whether_wash_snr, algorithmScene.swigValue());
  }

  public void DoAudioAlgorithm(AudioAssetVector audios, AudioScanProgressDelegate progress_delegate, AudioScanFinishDelegate finish_delegate, ScanPriority priority, boolean whether_scan_loudness, boolean whether_wash_snr) {
    // Each shorter overload drops the last parameter of the one before it and calls a separate
    // native entry point that takes no value for it.
    ILASDKJianyingJNI.AudioScan_DoAudioAlgorithm__SWIG_1(swigCPtr, this, AudioAssetVector.getCPtr(audios), audios, AudioScanProgressDelegate.getCPtr(progress_delegate), progress_delegate, AudioScanFinishDelegate.getCPtr(finish_delegate), finish_delegate, priority.swigValue(), whether_scan_loudness, whether_wash_snr);
  }

  public void DoAudioAlgorithm(AudioAssetVector audios, AudioScanProgressDelegate progress_delegate, AudioScanFinishDelegate finish_delegate, ScanPriority priority, boolean whether_scan_loudness) {
    ILASDKJianyingJNI.AudioScan_DoAudioAlgorithm__SWIG_2(swigCPtr, this, AudioAssetVector.getCPtr(audios), audios, AudioScanProgressDelegate.getCPtr(progress_delegate), progress_delegate, AudioScanFinishDelegate.getCPtr(finish_delegate), finish_delegate, priority.swigValue(), whether_scan_loudness);
  }

  public void DoAudioAlgorithm(AudioAssetVector audios, AudioScanProgressDelegate progress_delegate, AudioScanFinishDelegate finish_delegate, ScanPriority priority) {
    ILASDKJianyingJNI.AudioScan_DoAudioAlgorithm__SWIG_3(swigCPtr, this, AudioAssetVector.getCPtr(audios), audios, AudioScanProgressDelegate.getCPtr(progress_delegate), progress_delegate, AudioScanFinishDelegate.getCPtr(finish_delegate), finish_delegate, priority.swigValue());
  }

  public void DoAudioAlgorithm(AudioAssetVector audios, AudioScanProgressDelegate progress_delegate, AudioScanFinishDelegate finish_delegate) {
    ILASDKJianyingJNI.AudioScan_DoAudioAlgorithm__SWIG_4(swigCPtr, this, AudioAssetVector.getCPtr(audios), audios, AudioScanProgressDelegate.getCPtr(progress_delegate), progress_delegate, AudioScanFinishDelegate.getCPtr(finish_delegate), finish_delegate);
  }

  public AudioAssetVector QueryAsset(StringVector asset_id_list) {
    // The returned vector owns its native memory, so the caller should delete it or leave it to
    // finalization.
    return new AudioAssetVector(ILASDKJianyingJNI.AudioScan_QueryAsset(swigCPtr, this, StringVector.getCPtr(asset_id_list), asset_id_list), true);
  }

  public StringAudioScanResultVectorMap QueryScanResult(StringVector asset_id_list) {
    return new StringAudioScanResultVectorMap(ILASDKJianyingJNI.AudioScan_QueryScanResult(swigCPtr, this, StringVector.getCPtr(asset_id_list), asset_id_list), true);
  }

  public StringVector QueryNoScanAssets(StringVector asset_id_list) {
    return new StringVector(ILASDKJianyingJNI.AudioScan_QueryNoScanAssets(swigCPtr, this, StringVector.getCPtr(asset_id_list), asset_id_list), true);
  }

}
