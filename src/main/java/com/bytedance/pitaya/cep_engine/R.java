package com.bytedance.pitaya.cep_engine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}
}
