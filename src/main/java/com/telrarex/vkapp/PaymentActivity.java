package com.telrarex.vkapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrarex.common.util.Prefs;
import com.telrarex.stub.BillingService;
import com.telrarex.vkapp.activity.BaseActivity;

/**
 * Sells the removal of ads through the billing service; a paid answer is stored, and
 * AppHelper.isAdFree reads it.
 */
public class PaymentActivity extends BaseActivity {
    static final String PRODUCT_AD_FREE = "ad_free";

    private final BillingService billingService = new BillingService();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AppResources.StringIds.payment_title);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView description = new TextView(this);
        description.setText(AppResources.StringIds.payment_description);
        layout.addView(description);
        Button buyButton = new Button(this);
        buyButton.setText(AppResources.StringIds.payment_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
        layout.addView(buyButton);
        setContentView(layout);
    }

    private void buy() {
        billingService.purchase(PRODUCT_AD_FREE, new BillingService.PurchaseListener() {
            @Override
            public void onPurchaseResult(String productId, boolean paid) {
                if (paid) {
                    new Prefs(getApplicationContext()).put("ad_free", "1");
                    showMessage(getString(AppResources.StringIds.payment_done));
                } else {
                    showMessage(getString(AppResources.StringIds.payment_unpaid));
                }
            }
        });
    }
}
