/*
 * Drives a 2D orthographic view that eases between camera states and lets zoom and pan move only
 * within limits. Each CameraState holds a base world size and center, plus target and eased values
 * for zoom and pan offset. Camera keeps an old snapshot of what is on screen and a new target
 * state; render blends the two by an animation value and then adds a fading shake on top. A second
 * camera and viewport follow the new state's base size and center with no zoom, pan or blending,
 * and visibility tests use that second camera. render must run every frame for zoom, pan and
 * transitions to move; isChange reports whether the view changed.
 */
package org.valrevo.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.FillViewport;

import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;

public class Camera {

	public static class CameraState {
		private Vector2 worldSize;
		private Vector2 cameraPos;
		/**
		 * m_zoom is the target scale applied to worldSize, where 1 shows all of it. m_zoomCurrent
		 * eases toward m_zoom and drives both the pan bounds and the visible size.
		 */
		private float m_zoomCurrent;
		private float m_zoom;
		private float m_posXMin;
		private float m_posXMax;
		private float m_posX;
		private float m_posXCurrent;
		private float m_posYMin;
		private float m_posYMax;
		private float m_posY;
		private float m_posYCurrent;
		private float m_screenFactor;
		private boolean m_controlDisable;

		/**
		 * A single size gives a square world.
		 */
		public CameraState(float worldSize, Vector2 cameraPos) {
			this(new Vector2(worldSize, worldSize), cameraPos);
		}

		public CameraState(Vector2 worldSize, Vector2 cameraPos) {
			this(worldSize, cameraPos, false);
		}

		public CameraState(Vector2 worldSize, Vector2 cameraPos, boolean disabledControl) {
			this.worldSize = new Vector2(worldSize);
			this.cameraPos = new Vector2(cameraPos);
			m_zoomCurrent = 1f;
			m_zoom = 1f;
			m_posXCurrent = m_posX = 0f;
			m_posYCurrent = m_posY = 0f;
			m_screenFactor = 1f;
			m_controlDisable = disabledControl;
			calcMinMax();
		}

		/**
		 * Only worldSize and cameraPos are copied, so the copy starts at zoom 1 with zero pan.
		 */
		public CameraState(CameraState cs) {
			this(cs.worldSize, cs.cameraPos);
		}

		/**
		 * This copies the targets and the eased zoom, but it keeps this state's eased pan and
		 * screen factor. As a result, the pan still eases from where it was.
		 */
		public void set(CameraState cameraState) {
			worldSize.set(cameraState.worldSize);
			cameraPos.set(cameraState.cameraPos);
			m_zoom = cameraState.m_zoom;
			m_zoomCurrent = cameraState.m_zoomCurrent;
			m_posX = cameraState.m_posX;
			m_posY = cameraState.m_posY;
			m_controlDisable = cameraState.m_controlDisable;
			calcMinMax();
		}

		/**
		 * Pan bounds pick up the new size only on the next calcMinMax.
		 */
		public void zoom(float x) {
			worldSize.add(x, x);
		}

		public void move(float x, float y) {
			cameraPos.add(x, y);
		}

		/**
		 * The pan range is half the world scaled by how far the view is zoomed in. For example,
		 * with width 100, screen factor 1.5 and zoom .6, dx is 75 and X is clamped to ±30. At zoom
		 * 1 the range collapses to 0, which forces the pan back to center.
		 */
		private void calcMinMax() {
			float invZoom = 1f - m_zoomCurrent;
			float dx = worldSize.x * .5f * m_screenFactor;
			float dy = worldSize.y * .5f;

			m_posXMin = -dx * invZoom;
			m_posXMax = dx * invZoom;
			m_posYMin = -dy * invZoom;
			m_posYMax = dy * invZoom;
			m_posX = MathUtils.clamp(m_posX, m_posXMin, m_posXMax);
			m_posY = MathUtils.clamp(m_posY, m_posYMin, m_posYMax);
		}

		public void setZoom(float delta) {
			if (m_controlDisable)
				return;
			float mn = .7f;
			// The lowest zoom shows at least 60 units of width. For example, a width of 200 gives
			// a minimum of .3, and any width of 60 or less gives 1, so zooming in is blocked.
			if (worldSize.x != 0)
				mn = Math.min(1f, 60f / worldSize.x);
			m_zoom = MathUtils.clamp(m_zoom + delta, mn, 1f);
		}

		public void setPosition(float x, float y) {
			if (m_controlDisable)
				return;
			// The drag delta is scaled by zoom, so a drag moves the view less when zoomed in. The
			// delta is subtracted, so the view moves opposite to the drag values. The bounds come
			// from the eased zoom, not the target zoom.
			m_posX = MathUtils.clamp(m_posX - x * m_zoom, m_posXMin, m_posXMax);
			m_posY = MathUtils.clamp(m_posY - y * m_zoom, m_posYMin, m_posYMax);
		}

		private boolean checkChange(float deltaTime) {
			boolean change = false;

			if (Math.abs(m_zoomCurrent - m_zoom) > .001f) {
				// Each frame closes a fraction of the gap, capped at 4/15. For example, at 60 fps
				// 8/60 ≈ .133 is used, so a zoom from 1 to .5 moves to about .933.
				m_zoomCurrent -= (m_zoomCurrent - m_zoom) * Math.min(4f / 15f, 8f * deltaTime);
				calcMinMax();
				change = true;
			}

			if (Math.abs(m_posXCurrent - m_posX) > .1f || Math.abs(m_posYCurrent - m_posY) > .1f) {
				// While zoom is still easing, the pan jumps straight to its target, which
				// calcMinMax has just re-clamped.
				if (change) {
					m_posXCurrent = m_posX;
					m_posYCurrent = m_posY;
				} else {
					float f = Math.min(.5f, deltaTime * 15f);
					m_posXCurrent -= (m_posXCurrent - m_posX) * f;
					m_posYCurrent -= (m_posYCurrent - m_posY) * f;
				}
				change = true;
			}

			// Gaps below the thresholds are snapped shut here, so the eased values settle exactly
			// and one final change is reported.
			if (!change && (m_zoomCurrent != m_zoom || m_posXCurrent != m_posX || m_posYCurrent != m_posY)) {
				m_zoomCurrent = m_zoom;
				calcMinMax();
				m_posXCurrent = m_posX;
				m_posYCurrent = m_posY;
				change = true;
			}

			return change;
		}

		private float getWorldSizeX() {
			// A zoom of .5 on a world 100 units wide shows 50 units.
			return worldSize.x * m_zoomCurrent;
		}

		private float getWorldSizeY() {
			return worldSize.y * m_zoomCurrent;
		}

		private float getCameraPosX() {
			return cameraPos.x + m_posXCurrent;
		}

		private float getCameraPosY() {
			return cameraPos.y + m_posYCurrent;
		}

		@Override
		public String toString() {
			return "size=" + worldSize.x + " pos=" + cameraPos;
		}

		public void setScreenFactor(float x) {
			m_screenFactor = x;
		}
	}

	private final OrthographicCamera m_camera;
	private final OrthographicCamera m_cameraOriginal;
	public final FillViewport m_viewport;
	public final FillViewport m_viewportOriginal;
	private final UiAnimation m_animation;
	private final CameraState m_state_old;
	private final CameraState m_state_new;
	private CameraState m_state_saved;
	private CameraState m_state_current;
	private int m_screenWidth;
	private int m_screenHeight;
	private final Vector2 m_originPos;
	private boolean m_flagUpdate = true;
	private float m_shakeDuration, m_shakeIntensity, m_maxShakeDuration, m_timeElapsed;

	/**
	 * The old and new states are copies that start at zoom 1. The saved and current states are the
	 * passed object itself. calc(1f) places the view fully at the new state.
	 */
	public Camera(float w, float h, CameraState cameraState) {
		m_camera = new OrthographicCamera();
		m_viewport = new FillViewport(w, h, m_camera);
		m_cameraOriginal = new OrthographicCamera();
		m_viewportOriginal = new FillViewport(w, h, m_cameraOriginal);
		m_animation = new UiAnimation(1f / 50f, UiAnimationType.Type.InOutQuad);
		m_state_old = new CameraState(cameraState);
		m_state_new = new CameraState(m_state_old);
		m_state_new.m_controlDisable = cameraState.m_controlDisable;
		m_state_saved = cameraState;
		m_state_current = cameraState;
		m_screenWidth = m_screenHeight = 500;
		m_originPos = new Vector2();
		m_shakeDuration = 0f;
		calc(1f);
	}

	/**
	 * x blends old into new linearly. For example, at x = .25 a width of 80 (old) and 40 (new)
	 * gives 70.
	 */
	private void calc(float x) {
		float fOld = 1f - x;

		// camera world size
		float wsX = m_state_old.getWorldSizeX() * fOld + m_state_new.getWorldSizeX() * x;
		float wsY = m_state_old.getWorldSizeY() * fOld + m_state_new.getWorldSizeY() * x;
		m_viewport.setWorldSize(wsX, wsY);
		m_viewport.update(m_screenWidth, m_screenHeight);

		// camera pos
		float cpX = m_state_old.getCameraPosX() * fOld + m_state_new.getCameraPosX() * x;
		float cpY = m_state_old.getCameraPosY() * fOld + m_state_new.getCameraPosY() * x;
		m_camera.position.x = cpX;
		m_camera.position.y = cpY;

		// original camera
		m_viewportOriginal.setWorldSize(m_state_new.worldSize.x, m_state_new.worldSize.y);
		m_viewportOriginal.update(m_screenWidth, m_screenHeight);
		m_cameraOriginal.position.x = m_state_new.cameraPos.x;
		m_cameraOriginal.position.y = m_state_new.cameraPos.y;
	}

	/**
	 * m_state_old keeps zoom 1 and zero pan, so its getters return these stored values unchanged.
	 * Capturing the displayed view makes the next transition start from what is on screen.
	 */
	private void setOld() {
		m_state_old.worldSize.x = m_viewport.getWorldWidth();
		m_state_old.worldSize.y = m_viewport.getWorldHeight();
		m_state_old.cameraPos.x = m_camera.position.x;
		m_state_old.cameraPos.y = m_camera.position.y;
	}

	public void resize(int w, int h) {
		m_screenWidth = w;
		m_screenHeight = h;
		m_viewport.update(m_screenWidth, m_screenHeight);
		m_viewportOriginal.update(m_screenWidth, m_screenHeight);
		if (h != 0f)
			m_state_new.setScreenFactor(m_screenWidth / (float) h);
		m_flagUpdate = true;
	}

	public void render() {

		float deltaTime = Gdx.graphics.getDeltaTime();
		boolean change = m_state_new.checkChange(deltaTime);
		if (m_animation.update()) {
			change = true;
		} else {
			// While no transition runs, the old state follows the displayed view every frame.
			setOld();
		}
		if (change) {
			calc(m_animation.getValue());
			m_flagUpdate = true;
		}

		// apply viewports
		m_viewport.apply();
		m_viewportOriginal.apply();

		// camera shake
		if (m_flagUpdate)
			m_originPos.set(m_camera.position.x, m_camera.position.y);
		if (m_shakeDuration > 0) {
			m_timeElapsed += deltaTime;

			// Oscillate camera position
			float p1 = MathUtils.sin(m_timeElapsed * 30f);
			float p2 = MathUtils.sin(m_timeElapsed * 45f);

			// The amplitude fades linearly. For example, with duration .5 and intensity 2, the
			// offset is at most 1 after .25 seconds.
			float diminishingFactor = m_shakeDuration / m_maxShakeDuration;
			// Apply the oscillation to the camera position
			m_camera.position.x = m_originPos.x + p1 * diminishingFactor * m_shakeIntensity;
			m_camera.position.y = m_originPos.y + p2 * diminishingFactor * m_shakeIntensity;
			m_shakeDuration -= deltaTime;
		}
	}

	/**
	 * Starts or restarts a shake, which render applies until the duration runs out.
	 */
	public void snake(float shakeDuration, float shakeIntensity) {
		m_shakeDuration = shakeDuration;
		m_maxShakeDuration = shakeDuration;
		m_shakeIntensity = shakeIntensity;
		m_timeElapsed = 0f;
	}

	public OrthographicCamera getCamera() {
		return m_camera;
	}

	public Vector2 unproject(float x, float y) {
		Vector3 v = new Vector3(x, y, 0f);
		m_viewport.unproject(v);
		return new Vector2(v.x, v.y);
	}

	public Vector2 project(float x, float y) {
		Vector3 v = new Vector3(x, y, 0f);
		m_viewport.project(v);
		return new Vector2(v.x, v.y);
	}

	/**
	 * A point counts as visible only when it projects within width·(1−size)..width·size, and the
	 * same for height. For example, size .75 at width 800 accepts x from 200 to 600. With a
	 * positive width, any size below .5 rejects every point.
	 */
	public boolean checkVisible(Vector2 v, float size) {
		Vector3 v0 = new Vector3(v, 0f);
		m_viewportOriginal.project(v0);

		float dx = m_screenWidth * size;
		float dy = m_screenHeight * size;
		float y1 = m_screenHeight - dy;
		if (v0.x < m_screenWidth - dx)
			return false;
		if (v0.y < y1)
			return false;
		if (v0.x > dx)
			return false;
		if (v0.y > dy)
			return false;
		return true;
	}

	public void saveTransform() {
		// This stores a reference, not a copy.
		m_state_saved = m_state_current;
	}

	public void loadTransform() {
		if (m_state_saved != null)
			setTransform(m_state_saved, false);
	}

	public CameraState getState() {
		return m_state_current;
	}

	/**
	 * During a transition, only the target changes, so the running animation bends toward the new
	 * state instead of starting over.
	 */
	public void setState(CameraState cameraState) {
		if (m_animation.isActive()) {
			m_state_current = cameraState;
			m_state_new.set(cameraState);
		} else
			setTransform(cameraState, false);
	}

	/**
	 * Changes made later to the passed object do not reach the screen until it is passed in again.
	 * The old state is taken from the displayed view before the new target is set.
	 */
	public void setTransform(CameraState cameraState, boolean flagSaveAsNew) {
		m_state_current = cameraState;
		setOld();
		m_state_new.set(cameraState);
		m_animation.startAnimation(0, 1);
		if (flagSaveAsNew)
			saveTransform();
	}

	public boolean isChange() {
		return isChange(true);
	}

	/**
	 * This is true while a transition runs or since the flag was last cleared. Clearing the flag
	 * also lets render keep its stored shake origin.
	 */
	public boolean isChange(boolean flagClear) {
		boolean r = m_animation.isActive() || m_flagUpdate;
		if (flagClear)
			m_flagUpdate = false;
		return r;
	}

	/**
	 * Input goes to the internal target state, not the object returned by getState. render eases
	 * the change in.
	 */
	public void setZoom(float delta) {
		m_state_new.setZoom(delta);
	}

	public void setPosition(float x, float y) {
		m_state_new.setPosition(x, y);
	}

}
