/*
 * Abstract base for map objects that own one Box2D body and draw either a texture region or a
 * Spine skeleton at that body's position. The constructor maps the ObjType to a coarse Type, and a
 * subclass then calls one of the createBody overloads. Each overload ends in the private one,
 * which sets m_offsetPos and m_body and adds fixture 0; m_size must already be set by then. Extra
 * fixtures from createFixtureDef copy fixture 0's collision filter, and getTargetInfo, render and
 * toString all read m_body. destroy() only raises a flag, while dispose() removes the body from
 * the world; most other public methods are empty defaults for subclasses.
 */
package org.valrevo.app.idlesurvival.game;

import box2dLight.PointLight;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;

import org.valrevo.app.Customization;
import org.valrevo.app.Resources;
import org.valrevo.app.idlesurvival.game.Const.ObjType;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Utils.Pair;

public abstract class BaseObject {

    private final static String TAG = "BaseObject";

    /**
     * Chosen by the constructor from the ObjType; only Unit changes the collision filter set in
     * createBody.
     */
    public enum Type {
        Passive,
        Active,
        Unit,
        Shot
    }

    public enum OrderPosition {
        Background,
        Normal,
        Foreground
    }

    /**
     * Attached to every fixture this class creates: fixture 0 always gets flag false, and extra
     * fixtures carry their _activate argument.
     */
    public static class UserData {
        public UserData(BaseObject obj) {
            this.obj = obj;
            this.flag = false;
        }

        public UserData(BaseObject o, boolean f) {
            this.obj = o;
            this.flag = f;
        }

        BaseObject obj;
        boolean flag;
    }

    protected int m_playerId;
    /**
     * -1 means no team: enemyTeamId then never reports an enemy.
     */
    protected int m_teamId;
    /**
     * Fixture that getTargetInfo reports; an index past the end of the fixture list falls back to
     * fixture 0.
     */
    private int m_fixtureIndex = 0;
    /**
     * Reused to save and restore the batch colour around tinted draws instead of allocating a
     * Color each frame.
     */
    private final Color m_colorTmp = new Color();

    public static class TargetInfo {

        public TargetInfo(Vector2 _pos, float _radius) {
            pos = _pos;
            radius = _radius;
        }

        public TargetInfo(Vector2 _pos) {
            pos = _pos;
            radius = 0.0f;
        }

        public Vector2 pos;
        public float radius;
    }

    public final Type m_type;

    /**
     * m_delete is raised only by destroy(); m_deleteProcess is only initialised here and read by
     * isDeleteProcess.
     */
    protected boolean m_delete;
    protected boolean m_deleteProcess;

    /**
     * Nothing in this class changes this counter.
     */
    public static int playerIdGlobal = 1000;

    protected final Ground m_ground;
    protected final World m_world;

    /**
     * Both values are multiplied into alpha; m_transparencySk applies only to skeleton drawing,
     * m_transparency to textures and shadows as well.
     */
    protected float m_transparency;
    protected float m_transparencySk;
    protected TextureRegion m_textureRegion;
    protected TextureRegion m_textureShadow = null;
    public Body m_body;

    protected Skeleton m_skeleton;
    protected AnimationState m_animationState;
    /**
     * Draw size in world units, from the ground-scaled texture or the scaled skeleton bounds;
     * every circle radius here is derived from its x.
     */
    protected Vector2 m_size;
    /**
     * Only set by the skeleton createBody; shifts the skeleton origin by the scaled SkeletonData x
     * and y.
     */
    private Vector2 m_offset;
    /**
     * Tile offset as a fraction of m_size; (0.5, 0.5) centres the drawing on the body, because
     * each (m_offsetPos - 0.5) * m_size shift is then zero.
     */
    protected Vector2 m_offsetPos;
    public final ObjType m_objType;
    protected float m_angle;

    public interface MapCallback {
        PointLight addLight(Vector2 _pos, float distance, int rays, Color _col);
        void addShot(ShotObject place);
        BaseObject findObject(int id);
        BaseObject findObject(ObjType objType);
        Vector2 getCameraPos(Vector2 offset);
        void cameraSnake(float duration, float intensity);
        boolean getFood(int count);
    }
    public OrderPosition m_orderPosition;
    protected MapCallback m_mapCallback;
    protected boolean m_select;
    /**
     * Scales only the drawn size, not the body shape or the m_offsetPos shift; it defaults to (1,
     * 1).
     */
    protected Vector2 m_sizeRate;

    public BaseObject(int _id, ObjType _objType, World w, Ground g) {
        this(_id, _objType, w, g, -1);
    }

    public BaseObject(int _id, ObjType _objType, World w, Ground g, int _teamId) {
        super();
        m_teamId = _teamId;
        m_playerId = _id;
        m_delete = false;
        m_deleteProcess = false;
        m_ground = g;
        m_world = w;
        m_objType = _objType;
        // Worker becomes Unit, Shot becomes Shot, the listed building, resource and place types
        // become Active, and every other ObjType becomes Passive.
        switch (_objType) {
            case Worker: m_type = Type.Unit; break;
            case Tree:
            case Bush:
            case FishingPlace:
            case Deer:
            case Bonfire:
            case Wood:
            case Gold:
            case WoodStorage:
            case GoldStorage:
            case OreStorage:
            case OrePlace:
            case GoldPlace:
            case House:
            case Axe:
            case Workbench:
            case Tower:
            case Market:
            case Toilet:
            case Mine:
            case Farm:
            case HuntingLodge:
            case Smelter:
            case Kitchen:
            case Forge:
            case Sawmill:
            case Cart:
            case CartFinal:
            case Airdrop:
            case TargetPlace:
            case UniqueBuilding:
            case IntroDynamic:
                m_type = Type.Active; break;
            case Shot: m_type = Type.Shot; break;
            default:
                m_type = Type.Passive; break;
        }
        m_transparency = 1.0f;
        m_transparencySk = 1.0f;
        m_angle = 0.0f;
        m_orderPosition = OrderPosition.Normal;
        m_select = false;
        m_sizeRate = new Vector2(1.0f, 1.0f);
    }

    /**
     * Needs m_skeleton to exist, so it must follow the skeleton createBody.
     */
    protected void addEvent(String _name, float _time, Animation _anim) {
        addEvent(_name, _time, m_skeleton.getData(), _anim);
    }

    /**
     * Wraps the single name and time in a one-entry list because Utils.addEvent takes a list of
     * pairs.
     */
    protected void addEvent(String _name, float _time, SkeletonData _skeletonData, Animation _anim) {
        ArrayList<Pair<String, Float>> events = new ArrayList<>();
        events.add(new Pair<>(_name, _time));
        Utils.addEvent(events, _skeletonData, _anim);
    }

    public ObjType getType() {
        return m_objType;
    }

    protected void createBody(Vector2 _tile, float _factor, BodyDef.BodyType _type, TextureRegion texture, Vector2 _size) {
        createBody(_tile, _factor, _type, texture, _size, false);
    }

    /**
     * With a null texture the previous m_size is reused. The radius is m_size.x * _factor / 2,
     * e.g. 2 * 0.8 / 2 = 0.8, and _size is passed on as the body's world position.
     */
    protected void createBody(Vector2 _tile, float _factor, BodyDef.BodyType _type, TextureRegion texture, Vector2 _size, boolean sensor) {
        if (texture != null) {
            m_textureRegion = texture;
            m_size = m_ground.getScaledSize(texture);
        }
        CircleShape circleShape = new CircleShape();
        circleShape.setRadius(m_size.x * _factor * 0.5f);
        createBody(_tile, circleShape, _type, _size, 0.0f, sensor);
    }

    /**
     * Half-extents of 0.4 make the box 80% of m_size, and this body is always a sensor.
     */
    protected void createBody(Vector2 _tile, BodyDef.BodyType _type, TextureRegion texture, Vector2 _size, float angle) {
        if (texture != null) {
            m_textureRegion = texture;
            m_size = m_ground.getScaledSize(texture);
        }
        PolygonShape boxShape = new PolygonShape();
        boxShape.setAsBox(m_size.x * 0.4f, m_size.y * 0.4f);
        createBody(_tile, boxShape, _type, _size, angle, true);
    }

    /**
     * Assumes fixture 0 is the circle made by createBody and resizes it with the same radius
     * formula.
     */
    protected void resizeBody(float _factor) {
        m_body.getFixtureList().get(0).getShape().setRadius(m_size.x * _factor * 0.5f);
    }

    /**
     * Every createBody overload ends here; _tile becomes m_offsetPos and _size becomes the body
     * position.
     */
    private void createBody(Vector2 _tile, Shape _shape, BodyDef.BodyType _type, Vector2 _size, float _angle, boolean _sensor) {
        BodyDef bdef = new BodyDef();
        m_offsetPos = new Vector2(_tile.x, _tile.y);
        bdef.position.set(_size);
        bdef.angle = _angle;
        bdef.fixedRotation = true;
        bdef.active = true;
        bdef.bullet = false;
        bdef.allowSleep = true;
        bdef.gravityScale = 1.0f;
        bdef.linearDamping = 0.0f;
        bdef.angularDamping = 0.0f;
        bdef.type = _type;
        FixtureDef fdef = new FixtureDef();
        fdef.shape = _shape;
        fdef.friction = 0.01f;
        fdef.restitution = 0.8f;
        fdef.density = 50.75f;
        fdef.isSensor = _sensor;
        Filter filter = new Filter();
        // Unit fixtures take category 0x02 and collide with categories 0x01, 0x02 and 0x04; all
        // other objects take category 0x01 and keep the Filter's default mask.
        if (m_type == Type.Unit) {
            filter.categoryBits = 0x02;
            filter.maskBits = 0x001 | 0x002 | 0x004;
        } else {
            filter.categoryBits = 0x01;
        }
        m_body = m_world.createBody(bdef);
        if (m_body != null) {
            Fixture body = m_body.createFixture(fdef);
            body.setUserData(new UserData(this));
            body.setFilterData(filter);
        }
        // Box2D copies the shape into the fixture, so the native shape is freed once the fixture
        // exists.
        _shape.dispose();
    }

    /**
     * Keeps fixture 0, whose filter later fixtures copy, and keeps removing whatever sits at index
     * 1 until only it remains.
     */
    protected void removeAllFixtures() {
        while (m_body.getFixtureList().size > 1) {
            m_body.destroyFixture(m_body.getFixtureList().get(1));
        }
    }

    protected void createFixtureDef(Vector3 v3) {
        createFixtureDef(v3, false, true);
    }

    protected void createFixtureDef(Vector3 v3, boolean _sensor, boolean _activate) {
        createFixtureDef(v3.x, v3.y, v3.z, _sensor, _activate);
    }

    /**
     * Vertices are fractions of m_size and are changed in place, so passing the same array twice
     * scales it twice. For example, with m_size (2, 4) the vertex (1, 1) becomes (2, 4) - (1, 2) =
     * (1, 2); unlike the circle variant, no m_offsetPos shift is applied.
     */
    protected void createFixtureDef(Vector2[] _vertices, boolean _activate) {
        PolygonShape polyShape = new PolygonShape();
        for (Vector2 vec : _vertices) {
            vec.scl(m_size).add(-m_size.x * 0.5f, -m_size.y * 0.5f);
        }
        polyShape.set(_vertices);
        createFixtureDef(polyShape, false, _activate);
    }

    /**
     * The centre is (_x, _y) scaled by m_size minus the m_offsetPos shift. With m_size (2, 2) and
     * m_offsetPos (0.5, 0.5), the point (0.25, 0.75) becomes the local position (0.5, 1.5).
     */
    protected void createFixtureDef(float _x, float _y, float _factor, boolean _sensor, boolean _activate) {
        CircleShape circleShape = new CircleShape();
        circleShape.setRadius(m_size.x * _factor * 0.5f);
        circleShape.setPosition(new Vector2(_x, _y)
                .scl(m_size)
                .sub((m_offsetPos.x - 0.5f) * m_size.x, (m_offsetPos.y - 0.5f) * m_size.y));
        createFixtureDef(circleShape, _sensor, _activate);
    }

    /**
     * Needs fixture 0 to exist; copying its filter makes the extra fixture collide exactly like
     * the main one.
     */
    private void createFixtureDef(Shape _shape, boolean _sensor, boolean _activate) {
        FixtureDef fdef = new FixtureDef();
        fdef.shape = _shape;
        fdef.friction = 0.01f;
        fdef.restitution = 0.8f;
        fdef.density = 50.75f;
        fdef.isSensor = _sensor;
        Fixture body = m_body.createFixture(fdef);
        body.setFilterData(m_body.getFixtureList().get(0).getFilterData());
        body.setUserData(new UserData(this, _activate));
        _shape.dispose();
    }

    protected void createBody(Vector2 _tile, Vector3 v3, BodyDef.BodyType _type, TextureRegion _texture) {
        createBody(_tile, v3, _type, _texture,false);
    }

    /**
     * v3.x and v3.y become the tile offset after adding 0.5, and v3.z becomes the radius factor:
     * (0, 0, 0.8) gives offset (0.5, 0.5) and radius 0.4 * m_size.x.
     */
    protected void createBody(Vector2 _tile, Vector3 v3, BodyDef.BodyType _type, TextureRegion _texture, boolean sensor) {
        createBody(_tile, new Vector2(v3.x + 0.5f, v3.y + 0.5f), v3.z, _type, _texture, sensor);
    }

    protected void createBody(String _animBody, Vector2 _tile, Vector3 v3, BodyDef.BodyType _type) {
        createBody(_animBody, _tile, new Vector2(v3.x + 0.5f, v3.y + 0.5f), v3.z, _type);
    }

    protected void createBody(String _animBody, Vector2 _tile, Vector2 _tileOffset, float _factor, BodyDef.BodyType _type) {
        createBody(_animBody, _tile, _tileOffset, _factor, _type, false);
    }

    protected void createBody(String _animBody, Vector2 _tile, Vector2 _tileOffset, float _factor, BodyDef.BodyType _type, boolean sensor) {
        // Tile coordinates are centred on the world origin: tile (0.5, 0.5) maps to (0, 0), and
        // tile (1, 0.5) maps to (WorldWidth / 2, 0).
        Vector2 bodpos = new Vector2(Const.WorldWidth * (_tile.x - 0.5f), Const.WorldHeight * (_tile.y - 0.5f));
        Resources.AnimDescr ad = Customization.getAnimDescr().get(_animBody);
        SkeletonData sd = Customization.res().getSkeleton(ad.name);
        m_skeleton = new Skeleton(sd);
        // The skeleton scale is the ground's scaled size times 0.35; m_offset and m_size are the
        // skeleton data bounds at that scale.
        float s = m_ground.getScaledSize() * 0.35f;
        m_offset = new Vector2(sd.getX() * s,sd.getY() * s);
        m_size = new Vector2(sd.getWidth() * s, sd.getHeight() * s);
        m_skeleton.setScale(s, s);
        AnimationStateData asd = new AnimationStateData(sd);
        m_animationState = new AnimationState(asd);
        // A zero default mix makes animation changes switch instantly, without blending.
        m_animationState.getData().setDefaultMix(0.0f);
        CircleShape circleShape = new CircleShape();
        circleShape.setRadius(m_size.x * _factor * 0.5f);
        createBody(_tileOffset, circleShape, _type, bodpos, 0.0f, sensor);
    }

    protected void createBody(Vector2 _tile, Vector2 _tileOffset, float _factor, BodyDef.BodyType _type, TextureRegion _texture) {
        Vector2 bodpos = new Vector2(Const.WorldWidth * (_tile.x - 0.5f), Const.WorldHeight * (_tile.y - 0.5f));
        createBody(_tileOffset, _factor, _type, _texture, bodpos);
    }

    protected void createBody(Vector2 _tile, Vector2 _tileOffset, float _factor, BodyDef.BodyType _type, TextureRegion _texture, boolean sensor) {
        Vector2 bodpos = new Vector2(Const.WorldWidth * (_tile.x - 0.5f), Const.WorldHeight * (_tile.y - 0.5f));
        createBody(_tileOffset, _factor, _type, _texture, bodpos, sensor);
    }

    /**
     * Places the shadow exactly as the plain texture is placed in render. The batch alpha is
     * changed and restored only when m_transparency is below 1.
     */
    public void renderShadow(Batch batch, SkeletonRenderer _skRenderer) {
        if (m_textureShadow != null && m_body != null) {
            Vector2 pos = m_body.getPosition();
            if (m_transparency < 1.0f) {
                m_colorTmp.set(batch.getColor());
                batch.setColor(m_colorTmp.r, m_colorTmp.g, m_colorTmp.b, m_transparency);
            }
            float texSizeX = m_size.x * m_sizeRate.x;
            float texSizeY = m_size.y * m_sizeRate.y;
            batch.draw(m_textureShadow, pos.x - texSizeX * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x,
                    pos.y - texSizeY * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y, texSizeX, texSizeY);
            if (m_transparency < 1.0f) {
                batch.setColor(m_colorTmp);
            }
        }
    }

    public void renderNoLight(Batch batch, SkeletonRenderer _skRenderer) {
        
    }

    public void renderTop(Batch _batch) {

    }

    public void render(Batch batch, SkeletonRenderer _skRenderer, float _parentAlpha) {
        if (m_body != null) {
            Vector2 pos = m_body.getPosition();
            if (m_skeleton != null) {
                Color c = m_skeleton.getColor();
                // Selection drops red and green to 0.7 and keeps the current blue; when neither
                // selected nor transparent, the colour is reset to opaque white.
                float resTransp = m_transparency * m_transparencySk;
                if (resTransp < 1.0f || m_select) {
                    c.set(m_select ? 0.7f : 1.0f, m_select ? 0.7f : 1.0f, c.b, resTransp);
                } else {
                    c.set(1.0f, 1.0f, 1.0f, 1.0f);
                }
                // Body centre minus the skeleton origin, half the scaled size and the tile shift;
                // with m_size (2, 2), sizeRate 1 and m_offsetPos 0.5, x = pos.x - m_offset.x - 1.
                m_skeleton.setPosition(pos.x - m_offset.x - m_size.x * m_sizeRate.x * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x,
                        pos.y - m_offset.y - m_size.y * m_sizeRate.y * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y);
                // Poses must be applied and world transforms rebuilt before drawing, or the
                // skeleton would render its previous pose.
                m_animationState.apply(m_skeleton);
                m_skeleton.updateWorldTransform();
                _skRenderer.draw(batch, m_skeleton);
            } else {
                // The same condition guards the save and the restore, so the batch colour is put
                // back only when it was changed.
                if (m_transparency < 1.0f || m_select) {
                    m_colorTmp.set(batch.getColor());
                    batch.setColor(m_select ? 0.7f : m_colorTmp.r, m_select ? 0.7f : m_colorTmp.g, m_colorTmp.b, m_transparency);
                }
                float texSizeX = m_size.x * m_sizeRate.x;
                float texSizeY = m_size.y * m_sizeRate.y;
                // A non-zero m_angle rotates the texture, in degrees, around its centre, since the
                // origin is half the drawn size.
                if (m_angle != 0.0f) {
                    batch.draw(m_textureRegion, pos.x - texSizeX * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x,
                            pos.y - texSizeY * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y,
                            texSizeX * 0.5f, texSizeY * 0.5f, texSizeX, texSizeY, 1.0f, 1.0f, m_angle);
                } else {
                    batch.draw(m_textureRegion, pos.x - texSizeX * 0.5f - (m_offsetPos.x - 0.5f) * m_size.x,
                            pos.y - texSizeY * 0.5f - (m_offsetPos.y - 0.5f) * m_size.y, texSizeX, texSizeY);
                }
                if (m_transparency < 1.0f || m_select) {
                    batch.setColor(m_colorTmp);
                }
            }
        }
    }

    public void addBusy() {
    }

    public void remBusy() {
    }

    public boolean isBuildComplete() {
        return true;
    }

    /**
     * Returns the incoming count untouched with false.
     */
    public Pair<Integer, Boolean> putValue(int _finds, ObjType _obj, boolean rand, boolean atPlace) {
        return new Pair<>(_finds, false);
    }

    /**
     * Returns null.
     */
    public Pair<ObjType, Integer> getValue(int _count, ObjType _type, BaseObject _parent) {
        return null;
    }

    protected void setFixtureIndex(int _index) {
        m_fixtureIndex = _index;
    }

    public void removeTarget(BaseObject _target) {

    }

    /**
     * Writes into v2 the local offset of a sub-image of _size placed at fraction _pos, with y
     * measured from the top, using the same shifts as render. With m_size (2, 2), sizeRate 1,
     * m_offsetPos 0.5, _pos (0.5, 0.5) and _size (0.4, 0.4), v2 = (0.8 - 1, 0.8 - 1) = (-0.2,
     * -0.2).
     */
    protected void calcTexPos(Vector2 v2, Vector2 _pos, Vector2 _size) {
        v2.x = m_size.x * _pos.x - _size.x * 0.5f;
        v2.x -= m_size.x * m_sizeRate.x * 0.5f + (m_offsetPos.x - 0.5f) * m_size.x;
        v2.y = m_size.y * (1.0f - _pos.y) - _size.y * 0.5f;
        v2.y -= m_size.y * m_sizeRate.y * 0.5f + (m_offsetPos.y - 0.5f) * m_size.y;
    }

    public boolean isBusy(boolean _test) {
        return false;
    }

    public void healing(int _index) {

    }

    public boolean isFullHealth() {
        return true;
    }

    public void update(float delta, float angle) {

    }

    public void activateEffect(BaseObject _effector) {


    }

    /**
     * Only here is the body removed from the physics world; destroy() merely flags the object.
     */
    public void dispose() {
        if (m_body != null) {
            m_world.destroyBody(m_body);
        }
    }

    public void setSelect(boolean _select) {
        m_select = _select;
    }

    public boolean isSelect() {
        return m_select;
    }

    public void destroy() {
        m_delete = true;
    }

    public boolean isDelete() {
        return m_delete;
    }

    public boolean isDeleteProcess() {
        return m_deleteProcess;
    }

    /**
     * A team id of -1 is never an enemy: ids 1 and 2 give true, and -1 gives false. ownTeamId
     * still matches -1 against -1.
     */
    public boolean enemyTeamId(int _teamId) {
        if (m_teamId == -1) return false;
        return m_teamId != _teamId;
    }

    public boolean ownTeamId(int _teamId) {
        return m_teamId == _teamId;
    }

    public String saveState() {
        return "";
    }

    @Override
    public String toString() {
        String res = "id=" + m_playerId;
        res += " pos=";
        // Reverses the tile-to-world mapping used by createBody, so body position (0, 0) prints as
        // tile (0.5, 0.5).
        res += m_body.getPosition().scl(1.0f / Const.WorldWidth, 1.0f / Const.WorldHeight).add(0.5f, 0.5f).toString();
        return res;
    }

    /**
     * Radius comes from the chosen fixture's shape. For an extra circle fixture, its local centre
     * is added to the body position, so the target sits on that fixture.
     */
    public TargetInfo getTargetInfo() {
        TargetInfo ti = new TargetInfo(m_body.getPosition());
        Shape shape;
        Array<Fixture> l = m_body.getFixtureList();
        if (m_fixtureIndex >= l.size) {
            shape = m_body.getFixtureList().get(0).getShape();
        } else {
            shape = m_body.getFixtureList().get(m_fixtureIndex).getShape();
        }
        ti.radius = shape.getRadius();
        if (m_fixtureIndex > 0) {
            if (shape.getType() == Shape.Type.Circle) {
                ti.pos.add(((CircleShape)shape).getPosition());
            }
        }
        return ti;
    }
}
