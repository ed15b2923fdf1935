/*
 * Draws a Spine skeleton animation as a scene2d Image: the outer actor wraps a CustomDrawable that
 * owns the Skeleton and AnimationState loaded by name through Customization. Each draw advances
 * the animation by the frame time, passes the parent alpha down and renders the skeleton, while
 * layout rescales the skeleton to the image size. Animation completion and Spine events go from
 * the state listener to an AnimationCallback, and flip, grayscale, skin and color settings are
 * forwarded to the drawable.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.utils.SkeletonDrawable;

import java.util.ArrayList;
import java.util.Collections;

import org.valrevo.app.Customization;
import org.valrevo.app.Resources;
import org.valrevo.utils.Utils;

public class UiImageAnimation extends Image implements Element.SizeInfo {
    //--------------------------------
    private static class CustomDrawable extends SkeletonDrawable {
        /**
         * The owner actor is passed to callbacks. On top of SkeletonDrawable the drawable keeps
         * its own render state: offset and size to fit the image rect, flip flags re-applied on
         * each update, an optional shader and the parent alpha.
         */
        final private UiImageAnimation m_parent;
        private ShaderProgram m_shaderProgram;

        /**
         * Flip flags; after each animation step, update forces the root bone scale to -1 on the
         * flagged axes.
         */
        private boolean m_horizontal;
        private boolean m_vertical;

        // Specify the offset from the 0,0 origin.
        private final Vector2 m_offset;
        // Specify the size. The skeleton will be automatically scaled to this size.
        private final Vector2 m_size;
        // Unscaled offset, used to recalculate m_offset when the scale changes.
        private final Vector2 m_offsetOriginal;

        private final Skeleton m_skeleton;
        private final AnimationState m_animationState;

        private AnimationCallback m_callback = null;

        /**
         * Multiplied into the skeleton alpha only for the length of one draw.
         */
        private float m_parentAlpha = 1.0f;

        //---------------------------------------------------------------------------------------------------------------------------------------------
        public CustomDrawable(String name, Vector2 sizeOriginal, UiImageAnimation parent) {
            m_parent = parent;

            // Always reset.
            m_horizontal = m_vertical = false;

            // Setup.
            Resources.AnimDescr descriptor = Customization.getAnimDescr().get(name);
            // The descriptor supplies the skeleton resource name and the scale used below.
            SkeletonData data = Customization.res().getSkeleton(descriptor.name);
            m_skeleton = new Skeleton(data);
            var stateData = new AnimationStateData(data);
            m_animationState = new AnimationState(stateData);
            // m_adapter is a field initializer, so it is already set when it is registered here.
            m_animationState.addListener(m_adapter);

            // Если указать размеры, они никогда не меняются. Иначе берутся из данных скелета.
            if (null == sizeOriginal) {
                m_offset = new Vector2(data.getX(), data.getY());
                m_size = new Vector2(data.getWidth(), data.getHeight());
            }
            else {
                // scl works in place, so the caller's vector is also divided by descriptor.scale.
                // For (200, 100) and scale 2, the size becomes (100, 50) and the offset (-50,
                // -25), which centres the skeleton origin in the area.
                sizeOriginal.scl(1.0f / descriptor.scale);
                m_offset = new Vector2(-sizeOriginal.x * 0.5f, -sizeOriginal.y * 0.5f);
                m_size = new Vector2(sizeOriginal);
            }

            // Kept unscaled so that layout can rebuild m_offset from it at any scale without
            // compounding.
            m_offsetOriginal = new Vector2(m_offset);

            super.setRenderer(new SkeletonRenderer());
            super.setSkeleton(m_skeleton);
            super.setAnimationState(m_animationState);

            // The min size multiplies the scale back in, so the example above reports 200 × 100.
            super.setMinWidth(m_size.x * descriptor.scale);
            super.setMinHeight(m_size.y * descriptor.scale);
        }

        public void setGrayscale(boolean isGrayscale) {
            if (isGrayscale) {
                // The cached shader is fetched by name; draw switches the batch to it.
                m_shaderProgram = Customization.res().getCachedShader("grayscale");
            }
            else {
                m_shaderProgram = null;
            }
        }

        public void setColor(Color color) {
            m_skeleton.setColor(color);
        }

        public AnimationStateData getAnimationStateData() {
            return m_animationState.getData();
        }

        @Override
        public Skeleton getSkeleton() {
            return m_skeleton;
        }

        public void addEvent(ArrayList<Utils.Pair<String, Float>> events, String animationName) {
            var data = m_skeleton.getData();
            Utils.addEvent(events, data, data.findAnimation(animationName));
        }

        public void addEvent(String eventName, float eventTimeInSeconds, String animationName) {
            var data = m_skeleton.getData();
            Utils.addEvent(new ArrayList<>(Collections.singletonList(new Utils.Pair<>(eventName, eventTimeInSeconds))), data, data.findAnimation(animationName));
        }

        //---------------------------------------------------------------------------------------------------------------------------------------------
        public void setAnimationCallback(AnimationCallback callback) {
            m_callback = callback;
        }
        //---------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public void draw(Batch batch, float x, float y, float width, float height) {
            // The blend functions are saved because the skeleton renderer can change them; they
            // are restored below only when getResetBlendFunction is set.
            int src = batch.getBlendSrcFunc();
            int dst = batch.getBlendDstFunc();
            int srcAlpha = batch.getBlendSrcFuncAlpha();
            int dstAlpha = batch.getBlendDstFuncAlpha();

            Skeleton skeleton = getSkeleton();
            // Subtracting the scaled offset moves the skeleton origin into the rect: with offset
            // (-100, -50) and x = 10, the skeleton sits at x = 110.
            skeleton.setPosition(x - m_offset.x, y - m_offset.y);
            skeleton.updateWorldTransform();

            if (m_shaderProgram != null) {
                // The batch is ended and restarted so the new shader applies only to the
                // skeleton's vertices, not to sprites already queued.
                batch.end();
                batch.setShader(m_shaderProgram);
                batch.begin();
            }

            float a = skeleton.getColor().a;
            // The parent alpha is multiplied in for this draw only and the stored alpha is
            // restored, so it never builds up across frames.
            skeleton.getColor().a *= m_parentAlpha;
            getRenderer().draw(batch, skeleton);
            skeleton.getColor().a = a;

            if (m_shaderProgram != null) {
                // Switching back to the default shader on a drawing batch flushes the skeleton
                // first.
                batch.setShader(null);
            }

            if (getResetBlendFunction()) {
                batch.setBlendFunctionSeparate(src, dst, srcAlpha, dstAlpha);
            }
        }

        AnimationState.AnimationStateAdapter m_adapter = new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // Both callback overloads are called, with and without the owner; the interface's
                // empty defaults let an implementer override just one.
                if (m_callback != null) {
                    m_callback.finish(m_parent, entry.getAnimation().getName());
                    m_callback.finish(entry.getAnimation().getName());
                }
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                if (m_callback != null) {
                    m_callback.event(m_parent, event.getData().getName());
                    m_callback.event(event.getData().getName());
                }
            }
        };

        //---------------------------------------------------------------------------------------------------------------------------------------------
        @Override
        public void update (float delta) {
            super.update(delta);

            // Applying the animation in super.update can reset the root bone scale, so the flip is
            // forced again after every step.
            if (m_horizontal || m_vertical) {
                Bone rootBone = m_skeleton.getRootBone();
                if (m_horizontal) {
                    // Sets -1 outright rather than negating, so a flipped root bone loses any
                    // other scale it had on that axis.
                    rootBone.setScaleX(-1);
                }
                if (m_vertical) {
                    rootBone.setScaleY(-1);
                }
            }
        }
        //---------------------------------------------------------------------------------------------------------------------------------------------
        public void setFlip(boolean horizontal, boolean vertical) {
            Bone rootBone = m_skeleton.getRootBone();
            // Clearing a flip restores the root bone's setup scale, since update no longer
            // overwrites it.
            if (m_horizontal && !horizontal) {
                rootBone.setScaleX(rootBone.getData().getScaleX());
            }
            if (m_vertical && !vertical) {
                rootBone.setScaleY(rootBone.getData().getScaleY());
            }
            m_horizontal = horizontal;
            m_vertical = vertical;
        }
        //---------------------------------------------------------------------------------------------------------------------------------------------
        public void start(String nameAnimation, boolean loop) {
            // Null picks the animation named "animation"; a name the skeleton lacks leaves the
            // current track as it is.
            String name = (nameAnimation == null) ? "animation" : nameAnimation; //$NON-NLS-1$
            Animation animation = m_skeleton.getData().findAnimation(name);
            if (null != animation) {
                // Track 0 is replaced, which drops whatever was playing there.
                m_animationState.setAnimation(0, animation, loop);
            }
        }

        //---------------------------------------------------------------------------------------------------------------------------------------------
        public void restart(boolean loop) {
            var track = m_animationState.getCurrent(0);
            // No current track: fall back to the first animation.
            Animation animation = (track == null) ? null : track.getAnimation();
            if (animation == null) {
                animation = m_skeleton.getData().getAnimations().get(0);
            }

            if (animation != null) {
                m_animationState.setAnimation(0, animation, loop);
            }
        }

        //---------------------------------------------------------------------------------------------------------------------------------------------
        public boolean isComplete() {
            var track = m_animationState.getCurrent(0);
            if (track == null) {
                // No entry on track 0 counts as complete, so an animation that was never started
                // reports true.
                return true;
            }
            return track.isComplete();
        }

        //---------------------------------------------------------------------------------------------------------------------------------------------
        public void layout(float width, float height) {
            // The scale is the target size over the base size: base (100, 50) drawn at 200 × 100
            // gives scale 2 on both axes, and offset (-50, -25) becomes (-100, -50).
            m_skeleton.setScale(width / m_size.x, height / m_size.y);
            m_offset.x = m_offsetOriginal.x * m_skeleton.getScaleX();
            m_offset.y = m_offsetOriginal.y * m_skeleton.getScaleY();
        }

        //---------------------------------------------------------------------------------------------------------------------------------------------
        public void setAlpha(float alpha) {
            m_parentAlpha = alpha;
        }
    }
    //---------------------------------------------------------------------------------------------------------------------------------------------
    public interface AnimationCallback {
        /**
         * Every method has an empty default, so callers implement only the overloads they need;
         * the owner variants tell which UiImageAnimation raised the call.
         */
        default void event(UiImageAnimation owner, String event) {
            // nothing...
        }
        default void event(String event) {
            // nothing...
        }
        default void finish(UiImageAnimation owner, String event) {
            // nothing...
        }
        default void finish(String event) {
            // nothing...
        }
    }
    //---------------------------------------------------------------------------------------------------------------------------------------------
    private CustomDrawable m_customDrawable;

    public UiImageAnimation(String name) {
        this(name, true, true, null);
    }

    public UiImageAnimation(String name, boolean start, boolean loop, AnimationCallback callback) {
        this(name, start, loop, callback, null);
    }

    public UiImageAnimation(String name, boolean start, boolean loop, AnimationCallback callback, Vector2 sizeOriginal) {
        // The drawable gets this actor so that callbacks can report it as the owner.
        m_customDrawable = new CustomDrawable(name, sizeOriginal, this);
        super.setDrawable(m_customDrawable);

        if (start) {
            // start = true plays the animation named "animation" on track 0.
            m_customDrawable.start(null, loop);
        }

        m_customDrawable.setAnimationCallback(callback);
    }

    @Override
    public Vector2 getGeometrySize() {
        // Returns a new vector on each call, built from the Image's preferred size, which comes
        // from the drawable's min size.
        return new Vector2(getPrefWidth(), getPrefHeight());
    }

    public void setAnimationCallback(AnimationCallback callback) {
        m_customDrawable.setAnimationCallback(callback);
    }

    public void addEvent(ArrayList<Utils.Pair<String, Float>> events, String animationName) {
        m_customDrawable.addEvent(events, animationName);
    }

    public void addEvent(String eventName, float eventTimeInSeconds, String animationName) {
        m_customDrawable.addEvent(eventName, eventTimeInSeconds, animationName);
    }

    public void start(boolean loop) {
        m_customDrawable.start(null, loop);
    }

    public void start(String name, boolean loop) {
        m_customDrawable.start(name, loop);
    }

    public void setSkin(String name) {
        // Null or an unknown skin name leaves the current skin unchanged.
        if (name == null) {
            return;
        }

        Skin skin = m_customDrawable.getSkeleton().getData().findSkin(name);
        if (skin != null) m_customDrawable.getSkeleton().setSkin(skin);
    }

    public void restart(boolean loop) {
        m_customDrawable.restart(loop);
    }

    public boolean isComplete() {
        return m_customDrawable.isComplete();
    }

    @Override
    public void layout() {
        super.layout();
        // getImageWidth and getImageHeight are the fitted size that super.layout computed, so the
        // skeleton scale follows the Scaling in use.
        m_customDrawable.layout(getImageWidth(), getImageHeight());
    }

    @Override
    public void draw(Batch batch, float alpha) {
        // The animation advances only while the actor is drawn, by the frame's delta time.
        m_customDrawable.update(Gdx.graphics.getDeltaTime());
        // The parent alpha is handed to the drawable before super.draw calls the drawable's draw.
        m_customDrawable.setAlpha(alpha);
        super.draw(batch, alpha);
    }

    public void setFlip(boolean horizontal, boolean vertical) {
        m_customDrawable.setFlip(horizontal, vertical);
    }

    public AnimationStateData getAnimationStateData() {
        return m_customDrawable.getAnimationStateData();
    }

    public Skeleton getSkeleton() {
        return m_customDrawable.getSkeleton();
    }

    public void setGrayscale(boolean isGrayscale) {
        m_customDrawable.setGrayscale(isGrayscale);
    }

    @Override
    public void setColor(Color color) {
        // Sets both the actor's color and the skeleton's color.
        super.setColor(color);
        m_customDrawable.setColor(color);
    }

    @Override
    public void setColor(float red, float green, float blue, float alpha) {
        // Only the skeleton's color changes; the actor's own color field is left as it was.
        m_customDrawable.getSkeleton().getColor().set(red, green, blue, alpha);
    }

    @Override
    public Color getColor() {
        // Returns the skeleton's live Color, so changes made through it tint the skeleton
        // directly.
        return m_customDrawable.getSkeleton().getColor();
    }

    @Override
    public boolean getChangeStatus() {
        return false;
    }
}
