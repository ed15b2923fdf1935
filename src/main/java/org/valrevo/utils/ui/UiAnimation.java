/*
 * Moves a current value toward a target in steps sized by the System.nanoTime elapsed between
 * calls, and tells an optional callback when the target is reached. The owner calls startAnimation
 * to set a target, then update each frame, and reads getValue, which maps the current value
 * through UiAnimationType.
 */
package org.valrevo.utils.ui;

public class UiAnimation {

	public static final int StateEnd = 1000;
	public static final int StateHideEnd = 1001;
	public static final int StateShowEnd = 1002;

	private long time;
	private int id;
	/**
	 * Target value.
	 */
	private float animation;
	/**
	 * Current value, mapped by getValue.
	 */
	private float animation_tmp;
	private float speed;
	private boolean animationProcess;
	private UiAnimationCallback callback;
	private final UiAnimationType.Type m_type;

	public interface UiAnimationCallback {
		public void state(int id, int state_id);
	}

	public UiAnimation(float speed) {
		this(null, 0, speed, UiAnimationType.Type.Linear);
	}

	public UiAnimation(float speed, UiAnimationType.Type type) {
		this(null, 0, speed, type);
	}

	public UiAnimation(UiAnimationCallback callback, int id, float speed) {
		this(callback, id, speed, UiAnimationType.Type.Linear);
	}

	public UiAnimation(UiAnimationCallback callback,int id,float speed, UiAnimationType.Type type) {
		this.callback = callback;
		this.id = id;
		animation = 0;
		animation_tmp = 0;
		animationProcess = false;
		this.speed = speed;
		m_type = type;
	}

	public float getValue() {
		return UiAnimationType.getValue(animation_tmp, m_type);
	}

	public boolean update() {
		if (animationProcess) {
			// Within one step of the target the value snaps to it, stops and reports the target
			// cast to int, so a target of 0.5 reports 0.
			if (Math.abs(animation_tmp - animation) < speed) { // [0..1]
				animation_tmp = animation;
				animationProcess = false;
				if (callback != null) {
					callback.state(id,(int)(animation_tmp));
				}
				return true;
			} else {
				final long time_cur = System.nanoTime();
				final long diff = (time_cur - time);
				// Elapsed whole milliseconds, capped at 2000 to bound the loop after a long pause.
				int count = (int) (diff / 1000000.0f);
				time = time_cur;
				if (count > 2000)
					count = 2000;
				if (m_type == UiAnimationType.Type.Linear) {
					// Linear type closes a speed fraction of the gap once per millisecond plus
					// once more; with speed 0.015, going from 0 to 1 reaches about 0.78 after 100
					// ms.
					for (int i = -1; i < count; i++) {
						animation_tmp = animation_tmp - (animation_tmp - animation) * speed;
					}
				} else {
					// Other types move by speed per 16.6 ms frame and stop at the target.
					final float framesCount = (float)(diff/1000000.0/16.6);
					final float k = speed;
					if (animation_tmp > animation) {
						animation_tmp -= k * framesCount;
						if (animation_tmp < animation)
							animation_tmp = animation;
					} else {
						animation_tmp += k * framesCount;
						if (animation_tmp > animation)
							animation_tmp = animation;
					}
				}
			}
		}
		return animationProcess;
	}

	public void startAnimation(final float newValue) {
		// Setting the same target again does not restart the timer.
		if (animation != newValue) {
			time = System.nanoTime();
			animation = newValue;
			animationProcess = true;
		}
	}

	/**
	 * Restarts from oldValue even when the target is unchanged.
	 */
	public void startAnimation(final float oldValue,final float newValue) {
		animation_tmp = oldValue;
		animation = newValue;
		time = System.nanoTime();
		animationProcess = true;
	}

	public void stop()
	{
		animationProcess = false;
	}

	public boolean isActive()
	{
		return animationProcess;
	}
}
