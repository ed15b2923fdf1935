/*
 * Draws a craft or upgrade button whose background, caption and cost row depend on a state type,
 * the player's resource amounts and lock flags. Callers push state through setContent,
 * setResource, lock and changeLevel. Each of these sets dirty bits in m_flagUpdType and calls
 * updateView. updateView re-checks affordability with checkResCount and rebuilds the layout with
 * createContent only when the bits ask for it, then clears them. checkResCount can raise the bits
 * to a full rebuild, so it runs before the rebuild test in the same pass. An ability button and a
 * "get more" button sit in a Stack layered over the main content and are added or removed only
 * when the state changes.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.HashMap;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextButton;

public class UiUpdateButton extends UiButton {

    /**
     * Holds either the action word or the status text; in text-only layouts it is the whole
     * content, otherwise it follows the cost icons.
     */
    private final UiLabel m_label;

    /**
     * Picked by the caller through setContent; updateView uses it to choose caption and
     * background, and only Craft and Update check resources or can count as active.
     */
    enum Type {
        Locked,
        LockedSpec,
        Required,
        Craft,
        Update,
        Full,
    }

    /**
     * Background choice for createContent; each value maps to a normal and a pressed region in the
     * "static_ui" atlas.
     */
    enum TypeBg {
        Lock,
        Lock2,
        Green,
        Orange,
        Blue,
    }

    /**
     * Last layout built by createContent, compared there to skip identical rebuilds; changeLevel
     * sets m_bg to null to force one.
     */
    private TypeBg m_bg;
    private boolean m_onlyText;

    private UiButton m_butAbility;
    private UiButton m_butGetMore;
    /**
     * m_getMore is true when a resource blocks Craft or Update but the cost fits within capacity;
     * m_getMoreLast remembers the value the get-more table was last built for, so that table is
     * touched only on a change.
     */
    private boolean m_getMore = false;
    private boolean m_getMoreLast = false;

    public UiUpdateButton() {
        // The starting lock regions match the initial Locked type until createContent swaps the
        // drawables.
        super("ui_button_lock", "ui_button_lock_pressed", "static_ui", true);

        Color actvieColor = Const.textTitleColor;

        m_imageWood = new Image();
        m_imageWood.setScaling(Scaling.fit);
        m_labelWood = new UiLabel("", actvieColor);

        m_imageGold = new Image();
        m_imageGold.setScaling(Scaling.fit);
        m_labelGold = new UiLabel("", actvieColor);

        m_imageCustom = new Image();
        m_imageCustom.setScaling(Scaling.fit);
        m_labelCustom = new UiLabel("", actvieColor);

        // The three arrays share index order gold, wood, custom and hold the same Resource objects
        // as the fields, so count changes made through m_firstRes and the others show up in loops
        // over m_res; Java runs the field initializers right after super(), so these fields
        // already exist here.
        m_res = new Const.Resource[] {m_firstRes, m_secondRes, m_customRes};
        m_icons = new Image[] {m_imageGold, m_imageWood, m_imageCustom};
        m_labels = new UiLabel[] {m_labelGold, m_labelWood, m_labelCustom};

        m_label = new UiLabel("", actvieColor);
        m_label.setWrap(false, 0.4f);

        m_tableAbility = new Table();
        m_tableGetMore = new Table();

        init(0, Customization.getAtlas("static_ui").findRegion("ui_button_upgrade_small").getRegionHeight() * 0.5f, 2);
    }

    public Type getType() {
        return m_type;
    }

    /**
     * True only when the button is not locked, the state is Craft or Update, and checkResCount
     * found no blocking resource; m_lockRes starts with Wood, so this is false until the first
     * check.
     */
    public boolean active() {
        return !m_lock && (m_type == Type.Craft || m_type == Type.Update) && m_lockRes.fst == null;
    }

    public Utils.Pair<Const.ObjType, Boolean> getLockRes() {
        return m_lockRes;
    }
    public boolean getMore() {
        return m_getMore;
    }
    public boolean isSpecLock() {
        return m_type == Type.LockedSpec;
    }

    /**
     * Returns -1 for a resource never given to setResource, or cleared by resetResource;
     * checkResCount treats that as unknown.
     */
    private int getResCurrent(Const.ObjType type) {
        Utils.Pair<Integer, Integer> p = m_currenRes.get(type);
        if(p == null) {
            return -1;
        }

        return p.fst;
    }

    private int getResCapacity(Const.ObjType type) {
        Utils.Pair<Integer, Integer> p = m_currenRes.get(type);
        if(p == null) {
            return -1;
        }

        return p.snd;
    }

    /**
     * Marks every bit but does not redraw; the next setContent sees nonzero flags and calls
     * updateView.
     */
    public void resetResource() {
        m_currenRes.clear();
        m_flagUpdType = 0xFF;
    }

    /**
     * Clearing m_bg defeats createContent's same-layout early return, so backgrounds and rows are
     * rebuilt even when the state is unchanged.
     */
    public void changeLevel() {
        m_flagUpdType = 0xFF;
        m_bg = null;
        updateView();
    }

    /**
     * Keeps a (current, capacity) pair per resource. Identical values return early with no redraw;
     * otherwise only bit 0x1 is set, and checkResCount raises it to a full rebuild when a lock
     * appears, changes or persists.
     */
    public void setResource(int count, int capacity, Const.ObjType resource) {
        Utils.Pair<Integer, Integer> p = m_currenRes.get(resource);

        if(p == null) {
            m_currenRes.put(resource, new Utils.Pair<Integer, Integer>(count, capacity));
        } else {
            // The Integer fields are unboxed against the int arguments, so values are compared,
            // not references.
            if(p.fst == count && p.snd == capacity) {
                return;
            }
            p.fst = count;
            p.snd = capacity;
        }

        m_flagUpdType |= 1;

        updateView();
    }

    /**
     * A change of type or of any cost marks all bits, and a text change marks 0x2; updateView then
     * runs if any bit is set, including bits left by resetResource. Note wood fills the second
     * slot and gold the first.
     */
    public void setContent(Type type, String text, int wood, int gold, Const.Resource customRes) {
        if(m_type != type) {
            m_type = type;
            m_flagUpdType |= 0xFF;
        }

        if(!m_text.equals(text)) {
            m_text = text;
            m_flagUpdType |= 0x2;
        }


        // The field objects are updated in place rather than replaced, so m_res keeps pointing at
        // them.
        if(m_secondRes.count != wood || m_firstRes.count != gold || !m_customRes.equals(customRes)) {
            m_firstRes.count = gold;
            m_secondRes.count = wood;
            m_customRes.set(customRes);

            m_flagUpdType |= 0xFF;
        }

        if(m_flagUpdType != 0) {
            updateView();
        }
    }

    /**
     * m_lock forces the Lock background for Craft and Update; m_current selects the in-progress
     * wording and, while locked, the text-only layout.
     */
    public void lock(boolean lock, boolean current) {
        if(m_lock != lock || m_current != current) {
            m_lock = lock;
            m_current = current;
            m_flagUpdType |= 0xFF;

            updateView();
        }
    }

    /**
     * Returns null when Const gives no icon name for the resource.
     */
    private TextureAtlas.AtlasRegion getResIcon(final Const.ObjType resource) {
        String name = Const.resToIcon(resource, true);
        if(name == null) {
            return null;
        }

        return Customization.getAtlas("static_ui").findRegion(name);
    }

    /**
     * Returns at once if the background and text-only choice match the last build. Otherwise it
     * swaps both background drawables and rebuilds m_tableContent from scratch.
     */
    private void createContent(TypeBg bg, boolean onlyText) {
        if(m_bg == bg && m_onlyText == onlyText) {
            return;
        }
        m_bg = bg;
        m_onlyText = onlyText;

        String regGreen = null;
        String regGreenDown = null;
        switch (bg) {
            case Lock:
                regGreen = "ui_button_lock";
                regGreenDown = "ui_button_lock_pressed";
                break;
            case Lock2:
                regGreen = "ui_button_lock2";
                regGreenDown = "ui_button_lock2_pressed";
                break;
            case Orange:
                regGreen = "ui_button_upgrade";
                regGreenDown = "ui_button_upgrade_pressed";
                break;
            case Blue:
                regGreen = "ui_button_upgrade_blue";
                regGreenDown = "ui_button_upgrade_blue_pressed";
                break;
            case Green:
                regGreen = "ui_button_craft";
                regGreenDown = "ui_button_craft_pressed";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + bg);
        }

        m_imageBg.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(regGreen)));
        m_imageBgDown.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(regGreenDown)));
        m_tableContent.clearChildren();

        Table table1 = new Table();
        Table table2 = new Table();

        // The Stack layers the main row with the ability and get-more tables so those buttons
        // overlay the same area; the two tables are fields, so their buttons survive each rebuild.
        Stack table = new Stack();
        table.add(table2);
        table.add(m_tableAbility);
        table.add(m_tableGetMore);

        m_tableContent.add(table).grow();
        // The content row takes the top 79% of the background height.
        table2.add(table1).grow().top().height(Value.percentHeight(0.79f, getImageBg()));


        // Only the text-only layout reads this; Lock2 gets a narrower label.
        float width = 0.9f;
        if(bg == TypeBg.Lock2) {
            width = 0.7f;
        }

        if(onlyText) {
            m_label.setAlignment(Align.center);
            m_label.setFontAutoSize(true);

            table1.add(m_label).height(Value.percentHeight(0.55f, getImageBg())).padBottom(Value.percentHeight(0.18f, getImageBg())).width(Value.percentWidth(width, getImageBg()));
            return;
        }

        // t counts resources with a positive cost, and the spacing shrinks as more are shown: one
        // gives 0.025, two 0.02 and three 0.015 of the background width.
        int t = 0;
        for(Const.Resource r : m_res) {
            if(r.count > 0) {
                t++;
            }
        }

        float margin = 0.03f - t * 0.005f;

        // Each resource with a positive cost adds its icon (height capped at 55%), a half-margin
        // spacer, its amount label and a full-margin spacer; zero-cost resources are left out.
        for(int i = 0; i < m_res.length; i++) {
            if(m_res[i].count > 0) {
                m_icons[i].setDrawable(new TextureRegionDrawable(getResIcon(m_res[i].type)));
                Vector2 sizeIcon = Utils.sizeRate(m_icons[i], getImageBg());
                table1.add(m_icons[i]).width(Value.percentWidth(sizeIcon.x, getImageBg())).height(Value.percentHeight(Math.min(0.55f, sizeIcon.y), getImageBg())).padBottom(Value.percentHeight(0.18f, getImageBg()));
                table1.add().width(Value.percentWidth(margin * 0.5f, getImageBg()));
                table1.add(m_labels[i]).height(Value.percentHeight(0.55f, getImageBg())).padBottom(Value.percentHeight(0.18f, getImageBg()));
                table1.add().width(Value.percentWidth(margin, getImageBg()));
            }
        }

        table1.add().width(Value.percentWidth(margin, getImageBg()));

        m_label.setAlignment(Align.left);
        m_label.setFontAutoSize(false);

        table1.add(m_label).height(Value.percentHeight(0.55f, getImageBg())).padBottom(Value.percentHeight(0.18f, getImageBg()));
    }

    private void checkResCount() {
        int currentGold = getResCurrent(m_firstRes.type);
        int currentWood = getResCurrent(m_secondRes.type);
        int currentCustom = getResCurrent(m_customRes.type);

        boolean lockGold    = m_firstRes.count  > currentGold;
        boolean lockWood    = m_secondRes.count > currentWood;
        boolean lockCustom  = m_customRes.count > currentCustom;

        // When BuildProgressLock is off, the cost is compared with capacity instead of the current
        // amount, so a cost locks only if it exceeds capacity.
        if(!Const.BuildProgressLock) {
            lockGold = m_firstRes.count > getResCapacity(m_firstRes.type);
            lockWood = m_secondRes.count > getResCapacity(m_secondRes.type);
            lockCustom = m_customRes.count > getResCapacity(m_customRes.type);
        }

        // An unknown current amount (-1) disables the gold and wood locks. Custom is gated instead
        // on a positive cost, so an unknown custom amount with cost 5 still locks, since 5 > -1.
        lockGold = lockGold && currentGold >= 0;
        lockWood = lockWood && currentWood >= 0;
        lockCustom = lockCustom && m_customRes.count > 0;

        Const.ObjType lastLock = m_lockRes.fst;

        m_lockRes.fst = null;

        // snd records whether the cost exceeds capacity. Custom, gold and wood are tried in that
        // order, and a later one replaces the current lock only while the current lock's snd is
        // false. Example: custom short but within capacity, gold over capacity: gold wins and wood
        // can no longer replace it.
        if(lockCustom) {
            m_lockRes.fst = m_customRes.type;
            m_lockRes.snd = m_customRes.count > getResCapacity(m_customRes.type);
        }

        if(lockGold && (m_lockRes.fst==null || !m_lockRes.snd)) {
            m_lockRes.fst = Const.ObjType.Gold;
            m_lockRes.snd = m_firstRes.count > getResCapacity(m_firstRes.type);
        }

        if(lockWood && (m_lockRes.fst==null || !m_lockRes.snd)) {
            m_lockRes.fst = Const.ObjType.Wood;
            m_lockRes.snd = m_secondRes.count > getResCapacity(m_secondRes.type);
        }

        m_labelWood.setColorStyle(lockWood ? Const.textColorRedLight : Const.textTitleColor);
        m_labelGold.setColorStyle(lockGold ? Const.textColorRedLight : Const.textTitleColor);
        m_labelCustom.setColorStyle(lockCustom ? Const.textColorRedLight : Const.textTitleColor);

        // Gold and wood labels show the cost only; custom shows "current/cost" once its current
        // amount is known.
        m_labelGold.setText(m_firstRes.count);
        m_labelWood.setText(m_secondRes.count);
        if(currentCustom < 0) {
            m_labelCustom.setText(m_customRes.count);
        } else {
            m_labelCustom.setText(currentCustom + "/" + m_customRes.count);
        }

        // With two or three resources in the row, longer label texts get narrower wrap widths,
        // clamped to 0.2–0.4. Example: with three resources and "12/150" (6 chars), 0.71 − 0.42 =
        // 0.29; with two resources and "1500", 0.61 − 0.16 = 0.45, clamped to 0.4.
        int c = 0;
        for (Const.Resource r : m_res) {
            if (r.count > 0) {
                c++;
            }
        }

        for(UiLabel l : m_labels) {
            float width = 0.4f;
            if(c >= 3) {
                width = Math.max(0.2f, Math.min(0.4f, 0.71f - l.getText().length() * 0.07f));
            } else if(c >= 2) {
                width = Math.max(0.2f, Math.min(0.4f, 0.61f - l.getText().length() * 0.04f));
            }

            l.setWrap(false, width);
        }

        // A lock that is present or has changed sets all bits, including 0x4, so the updateView
        // pass that called this also rebuilds the background and the get-more state.
        if(lastLock != m_lockRes.fst || m_lockRes.fst != null) {
            m_flagUpdType |= 0xFF;
        }
    }

    private final Const.Resource m_firstRes = new Const.Resource(Const.ObjType.Gold, 0);
    private final Const.Resource m_secondRes = new Const.Resource(Const.ObjType.Wood, 0);
    private final Const.Resource m_customRes = new Const.Resource();

    private Type m_type = Type.Locked;
    // Update flags: 0x1 re-check resources, 0x2 text changed, 0x4 rebuild content
    private int m_flagUpdType = 0xFF;

    /**
     * True while the ability button is not in m_tableAbility.
     */
    private boolean m_flagAddButAbility = true;

    private final Image m_imageWood;
    private final UiLabel m_labelWood;

    private final Image m_imageGold;
    private final UiLabel m_labelGold;

    private final Image m_imageCustom;
    private final UiLabel m_labelCustom;

    private final Const.Resource m_res[];
    private final Image[] m_icons;
    private final UiLabel[] m_labels;

    private boolean m_lock = false;
    /**
     * fst is the blocking resource or null, and snd tells whether its cost exceeds capacity.
     */
    private Utils.Pair<Const.ObjType, Boolean> m_lockRes = new Utils.Pair<Const.ObjType, Boolean>(Const.ObjType.Wood, true);
    private boolean m_current = false;

    /**
     * Per-resource (current, capacity) pairs filled by setResource.
     */
    private Map<Const.ObjType, Utils.Pair<Integer, Integer>> m_currenRes = new HashMap<Const.ObjType, Utils.Pair<Integer, Integer>>();

    private final Table m_tableAbility;
    private final Table m_tableGetMore;

    private String m_text = "";

    private void updateView() {
        switch (m_type) {
            case Craft: {
                if ((m_flagUpdType & 0x1) != 0) {
                    checkResCount();
                }

                // On a rebuild, m_getMore is reset and then recomputed from the lock state.
                if ((m_flagUpdType & 0x4) != 0) {
                    m_getMore = false;
                    m_label.setText((m_current ? TR.get(Customization.TRKey.StrCrafting) : TR.get(Customization.TRKey.StrCraft)));

                    if(m_lock) {
                        createContent(TypeBg.Lock, m_current);
                    } else {
                        // When a resource blocks, the Lock background keeps the cost row, and
                        // get-more is offered only when the cost fits within capacity.
                        if (m_lockRes.fst != null) {
                            if (!m_lockRes.snd) {
                                m_getMore = true;
                                createContent(TypeBg.Lock, false);
                            } else {
                                createContent(TypeBg.Lock, false);
                            }
                        } else {
                            createContent(TypeBg.Green, false);
                        }
                    }
                }
            } break;

            case Update:
            {
                if ((m_flagUpdType & 0x1) != 0) {
                    checkResCount();
                }

                if ((m_flagUpdType & 0x4) != 0) {
                    m_getMore = false;
                    m_label.setText((m_current ? TR.get(Customization.TRKey.StrUpgrading) : TR.get(Customization.TRKey.StrUpgrade)));


                    if(m_lock) {
                        createContent(TypeBg.Lock, m_current);
                    } else {
                        if (m_lockRes.fst != null) {
                            if (!m_lockRes.snd) {
                                m_getMore = true;
                            }
                            createContent(TypeBg.Lock, false);
                        } else {
                            createContent(TypeBg.Orange, false);
                        }
                    }
                }
            } break;

            // For the text states the caption is refreshed on every call whatever the bits, so a
            // 0x2-only text change still shows; get-more is always off.
            case Required:
            {
                m_getMore = false;
                m_label.setText(TR.get(Customization.TRKey.StrRequired) + m_text);

                if ((m_flagUpdType & 0x4) != 0) {
                    createContent(TypeBg.Lock2, true);
                }
            } break;

            case Locked:
            {
                m_getMore = false;
                m_label.setText(TR.get(Customization.TRKey.StrCraft) + m_text);

                if ((m_flagUpdType & 0x4) != 0) {
                    createContent(TypeBg.Lock2, true);
                }
            } break;

            case LockedSpec:
            {
                m_getMore = false;
                m_label.setText(TR.get(Customization.TRKey.StrUpgrade) + m_text);

                if ((m_flagUpdType & 0x4) != 0) {
                    // The ability button is created once and added to its table only once, until
                    // the state leaves LockedSpec.
                    if (m_butAbility == null) {
                        m_butAbility = new UiTextButton(TR.get(Customization.TRKey.StrUpgrade), "ui_button_upgrade_small", "ui_button_upgrade_small_pressed", "static_ui", Const.textTitleColor, 0.6f);
                    }

                    if(m_flagAddButAbility) {
                        m_flagAddButAbility = false;
                        Vector2 size = Utils.sizeRate(m_butAbility.getImageBg(), getImageBg());
                        m_tableAbility.add(m_butAbility).grow().right().bottom().height(Value.percentHeight(size.y, getImageBg())).width(Value.percentWidth(size.x, getImageBg())).padRight(Value.percentWidth(0.07f, getImageBg()));
                    }

                    createContent(TypeBg.Lock, true);
                }
            } break;

            case Full:
            {
                m_getMore = false;
                m_label.setText(TR.get(Customization.TRKey.StrMaxLevel));

                if ((m_flagUpdType & 0x4) != 0) {
                    createContent(TypeBg.Lock, true);
                }
            } break;

            default:
                throw new IllegalStateException("Unexpected value: " + m_type);
        }

        // Leaving LockedSpec removes the ability button and re-arms the flag, so the button is
        // added again on return.
        if(m_type != Type.LockedSpec && !m_flagAddButAbility) {
            m_flagAddButAbility = true;
            m_tableAbility.clearChildren();
        }

        // The get-more button is added or removed only on a transition, which avoids adding it
        // twice; it is created on first need.
        if(m_getMoreLast != m_getMore) {
            m_getMoreLast = m_getMore;
            if(m_getMore) {
                if (m_butGetMore == null) {
                    m_butGetMore = new UiTextButton(TR.get(Customization.TRKey.StrGetMore), "ui_button_next_locaton", "ui_button_next_locaton_pressed", "static_ui", Const.textTitleColor, 0.18f, Align.bottom, 0.6f, true);
                }

                Vector2 size = Utils.sizeRate(m_butGetMore.getImageBg(), getImageBg());
                m_tableGetMore.add(m_butGetMore).grow().right().bottom().height(Value.percentHeight(size.y, getImageBg())).width(Value.percentWidth(size.x, getImageBg())).padRight(Value.percentWidth(0.07f, getImageBg()));
            } else {
                m_tableGetMore.clearChildren();
            }
        }

        // From here on, later calls do nothing until new dirty bits are set.
        m_flagUpdType = 0;
    }

    /**
     * Applies the pressed tint to the caption and all three amount labels.
     */
    @Override
    protected void setPressedColor(Color color) {
        m_label.setColor(color);
        m_labelWood.setColor(color);
        m_labelGold.setColor(color);
        m_labelCustom.setColor(color);
    }

    /**
     * Maps each of five resource types to an object type and returns null for any other.
     */
    public static Const.ObjType resToStorage(Const.ObjType type) {
        switch (type) {
            case Wood:
                return Const.ObjType.WoodStorage;
            case Gold:
                return Const.ObjType.GoldStorage;
            case Ore:
                return Const.ObjType.OreStorage;
            case Metal:
                return Const.ObjType.Smelter;
            case Detail:
                return Const.ObjType.Forge;
            default:
                return null;
        }
    }
}
