/*
 * Builds a chest window for one shop chest type, either as a static info panel or as a chest the
 * player opens. create records the type and info flag, then calls createContent; initContent and
 * the builders read those fields, so create has to run before the body is built. In the openable
 * view, the Open button starts the chest animation and locks itself, and finish closes the window
 * once the animation ends. Text is built by getChestDescr with libGDX color markup, where a hex
 * tag sets a color and "[]" restores the previous one.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import java.util.Locale;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.SoundHelper;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;

/**
 * Implements AnimationCallback so that the UiImageAnimation built in createBase can report the end
 * of the opening animation back through finish.
 */
public class WindowsChestBase extends UiWindows2 implements UiImageAnimation.AnimationCallback {
    /**
     * Chest picture from createBase: a UiImageAnimation when m_info is false, otherwise a plain
     * Image. It is null after initContent resets it, and stays null in the createChestDescr view.
     * The Open click handler checks its runtime type to choose between animating and closing at
     * once.
     */
    private           Image               m_imageIcon;
    /**
     * True selects the static info presentation instead of the openable chest.
     */
    private           boolean             m_info;
    private           Const.ShopType      m_type;
    /**
     * Created once and reused each time the content is rebuilt, so initContent sets it back to
     * Text to clear a TextLock left by an earlier opening.
     */
    private final UiShopButton m_butOpen  = new UiShopButton(TR.get(Customization.TRKey.StrOpen),
                                                             Const.textTitleColor);



    // Called when the chest opening animation has finished: closes the window.
    @Override public void finish(String animId) {
        // Sends the same close-window action the Open button sends when there is no animation, so
        // both ways of opening end the same way.
        m_callback.action(
                Customization.IdElement.EButCloseWindow,
                Element.EventType.Click,
                new Variant(),
                new Variant()
        );

        Customization.sound().playFx(SoundHelper.SoundId.SoundCharactersBuy2);
    }


    public WindowsChestBase() {
        m_butOpen.setType(UiShopButton.Type.Text);
        m_butOpen.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                // TextLock is set once the animation has started, so returning here stops a second
                // click from restarting it or replaying the chest sound.
                if (m_butOpen.getType() == UiShopButton.Type.TextLock) {
                    return;
                }

                // Only createBase in non-info mode stores an animation here. An info-mode Image or
                // a null icon falls to the else branch and closes the window at once.
                UiImageAnimation anim = m_imageIcon instanceof UiImageAnimation ? (UiImageAnimation) m_imageIcon : null;
                if (anim != null) {
                    anim.start(false);
                    Customization.sound().playFx(SoundHelper.SoundId.SoundChestOpen);
                    // Locks the button only after starting the animation; the window then waits
                    // for finish to close it.
                    m_butOpen.setType(UiShopButton.Type.TextLock);
                } else {
                    m_callback.action(
                            Customization.IdElement.EButCloseWindow,
                            Element.EventType.Click,
                            new Variant(),
                            new Variant()
                    );
                    Customization.sound().playFx(SoundHelper.SoundId.SoundCharactersBuy2);
                }
            }
        });
    }

    /**
     * Dismissing through the close button sends EWindowChestBase with Variant(0), not the
     * EButCloseWindow action sent after opening, so the callback receives different ids for the
     * two paths.
     */
    @Override protected void butCloseClick() {
        m_callback.action(
                Customization.IdElement.EWindowChestBase, Element.EventType.Click, new Variant(0), new Variant()
        );
    }


    /**
     * ChestsBase always uses the four-argument createContent, whatever the value of info. The
     * other listed types use the two-argument form only when info is true. Any other ShopType
     * matches no case: the fields are still stored, but createContent is not called.
     */
    public void create(Const.ShopType type, boolean info) {
        m_type = type;
        m_info = info;
        switch (m_type) {
            case ChestsBase:
                createContent(1737, TR.get(Customization.TRKey.StrWindowsChestBase), 1, true);
                break;
            case ChestsBig:
            case ChestsWoodcutter:
            case ChestsMiner:
            case ChestsDexterous:
            case ChestsFisherman:
            case ChestsBuilder:
            case ChestsFoodpicker:
            case ChestsPremium:
            case ChestsNewbie: {
                Const.ShopType typeUpd = m_type;
                if (info) {
                    createContent(1737, Const.chestToStr(typeUpd));
                } else {
                    createContent(1737, Const.chestToStr(typeUpd), 1, true);
                }
                break;
            }
        }
    }

    @Override protected void initContent(Table table, Widget widget) {
        m_imageIcon = null;
        m_butOpen.setType(UiShopButton.Type.Text);

        switch (m_type) {
            case ChestsBase:
                createBase(table, widget);
                break;
            case ChestsBig:
            case ChestsWoodcutter:
            case ChestsMiner:
            case ChestsDexterous:
            case ChestsFisherman:
            case ChestsBuilder:
            case ChestsFoodpicker:
            case ChestsPremium:
            case ChestsNewbie:
                // ChestsBase never reaches this branch. With info true it still goes through
                // createBase, which then shows a static icon and an Open button that just closes
                // the window.
                if (m_info) {
                    createChestDescr(table, widget);
                } else {
                    createBase(table, widget);
                }
                break;
        }
    }

    /**
     * Info layout: a large background stacked under a table holding the description text and a
     * static chest icon, with no Open button. m_imageIcon is left null.
     */
    private void createChestDescr(Table table, Widget window) {
        Stack container = new Stack();
        Image bgImage = new Image(Customization.getAtlas("static_ui").findRegion("ui_roulette_character_bg_large"));
        bgImage.setScaling(Scaling.fit);
        container.add(bgImage);
        // sizeRate gives a size relative to the window, and percentWidth and percentHeight turn it
        // into cell bounds so the background scales with the window.
        Vector2 size = Utils.sizeRate(bgImage, window);
        table.add(container)
             .grow()
             .width(Utils.CVal.percentWidth(size.x, window))
             .height(Utils.CVal.percentHeight(size.y, window));

        Table content = new Table();
        container.add(content);
        String       descr = getChestDescr(m_type);
        UiLabel uiText = new UiLabel(descr);
        uiText.setWrap(true, 0.15f);
        content.add(uiText)
                .grow()
                .width(Utils.CVal.percentWidth(0.9f, bgImage))
                .height(Utils.CVal.percentHeight(0.33f, bgImage));

        content.row();
        String tileName = Const.chestToIcon(m_type);
        // The icon is local here and never stored in m_imageIcon, so nothing can animate it.
        Image image = new Image((Customization.getAtlas("static_ui").findRegion(tileName)));
        Vector2 sizeIm = Utils.sizeRate(image, bgImage);
        content.add(image)
                .grow()
                .width(Utils.CVal.percentWidth(sizeIm.x, bgImage))
                .height(Utils.CVal.percentHeight(sizeIm.y, bgImage));
    }

    /**
     * Openable layout, stacked top to bottom over the background: a headline, the chest icon, the
     * chest description, and then the Open button in a new row of the outer table. Types not
     * listed throw IllegalStateException before any widget is added.
     */
    private void createBase(Table table, Widget window) {
        String descr;
        switch (m_type) {
            case ChestsBase:
                descr = TR.get(Customization.TRKey.StrWindowsChestBaseDescr);
                break;
            case ChestsBig:
            case ChestsWoodcutter:
            case ChestsMiner:
            case ChestsDexterous:
            case ChestsFisherman:
            case ChestsBuilder:
            case ChestsFoodpicker:
            case ChestsPremium:
            case ChestsNewbie:
                // For example, a Miner chest gets the generic chest text followed by a space and
                // the name from Const.chestToStr.
                descr = TR.get(Customization.TRKey.StrWindowsChestDescr) + " " + Const.chestToStr(m_type);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + m_type);
        }
        // The animated tile name is needed by UiImageAnimation, and the static region name by the
        // atlas lookup below. Picking the wrong one would look up a name of the wrong kind.
        String tileName = m_info ? Const.chestToIcon(m_type) : Const.chestToAnimIcon(m_type);

        Stack container = new Stack();
        Image bgImage = new Image(Customization.getAtlas("static_ui").findRegion("ui_roulette_character_bg"));
        bgImage.setScaling(Scaling.fit);
        container.add(bgImage);
        Vector2 size = Utils.sizeRate(bgImage, window);
        table.add(container)
             .grow()
             .width(Utils.CVal.percentWidth(size.x, window))
             .height(Utils.CVal.percentHeight(size.y, window));

        Table content = new Table();
        container.add(content);
        UiLabel uiText = new UiLabel(descr, Const.textColor);
        uiText.setWrap(true, 0.25f);
        content.add(uiText)
                .grow()
                .width(Utils.CVal.percentWidth(0.9f, bgImage))
                .height(Utils.CVal.percentHeight(0.25f, bgImage));

        content.row();
        if (m_info) {
            m_imageIcon = new Image((Customization.getAtlas("static_ui").findRegion(tileName)));
        } else {
            // Passes this as the callback, so the end of the animation reaches finish and closes
            // the window.
            m_imageIcon = new UiImageAnimation(tileName, false, false, this);
        }
        Vector2 sizeIm = Utils.sizeRate(m_imageIcon, bgImage);
        content.add(m_imageIcon)
                .grow()
                .width(Utils.CVal.percentWidth(sizeIm.x, bgImage))
                .height(Utils.CVal.percentHeight(sizeIm.y, bgImage));

        content.row();
        UiLabel uiDescrText = new UiLabel(getChestDescr(m_type));
        uiDescrText.setWrap(true, 0.3f);
        content.add(uiDescrText)
                .grow()
                .width(Utils.CVal.percentWidth(0.9f, bgImage))
                .height(Utils.CVal.percentHeight(0.15f, bgImage));

        // Starts a new row in the outer table, so the button sits below the stacked container
        // rather than beside it.
        table.row();
        // The button cell is sized from the button's own background image relative to the window,
        // not from bgImage like the content above.
        size = Utils.sizeRate(m_butOpen.getImageBg(), window);
        Table tableNext = new Table();
        tableNext.add(m_butOpen)
                 .grow()
                 .width(Utils.CVal.percentWidth(size.x, window))
                 .height(Utils.CVal.percentHeight(size.y, window));
        // Aligns the button wrapper to the bottom of its growing cell.
        table.add(tableNext)
             .grow()
             .bottom();
    }

    /**
     * Every case opens a dark color tag, and the trailing "[]" closes it. Format arguments put a
     * highlight tag, the upgrade count and a closing "[]" into the translated template. For a
     * template like "Gives %s%d%s upgrades" and a count of 3, the result is "[#4C3F35]Gives
     * [#F1E1BB]3[] upgrades[]".
     */
    private String getChestDescr(Const.ShopType type) {
        String descr;
        switch (type) {
            case ChestsBase:
                descr = "[#4C3F35]" + TR.get(Customization.TRKey.StrChestBase);
                break;
            case ChestsBig:
                descr = "[#4C3F35]";
                // Locale.ENGLISH fixes how the count is formatted, whatever the device locale.
                descr += String.format(Locale.ENGLISH,
                                       TR.get(Customization.TRKey.StrChestBigDescr),
                                       "[#F1E1BB]",
                                       Const.ChestBigUpgradeCount,
                                       "[]");
                break;
            case ChestsWoodcutter:
                descr = "[#4C3F35]";
                // Class chests join the shared class template and a speed-specific string with a
                // space before formatting, so the placeholders may sit in either part.
                descr += String.format(Locale.ENGLISH,
                                       TR.get(Customization.TRKey.StrChestClassDescr)
                                               + " "
                                               + TR.get(Customization.TRKey.StrSpecWoodMiningSpeed),
                                       "[#F1E1BB]",
                                       Const.ChestClassUpgradeCount,
                                       "[]");
                break;
            case ChestsMiner:
                descr = "[#4C3F35]";
                descr += String.format(Locale.ENGLISH,
                                       TR.get(Customization.TRKey.StrChestClassDescr)
                                               + " "
                                               + TR.get(Customization.TRKey.StrSpecGoldMiningSpeed),
                                       "[#F1E1BB]",
                                       Const.ChestClassUpgradeCount,
                                       "[]");
                break;
            case ChestsDexterous:
                descr = "[#4C3F35]";
                descr += String.format(Locale.ENGLISH,
                                       TR.get(Customization.TRKey.StrChestClassDescr)
                                               + " "
                                               + TR.get(Customization.TRKey.StrSpecMoveSpeed),
                                       "[#F1E1BB]",
                                       Const.ChestClassUpgradeCount,
                                       "[]");
                break;
            case ChestsFisherman:
                descr = "[#4C3F35]";
                descr += String.format(Locale.ENGLISH,
                                       TR.get(Customization.TRKey.StrChestClassDescr)
                                               + " "
                                               + TR.get(Customization.TRKey.StrSpecFishingSpeed),
                                       "[#F1E1BB]",
                                       Const.ChestClassUpgradeCount,
                                       "[]");
                break;
            case ChestsBuilder:
                descr = "[#4C3F35]";
                descr += String.format(Locale.ENGLISH,
                                       TR.get(Customization.TRKey.StrChestClassDescr)
                                               + " "
                                               + TR.get(Customization.TRKey.StrSpecCraftingSpeed),
                                       "[#F1E1BB]",
                                       Const.ChestClassUpgradeCount,
                                       "[]");
                break;
            case ChestsFoodpicker:
                descr = "[#4C3F35]";
                descr += String.format(Locale.ENGLISH,
                                       TR.get(Customization.TRKey.StrChestClassDescr)
                                               + " "
                                               + TR.get(Customization.TRKey.StrSpecGatheringSpeed),
                                       "[#F1E1BB]",
                                       Const.ChestClassUpgradeCount,
                                       "[]");
                break;
            case ChestsPremium:
                descr = "[#4C3F35]";
                // Premium passes two more arguments, a blue tag and its closing "[]", for a second
                // highlighted span in that template.
                descr += String.format(Locale.ENGLISH,
                                       TR.get(Customization.TRKey.StrChestPremiumDescr),
                                       "[#F1E1BB]",
                                       Const.ChestPremiumUpgradeCount,
                                       "[]",
                                       "[#4141f1]",
                                       "[]");
                break;
            case ChestsNewbie:
                // Newbie text takes no format arguments, so the translated string is used as is
                // inside the color tag.
                descr = "[#4C3F35]" + TR.get(Customization.TRKey.StrChestNewbieDescr);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + m_type);
        }

        // Closes the outer color tag opened at the start of each case, so later markup does not
        // inherit this color.
        descr += "[]";
        return descr;
    }
}
