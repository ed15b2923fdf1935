/*
 * Tracks a seven-day login reward streak saved in Const.UnitInfo, and drives both this window's
 * day slots and the notify flag on the external daily-reward button. login() adds one ready day
 * per new UTC day index, caps it at 7, and restarts the cycle only after all seven rewards are
 * claimed. accrueReward() pays the next unclaimed day and counts it as complete. A reward is
 * pending whenever m_dayRewardReady exceeds m_dayRewardComplete. Until login() has run once,
 * m_flagLogin stays false, so the window shows the no-connection widgets and the notify flag stays
 * off.
 */
package org.valrevo.app.idlesurvival.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiButton;
import org.valrevo.utils.ui.UiLayout;

public class WindowDailyReward extends UiWindows3 {
	
	private UiShopButton m_butGetRw;
	private boolean m_flagButtonDisable;
	private boolean m_flagLogin = false;
	private boolean m_showComplete = false;
	
	private long m_lastLoginTime;
	private long m_lastLoginDay;
	private final UiButton m_dailyRewardButton;
	
	private long m_addDebugTime = 0l;
	
	private int m_dayRewardComplete;
	private int m_dayRewardReady;
	private boolean m_rewardTypeCharacter;
	
	
	public WindowDailyReward(UiButton dailyRewardButton) {
		m_dailyRewardButton = dailyRewardButton;
		m_rewardTypeCharacter = Const.UnitInfo.getBoolean("KeyDailyRewardWindowDay7Type", true);
		m_dayRewardComplete = Const.UnitInfo.getInteger("KeyDailyRewardWindowComplete", 0);
		m_dayRewardReady = Const.UnitInfo.getInteger("KeyDailyRewardWindowReady", 0);
		m_lastLoginTime = Const.UnitInfo.getLong("KeyDailyRewardWindowLastTime", 0l);
		// The day index is epoch milliseconds divided by one day's milliseconds, so a stored 0
		// gives day 0.
		m_lastLoginDay = m_lastLoginTime / (60l * 60l * 24l * 1000l);

		createContent("ui_daily_reward_window", null, Align.center, false, null, false);
		checkRewardReady();
	}
	
	private void checkRewardReady() {
		// The button is flagged only when some ready day is still unclaimed and login() has
		// already run.
		if(m_dayRewardReady > 0 && m_dayRewardComplete < m_dayRewardReady && m_flagLogin) {
			m_dailyRewardButton.setNotify(true);
		} else {
			m_dailyRewardButton.setNotify(false);
		}
	}


	@Override
	public void show() {
		super.show();
		updateRewardAvailable();
		// This flag is never cleared in this class, so checkShow() stays false for the rest of the
		// session once the window has opened.
		m_showComplete = true;
		updateView();
		m_flagButtonDisable = false;
	}

	private void updateView() {
		int i;
		// Days up to the completed count get type 2, unclaimed ready days get type 1, and later
		// days get type 0. For example, complete=2 and ready=4 gives days 1–2 type 2, days 3–4
		// type 1 and days 5–7 type 0.
		for(i = 1; i <= 7; i++) {
			if(i <= m_dayRewardComplete) {
				setType(i, 2);
			} else if(i <= m_dayRewardReady) {
				setType(i, 1);
			} else {
				setType(i, 0);
			}
		}
		if(m_flagLogin) {
			m_layout.getActor("ui_text_login").setVisible(false);
			m_layout.getActor("ui_icon_no_wifi").setVisible(false);
			m_layout.getActor("ui_text_no_wifi").setVisible(false);
			if(m_dayRewardReady > 0 && m_dayRewardComplete < m_dayRewardReady) {
				// The plain claim button appears only while claiming days 1–6 (complete 0..5). On
				// day 7 only the reward-gated button remains, and its label drops the "X2".
				m_layout.getActor("ui_button_claim").setVisible(m_dayRewardComplete <= 5);
				if(m_dayRewardComplete <= 5) {
					m_butGetRw.setText(TR.get(Customization.TRKey.StrClaim) + " X2");
				} else {
					m_butGetRw.setText(TR.get(Customization.TRKey.StrClaim));
				}
				m_layout.getActor("ui_button_claim_rw").setVisible(true);
			} else {
				m_layout.getActor("ui_button_claim").setVisible(false);
				m_layout.getActor("ui_button_claim_rw").setVisible(false);
				m_layout.getActor("ui_text_login").setVisible(true);
			}
		} else {
			m_layout.getActor("ui_button_claim").setVisible(false);
			m_layout.getActor("ui_button_claim_rw").setVisible(false);
			m_layout.getActor("ui_text_login").setVisible(false);
			m_layout.getActor("ui_icon_no_wifi").setVisible(true);
			m_layout.getActor("ui_text_no_wifi").setVisible(true);
		}
		setSevenType(m_rewardTypeCharacter);
	}
	
	public void addDebugTime(long t) {
		m_addDebugTime += t;
	}
	
	@Override
	protected void initContent(UiLayout layout, Widget parent) {
		
		m_butGetRw = new UiShopButton(TR.get(Customization.TRKey.StrClaim) + " X2", Const.textTitleColor, UiShopButton.Type.Reward);
		m_butGetRw.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// This guard blocks repeated taps until show() clears the flag.
				if(m_flagButtonDisable) return;
				// The window closes and the button locks only when the game menu accepts request
				// 110; if it refuses, nothing changes.
				if(Customization.get().getGameMenu().tryAccrueReward(110, null)) {
					m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
					m_flagButtonDisable = true;
				}
			}
		});
		
		Map<String, Actor> actors = new HashMap<>();
		actors.put("ui_button_claim_rw", m_butGetRw);
		layout.setLayoutActors(actors);

		// Day i reads rw[i-1]. The first six entries match the single amounts that accrueReward
		// pays in cases 0–5.
		String rw[] = new String[]{"30", "3", "2", "4", "120", "5", "150"};
		for(int i = 1; i <= 7; i++) {
			layout.getLabel("ui_day_text" + i).setText(TR.get(Customization.TRKey.StrDailyRewardDay) + " " + i);
			layout.getLabel("ui_reward_text" + i).setText(rw[i - 1]);
		}
		layout.getTextImage("ui_daily_reward_text").setMarkup(true);

		layout.getActor("ui_button_claim").addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if(m_flagButtonDisable) return;
				// The flag is set before the accrual, so a second tap during the same showing
				// cannot claim twice.
				m_flagButtonDisable = true;
				accrueReward(false);
				updateView();
				m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
			}
		});
	}
	
	public void accrueReward(boolean isDouble) {
		// Returns without changing anything when no day is ready or every ready day is already
		// claimed.
		if(m_dayRewardReady <= 0) return;
		if(m_dayRewardComplete >= m_dayRewardReady) return;
		// The completed count is the zero-based index of the day being claimed, and isDouble
		// doubles the amount; for example, case 4 pays 120, or 240 when doubled.
		switch(m_dayRewardComplete) {
			case 0:
				Customization.get().getGameMenu().showNotifyReward(isDouble ? 60 : 30, 39, true);
				break;
			case 1:
				Customization.get().getGameMenu().showNotifyReward(isDouble ? 6 : 3, 41, true);
				break;
			case 2:
				Customization.get().getGameMenu().showNotifyReward(isDouble ? 4 : 2, 40, true);
				break;
			case 3:
				Customization.get().getGameMenu().showNotifyReward(isDouble ? 8 : 4, 41, true);
				break;
			case 4:
				Customization.get().getGameMenu().showNotifyReward(isDouble ? 240 : 120, 39, true);
				break;
			case 5:
				Customization.get().getGameMenu().showNotifyReward(isDouble ? 10 : 5, 41, true);
				break;
			case 6:
				// Day 7 pays only when doubled: either character 44 or a 300 reward, chosen by
				// m_rewardTypeCharacter.
				if(isDouble) {
					if(m_rewardTypeCharacter) {
						Customization.get().getGame().getMap().getGameState().createNewCharacter(44, true);
					} else {
						Customization.get().getGameMenu().showNotifyReward(300, 39, true);
					}
				}
				break;
		}
		// The count rises even when case 6 paid nothing. Only the completed count is saved here,
		// since ready and time are unchanged.
		m_dayRewardComplete++;
		Const.UnitInfo.putInteger("KeyDailyRewardWindowComplete", m_dayRewardComplete);
		checkRewardReady();
	}

	private void setType(int day, int type) {
		m_layout.getActor("ui_check" + day).setVisible(type == 2);
		m_layout.getActor("ui_disable" + day).setVisible(type == 2);
		// Day 7 has no green title actor, so only days 1–6 toggle it.
		if(day < 7) m_layout.getActor("ui_title_green" + day).setVisible(type == 1);
		m_layout.getActor("ui_select" + day).setVisible(type == 1);
	}


	/**
	 * When true, this shows the character slot widgets for day 7; when false, it shows the gem
	 * slot widgets instead.
	 */
	private void setSevenType(boolean isNew) {
		m_layout.getActor("ui_daily_reward_slot_character").setVisible(isNew);
		m_layout.getActor("ui_character_icon").setVisible(isNew);
		m_layout.getActor("ui_icon_pickup_food").setVisible(isNew);
		m_layout.getActor("ui_reward_text_name").setVisible(isNew);
		m_layout.getActor("ui_reward_text_rare").setVisible(isNew);
		m_layout.getActor("ui_reward_text_new").setVisible(isNew);
		m_layout.getActor("ui_daily_reward_slot_crystal").setVisible(!isNew);
		m_layout.getActor("ui_reward_text_gems").setVisible(!isNew);
		m_layout.getActor("ui_reward_text7").setVisible(!isNew);
		m_layout.getActor("icon_gem").setVisible(!isNew);

		String gameText = isNew ? TR.get(Customization.TRKey.StrDailyRewardDescr1) : TR.get(Customization.TRKey.StrDailyRewardDescr2);
		// Both format placeholders receive the same colour tag. The whole text is wrapped in a
		// base colour and closed with "[]", which relies on the markup enabled in initContent.
		String text = "[#4C3F35]" + String.format(Locale.ENGLISH, gameText, "[#9D5AC3]", "[#9D5AC3]") + "[]";
		m_layout.getTextImage("ui_daily_reward_text").setText(text);
	}
	
	
	
	
	public void login() {
		// The debug offset shifts the clock forward, so later days can be simulated.
		long time = TimeUtils.millis() + m_addDebugTime;
		long day = time / (60l * 60l * 24l * 1000l);
		
		boolean isUpdate = false;
		// On the very first login, day 1 becomes ready and the stored time is set to the start of
		// today's day index. The day-7 reward is a character unless the map variants already
		// contain 44.
		if(m_lastLoginTime == 0l) {
			m_dayRewardReady = 1;
			m_dayRewardComplete = 0;
			m_lastLoginDay = day;
			m_lastLoginTime = day * (60l * 60l * 24l * 1000l);
			m_rewardTypeCharacter = !Customization.get().getGame().getMap().getVariants().contains(44);
			saveData();
			isUpdate = true;
		} else {
			long ld = time - m_lastLoginTime;
			// At most one ready day is added per login, however many days have passed. For
			// example, ready 3 at day 100, then a login at day 105, gives ready 4. A current time
			// earlier than the stored day start adds nothing.
			if(ld > 0l && m_lastLoginDay != day) {
				m_dayRewardReady++;
				// If all seven days are claimed, the cycle restarts at day 1 with the gem reward
				// on day 7. Otherwise ready stays at 7 and waits for the remaining claims.
				if(m_dayRewardReady > 7) {
					m_dayRewardReady = 7;
					if(7 == m_dayRewardComplete) {
						m_dayRewardReady = 1;
						m_dayRewardComplete = 0;
						m_rewardTypeCharacter = false;
					}
				}
				m_lastLoginDay = day;
				m_lastLoginTime = day * (60l * 60l * 24l * 1000l);
				saveData();
				isUpdate = true;
			}
		}

		// The first call in a session forces a refresh even when no new day began, which replaces
		// the no-connection widgets.
		if(!m_flagLogin) {
			m_flagLogin = true;
			isUpdate = true;
		}

		// A hidden window is not refreshed here because show() rebuilds the view when it opens.
		if(isUpdate && isVisible()) {
			updateView();
		}
		checkRewardReady();
	}

	private void saveData() {
		Const.UnitInfo.putLong("KeyDailyRewardWindowLastTime", m_lastLoginTime);
		Const.UnitInfo.putInteger("KeyDailyRewardWindowComplete", m_dayRewardComplete);
		Const.UnitInfo.putInteger("KeyDailyRewardWindowReady", m_dayRewardReady);
		Const.UnitInfo.putBoolean("KeyDailyRewardWindowDay7Type", m_rewardTypeCharacter);
	}
	
	/**
	 * Returns true only when the window has not yet been shown and a reward is pending.
	 */
	public boolean checkShow() {
		return !m_showComplete && m_dailyRewardButton.isNotify();
	}
	
	private void updateRewardAvailable() {
		// m_butGetRw is null until initContent has built the layout.
		if(m_butGetRw == null) return;
		UiShopButton.Type buttonType = Customization.get().getGameMenu().rewardAvailableButton(110);
		m_butGetRw.setType(buttonType);
	}
	
	/**
	 * Does nothing while the window is hidden, since show() refreshes the button type on open.
	 */
	public void changeRewardAvailable() {
		if(isVisible()) {
			updateRewardAvailable();
		}
	}
}
