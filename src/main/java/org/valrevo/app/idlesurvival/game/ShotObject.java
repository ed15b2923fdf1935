/*
 * Defines a self-expiring projectile that steers toward one target object. A subclass first calls
 * the constructor, then init with a texture, a start point and a speed. Each render re-aims the
 * velocity at the target, and each update counts down its lifetime. A contact with its own deer
 * target applies the stored value and plays the subclass's impact sound. Removal is only flagged:
 * delete sets m_delete and stops the body, and callers read the flag through isDelete.
 */
package org.valrevo.app.idlesurvival.game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.SkeletonRenderer;

public abstract class ShotObject extends BaseObject {
    public static int idGlobal = 35000;
    private float m_shotSpeed;
    private final BaseObject m_target;
    private final float m_life;
    private float m_lifeTime;

    public ShotObject(World world, Ground ground, BaseObject target, float life) {
        super(idGlobal++, Const.ObjType.Shot, world, ground);
        // Ids cycle through 35000 to 35499. After the shot that takes 35499, idGlobal reaches
        // 35500 and drops back to 35000, so ids repeat every 500 shots.
        if (idGlobal >= 35500)
            idGlobal -= 500;

        m_orderPosition = OrderPosition.Foreground;
        m_shotSpeed = 1;
        m_target = target;
        m_life = life;
        // The lifetime is counted down by the dt passed to update, so a shot lasts 3 of those
        // units unless it hits something first.
        m_lifeTime = 3;
    }

    protected void init(TextureRegion texture, Vector2 worker, float vel) {
        m_shotSpeed = vel;
        Vector2 targetBasePos = m_target.m_body.getPosition();
        // The angle is taken before nor, because nor normalizes dist in place and nDist is that
        // same vector.
        Vector2 dist = (new Vector2(targetBasePos)).sub(worker);
        float angle = dist.angleRad();
        Vector2 nDist = dist.nor();

        // add changes the caller's worker vector in place. The shot then starts 3 units from it
        // along the aim direction.
        Vector2 startPos = worker.add(new Vector2(nDist).scl(3));
        createBody(new Vector2(0.5f, 0.5f), BodyDef.BodyType.DynamicBody, texture, startPos, angle);
        m_body.setLinearVelocity(nDist.scl(vel));
    }

    @Override
    public void render(Batch batch, SkeletonRenderer shader, float dt) {
        if (m_target != null) {
            Vector2 targetBasePos = m_target.m_body.getPosition();
            Vector2 dist = targetBasePos.sub(m_body.getPosition());

            // The velocity is recomputed every frame toward the target's current position, so the
            // shot follows a moving target at constant speed m_shotSpeed.
            m_body.setLinearVelocity(dist.nor().scl(m_shotSpeed));
        }
        // Converts the Box2D body angle from radians to degrees for drawing.
        m_angle = (m_body.getAngle() / (float) Math.PI) * 180 ;

        super.render(batch, shader, dt);
    }

    @Override
    public void update(float dt, float penalty) {
        // Expiry is checked first. A target that is being deleted also removes the shot, so it
        // does not fly on toward a vanished object.
        m_lifeTime -= dt;
        if (m_lifeTime <= 0)
            delete();
        else {
            if (m_target != null) {
                if (m_target.m_deleteProcess)
                    delete();
            }
        }
    }

    @Override
    public boolean isDelete() {
        return m_delete;
    }

    /**
     * Deletes the shot when the given object is its target. Otherwise the shot is unchanged.
     */
    public void compare(BaseObject obj) {
        if (m_target == obj)
            delete();
    }

    public void solveContact(Object obj) {
        // Objects already being deleted are ignored, so a dying target takes no further hit.
        if (obj instanceof BaseObject && ((BaseObject)obj).isDeleteProcess())
            return;
        if (obj instanceof DeerObject) {
            DeerObject deer = (DeerObject) obj;
            // Only the shot's own target is affected. Any other deer, shot or worker leaves the
            // shot flying.
            if (m_target == deer) {
                deer.setLife(m_life);
                delete();
                playImpact();
            }
        } else if (obj instanceof ShotObject) {

        } else if (obj instanceof WorkerObject) {

        }
    }

    private void delete() {
        m_delete = true;
        m_body.setLinearVelocity(0, 0);
    }

    protected abstract void playImpact();
}
