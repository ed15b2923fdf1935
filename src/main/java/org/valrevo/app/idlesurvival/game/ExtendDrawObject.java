/*
 * Keeps the extra decorations of one game object in an id-keyed map and creates them from atlas
 * regions, icon-and-text labels or animated skeletons. Each factory computes the decoration's size
 * and its offset from the parent's body position, then stores it under the given id; insertion
 * order is drawing order, and reusing an id replaces the earlier entry. updateExtAll advances
 * every decoration, and renderExtAll draws them and drops the ones whose fade-out has finished.
 * addShowResIcon builds short-lived resource popups that fade out after a delay.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.valrevo.app.Customization;
import org.valrevo.app.Resources;
import org.valrevo.utils.Utils;

public class ExtendDrawObject{
    /**
     * Дополнительные текстуры
     */
    protected java.util.Map<Integer,ExtDraw> m_extDraw;
    /**
     * Родительский объект
     */
    private BaseObject m_parent;

    public ExtendDrawObject(BaseObject parent){
        m_parent = parent;
        m_extDraw = new LinkedHashMap<>();
    }

    /**
     * Expects extDraw.m_offsetPos to hold a fraction of the parent size; it is replaced with an
     * offset in world units that centres the region on that point.
     */
    protected void addExtDraw(int id,ExtDraw extDraw){
        extDraw.m_size = m_parent.m_ground.getScaledSize(extDraw.m_textureRegion);
        extDraw.m_offsetPos = new Vector2(m_parent.m_size.x * extDraw.m_offsetPos.x - extDraw.m_size.x * 0.5f - m_parent.m_size.x * m_parent.m_offsetPos.x, m_parent.m_size.y * extDraw.m_offsetPos.y - extDraw.m_size.y * 0.5f - m_parent.m_size.x * m_parent.m_offsetPos.y);
        m_extDraw.put(id,extDraw);
    }

    protected void addExtDraw(int id, String atlas,String resIds,Vector2 offsetParent, ExtDraw.Anchor anchor, boolean offsetProcess){
        ExtDraw extDraw = new ExtDraw();
        extDraw.m_flagOffsetDeleteProcess = offsetProcess;
        extDraw.m_textureRegion = Customization.getAtlas(atlas.equals("static_ui") ? atlas:atlas).findRegion(resIds);
        extDraw.m_offsetPos = new Vector2();
        extDraw.m_size = m_parent.m_ground.getScaledSize(extDraw.m_textureRegion).scl(1);
        // BodyCenter measures the fraction from the body position; ObjectCenter adds half the
        // parent size and subtracts the parent's own offset, so (0, 0) is the middle of the drawn
        // object.
        switch (anchor)
        {
            case BodyCenter:
            extDraw.m_offsetPos.x = m_parent.m_size.x * offsetParent.x - extDraw.m_size.x * 0.5f;
            extDraw.m_offsetPos.y = m_parent.m_size.y * offsetParent.y - extDraw.m_size.y * 0.5f;
            break;
            case ObjectCenter:
            extDraw.m_offsetPos.x = m_parent.m_size.x * (offsetParent.x + 0.5f) - extDraw.m_size.x * 0.5f - m_parent.m_size.x * m_parent.m_offsetPos.x;
            extDraw.m_offsetPos.y = m_parent.m_size.y * (offsetParent.y + 0.5f) - extDraw.m_size.y * 0.5f - m_parent.m_size.x * m_parent.m_offsetPos.y;
            break;
        }
        m_extDraw.put(id,extDraw);
    }

    protected void addExtDraw(int id, String atlas,String resIds, String text, Vector2 offsetParent, ExtDraw.Anchor anchor)
    {
        addExtDraw(id, atlas, resIds, text, offsetParent, anchor, Const.textTitleColor);
    }

    protected void addExtDraw(int id, String atlas, String resIds, String text, Vector2 offsetParent, ExtDraw.Anchor anchor,Color color)
    {
        ExtDrawIconText extDraw = new ExtDrawIconText();
        extDraw.m_textureRegion = Customization.getAtlas(atlas.equals("static_ui") ? atlas : atlas).findRegion(resIds);
        extDraw.m_offsetPos = new Vector2();
        extDraw.m_textOffsetPos = new Vector2();
        extDraw.m_size = m_parent.m_ground.getScaledSize(extDraw.m_textureRegion).scl(1);
        extDraw.m_text = text;
        extDraw.m_textColor = color;
        // The font is requested at twice the region's pixel height; e.g. a 32-pixel region asks
        // for 64, and if the cached font was built at 48 the scale becomes 64/48 ≈ 1.33, never
        // below 0.01.
        float fontSize = extDraw.m_textureRegion.getRegionHeight() * 1 * 2;
        Utils.Pair<BitmapFont, Integer> pair = Customization.res().getCachedFont(fontSize, Color.WHITE, false, Color.BLACK);
        extDraw.m_fontScale = Math.max(0.01f, fontSize / pair.snd);
        extDraw.m_font = pair.fst;
        extDraw.m_font.getData().setScale(extDraw.m_fontScale);
        // The text is drawn through a transform of half the ground's scaled size, so glyph widths
        // from the layout are later multiplied by this value.
        extDraw.m_textScale = m_parent.m_ground.getScaledSize() * 1 / 2;
        extDraw.m_font.getCache().clear();
        // The layout is built only to measure the text width for centring below.
        GlyphLayout l = extDraw.m_font.getCache().addText(text, 0, extDraw.m_font.getData().capHeight - extDraw.m_font.getData().ascent);
        switch (anchor)
        {
            case BodyCenter:
            extDraw.m_offsetPos.x = m_parent.m_size.x * offsetParent.x;
            extDraw.m_offsetPos.y = m_parent.m_size.y * offsetParent.y - extDraw.m_size.y * 0.5f;
            break;
            case ObjectCenter:
            extDraw.m_offsetPos.x = m_parent.m_size.x * (offsetParent.x + 0.5f) - m_parent.m_size.x * m_parent.m_offsetPos.x;
            extDraw.m_offsetPos.y = m_parent.m_size.y * (offsetParent.y + 0.5f) - extDraw.m_size.y * 0.5f - m_parent.m_size.x * m_parent.m_offsetPos.y;
            break;
        }

        // Half the combined icon and text width is subtracted, so the icon-plus-text group is
        // centred horizontally on the anchor point.
        float width = (l.width * extDraw.m_textScale + extDraw.m_size.x) * 0.5f;
        extDraw.m_offsetPos.x -= width;
        // The text starts 5% of the icon width past the icon's right edge, and is raised by half
        // the icon width.
        extDraw.m_textOffsetPos.x = extDraw.m_offsetPos.x + extDraw.m_size.x * 1.05f;
        extDraw.m_textOffsetPos.y = extDraw.m_offsetPos.y + extDraw.m_size.x * 0.5f;
        m_extDraw.put(id, extDraw);
    }

    protected void addExtDraw(int id, String resIds, Vector2 offsetParent, String action,boolean loop)
    {
        ExtDraw extDraw = new ExtDraw(offsetParent);
        Resources.AnimDescr animDescr = Customization.getAnimDescr().get(resIds);
        SkeletonData skeletonData = Customization.res().getSkeleton(animDescr.name);
        extDraw.m_skeleton = new Skeleton(skeletonData);
        // One scale is used for the skeleton itself and for its origin and bounds, so render's
        // position maths stay consistent.
        float scale = m_parent.m_ground.getScaledSize() * 0.35f;
        extDraw.m_offset = new Vector2(skeletonData.getX() * scale, skeletonData.getY() * scale);
        extDraw.m_size = new Vector2(skeletonData.getWidth() * scale, skeletonData.getHeight() * scale);
        extDraw.m_skeleton.setScale(scale, scale);
        AnimationStateData animData = new AnimationStateData(skeletonData);
        extDraw.m_animationState = new AnimationState(animData);
        // A null action plays the first animation of the skeleton data.
        if(action == null){
            extDraw.m_animationState.setAnimation(0,skeletonData.getAnimations().get(0),loop);
        }else{
            extDraw.m_animationState.setAnimation(0, skeletonData.findAnimation(action), loop);
        }
        // A default mix of zero makes later animation changes switch instantly, with no blending.
        extDraw.m_animationState.getData().setDefaultMix(0);
        m_extDraw.put(id, extDraw);
    }

    private int extDrawIndex = 0;
    protected void addShowResIcon(Const.ObjType res, int value, float timeHidden, float delay)
    {
        addShowResIcon(res, true, value, timeHidden, delay);
    }

    protected void addShowResIcon(Const.ObjType res, boolean deleteOffset, int value, float timeHidden, float delay)
    {
        addShowResIcon(res, new Vector2(0, 0.85f), ExtDraw.Anchor.ObjectCenter, deleteOffset, value, timeHidden, delay);
    }

    protected void addShowResIcon(Const.ObjType res, Vector2 offset, ExtDraw.Anchor anchor, boolean deleteOffset, int value, float timeHidden, float delay)
    {
        if (res == null) return;

        // Popup ids cycle through 101–199 and then 100, so the hundredth popup after this one
        // reuses its id and replaces it if it is still shown.
        extDrawIndex = (extDrawIndex + 1) % 100;
        int id = 100 + extDrawIndex;

        String icon = Const.resToIcon(res, true);
        if (icon == null)
        {
            throw new IllegalStateException("Unexpected value: " + res);
        }
        // The "+" prefix goes with the rising popup style; with deleteOffset false only the number
        // is shown.
        addExtDraw(id, "static_ui", icon, (deleteOffset ? "+" : "") + String.format(Locale.ENGLISH, "%d", value), offset, anchor, Const.textTitleColor);
        m_extDraw.get(id).setDeleteProcess(timeHidden, delay);
        m_extDraw.get(id).m_flagOffsetDeleteProcess = deleteOffset;
    }

    /**
     * Must run before renderExtAll in a frame, since only update sets the flag that render uses to
     * remove entries.
     */
    protected void updateExtAll(float delta){
        for (ExtDraw extDraw : m_extDraw.values()) {
            extDraw.update(delta);
        }
    }

    /**
     * Рисует дополнительные текстуры
     * @param batch холст
     */
    protected void renderExtAll(Batch batch,SkeletonRenderer skeletonRenderer){
        // Entries are removed through the iterator so the map can change during the loop; a
        // finished decoration is dropped without drawing it.
        Iterator<java.util.Map.Entry<Integer, ExtDraw>> iterator = m_extDraw.entrySet().iterator();
        while (iterator.hasNext()) {
            java.util.Map.Entry<Integer, ExtDraw> extDraw = iterator.next();
            ExtDraw value = extDraw.getValue();
            if(value.m_delete){
                iterator.remove();
            }
            else{
                value.render(batch,skeletonRenderer,m_parent);
            }
        }
    }
}
