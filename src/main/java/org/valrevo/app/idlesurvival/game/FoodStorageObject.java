/*
 * Food storage building that can fade see-through and draws extra barrel images and an upper
 * texture layer. A contact counter, changed through setIner, starts a short fade to fully
 * transparent when the first contact begins and back to opaque when the last one ends. render
 * feeds the animated value either to the skeleton or to the batch alpha before drawing the level
 * texture on top. setLevel picks textures, floor shadow, inner fixture and barrel images for the
 * new level.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.SkeletonRenderer;

import org.valrevo.app.Customization;
import org.valrevo.utils.ui.UiAnimation;
import org.valrevo.utils.ui.UiAnimationType;

public class FoodStorageObject extends StorageObject{
    protected BuildingObject.ExtImage m_extImageStorage0;
    protected BuildingObject.ExtImage m_extImageStorage1;
    protected TextureRegion m_textureTr;
    /**
     * Runs the fade between opaque and transparent; its value is read into m_transp each frame.
     */
    private final UiAnimation m_animation = new UiAnimation(0.05f, UiAnimationType.Type.InOutQuad);

    /**
     * Count of active contacts; the building stays transparent while it is above zero.
     */
    protected int m_contactActive = 0;
    private float m_transp = 1;
    private boolean m_flagTransparent = false;

    public FoodStorageObject(int id, World world, Vector2 posCenter, Ground ground, String atlas, int level, Const.StorageCallback finishCallback, Map.GlobalSkill storageSkill){
        super(id, Const.ObjType.House,world,posCenter,ground,atlas,level,finishCallback,storageSkill,false);
    }

    @Override
    public void renderShadow(Batch batch,SkeletonRenderer skeletonRenderer){
        // Layering on the shadow pass is floor, barrel0, stored items and then barrel, so items
        // appear between the two barrel images.
        super.renderShadow(batch, skeletonRenderer);
        if(m_extImageStorage0 != null){
            m_extImageStorage0.render(batch, skeletonRenderer, 0);
        }
        renderItem(batch, skeletonRenderer, 0);
        if(m_extImageStorage0 != null){
            m_extImageStorage1.render(batch, skeletonRenderer, 0);
        }
    }

    @Override
    public void render(Batch batch,SkeletonRenderer skeletonRenderer,float delta){
        if(m_animation.update()){
            m_transp = m_animation.getValue();
        }
        if(m_skeleton != null){
            // A skeleton is faded through the base class, so only the texture path below changes
            // the batch alpha.
            m_transparencySk = m_transp;
        }
        super.render(batch, skeletonRenderer, delta);
        if(m_textureTr == null) return;
        Vector2 pos = m_body.getPosition();
        float width = m_size.x * m_sizeRate.x;
        float height = m_size.y * m_sizeRate.y;

        Color currentColor = null;

        if(m_skeleton == null && m_transp < 1)
        {
            currentColor = new Color(batch.getColor());
            batch.setColor(currentColor.r, currentColor.g, currentColor.b, m_transp);
        }

        // Uses the same sizing and parent-offset maths as the base object, so this layer covers
        // the base drawing.
        batch.draw(m_textureTr, pos.x - width * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x, pos.y - height * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y, width, height);

        // The batch colour is restored only on the path that changed it.
        if (m_skeleton == null && m_transp < 1)
        {
            batch.setColor(currentColor);
        }
    }

    @Override
    public void setLevel(int level)
    {
        super.setLevel(level);
        if (m_skeleton != null)
        {
            // Level textures come from two region families, chosen by whether a skeleton is
            // present.
            m_textureTr = Customization.getAtlas().findRegion("house_lv" + m_level);
        }
        else
        {
            m_textureTr = Customization.getAtlas().findRegion("house_2_lv" + m_level);
        }
        if (m_level > 0)
        {
            // Floor shadows only exist up to level 5, so higher levels reuse the level-5 floor.
            m_textureShadow = Customization.getAtlas(m_atlasName).findRegion("house_floor_lv" + Math.min(5, m_level));
            Vector3 v = m_geom.getType3(m_level, "inner");
            if(v!=null) {
                createFixtureDef(v,true, true);
            }

            m_extImageStorage0 = m_extImageManual.get("barrel0");
            m_extImageStorage1 = m_extImageManual.get("barrel");
        }
    }

    @Override
    protected Const.ObjType getResourceType(){
        return Const.ObjType.Food;
    }

    @Override
    protected int[] getStorageCapacity(){
        return Const.FoodStorageCapacity;
    }

    /**
     * stat is added to the counter, so callers pass +1 when a contact begins and -1 when it ends;
     * m_flagTransparent makes sure each fade starts only once per change of state.
     */
    @Override
    public void setIner(int stat){
        this.m_contactActive += stat;
        if(m_contactActive > 0){
            if(!m_flagTransparent){
                m_flagTransparent = true;
                m_animation.startAnimation(1,0);
            }
        }
        else if(m_flagTransparent){
            m_flagTransparent = false;
            m_animation.startAnimation(0,1);
        }
    }
}
