// Stand-in for the app store's billing service (not served here, and not rebuilt): every purchase
// is answered unpaid. Only a test's own call to setPaidForTest may make it answer paid.
package com.telrarex.stub;

public class BillingService {
    public interface PurchaseListener {
        void onPurchaseResult(String productId, boolean paid);
    }

    private static boolean paidForTest;

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void purchase(String productId, PurchaseListener listener) {
        listener.onPurchaseResult(productId, paidForTest);
    }
}
