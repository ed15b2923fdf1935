/*
 * Wraps the Play Billing client for one activity. A background thread ticks about once a second
 * and runs process() on the UI thread; process() connects the client, queries product details for
 * in-app and subscription items, and each successful details query then queries owned purchases of
 * that type. Unacknowledged purchases pass through optional verification, then acknowledgement
 * and, for consumable items, consumption. Results go into a lock-guarded queue that the menu
 * drains with getResult(), while getItems() returns a copy of the prices. Products with a stored
 * token are saved as a list in RemoteSettings and reported again on the next start; resume() must
 * run before any ticking happens.
 */
package org.valrevo.utils;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.scottyab.rootbeer.RootBeer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.valrevo.app.Customization;
import org.valrevo.utils.ui.Menu;

/**
 * The menu polls this object through Menu.BillingCallback instead of receiving pushed events.
 */
public class BillingEngine implements Menu.BillingCallback {
	private final static String TAG = "BillingEngine";

	/**
	 * RemoteSettings key for the saved owned products, written as product names each followed by
	 * ';'.
	 */
	private final static String KEY_CACHED = "KeyCached";

	/**
	 * One enum serves both the connection state and the state of each product-type query;
	 * BillingStop is the initial value.
	 */
	private enum BillingStatus {BillingLoading, BillingReady, BillingFailed, BillingStop}

	private final Activity m_activity;
	private final VerifyPayment m_verifyPayment;
	private final RootBeer m_rootBeer;

	/**
	 * Counts ticks down in process(); at zero the connection and query checks run and the counter
	 * resets to 20, so retries happen about every 20 seconds. It starts at 0, so the first tick
	 * checks at once.
	 */
	private int m_billingLoadCounter;
	private final Utils.PayItem[] m_items;
	/**
	 * Set to 10 whenever purchases are handled, then decremented once per tick; the save runs on
	 * the tick where it reads 1, which is the tenth tick after the last reset. 0 means no save is
	 * pending.
	 */
	private final AtomicInteger m_counterCachedPurchases;
	private final AtomicReference<BillingStatus> m_billingStatus;
	private final AtomicReference<BillingStatus> m_queryInappDetailsStatus;
	private final AtomicReference<BillingStatus> m_querySubDetailsStatus;
	/**
	 * Product id to store details, filled by detail responses and read by buyItem() and the
	 * purchase-reporting listener.
	 */
	private final Map<String, ProductDetails> m_productDetailsMap;
	/**
	 * Item name to consumable flag, taken from the PayItem array; with duplicate names, the last
	 * item wins.
	 */
	private final Map<String, Boolean> m_productConsumeMap;
	/**
	 * A configured local price per item, which overrides the store price when a purchase is
	 * reported.
	 */
	private final Map<String, Double> m_productPriceMap;
	/**
	 * Product id to the formatted store price; updated under m_locker because getItems() copies
	 * it.
	 */
	private final Map<String, String> m_productMap;
	/**
	 * Product to purchase token for owned products that were not consumed; its keys are persisted
	 * by cachedPurchase() and its tokens are used by clearPurchase().
	 */
	private final Map<String, String> m_productTokenMap;
	/**
	 * Purchases sent for acknowledgement; each acknowledge response takes the oldest entry.
	 */
	private final List<Purchase> m_purchasesQueue;
	/**
	 * Non-consumable items already queued as PurchaseItem, so each one reaches the result queue at
	 * most once per engine.
	 */
	private final Set<String> m_cachedPurchases;
	private final ArrayDeque<Menu.BillingResult> m_billingResult;
	/**
	 * Guards m_billingResult and m_productMap, which the menu reads through getResult() and
	 * getItems().
	 */
	private final ReentrantLock m_locker;
	private final BillingClient m_billingClient;
	private BackgroundWorkThread m_backgroundWorkThread;

	public BillingEngine(Activity activity, boolean getSubscription, Utils.PayItem[] items, VerifyPayment verifyPayment) {
		Logger.log(TAG, "BillingEngine start");
		m_rootBeer = new RootBeer(activity);
		m_verifyPayment = verifyPayment;
		m_items = items;
		m_activity = activity;
		m_billingLoadCounter = 0;
		m_counterCachedPurchases = new AtomicInteger(0);
		m_billingStatus = new AtomicReference<>();
		m_queryInappDetailsStatus = new AtomicReference<>();
		m_querySubDetailsStatus = new AtomicReference<>();
		m_cachedPurchases = new HashSet<>();
		m_productDetailsMap = new HashMap<>();
		m_productConsumeMap = new HashMap<>();
		m_productPriceMap = new HashMap<>();
		for (Utils.PayItem item : m_items)
			m_productConsumeMap.put(item.name, item.flagConsume);
		for (Utils.PayItem item : m_items)
			m_productPriceMap.put(item.name, item.price);
		m_productMap = new HashMap<>();
		m_productTokenMap = new HashMap<>();
		m_purchasesQueue = new ArrayList<>();
		m_billingResult = new ArrayDeque<>();
		m_locker = new ReentrantLock();

		// Every status starts as BillingStop, so the first tick connects and neither query counts
		// as ready.
		setBillingStatus(BillingStatus.BillingStop);
		setQueryStatus(BillingStatus.BillingStop, true);
		setQueryStatus(BillingStatus.BillingStop, false);

		// Replays saved purchases: a stored "a;b;" splits into "a" and "b", because split drops
		// the trailing empty piece. addResult() also marks non-consumables as seen, so a later
		// report of the same item is not queued twice.
		String cachedPurchase = RemoteSettings.getString(KEY_CACHED, "");
		Logger.log(TAG, "load cachedPurchase " + cachedPurchase);
		if (!cachedPurchase.isEmpty()) {
			String[] sp = cachedPurchase.split(";");
			for (String s : sp) {
				Menu.BillingResult res = new Menu.BillingResult(Menu.BillingResult.Type.PurchaseItem, s);
				addResult(res);
			}
		}

		// Purchases from launched flows arrive at purchasesUpdatedListener; pending purchases are
		// enabled for one-time products and prepaid plans.
		m_billingClient = BillingClient.newBuilder(m_activity)
				.setListener(purchasesUpdatedListener)
				.enablePendingPurchases(
						PendingPurchasesParams.newBuilder()
								.enableOneTimeProducts()
								.enablePrepaidPlans()
								.build()).build();
	}

	/**
	 * Runs on the UI thread once per background tick.
	 */
	private void process() {
		if (--m_billingLoadCounter <= 0) {
			m_billingLoadCounter = 20;
			// A connection is started only when neither the stored status nor the client is ready;
			// a failed or disconnected status lets the next 20-tick window try again.
			if (m_billingStatus.get() != BillingStatus.BillingReady && !m_billingClient.isReady()) {
				setBillingStatus(BillingStatus.BillingLoading);
				m_billingClient.startConnection(new BillingClientStateListener() {
					@Override
					public void onBillingSetupFinished(BillingResult billingResult) {
						// Callbacks move to the UI thread so that status changes and queries
						// happen on the same thread as process().
						m_activity.runOnUiThread(() -> {
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								setBillingStatus(BillingStatus.BillingReady);
								querySkuDetails(BillingClient.ProductType.INAPP);
								querySkuDetails(BillingClient.ProductType.SUBS);
							} else {
								setBillingStatus(BillingStatus.BillingFailed);
								Logger.log(TAG, "dbg=" + billingResult.getDebugMessage());
							}
						});
					}

					@Override
					public void onBillingServiceDisconnected() {
						m_activity.runOnUiThread(() -> setBillingStatus(BillingStatus.BillingFailed));
					}
				});
			}

			// When connected, any type whose query is not Ready is asked again, including one
			// still loading or one that failed.
			if (m_billingStatus.get() == BillingStatus.BillingReady && m_queryInappDetailsStatus.get() != BillingStatus.BillingReady)
				querySkuDetails(BillingClient.ProductType.INAPP);

			if (m_billingStatus.get() == BillingStatus.BillingReady && m_querySubDetailsStatus.get() != BillingStatus.BillingReady)
				querySkuDetails(BillingClient.ProductType.SUBS);
		}

		// Saving is delayed until some ticks after purchases arrive, so acknowledge responses have
		// time to fill m_productTokenMap.
		if (m_counterCachedPurchases.get() == 1)
			cachedPurchase();
		if (m_counterCachedPurchases.get() > 0)
			m_counterCachedPurchases.decrementAndGet();
	}

	/**
	 * Joins the token-map keys, for example tokens for "a" and "b" give "a;b;" in hash order, and
	 * writes the result only when it differs from the stored value.
	 */
	private void cachedPurchase() {
		StringBuilder buf = new StringBuilder();
		for (String s : m_productTokenMap.keySet())
			buf.append(s).append(";");
		Logger.log(TAG, "save cachedPurchase " + buf);
		if (!RemoteSettings.getString(KEY_CACHED, "").equals(buf.toString()))
			RemoteSettings.putString(KEY_CACHED, buf.toString());
	}

	/**
	 * Builds the request from items whose flagInapp matches the type. With no matching items the
	 * type is marked Ready at once, so a successful response for the other type can still queue
	 * ItemsAvailable.
	 */
	private void querySkuDetails(String prodType) {
		boolean flagInapp = prodType.equals(BillingClient.ProductType.INAPP);
		List<QueryProductDetailsParams.Product> pp = new ArrayList<>();
		for (Utils.PayItem item : m_items)
			if (item.flagInapp == flagInapp)
				pp.add(QueryProductDetailsParams.Product.newBuilder().setProductId(item.name)
						.setProductType(prodType)
						.build());
		if (pp.isEmpty()) {
			setQueryStatus(BillingStatus.BillingReady, flagInapp);
			return;
		}
		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(pp).build();
		setQueryStatus(BillingStatus.BillingLoading, flagInapp);
		if (flagInapp)
			m_billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
				@Override
				public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
					productDetailsResponse(billingResult, queryProductDetailsResult.getProductDetailsList(), true);
				}
			});
		else
			m_billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
				@Override
				public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
					productDetailsResponse(billingResult, queryProductDetailsResult.getProductDetailsList(), false);
				}
			});
	}

	/**
	 * Handles a details response on the UI thread: it records details and prices, marks the type
	 * Ready, and continues with the owned-purchase query for that type. A failed response only
	 * marks the type Failed, so process() asks again later.
	 */
	public void productDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList, boolean flagInapp) {
		m_activity.runOnUiThread(() -> {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				setQueryStatus(BillingStatus.BillingReady, flagInapp);
				Logger.log(TAG, "Inapp=" + flagInapp + " product count=" + productDetailsList.size());

				m_locker.lock();
				for (ProductDetails productDetails : productDetailsList) {
					m_productDetailsMap.put(productDetails.getProductId(), productDetails);
					if (flagInapp) {
						// In-app prices come from the one-time offer; products without one get no
						// price entry.
						ProductDetails.OneTimePurchaseOfferDetails details = productDetails.getOneTimePurchaseOfferDetails();
						if (details != null)
							m_productMap.put(productDetails.getProductId(), details.getFormattedPrice());
					} else {
						// Subscription prices use the first pricing phase of the first offer.
						String price = null;
						List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
						if (offerDetails != null && !offerDetails.isEmpty()) {
							ProductDetails.PricingPhases p = offerDetails.get(0).getPricingPhases();
							List<ProductDetails.PricingPhase> ph = p.getPricingPhaseList();
							if (!ph.isEmpty()) {
								price = ph.get(0).getFormattedPrice();
							}
						}
						if (price != null)
							m_productMap.put(productDetails.getProductId(), price);
					}
				}
				Logger.log(TAG, "Inapp=" + flagInapp + " products " + m_productMap);
				m_locker.unlock();

				// Queued once both types are Ready; a later successful requery queues it again.
				if (m_queryInappDetailsStatus.get() == BillingStatus.BillingReady &&
						m_querySubDetailsStatus.get() == BillingStatus.BillingReady)
					addResult(new Menu.BillingResult(Menu.BillingResult.Type.ItemsAvailable));
				queryPurchases(flagInapp ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS);
			} else
				setQueryStatus(BillingStatus.BillingFailed, flagInapp);
		});
	}

	/**
	 * Owned purchases of the type arrive in handlePurchase(BillingResult, List).
	 */
	private void queryPurchases(String type) {
		QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(type).build();
		m_billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
				handlePurchase(billingResult, list);
			}
		});
	}

	private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
			Logger.log(TAG, "onPurchasesUpdated");
			// Purchases are handled only while the remote integer "Purchases" is nonzero; it
			// defaults to 1.
			if (RemoteSettings.getIntegerRemote("Purchases", 1) != 0) {
				handlePurchase(billingResult, list);
				m_counterCachedPurchases.set(10);
			}
		}
	};

	/**
	 * On the UI thread, processes every purchase when the result is OK and the list is present,
	 * and restarts the save countdown. An OK result with a null list takes the error branch and is
	 * only logged.
	 */
	private void handlePurchase(BillingResult billingResult, List<Purchase> list) {
		m_activity.runOnUiThread(() -> {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
				Logger.log(TAG, "handlePurchase count=" + list.size());
				for (Purchase purchase : list)
					handlePurchase(purchase);
				m_counterCachedPurchases.set(10);
			} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
				Logger.log(TAG, "Error USER_CANCELED s=" + billingResult.getDebugMessage());
			} else {
				Logger.log(TAG, "Error " + billingResult.getResponseCode() + " s=" + billingResult.getDebugMessage());
			}
		});
	}

	/**
	 * Handles a purchase by its state. A purchased but unacknowledged one goes through
	 * verification and then acknowledgement. An acknowledged one is reported, and its token is
	 * stored. A pending one is only logged.
	 */
	private void handlePurchase(Purchase purchase) {
		Logger.log(TAG, "handlePurchase " + purchase.toString());
		AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
			@Override
			public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
				// Takes the oldest queued purchase. After an OK response it queues each product,
				// consumes consumable items, and stores tokens for the other items.
				m_activity.runOnUiThread(() -> {
					if (!m_purchasesQueue.isEmpty()) {
						Purchase queuedPurchase = m_purchasesQueue.get(0);
						m_purchasesQueue.remove(0);
						Logger.log(TAG, "onAcknowledgePurchaseResponse " + billingResult.getResponseCode() + " " + queuedPurchase.getProducts());
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							for (String product : queuedPurchase.getProducts()) {
								Boolean consume = m_productConsumeMap.get(product);
								Logger.log(TAG, "acknowledge purchase " + product + " consume=" + consume);
								addResult(new Menu.BillingResult(Menu.BillingResult.Type.PurchaseItem, product));
								if (consume != null && consume)
									consumeProduct(queuedPurchase.getPurchaseToken());
								else
									m_activity.runOnUiThread(() -> {
										m_productTokenMap.put(product, purchase.getPurchaseToken());
									});
							}
						}
					}
				});
			}
		};

		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			if (!purchase.isAcknowledged()) {
				// The verification callback first calls verifyPaymentListener, which reports the
				// purchase, and acknowledges only when the purchase is verified.
				VerifyPayment verifyPayment = m_verifyPayment;
				VerifyPaymentListener verifyPaymentListener = this.verifyPaymentListener;
				VerifyPaymentListener acknowledgeListener = new VerifyPaymentListener() {
					@Override
					public void onVerifyResult(boolean res, Purchase verifiedPurchase) {
						verifyPaymentListener.onVerifyResult(res, verifiedPurchase);
						if (res)
							m_activity.runOnUiThread(() -> {
								AcknowledgePurchaseParams acknowledgePurchaseParams =
										AcknowledgePurchaseParams.newBuilder()
												.setPurchaseToken(purchase.getPurchaseToken())
												.build();
								m_purchasesQueue.add(purchase);
								m_billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
							});
						else
							Logger.log(TAG, "purchase not verified " + purchase.getProducts());
					}
				};
				// Without a VerifyPayment, the purchase counts as verified right away.
				if (verifyPayment != null)
					verifyPayment.checkPayment(purchase, acknowledgeListener);
				else
					acknowledgeListener.onVerifyResult(true, purchase);
			} else
				for (String product : purchase.getProducts()) {
					Logger.log(TAG, "purchase " + product);
					addResult(new Menu.BillingResult(Menu.BillingResult.Type.PurchaseItem, product));
					m_activity.runOnUiThread(() -> {
						m_productTokenMap.put(product, purchase.getPurchaseToken());
					});
				}
		} else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
			// Pending purchases queue no result; the product is only logged.
			for (String product : purchase.getProducts()) {
				Logger.log(TAG, "pending " + product);
				ProductDetails details = m_productDetailsMap.get(product);
				String name = details != null ? details.getDescription() : null;
				if (name == null)
					continue;
				Logger.log(TAG, "purchase " + product);
			}
		}
	}

	/**
	 * Reports a verified purchase per product through Customization.getA(); products without
	 * loaded details are skipped. A failed verification produces a single failure call.
	 */
	VerifyPaymentListener verifyPaymentListener = new VerifyPaymentListener() {
		@Override
		public void onVerifyResult(boolean res, Purchase purchase) {
			if (res) {
				for (String product : purchase.getProducts()) {
					ProductDetails details = m_productDetailsMap.get(product);
					if (details == null)
						continue;
					// a configured local price is reported in USD
					double price = 0.0;
					String code = "USD";
					String currency = null;

					if (details.getProductType().equals("inapp")) {
						ProductDetails.OneTimePurchaseOfferDetails data = details.getOneTimePurchaseOfferDetails();
						if (data != null) {
							// Converts micros to units: 4990000 micros give 4.99.
							price = data.getPriceAmountMicros() / 1000000.0;
							String priceCode = data.getPriceCurrencyCode();
							// With a configured price of 4.99 and a store currency of EUR, the
							// report uses 4.99 with code "USD"; without a configured price, it
							// uses the store amount and the store currency code.
							Double p = m_productPriceMap.get(details.getProductId());
							if (p != null)
								price = p;
							else
								code = priceCode;
							currency = data.getFormattedPrice();
						} else
							code = null;
					} else {
						List<ProductDetails.SubscriptionOfferDetails> offerDetails = details.getSubscriptionOfferDetails();
						if (offerDetails != null && !offerDetails.isEmpty()) {
							ProductDetails.PricingPhases p = offerDetails.get(0).getPricingPhases();
							List<ProductDetails.PricingPhase> ph = p.getPricingPhaseList();
							if (!ph.isEmpty()) {
								price = ph.get(0).getPriceAmountMicros() / 1000000.0;
								String priceCode = ph.get(0).getPriceCurrencyCode();
								currency = ph.get(0).getFormattedPrice();
								Double pr = m_productPriceMap.get(details.getProductId());
								if (pr != null)
									price = pr;
								else
									code = priceCode;
							} else
								code = null;
						} else
							code = null;
					}

					if (currency != null) {
						String orderId = purchase.getOrderId();
						// The order id must be a fixed prefix followed by digit groups of 4, 4, 4
						// and 5, and the device must not be detected as rooted by RootBeer;
						// otherwise this product is skipped, while the acknowledgement still goes
						// ahead.
						if (orderId == null || !orderId.matches("^GPA\\.\\d{4}-\\d{4}-\\d{4}-\\d{5}$") ||
								m_rootBeer.isRooted()) {
							Logger.log(TAG, "orderId is invalid=" + orderId + " root=" + m_rootBeer.isRooted());
							continue;
						}
						Customization.getA().fbUniquePurchase();
						Customization.getA().fbPurchase(price, code, currency, orderId, product, "");
						// Subscriptions also pass the price as a number and as a string.
						if (details.getProductType().equals("subs")) {
							Customization.getA().fbSub(price, product, "" + price);
						}
					}
				}
			} else
				Customization.getA().fbPurchaseFailed();
		}
	};

	/**
	 * Consumes a purchase token; the outcome is only logged, and m_productTokenMap is left as it
	 * was.
	 */
	private void consumeProduct(String purchaseToken) {
		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(purchaseToken)
						.build();

		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String productToken) {
				Logger.log(TAG, "onConsume " + billingResult.getResponseCode() + " token=" + productToken);
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
					Logger.log(TAG, "dbg=" + billingResult.getDebugMessage());
			}
		};

		m_billingClient.consumeAsync(consumeParams, listener);
	}

	private void setBillingStatus(BillingStatus status) {
		Logger.log(TAG, "BillingStatus=" + status);
		m_billingStatus.set(status);

	}

	/**
	 * flagInapp selects which query status is set: true for in-app, false for subscriptions.
	 */
	private void setQueryStatus(BillingStatus status, boolean flagInapp) {
		if (flagInapp) {
			Logger.log(TAG, "InappQueryStatus=" + status);
			m_queryInappDetailsStatus.set(status);
		} else {
			Logger.log(TAG, "SubQueryStatus=" + status);
			m_querySubDetailsStatus.set(status);
		}
	}

	/**
	 * Returns the oldest queued result, or null when the queue is empty.
	 */
	@Override
	public Menu.BillingResult getResult() {
		Menu.BillingResult res;
		m_locker.lock();
		res = m_billingResult.pollFirst();
		m_locker.unlock();
		return res;
	}

	/**
	 * Returns a copy made under the lock, so later price updates do not change what the caller
	 * holds.
	 */
	@Override
	public Map<String, String> getItems() {
		Map<String, String> res;
		m_locker.lock();
		res = new HashMap<>(m_productMap);
		m_locker.unlock();
		return res;
	}

	/**
	 * Consumable PurchaseItems are always queued; a non-consumable is queued only the first time;
	 * other result types are always queued.
	 */
	private void addResult(Menu.BillingResult res) {
		m_locker.lock();
		if (res.type == Menu.BillingResult.Type.PurchaseItem) {
			Boolean consume = m_productConsumeMap.get(res.item);
			if (consume != null && consume)
				m_billingResult.addLast(res);
			else if (!m_cachedPurchases.contains(res.item)) {
				m_cachedPurchases.add(res.item);
				m_billingResult.addLast(res);
			}
		} else
			m_billingResult.addLast(res);
		m_locker.unlock();
	}

	/**
	 * When connected, consumes the stored token of each non-consumable item so it can be bought
	 * again. The token entries and m_cachedPurchases are kept.
	 */
	@Override
	public void clearPurchase() {
		m_activity.runOnUiThread(() -> {
			if (m_billingStatus.get() == BillingStatus.BillingReady) {
				for (Utils.PayItem item : m_items)
					if (!item.flagConsume) {
						String token = m_productTokenMap.get(item.name);
						if (token != null)
							consumeProduct(token);
					}
			}
		});
	}

	/**
	 * Returns false when the product's details have not loaded yet or when the launch does not
	 * return OK. Subscriptions use the first offer's token, and the purchase itself arrives later
	 * through purchasesUpdatedListener.
	 */
	@Override
	public boolean buyItem(String item) {
		ProductDetails productDetails = m_productDetailsMap.get(item);
		if (productDetails != null) {
			VerifyPayment verifyPayment = m_verifyPayment;
			if (verifyPayment != null)
				verifyPayment.init();

			List<ProductDetails.SubscriptionOfferDetails> subOf = productDetails.getSubscriptionOfferDetails();

			BillingFlowParams.ProductDetailsParams.Builder b = BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(productDetails);

			if (subOf != null && !subOf.isEmpty())
				b.setOfferToken(subOf.get(0).getOfferToken());

			List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
					new ArrayList<>(Collections.singletonList(
							b.build()));

			BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
					.setProductDetailsParamsList(productDetailsParamsList)
					.build();
			BillingResult result = m_billingClient.launchBillingFlow(m_activity, billingFlowParams);
			return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
		}
		return false;
	}

	@Override
	public void restorePurchases() {
		Logger.log(TAG, "restorePurchases");
	}

	/**
	 * Starts running as soon as it is constructed.
	 */
	private class BackgroundWorkThread extends Thread {
		private final AtomicBoolean running;

		BackgroundWorkThread() {
			running = new AtomicBoolean(true);
			start();
		}

		/**
		 * Clears the flag, then waits up to 500 ms for the thread to end; the wait repeats only if
		 * interrupted, so it can return before the last tick ends.
		 */
		public void release() {
			boolean retry = true;
			running.set(false);
			while (retry) {
				try {
					join(500);
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}

		/**
		 * Polls every 50 ms and posts process() once at least 1000 ms have passed, so ticks come
		 * roughly every 1000 to 1050 ms.
		 */
		public void run() {
			long lastTime = System.nanoTime();
			while (running.get()) {
				long currentTime = System.nanoTime();
				long d = (currentTime - lastTime) / 1000000;
				if (d >= 1000) {
					lastTime = currentTime;
					m_activity.runOnUiThread(BillingEngine.this::process);
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException ign) {
				}
			}
		}
	}

	public enum LaunchgBillingStatus {
		BillingStatusOk, BillingStatusError, BillingStatusOwned
	}

	/**
	 * init() runs before each billing flow. checkPayment() must call the listener with the result;
	 * the acknowledgement itself is moved to the UI thread.
	 */
	public interface VerifyPayment {
		void init();

		void checkPayment(Purchase purchase, VerifyPaymentListener listener);
	}

	/**
	 * Stops the ticks; pause() expects a thread started by resume().
	 */
	public void pause() {
		m_backgroundWorkThread.release();
		m_backgroundWorkThread = null;
	}

	public void resume() {
		m_backgroundWorkThread = new BackgroundWorkThread();
	}

	/**
	 * Ends the connection only if the client reports ready.
	 */
	public void destroy() {
		if (m_billingClient.isReady())
			m_billingClient.endConnection();
	}

}
