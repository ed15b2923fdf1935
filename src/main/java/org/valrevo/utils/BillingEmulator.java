/*
 * Emulates purchases: each bought product is queued as a purchase result for callers to poll, and
 * non-consumable ones are stored with an expiry time in a remote setting, so they are queued again
 * the next time the emulator is constructed. The constructor loads and prunes that setting,
 * addProduct feeds both the queue and the map, and save writes the map back.
 */
package org.valrevo.utils;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import org.valrevo.app.Customization;
import org.valrevo.utils.ui.Menu;

public class BillingEmulator {
    private static final String TAG = "BillingEmulator";

    //----- билинг
    private final ArrayDeque<Menu.BillingResult> m_billingResult;
    /**
     * Product name mapped to its expiry in milliseconds since the epoch, where 0 means it never
     * expires.
     */
    private final Map<String, Long> m_map;
    private static final String KEY_CACHED = "KeyBillingEmulator";

    public BillingEmulator() {
        m_billingResult = new ArrayDeque<>();
        m_map = new HashMap<>();

        //---- загружаем кэш
        final long curTime = System.currentTimeMillis();
        String val = RemoteSettings.getString(KEY_CACHED, "");
        Logger.log(TAG, "load product " + val);
        if (!val.isEmpty()) {
            // The stored form is "a=0;b=5000;", and pieces without exactly one "=" are skipped.
            String[] arr = val.split(";");
            String[] keyValue;
            String key;
            long timeExpire;
            for (String s : arr) {
                keyValue = s.split("=");
                if (keyValue.length == 2) {
                    key = keyValue[0];
                    timeExpire = Utils.parseLong(keyValue[1]);
                    // At curTime 1000, "b=500" is dropped while "a=0" is kept and queued, and the
                    // save below then removes expired entries from storage.
                    if (timeExpire == 0 || timeExpire > curTime) {
                        m_map.put(key, timeExpire);
                        m_billingResult.add(new Menu.BillingResult(Menu.BillingResult.Type.PurchaseItem, key));
                    }
                }
            }

            //---- сейвим же сразу все хорошее
            save();
        }
    }

    // сохраняем текущий список покупок
    private void save() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Long> stringLongEntry : m_map.entrySet()) {
            builder.append(stringLongEntry.getKey()).append("=").append(stringLongEntry.getValue()).append(";");
        }
        Logger.log(TAG, "save product " + builder);
        // Writes only when the text differs from what is stored.
        if (!RemoteSettings.getString(KEY_CACHED, "").equals(builder.toString())) {
            RemoteSettings.putString(KEY_CACHED, builder.toString());
        }
    }

    public Menu.BillingResult getResult() {
        // Returns null when nothing is pending.
        return m_billingResult.pollFirst();
    }

    // добавляет покупку в очередь
    public void addProduct(String product, int minute) {
        long endTime = 0;
        if (minute > 0) {
            // Minute 2 gives an expiry 120000 ms ahead, while 0 or less keeps 0, a permanent
            // purchase.
            endTime = System.currentTimeMillis() + minute * 60 * 1000L;
        }
        Customization.BillingElement element = Customization.BillingItemsMap.get(product);
        // Products missing from the item map or marked consumable are still queued but not
        // remembered.
        if (element == null || element.flagConsume) { /*не сохраняем*/ } else {
            m_map.put(product, endTime);
            save();
        }
        m_billingResult.add(new Menu.BillingResult(Menu.BillingResult.Type.PurchaseItem, product));
    }
}
