package app.animation2;

/** The frame and progress values a ValueCallback computes its value from. */
public class KeyframeData<T> {
	public float startFrame;
	public float endFrame;
	public T startValue;
	public T endValue;
	public float linearKeyframeProgress;
	public float interpolatedKeyframeProgress;
	public float overallProgress;
}
