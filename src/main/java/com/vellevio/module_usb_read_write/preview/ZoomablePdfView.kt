package com.vellevio.module_usb_read_write.preview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/**
 * PDF 页面视图：适合宽高显示，可双指缩放、拖动，缩放在适合大小的 1 到 5 倍之间。
 */
class ZoomablePdfView(context: Context) : ImageView(context) {

    private val pageMatrix = Matrix()
    private var fitScale = 1f
    private var zoom = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val panDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(first: MotionEvent?, event: MotionEvent, dx: Float, dy: Float): Boolean {
            pageMatrix.postTranslate(-dx, -dy)
            applyMatrix()
            return true
        }

        override fun onDoubleTap(event: MotionEvent): Boolean {
            if (zoom > 1f) resetZoom() else zoomBy(2f, event.x, event.y)
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    /** 回到适合大小并居中。 */
    fun resetZoom() {
        val page = drawable ?: return
        val width = (width - paddingLeft - paddingRight).toFloat()
        val height = (height - paddingTop - paddingBottom).toFloat()
        if (width <= 0 || height <= 0 || page.intrinsicWidth <= 0 || page.intrinsicHeight <= 0) return
        fitScale = minOf(width / page.intrinsicWidth, height / page.intrinsicHeight)
        zoom = 1f
        pageMatrix.setScale(fitScale, fitScale)
        pageMatrix.postTranslate(
            (width - page.intrinsicWidth * fitScale) / 2f,
            (height - page.intrinsicHeight * fitScale) / 2f
        )
        applyMatrix()
    }

    /** 以视图中心（或 [focusX]/[focusY]）为中心缩放 [factor] 倍。 */
    fun zoomBy(factor: Float, focusX: Float = width / 2f, focusY: Float = height / 2f) {
        val target = (zoom * factor).coerceIn(1f, 5f)
        val applied = target / zoom
        zoom = target
        pageMatrix.postScale(applied, applied, focusX, focusY)
        applyMatrix()
    }

    /** 页面比视图小时居中，否则不让边缘离开视图。 */
    private fun applyMatrix() {
        val page = drawable
        if (page != null) {
            val values = FloatArray(9).also(pageMatrix::getValues)
            val scale = values[Matrix.MSCALE_X]
            val width = (width - paddingLeft - paddingRight).toFloat()
            val height = (height - paddingTop - paddingBottom).toFloat()
            values[Matrix.MTRANS_X] = clampOffset(values[Matrix.MTRANS_X], page.intrinsicWidth * scale, width)
            values[Matrix.MTRANS_Y] = clampOffset(values[Matrix.MTRANS_Y], page.intrinsicHeight * scale, height)
            pageMatrix.setValues(values)
        }
        imageMatrix = pageMatrix
    }

    private fun clampOffset(offset: Float, content: Float, view: Float): Float =
        if (content <= view) (view - content) / 2f else offset.coerceIn(view - content, 0f)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        panDetector.onTouchEvent(event)
        return true
    }
}
