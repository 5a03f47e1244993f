/*
 * Supplies a value for an animated property. computeValue writes the frame span, values and
 * progress figures into one reusable KeyframeData and passes it to getValue. Here getValue returns
 * the fixed theValue; a subclass can override it to derive a value from that data.
 */
package app.animation2;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

public class ValueCallback<T> {
	/**
	 * Overwritten by every computeValue call, so a reference kept from an earlier call shows the
	 * latest call's data.
	 */
	public final KeyframeData<T> theKeyframe = new KeyframeData<>();
	@Nullable public T theValue = null;

	public ValueCallback() {
	}

	public ValueCallback(@Nullable T value) {
		this.theValue = value;
	}

	@Nullable
	@RestrictTo(RestrictTo.Scope.LIBRARY)
	public final T computeValue(float startFrame, float endFrame, T startFrameValue, T endFrameValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
		theKeyframe.startFrame = startFrame;
		theKeyframe.endFrame = endFrame;
		theKeyframe.startValue = startFrameValue;
		theKeyframe.endValue = endFrameValue;
		theKeyframe.linearKeyframeProgress = linearKeyframeProgress;
		theKeyframe.interpolatedKeyframeProgress = interpolatedKeyframeProgress;
		theKeyframe.overallProgress = overallProgress;
		return getValue(theKeyframe);
	}

	@Nullable
	public T getValue(KeyframeData<T> keyframeData) {
		return theValue;
	}
}
