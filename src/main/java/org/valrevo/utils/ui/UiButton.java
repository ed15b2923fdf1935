/*
 * Builds a scene2d Button whose look comes from a Stack of a background image, an optional pressed
 * image, a content table, an optional badge and an optional flash animation. The constructor loads
 * images from the named atlas and calls init to assemble the stack, unless asParent defers that to
 * a subclass. Each frame, draw detects press, checked and disabled changes by comparing the Button
 * state with fields it keeps. It then runs a short animation whose value fades colors and sinks
 * the content downward. The nested Notify stack sequences its own timers to reveal a count label
 * and a flash.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Utils;

public class UiButton extends Button implements Element.SizeInfo {
    protected final UiImageAnimation m_imageNotifyFlash;
    protected final Image m_imageBgDown;
    protected final Notify m_imageNotify;
    protected final Table m_tableContent;
    protected final String m_atlas;
    protected final Image m_imageBg;
    /**
     * Read only in init's badge branch, and only when m_notifyAlign has a horizontal or vertical
     * bit set.
     */
    private final Vector2 m_offsetNotify;
    private final int m_notifyAlign;
    /**
     * Fraction of the background image height by which the content sinks at a full press. With a
     * 100-pixel image it sinks 6.1 pixels.
     */
    private final float m_offset;
    /**
     * Press animation: draw starts it toward 1 on press and toward 0 on release. Its value t
     * drives both the fades and the sink offset.
     */
    private final UiAnimation m_animation;
    protected UiEmptyImage m_emptyImage;
    /**
     * -1 means the badge is hidden, 0 means a plain dot, and a positive value means a count is
     * shown. updateNotify acts only on positive values.
     */
    private int m_notifyCount;
    private String m_bgName;
    private String m_bgNameDown;

    private String m_bgNameChecked;
    private String m_bgNameDownChecked;

    private String m_bgNameDisabled;
    private String m_bgNameDownDisabled;

    /**
     * m_checked, m_update and m_isPressed hold the last values draw saw, so it reacts to
     * transitions rather than to steady states.
     */
    private boolean m_checked;
    private boolean m_update;
    private boolean m_isPressed;
    private boolean m_checkableChange;

    public UiButton(String bg ) {
        this(bg, null, "static_menu");
    }

    public UiButton(String bg, String atlas ) {
        this(bg, null, atlas);
    }

    public UiButton(String bg, String bgDown, String atlas ) {
        this(bg, bgDown, atlas, false);
    }
    public UiButton(String bg, String bgDown, String atlas, boolean asParent ) {
        this(bg, bgDown, atlas, asParent, TypeNotify.None, null, 0 );
    }
    public UiButton(String bg, String bgDown, String atlas, boolean asParent, TypeNotify typeNotify, Vector2 offset, int notifyAlign ) {
        m_offsetNotify = offset;
        m_notifyAlign = notifyAlign;
        m_notifyCount = -1;
        m_checked       = false;
        m_update        = false;
        m_isPressed     = false;
        m_checkableChange = false;
        m_offset        = 61/1000.0f;
        m_animation     = new UiAnimation(0.1f / 2, UiAnimationType.Type.Linear);

        defaults().space(0);

        m_bgName     = bg;
        m_bgNameDown = bgDown;
        m_atlas      = atlas;

        m_bgNameChecked = null;
        m_bgNameDownChecked = null;

        m_bgNameDisabled = null;
        m_bgNameDownDisabled = null;

        // The pressed image is optional and starts fully transparent, so it only appears when draw
        // fades it in. A missing atlas region leaves it null, as if no name had been given.
        if(bgDown != null) {
            TextureAtlas.AtlasRegion imgRegion = Customization.getAtlas(atlas).findRegion(m_bgNameDown);
            if (imgRegion != null) {
                m_imageBgDown = new Image(imgRegion);
                m_imageBgDown.setScaling(Scaling.fit );
                m_imageBgDown.setColor(0,0,0,0);
            } else {
                m_imageBgDown = null;
            }
        } else {
            m_imageBgDown = null;
        }
        m_imageBg = new Image( Customization.getAtlasRegion(atlas, m_bgName) );
        m_imageBg.setScaling(Scaling.fit );

        // The flash is built for CircleFlash, FlashOnly and FlashOnly2 at 98% of the background's
        // preferred size. FlashOnly2 plays animation_3 instead of animation_2.
        if(typeNotify == TypeNotify.CircleFlash || typeNotify == TypeNotify.FlashOnly || typeNotify == TypeNotify.FlashOnly2) {
            m_imageNotifyFlash = new UiImageAnimation("button_effect", false, false, null,
                                                new Vector2( m_imageBg.getPrefWidth()*0.98f, m_imageBg.getPrefHeight()*0.98f ));
            m_imageNotifyFlash.setScaling(Scaling.fill);
            m_imageNotifyFlash.start(typeNotify==TypeNotify.FlashOnly2 ? "animation_3" : "animation_2", true);

        } else {
            m_imageNotifyFlash = null;
        }

        // The badge exists only for Circle and CircleFlash. With CircleFlash it receives the
        // flash, so it can hide and reveal the flash itself.
        if(typeNotify == TypeNotify.CircleFlash || typeNotify == TypeNotify.Circle) {
            m_imageNotify = new Notify(m_imageNotifyFlash);
        } else {
            m_imageNotify = null;
        }
        m_tableContent = new Table();

        // With asParent true the button has no stack or style until a subclass calls init itself,
        // typically with its own size adjustments.
        if(!asParent) {
            init(0,0,0);
        }
    }

    @Override
    public Vector2 getGeometrySize() {
        Widget widget = m_emptyImage != null ? m_emptyImage : m_imageBg;
        return new Vector2( widget.getPrefWidth(), widget.getPrefHeight() );
    }

    /**
     * Assembles the visual stack. A nonzero extra width or height adds an invisible image of the
     * enlarged size that sets the stack's size, and the backgrounds are aligned inside it. For
     * example, a 200x80 background with lessSizeWidth 20 yields a 220x80 area.
     */
    protected void init(float lessSizeWidth, float lessSizeHeight, int imageBgAlign) {
        Stack             stack     = new Stack();

        if(lessSizeWidth != 0 || lessSizeHeight !=0) {
            m_emptyImage = new UiEmptyImage(m_imageBg.getPrefWidth()+lessSizeWidth,
                                            m_imageBg.getPrefHeight()+lessSizeHeight,
                                            Scaling.fit );
            stack.add(m_emptyImage);
            if ( m_imageBgDown != null ) {
                m_imageBgDown.setAlign( imageBgAlign );
            }
            m_imageBg.setAlign( imageBgAlign );
        }

        // Stack order sets draw order: pressed image below the background, so fading the
        // background reveals it, then content, badge and flash on top.
        if ( m_imageBgDown != null ) {
            stack.add(m_imageBgDown);
        }

        stack.add(m_imageBg);
        stack.add(m_tableContent);

        if(m_imageNotify != null) {
            Table table = new Table();
            Vector2 k = Utils.sizeRate(m_imageNotify.getImageBg(), m_imageBg);
            // The badge cell is sized as a percentage of the background through Utils, so it
            // scales with the button.
            Cell cell = table.add(m_imageNotify).grow().width(Utils.CVal.percentWidth(k.x, m_imageBg)).height(Utils.CVal.percentHeight(k.y, m_imageBg));

            // Left takes precedence over right, and top over bottom. The offset becomes padding
            // from the chosen edge.
            if ((m_notifyAlign & Align.left) != 0) {
                cell.left().padLeft(Utils.CVal.percentWidth(m_offsetNotify.x, m_imageBg));
            } else if ((m_notifyAlign & Align.right) != 0) {
                cell.right().padRight(Utils.CVal.percentWidth(m_offsetNotify.x, m_imageBg));
            }

            if ((m_notifyAlign & Align.top) != 0) {
                cell.top().padTop(Utils.CVal.percentHeight(m_offsetNotify.y, m_imageBg));
            } else if ((m_notifyAlign & Align.bottom) != 0) {
                cell.bottom().padBottom(Utils.CVal.percentHeight(m_offsetNotify.y, m_imageBg));
            }

            // Both the badge and the flash start hidden and are shown only through setNotify or
            // Notify's timers.
            m_imageNotify.setVisible(false);
            stack.add(table);
        }

        if(m_imageNotifyFlash != null)
        {
            Table        table = new Table();
            Vector2 k = Utils.sizeRate(m_imageNotifyFlash, m_imageBg);

            table.add(m_imageNotifyFlash).grow()
                    .width( Utils.CVal.percentWidth(k.x*0.98f, m_imageBg))
                    .height(Utils.CVal.percentHeight(k.y*0.98f, m_imageBg) );

            m_imageNotifyFlash.setVisible(false);
            stack.add(table);
        }

        add(stack).grow();
        // An empty ButtonStyle gives the Button no drawables of its own, so everything visible
        // comes from the stack.
        setStyle(new ButtonStyle());

        setSize( getPrefWidth(), getPrefHeight());
    }

    /**
     * Changing the pressed image only works if one was created in the constructor, and the call
     * always clears the checked state.
     */
    public void setBg( String bg, String bgDown ) {
        m_bgName     = bg;
        m_bgNameDown = bgDown;

        m_imageBg.setDrawable(  new TextureRegionDrawable(Customization.getAtlasRegion(m_atlas, m_bgName) ) );

        if ( m_bgNameDown != null && m_imageBgDown != null ) {
            m_imageBgDown.setDrawable( new TextureRegionDrawable(Customization.getAtlasRegion(m_atlas, m_bgNameDown))  );
        }

        setChecked( false );
    }

    public void setCheckable( String bgChecked, String bgDownChecked ) {
        m_bgNameChecked = bgChecked;
        m_bgNameDownChecked = bgDownChecked;
        // Forces draw to reapply the checked or unchecked drawables on the next frame, even if the
        // checked state has not changed.
        m_checkableChange = true;
    }

    /**
     * Only stores the names; they take effect on the next setDisabled call.
     */
    public void setDisable( String bgDisabled, String bgDownDisabled ) {
        m_bgNameDisabled = bgDisabled;
        m_bgNameDownDisabled = bgDownDisabled;
    }

    /**
     * The images are swapped only when a disabled background name was set. Re-enabling restores
     * the base names, and the checked images return only when draw next sees a checked change or
     * m_checkableChange.
     */
    @Override
    public void setDisabled(boolean isDisabled) {
        if(m_bgNameDisabled != null) {
            if(isDisabled) {
                m_imageBg.setDrawable(new TextureRegionDrawable( Customization.getAtlasRegion(m_atlas, m_bgNameDisabled))  );
                if( m_bgNameDownDisabled != null && m_imageBgDown != null) {
                    m_imageBgDown.setDrawable(new TextureRegionDrawable(Customization.getAtlasRegion(m_atlas, m_bgNameDownDisabled)));
                }
            } else {
                m_imageBg.setDrawable(new TextureRegionDrawable( Customization.getAtlasRegion(m_atlas, m_bgName)) );
                if( m_bgNameDown != null && m_imageBgDown != null) {
                    m_imageBgDown.setDrawable(new TextureRegionDrawable(Customization.getAtlasRegion(m_atlas, m_bgNameDown)));
                }
            }
        }
        super.setDisabled(isDisabled);
    }

    /**
     * Negative hides the badge, 0 shows a plain dot, and a positive value shows the number in
     * Extend mode; for example, 3 shows "3" with the delayed reveal.
     */
    public void setNotify( int notify ) {
        if(m_imageNotify == null)
            return;
        m_notifyCount = notify;
        m_imageNotify.setVisible(notify >= 0);
        m_imageNotify.setText(notify);
        m_imageNotify.setType(notify > 0 ? TypeVisible.Extend : TypeVisible.Simple );
    }

    /**
     * Without a badge, as with FlashOnly types, this just toggles the flash. With a badge it shows
     * or hides a plain dot and sets the count to 0 or -1.
     */
    public void setNotify(boolean val) {
        if(m_imageNotify == null) {
            if(m_imageNotifyFlash != null)
                m_imageNotifyFlash.setVisible(val);
            return;
        }
        m_notifyCount = val ? 0 : -1;
        m_imageNotify.setVisible(val );
        m_imageNotify.setType(TypeVisible.Simple);
    }

    /**
     * Replays the reveal sequence, but only when a positive count is shown.
     */
    public void updateNotify() {
        if(m_imageNotify != null && m_notifyCount > 0) {
            m_imageNotify.restart();
        }
    }

    public boolean isNotify() {
        if(m_imageNotify == null)
        {
            if(m_imageNotifyFlash != null)
                return m_imageNotifyFlash.isVisible();
            return false;
        }
        return m_imageNotify.isVisible();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // The press darkens colors to 95%; the disabled state uses 75%.
        float effect_value = 0.95f;
        float offset_y     = 0;

        if(!isDisabled()) {
            // Starts the animation only on a change of pressed state, so holding the press does
            // not restart it every frame.
            if (isPressed() != m_isPressed) {
                m_isPressed = isPressed();
                if( m_isPressed ) {
                    m_animation.startAnimation(1.f);
                } else {
                    m_animation.startAnimation(0.f);
                }
                m_update = true;
            }

            if( m_bgNameChecked != null && (isChecked() != m_checked || m_checkableChange )) {
                m_checkableChange = false;
                m_checked = isChecked();
                if(m_checked) {
                    m_imageBg.setDrawable(new TextureRegionDrawable( Customization.getAtlasRegion(m_atlas, m_bgNameChecked))  );
                    if( m_bgNameDownChecked != null && m_imageBgDown != null) {
                        m_imageBgDown.setDrawable(new TextureRegionDrawable(Customization.getAtlasRegion(m_atlas, m_bgNameDownChecked)));
                    }
                } else {
                    m_imageBg.setDrawable(new TextureRegionDrawable( Customization.getAtlasRegion(m_atlas, m_bgName)) );
                    if( m_bgNameDown != null && m_imageBgDown != null) {
                        m_imageBgDown.setDrawable(new TextureRegionDrawable(Customization.getAtlasRegion(m_atlas, m_bgNameDown)));
                    }
                }
            }
        } else {
            // Runs once on becoming disabled, because m_isPressed is then set true. It targets 0
            // when disabled images carry the look, otherwise 1 for the pressed look. After
            // re-enabling, m_isPressed is true while the button is not pressed, so the next frame
            // animates back to 0.
            if(!m_isPressed) {
                m_animation.startAnimation( m_bgNameDisabled != null ? 0 : 1.f);
                m_update = true;
                m_isPressed = true;
            }
            effect_value = 0.75f;
        }

        boolean needUpdate = m_animation.update();
        // Calls the completion hook whenever the running state reported by update differs from the
        // one last recorded, typically once when an animation started above finishes.
        if( m_update != needUpdate ) {
            m_update = needUpdate;
            animationIsComplete();
        }

        float t = m_animation.getValue();
        float k = 1.0f - effect_value;
        if(needUpdate) {
            float count = 3.0f;
            // color = 1 - (1-effect)*t: at t=1, 0.95 when enabled and 0.75 when disabled. With a
            // pressed image, its alpha min(1, 3t) is opaque from t=1/3 while the background fades
            // by 1-t.
            float color = 1.0f - (k)*t;

            if(m_imageBgDown != null) {
                m_imageBgDown.setColor( effect_value, effect_value, effect_value, Math.min(1.0f, count*t) );
                m_imageBg.setColor(1.f, 1.f, 1.f, 1.0f - t );
            } else {
                m_imageBg.setColor( color, color, color, 1.f);
            }
            m_tableContent.setColor( color, color, color, 1.f);

            setPressedColor(m_tableContent.getColor());
        }

        if( isPressed() && !isDisabled() ) {
            // At t=0.5 with a 100-pixel image the offset is -3.05, for both pressed and checked
            // buttons.
            offset_y = - m_offset*m_imageBg.getImageHeight()*t;
        } else if( isChecked() && !isDisabled() ) {
            offset_y = - m_offset*m_imageBg.getImageHeight()*t;
        }

        boolean animation = offset_y != 0;
        // Shifts the actors only for this draw and undoes the shift afterwards, so their stored
        // positions never drift. The badge and flash move 70% as far, and the background moves
        // only when there is no pressed image to cross-fade.
        if( animation ) {
            if (m_imageBgDown == null) {
                m_imageBg.moveBy(0, offset_y);
            }
            if(m_imageNotify != null) { m_imageNotify.moveBy(0, offset_y * 0.7f); }
            if(m_imageNotifyFlash != null) { m_imageNotifyFlash.moveBy(0, offset_y * 0.7f); }
            m_tableContent.moveBy(0,offset_y);
        }

        super.draw(batch, parentAlpha);

        if( animation ) {
            m_tableContent.moveBy(0,-offset_y);
            if(m_imageNotify != null) { m_imageNotify.moveBy(0, -offset_y * 0.7f); }
            if(m_imageNotifyFlash != null) { m_imageNotifyFlash.moveBy(0, -offset_y * 0.7f); }
            if ( m_imageBgDown == null ) {
                m_imageBg.moveBy(0, -offset_y);
            }
        }

        Stage  stage  = getStage();
        if( stage != null ) {
            // Under non-continuous rendering, keeps requesting frames while the Button's visual
            // press still differs from the click listener's real press, so the release look is
            // drawn.
            if( stage.getActionsRequestRendering() ) {
                if( isPressed() != (getClickListener().isPressed()) ) {
                    Gdx.graphics.requestRendering();
                }
            }
        }
    }

    public Widget getImageBg() {
        return m_emptyImage != null ? m_emptyImage : m_imageBg;
    }

    @Override
    public boolean getChangeStatus() {
        return false;
    }

    /**
     * Empty hooks that subclasses override to react to animation end and to the current content
     * color.
     */
    protected void animationIsComplete() {}

    protected void setPressedColor(Color color) {}

    public enum TypeNotify {
        None,
        Circle,
        CircleFlash,
        FlashOnly,
        FlashOnly2
    }

    /**
     * Badge made of a dot animation with a count label on top. A delay timer, when it runs out,
     * starts the text fade-in and a flash timer; when the flash timer runs out, the flash starts.
     */
    private static class Notify extends Stack
    {
        protected final UiImageAnimation m_imageBg;
        protected final UiImageAnimation m_imageFlash;
        protected final UiAnimation m_showFlash;
        protected final UiAnimation m_notifyEffectDelay;
        protected final UiAnimation m_showText;
        protected final UiLabel     m_label;
        protected TypeVisible m_type;

        public Notify( UiImageAnimation flash ) {
            m_imageFlash = flash;
            m_type = null;
            m_showFlash         = new UiAnimation( 0.0007f, UiAnimationType.Type.Linear );
            m_notifyEffectDelay = new UiAnimation( 7.0f/1000, UiAnimationType.Type.Linear );
            m_showText          = new UiAnimation( 7.0f/100 , UiAnimationType.Type.InQuad );
            m_imageBg = new UiImageAnimation("button_dot", false, false, null);
            m_imageBg.start("animation", true);
            m_imageBg.setScaling(Scaling.fit);
            m_label = new UiLabel("", Const.textTitleColor);
            m_label.setWrap(false, 0.55f);
            m_label.setFontAutoSize(true);

            add(m_imageBg);
            add(m_label);
        }

        /**
         * Hiding also hides the flash, but showing does not show it; the flash reappears only
         * through the timers.
         */
        @Override
        public void setVisible(boolean visible) {
            if(!visible && m_imageFlash != null) { m_imageFlash.setVisible(false);}
            super.setVisible(visible);
        }

        /**
         * Cancels any reveal in progress, hides the label and flash, and restarts the delay
         * countdown from 1 to 0.
         */
        public void restart() {
            m_showText.stop();
            m_showFlash.stop();
            if(m_imageFlash != null) {
                m_imageFlash.setVisible(false);
            }
            m_notifyEffectDelay.startAnimation(1,0);
            m_imageBg.start("idle_0", false);
            m_label.setVisible(false);
        }

        /**
         * Acts only when the type changes. Simple stops every timer and shows just the dot. Extend
         * restarts the reveal with a longer countdown from 3 to 0.
         */
        public void setType(TypeVisible type) {
            if(type == TypeVisible.Simple && m_type != type) {
                m_notifyEffectDelay.stop();
                m_showText.stop();
                m_showFlash.stop();
                m_imageBg.start("show", false);
                m_label.setVisible(false);
                if(m_imageFlash != null) { m_imageFlash.setVisible(false);}
            }
            if(type == TypeVisible.Extend && m_type != type) {
                restart();
                m_imageBg.start("show", false);
                m_notifyEffectDelay.startAnimation(3,0);
            }
            m_type = type;
        }

        public void setText(int innerText) {
            m_label.setText(innerText);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {

            // When the delay reaches 0, the label is made visible but transparent so the text
            // fade-in starts from alpha 0.
            if(m_notifyEffectDelay.update()) {
                if( m_notifyEffectDelay.getValue() <= 0.0 ) {
                    m_imageBg.start("animation", false);
                    m_showText.startAnimation(0, 1.0f);
                    m_showFlash.startAnimation(1.f, 0.0f);
                    m_label.setVisible(true);
                    m_label.setColor(1,1,1,0 );
                }
            }

            if(m_showText.update()) {
                m_label.setColor( 1,1,1, m_showText.getValue() );
            }

            if(m_imageFlash != null) {
                // The flash turns on once its timer has counted down to 0.
                if (m_showFlash.update()) {
                    if (m_showFlash.getValue() <= 0.0) {
                        m_imageFlash.start("animation_1", true);
                        m_imageFlash.setVisible(true);
                    }
                }
            }

            super.draw(batch, parentAlpha);
        }

        public Image getImageBg() {
            return m_imageBg;
        }
    }

    private enum TypeVisible {
        Simple,
        Extend
    }
}
