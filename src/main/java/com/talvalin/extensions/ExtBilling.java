/*
 * Bridges native game code to the Play in-app billing service over its AIDL interface, using API
 * version 3 and the "inapp" item type. Constructing ExtBilling binds the service asynchronously;
 * each static entry point first checks isReady and does nothing until the binding is connected.
 * Product details are fetched on a worker thread in chunks and delivered back through
 * CoreHelper.runOnGLThread. Purchases start with requestPurchase, come back through
 * onActivityResult, and restoreProducts replays owned items. Accepted purchases are those whose
 * developer payload matches a fixed string; their tokens are kept per product for consumePurchase,
 * and results reach the native side through the native callbacks and are also passed to ExtGA.
 */
package com.talvalin.extensions;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.CoreHelper;

public class ExtBilling
{
    /**
     * Set by each constructor call and only tested for null by isReady; the other fields are
     * static, so the last ExtBilling created supplies the activity, package name and service to
     * every static call.
     */
    static ExtBilling instance;
    
    static Activity          activity;
    static IInAppBillingService billingService;
    /**
     * Kept per instance so onDestroy unbinds the same connection that was passed to bindService.
     */
    ServiceConnection    serviceConnection;
    
    static String packageName;
    static String licenseKey;
    
    /**
     * Maps productId to the purchaseToken of the last accepted purchase; consumePurchase reads it,
     * so a product must have passed through restoreProducts or onActivityResult first.
     */
    static Map<String, String> purchaseTokens;
    
    /**
     * lastPurchaseToken reads "N/A" from construction until a purchase is accepted; lastOrderId
     * stays null until the first purchase record is parsed.
     */
    static String lastPurchaseToken;
    static String lastOrderId;
    
    public static String getMarketID()
    {
        return "googleplay";
    }
    
    public static String getLastPurchaseToken()
    {
        return lastPurchaseToken;
    }
    
    public static String getLastOrderID()
    {
        return lastOrderId;
    }
    
    /**
     * Implemented in native code. onProductPurchased and the SKU callbacks are posted through
     * CoreHelper.runOnGLThread, while the failure and cancel callbacks run on the caller's thread.
     */
    public static native void onProductPurchaseFailed(String message);
    
    public static native void onProductPurchaseCanceled();
    
    public static native void onSkuDetailsReceived(String message);
    
    public static native void onSkuDetailsReady();
    
    public static native void onProductPurchased(String productId, String purchaseData, String signature);
    
    public static native void checkPlaymarketReceipt(String productId, String signature);
    
    /**
     * billingService stays null until onServiceConnected runs some time after bindService, so
     * calls made before that fail isReady and are dropped without a callback.
     */
    public ExtBilling(final Activity activity, String licenseKey){
        lastPurchaseToken = "N/A";
        instance = this;
        ExtBilling.activity = activity;
        ExtBilling.packageName = activity.getPackageName();
        ExtBilling.licenseKey = licenseKey;
        
        purchaseTokens = new HashMap<String, String>();
        
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }
            
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
            }
        };
        
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires on Android 5.0
        // and later.
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * False when no ExtBilling was ever constructed, with a log showing the expected setup call,
     * or while the service is not connected.
     */
    private static boolean isReady()
    {
    	if (instance == null) {
    		Log.d("ExtBilling", "Billing was not initialized");
    		Log.d("ExtBilling", "    call from AppActivity:");
    		Log.d("ExtBilling", "    ExtBilling mBilling = new ExtBilling(this, licenseKey);");
            return false;
    	}
    	
        return billingService != null;
    }
    
    public static void requestProductsData(final String productIds){
        if (!CoreHelper.isOk()) return;
        if (!isReady()) return;
        
        // getSkuDetails is a blocking IPC call, so the whole request runs on a new thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Ids are separated by semicolons: "a;b;c" yields three ids, and an empty
                    // string yields one empty id.
                    final ArrayList<String> list = new ArrayList<String>(Arrays.asList(productIds.split(";")));
                    final ArrayList<String> details = new ArrayList<String>();
                    
                    Log.d("ExtBilling", "requesting: " + productIds);
                    
                    // Example: 40 ids are requested as 0-16, 16-32 and 32-40; a chunk with a
                    // nonzero response adds nothing, and later chunks are still requested.
                    final int chunkSize = 16;
                    final int size = list.size();
                    for (int i = 0; i < size; i += chunkSize) {
                        int end = Math.min(i + chunkSize, size);
                        
                        Log.d("ExtBilling", "requesting chunk: " + i + " - " + end);
                        ArrayList<String> chunk = new ArrayList<String>(list.subList(i, end));
                        
                        Bundle querySkus = new Bundle();
                        querySkus.putStringArrayList("ITEM_ID_LIST", chunk);
                        
                        Bundle skuDetails = billingService.getSkuDetails(3, packageName, "inapp", querySkus);
                        int responseCode = skuDetails.getInt("RESPONSE_CODE");
                        Log.d("ExtBilling", "      responsecode: " + describeResponseCode(responseCode));
                        
                        if (responseCode == 0){
                           details.addAll(skuDetails.getStringArrayList("DETAILS_LIST"));
                        }
                    }
                    
                    // Each detail goes to onSkuDetailsReceived and ExtGA.registerEcommerceProduct
                    // before onSkuDetailsReady, so ExtGA's product map is filled when ready fires;
                    // trackInstall is sent after every completed request.
                    CoreHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            for (String detail : details){
                                onSkuDetailsReceived(detail);
                                Log.d("ExtBilling", " **: " + detail);
                                ExtGA.registerEcommerceProduct(detail);
                            }
                            
                            onSkuDetailsReady();
                            Log.d("ExtBilling", "      done: " + productIds);
                            
                            ExtGA.trackInstall();
                        }
                    });
                } catch (RemoteException e) {
                    // A RemoteException in any chunk abandons the whole request, so neither the
                    // details gathered so far nor onSkuDetailsReady are delivered.
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    public static void requestPurchase(String productId){
        if (!isReady()) return;
        
        try {
            if (billingService == null) return;
            
            Log.d("ExtBilling", "product = " + productId);
            
            // restoreProducts and onActivityResult compare purchase records against this same
            // payload and accept only those that match.
            String developerPayload = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";
            
            Bundle buyIntentBundle = billingService.getBuyIntent(3, packageName, productId, "inapp", developerPayload);
            
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
            
            Log.d("ExtBilling", "response code = " + responseCode);
            if (responseCode == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // onActivityResult handles only request code 1001, so this value must stay in step
                // with it.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
            }
            else if (responseCode == 7){
                restoreProducts();
            } else {
                String error = describeResponseCode(responseCode);
                Log.d("ExtBilling", "Unable to buy item, Error response: " + error);
                onProductPurchaseFailed(error);
            }
        } catch (RemoteException e) {
            onProductPurchaseFailed("RemoteException");
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            onProductPurchaseFailed("SendIntentException");
            e.printStackTrace();
        }
    }
    
    public static void restoreProducts(){
        if (!isReady()) return;
        
        try {            
            // Runs synchronously on the caller's thread, with the callbacks posted to the GL
            // thread.
            Bundle ownedItems = billingService.getPurchases(3, packageName, "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            
            if(response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                
                // The three lists are parallel by index; when the signature list is absent each
                // signature is passed as an empty string.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String signature = signatureList == null ? "" : signatureList.get(i);
                    final String data = purchaseDataList.get(i);
                    final String productId = ownedSkus.get(i);
                    
                    JSONObject o = new JSONObject(data);
                    String token = o.getString("purchaseToken");
                    String devPayload = o.getString("developerPayload");
                    
                    // Set before the payload check for every record, so after the loop it holds
                    // the last record's orderId, even one that was not accepted.
                    lastOrderId = o.optString("orderId", "");                    
                    
                    String devPayload_;
                    devPayload_ = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";
                    if (devPayload.equals(devPayload_)){                        
                        purchaseTokens.put(productId, token);
                        lastPurchaseToken = token;
                        // Copied into a final local so the Runnable can capture it.
                        final String signatureCopy = signature;
                        
                        CoreHelper.runOnGLThread(new Runnable() {
                            public void run() {
                                onProductPurchased(productId, data, signatureCopy);
                            }
                        });
                    }
                }
            } else{
                Log.d("ExtBilling", "data == null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public static void consumePurchase(String productId){
        if (!isReady()) return;
        
        try {
            // Null when no purchase of this product was accepted. A nonzero response is only
            // logged, and the stored token stays in the map.
            String token = purchaseTokens.get(productId);
            
            int response = billingService.consumePurchase(3, packageName, token);
            if (response != 0) {
                String error = describeResponseCode(response);
                Log.d("ExtBilling", "Error on consume purchasing item, Error response: " + error);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Handles only request code 1001 from requestPurchase; a null Intent returns without any
     * callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (!isReady()) return;
        
        if (requestCode == 1001) {
            if (data == null) return;
            
            // A missing RESPONSE_CODE extra reads as 0 and takes the success path.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            final String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            
            if (responseCode == 0) {
                
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    final String productId = jo.getString("productId");
                    String token = jo.getString("purchaseToken");                    
                    String devPayload = jo.getString("developerPayload");
                    
                    lastOrderId = jo.optString("orderId", "");                    
                    
                    String devPayload_;
                    devPayload_ = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";
                    // On a match the token is stored, onProductPurchased is posted, and
                    // ExtGA.trackPlaymarketPurchase reports the sale only for products registered
                    // earlier by requestProductsData.
                    if (devPayload.equals(devPayload_)){
                        purchaseTokens.put(productId, token);
                        lastPurchaseToken = token;
                        CoreHelper.runOnGLThread(new Runnable() {
                            public void run() {
                                onProductPurchased(productId, purchaseData, signature);
                            }
                        });
                        
                        ExtGA.trackPlaymarketPurchase(jo);
                    } else {
                        String error = describeResponseCode(responseCode);
                        onProductPurchaseFailed(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Codes 1 through 8 each reach a callback; any other code reaches none and is only
                // logged below.
                switch (responseCode) {
                    case 1:
                        onProductPurchaseCanceled();
                        break;
                    case 2:
                        onProductPurchaseFailed("NO_INTERNET: " + describeResponseCode(responseCode));
                        break;
                    case 3:
                        onProductPurchaseFailed("BILLING_UNAVAILABLE: " + describeResponseCode(responseCode));
                        break;
                    case 4:
                        onProductPurchaseFailed("ITEM_UNAVAILABLE: " + describeResponseCode(responseCode));
                        break;
                    case 5:
                        onProductPurchaseFailed("DEVELOPER_ERROR: " + describeResponseCode(responseCode));
                        break;
                    case 6:
                        onProductPurchaseFailed("ERROR: " + describeResponseCode(responseCode));
                        break;
                    case 7:
                        onProductPurchaseFailed("ITEM_ALREADY_OWNED: " + describeResponseCode(responseCode));
                        break;
                    case 8:
                        onProductPurchaseFailed("ITEM_NOT_OWNED: " + describeResponseCode(responseCode));
                        break;
                }
                
                String error = describeResponseCode(responseCode);
                Log.d("ExtBilling", "Unable to buy item, Error response: " + error);
            }
        }
    }
    
    public void onDestroy()
    {
        // Unbinds only when an instance exists and the service is currently connected.
        if (!isReady()) return;
        
        if (billingService != null)
            activity.unbindService(serviceConnection); 
    }
    
    /**
     * Turns a response code into a "code:text" message; both tables keep the numeric prefix in the
     * returned text.
     */
    private static String describeResponseCode(int error) {
        String[] purchase_failures = "0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned".split("/");
        
        String[] iabhelper_failures = "0:OK/-1001:Remote exception during initialization/-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available/-1010:Invalid consumption attempt".split("/");
        
        String message = "";
        
        if (error <= -1000) {
            // Helper codes map as -1000 - error: -1003 gives index 3, "-1003:Purchase signature
            // verification failed", while -1011 gives 11, past the table, so "-1011:Unknown IAB
            // Helper Error".
            int index = -1000 - error;
            if (index >= 0 && index < iabhelper_failures.length)
                message = iabhelper_failures[index];
            else
                message = String.valueOf(error) + ":Unknown IAB Helper Error";
        } else if(error < 0 || error >= purchase_failures.length) {
            // Covers -999 to -1 and codes of 9 or more: 12 gives "12:Unknown".
            message = String.valueOf(error) + ":Unknown";
        } else{
            // Codes 0 to 8 index directly: 7 gives "7:Item Already Owned".
            message = purchase_failures[error];
        }
        
        return message;
    }
}
