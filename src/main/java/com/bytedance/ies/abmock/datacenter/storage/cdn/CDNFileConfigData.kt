/*
 * Pairs a key with the input stream holding that entry's config data.
 */
package com.bytedance.ies.abmock.datacenter.storage.cdn

import java.io.InputStream

class CDNFileConfigData(val configData: InputStream, val key: String)
