// Stand-in for the game engine, as Robolectric's shadow of InApps; run alone, the example.
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.PlayStore;
import com.lorsarix.extensions.InApps;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Swaps InApps's native result callbacks for ones that append each result as text to a shared
 * list; the test requests details, purchases, cancels any started screen, consumes, destroys, then
 * prints.
 */
@Implements(InApps.class)
@RunWith(RobolectricTestRunner.class)
public class Game
{
  public static final List<String> results = new ArrayList<>();
  
  @Implementation
  protected static void nativeResultDetails(boolean success, float price, String priceText, String productId, String description, String title, String currency)
  {
    results.add(success + "," + price + "," + priceText + "," + productId + "," + description + "," + title + "," + currency);
  }
  
  @Implementation
  protected static void nativeResultPurchase(String result)
  {
    results.add(result);
  }
  
  @Test
  public void run()
  {
    new PlayStore(System.getProperty("stock", ""));
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    InApps inApps = new InApps(activity, System.getProperty("key", "licence-key"));
    shadowOf(Looper.getMainLooper()).idle();
    String[] ids = System.getProperty("ids", "").split(",");
    for (String id : ids) {
      InApps.requestDetails(id);
    }
    InApps.purchase(ids[0]);
    ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
    if (screen != null) {
      inApps.onActivityResult(screen.requestCode, Activity.RESULT_CANCELED, screen.intent);
    }
    InApps.consume(ids[0]);
    inApps.onDestroy();
    results.forEach(System.out::println);
  }
}
