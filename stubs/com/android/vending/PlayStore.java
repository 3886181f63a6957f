// Stand-in for Google Play's billing service: lists its stock, sells nothing (buyers back out).
package com.android.vending;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class PlayStore
extends Binder
{
  public final Map<String, String> owned = new HashMap<>();
  private final Map<String, String[]> stock = new HashMap<>();
  
  public PlayStore(String items)
  {
    for (String item : items.split(",")) {
      stock.put(item.split(":")[0], item.split(":"));
    }
    attachInterface(ReflectionHelpers.createDelegatingProxy(IInAppBillingService.class, this), IInAppBillingService.class.getName());
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), this);
  }
  
  /**
   * Unlike Google Play's service, this ignores type, and price is the stock amount and currency
   * joined by a space rather than a locale-formatted price.
   */
  public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws Exception
  {
    ArrayList<String> details = new ArrayList<>();
    for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
      String[] item = stock.get(id);
      if (item != null) {
        details.add(new JSONObject().put("productId", id).put("title", item[1]).put("description", item[2]).put("price", item[3] + " " + item[4])
          .put("price_currency_code", item[4]).put("price_amount_micros", Math.round(Double.parseDouble(item[3]) * 1e6)).toString());
      }
    }
    return answer(0).putStringArrayListExtra("DETAILS_LIST", details).getExtras();
  }
  
  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
  {
    PendingIntent screen = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, answer(1), 0);
    return answer(owned.containsKey(sku) ? 7 : stock.containsKey(sku) ? 0 : 4).putExtra("BUY_INTENT", screen).getExtras();
  }
  
  /**
   * Unlike Google Play's service, only INAPP_PURCHASE_DATA_LIST is returned, with no item or
   * signature lists, and continuationToken is ignored.
   */
  public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
  {
    ArrayList<String> purchases = new ArrayList<>(type.equals("inapp") ? owned.values() : new ArrayList<>());
    return answer(0).putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", purchases).getExtras();
  }
  
  public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws Exception
  {
    for (String id : owned.keySet()) {
      if (new JSONObject(owned.get(id)).getString("purchaseToken").equals(purchaseToken)) {
        owned.remove(id);
        return 0;
      }
    }
    return 8;
  }
  
  private static Intent answer(int responseCode)
  {
    return new Intent().putExtra("RESPONSE_CODE", responseCode);
  }
}
