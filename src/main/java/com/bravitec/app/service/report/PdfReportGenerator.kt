package com.bravitec.app.service.report

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import com.bravitec.app.model.domain.ExpenseSnapshot
import com.bravitec.app.model.domain.TodoSnapshot
import com.bravitec.app.model.entity.MiBaoReportEntity
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * A single shared instance, so the Json parser and colour values are created once; it keeps no
 * per-report state between generate calls.
 */
@Singleton
class PdfReportGenerator @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * ignoreUnknownKeys lets the snapshot JSON carry extra fields without decoding failing, so
     * only malformed JSON drops a list.
     */
    private val json = Json { ignoreUnknownKeys = true }

    // A4 dimensions at 72 DPI
    private val pageWidth = 595
    private val pageHeight = 842
    private val margin = 44f
    /**
     * 595 - 2 * 44 = 507pt, the width every card and right-aligned text is measured against.
     */
    private val contentWidth = pageWidth - 2 * margin

    // Premium color palette
    private val gold = Color.parseColor("#FFB800")
    private val warmBg = Color.parseColor("#FFFCF5")
    private val cardBg = Color.parseColor("#FFFFFF")
    private val darkText = Color.parseColor("#1A1A1A")
    private val bodyText = Color.parseColor("#4A4A4A")
    private val mutedText = Color.parseColor("#9CA3AF")
    private val divider = Color.parseColor("#F3F0EB")
    private val greenAccent = Color.parseColor("#34D399")
    private val redAccent = Color.parseColor("#EF4444")
    private val blueAccent = Color.parseColor("#3B82F6")
    private val purpleAccent = Color.parseColor("#8B5CF6")
    private val pinkAccent = Color.parseColor("#EC4899")
    private val orangeAccent = Color.parseColor("#F97316")

    /**
     * Builds a single page (page number 1) and returns the written file; nothing checks whether
     * the sections fit, so y only grows as sections are added.
     */
    fun generate(report: MiBaoReportEntity): File {
        val doc = PdfDocument()
        val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()
        val page = doc.startPage(pageInfo)
        val canvas = page.canvas
        // Locale.CHINESE makes EEEE produce the Chinese weekday name; report.date is read as epoch
        // milliseconds.
        val dateFormat = SimpleDateFormat("yyyy年MM月dd日 EEEE", Locale.CHINESE)
        val dateStr = dateFormat.format(Date(report.date))

        // === Warm background ===
        canvas.drawColor(warmBg)

        // === Watermark (centered, faint) ===
        try {
            val wmStream = context.assets.open("watermark.png")
            val wmBitmap = BitmapFactory.decodeStream(wmStream)
            wmStream.close()
            if (wmBitmap != null) {
                val wmSize = 280f  // watermark display size
                // Scales the longer side to 280pt and keeps the aspect ratio, e.g. a 560×400
                // bitmap gets scale 0.5, is drawn 280×200 and placed at left (595-280)/2 = 157.5,
                // top (842-200)/2 = 321.
                val scale = wmSize / maxOf(wmBitmap.width, wmBitmap.height)
                val wmW = wmBitmap.width * scale
                val wmH = wmBitmap.height * scale
                val wmLeft = (pageWidth - wmW) / 2f
                val wmTop = (pageHeight - wmH) / 2f
                val wmPaint = Paint().apply {
                    // Alpha is out of 255, so 25 is about 10% opacity.
                    alpha = 25  // very faint
                    isAntiAlias = true
                    isFilterBitmap = true
                }
                canvas.drawBitmap(wmBitmap, null, RectF(wmLeft, wmTop, wmLeft + wmW, wmTop + wmH), wmPaint)
                wmBitmap.recycle()
            }
        } catch (_: Exception) {
            // Watermark unavailable, skip silently
        }

        // === Header: solid gold banner ===
        val headerH = 110f
        val headerPaint = Paint().apply {
            color = gold
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        canvas.drawRect(0f, 0f, pageWidth.toFloat(), headerH, headerPaint)
        // Darker strip at bottom of header
        val stripPaint = Paint().apply {
            color = Color.parseColor("#F59E0B")
            isAntiAlias = true
        }
        // Overdraws the bottom 6pt of the 110pt banner, from y 104 to 110.
        canvas.drawRect(0f, headerH - 6f, pageWidth.toFloat(), headerH, stripPaint)
        // Decorative circles
        val circlePaint = Paint().apply { color = Color.WHITE; alpha = 20; isAntiAlias = true }
        canvas.drawCircle(pageWidth - 60f, 30f, 80f, circlePaint)
        canvas.drawCircle(pageWidth - 20f, 90f, 50f, circlePaint)

        // Text baselines at 52 and 74 sit inside the 110pt banner.
        val brandPaint = paint(28f, Color.WHITE, bold = true)
        canvas.drawText("BraviTec 日报", margin, 52f, brandPaint)
        val datePaint = paint(12f, Color.WHITE, alpha = 200)
        canvas.drawText(dateStr, margin, 74f, datePaint)
        // Honeybee emoji icon (drawn as text)
        val emojiPaint = paint(36f, Color.WHITE)
        canvas.drawText("🐝", pageWidth - margin - 50f, 60f, emojiPaint)

        // Sections start 20pt below the banner; y is the shared cursor that each later section
        // reads and advances.
        var y = headerH + 20f

        // === Health Metrics ===
        val healthItems = mutableListOf<Triple<String, String, String>>()
        // Only non-null metrics are added, in this fixed order, so a card's position and colour
        // depend on which metrics are present.
        report.healthSteps?.let { healthItems.add(Triple("👟", "$it", "步数")) }
        report.healthHeartRate?.let { healthItems.add(Triple("❤️", "${it.toInt()}", "心率")) }
        report.healthSleepHours?.let { healthItems.add(Triple("😴", String.format("%.1f", it), "睡眠/h")) }
        report.healthCalories?.let { healthItems.add(Triple("🔥", "$it", "千卡")) }
        report.healthExerciseMinutes?.let { healthItems.add(Triple("🏃", "$it", "运动/min")) }
        report.healthDistanceKm?.let { healthItems.add(Triple("📏", String.format("%.1f", it), "公里")) }

        if (healthItems.isNotEmpty()) {
            y = drawSectionTitle(canvas, "健康概览", y)
            // At most 3 columns. For 5 items: cols = 3, cellW = (507 - 2*10)/3 ≈ 162.3, rows =
            // ceil(5/3) = 2, and totalH = 2*58 + 10 = 126.
            val cols = minOf(healthItems.size, 3)
            val cellW = (contentWidth - (cols - 1) * 10f) / cols
            val rows = (healthItems.size + cols - 1) / cols
            val cellH = 58f
            val totalH = rows * cellH + (rows - 1) * 10f

            // Index 4 lands at col 4 % 3 = 1, row 4 / 3 = 1, so x = 44 + 172.3 and y offset = 68.
            healthItems.take(6).forEachIndexed { i, (emoji, value, label) ->
                val col = i % cols
                val row = i / cols
                val cx = margin + col * (cellW + 10f)
                val cy = y + row * (cellH + 10f)
                // The style cycles by index, so the n-th present metric gets the n-th colour
                // whatever metric it is.
                val style = metricStyles[i % metricStyles.size]

                // Card background
                drawRoundRect(canvas, cx, cy, cellW, cellH, 10f, style.bgColor)
                // Left accent bar
                val barPaint = Paint().apply { color = style.accentColor; isAntiAlias = true }
                canvas.drawRoundRect(cx + 4f, cy + 10f, cx + 7f, cy + cellH - 10f, 2f, 2f, barPaint)
                // Emoji
                canvas.drawText(emoji, cx + 14f, cy + 24f, paint(14f, darkText))
                // Value
                canvas.drawText(value, cx + 14f, cy + 44f, paint(18f, style.accentColor, bold = true))
                // Label
                val lw = paint(9f, mutedText).measureText(label)
                // The label is right-aligned 12pt from the card edge by subtracting its measured
                // width.
                canvas.drawText(label, cx + cellW - 12f - lw, cy + 44f, paint(9f, mutedText))
            }
            y += totalH + 18f
        }

        // === Financial Section ===
        val finCardTop = drawSectionTitle(canvas, "今日消费", y)
        // 44pt covers the total line. Each expense row, up to 6, adds 22pt, and an empty list
        // reserves one 22pt row for the placeholder, e.g. 3 expenses give 44 + 66 = 110.
        var finCardH = 44f

        // Expense items
        val expenses = try {
            // Any decode failure falls back to an empty list, so bad JSON renders the "no
            // expenses" placeholder instead of throwing.
            json.decodeFromString<List<ExpenseSnapshot>>(report.expensesJson)
        } catch (_: Exception) { emptyList() }
        finCardH += expenses.take(6).size * 22f + if (expenses.isEmpty()) 22f else 0f

        drawRoundRect(canvas, margin, finCardTop, contentWidth, finCardH, 12f, cardBg)
        // Total expense amount
        val totalStr = "¥${String.format("%.2f", report.todayExpenseTotal)}"
        canvas.drawText(totalStr, margin + 16f, finCardTop + 28f, paint(20f, gold, bold = true))
        // "总支出" label after amount
        canvas.drawText("总支出", margin + 16f + paint(20f, gold, bold = true).measureText(totalStr) + 8f, finCardTop + 28f, paint(10f, mutedText))

        // Rows start below the 44pt total area; fy advances 22pt per row, in step with the height
        // reserved above.
        var fy = finCardTop + 44f
        if (expenses.isEmpty()) {
            canvas.drawText("今日无消费记录 ✨", margin + 16f, fy + 14f, paint(11f, mutedText))
        } else {
            expenses.take(6).forEachIndexed { idx, exp ->
                if (idx > 0) {
                    // Divider
                    val dp = Paint().apply { color = divider; strokeWidth = 0.5f }
                    // The divider is drawn 2pt above each row after the first, so it separates
                    // rows without a line at the top or bottom.
                    canvas.drawLine(margin + 16f, fy - 2f, margin + contentWidth - 16f, fy - 2f, dp)
                }
                canvas.drawText("${exp.icon} ${exp.name}", margin + 16f, fy + 14f, paint(11f, bodyText))
                val amt = "¥${String.format("%.2f", exp.amount)}"
                val aw = paint(11f, bodyText).measureText(amt)
                canvas.drawText(amt, margin + contentWidth - 16f - aw, fy + 14f, paint(11f, redAccent))
                fy += 22f
            }
        }
        // Unlike the other sections, this card is always drawn, even with no expenses.
        y = finCardTop + finCardH + 16f

        // === Todo Section ===
        val urgent = try { json.decodeFromString<List<TodoSnapshot>>(report.urgentTodosJson) } catch (_: Exception) { emptyList() }
        val completed = try { json.decodeFromString<List<TodoSnapshot>>(report.completedTodosJson) } catch (_: Exception) { emptyList() }

        if (urgent.isNotEmpty() || completed.isNotEmpty()) {
            val todoCardTop = drawSectionTitle(canvas, "待办事项", y)
            var todoH = 12f
            // Each non-empty group reserves 22pt for its heading plus 20pt per shown item (max 4).
            // With 5 urgent and 2 completed, height = 12 + (80+22) + (40+22) + 8 = 184.
            if (urgent.isNotEmpty()) todoH += urgent.take(4).size * 20f + 22f
            if (completed.isNotEmpty()) todoH += completed.take(4).size * 20f + 22f
            if (urgent.isEmpty() && completed.isEmpty()) todoH += 22f
            todoH += 8f

            drawRoundRect(canvas, margin, todoCardTop, contentWidth, todoH, 12f, cardBg)
            var ty = todoCardTop + 12f

            if (urgent.isNotEmpty()) {
                // The heading shows the full count, while only the first 4 titles are listed.
                canvas.drawText("⚡ 紧急 (${urgent.size})", margin + 16f, ty + 14f, paint(11f, redAccent, bold = true))
                ty += 22f
                urgent.take(4).forEach { todo ->
                    // Bullet dot
                    val dp = Paint().apply { color = redAccent; isAntiAlias = true }
                    canvas.drawCircle(margin + 24f, ty + 9f, 3f, dp)
                    canvas.drawText(todo.title, margin + 36f, ty + 14f, paint(11f, bodyText))
                    ty += 20f
                }
            }
            if (completed.isNotEmpty()) {
                canvas.drawText("✅ 已完成 (${completed.size})", margin + 16f, ty + 14f, paint(11f, greenAccent, bold = true))
                ty += 22f
                completed.take(4).forEach { todo ->
                    val dp = Paint().apply { color = greenAccent; isAntiAlias = true }
                    canvas.drawCircle(margin + 24f, ty + 9f, 3f, dp)
                    // OR-ing the flag keeps the anti-alias flag already set by paint.
                    val strikethroughPaint = paint(11f, mutedText).apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
                    canvas.drawText(todo.title, margin + 36f, ty + 14f, strikethroughPaint)
                    ty += 20f
                }
            }
            y = todoCardTop + todoH + 16f
        }

        // === AI Summary ===
        if (!report.conversationSummary.isNullOrBlank()) {
            val summaryCardTop = drawSectionTitle(canvas, "🐝 AI 日报总结", y)
            val textPaint = paint(11.5f, bodyText)
            val wrapped = wrapText(report.conversationSummary, contentWidth - 40f, textPaint)
            // The page has one A4 sheet: only the lines that fit above the footer rule (and a 16pt
            // gap) are drawn, the last of them ending in "…" when text is cut.
            val maxLines = ((pageHeight - 64f - summaryCardTop - 40f) / 18f).toInt().coerceAtLeast(1)
            // When the text is cut, the first maxLines-1 lines are kept and the last kept line
            // loses its final character to make room for the ellipsis.
            val lines = if (wrapped.size <= maxLines) wrapped else wrapped.take(maxLines - 1) + (wrapped[maxLines - 1].dropLast(1) + "…")
            // 24pt top padding before the first line plus 16pt below the last: 13 lines give 13*18
            // + 40 = 274pt.
            val summaryH = lines.size * 18f + 24f + 16f

            drawRoundRect(canvas, margin, summaryCardTop, contentWidth, summaryH, 12f, Color.parseColor("#FFFBF0"))
            // Left gold bar
            val barPaint = Paint().apply { color = gold; isAntiAlias = true }
            canvas.drawRoundRect(margin + 8f, summaryCardTop + 12f, margin + 12f, summaryCardTop + summaryH - 12f, 2f, 2f, barPaint)

            var sy = summaryCardTop + 24f
            lines.forEach { line ->
                canvas.drawText(line, margin + 24f, sy + 11f, textPaint)
                sy += 18f
            }
            y = summaryCardTop + summaryH + 16f
        }

        // === Footer ===
        val footerY = pageHeight - 36f
        val fp = Paint().apply { color = divider; strokeWidth = 0.5f }
        canvas.drawLine(margin, footerY - 12f, margin + contentWidth, footerY - 12f, fp)
        canvas.drawText("由 BraviTec AI 生成 · $dateStr", margin, footerY, paint(8f, mutedText))
        val siteStr = "dailyreport.example"
        val siteW = paint(8f, mutedText).measureText(siteStr)
        canvas.drawText(siteStr, margin + contentWidth - siteW, footerY, paint(8f, gold))

        doc.finishPage(page)

        // Save to cache
        val fileDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val fileDateStr = fileDateFormat.format(Date(report.date))
        // The name depends only on the date, so a second report for the same day overwrites the
        // earlier file, since FileOutputStream truncates by default.
        val file = File(context.cacheDir, "OpenBe日报_${fileDateStr}.pdf")
        // The document is written before close(). use closes the file stream and finally the
        // document even if writing throws.
        try {
            FileOutputStream(file).use { doc.writeTo(it) }
        } finally {
            doc.close()
        }
        return file
    }

    // --- Helpers ---

    private fun paint(size: Float, color: Int, bold: Boolean = false, alpha: Int = 255) =
        Paint().apply {
            textSize = size
            this.color = color
            // Alpha is set after color because setting color also replaces the alpha; reversing
            // the order would discard the alpha argument.
            this.alpha = alpha
            typeface = if (bold) Typeface.create(Typeface.DEFAULT, Typeface.BOLD) else Typeface.DEFAULT
            isAntiAlias = true
        }

    /**
     * The shadow is the same rounded shape offset by 1pt right and 1.5pt down and drawn first, so
     * the fill covers all of it except a thin lower-right edge.
     */
    private fun drawRoundRect(canvas: Canvas, x: Float, y: Float, w: Float, h: Float, r: Float, color: Int) {
        // Subtle shadow
        val shadowPaint = Paint().apply {
            this.color = Color.parseColor("#E8E2D4")
            isAntiAlias = true
        }
        canvas.drawRoundRect(x + 1f, y + 1.5f, x + w + 1f, y + h + 1.5f, r, r, shadowPaint)
        // Card fill
        val fillPaint = Paint().apply {
            this.color = color
            isAntiAlias = true
        }
        canvas.drawRoundRect(x, y, x + w, y + h, r, r, fillPaint)
    }

    /**
     * Draws the dot and title and returns startY + 24, which callers use as the top of the
     * section's card.
     */
    private fun drawSectionTitle(canvas: Canvas, title: String, startY: Float): Float {
        var y = startY
        // Gold dot
        val dotPaint = Paint().apply { color = gold; isAntiAlias = true }
        canvas.drawCircle(margin + 5f, y + 6f, 4f, dotPaint)
        // Title text
        canvas.drawText(title, margin + 16f, y + 11f, paint(13f, darkText, bold = true))
        y += 24f
        return y
    }

    private fun wrapText(text: String, maxWidth: Float, paint: Paint): List<String> {
        val lines = mutableListOf<String>()
        var start = 0
        while (start < text.length) {
            // measureForwards = true returns how many characters from start fit in maxWidth, so
            // lines break at any character, not at word boundaries, which suits unspaced Chinese
            // text.
            val count = paint.breakText(text, start, text.length, true, maxWidth, null)
            lines.add(text.substring(start, start + count))
            start += count
        }
        return lines
    }

    /**
     * Six styles for at most six health cards. This property is initialised in declaration order
     * after the accent colours it reads, so it must stay below them.
     */
    private val metricStyles = listOf(
        MetricStyle(Color.parseColor("#EFF6FF"), blueAccent),    // blue
        MetricStyle(Color.parseColor("#FEF2F2"), redAccent),    // red
        MetricStyle(Color.parseColor("#F5F3FF"), purpleAccent),    // purple
        MetricStyle(Color.parseColor("#FFF7ED"), orangeAccent),    // orange
        MetricStyle(Color.parseColor("#ECFDF5"), Color.parseColor("#10B981")),    // green
        MetricStyle(Color.parseColor("#FDF2F8"), pinkAccent),    // pink
    )

    /**
     * A card background colour paired with the accent used for the side bar and value text.
     */
    private data class MetricStyle(val bgColor: Int, val accentColor: Int)
}
