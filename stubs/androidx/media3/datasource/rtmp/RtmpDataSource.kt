// Stand-in for androidx.media3:media3-datasource-rtmp, which no registry serves: RTMP needs a native
// client that no served package carries. Only the members the app calls exist; opening a source fails.
package androidx.media3.datasource.rtmp

import android.net.Uri
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import java.io.IOException

class RtmpDataSource : BaseDataSource(/* isNetwork= */ true) {

    /**
     * Unlike media3's RtmpDataSource, open always throws here.
     */
    override fun open(dataSpec: DataSpec): Long =
        throw IOException("RTMP is not available in this build: ${dataSpec.uri}")

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int =
        throw IOException("RTMP is not available in this build")

    override fun getUri(): Uri? = null

    override fun close() {}

    class Factory : DataSource.Factory {
        override fun createDataSource(): DataSource = RtmpDataSource()
    }
}
