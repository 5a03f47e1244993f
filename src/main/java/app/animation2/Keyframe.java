/*
 * Models one animated segment: its start and end values, the frame where it starts and,
 * optionally, the frame where it ends, plus the interpolators that shape progress between them.
 * Start and end progress are worked out lazily from those frames and the composition's frame span.
 * The results are cached in public fields whose initial Float.MIN_VALUE means not yet computed.
 * Four constructors cover a point segment with per-axis interpolators, a static value, a segment
 * with one interpolator, and a per-axis segment with no end frame.
 */
package app.animation2;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;

/**
 * One animated segment. Progress values are fractions of the frame span from the composition's
 * start frame to its end frame.
 */
public class Keyframe<T> {
	/**
	 * Null for a keyframe without composition; its progress then spans 0 to 1.
	 */
	@Nullable public final LottieComposition composition;
	/**
	 * Frame where the segment begins, in the composition's frame numbering; getStartProgress turns
	 * it into a fraction.
	 */
	public final float startFrame;
	@Nullable public final Interpolator interpolator;
	@Nullable public final Interpolator xInterpolator;
	@Nullable public final Interpolator yInterpolator;
	@Nullable public final T startValue;
	/**
	 * Not final, so it can be set after construction, unlike startValue.
	 */
	@Nullable public T endValue;
	/**
	 * Null means open-ended; getEndProgress then reports 1. It is only read the first time end
	 * progress is computed.
	 */
	@Nullable public Float endFrame;

	/**
	 * Float.MIN_VALUE is the smallest positive float, not a negative one; the progress getters
	 * treat exactly this value as not yet computed.
	 */
	public float startProgress = Float.MIN_VALUE;
	public float endProgress = Float.MIN_VALUE;


	/**
	 * Point segment with a shared interpolator and separate x and y interpolators; the PointF
	 * values are stored as T through casts.
	 */
	public Keyframe(LottieComposition model, @Nullable PointF startValue, @Nullable PointF endValue,
					@Nullable Interpolator interpolator, @Nullable Interpolator xInterpolator,
					@Nullable Interpolator yInterpolator, float startFrame, @Nullable Float endFrame) {
		this.composition = model;
		this.startValue = (T) startValue;
		this.endValue = (T) endValue;
		this.interpolator = interpolator;
		this.xInterpolator = xInterpolator;
		this.yInterpolator = yInterpolator;
		this.startFrame = startFrame;
		this.endFrame = endFrame;
	}

	/**
	 * Static value: start and end are the same object, and with no interpolators isHold is true.
	 * With no composition, progress spans 0 to 1.
	 */
	public Keyframe(T value) {
		composition = null;
		startValue = value;
		endValue = value;
		interpolator = null;
		xInterpolator = null;
		yInterpolator = null;
		startFrame = Float.MIN_VALUE;
		endFrame = Float.MAX_VALUE;
	}


	/**
	 * Segment with one interpolator and no per-axis ones, so it is a hold only when interpolator
	 * is null.
	 */
	public Keyframe(LottieComposition model, @Nullable T startValue, @Nullable T endValue, @Nullable Interpolator interpolator, float startFrame, @Nullable Float endFrame) {
		this.composition = model;
		this.startValue = startValue;
		this.endValue = endValue;
		this.interpolator = interpolator;
		xInterpolator = null;
		yInterpolator = null;
		this.startFrame = startFrame;
		this.endFrame = endFrame;
	}

	/**
	 * Per-axis segment with no main interpolator and a null endFrame, so getEndProgress returns 1
	 * and the segment runs to the composition's end.
	 */
	public Keyframe(LottieComposition composition, @Nullable Object startValue, @Nullable Object endValue, @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator, float startFrame) {
		this.composition = composition;
		this.startValue = (T) startValue;
		this.endValue = (T) endValue;
		this.interpolator = null;
		this.xInterpolator = xInterpolator;
		this.yInterpolator = yInterpolator;
		this.startFrame = startFrame;
		this.endFrame = null;
	}

	/**
	 * Computed once and then cached. Calling getStartProgress here caches the start progress too.
	 */
	public final float getEndProgress() {
		if (composition == null) {
			return 1f;
		}
		if (endProgress == Float.MIN_VALUE) {
			if (endFrame == null) {
				endProgress = 1f;
			} else {
				float startProgress = getStartProgress();
				// With frames 0 to 100, startFrame=25 and endFrame=75, start progress is 0.25 and end
				// progress is 0.25+0.5=0.75. The end frame must differ from the start frame, or both
				// divisions are by zero.
				float endValueStartProgress = (endFrame - startFrame) /
						(composition.getEndFrame() - composition.getStartFrame());
				endProgress = startProgress + endValueStartProgress;
			}
		}
		return endProgress;
	}

	/**
	 * With composition frames 10 to 110 and startFrame 35, this gives (35-10)/100 = 0.25, which is
	 * then cached.
	 */
	public final float getStartProgress() {
		if (composition == null) {
			return 0f;
		}
		if (startProgress == Float.MIN_VALUE) {
			startProgress = (startFrame - composition.getStartFrame())
					/ (composition.getEndFrame() - composition.getStartFrame());
		}
		return startProgress;
	}

	/**
	 * True only when all three interpolators are null, as with the single-value constructor.
	 */
	public final boolean isHold() {
		return interpolator == null && xInterpolator == null && yInterpolator == null;
	}

	@Override
	public final String toString() {
		return "Keyframe{" + "startValue=" + startValue + ", endValue=" + endValue +
				", startFrame=" + startFrame +
				", endFrame=" + endFrame + ", interpolator=" + interpolator + '}';
	}

	// Sentinel values mark these caches as not yet computed.
	public float cachedStartValue = -3987645.8f;
	public float cachedEndValue = -3987645.8f;
	public int cachedStartValueInt = 784923401;
	public int cachedEndValueInt = 784923401;
	/**
	 * Null marks these unset, so unlike the number caches they need no sentinel.
	 */
	public PointF cachedStartPoint = null;
	public PointF cachedEndPoint = null;
}
