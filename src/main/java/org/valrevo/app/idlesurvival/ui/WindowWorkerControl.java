/*
 * Lets the player assign workers to gold, wood, food and ore through four plus/minus rows, shows
 * how many workers are still free, and has an auto switch that disables all manual rows. Each
 * Controller row holds its own count, kept within 0 to 99. Button clicks go through the window's
 * private setCount, which checks the total assigned against the callback's worker total, reports
 * the new count through UiWorkerCountCallback.countChange, then updates the row and the
 * free-worker number. A tutorial step field blocks clicks and closing while showMessage's guided
 * sequence runs, and assigning the first wood worker ends it.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

import java.util.HashMap;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.Customization.TRKey;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLabel;
import org.valrevo.utils.ui.UiTextImage;

public class WindowWorkerControl extends UiWindows2 {

    /**
     * Null until setItemCallback is called; while null, row clicks change nothing and the
     * free-worker number and disabled states are not refreshed.
     */
    private UiWorkerCountCallback m_uiWorkerCountCallback;
    public void setItemCallback(UiWorkerCountCallback cb) {
        m_uiWorkerCountCallback = cb;
    }

    /**
     * Tutorial step: 0 means no tutorial, showMessage sets 1, and showMessage1 sets 2 when auto is
     * switched off. Any non-zero value blocks minus clicks and closing the window.
     */
    private int m_tutorialMessageType;
    /**
     * Created lazily by showMessage or showMessage1, and dropped when step 2 completes.
     */
    private UiTutorialMessage m_tutorialMessage;
    /**
     * Window background saved by initContent and used to size the tutorial bubble, so initContent
     * must have run before showMessage.
     */
    private Widget m_imageBg;
    /**
     * Shares a Stack with the content table and is added after it, so the tutorial bubble is drawn
     * over the rows.
     */
    private Table m_tutorialTable;

    /**
     * Shows the free workers: the callback's total minus the sum of all row counts.
     */
    private final UiTextImage m_workerCount = new UiTextImage("ui_control_number_bg");
    private final UiButton m_buttonAuto = new UiButton("ui_control_button_switch_off", "ui_control_button_switch_off_pressed", "static_ui");

    /**
     * Controller is one resource row: background, icon, name, count, minus and plus buttons, and a
     * dim mask shown while the row is disabled. It registers for level changes so the gold and ore
     * icon and name follow the current default resource.
     */
    private class Controller extends Stack implements Customization.ChangeLevelCallback {
        private int m_count = 0;

        private final Image m_imageBg;
        /**
         * Uses the same region as the background, tinted to 20% black and hidden at first;
         * setDisable shows it over the row to dim it.
         */
        private final Image m_imageBgMask;
        private final Image m_imageIcon;
        private final UiLabel m_label;
        private final UiLabel m_labelCount;
        private final UiButton m_butMinus;
        private final UiButton m_butPlus;

        private final Const.ObjType m_type;

        public Controller(Const.ObjType objType) {
            m_type = objType;
            final TRKey trKeyStr;
            final String atlasImageName;
            // Gold and ore start with variant 0 here, and changeLevel at the end of the
            // constructor replaces them with the current variant.
            switch (m_type){
                case Wood:
                    trKeyStr = TRKey.StrWood;
                    atlasImageName = "ui_control_wood_icon_huge";
                    break;
                case Gold:
                    trKeyStr = TRKey.StrGold0;
                    atlasImageName = "ui_control_gold_icon_huge0";
                    break;
                case Food:
                    trKeyStr = TRKey.StrFood;
                    atlasImageName = "ui_control_food_icon_huge";
                    break;
                case Ore:
                    trKeyStr = TRKey.StrOre0;
                    atlasImageName = "ui_control_ore_icon_huge0";
                    break;
                default:
                    // Only the four resource types have a row; any other ObjType throws.
                    throw new IllegalStateException("Unexpected value: " + objType);

            }

            m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_control_character_control_bg"));
            m_imageBg.setScaling(Scaling.fit);
            m_imageBgMask = new Image(Customization.getAtlas("static_ui").findRegion("ui_control_character_control_bg"));
            m_imageBgMask.setScaling(Scaling.fit);

            m_imageIcon = new Image(Customization.getAtlas("static_ui").findRegion(atlasImageName));
            m_imageIcon.setScaling(Scaling.fit);
            // Icon size as a fraction of the row background, so the icon scales with the
            // background.
            Vector2 sizeIcon = Utils.sizeRate(m_imageIcon, m_imageBg);

            final Table tblIcon = new Table();
            // All parts are positioned by percentages of the same row background: the icon starts
            // at 2.6% of its width, the name at 16.2%, the count at 52.6% and the buttons at
            // 66.7%.
            tblIcon.add(m_imageIcon).grow().left()
                    .padLeft(Utils.CVal.percentWidth(0.02557F, m_imageBg))
                    .width(Utils.CVal.percentWidth(sizeIcon.x, m_imageBg))
                    .height(Utils.CVal.percentHeight(sizeIcon.y, m_imageBg));

            m_label = new UiLabel(TR.get(trKeyStr), Const.textColor);
            m_label.setFontAutoSize(true);

            final Table tblLabel = new Table();
            tblLabel.add(m_label).grow().left()
                    .padLeft(Utils.CVal.percentWidth(0.162F, m_imageBg))
                    .width(Utils.CVal.percentWidth(0.24F, m_imageBg))
                    .height(Utils.CVal.percentHeight(0.39F, m_imageBg));

            m_labelCount = new UiLabel("0", Const.textColor);

            final Table tblCount = new Table();
            tblCount.add(m_labelCount).grow().left()
                    .padLeft(Utils.CVal.percentWidth(0.526F, m_imageBg))
                    .width(Utils.CVal.percentWidth(0.08F, m_imageBg))
                    .height(Utils.CVal.percentHeight(0.35F, m_imageBg));

            m_butMinus = new UiButton("ui_control_button_minus", "ui_control_button_minus_pressed","static_ui");
            m_butMinus.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Minus is ignored during any tutorial step.
                    if (m_tutorialMessageType != 0) return;
                    // Passes the row's current count; the window decides whether the -1 is
                    // applied.
                    WindowWorkerControl.this.setCount(m_type, m_count, -1);
                }
            });
            m_butPlus = new UiButton("ui_control_button_plus", "ui_control_button_plus_pressed", "static_ui");
            m_butPlus.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Step 0 applies +1, step 1 ignores plus, and step 2 accepts only the wood
                    // row.
                    switch (m_tutorialMessageType) {
                        case 0:
                            WindowWorkerControl.this.setCount(m_type, m_count, 1);
                            break;
                        case 1:
                            break;
                        case 2:
                            if (m_type != Const.ObjType.Wood) return;
                            WindowWorkerControl.this.setCount(m_type, m_count, 1);
                            // When wood reaches 1, the tutorial ends. The step is reset to 0
                            // before butCloseClick because the override returns early while the
                            // step is non-zero, which would keep the window open. If the window's
                            // setCount refused the change, m_count stays as it was and the
                            // tutorial continues.
                            if (m_count == 1) {
                                m_tutorialMessageType = 0;
                                m_tutorialTable.clearChildren();
                                m_tutorialMessage = null;
                                butCloseClick();
                            }
                            break;
                    }
                }
            });

            final Table tblButtons = new Table();
            Vector2 sizeBut = Utils.sizeRate(m_butMinus.getImageBg(), m_imageBg);
            tblButtons.add(m_butMinus).grow()
                    .width(Utils.CVal.percentWidth(sizeBut.x, m_imageBg))
                    .height(Utils.CVal.percentHeight(sizeBut.y, m_imageBg));
            sizeBut = Utils.sizeRate(m_butPlus.getImageBg(), m_imageBg);
            tblButtons.add(m_butPlus).grow()
                    .width(Utils.CVal.percentWidth(sizeBut.x, m_imageBg))
                    .height(Utils.CVal.percentHeight(sizeBut.y, m_imageBg));

            final Table tblMinusPlus = new Table();
            tblMinusPlus.add(tblButtons).grow().left()
                    .padLeft(Utils.CVal.percentWidth(0.667F, m_imageBg))
                    .width(Utils.CVal.percentWidth(0.303F, m_imageBg))
                    .height(Utils.CVal.percentHeight(0.9F, m_imageBg));

            m_imageBgMask.setVisible(false);
            m_imageBgMask.setColor(0, 0, 0, 0.2f);

            // Stack draws children in the order they are added, so the mask added last covers the
            // whole row.
            add(m_imageBg);
            add(tblIcon);
            add(tblLabel);
            add(tblCount);
            add(tblMinusPlus);
            add(m_imageBgMask);

            // Sizes the row to the preferred size of its stacked children.
            setSize(getPrefWidth(), getPrefHeight());
            // Registers the row before the first changeLevel call, so gold and ore show the
            // current resource at once.
            Customization.getChangeLevelCallback().add(this);
            changeLevel();
        }

        public void setCount(int count) {
            // Clamps the value: 120 becomes 99 and -3 becomes 0. The label always shows the
            // clamped value.
            m_count = Math.max(0, Math.min(99, count));
            m_labelCount.setText(m_count);
        }

        public Image getImageBg() {
            return m_imageBg;
        }

        @Override
        public void changeLevel() {
            // Only gold and ore depend on the level; wood and food are left as built. Both the
            // region name and the translation key are built by adding the default resource suffix,
            // and Enum.valueOf throws IllegalArgumentException if no key has that name.
            switch (m_type) {
                case Gold: {
                    String imageName = "ui_control_gold_icon_huge" + Customization.getDefaultRes();
                    m_imageIcon.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(imageName)));
                    m_label.setText(TR.get(Customization.TRKey.valueOf("StrGold" + Customization.getDefaultRes())));
                    break;
                }
                case Ore: {
                    String imageName = "ui_control_ore_icon_huge" + Customization.getDefaultRes();
                    m_imageIcon.setDrawable(new TextureRegionDrawable(Customization.getAtlas("static_ui").findRegion(imageName)));
                    m_label.setText(TR.get(Customization.TRKey.valueOf("StrOre" + Customization.getDefaultRes())));
                    break;
                }
            }
        }

        public void setDisable(boolean disable) {
            m_butPlus.setDisabled(disable);
            m_butMinus.setDisabled(disable);
            m_imageBgMask.setVisible(disable);
        }

        public int getCount() {
            return m_count;
        }
    }

    /**
     * HashMap iteration order is unspecified, so row order on screen comes from the fixed array in
     * initContent, not from this map.
     */
    private Map<Const.ObjType, Controller> m_controllers;

    public WindowWorkerControl(){
        // The checked state uses the switch-on images, so checked means auto mode.
        m_buttonAuto.setCheckable("ui_control_button_switch_on", "ui_control_button_switch_on_pressed");
        
        m_controllers = new HashMap<>();
        // The rows must exist in the map before initContent looks them up.
        final Const.ObjType[] controllerOrder = {Const.ObjType.Gold, Const.ObjType.Wood, Const.ObjType.Food, Const.ObjType.Ore};
        for (Const.ObjType i : controllerOrder) {
            m_controllers.put(i, new Controller(i));
        }
        
        m_buttonAuto.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Step 0 toggles normally. In step 1, switching auto off moves on to step 2. In
                // any other step the state is reversed and the method returns, so the callback is
                // not told of any change.
                switch (m_tutorialMessageType) {
                    case 0:
                        break;
                    case 1:
                        if (!m_buttonAuto.isChecked()) {
                            showMessage1();
                        }
                        break;
                    default:
                        m_buttonAuto.setChecked(!m_buttonAuto.isChecked());
                        return;
                }
                // Refreshes the rows' disabled state before notifying the callback.
                updateModeAuto();
                if (m_uiWorkerCountCallback == null) return;

                m_uiWorkerCountCallback.setModeAuto(m_buttonAuto.isChecked());
            }
        });

        m_tutorialMessageType = 0;
        createContent(2118, TR.get(TRKey.StrTower), 4);
        show();
    }

    @Override
    protected void butCloseClick() {
        // Closing is ignored while a tutorial step is active.
        if (m_tutorialMessageType != 0) return;
        super.butCloseClick();
    }

    /**
     * Loads counts from the game side, each clamped to 0..99 by the row. This does not call
     * countChange, so the callback is not notified of these counts.
     */
    public void setCount(int wood, int gold, int food, int ore, boolean modeAuto){
        m_controllers.get(Const.ObjType.Wood).setCount(wood);
        m_controllers.get(Const.ObjType.Gold).setCount(gold);
        m_controllers.get(Const.ObjType.Food).setCount(food);
        m_controllers.get(Const.ObjType.Ore).setCount(ore);
        m_buttonAuto.setChecked(modeAuto);
        updateModeAuto();
        updateWorkerCount();
    }

    public void update(){
        updateModeAuto();
        updateWorkerCount();
    }

    /**
     * With auto on, every row is disabled. Otherwise a row is disabled when the callback reports
     * no storage available for its type.
     */
    private void updateModeAuto(){
        if (m_uiWorkerCountCallback == null) return;
        if (m_buttonAuto.isChecked()){
            for (var controller : m_controllers.values())
                controller.setDisable(true);
        } else {
            for (var controller : m_controllers.entrySet())
                controller.getValue().setDisable(!m_uiWorkerCountCallback.checkStorageAvailable(controller.getKey()));
        }
    }

    /**
     * Example: total 5 with rows 1, 2, 0 and 1 gives "1". The shown number goes negative if the
     * rows add up to more than the total.
     */
    private void updateWorkerCount(){
        if (m_uiWorkerCountCallback == null) return;
        int sum = 0;
        for(var cont : m_controllers.values()) sum += cont.getCount();

        sum = m_uiWorkerCountCallback.getWorkerCount() - sum;
        m_workerCount.setText("" + sum);
    }

    /**
     * count is the row's current value and delta is +1 or -1 from its buttons.
     */
    private void setCount(Const.ObjType type, int count, int delta){
        if (m_uiWorkerCountCallback == null) return;
        int sum = 0;
        for(var cont : m_controllers.values()) sum += cont.getCount();
        // Only increases are blocked when no villager is free; decreases go through down to 0.
        if (sum >= m_uiWorkerCountCallback.getWorkerCount() && delta > 0)
            return;
        // A minus click at 0 does nothing, so the callback never receives a negative count.
        if (count + delta < 0)
            return;

        // Notifies the callback first, then updates the row, then recomputes the free-worker
        // number.
        m_uiWorkerCountCallback.countChange(type, count + delta);
        m_controllers.get(type).setCount(count + delta);
        updateWorkerCount();
    }

    @Override
    protected void initContent(Table tbl, Widget imageBg) {
        // The content table and the tutorial table share a Stack so the bubble can float over the
        // rows.
        final Table tblContent = new Table();
        final Stack tblStack = new Stack();
        tbl.add(tblStack).grow();
        tblStack.add(tblContent);
        m_imageBg = imageBg;
        m_tutorialTable = new Table();
        m_tutorialMessage = null;
        tblStack.add(m_tutorialTable);

        final UiLabel labelDescription = new UiLabel(TR.get(TRKey.StrWorkerControlDescr), Const.textColor);
        labelDescription.setWrap(true, 0.3f);
        labelDescription.setDecriseFontSize(true);

        final Table descrTbl = new Table();
        descrTbl.add(labelDescription).grow()
                .width(Utils.CVal.percentWidth(0.9f, imageBg))
                .height(Utils.CVal.percentHeight(0.09f, imageBg));


        // add description
        tblContent.top();
        tblContent.add(descrTbl).growX();
        tblContent.row();
        // Empty cells with a set height act as vertical spacers between sections.
        tblContent.add().height(Utils.CVal.percentHeight(0.005f, imageBg));
        tblContent.row();

        // add free worker count
        UiLabel workerCountLabel = new UiLabel(TR.get(TRKey.StrFreeVillagers), Const.textColor);
        workerCountLabel.setWrap(false, 0.65f);
        // The label and number box are sized relative to the window background, using the number
        // box's size ratio.
        Vector2 sizetext = Utils.sizeRate(m_workerCount.getImageBg(), imageBg);
        final Table workerCountTbl = new Table();
        workerCountTbl.add(workerCountLabel).growY().left()
                .padLeft(Utils.CVal.percentWidth(0.05f, imageBg))
                .height(Utils.CVal.percentHeight(sizetext.y, imageBg));
        workerCountTbl.add().width(Utils.CVal.percentWidth(0.02f, imageBg));
        workerCountTbl.add(m_workerCount).grow().left()
                .width(Utils.CVal.percentWidth(sizetext.x, imageBg))
                .height(Utils.CVal.percentHeight(sizetext.y, imageBg));
        tblContent.add(workerCountTbl).growX().left();

        tblContent.row();
        tblContent.add().height(Utils.CVal.percentHeight(0.015f, imageBg));
        tblContent.row();

        // one row per resource controller
        final Const.ObjType[] controllerOrder = {Const.ObjType.Gold, Const.ObjType.Wood, Const.ObjType.Food, Const.ObjType.Ore};

        // Same fixed order as the constructor, so rows appear gold, wood, food, ore from top to
        // bottom.
        for(Const.ObjType type : controllerOrder) {
            Controller controller = m_controllers.get(type);
            Vector2 img = Utils.sizeRate(controller.getImageBg(), imageBg);
            Table tbl1 = new Table();
            // The padding above each row is 10% of that row's relative height.
            tbl1.add(controller).grow()
                .padTop(Utils.CVal.percentHeight(img.y*0.1f, imageBg))
                .width(Utils.CVal.percentWidth(img.x, imageBg))
                .height(Utils.CVal.percentHeight(img.y, imageBg));
            tblContent.add(tbl1).growX();
            tblContent.row();
        }

        //auto
        Vector2 sizeAuto = Utils.sizeRate(m_buttonAuto.getImageBg(), imageBg);
        UiLabel labAuto = new UiLabel(TR.get(TRKey.StrAuto), Const.textColor);
        labAuto.setWrap(false, 0.5f);
        final Table tblAuto = new Table();
        tblAuto.add(labAuto).growY().left()
            .padLeft(Utils.CVal.percentWidth(0.05f, imageBg))
            .height(Utils.CVal.percentHeight(sizeAuto.y, imageBg));
        tblAuto.add().width(Utils.CVal.percentWidth(0.02f, imageBg));
        tblAuto.add(m_buttonAuto).grow().left()
            .width(Utils.CVal.percentWidth(sizeAuto.x, imageBg))
            .height(Utils.CVal.percentHeight(sizeAuto.y, imageBg));

        // Spacer row before the auto switch row.
        tblContent.add().height(Utils.CVal.percentHeight(0.02f, imageBg));
        tblContent.row();
        tblContent.add(tblAuto).growX().left();
    }

    /**
     * Starts the tutorial: gold is set to 1 and the other rows to 0, auto is switched on, and the
     * bubble is placed at the bottom left.
     */
    public void showMessage() {
        // The five-argument setCount does not notify the callback, so the same values are sent
        // explicitly below.
        setCount(0, 1, 0, 0,true);

        if (m_uiWorkerCountCallback != null) {
            m_uiWorkerCountCallback.countChange(Const.ObjType.Wood, 0);
            m_uiWorkerCountCallback.countChange(Const.ObjType.Gold, 1);
            m_uiWorkerCountCallback.countChange(Const.ObjType.Ore, 0);
            m_uiWorkerCountCallback.countChange(Const.ObjType.Food, 0);
            m_uiWorkerCountCallback.setModeAuto(true);
        }
        
        m_tutorialMessageType = 1;
        if (m_tutorialMessage == null)
            m_tutorialMessage = new UiTutorialMessage();
        // The table is cleared first so only one bubble is ever shown.
        m_tutorialTable.clearChildren();
        m_tutorialTable.add(m_tutorialMessage).grow().bottom().left()
                .width(Utils.CVal.percentWidth(0.40401196f, m_imageBg))
                .height(Utils.CVal.percentHeight(0.2209673f, m_imageBg))
                .padLeft(Utils.CVal.percentWidth(0.07f, m_imageBg))
                .padBottom(Utils.CVal.percentHeight(0.11f, m_imageBg));
        m_tutorialMessage.setMessage(-1, TR.get(TRKey.StrTutorial_26_5),  false);
    }

    /**
     * Entered when auto is switched off during step 1; the same bubble is moved to the top right
     * with the next text.
     */
    private void showMessage1() {
        m_tutorialMessageType = 2;
        if (m_tutorialMessage == null)
            m_tutorialMessage = new UiTutorialMessage();
        m_tutorialTable.clearChildren();
        m_tutorialTable.add(m_tutorialMessage).grow().top().right()
                .width(Utils.CVal.percentWidth(0.40401196f, m_imageBg))
                .height(Utils.CVal.percentHeight(0.2209673f, m_imageBg))
                .padRight(Utils.CVal.percentWidth(0.205f, m_imageBg))
                .padTop(Utils.CVal.percentHeight(0.4f, m_imageBg));
        m_tutorialMessage.setMessage(-1, TR.get(TRKey.StrTutorial_26_6),  true);
    }

    /**
     * Unlike the five-argument setCount, this notifies the callback. It ignores the tutorial step.
     */
    public void setAuto(boolean set){
        m_buttonAuto.setChecked(set);
        if (m_uiWorkerCountCallback != null)
            m_uiWorkerCountCallback.setModeAuto(set);
        updateModeAuto();
    }

    /**
     * countChange receives the new absolute count for a type. checkStorageAvailable decides
     * whether a row is enabled in manual mode. getWorkerCount gives the total used for the free
     * count and the limit. setModeAuto receives the switch state.
     */
    public interface UiWorkerCountCallback{
        void countChange(Const.ObjType objType, int count);
        boolean checkStorageAvailable(Const.ObjType objType);
        int getWorkerCount();
        void setModeAuto(boolean mode);
    }
}
