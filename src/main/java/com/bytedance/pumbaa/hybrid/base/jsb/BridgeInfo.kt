package com.bytedance.pumbaa.hybrid.base.jsb

import java.util.UUID
import org.json.JSONObject

/**
 * 桥方法信息
 *
 * @param id 桥id
 * @param name 桥名称
 * @param module 桥module
 * @param params 桥方法输入参数
 * @param result 桥方法返回参数
 * @param namespace 桥命名空间
 * @param jsiNameSpace JSI 桥方法命名空间
 * @param jsiModule JSI 桥方法模块
 * @param jsiMethod JSI 桥方法
 * @param jsiMethodDescriptor JSI 桥方法签名
 * @param containerName 容器名称
 * @param containerType 容器类型
 * @param relativeView 关联view的名称
 * @param relativeViewType 关联view的类型，例如 "H5"
 * @param relativeViewHierarchy 关联view的父子节点关系
 * @param isAsync 是否是异步方法
 * @param url 网页url
 * @param dataflowId 数据流id
 * @param dataflowIdParams 数据流事件参数
 */
data class BridgeInfo(
  val id: String = UUID.randomUUID().toString(),
  val name: String? = null,
  val namespace: String = "",
  val isAsync: Boolean = true,
  val module: String? = null,
  val params: JSONObject? = null,
  val result: JSONObject? = null,
  val returnValue: Any? = null,
  val url: String? = null,
  val jsiNameSpace: String? = null,
  val jsiModule: String? = null,
  val jsiMethod: String? = null,
  val jsiMethodDescriptor: String? = null,
  val containerName: String? = null,
  val containerType: String? = null,
  val relativeView: String? = null,
  val relativeViewType: String? = null,
  val relativeViewHierarchy: List<String>? = null,
  var dataflowIdParams: JSONObject? = null,
  var dataflowId: String? = null,

  ) {

  /**
   * True only when relativeViewType is exactly "H5". The match is case-sensitive, so "h5" gives
   * false, and so does a null type.
   */
  fun isH5(): Boolean {
    // Calling equals on the literal lets a null relativeViewType compare as false without a null
    // check.
    return "H5".equals(relativeViewType)
  }

}
