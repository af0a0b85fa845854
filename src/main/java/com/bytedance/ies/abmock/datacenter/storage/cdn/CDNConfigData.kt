/*
 * Pairs a namespace with an optional array of CDN file entries, built through a chainable Builder.
 */
package com.bytedance.ies.abmock.datacenter.storage.cdn

class CDNConfigData private constructor(val nameSpace: String, val configDataArray: Array<CDNFileConfigData>?) {

  class Builder {

    /**
     * build() passes an empty namespace and a null array if their setters were never called.
     */
    private var nameSpace: String = ""
    private var configDataArray: Array<CDNFileConfigData>? = null

    fun configData(config: Array<CDNFileConfigData>): CDNConfigData.Builder {
      configDataArray = config
      return this
    }

    fun nameSpace(nameSpace: String): CDNConfigData.Builder {
      this.nameSpace = nameSpace
      return this
    }

    fun build(): CDNConfigData {
      return CDNConfigData(this.nameSpace, configDataArray)
    }
  }
}
