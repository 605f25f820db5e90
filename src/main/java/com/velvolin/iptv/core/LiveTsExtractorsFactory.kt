package com.velvolin.iptv.core

import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.ForwardingExtractorInput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.ts.TsExtractor

/** Default extractors, with MPEG-TS extractors seeing the input length as always unknown. */
@OptIn(UnstableApi::class)
class LiveTsExtractorsFactory : ExtractorsFactory {
    private val delegate = DefaultExtractorsFactory()

    override fun createExtractors(): Array<Extractor> = wrap(delegate.createExtractors())

    override fun createExtractors(uri: Uri, responseHeaders: Map<String, List<String>>): Array<Extractor> =
        wrap(delegate.createExtractors(uri, responseHeaders))

    /**
     * Only TsExtractor instances are wrapped; the other extractors and their order are passed
     * through unchanged.
     */
    private fun wrap(extractors: Array<Extractor>): Array<Extractor> =
        extractors.map { if (it is TsExtractor) LiveTsExtractor(it) else it }.toTypedArray()

    /**
     * Every call is forwarded, except that read passes an input whose length is reported as
     * C.LENGTH_UNSET.
     */
    private class LiveTsExtractor(private val delegate: Extractor) : Extractor {
        private var lastInput: ExtractorInput? = null
        private var liveInput: ExtractorInput? = null

        override fun sniff(input: ExtractorInput): Boolean = delegate.sniff(input)

        override fun init(output: ExtractorOutput) = delegate.init(output)

        override fun read(input: ExtractorInput, seekPosition: PositionHolder): Int {
            // The forwarding wrapper is rebuilt only when a different input object arrives, so
            // repeated reads on one input reuse it.
            if (lastInput !== input) {
                lastInput = input
                liveInput = object : ForwardingExtractorInput(input) {
                    // The real length is hidden, so the TS extractor sees input of unknown size
                    // even when the source reports one.
                    override fun getLength(): Long = C.LENGTH_UNSET.toLong()
                }
            }
            return delegate.read(checkNotNull(liveInput), seekPosition)
        }

        override fun seek(position: Long, timeUs: Long) = delegate.seek(position, timeUs)

        // Drops the references to the input so it is not kept after release.
        override fun release() {
            lastInput = null
            liveInput = null
            delegate.release()
        }
    }
}
