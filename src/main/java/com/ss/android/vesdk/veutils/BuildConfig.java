package com.ss.android.vesdk.veutils;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.ss.android.vesdk.veutils";
  public static final String VESDK_ACCESS_KEY = "YOUR_VESDK_ACCESS_KEY";
  public static final String VESDK_SCRECT_KEY = "YOUR_VESDK_SECRET_KEY";
  public static final String LENS_SDK_VERSION = "20.6.1-alpha.1-CCPro";
  public static final boolean ENABLE_SEQUENUCE_EDIT = true;
  public static final boolean ENABLE_INTELLIGENT_TASK = true;
  public static final boolean ENABLE_TITAN_MULTI_TRACK = true;
  public static final boolean ENABLE_TITAN_PRE_PROCESS = false;
  public static final boolean ENABLE_TITAN_CORE_ENGINE = true;
  public static final boolean ENABLE_TITAN_FOLLOWING_SHOT = true;
  public static final boolean ENABLE_TITAN_CAMERA_EXT_PROCESS = true;
  public static final boolean ENABLE_INFO_STICKER = false;
  public static final boolean ENABLE_SMART_FEATURES = true;
  public static final boolean ENABLE_OBJECT_TRACKING = true;
  public static final boolean ENABLE_AUDIO_BEAT_TRACKING = true;
  public static final boolean ENABLE_VIDEO_TRACKING_ALGORITHM = true;
  public static final boolean ENABLE_TIMELINE_SPEED_PLAY = true;
  public static final boolean ENABLE_ASRFE = true;
  public static final boolean ENABLE_MONITOR = true;
  public static final boolean ENABLE_EFFECT_ALGORITHM_PRELOAD = true;
  public static final boolean ENABLE_HOOK_IMAGE_COPY = true;
  public static final boolean ENABLE_EFFECT_BURIED_POINTS = true;
  public static final boolean ENABLE_GBU_PRFORMANCE_COLLECTION = true;
  public static final boolean ENABLE_SPD_LOG = true;
  public static final boolean ENABLE_LOGTOFILE = true;
  public static final boolean ENABLE_FFMPEG = true;
  public static final boolean ENABLE_UTILS = true;
  public static final boolean ENABLE_RECORDER = true;
  public static final boolean ENABLE_ICF_OPTIMIZATION = true;
  public static final boolean ENABLE_BENCHMARK = true;
  public static final boolean ENABLE_EDITOR = true;
  public static final boolean ENABLE_IES_APPLOGGER = true;
  public static final boolean ENABLE_USE_FFMPEG33_HERADERS_THAT_IN_VE_REPO = true;
  public static final boolean ENABLE_BENCHMARK_COLLECTION = false;
  public static final boolean ENABLE_ALG_RESULT_PROCESS = true;
  public static final boolean ENABLE_BACH_SDK = true;
  public static final boolean ENABLE_BACH_TEST_ALGORITHM = false;
  public static final boolean ENABLE_EDITOR_UNITS = true;
  public static final boolean ENABLE_CAMERA_SYS = true;
  public static final boolean ENABLE_IMAGE_SYS = true;
  public static final boolean DISABLE_OLD_IMAGE_DRAWER = false;
  public static final boolean ENABLE_COMMON_ALGORITHM = true;
  public static final boolean ENABLE_YUV = true;
  public static final boolean ENABLE_LIVE_PHOTO = false;
  public static final boolean ENABLE_CROSSPLAT_APPLOG = true;
  public static final boolean ENABLE_DUMP_AUDIO_SAMPLE = false;
  public static final boolean RENDER_LIB_SYMBOLS = true;
  public static final String RENDER_LIB_VERSION = "20.4.0.10-lv";
  public static final String EFFECT_SDK_VERSION = "19.4.0.0_rel_20250702192558-cc";
  public static final String VE_VERSION = "20.4.0.0_alpha_20260506114325-cc-cc";
  public static final boolean ENABLE_ALG_IO_SINK = true;
  public static final String AAR_POM_ARTIFACT_ID = "vesdk";
  public static final String AAR_VERSION_NAME = "20.4.0.0_alpha_20260506114325-cc";

  public static final String AUDIO_SDK_VERSION = "14.89.2-mtcc";

  public static final String BYTEVC1DEC_VERSION = "2.3.1.1-bugfix";

  public static final String BYTEVC1ENC_8BIT_VERSION = "1.10.2.3";

  public static final String BYTEVC1ENC_10BIT_VERSION = "1.9.4.5";

  public static final String BYTEVC0_SDK_VERSION = "1.6.8.2.1-bugfix";

  public static final String FASTCV_SDK_VERSION = "8.0.4.lv";

  public static final String PRODUCT = "cc";

  public static final String REGION = "global";
  public static final boolean ABSetTypeMobileEditorV2 = true;
  public static final boolean ABSetTypeMobileEditor = false;

  public static final boolean BYTENN_SDK_SYMBOLS = true;
  public static final boolean ENABLE_AUDIO_CHANNEL_MAPPING = true;
  public static final boolean ENABLE_AUDIO_EFFECT = true;

  public static final boolean ENABLE_MATTING_FACE_DETECT = true;

  public static final boolean ENABLE_MASK_TONING = true;

  public static final boolean ENABLE_BACH_VIDEO_AUTO_SPLIT_ALG = true;

  public static final boolean ENABLE_BACH_GET_ERROR = true;
  public static final String USE_CLOUD_CONFIG = "on";
  public static final boolean ENABLE_NATIVE_MEDIA_ENCODE_API = true;
  public static final boolean ENABLE_SUBTITLE = true;
  public static final boolean DISABLE_LENS_SDK = false;
  public static final boolean ENABLE_BUSINESS_CAPCUT = true;
  public static final boolean ENABLE_BUILD_ANDROID_PRO = true;
  public static final boolean ENABLE_COLOR_CLIP_READER = true;
  public static final boolean DISABLE_IES_MEDIAPLAYER = false;
  public static final boolean ENABLE_VE_CAMERA_PROCESS = true;
  public static final boolean ENABLE_BRUSH_PEN = true;
  public static final boolean DISABLE_PHOTO_MOVIE_PLAYER = false;
  public static final boolean ENABLE_SDL = true;
  public static final boolean ENABLE_HDR_CONVERT_BIN = true;
  public static final boolean ENABLE_BASE_SHARETEXTURE = false;
  public static final boolean ENABLE_HW_PBO_BACH_DUAL_INPUT = true;
  public static final boolean ENABLE_GL_ASYNC_BIN = true;
  public static final boolean ENABLE_ALPHA_VIDEO = true;
  public static final boolean ENABLE_BYTEVC1ENC = false;
  public static final boolean ENABLE_COMPILE_BIN = true;
  public static final boolean ENABLE_FLEXIBLE_RENDER_BIN = true;
  public static final boolean DISABLE_RECORDER_REFACTOR = true;
  public static final boolean ENABLE_AUDIO_EVENT_DETECTION = true;
  public static final boolean ENABLE_NET_READER = true;
  public static final boolean ENABLE_LEADER_SECURITY = true;
  public static final boolean ENABLE_GET_FRAME_BIN = true;
  public static final boolean ENABLE_FRAME_TRACE = false;
  public static final boolean ENABLE_PUBLIC_MODEL_SERIALIZER = false;
  public static final boolean ENABLE_PUBLIC_PIN_ADAPTOR = true;
  public static final boolean ENABLE_TEXTURE_ACC = false;
  public static final boolean ENABLE_CRYPT = true;
  public static final boolean ENABLE_GBU_TRACE_INFO = true;
  public static final boolean ENABLE_VBOOST = false;
  public static final boolean ENABLE_PRE_ALGORITHM = true;
  public static final boolean ENABLE_AUDIO_LEVEL = true;
  public static final boolean ENABLE_FDKAAC = true;
  public static final boolean ENABLE_GAIALIB = true;
  public static final boolean ENABLE_HEVC_SEEK_OPTIMIZATION = true;
  public static final boolean ENABLE_PLUGIN_SERVICE = true;

  public static final boolean ENABLE_RENDER_LAYER = true;
  public static final boolean ENABLE_LINK_BVCPARSER_SHARED = true;
  public static final boolean ENABLE_BVCPARSER = true;
  public static final boolean ENABLE_FLTO = true;

  public static final boolean ENABLE_LOUDNESS_DETECTION = true;

  public static final boolean ENABLE_ENCODE_PROCEDURE_OPT = true;

  public static final boolean ENABLE_ELIMINATE_NOISE_SEEK = true;

  public static final boolean BEF_FEATURE_CONFIG_NEW_TEXT_SYSTEM = true;

  public static final boolean ENABLE_BYTEVC1ENC_10BIT_INTEGRATION_BY_COMPONENT = false;

  public static final boolean ENABLE_BYTEVC1_ENC_10BIT = false;

  public static final boolean ENABLE_LAST_FRAME_LOGIC_OPT = true;

  public static final boolean ENABLE_VEMODEL_DUMP = true;

  public static final boolean ENABLE_STATICINTERFACE_TEXT = true;

  public static final boolean ENABLE_STATICINTERFACE_CONVERT_CASE = true;

  public static final boolean ENABLE_EFFECT_HDR = true;

  public static final boolean ENABLE_EFFECT_RESOURCE_MERGE = true;

  public static final boolean ENABLE_AUDIO_PIPELINE_ONLY = true;
  public static final boolean ENABLE_AUDIO_BINUNIT=true;

  public static final boolean ENABLE_GIF_READER = true;
  public static final boolean ENABLE_AUDIO_FEATURE_EXTRACTION = true;
  public static final boolean ENABLE_GLOBAL_PRELOAD = false;

  public static final boolean ENABLE_GLSOURCE_BIN = true;
  public static final boolean ENABLE_VIDEO_OUTPUT_BIN = true;
  public static final boolean ENABLE_MUX_BIN = true;
  public static final boolean ENABLE_AUDIO_OUTPUB_BIN = true;

  public static final boolean ENABLE_SWING_ALGO_CACHE = true;
  public static final boolean ENABLE_SWING_POST_PROCESS = true;
  public static final boolean ENABLE_SWING_ERROR_REPORT = true;
  public static final boolean ENABLE_AUDIO = true;

  public static final boolean ENABLE_COMPILE_TEE_BIN = true;
  public static final boolean ENABLE_GPU_PRE_PROCESS_BIN = true;
  public static final boolean ENABLE_GPU_POST_PROCESS_BIN = true;
  public static final boolean ENABLE_CPU_PRE_PROCESS_BIN = true;

  public static final boolean ENABLE_BYTEVC1_ENC_8BIT = true;

  public static final boolean ENABLE_TTBYTEVC1DEC = true;

  public static final boolean ENABLE_EFFECT_PERFORMANCE = true;
  public static final boolean ENABLE_TRACING = false;

  public static final boolean ENABLE_KEY_FRAME = true;

  public static final boolean ENABLE_GET_AUDIO_PCM_FRAME = true;

  public static final boolean ENABLE_VIDEO_READER_MANAGER_GLOBAL = true;

  public static final boolean ENABLE_CUSTOM_FILTER = true;

  public static final boolean ENABLE_LLVM_STL =true;
  public static final boolean ENABLE_REMUX_COMPILE_FEATURES =false;
  public static final boolean ENABLE_AUDIO_NOISE =false;

  public static final boolean ENABLE_VEPLAYER_EXPORT = true;

  public static final boolean ENABLE_DRIVE_BIN = true;

  public static final boolean ENABLE_HW_ENCODER_AVCC = true;

  public static final boolean ENABLE_UNIT_TEST = false;

  public static final boolean ENABLE_FFMPEG_WAV =true;

  public static final boolean ENABLE_AUDIO_NEXT_CLIP_FOR_REUSE=true;

  public static final boolean ENABLE_AUDIO_TIME_ALIGN = true;
  public static final boolean ENABLE_MOTION_BLUR = true;
  public static final boolean ENABLE_SONIC_TIME_STRETCHER = true;

  public static final boolean ENABLE_API_RECORD_MODULIZE_RECORD_CONTROL=false;
  public static final boolean ENABLE_API_RECORD_MODULIZE_PREVIEW_CONTROL=false;
  public static final boolean ENABLE_API_RECORD_MODULIZE_CUSTOM_RENDER_CONTROL=false;
  public static final boolean ENABLE_API_RECORD_MODULIZE_PREPLAY_CONTROL=false;
  public static final boolean ENABLE_API_RECORD_MODULIZE_EFFECT_CONFIG_CONTROL=false;
  public static final boolean ENABLE_API_RECORD_MODULIZE_EFFECT_COMPOSER_CONTROL=false;
  public static final boolean ENABLE_API_RECORD_MODULIZE_EFFECT_SLAM_CONTROL=false;

  public static final boolean ENABLE_API_RECORD_MODULIZE_EFFECT_STICKER_CONTROL=false;

  public static final boolean ENABLE_REVERSE_VIDEO=true;

  public static final boolean ENABLE_DEINTERLACE = true;

  public static final boolean ENABLE_CPP_COVERAGE = false;

  public static final boolean ENABLE_API_RECORD_MODULIZE_MODEL_CONTROL=true;

  public static final boolean ENABLE_TINY_SO = true;

  public static final boolean ENABLE_STOP_MOTION = true;

  public static final boolean DISABLE_LIBFLAC = true;
  public static final boolean DISABLE_LIBOPUS = true;
  public static final boolean DISABLE_OAUTH = true;
  public static final boolean ENABLE_AAUDIO_RECORDER = false;
  public static final boolean ENABLE_AI_TASK_FEATURES = true;
  public static final boolean ENABLE_API_RECORD_PROSPECTIVE = true;
  public static final boolean ENABLE_APPLOG = true;
  public static final boolean ENABLE_AUDIO_INPUT_BIN = true;
  public static final boolean ENABLE_AUDIO_RETARGET = true;
  public static final boolean ENABLE_BACH_QR_ENIGMA = true;
  public static final boolean ENABLE_CAMERA = true;
  public static final boolean ENABLE_CANVAS = true;
  public static final boolean ENABLE_DARK_WATERMARK = true;
  public static final boolean ENABLE_DECODE_AUDIO_SYNC = true;
  public static final boolean ENABLE_DECODE_BIN = true;
  public static final boolean ENABLE_DEFLICKER = true;
  public static final boolean ENABLE_DEMUX_BIN = true;
  public static final boolean ENABLE_EFFECT_DEBUG = false;
  public static final boolean ENABLE_EFFECT_GENERAL_PARAM = true;
  public static final boolean ENABLE_EFFECT_MOMENT = true;
  public static final boolean ENABLE_EFFECT_MV = false;
  public static final boolean ENABLE_EFFECT_SDK = true;
  public static final boolean ENABLE_EFFECT_TEXT_CACHE_OPT = true;
  public static final boolean ENABLE_FAST_CV = true;
  public static final boolean ENABLE_FBV_CERT = true;
  public static final boolean ENABLE_FFMPEG_AUDIO = true;
  public static final boolean ENABLE_FFMPEG_CMD = true;
  public static final boolean ENABLE_FFMPEG_FRAME = true;
  public static final boolean ENABLE_FFMPEG_INIT_ONLOAD = true;
  public static final boolean ENABLE_FFMPEG_MAIN = true;
  public static final boolean ENABLE_FFMPEG_MANAGER = true;
  public static final boolean ENABLE_FFMPEG_VIDEO = true;
  public static final boolean ENABLE_FILE_INFO_CACHE = true;
  public static final boolean ENABLE_FIX_VIDEO_INDEX = true;
  public static final boolean ENABLE_FULL_VIDEOFRAME_CACHE = true;
  public static final boolean ENABLE_GET_MEDIA_INFO_OPTIMIZATION = true;
  public static final boolean ENABLE_GPU_CROP = true;
  public static final boolean ENABLE_IMAGE_FILE_WRITER = true;
  public static final boolean ENABLE_IMAGE_HEIF = true;
  public static final boolean ENABLE_IMAGE_JPEG = true;
  public static final boolean ENABLE_IMAGE_PNG = true;
  public static final boolean ENABLE_JAVA_API_TEST = false;
  public static final boolean ENABLE_LENS_VFI = true;
  public static final boolean ENABLE_LIBBYTE264 = true;
  public static final boolean ENABLE_MEDIALIB = true;
  public static final boolean ENABLE_OBJECT_LOCK = true;
  public static final boolean ENABLE_PCM_PLAYER = true;
  public static final boolean ENABLE_PLUGIN_SEGMENT = false;
  public static final boolean ENABLE_PUBAPI = true;
  public static final boolean ENABLE_READER_REFACTOR = true;
  public static final boolean ENABLE_REJUST_FRAME_RATE = true;
  public static final boolean ENABLE_STBIMAGE = true;
  public static final boolean ENABLE_TITAN_AUDIO_REFACTOR = true;
  public static final boolean ENABLE_TRACY = false;
  public static final boolean ENABLE_TTMAIN = false;
  public static final boolean ENABLE_URI_TEST = true;
  public static final boolean ENABLE_VE_INFO_COLLECT = true;
  public static final boolean ENABLE_VIDEOFRAME_CACHE = true;
  public static final boolean ENABLE_VIDEO_DENOISE = true;
}
