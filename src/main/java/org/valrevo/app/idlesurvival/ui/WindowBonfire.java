/*
 * Shows the bonfire's fuel as a progress bar and a count/max label, with a button that adds wood
 * and a switch that sets the bonfire's auto flag. On every click and every refresh the bonfire
 * object is looked up through the Const.UiWindowObjectAccess passed to setItemCallback. Until that
 * is set, or while the lookup returns null, clicks and refreshes do nothing. show always
 * refreshes, while updateCount refreshes only when the window is visible.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.BaseObject;
import org.valrevo.app.idlesurvival.game.BonfireObject;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Utils.CVal;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;

public class WindowBonfire extends UiWindows2 {
    /**
     * Source of the bonfire object; null until setItemCallback is called.
     */
    private Const.UiWindowObjectAccess m_uiWindowObjectAccess;
    private final UiShopButton m_butAction;
    private final UiProgressBar m_progress;
    private final WoodCount m_woodCount;
    private final UiButton m_buttonAuto;

    public void setItemCallback(Const.UiWindowObjectAccess i) {
        m_uiWindowObjectAccess=i;
    }

    public WindowBonfire() {
        m_butAction=new UiShopButton(TR.get(Customization.TRKey.StrAdd),Const.textTitleColor);
        m_progress=new UiProgressBar("ui_campfire_bar_bg","ui_campfire_bar_fill_bg", "ui_campfire_bar_border");
        m_woodCount=new WoodCount();

        createContent(1737, TR.get(Customization.TRKey.StrBonfire),4);

        m_butAction.setType(UiShopButton.Type.Text);
        m_butAction.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks count only while the button is in Text mode, the mode set just above.
                if(m_butAction.getType()!= UiShopButton.Type.Text) return;
                if(m_uiWindowObjectAccess==null) return;
                BaseObject obj= m_uiWindowObjectAccess.getObject(Const.ObjType.Bonfire);
                if(obj==null) return;
                // The object found for Const.ObjType.Bonfire is cast to BonfireObject, which
                // handles adding the wood. The display changes only when update runs again.
                BonfireObject item=(BonfireObject) obj;
                item.addWoodBonfire();
            }
        });
        m_buttonAuto =new UiButton("ui_control_button_switch_off", "ui_control_button_switch_off_pressed", "static_ui");
        m_buttonAuto.setCheckable("ui_control_button_switch_on", "ui_control_button_switch_on_pressed");
        m_buttonAuto.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(m_uiWindowObjectAccess==null) return;
                BaseObject obj= m_uiWindowObjectAccess.getObject(Const.ObjType.Bonfire);
                if(obj==null) return;
                BonfireObject item=(BonfireObject) obj;
                // The switch's checked state after the click is passed to the bonfire as its auto
                // flag.
                item.setAuto(m_buttonAuto.isChecked());
            }
        });
    }
    @Override
    protected void initContent(Table root, Widget imageBg) {
        Stack mainStack=new Stack();
        root.add(mainStack).grow();

        Table table=new Table();
        mainStack.add(table);

        Image description=new Image(Customization.getAtlas("static_ui").findRegion("ui_campfire_desc"));
        description.setScaling(Scaling.fit);
        Vector2 descRateSize=Utils.sizeRate(description,imageBg);
        UiLabel descText=new UiLabel(TR.get(Customization.TRKey.StrWindowBonfireDescr),Const.textColor);
        descText.setWrap(true,0.18f);
        Table tableTextDescription =new Table();
        // The text is laid out inside the description image, with its padding and size given as
        // fractions of that image.
        tableTextDescription.add(descText).grow().padLeft(CVal.percentWidth(0.303492f,description)).
                width(CVal.percentWidth(0.670524f,description)).
                height(CVal.percentHeight(0.831984f,description));
        Stack stackDescription=new Stack();
        stackDescription.add(description);
        stackDescription.add(tableTextDescription);
        table.add(stackDescription).grow().width(CVal.percentWidth(descRateSize.x,imageBg)).
                height(CVal.percentHeight(descRateSize.y,imageBg));

        table.row();
        // Each row is sized by the ratio of its widget's background image to the window
        // background, so the column scales with the window.
        Vector2 progressRateSize=Utils.sizeRate(m_progress.getImageBg(),imageBg);
        table.add(m_progress).grow().width(CVal.percentWidth(progressRateSize.x,imageBg)).
                height(CVal.percentHeight(progressRateSize.y,imageBg));

        table.row();
        Vector2 woodCountRateSize=Utils.sizeRate(m_woodCount.getImageBg(),imageBg);
        table.add(m_woodCount).grow().width(CVal.percentWidth(woodCountRateSize.x,imageBg)).
                height(CVal.percentHeight(woodCountRateSize.y,imageBg));

        table.row();
        Vector2 actionRateSize=Utils.sizeRate(m_butAction.getImageBg(),imageBg);
        table.add(m_butAction).grow().width(CVal.percentWidth(actionRateSize.x,imageBg)).
                height(CVal.percentHeight(actionRateSize.y,imageBg));

        table.row();
        Vector2 autoRateSize=Utils.sizeRate(m_buttonAuto.getImageBg(),imageBg);
        UiLabel autoLabel=new UiLabel(TR.get(Customization.TRKey.StrAuto),Const.textColor);
        autoLabel.setWrap(false,0.5f);
        autoLabel.setFontAutoSize(true);
        Table autoTable=new Table();
        autoTable.add(autoLabel).grow();
        autoTable.row();
        autoTable.add(m_buttonAuto).grow().width(CVal.percentWidth(autoRateSize.x,imageBg)).
                height(CVal.percentHeight(autoRateSize.y,imageBg));

        Table tableButtonAuto=new Table();
        // As the top layer of mainStack, the auto switch overlays the bottom left of the main
        // content. Its height is twice the switch ratio to leave room for the label above it.
        tableButtonAuto.add(autoTable).grow().bottom().left().
                padLeft(CVal.percentWidth(0.06f,description)).
                padBottom(CVal.percentHeight(0.06f,description)).
                width(CVal.percentWidth(autoRateSize.x,imageBg)).
                height(CVal.percentHeight(autoRateSize.y*2,imageBg));
        mainStack.add(tableButtonAuto);

    }

    /**
     * Meant for repeated calls from outside, and skips the refresh while the window is hidden.
     */
    public void updateCount() {
        if(isVisible()) {
            update();
        }
    }
    @Override
    public void show() {
        super.show();
        update();
    }
    private void update() {
        if(m_uiWindowObjectAccess==null) return;
        BaseObject obj= m_uiWindowObjectAccess.getObject(Const.ObjType.Bonfire);
        if(obj==null) return;
        BonfireObject woodBonfire=(BonfireObject) obj;
        int count=woodBonfire.getCount();
        int countMax=woodBonfire.getCountMax();
        // Guards against division by zero; with count 3 and max 12 the bar shows 0.25. With max 0
        // the bar keeps its previous value, while the label still shows the numbers.
        if(countMax>0) {
            m_progress.setProgress((float) count / (float) countMax);
        }

        m_woodCount.setText(count+"/"+countMax);

        // Brings the switch in line with the bonfire's stored auto flag on every refresh.
        m_buttonAuto.setChecked(woodBonfire.getAuto());
    }

    /**
     * Count label drawn over the wood background. The label's size and left padding are fractions
     * of this stack's own size, read at layout time.
     */
    private static class WoodCount extends Stack {
        private final Image m_imageBg;
        private final UiLabel m_label;
        public WoodCount() {
            m_imageBg =new Image(Customization.getAtlas("static_ui").findRegion("ui_campfire_wood_bg"));
            m_imageBg.setScaling(Scaling.fit);
            m_label =new UiLabel("",Const.textColor);
            m_label.setWrap(false, 0.55f);
            m_label.setFontAutoSize(true);

            Table tableLabel=new Table();
            tableLabel.add(m_label).
                    width(Value.percentWidth(0.68107f,this)).
                    height(Value.percentHeight(0.685185f,this)).
                    padLeft(Value.percentWidth(0.281207f,this));

            add(m_imageBg);
            add(tableLabel);
        }
        public void setText(String text) {
            m_label.setText(text);
        }
        public Image getImageBg() {
            return m_imageBg;
        }
    }
}
