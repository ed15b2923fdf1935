/*
 * Shows a window with a chain of rewards that the player claims one slot at a time, in one of two
 * variants chosen by Type. The window builds three parts: a description panel, a RewardStack row
 * and a Get button. The RewardStack holds the reward ids, the current slot and an enabled flag,
 * and keeps them in Const.UnitInfo under keys suffixed with the level index, so progress persists
 * and resets when the calendar day changes. Clicking Get asks the game menu to accrue the current
 * slot's reward, and rewardActivate moves to the next slot when it is given the matching id. A
 * level change rebuilds the RewardStack and swaps it into its table.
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.TR;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;
import org.valrevo.utils.ui.Element;
import org.valrevo.utils.ui.UiImageAnimation;
import org.valrevo.utils.ui.UiLabel;

public class WindowStack extends UiWindows2 implements Customization.ChangeLevelCallback {
	/**
	 * Preference keys, each suffixed with the level index, so every level keeps its own day, slot,
	 * stored random reward and enabled flag.
	 */
	private static final String REWARD_STACK_1_DAY = "RewardStack1CurDay_v2";
	private static final String REWARD_STACK_1_ITEM = "RewardStack1Item_v2";
	private static final String REWARD_STACK_1_ITEMS = "RewardStack1Items_v2";
	private static final String REWARD_STACK_1_ENABLE = "RewardStack1Enable_v2";
	private static final String REWARD_STACK_2_DAY = "RewardStack2CurDay_v2";
	private static final String REWARD_STACK_2_ITEM = "RewardStack2Item_v2";
	private static final String REWARD_STACK_2_ENABLE = "RewardStack2Enable_v2";
	/**
	 * Shared by all instances and filled once by the first constructor. Maps a reward id to the
	 * text and atlas icon drawn in its slot, so every id a RewardStack uses must be a key here.
	 */
	private static Map<Integer, StackItem> m_rewards;
	private Table m_tableRewardStack;
	private RewardStack m_rewardStack;
	private final Type m_type;
	private UiShopButton m_butGet;
	/**
	 * Window background received in initContent. It is null until then, which tells changeLevel
	 * that no layout exists yet.
	 */
	private Widget m_imageBg;

	enum Type {Stack1, Stack2,}

	public WindowStack(Type type) {
		super();
		m_type = type;
		if (m_rewards == null) {
			m_rewards = new HashMap<>();
			m_rewards.put(13, new StackItem("" + Const.AirdropRewardResCount, "stack_reward_airdrop_small"));
			m_rewards.put(14, new StackItem("" + Const.StackFoodSmallCount, "stack_reward_food"));
			m_rewards.put(19, new StackItem("x2", "stack_reward_boost"));
			m_rewards.put(20, new StackItem("+5", "stack_reward_invite5"));
			m_rewards.put(21, new StackItem("x3", "stack_reward_capacity_storage"));
			m_rewards.put(22, new StackItem("Full", "stack_reward_full_storage"));

			m_rewards.put(15, new StackItem("" + Const.AirdropPaidResCount, "stack_reward_airdrop"));
			m_rewards.put(16, new StackItem("" + Const.StackWoodResCount, "stack_reward_wood"));
			m_rewards.put(23, new StackItem("+1", "stack_reward_invite"));
			m_rewards.put(17, new StackItem("" + Const.StackFoodResCount, "stack_reward_food"));
			m_rewards.put(18, new StackItem("+1", "stack_reward_character0"));
			m_rewards.put(24, new StackItem("+1", "stack_reward_character1"));
			m_rewards.put(25, new StackItem("+1", "stack_reward_character2"));
			m_rewards.put(35, new StackItem("+1", "stack_reward_character3"));

			m_rewards.put(28, new StackItem("x1", "ui_quest_icon_chest_big"));
			m_rewards.put(29, new StackItem("x1", "ui_quest_icon_chest_woodcutter"));
			m_rewards.put(30, new StackItem("x1", "ui_quest_icon_chest_food"));
			m_rewards.put(31, new StackItem("x1", "ui_quest_icon_chest_miner"));
			m_rewards.put(32, new StackItem("x1", "ui_quest_icon_chest_fisherman"));
			m_rewards.put(33, new StackItem("x1", "ui_quest_icon_chest_dexterous"));
			m_rewards.put(34, new StackItem("x1", "ui_quest_icon_chest_builder"));
		}

		m_tableRewardStack = new Table();
		// Runs before createContent so m_rewardStack exists when initContent lays it out.
		// m_imageBg is still null here, so changeLevel only builds the stack.
		changeLevel();
		createContent(2286, TR.get(Customization.TRKey.StrWindowStack));
		// Once registered, every later level change calls changeLevel on this window.
		Customization.getChangeLevelCallback().add(this);
	}

	@Override
	protected void initContent(Table window, Widget imageBg) {
		m_imageBg = imageBg;

		// The window has three rows: the description panel, the reward stack and the Get button,
		// each sized against the window background.
		Table tFull = new Table();
		Stack sBg = new Stack();
		Image ibg = new Image(Customization.getAtlas("static_ui").findRegion("ui_roulette_character_bg"));
		ibg.setScaling(Scaling.fit);
		sBg.add(ibg);
		Table t = new Table();
		sBg.add(t);
		{
			Image image = new UiImageAnimation("ui_icon_rewards");
			image.setScaling(Scaling.fit);
			Vector2 r = Utils.sizeRate(image, ibg);
			t.add(image)
					.grow()
					.width(Utils.CVal.percentWidth(r.x, ibg))
					.height(Utils.CVal.percentHeight(r.y, ibg));
			t.row();
			UiLabel info = new UiLabel(TR.get(Customization.TRKey.StrWindowStackDescr), Const.textColor);
			info.setWrap(true, 0.21f);
			// The width works out to 0.9 of ibg. The height takes what the icon and the 0.05
			// spacer row below leave, so an icon with r.y 0.4 leaves 0.55.
			t.add(info)
					.grow()
					.width(Utils.CVal.percentWidth(1.0f - (1.0f - 0.9f), ibg))
					.height(Utils.CVal.percentHeight(1.0f - r.y - 0.05f, ibg));
			t.row();
			t.add()
					.height(Utils.CVal.percentHeight(0.05f, ibg));
		}
		Vector2 r = Utils.sizeRate(ibg, m_imageBg);
		tFull.add(sBg)
				.grow()
				.width(Utils.CVal.percentWidth(r.x, m_imageBg))
				.height(Utils.CVal.percentHeight(r.y, m_imageBg));
		tFull.row();
		r = Utils.sizeRate(m_rewardStack.getImageBg(), m_imageBg);
		// This is the same placement changeLevel repeats after a level change. Clearing first
		// keeps the table to one stack cell.
		m_tableRewardStack.clearChildren();
		m_tableRewardStack.add(m_rewardStack)
				.grow()
				.width(Utils.CVal.percentWidth(r.x, m_imageBg))
				.height(Utils.CVal.percentHeight(r.y, m_imageBg));
		tFull.add(m_tableRewardStack)
				.grow();
		tFull.row();
		m_butGet = new UiShopButton(TR.get(Customization.TRKey.StrGet), Const.textTitleColor, UiShopButton.Type.Reward);
		m_butGet.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The id is read at click time, so it is the slot that is current then. The close
				// action is sent only when tryAccrueReward returns true.
				if (Customization.get().getGameMenu().tryAccrueReward(m_rewardStack.getRewardId(), null)) {
					m_callback.action(Customization.IdElement.EButCloseWindow, Element.EventType.Click, new Variant(), new Variant());
				}
			}
		});
		r = Utils.sizeRate(m_butGet.getImageBg(), m_imageBg);
		tFull.add(m_butGet)
				.grow()
				.width(Utils.CVal.percentWidth(r.x, m_imageBg))
				.height(Utils.CVal.percentHeight(r.y, m_imageBg));

		window.add(tFull).grow();
	}

	@Override
	public void changeLevel() {
		m_rewardStack = new RewardStack(m_type, Customization.getDefaultRes());
		// Before initContent has run there is no layout to place the new stack in. initContent
		// places it later.
		if (m_imageBg == null) {
			return;
		}
		Vector2 r = Utils.sizeRate(m_rewardStack.getImageBg(), m_imageBg);
		// Drops the previous level's stack so only the new one is shown.
		m_tableRewardStack.clearChildren();
		m_tableRewardStack.add(m_rewardStack)
				.grow()
				.width(Utils.CVal.percentWidth(r.x, m_imageBg))
				.height(Utils.CVal.percentHeight(r.y, m_imageBg));
	}

	public RewardStack get() {
		return m_rewardStack;
	}

	@Override
	public void show() {
		super.show();
		// Refreshes the Get button type on every opening, from the current slot's reward id.
		updateRewardAvailable();
	}

	private void updateRewardAvailable() {
		if (m_butGet != null && m_rewardStack != null) {
			m_butGet.setType(Customization.get().getGameMenu().rewardAvailableButton(m_rewardStack.getRewardId()));
		}
	}

	/**
	 * Does nothing while the window is hidden, because show refreshes the button on the next
	 * opening.
	 */
	public void changeRewardAvailable() {
		if (isVisible()) {
			updateRewardAvailable();
		}
	}

	public class RewardStack extends Stack {
		private final int m_levelIndex;
		private final Image m_imageBg;
		private final int[] m_rewardId;
		private final String m_keyItem;
		private final String m_keyEnable;
		private final Type m_type;
		/**
		 * Current slot. createContent clamps it to 0..m_rewardId.length-1.
		 */
		private int m_index;
		/**
		 * Turns false once the last slot is claimed and is persisted under m_keyEnable.
		 */
		private boolean m_enable;

		private int genReward() {
			// Picks uniformly among four ids for Stack1's last slot. The min call clamps the index
			// to the last entry.
			final int[] rewards = {28, 29, 31, 15};
			int index = (int)(Math.random() * rewards.length);
			index = Math.min(index, rewards.length - 1);
			return rewards[index];
		}

		public RewardStack(Type type, int levelIndex) {
			m_levelIndex = levelIndex;
			m_type = type;
			String bgName;
			m_index = 0;
			m_enable = true;
			final int genReward = genReward();
			// Sets the character reward for Stack2's last slot: 18 for level 0 or any unlisted
			// level, and 24, 25 or 35 for levels 1 to 3.
			int reward15 = 18;
			switch (m_levelIndex) {
				case 1: reward15 = 24; break; // +1 stack_reward_character1
				case 2: reward15 = 25; break; // +1 stack_reward_character2
				case 3: reward15 = 35; break; // +1 stack_reward_character3
			}
			switch (m_type) {
				case Stack1: {
					// The last slot starts with a freshly drawn id. On the same day the stored id
					// replaces it, so rebuilding does not reroll the random reward.
					m_rewardId = new int[]{13, 14, 19, 20, genReward};
					final String keyDay = REWARD_STACK_1_DAY + m_levelIndex;
					m_keyEnable = REWARD_STACK_1_ENABLE + m_levelIndex;
					m_keyItem = REWARD_STACK_1_ITEM + m_levelIndex;
					bgName = "stack_reward_bg";
					// Progress is keyed by year and day of year. A stored day that differs from
					// today's resets the stack, and the -1 default makes a first run always count
					// as a new day.
					final Calendar now = Calendar.getInstance();
					// The day of year is at most 366, so year*1000 plus that number is distinct
					// for each calendar day.
					final int day = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
					final int dayInfo = Const.UnitInfo.getInteger(keyDay, -1);
					if (day != dayInfo) {
						Const.UnitInfo.putInteger(keyDay, day);
						// m_index is still 0 here, so a new day stores slot 0.
						Const.UnitInfo.putInteger(m_keyItem, m_index);
					}
					m_enable = Const.UnitInfo.getBoolean(m_keyEnable, true);
					if (day == dayInfo) {
						m_index = Const.UnitInfo.getInteger(m_keyItem, 0);
						// If no id was stored, a new random one is drawn instead.
						m_rewardId[4] = Const.UnitInfo.getInteger(REWARD_STACK_1_ITEMS + m_levelIndex, genReward());
					} else {
						// Overrides the flag read above, so a stack finished on an earlier day
						// becomes claimable again.
						m_enable = true;
						Const.UnitInfo.putBoolean(m_keyEnable, true);
						Const.UnitInfo.putInteger(REWARD_STACK_1_ITEMS + m_levelIndex, m_rewardId[4]);
					}
				} break;
				case Stack2: {
					// Four fixed slots. Only the last one depends on the level, through reward15.
					m_rewardId = new int[]{16, 23, 17, reward15};
					final String keyDay = REWARD_STACK_2_DAY + m_levelIndex;
					m_keyEnable = REWARD_STACK_2_ENABLE + m_levelIndex;
					m_keyItem = REWARD_STACK_2_ITEM + m_levelIndex;
					bgName = "stack_reward_character_bg";
					final Calendar now = Calendar.getInstance();
					final int day = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
					final int dayInfo = Const.UnitInfo.getInteger(keyDay, -1);
					if (day != dayInfo) {
						Const.UnitInfo.putInteger(keyDay, day);
						Const.UnitInfo.putInteger(m_keyItem, m_index);
					}
					// Unlike Stack1, a new day does not rewrite the enabled flag here, so m_enable
					// keeps whatever value was last stored.
					m_enable = Const.UnitInfo.getBoolean(m_keyEnable, true);
					if (day == dayInfo) {
						m_index = Const.UnitInfo.getInteger(m_keyItem, 0);
					}
				} break;
				default:
					throw new IllegalStateException("Unexpected value: " + m_type);
			}

			//All rewards generate before fill image bg
			m_imageBg = new Image(Customization.getAtlas("static_ui").findRegion(bgName));
			m_imageBg.setScaling(Scaling.fit);
			createContent(m_index);
		}

		private void createContent(int index) {
			// Rebuilds all children from scratch. The background is added first so the tables
			// added later draw over it.
			this.clearChildren();
			m_index = Math.min(m_rewardId.length - 1, index);
			m_index = Math.max(0, m_index);
			// Taken from the unclamped index. Slots up to and including index get the checked
			// background, and only slots before index get a tick. With index 2 of five slots,
			// slots 0 to 2 are checked, 0 and 1 carry ticks, and 3 and 4 stay unchecked.
			final int tabNumberCurrent = index + 1;
			this.add(m_imageBg);
			String[] name = new String[m_rewardId.length];
			String[] image = new String[m_rewardId.length];
			for (int tab = 0; tab < m_rewardId.length; tab++) {
				// An id missing from m_rewards would leave stackItem null and fail here.
				final StackItem stackItem = m_rewards.get(m_rewardId[tab]);
				name[tab] = stackItem.text;
				image[tab] = stackItem.icon;
			}
			float[] xOffsetName;
			float[] yOffsetName;
			float[] xOffsetImg;
			// Offsets are fractions of the background's width and height per slot. The last label
			// sits lower, at 0.767 instead of 0.689. Any count other than 4 or 5 throws.
			switch (m_rewardId.length) {
				case 4:
					xOffsetName = new float[]{0.044f, 0.274f, 0.5116f, 0.7916f};
					yOffsetName = new float[]{0.689f, 0.689f, 0.689f, 0.767f};
					xOffsetImg = new float[]{0.02165f, 0.27333f, 0.51082f, 0.76549f};
					break;
				case 5:
					xOffsetName = new float[]{0.024f, 0.209f, 0.402f, 0.594f, 0.819f};
					yOffsetName = new float[]{0.689f, 0.689f, 0.689f, 0.689f, 0.767f};
					xOffsetImg = new float[]{0.017490f, 0.22130f, 0.413140f, 0.604940f, 0.81060f};
					break;
				default:
					throw new IllegalStateException("Unexpected value: " + m_type);
			}
			for (int tab = 0; tab < xOffsetName.length; ++tab) {
				// Each label sits in its own table that fills the stack and is positioned by
				// padding from the top-left corner.
				Table tName = new Table();
				UiLabel lName = new UiLabel(name[tab], Const.textColor);
				lName.setWrap(false, 0.5f);
				tName.add(lName)
						.grow()
						.top()
						.left()
						.padLeft(Utils.CVal.percentWidth(xOffsetName[tab], m_imageBg))
						.padTop(Utils.CVal.percentHeight(yOffsetName[tab], m_imageBg))
						.width(Utils.CVal.percentWidth(0.125f, m_imageBg))
						.height(Utils.CVal.percentHeight(0.215f, m_imageBg));
				this.add(tName);
				lName.setFontAutoSize(true);
			}
			for (int tab = 0; tab < xOffsetImg.length; ++tab) {
				Table tCheckImg = new Table();
				String checkImg = "stack_reward_check_bg";
				if (tabNumberCurrent <= tab) {
					checkImg = "stack_reward_uncheck_bg";
				}
				Image icheckImg = new Image(Customization.getAtlas("static_ui").findRegion(checkImg));
				Vector2 s = new Vector2(Utils.sizeRate(icheckImg, m_imageBg));

				tCheckImg.add(icheckImg)
						.grow()
						.top()
						.left()
						.padLeft(Utils.CVal.percentWidth(xOffsetImg[tab], m_imageBg))
						.padTop(Utils.CVal.percentHeight(0.1501f, m_imageBg))
						.width(Utils.CVal.percentWidth(s.x, m_imageBg))
						.height(Utils.CVal.percentHeight(s.y, m_imageBg));
				this.add(tCheckImg);
				Image iimage = new Image(Customization.getAtlas("static_ui").findRegion(image[tab]));
				Vector2 sim = Utils.sizeRate(iimage, m_imageBg);
				Table tImg = new Table();
				// Padding by half the size difference centres the icon in its slot background. For
				// a slot 0.15 wide and an icon 0.1 wide, the icon starts 0.025 further right.
				tImg.add(iimage)
						.grow()
						.top()
						.left()
						.padLeft(Utils.CVal.percentWidth(xOffsetImg[tab] + (s.x - sim.x) * 0.5f, m_imageBg))
						.padTop(Utils.CVal.percentHeight(0.1501f + (s.y - sim.y) * 0.5f, m_imageBg))
						.width(Utils.CVal.percentWidth(sim.x, m_imageBg))
						.height(Utils.CVal.percentHeight(sim.y, m_imageBg));
				this.add(tImg);
				// The tick marks only slots before the current one, that is, those already
				// claimed.
				if (index > tab) {
					Image icheck = new Image(Customization.getAtlas("static_ui").findRegion("stack_reward_check"));
					Vector2 sc = Utils.sizeRate(icheck, m_imageBg);
					Table tCheck = new Table();
					tCheck.add(icheck)
							.grow()
							.top()
							.left()
							.padLeft(Utils.CVal.percentWidth(xOffsetImg[tab] + (s.x - sc.x) * 0.5f, m_imageBg))
							.padTop(Utils.CVal.percentHeight(0.1501f + (s.y - sc.y) * 0.5f, m_imageBg))
							.width(Utils.CVal.percentWidth(sc.x, m_imageBg))
							.height(Utils.CVal.percentHeight(sc.y, m_imageBg));
					this.add(tCheck);
				}
			}
		}

		public Image getImageBg() {
			return m_imageBg;
		}

		public int getRewardId() {
			// Reward of the current slot; this is the id the Get button tries to accrue.
			return m_rewardId[m_index];
		}

		public boolean isEnable() {
			return m_enable;
		}

		/**
		 * Advances only when rewardId matches the current slot, so any other id leaves the chain
		 * unchanged. After the last slot the index wraps to 0 and the stack is disabled; in that
		 * case only the flag is written, not the index.
		 */
		public void rewardActivate(int rewardId) {
			final int curRewardId = getRewardId();
			if (curRewardId == rewardId) {
				++m_index;
				if (m_index >= m_rewardId.length) {
					m_index = 0;
					m_enable = false;
					Const.UnitInfo.putBoolean(m_keyEnable, m_enable);
				} else {
					Const.UnitInfo.putInteger(m_keyItem, m_index);
				}
				createContent(m_index);
			}
		}
	}

	/**
	 * Display data for one reward id: text is the label shown under its slot, and icon names a
	 * region in the static_ui atlas.
	 */
	private static class StackItem {
		public String text;
		public String icon;
		public StackItem(String text, String icon) {
			this.text = text;
			this.icon = icon;
		}
	}
}
