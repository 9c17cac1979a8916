/*
 * Connects to Play Billing when created, asks for existing subscription purchases once the
 * connection is ready, and shows paid or unpaid, with unpaid until an answer arrives. Purchase
 * updates and query results may arrive off the UI thread and reach the views through
 * runOnUiThread. The subscribe button queries the details of the subscription product and shows
 * the response code when no details come back. The connection opened in onCreate is closed in
 * onDestroy.
 */
package ua.in.citybus;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ua.in.citybus.rivne.R;

import utils.AnalyticsHelper;
import utils.AppSettings;
import utils.UiUtils;

/**
 * Shows whether the user has a subscription and lets them try to subscribe. The "caller" extra
 * names the screen that opened it, for analytics.
 */
public class SubscriptionsActivity extends AppCompatActivity
{
  private BillingClient billingClient;
  private TextView stateView;
  private TextView messageView;

  private void showPurchases(BillingResult result, List<Purchase> purchases)
  {
    // Paid needs an OK code and at least one purchase; a null or empty list, or any other code,
    // shows unpaid.
    final boolean paid = result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty();
    stateView.setText(paid ? R.string.subscriptions_paid : R.string.subscriptions_unpaid);
  }

  /**
   * With no product on offer the answer is shown; there is then nothing to buy.
   */
  private void onSubscriptionDetails(BillingResult result, List<SkuDetails> details)
  {
    // A null and an empty list are treated alike; the response code goes into the message text.
    if (details == null || details.isEmpty())
      messageView.setText(getString(R.string.subscriptions_unavailable, result.getResponseCode()));
  }

  private void subscribe()
  {
    // Asks for one product of subscription type whose id is subscription.
    final SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("subscription")).setType(BillingClient.SkuType.SUBS).build();
    // The callback can come on another thread, so the view update is posted to the UI thread.
    billingClient.querySkuDetailsAsync(params, (result, details) -> runOnUiThread(() -> onSubscriptionDetails(result, details)));
  }

  @Override
  protected void attachBaseContext(Context newBase)
  {
    // Override application locale if language is set in settings
    final String lang = AppSettings.getLanguage();
    super.attachBaseContext(lang.equals("default") ? newBase : UiUtils.applyLocale(newBase, new Locale(lang)));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_subscriptions);
    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
      actionBar.setDisplayHomeAsUpEnabled(true);
    stateView = findViewById(R.id.subscriptions_state);
    messageView = findViewById(R.id.subscriptions_message);
    // Unpaid is the starting state until a query or update answers.
    stateView.setText(R.string.subscriptions_unpaid);
    findViewById(R.id.subscriptions_subscribe).setOnClickListener(view -> subscribe());

    // Purchase updates go through the same showPurchases as the query, so both paths show the same
    // state.
    billingClient = BillingClient.newBuilder(this)
            .setListener((result, purchases) -> runOnUiThread(() -> showPurchases(result, purchases)))
            .enablePendingPurchases()
            .build();
    billingClient.startConnection(new BillingClientStateListener()
    {
      @Override
      public void onBillingSetupFinished(BillingResult result)
      {
        // Purchases are queried only after a successful connection; on failure the screen stays
        // unpaid.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
          billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (queryResult, purchases) -> runOnUiThread(() -> showPurchases(queryResult, purchases)));
      }

      @Override
      public void onBillingServiceDisconnected()
      {
      }
    });

    // The screen name ends with the caller extra, or 0 when it is missing, giving for example
    // subscriptions_0.
    AnalyticsHelper.logScreen(this, "subscriptions_" + getIntent().getIntExtra("caller", 0));
  }

  @Override
  protected void onDestroy()
  {
    // Ends the billing connection started in onCreate before the activity goes away.
    billingClient.endConnection();
    super.onDestroy();
  }

  @Override
  public boolean onSupportNavigateUp()
  {
    finish();
    return true;
  }
}
