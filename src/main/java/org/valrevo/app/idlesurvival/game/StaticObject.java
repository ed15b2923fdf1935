/*
 * Builds the static physics body for one piece of map scenery or resource, chosen by object type
 * and, for some types, by a numbered variant. Most types create their body directly from an atlas
 * region. Common-shape types instead take a centre, an optional base fixture and extra fixtures
 * from per-type geometry, then add coloured point lights through the map callback. Some types then
 * get collision filters on their first fixture. Finally, a saved state string of numbered
 * key=value records is passed one record at a time to the overridable loadParam.
 */
package org.valrevo.app.idlesurvival.game;

import box2dLight.PointLight;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.utils.Utils;

public class StaticObject extends BaseObject {
    /**
     * Holds the point lights that initLight gets back from the map callback. Lights the callback
     * returns as null are not stored.
     */
    protected final LinkedList<PointLight> m_light;
    protected final Const.Geometry m_geom;
    /**
     * This is the geometry's plain list of triples. Entry 0 is the body shape for Mine and the
     * non-drum BuildingOffer, so those types need geometry registered.
     */
    protected final ArrayList<Vector3> m_gDepr;

    public StaticObject(int idMap, Const.ObjType type, String state, World world, Vector2 pos, Ground ground, int teamId, int variant,
                        MapCallback callback) {
        super(idMap, type, world, ground, teamId);

        m_mapCallback = callback;
        m_light = new LinkedList<>();

        // Geometry is looked up by object type and may be null. The common-shape path and the
        // direct uses of m_gDepr read it without a null check.
        m_geom = Customization.getGeometries().get(type);
        if (m_geom != null)
            m_gDepr = m_geom.m_commonTriple;
        else
            m_gDepr = null;

        // When a type sets this flag, it leaves body creation to the shared geometry-based block
        // after the switch, using texClipName as the region or clip name.
        boolean m_commonShape = false;

        String texClipName = null;
        switch (type) {
            case FishingPlace:
                createBody(pos, new Vector2(0.5f, 0.5f), 7, BodyDef.BodyType.StaticBody, Customization.getAtlas("static_game").findRegion("fishing_place"));
                break;
            case TargetPlace:
                createBody(pos, new Vector2(0.5f, 0.5f), 8, BodyDef.BodyType.StaticBody, Customization.getAtlas("static_game").findRegion("fishing_place"), true);
                break;
            case FishingPlaceVisual1:
                m_commonShape = true;
                texClipName = "water1";
                break;
            case FishingPlaceVisual2:
                m_commonShape = true;
                texClipName = "water2";
                break;
            case Stone:
                // Only variants 1 to 25 are accepted, and the variant is appended to the region
                // name. For example, variant 7 loads "stone7", and any other value throws
                // IllegalStateException.
                switch (variant) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        createBody(pos, new Vector2(0.5f, 0.51f), 0.7f, BodyDef.BodyType.StaticBody,
                                Customization.getAtlas().findRegion("stone" + variant));
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + variant);
                }
                break;
            case Bones:
                // Unlike Stone, Cactus and OrePlace, the variant is appended to "bones" without a
                // range check.
                createBody(pos, new Vector2(0.5f, 0.5f), 0.5f, BodyDef.BodyType.StaticBody,
                        Customization.getAtlas().findRegion("bones" + variant));
                break;
            case Mine:
                // With default resolution 1, the mine goes through the common-shape path.
                // Otherwise geometry entry 0 forms the body, entry 1 is added with the two flags
                // true and false, and each later entry is added with the single-argument fixture
                // call.
                if (Customization.getDefaultRes() == 1) {
                    m_textureShadow = Customization.getAtlas().findRegion("mine_shadow");
                    m_commonShape = true;
                    texClipName = "mine2";
                } else {
                    createBody(pos, m_gDepr.get(0), BodyDef.BodyType.StaticBody, Customization.getAtlas().findRegion("mine2"));
                    m_textureShadow = Customization.getAtlas().findRegion("mine_shadow");
                    createFixtureDef(m_gDepr.get(1), true, false);
                    for (int i = 2; i < m_gDepr.size(); i++)
                        createFixtureDef(m_gDepr.get(i));
                }
                break;
            case Decor:
                createBody(pos, new Vector2(0.5f, 1f), 0.1f, BodyDef.BodyType.StaticBody, Customization.getAtlas().findRegion("decor" + variant), true);
                break;
            case HouseTree1:
                m_commonShape = true;
                texClipName = "build_house4_tree1";
                break;
            case HouseTree2:
                m_commonShape = true;
                texClipName = "build_house4_tree2";
                break;
            case Mammoth:
                m_commonShape = true;
                texClipName = "wool_mammoth";
                m_textureShadow = Customization.getAtlas().findRegion("fence_mammoth0");
                break;
            case Cart:
                m_commonShape = true;
                texClipName = "cart";
                m_textureShadow = Customization.getAtlas().findRegion("cart_floor");
                break;
            case Bridge:
                m_commonShape = true;
                texClipName = "bridge";
                break;
            case Target:
                createBody(pos, new Vector2(0.5f, 0.5f), 0.19f, BodyDef.BodyType.StaticBody, Customization.getAtlas("static_game").findRegion("cargo"));
                break;
            case Cactus:
                // Only variants 1 to 4 are accepted. The same variant also picks the matching
                // shadow region, for example "cactus3" with "shadow_cactus3".
                switch (variant) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        createBody(pos, new Vector2(0.5f, 0.27f), 0.5f, BodyDef.BodyType.StaticBody,
                                Customization.getAtlas().findRegion("cactus" + variant));
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + variant);
                }
                m_textureShadow = Customization.getAtlas().findRegion("shadow_cactus" + variant);
                break;
            case OrePlace:
                // Only ore variants 1 and 2 are accepted. Anything else throws
                // IllegalStateException.
                switch (variant) {
                    case 1:
                    case 2:
                        createBody(pos, new Vector2(0.5f, 0.51f), 0.7f, BodyDef.BodyType.StaticBody,
                                Customization.getAtlas().findRegion("stone_ore" + variant));
                        break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + variant);
                }
                break;
            case GoldPlace:
                // Variant 0 reuses the fishing_place region with size 10. Any other variant loads
                // "gold_place" plus that number.
                if (variant == 0) {
                    createBody(pos, new Vector2(0.5f, 0.5f), 10, BodyDef.BodyType.StaticBody, Customization.getAtlas("static_game").findRegion("fishing_place"));
                } else {
                    createBody(pos, new Vector2(0.5f, 0.5f), 0.5f, BodyDef.BodyType.StaticBody, Customization.getAtlas().findRegion("gold_place" + variant));
                }
                break;
            case BuildingOffer:
                // At location 4, the offer is built by clip name rather than from an atlas region.
                // Its anchor is the geometry's "c" x and y shifted by 0.5, and its z is passed as
                // the third value, at half skeleton transparency.
                if (Customization.getCurLocation() == 4) {
                    Vector3 center = m_geom.getCommonType3("c");
                    createBody("build_drum", pos, new Vector2(center.x + 0.5f, center.y + 0.5f), center.z,
                            BodyDef.BodyType.StaticBody, true);
                    m_transparencySk = 0.5f;
                    texClipName = "build_drum";
                } else
                    createBody(pos, m_gDepr.get(0), BodyDef.BodyType.StaticBody, Customization.getAtlas().findRegions("build_building").get(0), true);
                break;
        }

        // The geometry's "c" triple supplies the centre for both body variants. Geometry must
        // exist for the type here, since m_geom is used without a null check.
        if (m_commonShape) {
            TextureAtlas.AtlasRegion texPart = Customization.getAtlas(null).findRegion(texClipName);
            Vector3 center = m_geom.getCommonType3("c");
            // If the region is missing from the atlas, the body is created from the clip name
            // alone.
            if (texPart == null)
                createBody(texClipName, pos, center, BodyDef.BodyType.StaticBody);
            else
                createBody(pos, center, BodyDef.BodyType.StaticBody, texPart);

            Vector3 base = m_geom.getCommonType3("base");
            // The base fixture is optional. Fixture index 1 is set only when it was added.
            if (base != null) {
                createFixtureDef(base, false, false);
                setFixtureIndex(1);
            }

            // Every common triple becomes its own fixture, added with the flags false and true,
            // unlike the base fixture, which gets false and false.
            for (int i = 0; i < m_geom.getCommon3().size(); i++)
                createFixtureDef(m_geom.getCommon3().get(i), false, true);

            // Lights exist only for common-shape objects, and variant selects which light entries
            // apply.
            initLight(variant);
        }

        // Only the body's first fixture is filtered. Category 0x04 with mask ~0x08 collides with
        // everything except category 0x08, so these obstacles never touch Decor or TargetPlace
        // fixtures.
        if (type == Const.ObjType.Cactus || type == Const.ObjType.Bones || type == Const.ObjType.Stone || type == Const.ObjType.OrePlace) {
            Filter filter = new Filter();
            filter.categoryBits = 0x04;
            filter.maskBits = ~0x08;
            m_body.getFixtureList().get(0).setFilterData(filter);
        } else if (type == Const.ObjType.Decor || type == Const.ObjType.TargetPlace) {
            Filter filter = new Filter();
            filter.categoryBits = 0x08;
            filter.maskBits = 0;
            m_body.getFixtureList().get(0).setFilterData(filter);
        }

        // loadState runs inside this constructor. A subclass override of loadParam therefore runs
        // before that subclass's own field initializers.
        loadState(state);
    }

    /**
     * Light keys have the form "light/<colour>/<variant>", e.g. "light/ff8800/2". Only keys whose
     * third part equals variant are used. Without a callback or geometry, no lights are created.
     */
    protected void initLight(int variant) {
        if (m_mapCallback == null || m_geom == null)
            return;

        Iterator<HashMap.Entry<String, ArrayList<Vector3>>> itlight = m_geom.m_mapCommonTriple.entrySet().iterator();
        while (itlight.hasNext()) {
            Map.Entry<String, ArrayList<Vector3>> entry = itlight.next();
            String fixture = entry.getKey();
            // Only keys starting with "light" are considered. Other geometry entries are skipped.
            if (!fixture.startsWith("light"))
                continue;

            String[] fparts = fixture.split("/");
            // Keys with fewer than three slash-separated parts are ignored.
            if (fparts.length >= 3) {
                int k = Utils.parseInt(fparts[2]);
                if (variant != k)
                    continue;
                String sCol = fparts[1];

                ArrayList<Vector3> vec3 = entry.getValue();
                for (Vector3 v : vec3) {
                    Vector2 pos = m_body.getPosition();
                    // Each light sits at the body position plus the triple's x and y scaled by
                    // m_size, shifted by how far m_offsetPos is from 0.5. For example, with m_size
                    // (2,4), m_offsetPos (0.5,0) and v (0.25,0.5), the offset is (0.5,2) minus
                    // (0,-2), giving (0.5,4).
                    pos.add((new Vector2(v.x, v.y)).scl(m_size).sub((m_offsetPos.x - 0.5f) * m_size.x, (m_offsetPos.y - 0.5f) * m_size.y));
                    // The radius is twice the body width times the triple's z. For example, width
                    // 2 and z 0.3 give 1.2. The colour string is parsed by Color.valueOf.
                    PointLight l = m_mapCallback.addLight(pos, m_size.x * v.z * 2, 5, Color.valueOf(sCol));
                    if (l != null)
                        m_light.add(l);
                }
            }
        }
    }

    /**
     * The shorter constructors default teamId and variant to -1 and the callback to null. Without a
     * callback, initLight creates no lights.
     */
    public StaticObject(int idMap, Const.ObjType type, String state, World world, Vector2 pos, Ground ground, int teamId, int variant) {
        this(idMap, type, state, world, pos, ground, teamId, variant, null);
    }
    public StaticObject(int idMap, Const.ObjType type, World world, Vector2 pos, Ground ground) {
        this(idMap, type, null, world, pos, ground, -1, -1, null);
    }
    public StaticObject(int idMap, Const.ObjType type, World world, Vector2 pos, Ground ground, int variant) {
        this(idMap, type, null, world, pos, ground, -1, variant, null);
    }
    public StaticObject(int idMap, Const.ObjType type, String state, World world, Vector2 pos, Ground ground, MapCallback callback) {
        this(idMap, type, state, world, pos, ground, -1, -1, callback);
    }

    protected boolean loadState(String state) {
        // A null state counts as a successful load with nothing to apply.
        if (state == null)
            return true;

        boolean change = false;
        // Records are split on "#" and then on "=". Records without exactly two parts are skipped,
        // and a non-integer key stops the whole load. For example, "3=on#x=1#5=2" applies record
        // 3, then returns at "x" without reading record 5.
        String[] records = state.split("#");
        for (String rec : records) {
            String[] str = rec.split("=");
            if (str.length == 2) {
                int indexData;
                try {
                    indexData = Integer.parseInt(str[0]);
                } catch (NumberFormatException e) {
                    return change;
                }
                // Results are OR-ed, so the method returns true if any applied record reported a
                // change.
                change |= loadParam(indexData, str[1]);
            }
        }

        return change;
    }

    protected boolean loadParam(int nm, String value) {
        // Subclasses override this hook to apply one state record. The base version applies
        // nothing yet reports true, so every well-formed record makes loadState return true.
        return true;
    }

    public void setIner(int iner) {
    }
}
