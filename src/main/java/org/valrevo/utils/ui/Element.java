/*
 * Places, sizes and shows or hides one scene2d Actor relative to the display, using whichever
 * UiElementGeometry entry the position index selects. resizeDisplay must run first: it stores the
 * display size and the actor's original size, and calcPos turns the selected geometry into a pixel
 * size, a center position, an alignment offset and an off-screen hide position. Each frame, update
 * advances a UiAnimation whose [0..1] value slides the actor between the hide position and the
 * center and drives its alpha. Clicks, slider changes and finished show/hide animations go to
 * UiCallback, which must be set before any of them fire.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;

import org.valrevo.app.Customization;
import org.valrevo.utils.TR;
import org.valrevo.utils.Variant;

public class Element implements UiAnimation.UiAnimationCallback {

	private static final String TAG = "Element";

	// action type
	public static final int TypeActionAnimation = 1000;
	public static final int TypeActionClick = 1001;
	public static final int TypeActionPress = 1002;
	public static final int TypeActionRelease = 1003;
	public static final int TypeActionClickDisable = 1004;
	public static final int TypeActionToggle = 1005;

	// animation id
	public static final int IdAnimationAlpha = 1; // value [0..1]
	public static final int IdAnimationPos = 2;
	public static final int IdAnimationPress = 3;
	public static final int IdAnimationInternal = 4;

	// hide type
	public static final int HidePosUser = 0x0005;
	public static final int HidePosLeft = 0x0001;
	public static final int HidePosRight = 0x0002;
	public static final int HidePosTop = 0x0003;
	public static final int HidePosBottom = 0x0004;
	/**
	 * The low three bits select where the element slides to when hidden, and values outside 1..5
	 * leave it in place; HideAlpha is a separate bit that can be OR-ed in so alpha fades with the
	 * same animation.
	 */
	public static final int HidePosMask = 0x0007;
	public static final int HideAlpha = 0x0008;

	public enum EventType {
		Click,
		ValueChanged,
		VisibleChange
	}

	public enum ScaleType {
		// Scale the image size without respecting its width to height ratio.
		IgnoreAspectRatio,

		// Scale the image size while respecting its width to height ratio to fit
		// element of scaled size
		KeepAspectRatio,

		// Scale the image size to completely cover element with the given
		// dimensions.
		KeepAspectRatioByExpanding,
	}

	public interface UiCallback {
		public void action(Customization.IdElement id, EventType type, Variant val1, Variant val2);
	}

	public interface ActionSender {
		public void setUiCallback(UiCallback callback);
	}

	public interface SizeInfo {
		public Vector2 getGeometrySize();
		public boolean getChangeStatus();
	}

	// alignment
	private static final int alignCenter = 0x0001;
	/**
	 * Bit flags combined in UiElementGeometry alignment and anchor; an axis with neither left nor
	 * right (or neither top nor bottom) is centered.
	 */
	private static final int alignTop = 0x0002;
	private static final int alignBottom = 0x0004;
	private static final int alignLeft = 0x0008;
	private static final int alignRight = 0x0010;

	public final Actor m_actor;
	public Table m_table;
	private SizeInfo m_sizeInfoCallback;
	protected UiCallback m_callback;
	/**
	 * Cleared by the first resizeDisplay, which is when originalSize is captured.
	 */
	protected boolean firstInit = true;
	/**
	 * Set by setUserPos; the next update that finds the element on screen calls createResource and
	 * recomputes the layout.
	 */
	protected boolean flagNeedCreateResource = false;
	protected Customization.IdElement m_id;
	/**
	 * Actor size captured on the first resizeDisplay and used for aspect ratios.
	 */
	protected Vector2 originalSize;
	protected ArrayList<UiElementGeometry> m_geometries;
	/**
	 * Size reported by a SizeInfo actor; calcPos uses it only when the geometry has no size.
	 */
	protected Vector2 originalSizeGeometry;
	/**
	 * Box the element is laid out in; equals size unless a KeepAspectRatio scaling yields a
	 * different box.
	 */
	protected Vector2 virtualSize;
	protected int displayWidth;
	protected int displayHeight;
	protected int displayWidthHalf;
	protected int displayHeightHalf;
	protected int curAlignment = alignCenter;

	private final UiAnimation m_animation;
	/**
	 * Index into m_geometries of the geometry in use.
	 */
	private int m_positionIndex;
	protected boolean visible;
	/**
	 * Starts at -1 so the first update always counts as an alpha change and pushes color and
	 * visibility to the actor.
	 */
	protected float alpha;
	protected Vector2 absPosition; // pos without offset
	protected Vector2 size;
	/**
	 * Animated center, with y measured down from the top of the display.
	 */
	protected Vector2 pos;
	/**
	 * Shift from the center to the actor's lower-left corner in scene2d's y-up space.
	 */
	protected Vector2 posOffset;
	protected Vector2 hidePos;
	private float m_timeNotice, m_timeNoticeDelay;
	private NoticeType m_notice;
	public enum NoticeType {
		None,
		Type1,
		Type2,
	}

	/**
	 * Listeners are chosen by actor type: Buttons and Labels report Click on change, UiPlain
	 * actors or clickable=true report Click on click, and Sliders report ValueChanged with the
	 * slider value. The element starts hidden with its animation at 0.
	 */
	public Element(final Actor act, final ArrayList<UiElementGeometry> geometries,
				   final Customization.IdElement _id, final boolean clickable) {
		this.m_actor = act;
		m_notice = NoticeType.None;
		m_timeNotice = 0;
		m_timeNoticeDelay = 0;
		m_table = null;
		m_geometries = geometries;
		m_id = _id;
		m_animation = new UiAnimation(this, IdAnimationAlpha, 0.015f);
		m_positionIndex = 0;
		visible = false;
		alpha = -1;
		absPosition = new Vector2();
		size = new Vector2();
		pos = new Vector2();
		posOffset = new Vector2();
		hidePos = new Vector2();

		if ((m_actor instanceof Button) || (m_actor instanceof Label)) {
			m_actor.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					m_callback.action(m_id, EventType.Click, new Variant(), new Variant());
				}
			});
		}
		if ((m_actor instanceof UiPlain) || clickable) {
			m_actor.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					m_callback.action(m_id, EventType.Click, new Variant(), new Variant());
				}
			});
		}
		if (m_actor instanceof Slider) {
			m_actor.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					if (actor instanceof Slider) {
						m_callback.action(m_id, EventType.ValueChanged, new Variant(((Slider) actor).getValue()),
								new Variant());
					}
				}
			});
		}
	}

	public Element(final Actor act, final ArrayList<UiElementGeometry> geometries, final Customization.IdElement _id)
	{
		this(act, geometries, _id, false);
	}

	/**
	 * Keeps a debug-drawing Table while flag is true; update sizes it to virtualSize and moves it
	 * with the element. Turning it off removes the table from its parent and drops it.
	 */
	public void setDebug(boolean flag) {
		Table tbl = m_table;
		if (flag) {
			if (tbl == null) {
				tbl = new Table();
				tbl.debug();
				m_table = tbl;
			}
		} else {
			if (tbl != null)
				tbl.remove();
			m_table = null;
		}
	}

	public void setUiCallback(UiCallback callback) {
		m_callback = callback;
		// Actors that send their own actions get the same callback, so their events reach the same
		// receiver.
		if (m_actor instanceof ActionSender) {
			((ActionSender)m_actor).setUiCallback(m_callback);
		}
	}

	/**
	 * Returns the rectangle as fractions of the display, from the resting center rather than the
	 * animated position and without the notice offset. y is the top edge measured down from the
	 * top: with height 1000, absPosition.y 200, posOffset.y -50 and size.y 100, y is 1 -
	 * (1000-200-50+100)/1000 = 0.15.
	 */
	public Rectangle getGeometry() {
		Rectangle geo = new Rectangle();
		geo.set((absPosition.x+posOffset.x)/displayWidth,1.0f-(displayHeight-absPosition.y+posOffset.y+size.y)/displayHeight, size.x/displayWidth, size.y/displayHeight);
		return geo;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean arg, int posId) {
		// A call that does not change visibility returns here, so a new posId takes effect only
		// together with a show or hide.
		if (visible == arg) return;
		visible = arg;
		if (posId != m_positionIndex) {
			m_positionIndex = posId;
			// Out-of-range indices are clamped to the first or last geometry.
			if (m_positionIndex < 0) {
				m_positionIndex = 0;
			}
			if (m_positionIndex >= m_geometries.size()) {
				m_positionIndex = m_geometries.size() - 1;
			}
			calcPos();
		}
		// Show animates toward 1 and hide toward 0; when the animation ends, state reports
		// VisibleChange.
		if (visible)
			m_animation.startAnimation(1.0f);
		else
			m_animation.startAnimation(0);
	}
	public void setVisible(boolean arg) {
		setVisible(arg, m_positionIndex);
	}

	public Customization.IdElement getId() {
		return m_id;
	}

	public void setUserPos(final Vector2 pos) {
		setUserPos(m_positionIndex, pos);
	}

	public void setUserPos(int posId, final Vector2 pos) {
		// Copies the new relative position into the geometry and defers the layout to the next
		// on-screen update.
		m_geometries.get(posId).position.set(pos);
		flagNeedCreateResource = true;
	}

	public void setNotice(NoticeType type) {
		setNotice(type, 0);
	}

	/**
	 * y is used only for Type1, as the delay counted down by dt before the first bounce.
	 */
	public void setNotice(NoticeType type, float y) {
		m_notice = type;
		if (m_notice == NoticeType.Type1)
			m_timeNoticeDelay = y;
	}

	public void update(float dt) {
		m_animation.update();
		final float animation = m_animation.getValue();
		boolean needUpdate;
		final float targetAlpha;
		// Resource creation and size-info refresh happen only while some part of the show
		// animation is on screen; a hidden element keeps its pending flag until shown.
		if (isVisibleOnScreen()) {
			targetAlpha = 1.0f;
			needUpdate = flagNeedCreateResource;
			if (flagNeedCreateResource) {
				flagNeedCreateResource = false;
				createResource(displayWidth, displayHeight);
			}
			if (m_sizeInfoCallback != null && m_sizeInfoCallback.getChangeStatus()) {
				originalSizeGeometry = m_sizeInfoCallback.getGeometrySize();
				needUpdate = true;
			}
			if (needUpdate) {
				calcPos();
			}
		} else {
			needUpdate = false;
			targetAlpha = 0.0f;
		}
		final UiElementGeometry geo = m_geometries.get(m_positionIndex);
		// With a hide position the center is interpolated: at animation 0.25, x is three quarters
		// of hidePos.x plus one quarter of absPosition.x.
		if ((geo.hideType & HidePosMask) != 0) {
			pos.x = hidePos.x * (1-animation) + absPosition.x * animation;
			pos.y = hidePos.y * (1-animation) + absPosition.y * animation;
		}
		final boolean alphaUpdate;
		// With HideAlpha the actor fades with the animation; otherwise alpha is 1 as soon as the
		// animation is above 0 and drops to 0 only when it reaches 0.
		if ((geo.hideType & HideAlpha) != 0) {
			alphaUpdate = (alpha != animation);
			alpha = animation;
		} else {
			alphaUpdate = (alpha != targetAlpha);
			alpha = targetAlpha;
		}
		if (m_table != null) { // debug
			m_table.setSize(virtualSize.x, virtualSize.y);
			// y is flipped because pos is measured from the top while scene2d measures from the
			// bottom.
			m_table.setPosition(pos.x - virtualSize.x * 0.5f, displayHeight - pos.y - virtualSize.y * 0.5f);
			m_table.setVisible(alpha != 0);
		}
		m_actor.setSize(size.x, size.y);
		float noticeAdd = 0;
		// Type1 bobs by a sine with amplitude 5% of the height at 18 radians per unit of dt; after
		// two full periods (4π) it waits 25 before bobbing again.
		if (m_notice == NoticeType.Type1) {
			m_timeNoticeDelay -= dt;
			if (m_timeNoticeDelay <= 0) {
				m_timeNotice += dt * 18;
				if (m_timeNotice > 2*Math.PI*2) {
					m_timeNotice -= 2*Math.PI*2;
					m_timeNoticeDelay = 25.0f;
				}
				noticeAdd = MathUtils.sin(m_timeNotice) * size.y * 0.05f;
			}
		} else
		if (m_notice == NoticeType.Type2) {
			// Type2 runs m_timeNotice from -2 to 2 at 3 per unit of dt, giving an offset of -t²
			// times 3% of the height: 0 in the middle and -12% at both ends, where it jumps back.
			if (m_timeNotice >= 2) {
				m_timeNotice = -2;
			}
			m_timeNotice += dt*3;
			noticeAdd = -m_timeNotice*m_timeNotice * size.y * 0.03f;
		}
		m_actor.setPosition(pos.x + posOffset.x, displayHeight - pos.y + posOffset.y + noticeAdd);
		if (alphaUpdate) {
			final Color color = m_actor.getColor();
			color.a = alpha;
			m_actor.setColor(color);
			// A fully transparent actor is hidden and unfocused, and the rest of the update is
			// skipped.
			m_actor.setVisible(alpha != 0);
			if (!m_actor.isVisible()) {
				m_actor.getStage().unfocus(m_actor);
				return;
			} else if (m_sizeInfoCallback != null && m_sizeInfoCallback.getChangeStatus()) {
				originalSizeGeometry = m_sizeInfoCallback.getGeometrySize();
				calcPos();
			}
		}
	}

	/**
	 * True for the whole show or hide animation, not only when fully shown.
	 */
	public boolean isVisibleOnScreen() {
		return m_animation.getValue() != 0;
	}

	/**
	 * Fits, or with KeepAspectRatioByExpanding fills, originalSize into an x by y box and keeps
	 * that box as virtualSize so alignment can place the scaled size inside it. A 200x100 original
	 * in a 300x300 box becomes 300x150 with fit and 600x300 with fill.
	 */
	private void calcSize(ScaleType scaleType, float x, float y) {
		final Scaling scale = scaleType == ScaleType.KeepAspectRatioByExpanding ? Scaling.fill : Scaling.fit;
		virtualSize = new Vector2(x,y);
		size.set(scale.apply(originalSize.x, originalSize.y, x, y));
	}

	/**
	 * Recomputes size, center, offset and hide position from the selected geometry and display
	 * size; update then animates between them.
	 */
	private void calcPos() {
		final UiElementGeometry geo = m_geometries.get(m_positionIndex);
		final float k;

		// virtualSize now refers to the same Vector2 as size, so the two stay equal unless
		// calcSize assigns a new box.
		virtualSize = size;
		if (geo.size != null) {
			// A zero width keeps the aspect ratio from the height: on a 1920x1080 display with
			// geo.size (0, 0.1) and a 200x100 original, size.y is 108 and size.x 216.
			if (geo.size.x == 0) {
				k = originalSize.x / originalSize.y;
				size.y = (int) (displayHeight * geo.size.y);
				size.x = size.y * k;

			} else if (geo.size.y == 0) {
				k = originalSize.x / originalSize.y;
				size.x = (int) (displayWidth * geo.size.x);
				size.y = size.x / k;

			} else {
				switch (geo.scaleType) {
				case IgnoreAspectRatio:
					size.x = (int) (displayWidth * geo.size.x);
					size.y = (int) (displayHeight * geo.size.y);
					break;
				case KeepAspectRatioByExpanding:
				case KeepAspectRatio:
					calcSize(geo.scaleType, displayWidth * geo.size.x, displayHeight * geo.size.y);
					break;
				}
			}
		} else if (originalSizeGeometry != null) {
			// Without a geometry size, the SizeInfo size is scaled against a fraction of
			// Customization's UI size and also becomes the new originalSize.
			final float sx = originalSizeGeometry.x/(Customization.UiSizeX * 0.35f);
			final float sy = originalSizeGeometry.y/(Customization.UiSizeY * 0.35f);
			originalSize.x = originalSizeGeometry.x;
			originalSize.y = originalSizeGeometry.y;
			calcSize(geo.scaleType, displayWidth * sx, displayHeight * sy);
		} else {
			// Otherwise the actor keeps its original pixel size.
			size.set(originalSize);
		}
		curAlignment = geo.alignment;
		absPosition.x = displayWidth * geo.position.x;
		absPosition.y = displayHeight * geo.position.y;
		// position anchor
		if ((geo.anchor & alignLeft) != 0) {
			// The anchor moves the center so the named edge of the box sits on the position;
			// anchor left puts the box's left edge at geo.position.x.
			absPosition.x += virtualSize.x * 0.5f;
		} else if ((geo.anchor & alignRight) != 0) {
			absPosition.x -= virtualSize.x * 0.5f;
		}
		if ((geo.anchor & alignTop) != 0) {
			absPosition.y += virtualSize.y * 0.5f;
		} else if ((geo.anchor & alignBottom) != 0) {
			absPosition.y -= virtualSize.y * 0.5f;
		}
		// horizontal pos offset
		if ((curAlignment & alignLeft) != 0) {
			// Alignment places the actor inside virtualSize: left or right lines its edge up with
			// the box edge, otherwise it is centered.
			posOffset.x = -virtualSize.x / 2;
		} else if ((curAlignment & alignRight) != 0) {
			posOffset.x = virtualSize.x / 2 - size.x;
		} else {
			posOffset.x = -size.x / 2;
		}
		// vertical pos offset
		if ((curAlignment & alignTop) != 0) {
			// In y-up space, top alignment puts the actor's top edge on the box's top edge.
			posOffset.y = virtualSize.y / 2 - size.y;
		} else if ((curAlignment & alignBottom) != 0) {
			posOffset.y = -virtualSize.y / 2;
		} else {
			posOffset.y = -size.y / 2;
		}
		pos.set(absPosition);
		// hidden position
		switch (geo.hideType & HidePosMask) {
		// Off-screen positions lie 10% of the box beyond the display edge; top uses negative y
		// because pos is measured from the top.
		case HidePosLeft:
			hidePos.x = -virtualSize.x * 1.1f;
			hidePos.y = pos.y;
			break;
		case HidePosRight:
			hidePos.x = displayWidth + virtualSize.x * 1.1f;
			hidePos.y = pos.y;
			break;
		case HidePosTop:
			hidePos.x = pos.x;
			hidePos.y = -virtualSize.y * 1.1f;
			break;
		case HidePosBottom:
			hidePos.x = pos.x;
			hidePos.y = displayHeight + virtualSize.y * 1.1f;
			break;
		case HidePosUser:
			// HidePosUser takes geo.userPos as fractions of the display, shifted by half the box.
			hidePos.x = displayWidth * geo.userPos.x - virtualSize.x * 0.5f;
			hidePos.y = displayHeight * geo.userPos.y - virtualSize.y * 0.5f;
			break;
		// Hide values 6 and 7 keep the element at its center.
		default:
			hidePos.set(absPosition);
			break;
		}
		// A hidden element is placed at its hide position so the next show slides in from there.
		if (!visible && (geo.hideType & HidePosMask) != 0) {
			pos.set(hidePos);
		}
	}

	/**
	 * Stores the display size and recomputes the layout; the first call also captures
	 * originalSize, replacing a zero width or height with 1x1 so aspect ratios stay finite, and
	 * picks up a SizeInfo actor.
	 */
	public void resizeDisplay(int width, int height) {
		displayWidth = width;
		displayHeight = height;
		displayWidthHalf = width / 2;
		displayHeightHalf = height / 2;
		if (firstInit) {
			firstInit = false;
			originalSize = new Vector2(m_actor.getWidth(), m_actor.getHeight());
			if (originalSize.x == 0 || originalSize.y == 0) {
				originalSize.set(1,1);
			}
			if (m_actor instanceof SizeInfo) {
				m_sizeInfoCallback = (SizeInfo)m_actor;
				originalSizeGeometry = m_sizeInfoCallback.getGeometrySize();
			}
		}
		calcPos();
	}

	@Override
	public void state(int id, int state_id) {
		if (id == IdAnimationAlpha) {
			// UiAnimation reports the truncated end value, 1 after a show and 0 after a hide.
			m_callback.action(m_id,EventType.VisibleChange, new Variant(Boolean.valueOf(state_id != 0)), new Variant());
		}
	}

	/**
	 * One layout for an element: position and size are fractions of the display, a zero size
	 * component keeps the aspect ratio, and hideType combines a HidePos value with HideAlpha. The
	 * shorter constructors default anchor to centered.
	 */
	public static class UiElementGeometry {
		public Vector2 position; // position relative to display size
		public int alignment;
		public int anchor;
		public Vector2 size;
		public ScaleType scaleType; // scale type for size (if size is relative)
		public int hideType;
		public Vector2 userPos;
		public String tooltipText;

		public UiElementGeometry(Vector2 _position,int _hideType,Vector2 _size) {
			this(_position, _hideType, _size, alignCenter);
		}

		public UiElementGeometry(Vector2 _position,int _hideType,Vector2 _size,Vector2 _userPos) {
			this(_position, _hideType, _size, _userPos, alignCenter, ScaleType.IgnoreAspectRatio, alignCenter, null);
		}

		public UiElementGeometry(Vector2 _position,int _hideType,Vector2 _size,ScaleType _scaleType) {
			this(_position, _hideType, _size, null, alignCenter, _scaleType, alignCenter, null);
		}

		public UiElementGeometry(Vector2 _position,int _hideType,Vector2 _size,int _alignment) {
			this(_position, _hideType, _size, null, _alignment, ScaleType.KeepAspectRatio, alignCenter, null);
		}

		public UiElementGeometry(Vector2 _position,int _hideType,Vector2 _size, int _alignment, int _anchor) {
			this(_position, _hideType, _size, null, _alignment,ScaleType.KeepAspectRatio, _anchor, null);
		}

		public UiElementGeometry(Vector2 _position,int _hideType,Vector2 _size,Vector2 _userPos,int _alignment,ScaleType _scaleType,int _anchor,String tooltipKey) {
			position = _position;
			hideType = _hideType;
			userPos = _userPos;
			size = _size;
			alignment = _alignment;
			scaleType = _scaleType;
			anchor = _anchor;
			// An unknown key makes valueOf throw, and the catch leaves tooltipText null.
			if (tooltipKey != null && !tooltipKey.isEmpty()) {
				try {
					tooltipText = TR.get(Customization.TRKey.valueOf(tooltipKey));
				} catch (Exception e) {
					tooltipText = null;
				}
			} else {
				tooltipText = null;
			}
		}
	}

	/**
	 * Called from update after setUserPos with the display size; empty here, and a subclass may
	 * override it.
	 */
	protected void createResource(int width, int height) {
	}
}
