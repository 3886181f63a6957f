/*
 * Connects an Android in-app billing library to native code. Constructing an instance creates the
 * BillingProcessor and stores the instance as a static singleton. Static entry points then fetch
 * product details, start purchases and consume products. Billing callbacks format their results as
 * comma-separated key:value strings and pass them to native methods. The host activity must
 * forward onActivityResult and onDestroy to the instance.
 */
package com.lorsarix.extensions;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

public class InApps
implements BillingProcessor.IBillingHandler
{
  private static final String LOG_TAG = "id_inapp";
  /**
   * Static, so the static entry points use the activity and processor of the most recently
   * constructed instance.
   */
  private static Activity app;
  private static String licenseKey;
  private static BillingProcessor billingProcessor;
  private static InApps me = null;
  private String productId;
  /**
   * Set by purchase and cleared by either purchase callback, so billing errors are reported only
   * while a purchase is pending.
   */
  private boolean waitPurchaseResult = false;
  private boolean readyToPurchase = false;
  
  public InApps(Activity activity, String license)
  {
    app = activity;
    licenseKey = license;
    
    billingProcessor = new BillingProcessor(app, licenseKey, this);
    
    me = this;
  }
  
  public void onDestroy()
  {
    if ((me != null) && 
      (billingProcessor != null)) {
      billingProcessor.release();
    }
  }
  
  /**
   * A null SkuDetails is reported as a failure with price 0 and the requested id. Any exception is
   * swallowed, and native code then gets no callback.
   */
  public static void requestDetails(String idstring)
  {
    try
    {
      if (me != null)
      {
        SkuDetails sku = billingProcessor.getPurchaseListingDetails(idstring);
        if (sku != null) {
          nativeResultDetails(true, sku.priceValue.floatValue(), sku.priceText, sku.productId, sku.description, sku.title, sku.currency);
        } else {
          nativeResultDetails(false, 0.0F, "", idstring, "", "", "");
        }
      }
    }
    catch (Exception e) {}
  }
  
  public static void purchase(String productId)
  {
    if (me != null)
    {
      me.waitPurchaseResult = true;
      me.productId = productId;
      if (billingProcessor != null) {
        billingProcessor.purchase(app, productId);
      }
    }
  }
  
  public static void consume(String productId)
  {
    if ((me != null) && 
      (billingProcessor != null)) {
      billingProcessor.consumePurchase(productId);
    }
  }
  
  public void onBillingInitialized() {}
  
  public void onProductPurchased(String productId, TransactionDetails details)
  {
    if (me != null)
    {
      me.waitPurchaseResult = false;
      String result = new String();
      // If details or productId is null, the string stays empty and is still sent. A success looks
      // like "result:ok,id:coins,productId:coins,orderId:…".
      if ((details != null) && (productId != null))
      {
        result = result + "result:ok";
        result = result + ",id:" + productId;
        result = result + ",productId:" + details.productId;
        result = result + ",orderId:" + details.orderId;
        result = result + ",purchaseToken:" + details.purchaseToken;
        result = result + ",purchaseTime:" + String.valueOf(details.purchaseTime);
        if ((details.purchaseInfo != null) && (details.purchaseInfo.signature != null)) {
          result = result + ",purchaseInfo.signature:" + details.purchaseInfo.signature;
        }
      }
      nativeResultPurchase(result);
    }
  }
  
  public void onBillingError(int errorCode, Throwable error)
  {
    // Errors that arrive while no purchase is pending are dropped without a native callback.
    if ((me != null) && (waitPurchaseResult))
    {
      waitPurchaseResult = false;
      String result = new String();
      result = result + "result:fail";
      result = result + ",errorcode:" + errorCode;
      // This is the id from the last call to purchase, not an id taken from the error.
      result = result + ",id:" + me.productId;
      if (error != null) {
        result = result + ",errormsg:" + error.getMessage();
      }
      nativeResultPurchase(result);
    }
  }
  
  public void onPurchaseHistoryRestored()
  {
    if (me == null) {}
  }
  
  /**
   * Returns true only when the processor handled the result; with no instance or processor it
   * returns false.
   */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if ((me != null) && 
      (billingProcessor != null)) {
      return billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }
    return false;
  }
  
  private static native void nativeResultDetails(boolean success, float price, String priceText, String productId, String description, String title, String currency);
  
  private static native void nativeResultPurchase(String result);
}
