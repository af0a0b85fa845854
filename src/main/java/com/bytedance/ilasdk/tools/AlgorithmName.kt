/*
 * Lists the algorithm names the SDK works with, pairing each Kotlin constant with the string key
 * it stands for.
 */
package com.bytedance.ilasdk.tools

/**
 * 算法命名集合
 */
enum class AlgorithmName(val value: String) {
    Dance("dance"), // 舞蹈
    Clip128("clip128"),
    C300("c300"),
    BigBrother("bigbrother"),
    Skeleton("skeleton"), // 骨架
    ExpressionDetect("expression_detect"), // 表情检测
    ColorParse("colorparse"), // 色彩解析
    C73("c73"),
    /**
     * The constant name differs from its key, hightlightscore, so map strings by value rather than
     * by name.
     */
    HightLight("hightlightscore"),
    FaceQuality("face_quality"), //人脸质量
    Porn("porn"),
    Clarity("clarity"), //清晰度
    AES("aes"),
    Similarity("similarity"), //相似度分析
    Relation("relation"),
    SimClusting("similarity_clusting"),
    AIClipper("cc_ai_clipper"),
    C1500("c1500"),
    FaceVerify("face_verify"),
    /**
     * This key is camelCase, beatTracking, unlike the other keys.
     */
    AudioBeatTracking("beatTracking"), //音频节拍
    AudioSnr("snr"), //snr
    AED("aed"),
    AudioMetrics("audio_metrics"), //音频指标结果
    DetectLoudness("detect_loudness")
}
