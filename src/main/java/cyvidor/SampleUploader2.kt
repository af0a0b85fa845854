package cyvidor

import ttp.orbu.sdk.app.domain.usecase.TTPResult

interface SampleUploader2 {
    suspend fun putSample(
        str: String,
        bArr: ByteArray,
        str2: String,
        map: Map<String, String> = emptyMap(),
    ): TTPResult<Unit>
}
