/*
 * Draws a vertical strip of index strings, one per equal-height cell, and turns finger position
 * into a cell index. On a press or a move into a new cell it passes that cell's string to the
 * listener, shows it large in a centred popup unless it is "#", and redraws with that cell
 * highlighted. Releasing clears the highlight and dismisses the popup 800 ms later through the
 * handler. setIndexList must run before the first touch, because touch handling reads indexes with
 * !!, and the listener must be a LetterClickListener, because showLetter casts to it.
 */
package com.sylerel.medical.app.ui.mainscreen.widgets

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import com.jalnevo.dictionaries.dictionary16.R.styleable
import com.jalnevo.dictionaries.dictionary16.R

class SideIndexView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Marker interface with no members; showLetter only works with the LetterClickListener
     * implementation.
     */
    interface OnIndexClickListener

    /** Gets each letter picked. */
    class LetterClickListener(val onLetter: (String) -> Unit) : OnIndexClickListener

    /**
     * When null, touches still move the highlight, but no callback runs and no popup appears.
     */
    var clickListener: OnIndexClickListener? = null

    /**
     * Handler() binds to the looper of the thread that builds the view, and dismissRunnable is
     * posted there.
     */
    private val handler = Handler()

    /**
     * Built on the first popup-worthy letter and reused afterwards; letterView is its only
     * content.
     */
    private var popup: PopupWindow? = null
    private var letterView: TextView? = null

    private val paint: Paint = Paint()

    /**
     * Stays null until setIndexList; until then onDraw draws nothing.
     */
    private var indexes: Array<String>? = null

    /**
     * -1 means no highlighted cell; comparing against it keeps repeated events inside one cell
     * from firing again.
     */
    private var pressedIndex = -1
    private var touching = false

    private var textColor = 0
    private var highlightColor = 0

    /**
     * Reads the SideBar style attributes, falling back to fixed default colours, and recycles the
     * TypedArray as required.
     */
    init {
        val a: TypedArray = context.obtainStyledAttributes(attrs, styleable.SideBar)
        textColor = a.getColor(styleable.SideBar_sideIndexColor, Color.parseColor("#322F2F"))
        highlightColor = a.getColor(styleable.SideBar_sideIndexHighlightColor, Color.parseColor("#4169E1"))
        a.recycle()
    }

    /**
     * A pending dismissal is cancelled first, so a popup stays up while the finger keeps sliding
     * from letter to letter.
     */
    private fun showLetter(index: Int) {
        if (clickListener != null) {
            (clickListener as LetterClickListener).onLetter(indexes!![index])

            if (indexes!![index] != "#") {
                // remove callbacks if any
                handler.removeCallbacks(dismissRunnable)
                if (popup == null) {
                    letterView = TextView(context)
                    letterView!!.setBackgroundResource(R.drawable.sideindex_rounded_corners)
                    val gradientDrawable = letterView!!.background as GradientDrawable
                    gradientDrawable.setColor(Color.GRAY)
                    letterView!!.setTextColor(Color.WHITE)
                    letterView!!.textSize = 50f
                    letterView!!.gravity = Gravity.CENTER
                    // xdpi / 160 scales with screen density, so at 320 xdpi the popup is 200 px
                    // wide and 260 px tall.
                    popup = PopupWindow(
                            letterView,
                            Math.round(context.resources.displayMetrics.xdpi / 160f * 100),
                            Math.round(context.resources.displayMetrics.xdpi / 160f * 130)
                    )
                }

                letterView!!.text = indexes!![index]

                // An open popup only gets its text refreshed; otherwise it is shown centred over
                // the root view.
                if (popup!!.isShowing) {
                    popup!!.update()
                } else {
                    popup!!.showAtLocation(rootView, Gravity.CENTER, 0, 0)
                }
            }
        }
    }

    /**
     * super is never called, so onTouchEvent and any OnTouchListener are not reached, and
     * returning true claims the whole gesture.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        val action = ev.action

        val y = ev.y
        val oldIndex = pressedIndex
        // y is a float divided by an integer cell height, then truncated; with height 600 and 26
        // entries the cell is 23 px, so y 100 gives 4. Past the last full cell the index can reach
        // size or more, which the range checks below reject.
        val newIndex: Int = (y / (height / indexes!!.size)).toInt()

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
                if (oldIndex != newIndex) {
                    if (newIndex in indexes!!.indices) {
                        showLetter(newIndex)
                        pressedIndex = newIndex
                        invalidate()
                    }
                }
            }
            MotionEvent.ACTION_MOVE ->
                if (oldIndex != newIndex) {
                    if (newIndex in indexes!!.indices) {
                        showLetter(newIndex)
                        pressedIndex = newIndex
                        invalidate()
                    }
                }
            // The popup stays visible for 800 ms after release, and a new press within that time
            // cancels the dismissal.
            MotionEvent.ACTION_UP -> {
                touching = false
                pressedIndex = -1
                // dismiss the letter popup shortly after release
                handler.postDelayed(dismissRunnable, 800)
                invalidate()
            }
        }
        return true
    }

    /**
     * Does nothing if the popup was never created.
     */
    private val dismissRunnable: Runnable = object : Runnable {
        override fun run() {
            if (popup != null) {
                popup!!.dismiss()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (touching) {
            canvas.drawColor(Color.parseColor("#00000000"))
        }
        if (indexes != null && indexes!!.isNotEmpty()) {

            val height = height
            val width = width
            // Integer cell height; text takes 70% of it, capped at 80% of width. With height 520
            // and 26 entries the cell is 20 and the text 14, and a 15 px wide view caps it at 12.
            val cellHeight = height / indexes!!.size

            var textSize = (cellHeight * 0.7).toInt()
            if (textSize > width * 0.8) {
                textSize = (width * 0.8).toInt()
            }

            var x: Float
            var y: Float

            // Resetting before and after each letter makes colour, bold and anti-alias start fresh
            // for every cell.
            paint.reset()

            for (i in indexes!!.indices) {

                // Measured at the drawn size, so each letter is centred.
                paint.textSize = textSize.toFloat()
                x = width / 2 - paint.measureText(indexes!![i]) / 2

                // The baseline sits at the bottom of cell i, so with cell 20 and i 2 it is 60.
                y = (cellHeight * i + cellHeight).toFloat()

                if (i == pressedIndex) {
                    paint.color = highlightColor
                } else {
                    paint.color = textColor
                }

                paint.isFakeBoldText = true
                paint.isAntiAlias = true

                canvas.drawText(indexes!![i], x, y, paint)
                paint.reset()
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

    fun setIndexList(indexes: Array<String>) {
        // Cloned, so later changes to the caller's array do not alter what is drawn or reported.
        this.indexes = indexes.clone()
    }

    fun setOnItemClickListener(listener: OnIndexClickListener?) {
        clickListener = listener
    }

    /**
     * Wraps the lambda in LetterClickListener, the only type showLetter accepts.
     */
    fun setOnItemClickListener(listener: (String) -> Unit) = setOnItemClickListener(LetterClickListener(listener))
}
