/*
 * Runs InApps under Robolectric against the PlayStore stub and checks what InApps reports through
 * the Game shadow's results list. Fields are rebuilt per test in declaration order, so the store
 * is registered for binding before InApps is constructed.
 */
package com.lorsarix.extensions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.PlayStore;

import engine.Game;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InAppsTest
{
  private final PlayStore store = new PlayStore("gems:Gems:A bag of gems:0.99:EUR");
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final InApps inApps = new InApps(activity, "licence-key");
  
  @Before
  public void start()
  {
    Game.results.clear();
    // Idling the main looper runs queued work, such as the service connection callback, before a
    // test calls InApps.
    shadowOf(Looper.getMainLooper()).idle();
  }
  
  @Test
  public void detailsAndPurchaseBackedOut()
  {
    InApps.requestDetails("gems");
    InApps.requestDetails("nope");
    InApps.purchase("gems");
    ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
    // Request code 0 is not the purchase screen's, so it is not handled; the matching code reports
    // the cancel with error code 1.
    assertFalse(inApps.onActivityResult(0, Activity.RESULT_CANCELED, screen.intent));
    assertTrue(inApps.onActivityResult(screen.requestCode, Activity.RESULT_CANCELED, screen.intent));
    // An unknown id still gets a details callback, with success false and empty texts.
    assertEquals(Arrays.asList("true,0.99,0.99 EUR,gems,A bag of gems,Gems,EUR", "false,0.0,,nope,,,", "result:fail,errorcode:1,id:gems"), Game.results);
  }
  
  @Test
  public void paidProductConsumedAndReleased()
  {
    // Owned stock makes getBuyIntent answer 7, so purchase reports the owned data without opening
    // a screen.
    store.owned.put("gems", "{\"productId\":\"gems\",\"orderId\":\"o1\",\"purchaseToken\":\"t1\"}");
    InApps.purchase("gems");
    assertTrue(Game.results.get(0).startsWith("result:ok,id:gems,productId:gems,orderId:o1,purchaseToken:t1,purchaseTime:"));
    InApps.consume("gems");
    assertTrue(store.owned.isEmpty());
    inApps.onDestroy();
    // One unbound connection shows that onDestroy released the billing binding.
    assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
  }
}
