/*
 * Shows a PDF as a vertical column of page images in a scroll view, inside a frame that handles
 * pinch zoom and horizontal pan, with a page counter laid over the top. openFile opens the file
 * with PdfRenderer, and renderAllPages adds one ImageView per page from an IO coroutine, posting
 * each view to the main thread. Only pages within PAGES_KEPT of the current page get bitmaps; the
 * rest are blank views of the right height. Scrolling feeds updateVisiblePage, which moves the
 * current page and calls loadPagesAround to render nearby pages and drop distant ones.
 * rendererLock serializes every use of the renderer across background renders and close.
 */
package com.melmevia.app.reader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.Gravity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.doOnPreDraw
import androidx.core.widget.NestedScrollView

import java.io.File
import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Page numbers passed in and out of the public methods are 1-based, while currentPageIndex is
 * 0-based.
 */
class PdfReader(private val context: Context, private val container: ViewGroup) : BaseReader, BookmarkableReader {
    companion object {
        /** Pages on each side of the current one that keep a bitmap; the others keep only their height. */
        private const val PAGES_KEPT = 2
    }

    private var pdfRenderer: PdfRenderer? = null
    private var fileDescriptor: ParcelFileDescriptor? = null
    /**
     * Written on the main thread and also read by render coroutines to decide which pages still
     * need a bitmap.
     */
    private var currentPageIndex = 0
    private var totalPages = 0
    private var currentBitmap: Bitmap? = null
    /**
     * Each entry is a page and a title; duplicates are kept, and removeBookmark drops every entry
     * for that page.
     */
    private val bookmarks = mutableListOf<Pair<Int, String>>()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * With a SupervisorJob, one failed render does not cancel the other render coroutines in the
     * scope.
     */
    private val renderScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val rendererLock = Any()

    /**
     * Hierarchy: rootLayout holds outerLayout, which holds scrollView (holding pageContainer) with
     * pageIndicator drawn on top.
     */
    private val rootLayout = LinearLayout(context)
    private val outerLayout = ZoomFrameLayout(context)
    private val scrollView = NestedScrollView(context)
    private val pageContainer = LinearLayout(context)
    private val pageIndicator = TextView(context)

    /**
     * Zoom scales the whole scroll view instead of re-rendering pages, so vertical scrolling stays
     * with NestedScrollView and horizontal pan is done with translationX.
     */
    inner class ZoomFrameLayout(context: Context) : FrameLayout(context) {
        var scaleFactor = 1f
        val minScale = 1f
        val maxScale = 4f
        private var lastTouchX = 0f
        private var panX = 0f
        private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val prevScale = scaleFactor
                scaleFactor = (scaleFactor * detector.scaleFactor).coerceIn(minScale, maxScale)
                val scaleChange = scaleFactor / prevScale
                // Keeps the content under the pinch focus fixed on screen. Example: panX 0, focusX
                // 100, scale 1 to 2 gives panX = 100 - 2 * 100 = -100, and content x 100 lands at
                // -100 + 2 * 100 = 100.
                panX = detector.focusX - scaleChange * (detector.focusX - panX)
                // Back at minimum scale the pan is reset, so the unzoomed page is never left
                // shifted.
                if (scaleFactor <= minScale) {
                    scaleFactor = minScale
                    panX = 0f
                }
                clampPanX()
                applyTransform()
                return true
            }
        })

        // Keeps the scaled content covering the frame. Example: frame 1000 px wide, scale 2 gives
        // scaledW 2000, so panX stays in [-1000, 0].
        private fun clampPanX() {
            val scaledW = scrollView.width * scaleFactor
            val vw = width.toFloat()
            panX = if (scaledW <= vw) 0f else panX.coerceIn(vw - scaledW, 0f)
        }

        private fun applyTransform() {
            scrollView.scaleX = scaleFactor
            scrollView.scaleY = scaleFactor
            // Pivot at the top-left makes translationX the left edge of the scaled content, which
            // the focus formula in onScale assumes.
            scrollView.pivotX = 0f
            scrollView.pivotY = 0f
            scrollView.translationX = panX
        }

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            // Any multi-touch is taken from the scroll view so the pinch reaches scaleDetector.
            if (ev.pointerCount > 1) return true
            if (scaleFactor > minScale && ev.actionMasked == MotionEvent.ACTION_MOVE) {
                // When zoomed, a horizontal move of more than 8 dp from the down point is taken
                // for panning; smaller moves stay with the scroll view for vertical scrolling.
                return abs(ev.x - lastTouchX) > dpToPx(8)
            }
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) lastTouchX = ev.x
            return false
        }

        override fun onTouchEvent(ev: MotionEvent): Boolean {
            scaleDetector.onTouchEvent(ev)
            // Returning true even when unzoomed keeps the rest of the gesture coming here, so a
            // second finger can still start a pinch.
            if (scaleDetector.isInProgress || scaleFactor <= minScale) return true
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> lastTouchX = ev.x
                MotionEvent.ACTION_MOVE -> {
                    panX += ev.x - lastTouchX
                    lastTouchX = ev.x
                    clampPanX()
                    applyTransform()
                }
            }
            return true
        }
    }

    init {
        rootLayout.orientation = LinearLayout.VERTICAL
        rootLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        outerLayout.setBackgroundColor(Color.DKGRAY)
        // Height 0 with weight 1 makes the zoom frame fill whatever height rootLayout has.
        outerLayout.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            0, 1f
        )

        scrollView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        pageContainer.orientation = LinearLayout.VERTICAL
        pageContainer.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        scrollView.addView(pageContainer)

        outerLayout.addView(scrollView)

        // Page indicator
        pageIndicator.setTextColor(Color.WHITE)
        pageIndicator.gravity = Gravity.CENTER
        pageIndicator.setBackgroundColor(Color.parseColor("#99000000"))
        pageIndicator.setPadding(dpToPx(12), dpToPx(4), dpToPx(12), dpToPx(4))
        val indicatorParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            dpToPx(32),
            Gravity.TOP or Gravity.CENTER_HORIZONTAL
        )
        outerLayout.addView(pageIndicator, indicatorParams)

        // Fires on every scroll step, so the current page follows the viewport continuously.
        scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            updateVisiblePage(scrollY)
        }

        rootLayout.addView(outerLayout)
        container.addView(rootLayout)
    }

    override fun openFile(file: File) {
        // A file opened before is released first, once its renders have stopped.
        runBlocking { renderScope.coroutineContext.job.children.forEach { it.cancelAndJoin() } }
        pdfRenderer?.close()
        pdfRenderer = null
        fileDescriptor?.close()
        fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        pdfRenderer = PdfRenderer(fileDescriptor!!)
        totalPages = pdfRenderer!!.pageCount
        if (totalPages <= 0) throw IllegalArgumentException("PDF 没有可显示的页面")
        renderAllPages()
    }

    private fun renderAllPages() {
        pageContainer.removeAllViews()
        currentPageIndex = 0
        pageIndicator.text = if (totalPages > 0) "1 / $totalPages" else ""

        renderScope.launch {
            // Pages are posted in order from one coroutine onto the main looper, so each child's
            // index in pageContainer is its page index; loadPagesAround and updateVisiblePage rely
            // on that.
            for (i in 0 until totalPages) {
                if (!isActive) break
                // Only pages near the current one are rendered now; the others get their height
                // and are rendered by loadPagesAround when they come near.
                val bitmap = if (abs(i - currentPageIndex) <= PAGES_KEPT) renderBitmap(i) else null
                val height = bitmap?.height ?: pageHeight(i) ?: continue
                mainHandler.post {
                    // A file opened since then has its own pages.
                    if (coroutineContext.job.isCancelled) return@post
                    val imageView = ImageView(context)
                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        height
                    )
                    // The 8 dp gap is part of each child's top, which updateVisiblePage compares
                    // against.
                    params.bottomMargin = dpToPx(8)
                    imageView.layoutParams = params
                    // FIT_XY does not distort here, because the bitmap is screen-wide and the view
                    // height comes from the same fittedHeight.
                    imageView.scaleType = ImageView.ScaleType.FIT_XY
                    if (bitmap != null) imageView.setImageBitmap(bitmap)
                    imageView.contentDescription = "PDF 第 ${i + 1} 页"
                    pageContainer.addView(imageView)
                    // A page chosen before its view existed (the restored page) is shown now.
                    if (i == currentPageIndex && i > 0) imageView.doOnPreDraw { scrollView.scrollTo(0, it.top) }
                }
            }
        }
    }

    private fun showPage(index: Int) {
        // Out-of-range indexes are ignored; goToPage passes page - 1, so page 0 or anything above
        // totalPages does nothing.
        if (index < 0 || index >= totalPages) return
        currentPageIndex = index
        pageIndicator.text = "${index + 1} / $totalPages"
        loadPagesAround(index)
        scrollView.post {
            // Rendering is asynchronous, so the page may not have a view yet. In that case the
            // view scrolls to it when it is added.
            val view = pageContainer.getChildAt(index) ?: return@post
            view.doOnPreDraw { scrollView.smoothScrollTo(0, it.top) }
        }
    }

    private fun renderBitmap(index: Int): Bitmap? {
        // The lock keeps close from releasing the renderer while a page is open, and stops two
        // coroutines from opening pages at the same time.
        synchronized(rendererLock) {
            // Null after close, so late renders just produce no bitmap.
            val renderer = pdfRenderer ?: return null
            val page = renderer.openPage(index)
            try {
                val screenWidth = context.resources.displayMetrics.widthPixels.coerceAtLeast(1)
                val pageHeight = fittedHeight(page)
                val bitmap = Bitmap.createBitmap(screenWidth, pageHeight, Bitmap.Config.ARGB_8888)
                // 先用白色填充背景
                bitmap.eraseColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                return bitmap
            } finally {
                page.close()
            }
        }
    }

    /**
     * Pages are fitted to screen width. Example: screen 1080 px, page 540 wide by 720 tall gives
     * scale 2 and a height of 1440.
     */
    private fun fittedHeight(page: PdfRenderer.Page): Int {
        // coerceAtLeast(1) stops a zero width from reaching the division and Bitmap.createBitmap.
        val screenWidth = context.resources.displayMetrics.widthPixels.coerceAtLeast(1)
        val scale = screenWidth.toFloat() / page.width
        return (page.height * scale).toInt().coerceAtLeast(1)
    }

    /** Height of the page's view before it has a bitmap: the height renderBitmap draws it at. */
    private fun pageHeight(index: Int): Int? = synchronized(rendererLock) {
        val page = (pdfRenderer ?: return null).openPage(index)
        try {
            fittedHeight(page)
        } finally {
            page.close()
        }
    }

    /**
     * Gives the pages within PAGES_KEPT of [index] their bitmaps and drops the others', so a long
     * PDF does not hold every page in memory at once.
     */
    private fun loadPagesAround(index: Int) {
        for (i in 0 until pageContainer.childCount) {
            val imageView = pageContainer.getChildAt(i) as ImageView
            // Pages more than PAGES_KEPT away lose their bitmap but keep their height, so the
            // scroll position does not jump.
            if (abs(i - index) > PAGES_KEPT) {
                imageView.setImageDrawable(null)
            } else if (imageView.drawable == null) {
                renderScope.launch {
                    // Skipped when the reader has moved on before this page's turn came.
                    if (abs(i - currentPageIndex) > PAGES_KEPT) return@launch
                    val bitmap = renderBitmap(i) ?: return@launch
                    // Bitmaps are set on the main thread because views may only be touched there.
                    mainHandler.post { imageView.setImageBitmap(bitmap) }
                }
            }
        }
    }

    /**
     * Picks the last page whose top is at or above the middle of the viewport. Example: view
     * height 2000, scrollY 1500 gives center 2500; with tops 0, 1448, 2896 the page is index 1.
     */
    private fun updateVisiblePage(scrollY: Int) {
        if (pageContainer.childCount == 0) return
        val viewportCenter = scrollY + scrollView.height / 2
        var newIndex = 0
        for (i in 0 until pageContainer.childCount) {
            val child = pageContainer.getChildAt(i)
            if (viewportCenter >= child.top) {
                newIndex = i
            } else {
                break
            }
        }
        // Acting only on a change avoids launching renders on every scroll pixel.
        if (newIndex != currentPageIndex) {
            currentPageIndex = newIndex
            pageIndicator.text = "${currentPageIndex + 1} / $totalPages"
            loadPagesAround(newIndex)
        }
    }

    override fun zoomIn() {}
    override fun zoomOut() {}

    override fun close() {
        // The scope is cancelled before the renderer is closed under the lock, so no render is
        // left halfway through a page.
        renderScope.cancel()
        currentBitmap?.takeIf { !it.isRecycled }?.recycle()
        currentBitmap = null
        synchronized(rendererLock) {
            pdfRenderer?.close()
            pdfRenderer = null
            fileDescriptor?.close()
            fileDescriptor = null
        }
    }

    /**
     * Converts the 0-based index to the 1-based page number callers use.
     */
    override fun getCurrentPage(): Int = currentPageIndex + 1
    override fun getTotalPages(): Int = totalPages
    override fun goToPage(page: Int) = showPage(page - 1)
    override fun addBookmark(page: Int, title: String) { bookmarks.add(page to title) }
    override fun removeBookmark(page: Int) { bookmarks.removeAll { it.first == page } }
    override fun getBookmarks(): List<Pair<Int, String>> = bookmarks.toList()

    /**
     * Truncates toward zero. Example: density 2.75 turns 8 dp into 22 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * context.resources.displayMetrics.density).toInt()
}
