package com.velvolin.iptv.core

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.datasource.rtmp.RtmpDataSource
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.ExtractorsFactory
import com.velvolin.iptv.BuildConfig
import io.github.anilbeesetti.nextlib.media3ext.ffdecoder.FfmpegAudioRenderer
import io.github.anilbeesetti.nextlib.media3ext.ffdecoder.NextRenderersFactory
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

@OptIn(UnstableApi::class)
object PlayerFactory {

    /**
     * Shared across players so throughput estimates carry over between streams and speedKbps can
     * read them.
     */
    @Volatile private var bwMeter: DefaultBandwidthMeter? = null

    private val streamClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .dns(Net.streamDns)
            // Diagnostic: per-connection stream timing.
            .eventListenerFactory { StreamTimingListener() }
            .retryOnConnectionFailure(true)
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    private val liveStreamClient: OkHttpClient by lazy {
        // Derived from streamClient so it shares its connection pool, DNS and listener; only the
        // connect timeout differs.
        streamClient.newBuilder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .build()
    }

    private fun meter(ctx: Context): DefaultBandwidthMeter =
        bwMeter ?: DefaultBandwidthMeter.Builder(ctx.applicationContext).build().also { bwMeter = it }

    /** Measured throughput estimate (kbps); 0 before the shared bandwidth meter has been created. */
    fun speedKbps(): Int = ((bwMeter?.bitrateEstimate ?: 0L) / 1000L).toInt()

    /** Drop pooled sockets so the next stream opens fresh connections. */
    fun evictConnections() {
        // Failures while evicting are ignored; this is best-effort.
        runCatching { streamClient.connectionPool.evictAll() }
    }

    fun build(
        ctx: Context,
        forceSoftware: Boolean = false,
        live: Boolean = true,
    ): ExoPlayer {
        val loadControl = if (live) {
            val bufferMs = Prefs.bufferMs(ctx)
            // Playback must not start before 2500 ms is buffered even if the preference is lower.
            // Example: bufferMs 1000 gives min 2500, max 15000, play 1000, rebuffer 1000.
            val playbackMs = bufferMs.coerceAtLeast(2500)
            DefaultLoadControl.Builder()
                .setBufferDurationsMs(playbackMs, max(15000, playbackMs), bufferMs, 1000)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build()
        } else {
            DefaultLoadControl.Builder()
                .setBufferDurationsMs(15000, 60000, 1000, 3000)
                .setPrioritizeTimeOverSizeThresholds(false)
                .build()
        }

        // forceSoftware overrides the stored decoder preference; any mode other than "sw" or "hw"
        // falls to the hybrid factory.
        val mode = if (forceSoftware) "sw" else Prefs.effDecoder(ctx)
        val renderers = when (mode) {
            "sw" -> NextRenderersFactory(ctx)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                .setEnableDecoderFallback(true)
            "hw" -> DefaultRenderersFactory(ctx)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
                .setEnableDecoderFallback(true)
            // Hybrid: hardware video, FFmpeg audio tried first. "sw" remains the FFmpeg-for-everything path.
            else -> HwVideoFfmpegAudioFactory(ctx)
                .setEnableDecoderFallback(true)
        }

        // Live uses the client with the short connect timeout; VOD keeps streamClient
        val httpFactory = OkHttpDataSource.Factory(if (live) liveStreamClient else streamClient)
            .setUserAgent(BuildConfig.USER_AGENT)
        val dataSourceFactory = SchemeDataSourceFactory(
            DefaultDataSource.Factory(ctx, httpFactory),
            RtmpDataSource.Factory()
        )

        // Live streams use the custom TS extractors; VOD uses the default set.
        val extractors: ExtractorsFactory = if (live) LiveTsExtractorsFactory() else DefaultExtractorsFactory()
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory, extractors).let { msf ->
            // Live: retry a failed load only once.
            if (live) msf.setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(1)) else msf
        }

        val player = ExoPlayer.Builder(ctx, renderers)
            .setMediaSourceFactory(mediaSourceFactory)
            .setLoadControl(loadControl)
            .setBandwidthMeter(meter(ctx))
            .build()
        player.addAnalyticsListener(DiagListener)

        return player
    }

    /**
     * Diagnostic sink for stream/decoder investigations. Logs player and decoder metadata to
     * logcat under the single tag `TREXDIAG`. Read it with:
     *   adb logcat -s TREXDIAG
     */
    private object DiagListener : AnalyticsListener {
        private const val TAG = "TREXDIAG"

        override fun onVideoDecoderInitialized(
            e: AnalyticsListener.EventTime,
            name: String,
            initializedTimestampMs: Long,
            initializationDurationMs: Long,
        ) {
            // Software: c2.android.* and names containing "ffmpeg" or "sw"; everything else counts as hardware.
            val kind = if (name.startsWith("c2.android.", true) || name.contains("ffmpeg", true) ||
                name.contains("sw", true)) "SW" else "HW"
            Log.d(TAG, "VIDEO decoder = $name ($kind) init=${initializationDurationMs}ms")
        }
        override fun onAudioDecoderInitialized(
            e: AnalyticsListener.EventTime,
            name: String,
            initializedTimestampMs: Long,
            initializationDurationMs: Long,
        ) {
            Log.d(TAG, "AUDIO decoder = $name init=${initializationDurationMs}ms")
        }
        override fun onRenderedFirstFrame(e: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
            Log.d(TAG, "FIRST FRAME rendered")
        }
        override fun onVideoInputFormatChanged(
            e: AnalyticsListener.EventTime,
            format: Format,
            decoderReuseEvaluation: DecoderReuseEvaluation?,
        ) {
            Log.d(TAG, "VIDEO fmt = ${format.sampleMimeType} ${format.width}x${format.height} @${format.frameRate}fps codecs=${format.codecs}")
            // Every decoder for the incoming MIME, and whether each reports support for this format.
            runCatching {
                // A format with no sample MIME type has no decoders to list, so nothing is logged.
                val mime = format.sampleMimeType ?: return@runCatching
                // All matching decoders are listed, not only the selected one, including those not
                // tuned for secure or tunneled playback.
                val all = MediaCodecUtil.getDecoderInfos(mime, false, false)
                all.forEach { info ->
                    val formatSupported = runCatching { info.isFormatSupported(format) }.getOrNull()
                    Log.d(TAG, "VIDEO candidate=${info.name} hardware=${info.hardwareAccelerated} " +
                        "software=${info.softwareOnly} formatSupported=$formatSupported")
                }
            }
        }
        override fun onAudioInputFormatChanged(
            e: AnalyticsListener.EventTime,
            format: Format,
            decoderReuseEvaluation: DecoderReuseEvaluation?,
        ) {
            Log.d(TAG, "AUDIO fmt = ${format.sampleMimeType} ${format.sampleRate}Hz ${format.channelCount}ch codecs=${format.codecs}")
        }
        override fun onAudioUnderrun(e: AnalyticsListener.EventTime, bufferSize: Int, bufferSizeMs: Long, elapsedSinceLastFeedMs: Long) {
            Log.d(TAG, "AUDIO UNDERRUN bufMs=$bufferSizeMs sinceFeed=$elapsedSinceLastFeedMs")
        }
        override fun onDroppedVideoFrames(e: AnalyticsListener.EventTime, count: Int, elapsedMs: Long) {
            Log.d(TAG, "VIDEO dropped $count frames in ${elapsedMs}ms")
        }
        override fun onPlaybackParametersChanged(e: AnalyticsListener.EventTime, parameters: PlaybackParameters) {
            Log.d(TAG, "PLAYBACK speed=${parameters.speed} pitch=${parameters.pitch}")
        }
        override fun onVideoDisabled(e: AnalyticsListener.EventTime, counters: DecoderCounters) {
            // ensureUpdated is called first so the totals include counts written on the playback
            // thread.
            counters.ensureUpdated()
            Log.d(TAG, "VIDEO totals rendered=${counters.renderedOutputBufferCount} dropped=${counters.droppedBufferCount} skipped=${counters.skippedOutputBufferCount}")
        }
        override fun onTracksChanged(e: AnalyticsListener.EventTime, tracks: Tracks) {
            tracks.groups.forEach { group ->
                val type = when (group.type) {
                    C.TRACK_TYPE_AUDIO -> "AUDIO"
                    C.TRACK_TYPE_VIDEO -> "VIDEO"
                    C.TRACK_TYPE_TEXT -> "TEXT"
                    else -> "OTHER"
                }
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    // A track with no language prints an empty string instead of "null".
                    Log.d(TAG, "$type track[$i] ${format.sampleMimeType} ${format.language ?: ""} " +
                        "selected=${group.isTrackSelected(i)} supported=${group.isTrackSupported(i)}")
                }
            }
        }
        override fun onPlayerError(e: AnalyticsListener.EventTime, error: PlaybackException) {
            Log.d(TAG, "PLAYER ERROR ${error.errorCodeName}: ${error.message} " +
                " cause=${error.cause?.javaClass?.simpleName}: ${error.cause?.message}")
        }
        override fun onVideoCodecError(e: AnalyticsListener.EventTime, videoCodecError: Exception) {
            Log.d(TAG, "VIDEO codec error: ${videoCodecError.message}")
        }
        override fun onAudioCodecError(e: AnalyticsListener.EventTime, audioCodecError: Exception) {
            Log.d(TAG, "AUDIO codec error: ${audioCodecError.message}")
        }
    }

    // True source/connection problems (IO and parsing error codes, 2xxx–3xxx) — distinct from a local
    // decoder failure.
    fun isSourceError(error: PlaybackException): Boolean = when (error.errorCode) {
        in 2000..3999 -> true
        else -> false
    }

    /**
     * Video renderer failure on a format larger than 1920x1080 that the decoder reports as
     * exceeding its capabilities.
     */
    fun isUnsupportedUhd(error: PlaybackException): Boolean {
        // Only ExoPlaybackException carries the renderer format and support level; any other error
        // is not classed as UHD.
        val e = error as? ExoPlaybackException ?: return false
        val format = e.rendererFormat ?: return false
        // Non-positive width or height means the size is unknown, so the size check is skipped and
        // the result is false.
        return e.type == ExoPlaybackException.TYPE_RENDERER &&
            error.errorCode in PlaybackException.ERROR_CODE_DECODER_INIT_FAILED..PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES &&
            e.rendererFormatSupport == C.FORMAT_EXCEEDS_CAPABILITIES &&
            format.sampleMimeType?.startsWith("video/") == true &&
            format.width > 0 && format.height > 0 &&
            (
                max(format.width, format.height) > MAX_HARDWARE_DECODE_LONG_EDGE_PX ||
                    min(format.width, format.height) > MAX_HARDWARE_DECODE_SHORT_EDGE_PX
                )
    }

    // True for a video renderer init/decode failure (4001–4004) on a format that fits within
    // 1920 long edge / 1080 short edge, so the software renderer stack can take over.
    fun canAutomaticallyUseSoftwareVideo(error: PlaybackException): Boolean = (error as? ExoPlaybackException)?.let { e ->
        val format = e.rendererFormat ?: return@let false
        // This is the complement of the size test in isUnsupportedUhd, without the capability
        // check. Example: 1920x1080 qualifies, 2560x1440 does not.
        return@let e.type == ExoPlaybackException.TYPE_RENDERER &&
            format.sampleMimeType?.startsWith("video/") == true &&
            error.errorCode in PlaybackException.ERROR_CODE_DECODER_INIT_FAILED..PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES &&
            format.width > 0 && format.height > 0 &&
            max(format.width, format.height) <= MAX_HARDWARE_DECODE_LONG_EDGE_PX &&
            min(format.width, format.height) <= MAX_HARDWARE_DECODE_SHORT_EDGE_PX
    } ?: false

    /**
     * The edge limits are shared by both size checks so that both use one boundary.
     */
    private const val MAX_HARDWARE_DECODE_LONG_EDGE_PX = 1920
    private const val MAX_HARDWARE_DECODE_SHORT_EDGE_PX = 1080

    // Human-readable diagnostic for a stream error, with the HTTP status when one is in the cause chain
    fun describe(error: PlaybackException): String {
        // The whole cause chain is walked because the HTTP status exception is usually wrapped
        // inside another IO exception.
        var cause: Throwable? = error.cause
        while (cause != null) {
            if (cause is HttpDataSource.InvalidResponseCodeException) {
                return "${error.errorCodeName} http=${cause.responseCode}"
            }
            cause = cause.cause
        }
        return error.errorCodeName
    }

    /**
     * Live item with the configured target live offset and playback speed pinned to 1x.
     */
    fun liveItem(ctx: Context, url: String): MediaItem = MediaItem.Builder()
        .setUri(url)
        .setLiveConfiguration(
            MediaItem.LiveConfiguration.Builder()
                .setTargetOffsetMs(Prefs.liveOffsetMs(ctx))
                .setMinPlaybackSpeed(1f)
                .setMaxPlaybackSpeed(1f)
                .build()
        )
        .build()

    private class HwVideoFfmpegAudioFactory(context: Context) : DefaultRenderersFactory(context) {
        // Default (hardware) renderers, with the FFmpeg audio renderer inserted ahead of the
        // audio renderers built by the default factory.
        override fun buildAudioRenderers(
            context: Context,
            extensionRendererMode: Int,
            mediaCodecSelector: MediaCodecSelector,
            enableDecoderFallback: Boolean,
            audioSink: AudioSink,
            eventHandler: Handler,
            eventListener: AudioRendererEventListener,
            out: ArrayList<Renderer>,
        ) {
            // The default audio renderers are built first so the FFmpeg renderer can be inserted
            // in front of them.
            super.buildAudioRenderers(
                context,
                extensionRendererMode,
                mediaCodecSelector,
                enableDecoderFallback,
                audioSink,
                eventHandler,
                eventListener,
                out,
            )
            // If the FFmpeg renderer cannot be created, keep the default audio renderers
            // instead of failing the player build.
            runCatching {
                // Index 0 puts FFmpeg first, so it is tried before the MediaCodec audio renderer;
                // the default renderers stay behind it as fallback.
                out.add(0, FfmpegAudioRenderer(eventHandler, eventListener, audioSink))
            }
        }
    }

    private class SchemeDataSource(
        private val default: DataSource,
        private val rtmp: DataSource,
    ) : DataSource {
        // Source chosen by the last open(); reads, uri, headers and close go to it.
        private var active: DataSource = default

        /**
         * The listener is registered on both sources up front because which one is used is only
         * known at open(); only the active one reports transfers.
         */
        override fun addTransferListener(transferListener: TransferListener) {
            default.addTransferListener(transferListener)
            rtmp.addTransferListener(transferListener)
        }

        override fun open(dataSpec: DataSpec): Long {
            active = if ("rtmp".equals(dataSpec.uri.scheme, ignoreCase = true)) rtmp else default
            return active.open(dataSpec)
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int =
            active.read(buffer, offset, length)

        override fun getUri(): Uri? = active.uri

        override fun getResponseHeaders(): Map<String, List<String>> =
            active.responseHeaders

        override fun close() = active.close()
    }

    private class SchemeDataSourceFactory(
        private val default: DataSource.Factory,
        private val rtmp: DataSource.Factory,
    ) : DataSource.Factory {
        /**
         * Both underlying sources are created per instance even though only one is opened; the
         * unused one is never opened or closed here.
         */
        override fun createDataSource(): DataSource = SchemeDataSource(
            default.createDataSource(),
            rtmp.createDataSource(),
        )
    }
}
