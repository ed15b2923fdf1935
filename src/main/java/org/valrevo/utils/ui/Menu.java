/*
 * Base class for one screen's UI. It owns a scene2d Stage with a stretch viewport and adds it to
 * the input multiplexer. It builds its element list from the subclass's init() plus a translucent
 * dialog background, and maps each element id to its element. A state change via setState() hides
 * the current state's elements that the new state does not keep, waits in action() for their
 * VisibleChange events, then showState() shows the new state's elements and works through queued
 * requests. render() updates, acts and draws every frame, then either polls a pending resource
 * load or calls process() every half second. Static helpers place animations, tooltips and
 * particle effects on an actor's stage, and nested interfaces declare the platform services a
 * subclass can call.
 */
package org.valrevo.utils.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Queue;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.valrevo.app.Customization;
import org.valrevo.app.idlesurvival.game.Const;
import org.valrevo.utils.Logger;
import org.valrevo.utils.Utils;
import org.valrevo.utils.Variant;

/**
 * Implements Element.UiCallback so every element and the shared dialog report their events through
 * action(), which runs the state machine's bookkeeping before passing each event to the subclass's
 * event().
 */
public abstract class Menu implements Element.UiCallback {
    private static final String TAG = "Menu";

    protected AppCallback m_appCallback;
    public AppCallback getAppCallback() {return  m_appCallback;}
    public void setAppCallback(AppCallback callback) {m_appCallback = callback;}
    /**
     * Several services come as pairs: a void request (metadata, saveData, loadData) and a separate
     * result getter. A caller issues the request and reads the outcome later through the matching
     * getter.
     */
    public interface AppCallback {
        public void showToast(String msg, boolean short_time);

        public void openUrl(String url);
        public void openStore();
        public void openStore(String id);

        public void metadata(String key);
        public Utils.Pair<Integer, Long> metadataResult();

        public void saveData(String key, byte[] data);
        public int saveDataResult();

        public void loadData(String key);
        public Utils.Pair<Integer, byte[]> loadDataResult();

        public void setNotificationParam(String[] data);

        public void initFirst();

        public void signIn();
        public boolean getSignStatus();
        public void signOut();
        public String getSignName();

        public void showAtt();
        public boolean attShowIsNeed();
    }

    /**
     * render() calls getTime() on this callback every frame, so it must be set before the first
     * render() call or that call throws a NullPointerException.
     */
    protected AnalyticsCallback m_analyticsCallback;
    public void setAnalyticsCallback(AnalyticsCallback m_analyticsCallback) {this.m_analyticsCallback = m_analyticsCallback;}
    public interface AnalyticsCallback {
        public enum OfferStatus {
            show,
            purch
        }
        public enum OfferType {
            main,
            popup
        }
        public enum CounterEvent {
            Animals,
            Tap
        }

        public void fbLevelStart(long level);
        public void fbLevelScore(long level, long score);

        public void fbInterstitialFinish(double value);
        public void fbInterstitialError(String placement, String msg);
        public void fbRewardFinish(String placement, boolean success, double value);
        public void fbRewardError(String placement, String msg);
        public void fbAdRevenue(double value, String netWork, String placement, String format, String unit);

        public void fbOffer(String name, OfferStatus status, OfferType type, String cause);
        public void fbPurchase(double value, String currency, String sku, String state, String data, String signature);
        public void fbSub(double value, String currency, String sku);
        public void fbPurchaseFailed();

        public void fbProgress(String item, String state, String category, String value);
        public void fbQuest(String quest, String state, String category, String value, String place);
        public void fbQuestChest(String quest, String reward, String place);
        public void fbQuestLocation(String location, String state, String category, String place);

        public void fbTutorial(int step, String desc);

        public void fbContent(String item);
        public void fbCharacterUpgrade(String city, String building, String level, String cost);
        public void fbSpendVC(String reciver, int value);
        public void fbEarnVC(int value);

        public void fbAirdropNew(int level, String from);
        public void fbAirdropUsed(String source, String target);

        public void fbCounterEvent(CounterEvent type);
        public void fbBoosterUsed(String type, String detail);

        public void fbLoading(String type);

        public void fbEvent(String event);
        public void fbEvent(String event, double value);
        public void fbEvent(String event, String key, String value);
        public void fbEventOneShot(String event);
        public void fbEventOneShot(String event, long value);
        public void fbEventOneShot(String event, String key, String value);

        public void fbAdjustEventOneShot(String event);

        public void fbUniquePurchase();

        public void yaEvent(String event);
        public void yaEvent(String event, String name, String value);
        public void yaEvent(String event, Map<String, Object> map);
        public void yaEventOneShot(String event);
        public void yaEventOneShot(String event, String name, String value);

        public String getUserIdStr();
        public long getUserId();
        public int getVariant();
        public String getVariantStr();
        public int getTime();
        public void startTracking();

        public void fbWriteLog(String log);
    }

    protected AdsCallback m_adsCallback;
    public void setAdsCallback(AdsCallback m_adsCallback) {this.m_adsCallback = m_adsCallback;}
    public interface AdsCallback {
        /**
         * Ad services; getResult() returns an AdsResult whose type tells the caller what happened
         * since the last request.
         */
        public void initEngine(int timeout);
        public String getCountryCode();

        public void resetInterstitialTimer();
        public boolean showInterstitialAd(boolean offer_popup);

        public boolean showRewardAd(int id, double value, String placement);
        public boolean interstitialAdReady();
        public AdsResult getResult();

        public boolean rewardAdReady();

        public boolean showBannerAd();
        public void hideBannerAd();

        public boolean isRemovedAds();
        public void removeAd();
        public void removeAd(int op);
        public void removeAdSet(int op);
        public void noRemoveAd();

        public void debug();

        boolean offerwallReady();
        boolean showOfferwall();
    }

    protected BillingCallback m_billingCallback;
    public void setBillingCallback(BillingCallback m_billingCallback) {this.m_billingCallback = m_billingCallback;}
    /**
     * Billing services; buyItem and restorePurchases start the operation, and getResult() later
     * reports it as a BillingResult.
     */
    public interface BillingCallback {
        public void restorePurchases();
        public void clearPurchase();
        public boolean buyItem(String name);
        public BillingResult getResult();
        public Map<String, String> getItems();
    }
    /**
     * Each getter has an overload that takes a default value; getFloat also has a variant with a
     * third float argument.
     */
    public interface RemoteConfigCallback {
        public boolean getBoolean(String value);
        public String getString(String value);
        public long getLong(String value);
        public float getFloat(String value, float def);

        public boolean getBoolean(String value, boolean def);
        public String getString(String value, String def);
        public long getLong(String value, long def);
        public float getFloat(String value, float def, float mul);
    }

    /**
     * Called from the Menu constructor, before any subclass field initializers or constructor body
     * have run, so a subclass must fill m_uiElements here using only state that already exists.
     */
    public abstract void init();
    public abstract boolean initUi();
    public abstract void resume();
    public abstract void pause();
    /**
     * Hook called from action() just before loading of the given resource group starts.
     */
    protected void resLoadingStart(Customization.IdRes id) { };
    /**
     * Hook called from render() once the load has finished, before the other resource groups are
     * released.
     */
    protected void resLoadingComplete(Customization.IdRes id) { };
    /**
     * Runs from render() at most once per frame and roughly every 0.5 seconds, and never while a
     * resource load is pending.
     */
    protected void process() { };

    public static class BillingResult {
        public enum Type {ItemsAvailable, PurchaseItem};
        public Type type;
        public String item;
        public BillingResult(Type type, String item) {
            this.type = type;
            this.item = item;
        }
        public BillingResult(Type type) {
            this.type = type;
            this.item = null;
        }
    }
    public static class AdsResult {
        public enum Type {AdNoop, AdProcess, AdFinish, AdIntrFinish, AdFailed, AdLoadFailed, AdOfferwallFinish};
        public Type type;
        public double amount;
        public int param;
        public double revenue;

        /**
         * Full result including ad revenue; the three-argument constructor below sets revenue to
         * 0.
         */
        public AdsResult(Type type, double amount, int param, double revenue) {
            this.type = type;
            this.amount = amount;
            this.param = param;
            this.revenue = revenue;
        }
        public AdsResult(Type type, double amount, int param) {
            this.type = type;
            this.amount = amount;
            this.param = param;
            this.revenue = 0;
        }
        /**
         * Empty result: type AdNoop and all numbers zero.
         */
        public AdsResult() {
            this.type = Type.AdNoop;
            this.amount = 0;
            this.param = 0;
            this.revenue = 0;
        }
    }

    /**
     * Disposed in dispose() only if a subclass has assigned it.
     */
    protected Skin m_skin;
    /**
     * Filled by the subclass in init(), then given the dialog background in the constructor; this
     * order is also the update order in render() and the order in which actors were added to the
     * stage.
     */
    protected final ArrayList<Element> m_uiElements = new ArrayList<>();
    /**
     * Filled by setLayoutName() and read by createGeometry(); empty until a layout is loaded.
     */
    private final Map<String, UiLayout.ElementInfo> m_mapLayoutElements = new HashMap<>();
    private UiLayout.ElementInfo m_backgroundElement;

    /**
     * Loads the named layout into the element map and takes the background element's far corner as
     * the global UI size, which the static helpers below scale against. Example: background pos
     * (0,0) and size (1080,1920) give UiSizeX 1080 and UiSizeY 1920, with any fraction truncated
     * by the int cast.
     */
    protected void setLayoutName(String filename) {
        m_backgroundElement = UiLayout.loadLayout(m_mapLayoutElements , null, filename, false);
        if (m_backgroundElement != null) {
            Customization.UiSizeX = (int) (m_backgroundElement.pos.x +  m_backgroundElement.size.x);
            Customization.UiSizeY = (int) (m_backgroundElement.pos.y + m_backgroundElement.size.y);
        }
    }
    /**
     * Builds geometry from a named layout entry, so setLayoutName() must run first; until then
     * every name throws IllegalArgumentException.
     */
    protected Element.UiElementGeometry createGeometry(String name, int hideType, Vector2 size, int alignment) {
        UiLayout.ElementInfo element = m_mapLayoutElements.get(name);
        if (element == null) {
            throw new IllegalArgumentException("Invalid uiName=" + name);
        }
        // A zero size means using the layout's own size. A null size is passed through unchanged.
        if (size != null && size.isZero()) {
            size = element.size;
        }
        // The geometry always takes position, alignment and tooltip key from the layout and always
        // uses KeepAspectRatio; only the hide type, size and alignment come from the caller.
        return new Element.UiElementGeometry(element.pos, hideType, size, null, alignment, Element.ScaleType.KeepAspectRatio, element.align, element.tooltipKey);
    }

    /**
     * State requests that arrive while a transition is running; showState() takes them off the
     * queue in order.
     */
    protected final Queue<Customization.IdState> m_queueStates = new Queue<>();
    /**
     * Ids of elements that were told to hide and have not yet reported VisibleChange; the
     * transition completes when this set becomes empty.
     */
    protected final Set<Customization.IdElement> m_waitElements = new HashSet<>();

    /**
     * Target of the current or most recent transition; startMenu() shows this state, so a subclass
     * must set it before calling startMenu().
     */
    protected Customization.IdState m_newState;
    /**
     * State whose elements are on screen; null until startMenu() runs.
     */
    protected Customization.IdState m_currentState;

    /**
     * Must hold an entry for every state that is used: setState, showState, showElement and
     * hideElement dereference the lookup directly, and hideElementToAll walks all IdState values.
     */
    protected final Map<Customization.IdState, MenuState> m_mapState = new HashMap<>();
    protected final Map<Customization.IdElement, Element> m_mapElement = new HashMap<>();

    /**
     * True from setState() until showState() runs; while set, new requests are queued instead of
     * applied.
     */
    private boolean m_transition = false;

    private final BitmapFont m_font;
    private final Label label;
    private final UiDialog m_dialog;

    /**
     * Accumulates frame time to pace process() in render().
     */
    private float m_timeCounter;
    /**
     * True from the moment action() starts loading until render() sees the load finish.
     */
    private boolean m_flagLoadRes;
    /**
     * Resource group requested by loadResources(); cleared again when its load finishes.
     */
    private Customization.IdRes m_idResources;

    private Batch m_batch;
    protected final Stage stage;

    /**
     * Construction order matters: the stage must exist before init() runs, and init() must fill
     * m_uiElements before the loop below adds the actors and registers the ids.
     */
    public Menu(InputMultiplexer multiplexer) {
        m_timeCounter = 0.0f;
        m_flagLoadRes = false;
        m_idResources = null;

        m_font = Customization.res().getCachedFont().fst;
        label = new UiLabel("", Color.WHITE, 8);
        m_dialog = new UiDialog(m_font);
        // The shared dialog reports through action() like any element, so its visibility can drive
        // the EBgDialog layer.
        m_dialog.setUiCallback(this);

        m_batch = new PolygonSpriteBatch();
        // The viewport starts at the current window size in pixels; resize() keeps world size
        // equal to pixel size, so stage coordinates are screen pixels.
        stage = new Stage(new ScalingViewport(Scaling.stretch, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), new OrthographicCamera()), m_batch);
        multiplexer.addProcessor(stage);
        // The multiplexer passes a touch on only while earlier processors return false, so this
        // adapter runs only for touches the stage left unhandled. It clears stage focus and
        // returns false, so later processors still see the touch.
        multiplexer.addProcessor(new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                stage.unfocusAll();
                return super.touchDown(screenX, screenY, pointer, button);
            }
        });
        init();
        // Full-screen black layer at 20% alpha under id EBgDialog. Because it is added after the
        // subclass's elements, its actor is placed above theirs on the stage. action() switches it
        // on and off with the dialog.
        m_uiElements.add(new Element(new UiPlain(new Color(0.0f, 0.0f, 0.0f, 0.2f)), new ArrayList<Element.UiElementGeometry>(Collections.singletonList(new Element.UiElementGeometry(new Vector2(0.5f, 0.5f), 8, new Vector2(1, 1), Element.ScaleType.IgnoreAspectRatio)) ), Customization.IdElement.EBgDialog));
        // If two elements share an id, both are put on the stage but the map keeps only the later
        // one.
        for (Element element : m_uiElements) {
            stage.addActor(element.m_actor);
            if (element.m_table != null) {
                stage.addActor(element.m_table);
            }
            element.setUiCallback(this);
            m_mapElement.put(element.m_id, element);
        }
    }
    public void showFps() { stage.addActor(label); }
    /**
     * When enabled, every element's table is added again; addActor takes an actor off its current
     * parent first, so a table already on the stage moves to the top instead of appearing twice.
     */
    public void setDebug(boolean flag) {
        for (Element el : m_uiElements) {
            el.setDebug(flag);
            if (flag) {
                stage.addActor(el.m_table);
            }
        }
        if (flag) {
            showFps();
        }
        else {
            label.remove();
        }
    }

    public BitmapFont getFont() {
        return m_font;
    }

    public void startMenu()
    {
        // showState() returns at once if m_newState equals m_currentState; the first call works
        // because m_currentState starts as null.
        showState(m_newState);
    }
    /**
     * A request made during a transition is queued and applied once that transition ends.
     * The wait set only ever grows here and shrinks in action().
     */
    protected void setState(Customization.IdState state) {
        if (m_transition) {
            // копим смену состояний для перехода
            m_queueStates.addLast(state);
            return;
        }
        // A request for the state already shown does nothing, and nothing is queued for it.
        if (m_currentState == state) {
            return;
        }
        m_newState = state;

        // Needs a MenuState entry for the current state.
        for (MenuState.State el : m_mapState.get(m_currentState).m_elementState)
        {
            Element e = m_mapElement.get(el.elementId);

            // An element of the old state is hidden unless the new state also lists it with
            // overHide false. Listed with overHide true, or not listed at all, means it is hidden.
            boolean hide = true;
            MenuState m = m_mapState.get(m_newState);
            if (m.m_mapElementState.containsKey(e.m_id)) {
                hide = m.m_mapElementState.get(e.m_id).overHide;
            }
            if (hide) {
                // Only elements that are visible are hidden and added to the wait set; action()
                // removes each id when that element reports VisibleChange.
                if (e.isVisible())
                {
                    e.setVisible(false);
                    m_waitElements.add(e.m_id);
                }
            }
        }
        // Set before the early return, so requests made while the hide animations run are queued
        // rather than started.
        m_transition = true;
        // If something is still hiding, action() calls showState() once the last id leaves the
        // wait set.
        if (!m_waitElements.isEmpty()) {
            return;
        }
        showState(m_newState);
    }
    private void showState(Customization.IdState state)
    {
        // Cleared first, so a setState() call from the queue loop below starts at once instead of
        // being queued again.
        m_transition = false;
        if (m_currentState == state)
        {
            return;
        }
        m_currentState = state;

        for (MenuState.State el : m_mapState.get(m_currentState).m_elementState)
        {
            Element e = m_mapElement.get(el.elementId);
            // Each element is shown at the position index recorded for it in this state.
            e.setVisible(true, el.positionIndex);
        }
        // Skips queued entries equal to the state now shown and starts the first one that differs,
        // then stops; later entries stay queued for that transition's own showState(). Example:
        // current B, queue [B, C, D] removes B, calls setState(C) and leaves [D].
        while (!m_queueStates.isEmpty()) {
            // обрабатываем очередь смены состояний
            Customization.IdState next = m_queueStates.removeFirst();
            if (m_currentState != next) {
                setState(next);
                break;
            }
        }
    }

    public void render(float dt) {
        for (Element el : m_uiElements) {
            el.update(dt);
        }
        // Rebuilt every frame even when the label is not on the stage, so the analytics callback
        // must be set.
        final StringBuilder builder = new StringBuilder().append(' ').append(m_analyticsCallback.getTime()).append(" FPS: ").append(Gdx.graphics.getFramesPerSecond());
        label.setText(builder);

        // Actions run before drawing, so a fade started this frame is already applied when the
        // frame is drawn.
        stage.act();
        stage.draw();

        if (m_flagLoadRes) {
            // While a load is pending this is polled every frame, and true means it has finished;
            // process() is not called and the timer does not advance meanwhile.
            if (Customization.get().waitForLoading()) {
                // загрузка очередного ресурса завершилась
                resLoadingComplete(m_idResources);
                for (Customization.IdRes idRes : Customization.IdRes.values()) {
                    // The complete hook runs before this release loop.
                    if (idRes != Customization.IdRes.RGame && idRes != m_idResources) {
                        // выгружаем все ресурсы кроме игровых и только что загруженных
                        Customization.get().releaseRes(idRes);
                    }
                }
                // Clearing the flag hands the frame back to the process() timer from the next
                // render() call on.
                m_flagLoadRes = false;
                m_idResources = null;
            }
        } else {
            m_timeCounter += dt;
            float delay = 0.5f;
            // Subtracting the delay instead of resetting keeps the remainder. Example at dt 0.3:
            // counter 0.3, then 0.6 runs process() and leaves 0.1, then 0.4, then 0.7 runs it
            // again and leaves 0.2. A long frame of 1.3 runs process() once and leaves 0.8, so
            // process() runs again on the next frame.
            if (m_timeCounter >= delay) {
                m_timeCounter -= delay;

                process();
            }
        }
    }
    /**
     * Only records the group and switches to SLoading; the load itself starts in action() once
     * ELoading reports being shown.
     */
    public void loadResources(Customization.IdRes id) {
        m_idResources = id;
        setState(Customization.IdState.SLoading);
    }

    public void resize(int width, int height) {
        stage.getViewport().setWorldWidth(width);
        stage.getViewport().setWorldHeight(height);
        // World size is set to the pixel size before update(), which also centers the camera.
        // Elements then relayout for the new size.
        this.stage.getViewport().update(width, height, true);
        for (Element el : m_uiElements) {
            el.resizeDisplay(width, height);
        }
        // The FPS label takes 15% of the width and 2.5% of the height, 3% of the height above the
        // bottom; at 1080x1920 that is 162x48 at y 57.6.
        label.setSize(0.15f * width, 0.025f * height);
        label.setPosition(0, 0.03f * height);
    }

    public void dispose() {
        stage.dispose();
        if (m_skin != null) {
            m_skin.dispose();
        }
        m_batch.dispose();
    }

    /**
     * The single shared dialog is refilled with new content each time; this overload passes 0 as
     * the third argument.
     */
    public void showDialog(String title, String message) {
        m_dialog.createContent(title, message, 0);
        m_dialog.show(stage);
    }
    public void showDialog(String title, String message, UiDialog.ButtonType type, int id) {
        m_dialog.createContent(title, message, type, id);
        m_dialog.show(stage);
    }
    public void showDialog(UiDialog dialog) {
        // An external dialog reports through action() like the shared one.
        dialog.setUiCallback(this);
        dialog.show(stage);
    }

    /**
     * Receives every event after action() has finished its own handling, including VisibleChange
     * events used by transitions.
     */
    public abstract void event(Customization.IdElement id, Element.EventType type, Variant val, Variant val2);

    /**
     * The element is shown at once only when the state is on screen and no transition is running.
     * Otherwise it is just recorded and appears the next time showState() shows that state.
     */
    public void showElement(Customization.IdElement id, Customization.IdState state, int tabN, boolean overHide) {
        if (m_currentState == state && !m_transition) {
            m_mapElement.get(id).setVisible(true, tabN);
        }
        m_mapState.get(state).add(new MenuState.State(id, tabN, overHide));
    }
    public void showElement(Customization.IdElement id, Collection<Customization.IdState> states, int tabN, boolean overHide) {
        for (Customization.IdState state : states) {
            showElement(id, state, tabN, overHide);
        }
    }
    /**
     * Records the element under m_currentState; during a transition that is still the old state,
     * so the element is shown now but will be hidden again unless the new state lists it with
     * overHide false.
     */
    public void showElement(Customization.IdElement id, int tabN, boolean overHide) {
        m_mapElement.get(id).setVisible(true, tabN);
        m_mapState.get(m_currentState).add(new MenuState.State(id, tabN, overHide));
    }
    public void showElement(Customization.IdElement id) {
        // Defaults to position index 0 with overHide true, so the element is hidden on any state
        // change unless the new state lists it with overHide false.
        showElement(id, 0, true);
    }

    public void hideElement(Customization.IdElement id) {
        hideElement(id, m_currentState);
    }
    /**
     * Hides the element now and removes it from every state's list.
     */
    public void hideElementToAll(Customization.IdElement id) {
        if (m_mapElement.get(id).isVisible()) {
            m_mapElement.get(id).setVisible(false);
        }
        for (Customization.IdState state : Customization.IdState.values()) {
            m_mapState.get(state).remove(id);
        }
    }
    /**
     * Hides at once only if the state is on screen; this hide is not added to the wait set, so it
     * does not hold up a transition.
     */
    public void hideElement(Customization.IdElement id, Customization.IdState state) {
        if (m_currentState == state) {
            m_mapElement.get(id).setVisible(false);
        }
        m_mapState.get(state).remove(id);
    }
    public void hideElement(Customization.IdElement id, Collection<Customization.IdState> states) {
        for (Customization.IdState state : states) {
            hideElement(id, state);
        }
    }

    public Element getElement(Customization.IdElement type) { return m_mapElement.get(type); }

    /**
     * False during a transition even for the target state, because m_newState and m_currentState
     * only match again after showState().
     */
    public boolean isState(Customization.IdState state) { return m_currentState == m_newState && m_currentState == state; }
    @Override
    public void action(Customization.IdElement id, Element.EventType type, Variant val, Variant val2) {
        if (type == Element.EventType.VisibleChange) {
            // The dialog background follows the dialog's visibility value.
            if (id == Customization.IdElement.EDialog) {
                m_mapElement.get(Customization.IdElement.EBgDialog).setVisible(val.toBoolean());
            }
            // Any VisibleChange removes the id, showing included. When the set is empty,
            // showState() runs. Outside a transition m_newState already equals m_currentState, so
            // showState() only clears m_transition.
            m_waitElements.remove(id);
            if (m_waitElements.isEmpty()) {
                showState(m_newState);
            }
            Logger.log(TAG, "id=" + id + " t=" + type + " v=" + val);
            // Sound is stopped and loading starts only after the loading element reports becoming
            // visible, so the loading screen is up before the load begins.
            if (id == Customization.IdElement.ELoading && val.toBoolean()){
                if (m_idResources != null) {
                    resLoadingStart(m_idResources);
                    Customization.sound().stopAllMusic();
                    Customization.sound().stopAllFx();
                    Customization.get().loadRes(m_idResources);
                    m_flagLoadRes = true;
                }
            }
        }
        event(id, type, val, val2);
    }

    /**
     * Plays a skin animation centered on the source actor. It silently does nothing for an empty
     * skin name, a null source or a source not on a stage.
     */
    public static void showUiAnimation(String skinName, String skinFilename, String name, Actor source) {
        if (skinName == null || skinName.isEmpty() || source == null) {
            return;
        }
        Stage stage = source.getStage();
        if (stage == null) {
            return;
        }
        final float screenWidth = stage.getWidth();
        final float screenHeight = stage.getHeight();
        UiImageAnimation anim = new UiImageAnimation(skinName, false, false, new UiImageAnimation.AnimationCallback() {
            @Override
            public void finish(UiImageAnimation anim, String name) {
                // The hasParent check stops an animation that has already been removed from
                // getting a second fade and remove sequence.
                if (anim.hasParent()) {
                    anim.clearActions();
                    anim.addAction(Actions.sequence(Actions.fadeOut(0.12f), Actions.run(() -> {
                        anim.remove();
                        anim.setDrawable(null);
                        anim.clear();
                    })));
                }
            }
        });
        if (skinFilename != null) {
            anim.start(skinFilename, false);
        }
        if (name != null) {
            anim.setSkin(name);
        }

        float naturalWidth = anim.getPrefWidth();
        float naturalHeight = anim.getPrefHeight();
        if (naturalWidth <= 0f || naturalHeight <= 0f) {
            // Fallback box when the animation reports no preferred size; with UiSizeX 1080 the
            // width becomes 1080 * 0.35 * 0.2 = 75.6.
            naturalWidth = Customization.UiSizeX * 0.35f * 0.2f;
            naturalHeight = Customization.UiSizeY * 0.35f * 0.2f;
        }
        // Maps layout units to screen pixels by the ratio of the size to UiSize * 0.35. Example:
        // 75.6 / (1080 * 0.35) = 0.2, times a 1080-pixel screen is 216. Scaling.fit then keeps the
        // aspect ratio inside that box.
        final float sourceXInTargetSpace = (naturalWidth / (Customization.UiSizeX * 0.35f)) * Gdx.graphics.getWidth();
        final float sourceYInTargetSpace = (naturalHeight / (Customization.UiSizeY * 0.35f)) * Gdx.graphics.getHeight();
        Vector2 fitSize = Scaling.fit.apply(naturalWidth, naturalHeight, sourceXInTargetSpace, sourceYInTargetSpace);
        anim.setSize(fitSize.x, fitSize.y);

        // The source's center is converted to stage coordinates so the animation centers on it
        // whatever the source's parents are.
        Vector2 sourceCenter = new Vector2(source.getWidth() * 0.5f, source.getHeight() * 0.5f);
        source.localToStageCoordinates(sourceCenter);
        anim.setPosition(sourceCenter.x - anim.getWidth() * 0.5f, sourceCenter.y - anim.getHeight() * 0.5f);
        stage.addActor(anim);
        anim.toFront();
    }

    public static void showToolTip(Actor target, String text) {
        if (text == null || text.isEmpty() || target == null) {
            return;
        }

        // 1.5 seconds plus one second per 20 characters beyond 20. Example: 60 characters gives
        // (60 - 20) / 20 + 1.5 = 3.5 seconds, and anything up to 20 characters gives 1.5.
        float duration = Math.max(0.0f, (text.length() - 20) * 1.0f / 20) + 1.5f;
        // Fewer than 70 characters use 0.40, 70 to 119 use 0.58, and 120 or more use 0.75 of the
        // scaled layout width.
        final float widthFactor = text.length() < 120 ? (text.length() < 70 ? 0.40f : 0.58f) : 0.75f;
        final int textWidth = (int) (Customization.UiSizeX * 0.35f * widthFactor);
        final int textHeight = (int) (Customization.UiSizeY * 0.35f * 0.15f);
        final float sourceXInTargetSpace = (textWidth / (Customization.UiSizeX * 0.35f)) * Gdx.graphics.getWidth();
        final float sourceYInTargetSpace = (textHeight / (Customization.UiSizeY * 0.35f)) * Gdx.graphics.getHeight();
        Vector2 fitSize = Scaling.fit.apply(textWidth, textHeight, sourceXInTargetSpace, sourceYInTargetSpace);

        // Font height is 1.7% of the screen height; the cached font is scaled so its size matches,
        // with 0.01 as the lowest scale.
        float fontHeight = Gdx.graphics.getHeight() * 0.017f;
        Utils.Pair<BitmapFont, Integer> font = Customization.res().getCachedFont(fontHeight, Color.WHITE, false, null);
        font.fst.getData().setScale(Math.max(0.01f, fontHeight / font.snd));
        // Measures the text wrapped at 95% of the fitted width, adds one font size for padding,
        // and converts the pixel height back to layout units. Example: 80 px of text plus a 32 px
        // font on a 1920 px screen with UiSizeY 1920 gives (112 / 1920) * 672 = 39.
        int textHeightNatural = (int) ((new GlyphLayout(font.fst, text, font.fst.getColor(), fitSize.x * 0.95f, Align.center, true).height + font.snd) / Gdx.graphics.getHeight() * (Customization.UiSizeY * 0.35f));
        Vector2 textFitSize = Scaling.fit.apply(textWidth, textHeightNatural, fitSize.x, (textHeightNatural / (Customization.UiSizeY * 0.35f)) * Gdx.graphics.getHeight());

        UiTextImage panel = new UiTextImage("ui_panel5", "static_ui", 0.0f, Align.center, 0.05f, 0.02f, 0.9f, 0.96f, true, 1, 99.017f, true, Const.textColor, textWidth, textHeightNatural, 0,0,0,0);
        panel.setSize(textFitSize.x, textFitSize.y);
        // Color markup is switched on only when the text contains the "[]" tag.
        panel.setMarkup(text.contains("[]"));
        panel.setText(text);
        // Starts fully transparent so the fade-in below begins from invisible.
        panel.getColor().a = 0.0f;

        Stage stage = target.getStage();
        stage.addActor(panel);
        float stageWidth = stage.getWidth();
        float stageHeight = stage.getHeight();
        // Left margin is 1.7% of the stage width; the gap is 0.8% of the stage height and is also
        // used as the right margin.
        float edge = stageWidth * 0.017f;
        float gap = stageHeight * 0.008f;

        Vector2 targetBottomLocal = new Vector2(0, 0);
        Vector2 targetTopLocal = new Vector2(0, target.getHeight());
        Vector2 targetCenter = new Vector2(target.getWidth() / 2.0f, target.getHeight() / 2.0f);

        target.localToStageCoordinates(targetBottomLocal);
        target.localToStageCoordinates(targetTopLocal);
        target.localToStageCoordinates(targetCenter);

        float targetBottomY = targetBottomLocal.y;
        float targetTopY = targetTopLocal.y;
        // Five gaps are kept clear above the bubble, but only one below it.
        float upSpace = stageHeight - targetTopY - gap * 5;
        float downSpace = targetBottomY - gap;

        float bubbleWidth = panel.getWidth();
        float bubbleHeight = panel.getHeight();
        float preferredX = targetCenter.x - bubbleWidth * 0.5f;
        // Centered over the target, then clamped so it stays between the left edge margin and one
        // gap from the right side.
        float x = MathUtils.clamp(preferredX, edge, stageWidth - bubbleWidth - gap);

        boolean fitsUp = bubbleHeight <= upSpace;
        boolean fitsDown = bubbleHeight <= downSpace;
        float y;
        // Placement prefers above, then below, then whichever side has more room. Below means the
        // top sits one gap under the target: bottom 300, gap 8 and height 100 give downSpace 292
        // and y 192.
        if (fitsUp) {
            y = Math.min(targetTopY + gap, stageHeight - bubbleHeight - gap);
        } else if (fitsDown) {
            y = Math.max(gap, downSpace - bubbleHeight);
        } else if (upSpace >= downSpace) {
            y = Math.min(targetTopY + gap, stageHeight - bubbleHeight - gap);
        } else {
            y = Math.max(gap, downSpace - bubbleHeight);
        }

        panel.setPosition(x, y);

        // Listens on the whole stage, so a touch anywhere fades the tooltip. It returns false so
        // the touch still reaches its usual target, and it removes itself.
        final InputListener hideOnTouchOutside = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float tx, float ty, int pointer, int button) {
                panel.clearActions();
                panel.addAction(Actions.sequence(Actions.fadeOut(0.12f), Actions.removeActor()));
                target.getStage().removeListener(this);
                return false;
            }
        };
        target.getStage().addListener(hideOnTouchOutside);

        // Fade in 0.12 s, hold for the computed duration, fade out 0.15 s, then drop the stage
        // listener before removing the panel. An early touch clears this sequence, but the
        // listener has already removed itself by then.
        panel.addAction(Actions.sequence(
                Actions.fadeIn(0.12f),
                Actions.delay(duration),
                Actions.fadeOut(0.15f),
                Actions.run(() -> stage.removeListener(hideOnTouchOutside)),
                Actions.removeActor()
        ));
    }

    public static void addToolTip(Actor actor, String toolTip) {
        actor.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Uses the actor the listener is attached to, not the child that was hit, so the
                // tooltip is placed against the whole actor.
                showToolTip(event.getListenerActor(), toolTip);
            }
        });
    }

    public static void showResourceAccrueEffect(Actor source, Actor target, TextureRegion icon) {
        showResourceAccrueEffect(source, target, icon, null);
    }
    /**
     * Skips the effect unless both actors are on the same stage and both stage bounds are more
     * than one pixel in each direction.
     */
    public static void showResourceAccrueEffect(Actor source, Actor target, TextureRegion icon, Runnable onFinish) {
        if (source == null || target == null || icon == null) {
            return;
        }
        Stage stage = source.getStage();
        if (stage == null || target.getStage() == null || source.getStage() != target.getStage()) {
            return;
        }

        Rectangle sourceRect = getActorStageBounds(source);
        Rectangle targetRect = getActorStageBounds(target);
        if (sourceRect.width <= 1f || sourceRect.height <= 1f || targetRect.width <= 1f || targetRect.height <= 1f) {
            return;
        }

        // Despite the name, this is the center of the source bounds; particles spawn around it.
        Vector2 sourceTopLocal = new Vector2(sourceRect.x + sourceRect.width * 0.5f, sourceRect.y + sourceRect.height * 0.5f);
        Vector2 targetCenterLocal = new Vector2(targetRect.x + targetRect.width * 0.5f, targetRect.y + targetRect.height * 0.5f);

        float naturalWidth = icon.getRegionWidth();
        float naturalHeight = icon.getRegionHeight();
        if (naturalWidth <= 0f || naturalHeight <= 0f) {
            naturalWidth = Customization.UiSizeX * 0.35f * 0.05f;
            naturalHeight = Customization.UiSizeY * 0.35f * 0.05f;
        }
        final float iconXInTargetSpace = (naturalWidth / (Customization.UiSizeX * 0.35f)) * Gdx.graphics.getWidth();
        final float iconYInTargetSpace = (naturalHeight / (Customization.UiSizeY * 0.35f)) * Gdx.graphics.getHeight();
        Vector2 fitSize = Scaling.fit.apply(naturalWidth, naturalHeight, iconXInTargetSpace, iconYInTargetSpace);
        float iconWidth = fitSize.x;
        float iconHeight = fitSize.y;

        // Inclusive bounds, so 11, 12 or 13 particles.
        final int count = MathUtils.random(11, 13);
        // Spawn ellipse radii are at least 35% of the icon size or 22% of the source size,
        // whichever is larger.
        float spawnRadiusX = Math.max(iconWidth * 0.35f, sourceRect.width * 0.22f);
        float spawnRadiusY = Math.max(iconHeight * 0.35f, sourceRect.height * 0.22f);
        // Example: a 1080x1920 stage and a 200x100 source give max(32.4, 56) = 56, so burst
        // distances range from 25.2 to 95.2.
        float burstBase = Math.max(
                Math.min(stage.getWidth(), stage.getHeight()) * 0.03f,
                Math.max(sourceRect.width, sourceRect.height) * 0.28f
        );
        float burstRadiusMax = burstBase * 1.7f;

        // Keeps the shortest timeline; onFinish fires when the earliest particle is 72% into its
        // flight, not after every particle is gone.
        float estimatedFinishTime = Float.MAX_VALUE;

        for (int i = 0; i < count; i++) {
            Image particle = new Image(icon);
            particle.setScaling(Scaling.fit);
            particle.setSize(iconWidth, iconHeight);
            particle.setOrigin(Align.center);
            particle.getColor().a = 0f;
            float start_scale = MathUtils.random(0.55f, 0.75f);
            particle.setScale(start_scale, start_scale);

            float spawnAngle = MathUtils.random(MathUtils.PI2);
            float spawnRadius = MathUtils.random(0.15f, 1f);
            float startX = sourceTopLocal.x + MathUtils.cos(spawnAngle) * spawnRadiusX * spawnRadius;
            float startY = sourceTopLocal.y + MathUtils.sin(spawnAngle) * spawnRadiusY * spawnRadius;

            // Burst direction is the spawn direction turned by up to 0.85 radians either way, so
            // particles mostly spread outward.
            float burstAngle = spawnAngle + MathUtils.random(-0.85f, 0.85f);
            float burstDistance = MathUtils.random(burstBase * 0.45f, burstRadiusMax);
            float midX = startX + MathUtils.cos(burstAngle) * burstDistance;
            float midY = startY + MathUtils.sin(burstAngle) * burstDistance;

            // Keeps the burst point inside the stage so no particle pauses off screen.
            midX = MathUtils.clamp(midX, iconWidth * 0.5f, stage.getWidth() - iconWidth * 0.5f);
            midY = MathUtils.clamp(midY, iconHeight * 0.5f, stage.getHeight() - iconHeight * 0.5f);

            // Landing jitter is the smaller of 8% of the target size and 45% of the icon size, so
            // particles gather near the target's center.
            float targetRadiusX = Math.min(targetRect.width * 0.08f, iconWidth * 0.45f);
            float targetRadiusY = Math.min(targetRect.height * 0.08f, iconHeight * 0.45f);
            float targetX = targetCenterLocal.x + MathUtils.random(-targetRadiusX, targetRadiusX);
            float targetY = targetCenterLocal.y + MathUtils.random(-targetRadiusY, targetRadiusY);

            float spawnDelay = MathUtils.random(0.0f, 0.10f);
            float fadeInDuration = MathUtils.random(0.08f, 0.12f);
            float burstDuration = MathUtils.random(0.22f, 0.34f);
            float pauseDuration = MathUtils.random(0.02f, 0.08f);
            float preFlyDelay = MathUtils.random(0.0f, 0.16f);
            float flyDuration = MathUtils.random(0.42f, 0.62f);
            estimatedFinishTime = Math.min(
                    estimatedFinishTime,
                    spawnDelay + fadeInDuration + burstDuration + pauseDuration + preFlyDelay + flyDuration * 0.72f
            );

            particle.setPosition(startX - particle.getWidth() * 0.5f, startY - particle.getHeight() * 0.5f);
            stage.addActor(particle);
            particle.toFront();

            // Timeline: wait, fade in while growing to full scale, burst out with a late small
            // rescale, pause, then fly to the target, accelerating. The fade starts at 80% of the
            // flight and lasts 44% of it, so the parallel step runs to 124% of flyDuration before
            // the particle is removed.
            particle.addAction(
                    Actions.sequence(
                            Actions.delay(spawnDelay),
                            Actions.parallel(
                                    Actions.fadeIn(fadeInDuration),
                                    Actions.scaleTo(1.0f, 1.0f, fadeInDuration, Interpolation.pow2Out)
                            ),
                            Actions.parallel(
                                    Actions.moveTo(midX - particle.getWidth() * 0.5f, midY - particle.getHeight() * 0.5f, burstDuration, Interpolation.pow2Out),
                                    Actions.sequence(
                                            Actions.delay(burstDuration * 0.45f),
                                            Actions.scaleTo(MathUtils.random(0.92f, 1.02f), MathUtils.random(0.92f, 1.02f), burstDuration * 0.55f, Interpolation.sineOut)
                                    )
                            ),
                            Actions.delay(pauseDuration + preFlyDelay),
                            Actions.parallel(
                                    Actions.moveTo(targetX - particle.getWidth() * 0.5f, targetY - particle.getHeight() * 0.5f, flyDuration, Interpolation.pow3In),
                                    Actions.sequence(
                                            Actions.delay(flyDuration * 0.80f),
                                            Actions.fadeOut(flyDuration * 0.44f, Interpolation.fade)
                                    ),
                                    Actions.sequence(
                                            Actions.delay(flyDuration * 0.60f),
                                            Actions.scaleTo(0.72f, 0.72f, flyDuration * 0.4f, Interpolation.pow2In)
                                    )
                            ),
                            Actions.removeActor()
                    )
            );
        }

        // With at least eleven particles the minimum is always finite. The callback runs on the
        // stage root, so it survives the particles being removed.
        if (onFinish != null && estimatedFinishTime < Float.MAX_VALUE) {
            stage.getRoot().addAction(Actions.sequence(Actions.delay(estimatedFinishTime), Actions.run(onFinish)));
        }
    }

    /**
     * Converts all four corners so scale or rotation on the actor or its parents is included, and
     * returns the axis-aligned box around them in stage coordinates.
     */
    private static Rectangle getActorStageBounds(Actor actor) {
        Vector2 bl = new Vector2(0, 0);
        Vector2 br = new Vector2(actor.getWidth(), 0);
        Vector2 tr = new Vector2(actor.getWidth(), actor.getHeight());
        Vector2 tl = new Vector2(0, actor.getHeight());

        actor.localToStageCoordinates(bl);
        actor.localToStageCoordinates(br);
        actor.localToStageCoordinates(tr);
        actor.localToStageCoordinates(tl);

        float minX = Math.min(Math.min(bl.x, br.x), Math.min(tr.x, tl.x));
        float minY = Math.min(Math.min(bl.y, br.y), Math.min(tr.y, tl.y));
        float maxX = Math.max(Math.max(bl.x, br.x), Math.max(tr.x, tl.x));
        float maxY = Math.max(Math.max(bl.y, br.y), Math.max(tr.y, tl.y));
        return new Rectangle(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * The square size is the smaller of 22% of the source's short side and 90% of the target's,
     * clamped to 1.8%–5% of the stage's short side. Example: a 1080-wide stage, 200x100 source and
     * 40x40 target give min(22, 36) = 22 within [19.44, 54], so a 64x32 icon fits to 22x11.
     */
    private static Vector2 calcResourceEffectIconSize(TextureRegion icon, Rectangle source, Rectangle target, Stage stage) {
        float base = Math.min(stage.getWidth(), stage.getHeight());
        float fromSource = Math.max(1f, Math.min(source.width, source.height)) * 0.22f;
        float fromTarget = Math.max(1f, Math.min(target.width, target.height)) * 0.90f;
        float maxSize = base * 0.05f;
        float size = MathUtils.clamp(Math.min(fromSource, fromTarget), base * 0.018f, maxSize);

        float naturalWidth = icon.getRegionWidth();
        float naturalHeight = icon.getRegionHeight();
        return Scaling.fit.apply(naturalWidth, naturalHeight, size, size);
    }
}
