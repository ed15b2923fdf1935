/*
 * Offers a one-time reward window after a progress reset. isShow works out a difficulty from the
 * saved game slots. Only when it is above 3, and the settings key has never been stored, does it
 * set airdrop and gem amounts and build the content. Those amounts are baked into the labels when
 * the content is built. Closing stores the key so the window never returns, passes both amounts to
 * the callback and logs an analytics event.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Scaling;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.GameStateStorage;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiLabel;

public class WindowResetProgress extends UiWindows2 {
/**
 * Only the presence of this RemoteSettings key is checked, not its value.
 */
private static final String KEY_SETTINGS_WIN_RESET_PROGRESS = "WindowResetProgress";
private int m_airdropCount;
private int m_gemCount;

//**********************************************************************************************************************    
    @Override
    protected void initContent(final Table content, final Widget mainContentWidget) {
        Stack stack = new Stack();
        Image imageBg = new Image(Customization.getAtlas("static_ui").findRegion("ui_roulette_character_bg_large"));
        imageBg.setScaling(Scaling.fit);
        stack.add(imageBg);
        
        Vector2 sizeBg = Utils.sizeRate(imageBg, mainContentWidget);
        content.add(stack).grow().width(Utils.CVal.percentWidth(sizeBg.x, mainContentWidget)).height(Utils.CVal.percentHeight(sizeBg.y, mainContentWidget));
        
        Table contentTable = new Table();
        stack.add(contentTable);
        
        UiLabel labelDescr = new UiLabel(TR.get(Customization.TRKey.StrWindowResetProgressDescr), Const.textColor);
        labelDescr.setWrap(true, 0.08f);
        contentTable.add(labelDescr).grow().width(Utils.CVal.percentWidth(0.9f, imageBg)).height(Utils.CVal.percentHeight(0.55f, imageBg));
        contentTable.row();
        
        Table tableRewards = new Table();
        
        UiLabel labelCountAirdrops = new UiLabel(m_airdropCount + "x", Const.textColor);
        tableRewards.add(labelCountAirdrops).grow().width(Utils.CVal.percentWidth(0.1f, imageBg)).height(Utils.CVal.percentHeight(0.06f, imageBg));
        Image imageCargo = new Image(Customization.getAtlas("static_ui").findRegion("ui_cargo30"));
        Vector2 sizeImageCargo = Utils.sizeRate(imageCargo, imageBg);
        // Both reward icons are drawn at 80% of their natural size ratio.
        sizeImageCargo.scl(0.8f);
        tableRewards.add(imageCargo).grow().width(Utils.CVal.percentWidth(sizeImageCargo.x, imageBg)).height(Utils.CVal.percentHeight(sizeImageCargo.y, imageBg));
        tableRewards.add().width(Utils.CVal.percentWidth(0.07f, imageBg));
        UiLabel labelCountGem = new UiLabel(m_gemCount + "", Const.textColor);
        tableRewards.add(labelCountGem).grow().width(Utils.CVal.percentWidth(0.1f, imageBg)).height(Utils.CVal.percentHeight(0.06f, imageBg));
        Image iconGem = new Image(Customization.getAtlas("static_ui").findRegion("ui_shop_gem3"));
        Vector2 sizeImageGem = Utils.sizeRate(iconGem, imageBg);
        sizeImageGem.scl(0.8f);
        tableRewards.add(iconGem).grow().width(Utils.CVal.percentWidth(sizeImageGem.x, imageBg)).height(Utils.CVal.percentHeight(sizeImageGem.y, imageBg));
        
        // The row height follows the taller of the two scaled icons.
        contentTable.add(tableRewards).grow().width(Utils.CVal.percentWidth(0.99f, imageBg)).height(Utils.CVal.percentHeight(Math.max(sizeImageCargo.y, sizeImageGem.y), imageBg));
    }
    
    @Override
    protected void butCloseClick() {
        // The key is stored before the callback runs, so the window is marked done even if the
        // handling that follows changes state.
        RemoteSettings.putBoolean(KEY_SETTINGS_WIN_RESET_PROGRESS, true);
        m_callback.action(Customization.IdElement.EWindowResetProgress, Element.EventType.Click, new Variant(m_airdropCount), new Variant(m_gemCount));
        
        Customization.getA().fbEvent("ev_reset_progress", m_gemCount);
        
        super.butCloseClick();
    }

    public boolean isShow() {
        boolean isShow = false;
        int difficulty = getDifficulty();
        if (difficulty > 3 && !RemoteSettings.contains(KEY_SETTINGS_WIN_RESET_PROGRESS)) {
            isShow = true;
            
            // Difficulty 12 gives 60 airdrops and 1,200 gems. The caps of 200 and 4,000 are both
            // reached at difficulty 40.
            m_airdropCount = Math.min(200, difficulty * 5);
            m_gemCount = Math.min(4000, difficulty * 100);
        }
        
        if (isShow) {
            // The content is built only here, after the amounts are set, because initContent
            // copies them into labels when it runs.
            createContent(1737, TR.get(Customization.TRKey.StrInfo));
        }
        
        return isShow;
    }
    
    public int getDifficulty() {
        int saveLvl = 0;
        int modOfArea = 0;
        // the first save slot that is missing or not yet complete decides the difficulty
        for (int n = 0; n <= 5; n ++) {
            // Slots 0 to 5 are read from keys "GameStatesStorage_v1_0" to
            // "GameStatesStorage_v1_5", and the slot index becomes the tens digit of the result.
            GameStateStorage.Data data = GameStateStorage.load(RemoteSettings.getString("GameStatesStorage_v1_" + n, ""));
            if (data != null && data.m_levelIsComplete == false) {
                // Entry 7 of the map state is read as "key=value" pairs joined by "#". The value
                // of key 1 becomes the units part.
                String stateMapXp = data.m_mapStateObj.get(7);
                if (stateMapXp != null) {
                    String[] xpAreaInfo = stateMapXp.split("#");
                    for (String info : xpAreaInfo) {
                        String[] inf = info.split("=");
                        // Pairs without exactly one "=" are skipped.
                        if (inf.length != 2) {
                            continue;
                        }
                        
                        int z = 0;
                        try {
                            z = Integer.parseInt(inf[0]);
                        } catch (NumberFormatException nfe) {
                            // A non-numeric key stops parsing the rest of the string, but any
                            // value already found for key 1 is kept.
                            break;
                        }
                    
                        if (z == 1) {
                            modOfArea = Utils.parseInt(inf[1]);
                        }
                    }
                }
                saveLvl = n;
                break;
            } else if (data == null) {
                saveLvl = n;
                break;
            }
        }
        
        // For example, slot 2 unfinished with "1=4" gives 24. If all six slots load as complete,
        // the loop ends with both parts 0, giving 0.
        return saveLvl * 10 + modOfArea;
    }
}
