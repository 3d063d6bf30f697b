/*
 * A RelativeLayout that animates a progress value and hands the drawing to a ProgressPainter. init
 * reads the XML attributes first, then builds the painter with the colour, min, max and stroke
 * width and sets eight portion colours, then creates the animator. setValue and onSizeChanged run
 * the animator from `last` to `value`. On each frame the listener passes the value to the painter
 * and the external listener and saves it in `last`, so the next animation starts from where this
 * one stopped. onDraw asks the painter to draw, and onLayout centres the children and caps their
 * size.
 */
package product.clicklabs.jugnoo.driver.utils.dashedCircularView

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import product.clicklabs.jugnoo.driver.R

class DashedCircularProgress : RelativeLayout {

    private val heightNormalization: Int = 10
    private var progressStrokeWidth: Int = 48
    private var progressPainter: ProgressPainter? = null
    private var interpolator: Interpolator = AccelerateDecelerateInterpolator()
    /**
     * Start point of the next animation, updated on every frame, so a new setValue during a
     * running animation continues from the value reached so far.
     */
    private var last = 0.0f
    /**
     * Target value; setValue stores it even when it lies outside min..max.
     */
    private var value: Float = 0f

    private var childOffsetTop: Int = 0
    var duration = 1000
    private var valueAnimator: ValueAnimator? = null
    private var valueChangeListener: OnValueChangeListener? = null
    private var image: Bitmap? = null

     /**
      * These setters forward to the painter only once it exists; during initAttributes it is still
      * null, so the painter gets these values through its constructor instead.
      */
     var progressColor = Color.WHITE
        set(progressColor) {
            field = progressColor
            progressPainter?.setColor(progressColor)
        }
     var min = 0.0f
        set(min) {
            field = min
            progressPainter?.setMin(min)
        }
     var max = 100.0f
        set(max) {
            field = max
            progressPainter?.setMax(max)
        }

    /**
     * Both constructors require an AttributeSet because init reads styled attributes from it.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    /**
     * Centres every child and shifts it down by childOffsetTop, then caps its layout params at
     * half the view's size: in a 400x400 view, a child measured 250 wide gets width 200. The
     * layout has already happened, so the changed params only take effect on the next layout pass.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        val halfWidth = width / 2
        val halfHeight = height / 2

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight

            val layoutParams = child.layoutParams

            child.translationY = childOffsetTop.toFloat()
            val params = child.layoutParams as RelativeLayout.LayoutParams
            params.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE)
            child.layoutParams = params

            if (childWidth > halfWidth) {
                layoutParams.width = halfWidth
            }
            if (childHeight > halfHeight) {
                layoutParams.height = halfHeight
            }
        }
    }

    private fun init(context: Context, attrs: AttributeSet) {
        // A ViewGroup skips onDraw by default; without this the painter would never draw.
        setWillNotDraw(false)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DashedCircularProgress)

        initAttributes(typedArray)
        typedArray.recycle()
        // The painter is built after the attributes are read so that its constructor receives the
        // XML colour, max and stroke width.
        initPainters()
        initValueAnimator()

    }

    private fun initAttributes(typedArray: TypedArray) {
        progressColor = typedArray.getColor(R.styleable.DashedCircularProgress_dashColor, progressColor)
        max = typedArray.getFloat(R.styleable.DashedCircularProgress_max, max)
        duration = typedArray.getInt(R.styleable.DashedCircularProgress_animationDuration, duration)
        // Falls back to back_auto_frame when the attribute is absent.
        image = BitmapFactory.decodeResource(resources, typedArray.getResourceId(R.styleable.DashedCircularProgress_image, R.drawable.back_auto_frame))
        progressStrokeWidth = typedArray.getInt(R.styleable.DashedCircularProgress_progressStrokeWidth, progressStrokeWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        progressPainter?.onSizeChanged(h, w)
        animateValue()
    }

    private fun initPainters() {
        progressPainter = ProgressPainterImpl(progressColor, min, max, progressStrokeWidth)
        // The painter gets eight portion colours. Indices 0–3 share one colour, 4 and 5 share a
        // second, and 6 and 7 each get their own.
        for (i in 0..7) {
            when (i) {
                0, 1, 2, 3 ->
                    progressPainter!!.setPortionColorForIndex(i, ContextCompat.getColor(context, R.color.grey_light_delivery))
                4, 5 ->
                    progressPainter!!.setPortionColorForIndex(i, ContextCompat.getColor(context, R.color.instataxi_yellow))
                6 ->
                    progressPainter!!.setPortionColorForIndex(i, ContextCompat.getColor(context, R.color.plan_bronze_light))
                7 ->
                    progressPainter!!.setPortionColorForIndex(i, ContextCompat.getColor(context, R.color.red_offline))
            }
        }
    }

    private fun initValueAnimator() {
        valueAnimator = ValueAnimator()
        valueAnimator!!.interpolator = interpolator
        valueAnimator!!.addUpdateListener(ValueAnimatorListenerImp())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        progressPainter?.draw(canvas)
        invalidate()
    }

    fun setInterpolator(interpolator: Interpolator) {
        this.interpolator = interpolator
        valueAnimator?.interpolator = interpolator
    }

    fun setValue(value: Float) {
        this.value = value
        // An out-of-range value is kept but not animated. For example, with min 0 and max 100,
        // setValue(150) does nothing visible, but a later size change animates toward 150.
        if (value <= max && value >= min) {
            animateValue()
        }
    }

    fun setIcon(drawable: Int) {
    }

    fun setOnValueChangeListener(valueChangeListener: OnValueChangeListener?) {
        this.valueChangeListener = valueChangeListener
    }

    private fun animateValue() {
        if (valueAnimator != null) {
            // Starts from `last`, not from min, so consecutive values animate as deltas. The
            // duration is re-read on each run, so changes to `duration` apply to the next
            // animation.
            valueAnimator!!.setFloatValues(last, value)
            valueAnimator!!.duration = duration.toLong()
            valueAnimator!!.start()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec + heightNormalization)
    }

    /**
     * This only moves the start point of the next animation; the painter keeps showing its current
     * value until then.
     */
    fun reset() {
        this.last = min
    }

    interface OnValueChangeListener {
        fun onValueChange(value: Float)
    }

    /**
     * Runs on each animation frame: painter first, then the listener, then `last` is recorded.
     */
    private inner class ValueAnimatorListenerImp : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            val animatedValue = valueAnimator.animatedValue as Float
            progressPainter?.setValue(animatedValue)
            valueChangeListener?.onValueChange(animatedValue)
            last = animatedValue
        }
    }
}
