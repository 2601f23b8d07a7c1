// Stand-in for the device's PdfDocument natives, which Robolectric lacks (without it a report's PDF
// export fails with "document is closed!"): a shadow, given by @Config(shadows = [ShadowPdfDocument::class])
// to the tests and to the start command (stubs/AppRunner.kt). Each page draws on a raster canvas without
// pixels, under legacy and native graphics alike, and writeTo emits a bare PDF.
package com.bravitec.stubs

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    @Implementation protected fun nativeCreateDocument(): Long = 1

    @Implementation protected fun nativeWriteTo(doc: Long, out: OutputStream, chunk: ByteArray) = out.write("%PDF-1.4\n%%EOF\n".toByteArray())

    companion object {
        /** The page's canvas takes the new native canvas and frees it when the page is finished. */
        @JvmStatic @Implementation
        protected fun nativeStartPage(doc: Long, w: Int, h: Int, left: Int, top: Int, right: Int, bottom: Int): Long =
            ReflectionHelpers.callStaticMethod(Canvas::class.java, "nInitRaster", ClassParameter.from(Long::class.javaPrimitiveType, 0L))
    }
}
