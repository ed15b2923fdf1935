/*
 * Shows a premium pack reward window at most once per UTC day, keeping a start time and a
 * last-claim time in Const.UnitInfo under two keys. start() seeds both timestamps; setEnable()
 * arms the check; checkShow() counts the UTC midnights crossed since the last claim and, if there
 * is at least one, shows the window and fills the timer and the amount labels. Clicking the take
 * button fires a close callback and then a reward callback, and stamps a new claim time. The
 * overridden show() disarms the check again, and the getters expose the amounts from the last
 * check that found a new day.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Locale;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiLabel;

public class WindowPremDailyReward extends UiWindows2 {
/**
 * Key in Const.UnitInfo for the pack start time, in epoch milliseconds.
 */
private static final String PREM_START_TIME = "PremStartTime";
/**
 * Key for the time of the last claim, in epoch milliseconds, rewritten on every take click.
 */
private static final String PREM_LAST_TIME = "PremLastTime";
private final UiLabel   m_labelTimer;
/**
 * The four amount labels over the background. Index 0 shows the food amount and the rest show the
 * general amount, as set in checkShow.
 */
private UiLabel[]       m_labelRes;
/**
 * Becomes true when checkShow shows the window and stays true on later checks until the overridden
 * show() clears it.
 */
private boolean         m_flagVisible;
/**
 * checkShow does nothing until setEnable() sets this flag, and the overridden show() clears it
 * again.
 */
private boolean         m_flagEnable;
private int             m_resCount;
private int             m_resFoodCount;
private long            m_startTime;
private long            m_lastTime;

//**********************************************************************************************************************

    public WindowPremDailyReward() {
        m_labelTimer = new UiLabel("", Const.textColor);
        m_labelTimer.setWrap(false, 0.46f);
        m_labelTimer.setFontAutoSize(true);
        
        createContent(1065, TR.get(Customization.TRKey.StrPremiumPack).replace('\n', ' '));
        
        m_flagVisible = false;
        m_flagEnable = false;
        m_resCount = 0;
        m_resFoodCount = 0;
        
        // With no stored values both timestamps load as 0, so the lastTime > startTime test in
        // checkShow fails until start() has run.
        m_startTime = Const.UnitInfo.getLong(PREM_START_TIME, 0);
        m_lastTime = Const.UnitInfo.getLong(PREM_LAST_TIME, 0);
    }
    
//**********************************************************************************************************************

    private Table genResGold(Widget parentWidget, String nameRes) {
        // Picks the icon variant by numeric suffix, kept in 0..3. For example, a default of 5
        // loads "ui_gold_icon_medium3".
        int level = MathUtils.clamp(Customization.getDefaultRes(), 0, 3);
        Image imgRes = new Image(Customization.getAtlas("static_ui").findRegion(nameRes + level));
        imgRes.setScaling(Scaling.fit);
        
        Table res = new Table();
        Vector2 sizeRes = Utils.sizeRate(imgRes, parentWidget);
        res.add(imgRes).grow().width(Utils.CVal.percentWidth(sizeRes.x, parentWidget)).height(Utils.CVal.percentHeight(sizeRes.y, parentWidget));
        
        return res;
    }
    
    @Override
    protected void initContent(final Table content, final Widget mainContentWidget) {
        Stack tblBg = new Stack();
        
        Image img = new Image(Customization.getAtlas("static_ui").findRegion("ui_offer_rewards_premium_pack"));
        img.setScaling(Scaling.fit);
        tblBg.add(img);
        
        Vector2 sizeRate = Utils.sizeRate(img, mainContentWidget);
        content.add(tblBg).grow().width(Utils.CVal.percentWidth(sizeRate.x, mainContentWidget)).height(Utils.CVal.percentHeight(sizeRate.y, mainContentWidget));
        
        Table tblTimer = new Table();
        // Each overlay is a separate Table in the Stack, placed by paddings given as fractions of
        // the background image size.
        tblTimer.add(m_labelTimer).grow().top().right().padRight(Utils.CVal.percentWidth(0.0502f, img)).padTop(Utils.CVal.percentHeight(0.0190f, img)).width(Utils.CVal.percentWidth(0.3555f, img)).height(Utils.CVal.percentHeight(0.1399f, img));
        tblBg.add(tblTimer);
        
        Table tblGold = new Table();
        tblGold.add(genResGold(img, "ui_gold_icon_medium")).grow().top().left().padLeft(Utils.CVal.percentWidth(0.689481f, img)).padTop(Utils.CVal.percentHeight(0.222576f, img)).width(Utils.CVal.percentWidth(0.121744f, img)).height(Utils.CVal.percentHeight(0.240064f, img));
        tblBg.add(tblGold);

        // Each pair is {left, bottom} as fractions of the background. The array order fixes which
        // label is index 0, the one that gets the food amount.
        float[][] padBottLeft = new float[][]{{0.3755f, 0.4419f}, {0.5317f, 0.4419f}, {0.6886f, 0.4419f}, {0.8479f, 0.4419f}};
        m_labelRes = new UiLabel[padBottLeft.length];
        
        int a = 0;
        for (float[] padOne : padBottLeft) {
            m_labelRes[a] = new UiLabel("", Const.textColor);
            m_labelRes[a].setWrap(false, 0.6f);
            m_labelRes[a].setFontAutoSize(true);
            
            Table tRes = new Table();
            tRes.add(m_labelRes[a]).grow().bottom().left().padBottom(Utils.CVal.percentHeight(padOne[1], img)).padLeft(Utils.CVal.percentWidth(padOne[0], img)).width(Utils.CVal.percentWidth(0.1247f, img)).height(Utils.CVal.percentHeight(0.1176f, img));
            tblBg.add(tRes);
            
            a++;
        }
        
        final UiShopButton butClose = new UiShopButton(TR.get(Customization.TRKey.StrTake), Const.textTitleColor, UiShopButton.Type.Text);
        butClose.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // The close callback runs before the reward callback. The claim is then stamped
                // and persisted, so the next checkShow counts days from this moment.
                m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
                
                m_callback.action(Customization.IdElement.EWindowPremDailyReward, Element.EventType.Click, new Variant(), new Variant());
                
                m_lastTime = TimeUtils.millis();
                Const.UnitInfo.putLong(PREM_LAST_TIME, m_lastTime);
            }
        });
        Vector2 sizeBut = Utils.sizeRate(butClose.getImageBg(), img);
        Table tblBut = new Table();
        tblBut.add(butClose).grow().top().left().padLeft(Utils.CVal.percentWidth(0.496f, img)).padTop(Utils.CVal.percentHeight(0.6152f, img)).width(Utils.CVal.percentWidth(sizeBut.x, img)).height(Utils.CVal.percentHeight(sizeBut.y, img));
        tblBg.add(tblBut);
    }

    
    public boolean checkShow() {
        if (m_flagEnable) {
            long curTime = TimeUtils.millis();
            // This needs start() to have run (last time after start time) and a clock that has not
            // moved back past the stored claim.
            if (m_lastTime > m_startTime && curTime > m_lastTime) {
                // Integer division turns epoch milliseconds into whole UTC days since the epoch.
                // For example, 1.5 days in ms gives day 1.
                int dLast = (int)(m_lastTime/1000/3600/24);
                long curTimeMs = curTime / 1000L;
                int dCur = (int)(curTimeMs/3600/24);
                
                // This counts midnights crossed, not full 24-hour spans. A claim at 23:50 and a
                // check at 00:10 the next day give 1.
                int dDelta = dCur - dLast;
                if (dDelta > 0) {
                    super.show();
                    m_flagVisible = true;
                    
                    long nextDateMs = 24 * 3600;
                    nextDateMs = nextDateMs - (curTimeMs %(24*3600));
                    
                    // The value is truncated to whole minutes, so with 59 seconds left the timer
                    // reads "00h 00m".
                    int nextDateMin = (int)(nextDateMs/60);
                    // This countdown shows the time left to the next UTC day boundary, the same
                    // day change used above. For example, at 14:20 UTC it shows "09h 40m".
                    String sTimer = TR.get(Customization.TRKey.StrNewRewardsIn) + " " + String.format(Locale.ENGLISH, "%02dh %02dm", nextDateMin / 60, nextDateMin % 60);
                    m_labelTimer.setText(sTimer);
                    
                    // Amounts scale with the missed days. For example, three missed days give
                    // three times each daily constant.
                    m_resCount = Const.PremiumPackOfferResourceEveryDay * dDelta;
                    String countRes = String.format(Locale.ENGLISH, "%d", m_resCount);
                    
                    m_resFoodCount = Const.PremiumPackOfferResourceFoodEveryDay * dDelta;
                    String countFoodRec = String.format(Locale.ENGLISH, "%d", m_resFoodCount);
                    
                    for (UiLabel t : m_labelRes) {
                        if (t == m_labelRes[0]) {
                            t.setText(countFoodRec);
                        } else {
                            t.setText(countRes);
                        }
                    }
                }
            }
        }
        
        return m_flagVisible;
    }
    
    /**
     * Clears both flags, so setEnable() must be called again before a later checkShow can show the
     * window.
     */
    @Override
    public void show() {
        super.show();
        
        m_flagVisible = false;
        m_flagEnable = false;
    }
    
    public void setEnable() {
        m_flagEnable = true;
    }
    
    public void start() {
        long curTime = TimeUtils.millis();
        // The start time is set one day back and the last claim one second after it. The last
        // claim then falls on the previous UTC day, so a check soon after finds dDelta of 1.
        m_startTime = curTime - (24 * 3600 * 1000);
        m_lastTime = curTime - ((24 * 3600 * 1000) - 1000);
        
        Const.UnitInfo.putLong(PREM_START_TIME, m_startTime);
        Const.UnitInfo.putLong(PREM_LAST_TIME, m_lastTime);
    }
    
    /**
     * Returns 0 until a checkShow call has found a new day. It keeps that value until a later such
     * call overwrites it.
     */
    public int getResCount() {
        return m_resCount;
    }
    
    public int getResFoodCount() {
        return m_resFoodCount;
    }
}
