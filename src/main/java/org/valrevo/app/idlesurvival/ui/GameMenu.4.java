package org.valrevo.app.idlesurvival.ui;
import com.badlogic.gdx.utils.TimeUtils;
import java.util.Locale;

import org.valrevo.app.Customization;
import org.valrevo.app.Customization.IdElement;
import org.valrevo.app.Customization.IdRes;
import org.valrevo.app.Customization.IdState;
import org.valrevo.app.Customization.OSType;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.app.idlesurvival.game.GameTutorial;
import org.valrevo.utils.HamsterKombat;
import org.valrevo.utils.RemoteSettings;
import org.valrevo.utils.ui.Menu;

public class GameMenu extends Menu
{
	private HamsterKombat m_hamsterKombat;
	private AirdropHelper m_airdropHelper;
	private GameTutorial m_gameTutorial;
	private WindowQuest m_windowQuest;
	private WindowLocations m_windowLocations;
	private WindowShop m_windowShop;
	private UiOffer m_windowOffer;
	private WindowUpgradeForGems m_windowUpgradeForGems;
	private boolean m_flagLoadingComplete = true;
	private boolean m_flagShowNotifyLocationEnd;

	/**
	 * Opens the first non-empty target in this order: remote URL, remote store bundle, then the
	 * config default. On Apple every key gets the "Ios" suffix. Nothing happens, not even the
	 * event, without an app callback.
	 */
	private void moreGameProcess(String fbName, String keyBundle, String keyUrl)
	{
		if (m_appCallback != null)
		{
			String n = "";
			if (Customization.getOsType() == OSType.Apple) n = "Ios";
			Customization.getA().fbEvent(fbName);

			String moreGameUrl = RemoteSettings.getStringRemote(keyUrl + n, "");
			if (!moreGameUrl.isEmpty())
			{
				m_appCallback.openUrl(moreGameUrl);
				return;
			}
			String moreGameBundle = RemoteSettings.getStringRemote(keyBundle + n, "");
			if (!moreGameBundle.isEmpty())
			{
				m_appCallback.openStore(moreGameBundle);
				return;
			}
			String link = Customization.getConfig().getString("more_game_url_default" + n, "");
			if (!link.isEmpty())
			{
				// The default link is opened as a URL only when it starts with "https". Any other
				// value is passed to the store.
				if (link.startsWith("https")) m_appCallback.openUrl(link);
				else m_appCallback.openStore(link);
			}
		}
	}

	@Override
	public void startMenu()
	{
		super.startMenu();

		String n = "";
		if (Customization.getOsType() == OSType.Apple) n = "Ios";

		boolean disableMoreGame;
		// "-1" means no user type was set remotely. Then disableMoreGame stays false.
		if (!RemoteSettings.getStringRemote("MoreGameUserType" + n, "-1").equals("-1"))
			disableMoreGame = RemoteSettings.getStringRemote("MoreGameUserType" + n, "-1").
				equals(Customization.getConfig().getString("user_type", "-1"));
		else disableMoreGame = false;

		boolean hideMoreGame;
		// The time and country checks run only when the remote mod flag is not "0" or the remote
		// user type matched. Otherwise the more-game buttons are hidden.
		if (!RemoteSettings.getStringRemote("MoreGameMod_v10" + n, "0").equals("0") || disableMoreGame)
		{
			boolean d0 = RemoteSettings.getStringRemote("MoreGameD0" + n, "0").equals("0");
			boolean d05 = RemoteSettings.getStringRemote("MoreGameD05" + n, "0").equals("0");
			boolean d1 = RemoteSettings.getStringRemote("MoreGameD1" + n, "0").equals("0");
			boolean d2 = RemoteSettings.getStringRemote("MoreGameD2" + n, "0").equals("0");
			boolean d3 = RemoteSettings.getStringRemote("MoreGameD3" + n, "0").equals("0");
			boolean d5 = RemoteSettings.getStringRemote("MoreGameD5" + n, "0").equals("0");
			boolean d7 = RemoteSettings.getStringRemote("MoreGameD7" + n, "0").equals("0");
			boolean d9_11 = RemoteSettings.getStringRemote("MoreGameD9_11" + n, "0").equals("0");
			boolean d13_18 = RemoteSettings.getStringRemote("MoreGameD13_18" + n, "0").equals("0");

			boolean showMoreGame;
			// A flag is true when its remote value is "0", meaning that window is off. With every
			// window off, the button shows at any time.
			if (d0 && d05 && d1 && d2 && d3 && d5 && d7 && d9_11 && d13_18) showMoreGame = true;
			else
			{
				// seconds since the first start
				long t = (TimeUtils.millis() - RemoteSettings.getLong("time_first_start", 0)) / 1000;

				showMoreGame = false;
				// Each window is open at both ends. For example, d05 covers 43200 to 86400 s (12 h
				// to 1 day), so t exactly 43200 matches neither d0 nor d05. d9_11 spans 777600 to
				// 950400 s (days 9 to 11). Gaps such as days 4 and 6 show nothing.
				if (!d0 && t > 600 && t < 43200) showMoreGame = true;
				if (!d05 && t > 43200 && t < 86400) showMoreGame = true;
				if (!d1 && t > 86400 && t < 172800) showMoreGame = true;
				if (!d2 && t > 172800 && t < 259200) showMoreGame = true;
				if (!d3 && t > 259200 && t < 345600) showMoreGame = true;
				if (!d5 && t > 432000 && t < 518400) showMoreGame = true;
				if (!d7 && t > 604800 && t < 691200) showMoreGame = true;
				if (!d9_11 && t > 777600 && t < 950400) showMoreGame = true;
				if (!d13_18 && t > 1123200 && t < 1555200) showMoreGame = true;
			}

			if (m_adsCallback != null)
			{
				String countrySdk = m_adsCallback.getCountryCode();
				// The country comes from the ads SDK, then the device locale, then the last saved
				// value. The saved value is rewritten whenever the result differs, so later starts
				// can fall back to it.
				if (countrySdk.isEmpty()) countrySdk = Locale.getDefault().getCountry();
				String countryPref = RemoteSettings.getString("CountryCode", "");
				String country = "";
				if (!countrySdk.isEmpty()) country = countrySdk;
				else if (!countryPref.isEmpty()) country = countryPref;
				if (!countryPref.equals(country)) RemoteSettings.putString("CountryCode", country);

				String showCountry = RemoteSettings.getStringRemote("ShowCountry" + n, "");
				String hideCountry = RemoteSettings.getStringRemote("HideCountry" + n, "");
				if (!country.isEmpty())
				{
					// Lists are matched with String.contains on the whole list string. The hide
					// list overrides the show list.
					if (!showCountry.isEmpty()) showMoreGame = showCountry.contains(country);
					if (!hideCountry.isEmpty() && hideCountry.contains(country)) showMoreGame = false;
				}
				else if (!showCountry.isEmpty() || !hideCountry.isEmpty()) showMoreGame = false;
			}
			hideMoreGame = !showMoreGame;
		}
		else hideMoreGame = true;

		if (!hideMoreGame && (Customization.getOsType() == OSType.Google || Customization.getOsType() == OSType.Apple))
		{
			// Each slot appears only when its bundle or URL is set, so a shown button always has a
			// target.
			if (!RemoteSettings.getStringRemote("MoreGameBundleId" + n, "").isEmpty() ||
				!RemoteSettings.getStringRemote("MoreGameUrl" + n, "").isEmpty())
			{
				UiIconButton button = (UiIconButton) getElement(IdElement.EButMoreGame).m_actor;
				button.setIconFromFile(RemoteSettings.getStringRemote("MoreGameIconName", ""));
				showElement(IdElement.EButMoreGame, IdState.SShopWindow, 0, true);
				showElement(IdElement.EButMoreGame, IdState.SWindowStack2, 0, true);
				showElement(IdElement.EButMoreGame, IdState.SWindowOffer, 0, true);
				showElement(IdElement.EButMoreGame, IdState.SWindowDailyReward, 0, true);
			}
			if (!RemoteSettings.getStringRemote("MoreGameBundleId2" + n, "").isEmpty() ||
				!RemoteSettings.getStringRemote("MoreGameUrl2" + n, "").isEmpty())
			{
				UiIconButton button = (UiIconButton) getElement(IdElement.EButMoreGame2).m_actor;
				button.setIconFromFile(RemoteSettings.getStringRemote("MoreGameIconName2", ""));
				showElement(IdElement.EButMoreGame2, IdState.SWindowQuest, 0, true);
				showElement(IdElement.EButMoreGame2, IdState.SAirdropChoice, 0, true);
			}
			if (!RemoteSettings.getStringRemote("MoreGameBundleId3" + n, "").isEmpty() ||
				!RemoteSettings.getStringRemote("MoreGameUrl3" + n, "").isEmpty())
			{
				UiIconButton button = (UiIconButton) getElement(IdElement.EButMoreGame3).m_actor;
				button.setIconFromFile(RemoteSettings.getStringRemote("MoreGameIconName3", ""));
				showElement(IdElement.EButMoreGame3, IdState.SSettings, 0, true);
				showElement(IdElement.EButMoreGame3, IdState.SWindowStack1, 0, true);
				showElement(IdElement.EButMoreGame3, IdState.SWindowLocations, 0, true);
			}
		}

		if (hideMoreGame && (Customization.getOsType() == OSType.Google || Customization.getOsType() == OSType.Apple))
		{
			// The fallback button uses an empty icon file name and appears in fewer states than
			// slot 1.
			if (Customization.getConfig().getLong("show_more_game_icon_default" + n, 0) > 0)
			{
				UiIconButton button = (UiIconButton) getElement(IdElement.EButMoreGame).m_actor;
				button.setIconFromFile("");
				showElement(IdElement.EButMoreGame, IdState.SShopWindow, 0, true);
				showElement(IdElement.EButMoreGame, IdState.SWindowStack2, 0, true);
				showElement(IdElement.EButMoreGame, IdState.SWindowOffer, 0, true);
			}
		}

		String userId = Customization.getA().getUserIdStr();
		String dbgUserId = RemoteSettings.getStringRemote("DbgUserId", "");
		// DbgUserId is a space-separated list of user ids.
		String[] dbgUserIds = dbgUserId.split(" ");
		boolean debug = false;
		for (String id : dbgUserIds)
		{
			if (userId.equals(id))
			{
				debug = true;
				break;
			}
		}
		if (debug)
		{
			showElement(IdElement.EButRestoreUi, IdState.SGame, 0, true);
			showElement(IdElement.EButRestoreUi, IdState.SHideState, 0, true);
			showElement(IdElement.EButDebug, IdState.SGame, 0, true);
			showFps();
		}

		if (Customization.IsTesting)
		{
			if (!RemoteSettings.getStringRemote("DbgButton", "1").equals("0"))
			{
				if (m_appCallback != null) m_appCallback.showToast(
					"config version: " + Customization.getConfig().getString("config_version", "null"), true);
				showElement(IdElement.EButRestoreUi, IdState.SGame, 0, true);
				showElement(IdElement.EButRestoreUi, IdState.SHideState, 0, true);
				showElement(IdElement.EButDebug, IdState.SGame, 0, true);
				showFps();
			}

			if (!RemoteSettings.getStringRemote("DbgButton", "1").equals("0"))
			{
				if (m_appCallback != null) m_appCallback.showToast(
					"config version: " + Customization.getConfig().getString("config_version", "null"), true);
				showElement(IdElement.EButRestoreUi, IdState.SGame, 0, true);
				showElement(IdElement.EButDebug, IdState.SGame, 0, true);
				showFps();
			}
		}

		Customization.getA().fbEventOneShot("ev_main_menu");
		Customization.getA().fbLoading("5_init_ui_complete");

		m_airdropHelper = new AirdropHelper(m_windowShop, m_gameTutorial, m_windowOffer, m_windowUpgradeForGems);

		String permanentRedirectUrl = RemoteSettings.getStringRemote(Customization.
			getOsType() == OSType.Apple ? "PermanentRedirectUrlIos_v2" : "PermanentRedirectUrl_v2", "");
		// A non-empty redirect URL replaces the whole normal start with the redirect window.
		if (permanentRedirectUrl.isEmpty())
		{
			Const.getLevelIndex();
			if (!Const.UnitInfo.getBoolean("KeyIntroComplete", false))
			{
				Customization.getA().fbLoading("6_loading_intro");
				loadResources(IdRes.RIntro);
			}
			else startLevel(Const.UnitInfo.getLastLocation());
		}
		else
		{
			WindowRedirect window = (WindowRedirect) getElement(IdElement.EWindowRedirect).m_actor;
			window.setUrl(permanentRedirectUrl);
			setState(IdState.SWindowRedirect);
		}
	}

	public HamsterKombat getHamsterKombat()
	{
		return m_hamsterKombat;
	}

	/**
	 * Values below 0, or 5 and above other than 100, are replaced by Const.getLevelIndex() and
	 * clamped to 0..4. For example, 7 becomes the stored level index. So the switch default cannot
	 * be reached.
	 */
	public void startLevel(int diff) //0-4, 100 mini game
	{
		Customization.getA().fbLoading("8_loading_location");

		if (m_flagShowNotifyLocationEnd)
		{
			m_flagShowNotifyLocationEnd = false;
			m_windowQuest.setNextLocationNotify(false);
			m_windowLocations.setLocationNotify(false, -1);
			Const.getLevelIndex(true);
		}

		// Map, quests and meta are saved before the location changes.
		Customization.get().getGame().getMap().saveState();
		m_windowQuest.saveQuests();
		Const.UnitInfo.saveMeta(false);

		if (diff < 0 || (diff >= 5 && diff != 100)) diff = Const.getLevelIndex();
		if (diff != 100) diff = Math.max(0, Math.min(diff, 4));

		int location;
		// The mini game keeps the game's current level as its location.
		if (diff == 100) location = Customization.get().getGame().getLevelIndex();
		else location = diff;

		if (location != Const.UnitInfo.getLastLocation()) Const.UnitInfo.setLastLocation(location);

		if (Customization.get().getGame().prepareStart(diff))
		{
			m_flagLoadingComplete = false;
			IdRes requestResources = switch (diff)
			{
				case 0 -> IdRes.RLevel_0;
				case 1 -> IdRes.RLevel_1;
				case 2 -> IdRes.RLevel_2;
				case 3 -> IdRes.RLevel_3;
				case 4 -> IdRes.RLevel_4;
				case 100 -> IdRes.RMiniGame;
				default -> throw new IllegalStateException("Unexpected value: " + diff);
			};
			loadResources(requestResources);
		}
	}

	@Override
	protected void resLoadingStart(IdRes idRes)
	{
		Customization.get().getGame().startLoading();
	}

	@Override
	protected void resLoadingComplete(IdRes idRes)
	{
		// The intro only switches state. Other resources finalize loading and show the banner only
		// for the mini game.
		if (idRes != IdRes.RIntro)
		{
			gameLoadingStatusFinal();

			if (m_adsCallback != null)
			{
				if (idRes == IdRes.RMiniGame) m_adsCallback.showBannerAd();
				else m_adsCallback.hideBannerAd();
			}
		}
		else setState(IdState.SIntro);
	}
}
