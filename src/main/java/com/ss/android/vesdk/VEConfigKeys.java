/*
 * Holds the fixed string keys that name the SDK's configuration settings, each as a public
 * compile-time constant, so other code can refer to a setting without retyping its text. The
 * nested source-only annotation lets a declaration record four things about a key: its data type,
 * a default, a config type and a description, using enums nested in VEConfigCenter. The class
 * keeps no state and has no methods. Every member is either that annotation or a static final
 * String. Because the strings are constant expressions, javac copies each one into every class
 * that reads it, so a changed value reaches a caller only after that caller is recompiled.
 */
package com.ss.android.vesdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Acts only as a namespace. It declares no constructor, so Java supplies a public no-argument one,
 * but an instance would hold nothing because every field is static. The field name is what Java
 * callers write, and the string value is what identifies the setting. The two often differ in
 * wording, case or prefix, so when you look for where a setting is used, search for the value as
 * well as the field name.
 */
public class VEConfigKeys {

    /**
     * With source retention, javac drops this annotation during compilation. It never reaches the
     * class file, so reflection at run time cannot see it, and anything that reads it must do so
     * while the source is being compiled or parsed. Removing this line would fall back to
     * class-file retention, which is still hidden from reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigKeyItem {
        /**
         * Takes a constant of the DataType enum nested in VEConfigCenter. Annotation values must
         * be compile-time constants, so the type is fixed in the source and cannot be computed
         * when the program runs.
         */
        VEConfigCenter.DataType dataType();
        /**
         * Declared as String whatever dataType says, so a numeric or boolean default has to be
         * written as text, for example "0" or "true". Nothing in the annotation itself checks that
         * the text parses as the declared type, and a mismatch compiles without complaint.
         */
        String defaultValue();
        /**
         * Another compile-time enum constant from VEConfigCenter. It is chosen independently of
         * dataType, so one annotation records both a DataType and a ConfigType, and neither is
         * derived from the other.
         */
        VEConfigCenter.ConfigType configType();
        /**
         * Free text. Like every annotation element it must be a constant expression, so it can be
         * built by joining string literals but not from values known only at run time.
         */
        String description();
    }

    /**
     * Each constant pairs a Java name with the exact string that identifies a setting. Changing
     * the value by even one character or one letter's case makes the key name a different setting.
     * Callers compiled earlier keep sending the old text, because the string was copied into them.
     */
    public static final String KEY_ALGORITHM_DISPATCH_OPT = "ve_algorithm_dispatch_opt";

    /**
     * This value starts with no prefix and mixes upper and lower case, unlike most of its
     * neighbours. The constant name gives no rule for rebuilding it, so copy it exactly as
     * written.
     */
    public static final String KEY_BYTEVC1_10BIT_HWENCODER_TIMEOUT = "byteVC1_10bit_hardware_encoder_timeout";
    public static final String KEY_ENABLE_COMPILE_TIMEOUT_DIAGNOSIS = "ve_enable_compile_timeout_diagnosis";
    public static final String KEY_ENABLE_BACKGROUND_STRATEGY = "ve_enable_background_strategy";
    public static final String KEY_ENABLE_AB_SYNC_OPT = "ve_enable_ab_sync_opt";
    public static final String KEY_CHECK_LOG_FREQ = "ve_check_log_freq";
    public static final String KEY_USE_BYTE264 = "use_byte264";
    /**
     * Values use several leading texts, such as ve_, veabtest_ and vesdk_, and some use none. The
     * prefix is part of the constant's text, so this key's full string includes veabtest_ and
     * matching on the tail alone would be a different string.
     */
    public static final String KEY_ENABLE_SEEK_NOISE_OPT = "veabtest_enable_seek_noise_opt";
    /**
     * The field says GRAPH_REFACTOR, while the string is s_bGraphRefactor, which has its own
     * prefix and camel case. The field can be renamed without touching the setting, but the string
     * cannot.
     */
    public static final String KEY_GRAPH_REFACTOR = "s_bGraphRefactor";
    public static final String KEY_ENABLE_LAS_ALO_OPT = "veabtest_opt_alg_las_opt";
    public static final String KEY_ENABLE_CACHE_FILE_INFO_OPT = "ve_enable_cache_file_info_opt";
    public static final String KEY_ENABLE_DRIVE_BY_MODEL_DIFF = "ve_enable_drive_by_model_diff";
    /**
     * Deprecated, so each use in other source draws a compiler warning, but the field still exists
     * and still holds the same string. Existing references therefore compile and resolve to the
     * same text as before.
     */
    @Deprecated
    public static final String KEY_ENABLE_ANDROID_HDR2SDR_SUPPORT = "enable_android_hdr2sdr_support";
    /**
     * This key and the hardware-compile key below it are separate strings from the deprecated one
     * above, so each names its own entry and none aliases another.
     */
    public static final String KEY_ENABLE_ANDROID_HDR_PREVIEW_SUPPORT = "enable_android_hdr_preview_support";
    public static final String KEY_ENABLE_ANDROID_HDR_HW_COMPILE_SUPPORT = "enable_android_hw_hdr_compile_support";
    public static final String KEY_ENABLE_VE_COMPUTE_PASS = "veabtest_enableVEComputePass";
    public static final String KEY_GET_MIME_TYPE_TRY_DECODE_IMAGE = "veabtest_get_mime_type_try_decode_image";

    /**
     * The field says LIGHT_RENDER, but the value says light_swing_opt. Only the string decides
     * which setting is named, so a search for the word render would not find this entry by its
     * value.
     */
    public static final String KEY_ENABLE_LIGHT_RENDER = "ve_enable_light_swing_opt";
    public static final String KEY_ENABLE_GET_MEDIA_INFO_OPTIMIZATION = "veabtest_get_media_info_optimization";
    public static final String KEY_ENABLE_SWING_ENGINE_PRELOAD = "ve_enable_swing_engine_preload";
    public static final String KEY_ENABLE_LV_AUDIO_GRAPH_REFACTOR = "ve_enable_lv_audio_graph_refactor";
    public static final String KEY_FRAME_CACHE_LOGIC_OPT = "ve_frame_cache_logic_opt";
    public static final String KEY_FBV_CHECK_ENABLE = "fbv_check_enable";
    /**
     * The value carries the word schdule between enable and device, which the field name leaves
     * out. Keep this exact spelling in the string, since that text, not the name, is the key.
     */
    public static final String KEY_ENABLE_DEVICE_CAPABILITY_OPT = "ve_enable_schdule_device_capability_opt";
    public static final String KEY_COLOR_SPACE = "color_space";
    public static final String KEY_UNLOCK_IMAGE_PRELOAD_LIMIT = "ve_unlock_image_preload_limit";
    public static final String KEY_IMAGE_ENABLE_OPTIMIZE_QUALITY = "ve_enable_veimage_optimize_quality";
    public static final String KEY_COMPILE_AUDIO_SUPPORT_REMUX = "ve_compile_audio_support_remux";
    public static final String KEY_AUDIO_SOURCE_TYPE = "ve_audio_source_type";
    /**
     * The field name says only COLLECT_PERFORMANCE, while the value is a longer text that names
     * gbu and swing. Code that uses the raw string will not turn up in a search for the field
     * name.
     */
    public static final String KEY_ENABLE_COLLECT_PERFORMANCE = "ve_gbu_and_swing_collect_performance_info";
    public static final String KEY_RELEASE_MIC_TIMEOUT = "ve_release_mic_timeout";

    public static final String KEY_ENABLE_GC_FOR_CAMERA_METADATA = "ve_enable_gc_for_camera_metadata";
    public static final String KEY_ENABLE_HANDLE_PRELOAD_OPT = "ve_enable_handle_preload_opt";
    public static final String KEY_ENABLE_FIX_FFMPEG_REGISTER = "ve_enable_fix_ffmpeg_register";
    public static final String KEY_CAMERA_ENABLE_PREVIEW_FAKE_FRAME = "ve_camera_enable_preview_fake_frame";
    public static final String KEY_CAMERA_ENABLE_PREVIEW_FAKE_FRAME_GAUSSIAN_BLUR = "ve_camera_enable_preview_fake_frame_gaussian_blur";
    public static final String KEY_CAMERA_ENABLE_PREVIEWING_FALLBACK = "ve_camera_enable_previewing_fallback";
    public static final String KEY_CAMERA_ENABLE_SURFACE_SHARING = "ve_camera_enable_surface_sharing";

    public static final String KEY_SUPPORT_HW_DECODE_DOWNSAMPLE_OPT = "ve_support_hw_decode_downsample_opt";
    public static final String KEY_ENABLE_MATIN_MEMORY_OPT = "ve_enable_matin_memory_opt";
    /**
     * The matin memory flag and this value form two entries with distinct strings:
     * ve_enable_matin_memory_opt and ve_matin_memory_opt_value. The flag and its value are
     * therefore stored and looked up separately.
     */
    public static final String KEY_MATIN_MEMORY_OPT_VALUE = "ve_matin_memory_opt_value";
    public static final String KEY_MATIN_ROUGH_CLIPPER_DECODE_OPT = "ve_matin_rough_clipper_decode_opt";
    public static final String KEY_AUDIO_MIXER_LIMITER_TYPE = "veabtest_audio_mixer_limiter_type";
    public static final String KEY_ENABLE_LIMIT_MIN_ENCODE_FPS = "ve_enable_limit_min_encode_fps";
    public static final String KEY_ENABLE_MATIN_REFACTOR = "ve_enable_matin_refactor";
    public static final String KEY_ENABLE_VBOOST = "ve_enable_vboost";
    public static final String KEY_ASF_AMOUNT = "ve_asf_amount";
    public static final String KEY_ASF_OVER_RATIO = "ve_asf_over_ratio";
    public static final String KEY_CONTINUOUS_AUDIOCLIP_OPT = "ve_continuous_audioclip_opt";
    public static final String KEY_BACH_INSTANCE_POOL_SIZE = "ve_bach_instance_pool_size";
    public static final String KEY_BACH_INSTANCE_PRELOAD_OPTIMIZE = "ve_bach_instance_preload_optimize";
    public static final String KEY_COMPILE_REPORT = "ve_compile_report";
    public static final String KEY_COMPILE_GL_FENCE_AB = "ve_compile_gl_fence_ab";
    public static final String KEY_DISABLE_SIGNAL_CATCH = "ve_disable_signal_catch";
    public static final String KEY_ASF_GPU_POWER_LEVEL = "ve_asf_gpu_power_level";
    public static final String KEY_DECODE_SUPPORT_OPERATING_RATE = "ve_decode_support_operating_rate";
    public static final String KEY_ENCODE_SUPPORT_OPERATING_RATE = "ve_encode_support_operating_rate";
    public static final String KEY_USE_TITAN_RECORDER_ENGINE = "ve_use_titan_recorder_engine";
    public static final String KEY_ENABLE_SUB_SEQ_INTERFACE_OPT = "ve_enable_sub_seq_interface_opt";
    public static final String KEY_TITAN_MAX_COUNT_OF_RENDER_FRAME_BUFFER = "ve_titan_max_count_of_render_frame_buffer";
    public static final String KEY_ENABLE_RECORDER_ENCODE_GLCONTEXT_REUSE = "ve_enable_recorder_encode_glcontext_reuse";
    public static final String KEY_ENABLE_RECORDER_PHOTO_DELAY_OPT = "ve_enable_recorder_photo_delay_opt";
    /**
     * The field puts CAMERA first, but the value begins ve_is_in and does not contain the word
     * camera before camera2. The two read differently even though they denote the same entry.
     */
    public static final String KEY_CAMERA_IS_IN_CAMERA2_BLOCKLIST = "ve_is_in_camera2_blocklist";
    public static final String KEY_ENABLE_SWING_PRELOAD_UNBIND_GPU_THREAD = "ve_enable_swing_preload_unbind_gpu_thread";
    /**
     * The value says switch_sticker, while the field says SWING_STICKER. A lookup follows the
     * value.
     */
    public static final String KEY_ENABLE_SWING_STICKER = "veabtest_enable_switch_sticker";
    public static final String KEY_ENABLE_MEDIA_MIME_TYPE_OPT = "veabtest_media_mime_type_opt";
    public static final String KEY_SUPPORT_DECODE_ENCODE_FENCE = "ve_support_decode_encode_fence";
    public static final String KEY_HWDECODE_SUPPORT_RT_AND_OR = "ve_hwdecode_support_rt_and_or";
    public static final String KEY_ENABLE_FIX_DETACH_WAV_FORMAT = "ve_enable_fix_detach_wav_format";
    public static final String KEY_ENABLE_GLOBAL_PRELOAD = "ve_enable_global_preload";
    public static final String KEY_SEQUENCE_MEDIA_RESOURCE_POOL_SIZE = "ve_sequence_media_resource_pool_size";
    public static final String KEY_ENABLE_QUICK_EDIT_OPT = "ve_enable_quick_edit_opt";
    public static final String KEY_CROP_ENCODE_OPERATING_RATE = "ve_crop_encode_operating_rate";
    public static final String KEY_LOW_MEMORY_THRESHOLD = "ve_low_memory_threshold";
    public static final String KEY_VE_SEEK_PRECISION_OPT = "ve_seek_precision_opt";
    public static final String KEY_VE_RENDER_COLOR_REFACTOR = "veabtest_render_color_refactor";
    /**
     * Field names here do not follow a single case style; this one joins upper-case KEY_ to camel
     * case. Java only requires callers to spell the field exactly, and the style of a name has no
     * effect on which setting the value names.
     */
    public static final String KEY_CheckDurationWithIndexEntry = "veabtest_check_duration_with_index_entry";
    public static final String KEY_ENABLE_STREAM_EDIT_CACHE_BUGFIX = "ve_enable_stream_edit_cache_bugfix";
    public static final String KEY_IS_USE_SETRECORDINGHINT = "is_use_setrecordinghint";
    public static final String KEY_ENABLE_AVSYNC_WHEN_CLICK_PLAY = "veabtest_avsync_when_click_play";
    public static final String KEY_ENABLE_DECODE_AUDIO_SYNC = "veabtest_decode_audio_sync";
    public static final String KEY_ENABLE_ALGORITHM_CACHE = "ve_enable_algorithm_cache";
    public static final String KEY_ENABLE_AUDIO_SKIP_SAMPLES_OPT = "veabtest_enable_audio_skip_samples_opt";
    public static final String KEY_CC_FBV_CHECK_CONFIG = "cc_fbv_check_config";
    public static final String KEY_FREE_SWIING_POOL_SIZE = "veabtest_free_swing_manager_pool_size";
    public static final String KEY_ENABLE_CAMERA_NOISE_REDUCE = "ve_enable_camera_noise_reduce";
    public static final String KEY_CAMERA_WIDE_ANGLE = "ve_camera_wide_angle";
    public static final String KEY_ENABLE_OES_TEXTURE_SHOT_SCREEN = "ve_enable_oes_texture_shot_screen";
    public static final String KEY_ENABLE_RENDER_ENCODE_RESOLUTION_ALIGN4 = "ve_enable_render_encode_resolution_align4";
    public static final String KEY_SMART_CUT_FRAME_ENABLE_INTERVAL = "smart_cut_frame_enable_interval";
    public static final String KEY_ENABLE_WIDE_FOV_FOR_SAMSUNG = "ve_enable_wide_fov_for_samsung";
    /**
     * The trailing 1280 is a fixed part of this constant's text. It is not a separate number, so a
     * key with a different number would be a different string.
     */
    public static final String KEY_VeabtestRemuxerrorFix_1280 = "veabtest_remuxerror_fix_1280";
    public static final String KEY_ENABLE_PROTECT_TRACK_CONTEXT = "ve_eanble_protect_track_context";
    public static final String KEY_AudioReaderUnitDecodeFailedCount = "veabtest_audio_reader_unit_decode_failed_count";
    public static final String KEY_AudioReaderFlushDecoderContext = "veabtest_audio_reader_flush_decoder_context";
    public static final String KEY_CAMERA_AI_AUGMENTATION = "ve_camera_ai_augmentation";
    public static final String KEY_FRAME_RATE_STRATEGY = "frame_rate_strategy";
    public static final String KEY_CAMERA_STABLIZATION = "ve_camera_stablization";
    public static final String KEY_ENABLE_TITAN_MULTI_SPEED_OPT = "ve_enable_titan_multi_speed_opt";
    /**
     * This value has no prefix and is written in camel case, as are EnablePBO, EnableEditorFpsLog
     * and the two MaxImageTextureBuffer keys further down. Code that assumes every key starts with
     * ve_ or veabtest_ would skip them.
     */
    public static final String KEY_ENABLE_IMAGE_TEXTURE_CACHE = "EnableImageTextureCache";
    public static final String KEY_IMAGE_TEXTURE_SIZE_NEW_STRATEGY = "ve_image_texture_size_new_strategy";
    public static final String KEY_ENABLE_BACH_INFER_CACHE_OPTIMIZE = "ve_bach_infer_cache_optimize";
    public static final String KEY_ENBALE_REMOVE_UNUSED_CANVAS_HANDLER = "veabtest_RemoveUnusedCanvasHandler";
    public static final String KEY_ENABLE_USE_Cache_For_VECodec = "veabtest_enable_image_cache_for_vecodec";
    public static final String KEY_DISABLE_EFFECT_INTERNAL_SETTING = "ve_disable_effect_internal_setting";
    public static final String KEY_DUAL_CAMERA_EXPANSION_SCHEME = "ve_dual_camera_expansion_scheme";
    public static final String KEY_INDEPENDENT_BITMAP_FIRST_FRAME_QUEUE = "ve_independent_bitmap_first_frame_queue";
    /**
     * The value begins with vesdk_ rather than ve_, and reads max_cache_count without the word
     * frame that the field name adds.
     */
    public static final String KEY_MAX_CACHE_FRAME_COUNT = "vesdk_max_cache_count";
    public static final String KEY_ENCODE_BFRAME_COUNT = "ve_encode_bframe_count";
    public static final String KEY_DECODE_AV_SYNC = "veabtest_decode_av_sync";


    public static final String KEY_ENABLE_CHECK_DURATION_OF_EXTRACT_AUDIO_CLIPS = "veabtest_enable_check_duration_of_extract_audio_clips";
    public static final String KEY_DISABLE_FFMPEG_COMMAND = "ve_disable_ffmpeg_command";
    public static final String KEY_CAMERA_TYPE = "ve_camera_type";
    public static final String KEY_ENABLE_SUPPORT_VIDEO_FLIP = "veabtest_support_video_flip";
    /**
     * This field begins with a lower-case k, unlike the rest. Java names are case-sensitive, so
     * callers must write kEY_EXPORT_MEMORY_OPT exactly, and KEY_EXPORT_MEMORY_OPT would not
     * compile.
     */
    public static final String kEY_EXPORT_MEMORY_OPT = "veabtest_export_memory_opt_flags";
    public static final String KEY_ENABLE_UP_SAMPLING_OPT = "veabtest_enableUpSamplingOpt";
    public static final String KEY_ENABLE_VE_GPU_PASS = "veabtest_enableVEGpuPass";
    public static final String KEY_SEQUENCE_READER_MULTI_THREAD = "veabtest_sequence_reader_multithreading";
    public static final String KEY_ENABLE_ENGINE_MONITOR_REPORT = "ve_enable_engine_monitor_report";
    public static final String KEY_ENABLE_HOOK_IMAGE_COPY = "veabtest_hook_image_copy";
    /**
     * Despite the field's trailing 2, the value is not the earlier seek-precision key with a
     * suffix. Here it is ve_precision_opt_v2, with no seek in it, while the earlier one is
     * ve_seek_precision_opt. They are unrelated strings that name separate entries.
     */
    public static final String KEY_VE_SEEK_PRECISION_OPT2 = "ve_precision_opt_v2";
    public static final String KEY_ENABLE_FIX_MAGNIFIER_BLUR = "ve_enable_fix_magnifier_blur";
    public static final String KEY_VE_REUSE_DIFF_SIZE_TEXTURE = "veabtest_reuse_diff_size_texture";
    public static final String KEY_ENABLE_FIND_BEST_STREAM_OPT = "veabtest_find_best_stream_opt";
    public static final String KEY_VE_PRE_INSERTD_FRAME = "veabtest_pre_inserted_frame";
    public static final String KEY_VE_SINGLE_FBO_ANDROID_AGFX = "vesdk_single_fbo_android_agfx";

    public static final String KEY_OPT_RENDER_HANDLE_PRELOAD = "ve_opt_render_handle_preload";
    public static final String KEY_ENABLE_ASSERT = "ve_enable_assert";
    public static final String KEY_VE_SILENT_ENCODE_THRESHOLD_OPT = "ve_silent_encode_threshold_opt";

    public static final String KEY_ENABLE_OPT_GET_AUDIO_FILE = "ve_enable_opt_getAudiofile";
    public static final String KEY_VE_CAMERA_PRELOAD_EFFECT_ALGO = "ve_camera_preload_effect_algo";
    public static final String KEY_CAMERA_OPEN_CLOSE_SYNC = "ve_camera_open_close_sync";

    public static final String KEY_ENABLE_FORMAT_FIX_CRASH = "ve_enable_format_fixcrash";
    public static final String KEY_ENABLE_VIDEOFRAME_CACHE = "ve_enable_video_frame_cache";
    /**
     * The field says ENABLE_BYTEVC1_REMUX, but the value starts with vesdk_use and ends
     * in_publish. The vesdk_ prefix belongs to the string, as it does for the single-FBO key above
     * and the release-restriction key near the end.
     */
    public static final String KEY_ENABLE_BYTEVC1_REMUX = "vesdk_use_bytevcremux_in_publish";
    public static final String KEY_ENABLE_PASS_EFFECT_WHEN_NO_EFFECT_FILTER = "ve_enable_pass_effect_when_no_effect_filter";
    public static final String KEY_OPT_FIRST_FRAME = "ve_opt_first_frame";
    public static final String KEY_ENABLE_ALGO_EXTRACT_FRAME_OPT = "ve_enable_algo_extract_frame_opt";
    public static final String KEY_COMPILE_CODEC_TYPE = "ve_compile_codec_type";

    public static final String KEY_ENABLE_JPEG_MULTI_THREAD_DECODE = "veabtest_enable_jpeg_multi_thread_decode";
    public static final String KEY_OPENSLES_PLAYER_DESTROY_TIMEOUT_MS = "ve_opensles_player_destroy_timeout_ms";
    public static final String KEY_NEW_EFFECT_ALGORITHM_ASYNC = "ve_new_effect_algorithm_async";
    public static final String KEY_ENABLE_MEMORY_MODE = "ve_enable_memory_mode";
    public static final String KEY_ENABLE_RENDER_LAYER_EFFECT_SKIP_OPT = "ve_enable_render_layer_effect_skip_opt";
    public static final String KEY_ENABLE_SWING_EFFECT_ALGORITHM_PRELOAD = "ve_enable_swing_effect_algorithm_preload";
    public static final String KEY_CAMERA_FOCUS_TIMEOUT = "ve_camera_focus_timeout";
    public static final String KEY_ENABLE_FORWARD_ONGOINGSEEK_OPT = "ve_enable_forward_ongoingseek_opt";
    public static final String KEY_MATIN_HIT_CACHE_OPT = "ve_matin_hitcache_opt";
    /**
     * The hit-cache flag above and this interval are two separate entries. The string names no
     * unit, so the unit of the stored number is set by whatever reads it, not by this file.
     */
    public static final String KEY_MATIN_HIT_CACHE_INTERVAL = "ve_matin_hitcache_interval";
    /**
     * This key and the three after it share the stem ve_enable_matin_opt but end differently (_2,
     * _after_cur_frame, _after_full_scan, _editor_zero), so each is its own entry. They also
     * differ from ve_enable_matin_memory_opt earlier in the file.
     */
    public static final String KEY_ENABLE_MATIN_MEM_OPT2 = "ve_enable_matin_opt_2";
    public static final String KEY_ENABLE_MATIN_MEM_AFTER_CUR_FRAME = "ve_enable_matin_opt_after_cur_frame";
    public static final String KEY_ENABLE_MATIN_MEM_AFTER_FULL_SCAN = "ve_enable_matin_opt_after_full_scan";
    public static final String KEY_ENABLE_MATIN_MEM_OPT_EDITOR_ZERO = "ve_enable_matin_opt_editor_zero";
    public static final String KEY_ENABLE_TITAN_MULTITRACK_DECODE = "ve_enable_titan_multitrack_decode";
    public static final String KEY_ENABLE_TITAN_SW_ENCODE = "ve_enable_titan_sw_encode";
    public static final String KEY_ENABLE_HWDECODE_PLAYBACK_DROPFRAME_OPT = "ve_enable_hwdecode_playback_dropframe_opt";
    public static final String KEY_ENABLE_TITAN_VIDEO_DECODE_OPT = "ve_enable_titan_video_decode_opt";
    public static final String KEY_ENABLE_TITAN_AUDIO_DECODE_TIME_OPT = "ve_enanle_titan_audio_decode_time_opt";
    public static final String KEY_SEGMENT_CACHE_OPT = "ve_segment_cache_opt";
    public static final String KEY_SEGMENT_CACHE_STRATEGY_BY_MEMORY = "ve_segment_cache_strategy_by_memory";
    public static final String KEY_ENABLE_HIGH_GIF_OPTIMIZE = "ve_enable_high_gif_optimize";
    /**
     * The field mentions EXPORT and IMG, while the value is ve_enable_crop_image_opt, which has
     * neither export nor img.
     */
    public static final String KEY_ENABLE_EXPORT_IMG_CROP_OPT = "ve_enable_crop_image_opt";
    public static final String KEY_ENABLE_BLEND_RENDER_OPT = "ve_enable_blend_render_opt";
    public static final String KEY_SET_BLEND_RENDER_VALUE = "ve_set_blend_render_value";
    public static final String KEY_ENABLE_SUB_SEQ_OPT = "ve_enable_sub_seq_opt";
    public static final String KEY_ENABLE_SUB_SEQ_FPS_OPT = "ve_sub_seq_fps_opt";
    /**
     * This value and the next two keep capital letters inside them, such as Renderlayer and
     * CacheLimit. The text differs from its all-lower-case form, so it must not be normalised when
     * copied. The third one also says PreloadCount_Opt, while its field says only PRELOAD_OPT.
     */
    public static final String KEY_ENABLE_RENDERLAYER_CACHELIMIT_OPT = "ve_enable_Renderlayer_CacheLimit_Opt";
    public static final String KEY_ENABLE_RENDERLAYER_MEMORYMANAGER_OPT = "ve_enable_Renderlayer_MemoryManager_Opt";
    public static final String KEY_ENABLE_RENDERLAYER_PRELOAD_OPT = "ve_enable_Renderlayer_PreloadCount_Opt";
    public static final String KEY_ENABLE_ENCODE_OPERATING_RATE = "ve_enable_encode_operating_rate";
    public static final String KEY_ENABLE_DECODER_SCHEDULE_OPT_HW = "ve_enable_decoder_schedule_opt_hw";
    public static final String KEY_ENABLE_GET_BOUNDING_BOX_OPT = "ve_get_bounding_box_opt";

    public static final String KEY_ENABLE_VFI_SKIP_DUPLICATE = "ve_enable_vfi_skip_duplicate";
    public static final String KEY_ENABLE_UNIFIED_SUBSEQUENCE_FPS = "ve_enable_unified_subsequence_fps";
    public static final String KEY_ENABLE_ANDROID_PNG_DECODE_OPT= "veabtest_enable_android_png_decode_opt";
    public static final String KEY_ENABLE_EFFECTS_ATOMIC = "ve_enable_effects_atomic";
    public static final String KEY_ENABLE_SUB_SEQ_BREAK = "ve_enable_sub_seq_break";
    public static final String KEY_ENABLE_REFACTOR_AUDIO = "ve_enable_refactor_audio";
    public static final String KEY_ENABLE_EXPORT_PIP_OPT = "ve_enable_export_pip_opt";
    public static final String KEY_ENABLE_IMAGEREADER_REFACTOR = "veabtest_enable_imagereader_refactor";
    public static final String KEY_ENABLE_SUBSEQ_LASTFRAME_OPT = "ve_enable_subseq_last_frame_opt";
    public static final String KEY_ENABLE_IMAGE_DECODEC_ASYNC = "ve_enable_image_dec_async";
    public static final String KEY_ENABLE_DECODER_DISPATCH = "ve_enable_decoder_dispatch";
    public static final String KEY_ENABLE_OPTIMIZE_AUDIO_DELAY = "ve_enable_optimize_audio_delay";
    public static final String KEY_ENABLE_RENDERLAYER_BUFFER_ALG = "ve_enable_renderlayer_buffer_algorithm";
    /**
     * Here the second buffer-algorithm key is the first one's exact string with a 2 appended,
     * unlike the seek-precision pair. They remain two distinct entries.
     */
    public static final String KEY_ENABLE_RENDERLAYER_BUFFER_ALG2 = "ve_enable_renderlayer_buffer_algorithm2";
    /**
     * The field speaks of an audio reader reuse, but the value is
     * ve_enable_continue_audioclip_reuse_reader. Lookups use only that longer text.
     */
    public static final String KEY_ENABLE_AUDIO_READRE_REUSE = "ve_enable_continue_audioclip_reuse_reader";
    public static final String KEY_VE_ENABLE_GET_FRAME_OPT = "ve_enable_get_frame_opt";
    public static final String KEY_ENABLE_VFI_PROCESS_OPT = "ve_enable_vfi_process_opt";
    public static final String KEY_ENABLE_REFRESH_OPT = "ve_enable_refresh_opt";
    public static final String KEY_SWING_CLEAR_TEXTURE = "ve_enable_swing_clear_texture";


    public static final String KEY_SWING_PART_RENDER_MODE = "ve_swing_part_render_mode";
    public static final String KEY_ENABLE_GLOBAL_RENDER_RESOURCE = "ve_enable_global_render_resource";
    public static final String KEY_ENABLE_DISPATCH_QUEUE_SINGLE_THREAD = "ve_dispatch_queue_single_thread";
    public static final String KEY_ENABLE_FIX_PIN_ERROR = "ve_enable_fix_pin_error";
    /**
     * This is the only value here that begins with aeabtest_. Any grouping of keys by their first
     * word would place it apart from the ve_ and veabtest_ keys.
     */
    public static final String KEY_AUDIOSDK_USE_V2API = "aeabtest_v2api";
    public static final String KEY_ENABLE_ALG_SUPPORT_PAUSE_AND_RESUME = "ve_enable_alg_support_pause_and_resume";
    public static final String KEY_ENABLE_FIX_GL_CONTEXT_LEAK = "ve_enable_fix_gl_context_leak";
    public static final String KEY_TITAN_AUDIO_OPT = "ve_titan_audio_opt";

    public static final String KEY_DOWNSCALE_RENDER_AND_RECORD_ORIGIN_CONTENT = "ve_downscale_render_and_record_origin_content";
    public static final String KEY_ENABLE_TRANSFORM_UNIT_TIDY = "ve_enable_transformunit_code_tidy";
    public static final String KEY_ENABLE_LUMA_DETECT = "ve_enable_luma_detect";
    public static final String KEY_ENABLE_GBU_PARALLEL_RENDER = "ve_enable_gbu_parallel_render";
    public static final String KEY_ENABLE_TRANSFORM_UNIT_REFACTOR = "ve_enable_transform_unit_refactor";
    public static final String KEY_ENABLE_UPLOAD_VIRTURAL_MEM_SIZE = "ve_enable_upload_virtual_mem_size";
    public static final String KEY_ENABLE_AUDIO_PCM_FORMAT_F32 = "veabtest_enableFeaturePcmf32";
    public static final String KEY_ENABLE_REFRESH_DISPLAY_FRAME_OPT = "veabtest_enbale_refresh_display_frame_opt";
    public static final String KEY_ENABLE_DISCARD_FRAME = "ve_enable_discard_frame";
    public static final String KEY_ENABLE_FIRST_READER_PRELOAD_PREVIEW = "ve_enable_first_reader_preload_preview";
    public static final String KEY_ENABLE_DECODE_MULTI_GL_Thread = "ve_enable_decode_multi_gl_thread";
    public static final String KEY_DROP_SEEK_BEFORE_RUN = "ve_drop_seek_before_run";
    public static final String KEY_ENABLE_AUDIO_OPTIMIZE = "ve_enable_audio_optimize";
    public static final String KEY_ENABLE_IMAGE_PRELOAD = "ve_enable_image_preload";
    public static final String KEY_OPT_VIDEO_DECODER_REUSE_PRELOAD = "ve_opt_video_decoder_reuse_preload";
    public static final String KEY_VE_CAMERA_OUTPUT_UPDATE_STRATEGY = "ve_camera_output_and_update_strategy";
    public static final String KEY_ENABLE_PCM_EXPORT_OPT = "ve_pcm_export_opt";
    public static final String KEY_VIDEO_PROXY_STRATEGY = "ve_video_proxy_strategy";
    public static final String KEY_WIDE_CAMERA_ID = "wide_camera_id";
    public static final String KEY_HW_DOVI_ENCODE_YUV_SURFACE = "ve_hw_dovi_encode_yuv_surface";
    public static final String KEY_AVFormatSeekFileUseFlagAny = "ve_avformat_seek_file_use_flag_any";
    public static final String KEY_HW_DOVI_ENCODE_ANDROID = "ve_hw_dovi_encode_android";
    public static final String KEY_VE_HLG_EXPORT_ANDROID = "veabtest_hlg_export_android";
    /**
     * This string is a leading part of ve_enable_seek_parallel_decode_opt, defined further down.
     * Code that matches keys by prefix rather than whole text would confuse the two, although as
     * exact strings they are separate.
     */
    public static final String KEY_ENABLE_SEEK_PARALLEL_DECODE = "ve_enable_seek_parallel_decode";
    public static final String KEY_SMALL_WINDOW_DOUBLE_THREAD_DECODE = "ve_small_window_double_thread_decode";
    /**
     * Not the same entry as KEY_SEGMENT_CACHE_OPT: this value is ve_enable_segment_cache_opt, and
     * that one is ve_segment_cache_opt, without enable.
     */
    public static final String KEY_ENABLE_SEGMENT_CACHE_OPT = "ve_enable_segment_cache_opt";
    public static final String KEY_ENABLE_SPECIFIC_STREAM_OPT = "ve_read_specific_stream_opt";
    public static final String KEY_VE_HWENCODE_DETECT_DURATION = "ve_hwencode_detect_duration";
    public static final String KEY_FORBIDDEN_CLIP_PRELOAD = "ve_forbidden_clip_preload";
    public static final String KEY_FORCE_VFI_ALGO_TYPE = "ve_force_vfi_algo_type";
    public static final String KEY_VECODEC_ASYNC_DECODE = "ve_enable_vecodec_async_decode_mobile";
    public static final String KEY_ENABLE_PRELOAD_STRATEGY = "ve_enable_preload_strategy";
    public static final String KEY_ENABLE_VIDEO_PROXY = "ve_enable_video_proxy";
    public static final String KEY_HW_ALGORITHM_READPIXEL_OPT = "veabtest_hw_algorithm_readpixel_opt";
    public static final String KEY_UPDATE_RICH_TEXT_OPT = "ve_update_rich_text_opt";

    /**
     * The field mentions Virtual_Memory, while the value is ve_memory_schdule_params with no
     * virtual in it. The field also uses mixed case, which Java callers must match exactly.
     */
    public static final String KEY_Virtual_Memory_Schdule_Params = "ve_memory_schdule_params";

    public static final String KEY_ENABLE_TITAN_AUTO_TEST_LOG = "ve_enable_titan_auto_test_log";
    public static final String KEY_ASYNC_DETECTION = "ve_async_detection";

    public static final String KEY_ASF_INIT_DELAY_FRAME_CNT = "ve_asf_init_delay_frame_cnt";
    public static final String KEY_ASF_PROCESS_DELAY_FRAME_CNT = "ve_asf_process_delay_frame_cnt";
    /**
     * The value starts with key_ rather than ve_. That text is part of the stored string, not a
     * label added to it.
     */
    public static final String KEY_CAMERA_CAPTURE_MFNR = "key_camera_capture_mfnr";
    public static final String KEY_CAMERA_FPS_MAX = "ve_camera_fps_max";
    public static final String KEY_CAMERA_FPS_RANGE = "ve_camera_fps_range";
    public static final String KEY_CAMERA_FRAME_UPDATE_INDEPENDENT_THREAD = "ve_camera_frame_update_independent_thread";
    public static final String KEY_CROSSPLAT_GLBASE_FBO = "crossplat_glbase_fbo";
    public static final String KEY_DISABLE_CAMERA_HDR = "ve_disable_camera_hdr";
    public static final String KEY_DISABLE_CAMERA_RDHW_RECORD = "ve_camera_disable_rdhw_record";
    public static final String KEY_DISTINGUISH_CAMERA_TYPE_FOR_RDHW = "ve_distinguish_camera_type_for_rdhw";
    public static final String KEY_DOVI_SUPPORT_PQHDR_RENDER = "dovi_support_pqhdr_render";
    public static final String KEY_EANBLE_TITAN_NV21_BUFFER_RENDER_CHAIN = "ve_enable_titan_nv21_buffer_render_chain";
    public static final String KEY_EFFECT_ALLOW_PRELOAD_TYPE = "ve_effect_allow_preload_type";
    public static final String KEY_EFFECT_MATERIAL_PRELOAD_TYPE = "ve_effect_material_preload_type";
    /**
     * The field says ENABLE_AGFX_CTX, while the value is vesdk_use_agfxcontext, which has a
     * different prefix, verb and wording.
     */
    public static final String KEY_ENABLE_AGFX_CTX = "vesdk_use_agfxcontext";
    /**
     * This value is ve_enable_algorithm_cache_v2, the earlier ve_enable_algorithm_cache with _v2
     * added, so the two are separate entries. The duration key near the end begins
     * ve_algorithm_cache_v2 without enable and is a third, unrelated string.
     */
    public static final String KEY_ENABLE_ALGORITHM_CACHE_V2 = "ve_enable_algorithm_cache_v2";
    public static final String KEY_ENABLE_ALGORITHM_PRELOAD_OPTIMIZE = "ve_enable_algorithm_preload_optimize";
    public static final String KEY_ENABLE_ANDROID_JPG_DECODE_OPT = "veabtest_enable_android_jpg_decode_opt";
    public static final String KEY_ENABLE_ASYNC_DISPLAY = "ve_enable_async_display";
    public static final String KEY_ENABLE_BUFFER_HW_COMPILE = "ve_enable_compile_buffer_hw_encode";
    public static final String KEY_ENABLE_BYTEBENCH = "ve_enable_bytebench";
    public static final String KEY_ENABLE_CAMERA_CAPTURE_HDR = "ve_camera_capture_hdr";
    public static final String KEY_ENABLE_CAMERA_FPS_DOUBLE_CHECK_IN_IAMGE_MODE = "ve_enable_camera_fps_double_check_in_image_mode";
    public static final String KEY_ENABLE_CAMERA_PREVIEW_TEMPLATE = "ve_enable_camera_preview_template";
    public static final String KEY_ENABLE_CAMERA_SCENE_DIFF_FPS_OPT = "ve_camera_scene_diff_fps_opt";
    public static final String KEY_ENABLE_CARTON_STRATEGY = "ve_enable_carton_strategy";
    public static final String KEY_ENABLE_COMPILE_HW_ENCODER_OPT = "ve_enable_compile_hw_encoder_opt";
    public static final String KEY_ENABLE_COMPILE_LOCK_DECODE = "ve_enable_compile_lock_decode";
    public static final String KEY_ENABLE_CROSSPLAT_LOGIC_UNIFY = "ve_enable_crossplat_logic_unify";
    public static final String KEY_ENABLE_DECODE_LOW_LATENCY = "ve_enable_decode_low_latency";
    public static final String KEY_ENABLE_DECODE_MAX_INPUT_SIZE = "ve_enable_decoder_max_input_size";
    public static final String KEY_ENABLE_DECODE_PLACE_HOLDER = "ve_enable_decode_place_holder";
    public static final String KEY_ENABLE_DECODE_UNIT_REFACTOR = "ve_enable_decode_unit_refactor";
    public static final String KEY_ENABLE_DROP_FRAME_OPT_NEW = "ve_enable_drop_frame_opt_new";
    public static final String KEY_ENABLE_EDITOR_FPS_LOG = "EnableEditorFpsLog";
    public static final String KEY_ENABLE_EDITOR_MATTING = "veabtest_enable_editor_matting";
    public static final String KEY_ENABLE_EFFECT_HDR_TRANS = "veabtest_enableEffectHdrTrans";
    public static final String KEY_ENABLE_EFFECT_MATERIAL_PRELOAD = "ve_enable_effect_material_preload";
    /**
     * The field ends in MEMORY_INFO, while the value ends in memory_config.
     */
    public static final String KEY_ENABLE_EFFECT_MEMORY_INFO = "ve_effect_memory_config";
    public static final String KEY_ENABLE_EXPORT_SEGMENT_CACHE = "ve_enable_export_segment_cache";
    public static final String KEY_ENABLE_FACE_DETECTION = "ve_enable_face_detection";
    public static final String KEY_ENABLE_FIND_STREAM_INFO_OPTIMIZATION = "veabtest_find_stream_info_optimization";
    public static final String KEY_ENABLE_FIRST_PRELOAD_OPTIMIZE = "ve_enable_first_preload_optimize";
    public static final String KEY_ENABLE_FIRST_READER_PRELOAD = "ve_enable_first_reader_preload";
    public static final String KEY_ENABLE_FIX_AUDIO_CONVERT = "veabtest_enable_fix_audio_convert";
    public static final String KEY_ENABLE_FIX_AUDIO_OOM = "ve_enable_fixaudioOOM";
    public static final String KEY_ENABLE_FIX_AUDIO_PTS_JUMP = "veabtest_fix_audio_pts_jump";
    public static final String KEY_ENABLE_FIX_BLOCK_ONLINE = "ve_enable_fix_block_online";
    public static final String KEY_ENABLE_Fix_AVSyncUnit2_StackOverflow = "veabtest_enable_fix_AVSyncUnit2_stack_overflow";
    public static final String KEY_ENABLE_Fix_Video_Index = "veabtest_enable_fix_video_index";
    public static final String KEY_ENABLE_GET_MEDIAINFO_TIMEOUT = "ve_enable_get_mediainfo_timeout";
    public static final String KEY_ENABLE_GLOBAL_DECODER_POOL = "ve_enable_global_decoder_pool";
    public static final String KEY_ENABLE_HDR_EFFECT_OPTIMIZATION = "veabtest_hdr_effect_optimization";
    public static final String KEY_ENABLE_HEIF_DECODE_OPT = "ve_enable_heif_decode_opt";
    public static final String KEY_ENABLE_HEVC_SEEK_OPTIMIZATION = "veabtest_hevc_seek_optimization";
    public static final String KEY_ENABLE_HWDECODE_DEQUEUE_INPUTBUFFER_OPT = "ve_enable_hwdecode_dequeue_inputbuffer_opt";
    public static final String KEY_ENABLE_JNIONLOAD_PTHREADONCE = "enable_jnionload_pthreadonce";
    public static final String KEY_ENABLE_LUMA_DETECT_EC = "ve_enable_luma_detect_ec";
    /**
     * This key and KEY_ENABLE_MATTING_USE_HW both mention hardware in their names but carry
     * different strings (ve_enable_matting_hardware and ve_enable_matting_use_hw), so setting one
     * does not set the other.
     */
    public static final String KEY_ENABLE_MATTING_HARDWARE = "ve_enable_matting_hardware";
    public static final String KEY_ENABLE_MATTING_OPTIMIZE = "ve_enable_matting_optimize";
    public static final String KEY_ENABLE_MATTING_USE_HW = "ve_enable_matting_use_hw";
    public static final String KEY_ENABLE_OPEN_CAMERA1_CRS = "ve_enable_open_camera1_crs";
    public static final String KEY_ENABLE_OPEN_CAMERA1_OPTIMIZE = "ve_enable_open_camera1_optimize";
    public static final String KEY_ENABLE_OPERATING_RATE_SUPPORT_2K4K = "ve_enable_operating_rate_support_2k4k";
    public static final String KEY_ENABLE_OPT_AUDIO_DURATION = "veabtest_optAudioDuration";
    public static final String KEY_ENABLE_OPT_AVSYNCUNIT_CRASH = "ve_enable_opt_avsyncunit_crash";
    public static final String KEY_ENABLE_OPT_DAR_SIZE = "veabtest_opt_darSize";
    /**
     * The value begins with abtest_ and has no ve before it. It differs from
     * kEY_EXPORT_MEMORY_OPT, whose value is veabtest_export_memory_opt_flags, even though both
     * field names speak of export memory.
     */
    public static final String KEY_ENABLE_OPT_EXPORT_MEMORY = "abtest_enable_opt_export_memory";
    public static final String KEY_ENABLE_OPT_HWENCODE_DTS = "ve_enable_opt_hwencode_dts";
    public static final String KEY_ENABLE_PARSE_ALL_FRAGMENTS = "veabtest_enable_parse_all_fragments";
    public static final String KEY_ENABLE_PART_REMUX = "ve_enable_part_remux";
    public static final String KEY_ENABLE_PBO = "EnablePBO";
    public static final String KEY_ENABLE_PIP_RESOLUTION_OPT = "ve_enable_pip_resolution_opt";
    public static final String KEY_ENABLE_PRELOAD_EFFECT_RES = "ve_enable_preload_effect_res";
    public static final String KEY_ENABLE_RECORD_ASYNC_FRAMEWORK = "ve_enable_record_async_framework";
    public static final String KEY_ENABLE_RECORD_CANVAS_SIZE_OPT = "ve_enable_record_canvas_size_opt";
    public static final String KEY_ENABLE_RECORD_ENCODE_OPERATING_RATE = "ve_enable_record_encode_operating_rate";
    public static final String KEY_ENABLE_RECORD_HEVC = "ve_enable_record_hevc";
    /**
     * This value and the next have no prefix at all, and the field names give no hint of that.
     * Copy the strings as they stand.
     */
    public static final String KEY_ENABLE_RECORD_MPEG4 = "enable_record_mpeg4";
    public static final String KEY_ENABLE_RENDER_LIB = "enable_render_lib";
    public static final String KEY_ENABLE_RETRY_HW = "ve_enable_retry_hw";
    public static final String KEY_ENABLE_SCHDULE_PRELOAD = "ve_enable_schdule_preload";
    public static final String KEY_ENABLE_SEEK_BACKWARD_DROP_OPT = "ve_enable_seek_backward_drop_opt";
    public static final String KEY_ENABLE_SEEK_PARALLEL_DECODE_OPT = "ve_enable_seek_parallel_decode_opt";
    public static final String KEY_ENABLE_SEEK_PRELOAD_DROP_FRAME = "ve_enable_seek_preload_drop_frame";
    public static final String KEY_ENABLE_SEEK_WITH_SPEED_OPT = "ve_enable_seek_with_speed";
    public static final String KEY_ENABLE_SEQUENCE_MATTING_MULTI_THREAD = "ve_enable_sequence_matting_multi_thread";
    public static final String KEY_ENABLE_STOP_PREVIEW_OPTIMIZE = "ve_enable_stop_preview_optimize";
    public static final String KEY_ENABLE_THREE_BUFFER = "ve_enable_three_buffer";
    public static final String KEY_ENABLE_TITAN_AUDIO_GRAPH_REFACTOR = "ve_enable_titan_audio_graph_refactor";
    public static final String KEY_ENABLE_TRACK_CLIP_OPT = "ve_enable_track_clip_opt";
    public static final String KEY_ENABLE_TRACK_EFFECT = "ve_enable_track_effect";
    public static final String KEY_ENABLE_VIDEO_PRELOAD_USE_FRAMECACHE_REFACTOR = "veabtest_enable_preload_use_frame_cache";
    public static final String KEY_ENCODER_INITIAL_QP = "ve_encoder_initial_qp";
    public static final String KEY_ENCODER_QP_RANGE = "ve_encoder_qp_range";
    public static final String KEY_ENCODE_DROP_FRAME_NUM = "encode_drop_frame_num";
    public static final String KEY_Enable_Preload_Use_Cache = "ve_enable_preload_use_cache_opt";
    public static final String KEY_FIX_MULTI_AUDIO_FRAME_IN_ONE_PACKET = "veabtest_fix_multi_audio_frame_in_one_packet";
    public static final String KEY_FIX_SEGMENT_PRELOAD_PROBLEM = "ve_fix_segment_preload_problem";
    public static final String KEY_FIX_SUB_SEQ_MODE = "ve_fix_sub_seq_mode";
    public static final String KEY_FIX_VIDEO_FAST_FORWARD = "ve_fix_video_fast_forward";
    /**
     * The value adds when_timeout, which the field name leaves out.
     */
    public static final String KEY_FORCE_CLOSE_CAMERA = "ve_force_close_camera_when_timeout";
    public static final String KEY_GBU_TRACE_INFO = "vesdk_gbu_trace_info";
    public static final String KEY_GLES_BITS_FOR_LOW_END_DEVICES = "ve_gles_bits_for_low_end_devices";
    public static final String KEY_GLQUEUE_DISPATCH_OPT = "ve_glqueue_dispatch_opt";
    public static final String KEY_HARDWARE_ENCODE_FALLBACK = "ve_hardware_encode_fallback";
    public static final String KEY_HEIF_DECODE_WITH_LIBTTHEIF = "veabtest_heif_decode_by_libttheif";
    public static final String KEY_HEVC_BITRATE_RATIO = "ve_hevc_bitrate_ratio";
    public static final String KEY_IMAGE_EDITOR_DECODE_MAX_SIDE = "ve_image_editor_decode_max_side";
    public static final String KEY_IMAGE_SUB_SEQ_OPT = "ve_image_sub_seq_opt";
    public static final String KEY_JPEG_MULTI_THREAD_DECODE_COUNT = "veabtest_jpeg_multi_thread_decode_count";
    public static final String KEY_LENS_INVISIBLE_WATERMARK_OPT = "ve_lens_invisible_watermark_opt";
    public static final String KEY_LOAD_BALANCE_STRATEGY = "ve_load_balance_strategy";
    public static final String KEY_LONG_IMAGE_RESOLUTION_OPTIMIZE = "ve_long_image_resolution_optimize";
    public static final String KEY_MATTING_ASYNC_COUNT = "veabtest_matting_async_count";
    public static final String KEY_MATTING_COMPLETE_SEGMENT = "veabtest_matting_complete_segment";
    public static final String KEY_MAX_IMAGE_TEXTURE_BUFFER_HEIGHT = "MaxImageTextureBufferHeight";
    public static final String KEY_MAX_IMAGE_TEXTURE_BUFFER_WIDTH = "MaxImageTextureBufferWidth";
    public static final String KEY_MEDIACODEC_ENCODE_TIMEOUT_OPTIMIZE = "ve_mediacodec_encode_timeout_optimize";
    public static final String KEY_PRIVACY_ERROR_ACTION = "privacy_error_action";
    public static final String KEY_PRIVACY_ERROR_CHECK_INTERVAL = "privacy_error_check_interval";
    public static final String KEY_PRIVACY_ERROR_CHECK_THRESHOLD = "privacy_error_check_threshold";
    public static final String KEY_READER_DISPATCH_OPT = "ve_reader_dispatch_opt";
    /**
     * The field is short, but the value is the long
     * ve_enable_fix_decode_reader_unit_error_code_report. A search on the field name will not
     * match code that uses the text directly.
     */
    public static final String KEY_READER_ERROR_CODE_FIX = "ve_enable_fix_decode_reader_unit_error_code_report";
    /**
     * The field ends in _TEMP, but the value is just ve_recorder_fps_downgrade, so the suffix
     * exists only on the Java side.
     */
    public static final String KEY_RECORDER_FPS_DOWNGRADE_TEMP = "ve_recorder_fps_downgrade";
    /**
     * This record codec key and KEY_COMPILE_CODEC_TYPE have different strings,
     * ve_record_codec_type and ve_compile_codec_type, so they are separate entries.
     */
    public static final String KEY_RECORD_CODEC_TYPE = "ve_record_codec_type";
    public static final String KEY_REFRESH_MISS_PROTECT = "ve_refresh_miss_protect";
    public static final String KEY_RELEASE_HW_RESTRICTION = "vesdk_release_hw_restriction";
    public static final String KEY_RENDERLAYER_SEGMENT_MAX_CACHE = "ve_renderlayer_segment_max_cache";
    public static final String KEY_RETRY_COUNT = "ve_retry_count";
    public static final String KEY_RETRY_START_PREVIEW_COUNT = "ve_retry_start_preview_count";
    /**
     * The field speaks of a swing algorithm and a maximum video duration, while the value is
     * ve_algorithm_cache_v2_max_source_duration. The text names a cache version and a source
     * duration instead.
     */
    public static final String KEY_SWING_ALGO_MAX_VIDEO_DURATION = "ve_algorithm_cache_v2_max_source_duration";
    public static final String KEY_VBOOST_TIMEOUT = "ve_vboost_timeout";
    public static final String KEY_VE_RECORDER_ENCODE_GOP_SIZE = "ve_recorder_encode_gop_size";
    /**
     * As with every constant above, only this exact value reaches a setting. Callers compiled
     * against it hold their own copy until they are recompiled.
     */
    public static final String KEY_VE_SET_CAMERA_TWO_OUTPUT = "ve_set_camera_two_output";
}
