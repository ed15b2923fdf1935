/*
 * Builds a reward offer window in one of three variants and reports when the player accepts it.
 * create stores the variant and picks a title from it, then calls the inherited content setup.
 * initContent reads the stored variant to choose a picture, a description and its height, and an
 * optional row of reward icons with quantities. Each piece becomes its own row of tableBeginner,
 * sized as fractions of widgetInfo. The Get button sends two events through the inherited
 * callback: the reward event first, then the close event.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.TRKey;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element.EventType;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextImage;

public class WindowReward extends UiWindows2 {

    public enum RewardType {
        Type1,
        Type2,
        Type3;
    }

    /**
     * Variant set in create and null before it; initContent switches on it, and switching on a
     * null enum throws a NullPointerException, so create must run first.
     */
    private RewardType m_type;

    public RewardType getType() { return m_type; }

    public void create(RewardType t) {
        m_type = t;
        // Only Type3 gets its own title; Type1 and Type2 share the promotional title.
        String id = (t == RewardType.Type3) ? TR.get(TRKey.StrWindowHamster) : TR.get(TRKey.StrPromotional);
        createContent(2118, id, 1, true);
    }

    @Override
    protected void initContent(Table tableBeginner, Widget widgetInfo) {

        // Every case below assigns all five finals. labelImages and labelText are parallel arrays
        // of equal length, and Type3 leaves both null so that the reward strip is skipped.
        final String imageName;
        final String text;
        final float promotionalHeight;
        final String[] labelImages;
        final String[] labelText;
        switch (m_type) {
            case Type1:
                imageName = "ui_offer_promotional";
                text = TR.get(TRKey.StrPromotionalDescr);
                // Fraction of widgetInfo height given to the description row; it ranges from 0.05
                // for Type1 to 0.18 for Type3, the variant with no reward strip.
                promotionalHeight = 0.05f;
                labelImages = new String[]{"ui_offer_reward_gems", "ui_offer_reward_chest_woodcutter", "ui_offer_reward_chest_miner"};
                labelText = new String[]{"50", "1", "1"};
                break;
            case Type2:
                imageName = "ui_offer_tickets";
                text = TR.get(TRKey.StrTicketOffer);
                promotionalHeight = 0.13f;
                labelImages = new String[]{"ui_offer_reward_tickets"};
                // The ticket count is read from the config key, with 5 as the default.
                labelText = new String[]{Long.toString(Customization.getConfig().getLong("ticket_reward_tutorial", 5L))};
                break;
            case Type3:
                imageName = "ui_hamster_event";
                text = TR.get(TRKey.StrWindowHamsterDescr3);
                promotionalHeight = 0.18f;
                labelImages = null;
                labelText = null;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + m_type);
        }

        Image promotional = new Image(Customization.getAtlas("static_ui").findRegion(imageName));
        promotional.setScaling(Scaling.fit);
        // The image cell is sized from the fraction pair that sizeRate returns for the picture
        // measured against widgetInfo.
        final Vector2 cellSize = Utils.sizeRate(promotional, widgetInfo);
        tableBeginner.add(promotional).grow().width(Utils.CVal.percentWidth(cellSize.x , widgetInfo)).height(Utils.CVal.percentHeight(cellSize.y, widgetInfo));
        tableBeginner.row();

        final UiLabel promotionalDescr = new UiLabel(text, Const.textColor);
        promotionalDescr.setWrap(true, 0.5f);
        promotionalDescr.setFontAutoSize(true);
        tableBeginner.add(promotionalDescr).grow().width(Utils.CVal.percentWidth(0.80f, widgetInfo)).height(Utils.CVal.percentHeight(promotionalHeight, widgetInfo));
        tableBeginner.row();

        if (labelImages != null) {
            Table rewards = new Table();
            // w sums the icon widths and h keeps the tallest icon, so that one cell can hold every
            // icon side by side.
            float w = 0.00f;
            float h = 0.00f;
            for (int i = 0; i < labelImages.length; ++i) {
                final UiTextImage rewardImage = new UiTextImage(labelImages[i], "static_ui", 0.723f, 2);
                rewardImage.setText(labelText[i]);
                final Vector2 rewardImageCellSize = Utils.sizeRate(rewardImage.getImageBg(), widgetInfo);
                rewards.add(rewardImage).grow().width(Utils.CVal.percentWidth(rewardImageCellSize.x , widgetInfo)).height(Utils.CVal.percentHeight(rewardImageCellSize.y, widgetInfo));
                h = Math.max(h, rewardImageCellSize.y);
                w += rewardImageCellSize.x;
            }

            // Example: icon widths of 0.2 and 0.25 give w = 0.45, so the strip is 0.60 of
            // widgetInfo wide; its height is the tallest icon plus 0.5 percent.
            tableBeginner.add(rewards).grow().width(Utils.CVal.percentWidth(w + 0.15f, widgetInfo)).height(Utils.CVal.percentHeight(h * 1.005f, widgetInfo));
            tableBeginner.row();
        }

        final UiShopButton button = new UiShopButton(TR.get(TRKey.StrGet), Const.textTitleColor);
        button.setType(UiShopButton.Type.Text);
        button.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // The reward event is sent before the close request, so it is handled first for
                // the same click.
                m_callback.action(IdElement.EWindowReward, EventType.Click, new Variant(), new Variant());
                m_callback.action(IdElement.EButCloseWindow, EventType.Click, new Variant(), new Variant());
            }
        });
        final Vector2 buttonCellSize = Utils.sizeRate(button.getImageBg(), widgetInfo);
        tableBeginner.add(button).grow().width(Utils.CVal.percentWidth(buttonCellSize.x, widgetInfo)).height(Utils.CVal.percentHeight(buttonCellSize.y , widgetInfo));
        tableBeginner.row();
        // An empty final cell leaves a gap of 1.5 percent of widgetInfo height below the button.
        tableBeginner.add().height(Utils.CVal.percentHeight(0.015f, widgetInfo));
    }

}
