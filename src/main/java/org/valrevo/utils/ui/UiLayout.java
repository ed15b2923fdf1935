/*
 * Loads a text layout description from ui_data/<name>.dat and turns it into a scene2d group whose
 * children are placed and sized as fractions of the group's own size, measured against a reference
 * background widget. setLayoutName parses the file into named element records, linear groups and
 * an optional background, and builds the background visual; setLayoutActors then attaches
 * caller-supplied or newly created actors and runs a full layout. After that, calcPos runs on
 * every size change of the group, while draw re-sizes elements whose content reports a change and
 * re-places the linear groups each frame. setLayoutName must come before setLayoutActors, because
 * the latter walks the element map and adds the background image that the former builds.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;

/**
 * Implements SizeInfo so an enclosing layout can size this group from its reference geometry and
 * learn when a new layout was loaded.
 */
public class UiLayout extends Group implements Element.SizeInfo
{    
    /**
     * Keyed by element name in file order; iteration order decides the order children are added
     * and therefore drawn.
     */
    private final Map<String, ElementInfo> m_mapElements;
    /**
     * Rebuilt by setLayoutActors with every element whose actor implements SizeInfo; draw polls
     * these each frame.
     */
    private final ArrayList<ElementInfo> m_elementsSizeChanged;
    
    /**
     * A row or column of named elements laid out one after another around an anchor. Its settings
     * reuse ElementInfo fields: the wrap flag selects horizontal, the text size holds the spacing.
     */
    private final static class LinearGroupInfo
    {
         String name;
         boolean horizontal;
         final Vector2 pos = new Vector2();
         float spacing;
         int align;
         ArrayList<String> items = new ArrayList<>();
         
        public LinearGroupInfo(ElementInfo elem)
        {
            this.name = elem.name;
            this.horizontal = elem.textWrap;
            // Group lines skip the top-origin flip in loadLayout, so the flip is done here, e.g. a
            // file y of 0.2 becomes 0.8.
            this.pos.set(elem.pos.x, 1.0f-elem.pos.y);
            // Spacing is a fraction of the layout width for rows and of the height for columns,
            // e.g. 0.02 in a 500 px wide layout gives 10 px gaps.
            this.spacing = elem.textSize;
            this.align = elem.align;
        }
    }
    
    /**
     * Only groups with at least two items are stored, keyed by group name.
     */
    private final Map<String, LinearGroupInfo> m_linearGroups = new LinkedHashMap<>();
    
    
    /**
     * One parsed line of the layout file. pos and size are fractions of the layout size;
     * typeElement selects what createElement builds (1 label, 2 image, 3 animation, 4 text image,
     * 5 button, 6 text button), and 7 marks a caller-supplied scroll panel.
     */
    public static class ElementInfo
    {
        public String name = null;
        public String textKey;
        public String textKey2;
        public Color color;
        public Color color2;
        public String tooltipKey;
        public Actor actor;
        /**
         * Set only when inContainer is true; the container then wraps the actor and is the child
         * actually added and positioned.
         */
        public UiScaleContainer<Actor> container;
        /**
         * Anchor point as fractions of the layout size, bottom-origin after loadLayout flips it.
         */
        public Vector2 pos = new Vector2();
        /**
         * Null when the file gives no size; used for Labels, text fields and non-widget actors,
         * which otherwise keep their current size.
         */
        public Vector2 size = null;
        public int typeElement = 0;
        public int textAlign = 0;
        public int textAlign2 = 0;
        public int align = 0;
        public boolean textWrap;
        public boolean textWrap2;
        public boolean textAutoSize;
        public boolean textAutoSize2;
        public float textSize;
        public float textSize2;
        public String texture = null;
        public String animationName = null;
        public String animationSkin = null;
        public float scaleFactor = 1.0f;
        public Vector2 padContent = new Vector2();
        public Vector2 sizeContent = new Vector2();
        public Vector2 padContent2 = null;
        public Vector2 sizeContent2 = null;
        /**
         * Nine-patch size, already multiplied by 0.35 when loaded.
         */
        public Vector2 sizeBg = null;
        public boolean visible = true;
        public String textureDisable = null;
        public String textureChecked = null;
        public Vector2 iconPos =new Vector2();
        public String iconTexture = null;
        public boolean inContainer = false;
        /**
         * Set by setActorScale and cleared by calcPosElement, so draw re-sizes the element once.
         */
        public boolean scaleFactorChange = false;
        public float iconScale = 1.0f;
        public String iconAnim = null;          // анимация для объекта которое может быть анимированным
        public String iconSkin = null;
    }
    
    /**
     * The record from the file's pic_bg line, or null if there is none.
     */
    private ElementInfo m_backgroundElement;
    /**
     * Visual background built from the background record; only built when no external reference
     * widget was given.
     */
    protected Image m_image;
    /**
     * Invisible reference whose preferred size is the background visual's size plus its scaled
     * padding; used as the reference when m_imageBg is null.
     */
    protected UiEmptyImage m_emptyImageBg;
    /**
     * External reference widget; when set, no background visual is built and all ratios use its
     * preferred size.
     */
    protected final Widget m_imageBg;
    protected final Vector2 m_imageSize;
    
    /**
     * Raised by setLayoutName and consumed by the first getChangeStatus call.
     */
    private boolean m_flagChangeSize = false;
    
    public UiLayout(Widget imageBg)
    {
        this.m_imageBg = imageBg;                   
        this.m_imageSize = new Vector2();
        this.m_mapElements = new LinkedHashMap<>();
        this.m_elementsSizeChanged = new ArrayList<>();
    }
    
    public UiLayout()
    {
        this(null);
    }
    
    /**
     * Reports the reference size; (1,1) until a layout with a background visual has been loaded,
     * unless an external reference exists.
     */
    @Override
    public Vector2 getGeometrySize() {
        if (m_imageBg != null)
            return new Vector2(m_imageBg.getPrefWidth(), m_imageBg.getPrefHeight()); 
            
        if (m_emptyImageBg == null)
            return new Vector2(1, 1);
        
        return new Vector2(m_emptyImageBg.getPrefWidth(), m_emptyImageBg.getPrefHeight());
    }

    
    /**
     * One-shot: returns true once after each setLayoutName, then false until the next load.
     */
    @Override
    public boolean getChangeStatus() {
       if (m_flagChangeSize) {
           m_flagChangeSize = false;
           return true;
       }
       return false;
    }
    
    /**
     * Any size change of the group triggers a full re-layout of all elements and groups.
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        calcPos();
    }
    
    /**
     * Per-frame pass: re-sizes only elements whose content reported a change or whose scale was
     * changed, then re-places linear groups because member sizes may differ, and finally draws the
     * children.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        final float w = getWidth();
        final float h = getHeight();
        
        Widget imageBgEx = m_imageBg == null ? m_emptyImageBg : m_imageBg;
        
        // Sizes are ratios of the reference widget, so without one nothing is re-sized.
        if (imageBgEx != null) {
            for (ElementInfo elem : m_elementsSizeChanged)
            {
                // Entries were registered only because their actor implements SizeInfo, so the
                // cast holds; getChangeStatus is called first and consumes the actor's flag.
                if (((Element.SizeInfo)elem.actor).getChangeStatus() || elem.scaleFactorChange) {
                    calcPosElement(elem, w, h, imageBgEx);
                }
            }
        }
        
        calcLinearGroups(w, h);
        
        super.draw(batch, parentAlpha);
    }
    
    /**
     * Sets only the size of an element; positions come from calcPos and calcLinearGroups. For a
     * SizeInfo child of geometry 200x100, reference 800x600, layout 400x300 and scale 1, the
     * result is 100x50.
     */
    private void calcPosElement(final ElementInfo elem, final float w, final float h, final Widget imageBgEx) {
        
         elem.scaleFactorChange = false;
         
         // The container is resized when wrapped, so its content scales inside it.
         final Actor elementX = elem.inContainer ? elem.container : elem.actor;
         // When the element's actor is itself a scale container, its content is queried for
         // geometry instead.
         final Actor actorX = elem.actor instanceof UiScaleContainer ? ((UiScaleContainer<?>)elem.actor).get() : elem.actor;
         
         if (actorX instanceof Element.SizeInfo)
         {
             final Vector2 size = ((Element.SizeInfo)actorX).getGeometrySize();                 
                 
             elementX.setSize(
                (size.x/imageBgEx.getPrefWidth())*w * elem.scaleFactor,
                (size.y/imageBgEx.getPrefHeight())*h * elem.scaleFactor
             );                
         }
         else
         {
             // Other widgets take their ratio against the reference from Utils.sizeRate, then
             // scale it by the layout size and scale factor.
             if (actorX instanceof Widget && !(actorX instanceof Label) && !(actorX instanceof UiTextField))
             {
                 Vector2 k = Utils.sizeRate((Widget)actorX, imageBgEx);
                 elementX.setSize(k.x*w * elem.scaleFactor, k.y*h * elem.scaleFactor);
             }
             else if (elem.size != null) {
                 elementX.setSize(elem.size.x*w * elem.scaleFactor, elem.size.y*h * elem.scaleFactor);
             }
         }    
    }
    
    /**
     * Full layout: background bounds, then each element's size and anchor, then linear groups.
     */
    private void calcPos()
    {
        float w = getWidth();
        float h = getHeight();
        
        // Skips degenerate sizes such as the zero size before the group is first given real
        // bounds.
        if (w < 5 || h < 5)
            return;
        
        Widget imageBgEx = m_imageBg == null ? m_emptyImageBg : m_imageBg;
        
        // m_image is only built together with m_emptyImageBg, so the divisor exists here. Padding
        // is in reference units, e.g. reference width 400 and layout width 800 give k1 = 2, so a
        // left padding of 10 places the image at x 20.
        if (m_image != null) {
            float k1 = w/m_emptyImageBg.getPrefWidth();
            float k2 = h/m_emptyImageBg.getPrefHeight();

            m_image.setBounds(
                m_backgroundElement.pos.x * k1,
                m_backgroundElement.size.y * k2,
                w - (m_backgroundElement.pos.x + m_backgroundElement.size.x)*k1,
                h - (m_backgroundElement.pos.y + m_backgroundElement.size.y) * k2
            );
        }
        
        // Each element is anchored at its pos fraction using its align, e.g. pos (0.5, 0.25) in a
        // 400x300 layout anchors at (200, 75).
        for (ElementInfo elem: m_mapElements.values())
        {
            // Elements of type 0 that received no actor from the caller have nothing to place.
            if (elem.actor == null)
                continue;
            
            calcPosElement(elem, w, h, imageBgEx);

            final float x = elem.pos.x*w;
            final float y = elem.pos.y*h;
            
            if (elem.inContainer)
                elem.container.setPosition(x, y, elem.align);
            else
                elem.actor.setPosition(x, y, elem.align);
        }
        
        // Groups run last because they overwrite the positions of their member actors.
        calcLinearGroups(w, h);
    }
    
    /**
     * Two passes per group: measure the total extent of visible members plus gaps, then place them
     * in order. Example: a row of widths 50, 60, 70 with spacing 0.02 and w 500 gives gaps of 10
     * and total 200; centered at pos.x 0.5 it starts at 150 and the centers land at 175, 240 and
     * 315.
     */
    private void calcLinearGroups(final float w, final float h) {
        if (m_linearGroups.isEmpty()) return;
        
        for (final LinearGroupInfo groupInfo: m_linearGroups.values()) {
            float space = groupInfo.spacing * (groupInfo.horizontal ? w : h);
            
            float total = 0;
            int count = 0;
            for (int i=0, sz=groupInfo.items.size(); i < sz; ++i)
            {
                final Actor actor = getVisibleGroupActor(m_mapElements.get(groupInfo.items.get(i)));
                
                if (actor == null) continue;
                
                if (groupInfo.horizontal)
                    total += actor.getWidth();
                else
                    total += actor.getHeight();
                ++count;
            }
            
            // A group with no visible members is skipped and its members keep their positions.
            if (count == 0) continue;
            
            // Gaps only sit between members, so there is one fewer than the count.
            total += (count - 1)*space;

            float sx = groupInfo.pos.x*w;
            float sy = groupInfo.pos.y*h;
            
            // Exact center shifts the start back by half the extent; a right bit (rows) or top bit
            // (columns) shifts it by the full extent; any other align starts at the anchor.
            if (groupInfo.horizontal) {
                if (groupInfo.align == Align.center) {
                    total *= 0.5f;
                    sx -= total;
                } else if ((groupInfo.align & Align.right) != 0 ) {
                    sx -= total;
                }
            } else {
                if (groupInfo.align == Align.center) {
                    total *= 0.5f;
                    sy -= total;
                } else if ((groupInfo.align & Align.top) != 0 ) {
                    sy -= total;
                }
            }
            
            if (groupInfo.horizontal) {
                for (int i=0, sz = groupInfo.items.size(); i < sz; ++i)
                {
                    final Actor actor = getVisibleGroupActor(m_mapElements.get(groupInfo.items.get(i)));
                    if (actor == null) continue;
                    
                    // Members are centered on the group's anchor y and stepped along x by their
                    // width plus the gap.
                    actor.setPosition(sx + actor.getWidth() * 0.5f, sy, Align.center);

                    sx += actor.getWidth() + space;
                }
            } else {
                // Columns are walked from the last item upward, since y grows upward, so the first
                // listed item ends on top.
                for (int i=groupInfo.items.size()-1; i >= 0 ; --i)
                {
                    final Actor actor = getVisibleGroupActor(m_mapElements.get(groupInfo.items.get(i)));
                    if (actor == null) continue;
                    
                    actor.setPosition(sx, sy + actor.getHeight() * 0.5f, Align.center);

                    sy += actor.getHeight() + space;
                }                
            }
        }
    }
    
    /**
     * Returns null for an unknown name, a missing actor, a hidden actor or a hidden container, so
     * hidden members take no space. Returns the container when wrapped, since that is what gets
     * positioned.
     */
    private Actor getVisibleGroupActor(ElementInfo elem) {
        if (elem == null || elem.actor == null || !elem.actor.isVisible())
            return null;
        
        if (elem.container != null && !elem.container.isVisible())
            return null;
        
        return elem.inContainer ?  elem.container : elem.actor;
    }
    
    /**
     * Replaces all children. Actors in the map are matched to elements by name; unmatched elements
     * with a nonzero type are created by createElement. Needs a prior setLayoutName and ends with
     * a full layout.
     */
    public void setLayoutActors(Map<String, Actor> actors) {
        clearChildren();
        
        m_elementsSizeChanged.clear();
        
        // Added first so the background is drawn behind every element.
        if (m_image != null)
            addActor(m_image);

        for (ElementInfo elem : m_mapElements.values())
        {
            Actor actor = null;
            if (actors != null)
                actor = actors.get(elem.name);

           // Type 7 requires the supplied actor to be a UiScrollPanel, otherwise the cast throws
           // ClassCastException.
           if (actor != null && elem.typeElement == 7) {
               UiScrollPanel panel = (UiScrollPanel)actor;
               
               panel.setPad(elem.padContent, elem.sizeContent);
           }
               
            // Type 0 elements without a supplied actor stay empty and are skipped by later passes.
            if (actor == null && elem.typeElement != 0)
                actor = createElement(elem);

            if (actor != null)
            {
                elem.actor = actor;
                
                if (!elem.visible)
                    elem.actor.setVisible(false);
            
                if (elem.inContainer) {
                    elem.container = new UiScaleContainer<>(actor);
                    addActor(elem.container);
                } else {
                    addActor(actor);
                }
            
                // Registers the element for the per-frame resize check in draw.
                if (elem.actor instanceof Element.SizeInfo) {
                    m_elementsSizeChanged.add(elem);
                }
            
                String toolText = null;
                if (elem.tooltipKey != null && !elem.tooltipKey.isEmpty())
                {
                    // Any exception while resolving the key, such as a name that is not a TRKey
                    // constant, leaves toolText null and no tooltip is added.
                    try
                    {
                        toolText = TR.get(Customization.TRKey.valueOf(elem.tooltipKey));
                    }
                    catch (Exception ex) {}
                    
                }
                if (toolText != null)
                    Menu.addToolTip(elem.actor, toolText);
            }

        }
        
        calcPos();
    }
    
    /**
     * Builds the widget for typeElement using textures from the "static_ui" atlas; text defaults
     * to an empty string when the key is missing or unresolvable. Any type not handled here,
     * including 0 and 7, returns null.
     */
    public static Actor createElement(ElementInfo elem)
    {
        Actor actor = null;
        
        String text = "";
        
        if (elem.textKey != null && !elem.textKey.isEmpty())
        {
            try
            {
                text = TR.get(Customization.TRKey.valueOf(elem.textKey));
            }
            catch (Exception ex) {}
                    
        }
        
        if (elem.textKey2 != null && !elem.textKey2.isEmpty())
        {
            try
            {
                TR.get(Customization.TRKey.valueOf(elem.textKey2));
            }
            catch (Exception ex) {}
                    
        }
        
        
        switch (elem.typeElement)
        {
            case 1:
            {
                UiLabel txt = new UiLabel(text, elem.color, elem.textAlign);
                actor = txt;
                txt.setWrap(elem.textWrap, elem.textSize);
                txt.setFontAutoSize(elem.textAutoSize);
                break;
            }    
            case 2:
                // With sizeBg the texture becomes a nine-patch of that size; otherwise a plain
                // region scaled to fit.
                if (elem.sizeBg != null)
                {
                    actor = new UiNinePatchImage(elem.sizeBg, Customization.getAtlas("static_ui").createPatch(elem.texture));
                }
                else
                {
                    Image img = new Image(Customization.getAtlasRegion("static_ui", elem.texture));
                    img.setScaling(Scaling.fit);
                    actor = img;
                }
                break;

            case 3:
                    // Type 3 loads the animation from the texture name, applies the skin and
                    // starts animationName looping.
                    final UiImageAnimation anim = new UiImageAnimation(elem.texture, false, false, null);
                    anim.setSkin(elem.animationSkin);
                    anim.start(elem.animationName, true);
                    actor = anim;
                    break;
            case 4:
                    // The two forms differ only in the background size: sizeBg is truncated to
                    // ints, e.g. a file value of 101,50 scaled to 35.35,17.5 becomes 35,17.
                    final UiTextImage textImg = (elem.sizeBg != null)  ? 
                            new UiTextImage(elem.texture, "static_ui", 0.0f, 0, 
                                elem.padContent.x, elem.padContent.y, elem.sizeContent.x, elem.sizeContent.y, 
                                elem.textAutoSize, elem.textAlign, elem.textSize, elem.textWrap, 
                                elem.color, (int)elem.sizeBg.x, (int)elem.sizeBg.y, 0, 0, 0, 0) 
                            : new UiTextImage(elem.texture, "static_ui", 0.0f, 0, 
                                elem.padContent.x, elem.padContent.y, elem.sizeContent.x, elem.sizeContent.y, 
                                elem.textAutoSize, elem.textAlign, elem.textSize, elem.textWrap, 
                                elem.color, 0, 0, 0, 0, 0, 0); 
                    if (elem.iconTexture != null)
                        textImg.setIcon(elem.iconTexture, "static_ui", elem.iconPos);
                    textImg.setText(text);
                    actor = textImg;
                    break;
            case 5:/* button*/
            {
                // The pressed texture name is the base name plus "_pressed", e.g. "ok" gives
                // "ok_pressed"; the disabled and checked textures follow the same rule.
                UiButton btn = new UiButton(
                        elem.texture, 
                        elem.texture+"_pressed", 
                        "static_ui");
                if (elem.textureDisable != null)
                    btn.setDisable(elem.textureDisable, elem.textureDisable+"_pressed");
                
                if (elem.textureChecked != null)
                    btn.setCheckable(elem.textureChecked, elem.textureChecked+"_pressed");
                
                actor = btn;
                
                break;
            }
            case 6:/* text button*/
            {
                UiTextButton btn = new UiTextButton(
                   text, 
                   elem.texture, 
                   elem.texture+"_pressed", 
                   "static_ui", 
                   elem.color, elem.textAlign, 0, 0, 
                        elem.textSize, elem.textAutoSize, UiButton.TypeNotify.None, null, 0, elem.textWrap,
                        elem.padContent.x, elem.padContent.y, elem.sizeContent.x, elem.sizeContent.y);
                if (elem.textureDisable != null)
                    btn.setDisable(elem.textureDisable, elem.textureDisable+"_pressed");
                
                if (elem.textureChecked != null)
                    btn.setCheckable(elem.textureChecked, elem.textureChecked+"_pressed");                
                
                actor = btn;
                break;
            }
        }

        return actor;            
    }
    
    /**
     * Clears the given maps, then reads one element per line; each line holds semicolon-separated
     * key=value fields plus the bare flags group and pic_bg. Returns the pic_bg record, or null if
     * there is none or the file cannot be read.
     */
    public static ElementInfo loadLayout(Map<String, ElementInfo> map, Map<String, LinearGroupInfo> linearMap, String name, boolean fixTopPos)
    {
        map.clear();
        if (linearMap != null)
            linearMap.clear();
        
        ElementInfo backgroundElement = null;
        
        final FileHandle dataFile = Gdx.files.internal("ui_data/"+name+".dat");
        
        String data;
        try
        {
            data = dataFile.readString();
        }
        catch (Exception ex)
        {
            return null;
        }
        
        // Accepts both LF and CRLF line endings.
        String[] lines = data.split("\\r?\\n");
        
        for (String line : lines)
        {
            if (line.isEmpty())
                continue;
            
            ElementInfo elem = new ElementInfo();
        
            int i = 0;
            boolean isGroupLinear = false;
            boolean isImgBg = false;
            ArrayList<String> linearItems = null;
            
            // Fields run up to the next ';' or the end of the line and are trimmed; empty fields
            // are skipped, so "name=a;;type=1;" yields two fields.
            while(i < line.length())
            {
                int idx = line.indexOf(';', i);
                if (idx < 0)
                    idx = line.length();
                
                String values = line.substring(i, idx).trim();
                i = idx+1;

                if (values.isEmpty())
                    continue;

                // Tokens without '=' are flags; bare tokens other than group and pic_bg are
                // ignored.
                int j = values.indexOf('=');
                if (j < 0)
                {
                    if ("group".equals(values))
                        isGroupLinear = true;
                    else if ("pic_bg".equals(values))
                        isImgBg = true;
                    continue;
                }
                
                // Splits at the first '=', so a value may itself contain '='. Unknown keys fall
                // through the switch; a repeated key overwrites the earlier value, except items,
                // which appends.
                final String key = values.substring(0, j);
                final String val = values.substring(j+1);
                switch (key)
                {
                    case "name":
                        elem.name = val;
                        break;
                    case "text":
                        elem.textKey = val;
                        break;
                    case "text2":
                        elem.textKey2 = val;
                        break;
                    case "tooltip":
                        elem.tooltipKey = val;
                        break;
                    case "type":
                        elem.typeElement = Utils.parseInt(val);
                        break;
                    case "align":
                        elem.align = intToAlign(Utils.parseInt(val));
                        break;
                    case "talign":
                        elem.textAlign = intToAlign(Utils.parseInt(val));
                        break;
                    case "talign2":
                        elem.textAlign2 = intToAlign(Utils.parseInt(val));
                        break;
                    case "auto":
                        // Any value other than "0", including an empty one, turns the flag on.
                        elem.textAutoSize = !"0".equals(val);
                        break;
                    case "auto2":
                        elem.textAutoSize2 = !"0".equals(val);
                        break;
                    case "wrap":
                        elem.textWrap = !"0".equals(val);
                        break;
                    case "wrap2":
                        elem.textWrap2 = !"0".equals(val);
                        break;
                    case "tsize":
                        elem.textSize = Utils.parseFloat(val);
                        break;
                    case "tsize2":
                        elem.textSize2 = Utils.parseFloat(val);
                        break;
                    case "pos":
                        {
                            // Vectors are given in the (x,y) text form that Vector2.fromString
                            // parses.
                            elem.pos.fromString(val);
                            break;
                        }
                    case "size":
                        {
                            elem.size = new Vector2();
                            elem.size.fromString(val);
                            break;                        
                        }
                    case "sizebg":
                        {
                            elem.sizeBg = new Vector2();
                            elem.sizeBg.fromString(val);
                            // Background sizes are brought to texture scale, e.g. 200,100 becomes
                            // 70,35.
                            elem.sizeBg.scl(0.35f);
                            break;
                        }
                    case "texture":
                        elem.texture = val;
                        break;
                    case "animation":
                        elem.animationName = val;
                        break;
                    case "skin":
                        elem.animationSkin = val;
                        break;
                    case "scale":
                        {
                            // Clamped so a file value of 20 becomes 11 and 0 becomes 0.01.
                            elem.scaleFactor = MathUtils.clamp(Utils.parseFloat(val), 0.01f, 11);
                            break;
                        }
                    case "padcontent":
                        {
                            elem.padContent.fromString(val);
                            break;
                        }
                    case "padcontent2":
                        {
                            elem.padContent2 = new Vector2();
                            elem.padContent2.fromString(val);
                            break;
                        }
                    case "sizecontent":
                        {
                            elem.sizeContent.fromString(val);
                            break;
                        }
                    case "sizecontent2":
                        {
                            elem.sizeContent2 = new Vector2();
                            elem.sizeContent2.fromString(val);
                            break;
                        }
                    case "texdisable":
                        elem.textureDisable = val;
                        break;
                    case "texchecked":
                        elem.textureChecked = val;
                        break;
                    case "visible":
                        elem.visible = !"0".equals(val);
                        break;
                    case "incontainer":
                        elem.inContainer = !"0".equals(val);
                        break;    
                    // Comma-separated member names, trimmed, naming other elements of the same
                    // file.
                    case "items":
                    {
                        if (linearItems == null) {
                            linearItems = new ArrayList<>(4);
                        }
                        for (String it: val.split(",")) {
                            linearItems.add(it.trim());
                        }
                        break;
                    }
                    case "iconpos":
                    {
                        elem.iconPos.fromString(val);
                        break;
                    }
                    case "icontexture":
                        elem.iconTexture = val;
                        break;    
                    case "color":
                    {
                        try
                        {
                            // Parsed as a long so eight hex digits above 7fffffff still parse; the
                            // int cast keeps the low 32 bits, read as alpha, red, green, blue from
                            // the high byte down. A malformed value leaves the color null.
                            long l = Long.parseLong(val, 16);
                            elem.color = new Color();
                            Color.argb8888ToColor(elem.color, (int)l);
                        }
                        catch (NumberFormatException ex)
                        {}                     
                        break;
                    }
                    case "color2":
                    {
                        try
                        {
                            long l = Long.parseLong(val, 16);
                            elem.color2 = new Color();
                            Color.argb8888ToColor(elem.color2, (int)l);
                        }
                        catch (NumberFormatException ex)
                        {}                     
                        break;
                    }    
                    case "iconscale":
                        // Clamped to 0.001..10.
                        elem.iconScale = MathUtils.clamp(Utils.parseFloat(val), 0.001f, 10);
                        break;
                    case "iconanim":
                        elem.iconAnim = val;
                        break;    
                    case "iconskin":
                        elem.iconSkin = val;
                        break; 
                }
            }
            
            // Group lines go only into the group map and never into the element map; groups with
            // fewer than two items, or loads without a group map, are dropped.
            if (isGroupLinear) {
                
                LinearGroupInfo groupInfo = new LinearGroupInfo(elem);
                groupInfo.items = linearItems != null ? linearItems : new ArrayList<>();

                if (groupInfo.items.size() > 1 && linearMap != null)
                {
                    linearMap.put(groupInfo.name, groupInfo);
                }
                continue;
            } else if (isImgBg)
            {
                backgroundElement = elem;
                continue;
            }
            
            // Lines without a name are dropped. A repeated name replaces the earlier record but
            // keeps the earlier position in the insertion order.
            if (elem.name != null)
            {
                // Flips the file's top-origin y to scene2d's bottom origin, e.g. 0.1 becomes 0.9.
                if (fixTopPos)
                    elem.pos.y = 1.0f-elem.pos.y;
                map.put(elem.name, elem);
            }
        }
        
        return backgroundElement;
    }
    
    /**
     * Loads a layout and rebuilds the background visual, discarding the old one. It does not
     * attach element actors; setLayoutActors must follow, and it is also what adds the new
     * background image.
     */
    public void setLayoutName(String name)
    {
        m_backgroundElement = loadLayout(m_mapElements, m_linearGroups, name, true);
       
        m_emptyImageBg = null;
        
        if (m_image != null)
        {
            removeActor(m_image);
            m_image = null;
        }
        
        // A background needs a name: a texture builds an animation, sizeBg builds a nine-patch
        // from the patch with that name, otherwise the region with that name is shown scaled to
        // fit.
        if (m_imageBg == null && m_backgroundElement != null && m_backgroundElement.name != null)
        {
            /* Создаём изображение задника */
            if (m_backgroundElement.texture != null && !m_backgroundElement.texture.isEmpty()) {
                final UiImageAnimation anim = new UiImageAnimation(m_backgroundElement.texture, false, false, null);
                m_image = anim;
                
                anim.setScaling(Scaling.fit);
                
                m_imageSize.set(m_image.getPrefWidth(), m_image.getPrefHeight());
                
                if (m_backgroundElement.animationName != null && !m_backgroundElement.animationName.isEmpty()) {
                    anim.setSkin(m_backgroundElement.animationSkin);
                    anim.start(m_backgroundElement.animationName, true);
                }
            } else if (m_backgroundElement.sizeBg != null) {
                 m_imageSize.set(m_backgroundElement.sizeBg);
                 m_image = new UiNinePatchImage(
                         m_imageSize, 
                         Customization.getAtlas("static_ui").createPatch(m_backgroundElement.name));
            } else {
                m_image = new Image(Customization.getAtlasRegion("static_ui", m_backgroundElement.name)); 
                m_image.setScaling(Scaling.fit);
                m_imageSize.set(m_image.getPrefWidth(), m_image.getPrefHeight());
            }
            
            m_image.setVisible(m_backgroundElement.visible);
            
            m_backgroundElement.actor = m_image;
            
            /* Отступы задника приводятся к масштабу текстур */
            m_backgroundElement.pos.scl(0.35f);
            // A background line without size gets zero padding on the right and top.
            if (m_backgroundElement.size == null)
                m_backgroundElement.size = new Vector2();
            m_backgroundElement.size.scl(0.35f);            
            final float w , h;
            w = m_backgroundElement.pos.x + m_backgroundElement.size.x;
            h = m_backgroundElement.pos.y + m_backgroundElement.size.y;
            
            // Reference size is the visual size plus padding on both sides, e.g. a 700x500 image
            // with pos (14,7) and size (14,7) gives 728x514.
            m_emptyImageBg = new UiEmptyImage(m_imageSize.x+w, m_imageSize.y+ h, Scaling.fit);
            
        }
        
        // Lets an enclosing layout notice the new geometry through getChangeStatus.
        m_flagChangeSize = true;
    }

    /**
     * Only records the new factor; it takes effect on the next draw for registered SizeInfo
     * elements or on the next calcPos for the rest. An unknown name throws NullPointerException.
     */
    public void setActorScale(String name, float scaleFactor)
    {
        final ElementInfo el = m_mapElements.get(name);
        if (el.scaleFactor != scaleFactor) {
            el.scaleFactor = scaleFactor;
            el.scaleFactorChange = true;
        }
    }
    
    public float getActorScale(String name)
    {
        return m_mapElements.get(name).scaleFactor;
    }
    
    public UiScaleContainer<Actor> getContainer(final String name)
    {
        return m_mapElements.get(name).container;
    }
    
    /**
     * Returns null for an unknown name, unlike the typed getters below, which throw
     * NullPointerException for unknown names and ClassCastException for a type mismatch.
     */
    public Actor getActor(final String name) {
        ElementInfo el = m_mapElements.get(name);
        if (el == null) return null;
        return el.actor; 
    }
    
    public UiLabel getLabel(final String name)
    {
        return (UiLabel)m_mapElements.get(name).actor;
    }
    
    public Image getImage(final String name) {
        return (Image)m_mapElements.get(name).actor;
    }
    
    public UiTextImage getTextImage(final String name) {
        return (UiTextImage)m_mapElements.get(name).actor;
    }
    
    public UiImageAnimation getAnimation(final String name) {
        return (UiImageAnimation)m_mapElements.get(name).actor;    
    }
    
    /**
     * Returns the reference widget the ratios are measured against; null until a layout with a
     * background visual is loaded, unless one was passed to the constructor.
     */
    public Widget getImageBg()
    {
        if (m_imageBg != null)
            return m_imageBg;
        
        return m_emptyImageBg;
    }
    
    
    public Image getImageBgVisual() {
        return m_image;
    }    
    
    /**
     * Returns the stored vector itself, in bottom-origin fractions, so changing it moves the
     * element at the next calcPos.
     */
    public Vector2 getActorPosition(String name) {
        ElementInfo el = m_mapElements.get(name);
        if (el == null)
            return null;
        
        return el.pos;
    }
    
    /**
     * Copies the new fractions, which are bottom-origin rather than the file's top-origin, and
     * re-lays out everything at once; unknown names are ignored.
     */
    public void setActorPosition(String name, Vector2 pos) {
        ElementInfo el = m_mapElements.get(name);
        if (el == null)
            return;
        
        el.pos.set(pos);
        
        calcPos();
    }
    
    /**
     * Maps file codes 1 to 8 to left, right, top, bottom, topLeft, topRight, bottomLeft and
     * bottomRight; every other value, including 0, gives center.
     */
    private static int intToAlign(int val)
    {
        switch (val)
        {
            case 1: return Align.left;
            case 2: return Align.right;
            case 3: return Align.top;
            case 4: return Align.bottom;
            case 5: return Align.topLeft;
            case 6: return Align.topRight;
            case 7: return Align.bottomLeft;
            case 8: return Align.bottomRight;
            default: 
                return Align.center;
        }
    }
}
