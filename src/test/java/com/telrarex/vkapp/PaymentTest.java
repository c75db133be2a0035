/*
 * Robolectric tests of the ad-free purchase and of how the feed loads its images. Each test gets a
 * fresh AppRun and launches the feed through it. buyFrom drives the feed's menu, then the payment
 * screen, then its buy button. BillingService's static paid flag decides whether the purchase ends
 * paid or unpaid, so it must be set before buyFrom and is reset in tearDown. Ad footers are
 * checked on a newly launched feed.
 */
package com.telrarex.vkapp;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.telrarex.stub.BillingService;
import com.telrarex.vkapp.activity.ScreenActivity;
import com.telrarex.vkapp.util.AppHelper;
import com.telrarex.vkapp.util.AvatarRequestBuilder;
import com.telrarex.vkapp.util.AvatarRequestManager;
import com.telrarex.vkapp.util.AvatarRequestOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad-free purchase from the feed's menu, and the feed's typed image requests.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        // setPaidForTest is static, so its value outlives the test; resetting it to false keeps a
        // paid test from turning a later test's purchase into a paid one.
        BillingService.setPaidForTest(false);
        run.stop();
    }

    /** Opens the payment screen from the feed's menu and taps its buy button. */
    private static void buyFrom(PostActivity feed) {
        // Under Robolectric the menu's startActivity only records the intent; the asserts check
        // that it names PaymentActivity and forwards the app_id string resource as the app_id
        // extra.
        feed.onOptionsItemSelected(new RoboMenuItem(ScreenActivity.MENU_PAYMENT));
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(feed.getString(AppResources.StringIds.app_id), intent.getStringExtra("app_id"));
        // The screen is built from that same intent and taken through setup, which creates, starts
        // and resumes it, so its views exist before the click.
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        // The buy button is found by position: child 1 of the first child of the content frame.
        // Reordering that layout would make the click land on another view.
        ViewGroup content = payment.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
    }

    /** The visibility of the ad footer of every shown feed row. */
    private static void assertAdFooters(PostActivity feed, int visibility) {
        ListView list = feed.findViewById(AppResources.IdRes.list_view);
        // Without this check an empty list would pass the loop for any visibility. Only rows
        // currently laid out as children are checked, not every adapter item.
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(visibility, list.getChildAt(i).findViewById(AppResources.IdRes.post_ad_layout).getVisibility());
        }
    }

    @Test
    public void unpaidPurchaseKeepsTheAds() throws Exception {
        PostActivity feed = run.launch();
        buyFrom(feed);
        // No paid flag was set, so the purchase ends unpaid: the toast is payment_unpaid and
        // AppHelper still reports the app as not ad-free.
        assertEquals(feed.getString(AppResources.StringIds.payment_unpaid), ShadowToast.getTextOfLatestToast());
        assertFalse(new AppHelper(feed).isAdFree());
        // The footers are checked on a newly launched feed, the same kind of screen the paid test
        // checks, and here they stay VISIBLE.
        assertAdFooters(run.launch(), View.VISIBLE);
    }

    @Test
    public void paidPurchaseHidesTheAdsOfANewFeed() throws Exception {
        // The flag is set before the launch and before buyFrom, so the buy button's purchase
        // reports paid.
        BillingService.setPaidForTest(true);
        PostActivity feed = run.launch();
        // Footers are visible before buying, so the GONE below comes from the purchase and not
        // from launching with the flag set.
        assertAdFooters(feed, View.VISIBLE);
        buyFrom(feed);
        assertEquals(feed.getString(AppResources.StringIds.payment_done), ShadowToast.getTextOfLatestToast());
        assertTrue(new AppHelper(feed).isAdFree());
        // Only a new feed is checked; nothing is asserted about the feed that was open during the
        // purchase.
        assertAdFooters(run.launch(), View.GONE);
    }

    @Test
    public void feedImagesLoadThroughTheTypedGlideRequests() throws Exception {
        PostActivity feed = run.launch();
        ListView list = feed.findViewById(AppResources.IdRes.list_view);
        ImageView image = list.getChildAt(0).findViewById(AppResources.IdRes.post_image);
        // The request that Glide keeps on the row's image view was built by an AvatarRequestBuilder.
        Object request = image.getTag(AppResources.IdRes.glide_custom_view_target_tag);
        // The request kept on the view is read through its private requestOptions field. If that
        // field is renamed, getDeclaredField throws NoSuchFieldException and the test errors.
        Field options = request.getClass().getDeclaredField("requestOptions");
        options.setAccessible(true);
        assertTrue(options.get(request) instanceof AvatarRequestBuilder);

        // Glide.with on the application context gives the app-wide request manager, which must be
        // an AvatarRequestManager for the typed builders to appear.
        RequestManager manager = Glide.with(feed.getApplicationContext());
        assertTrue(manager instanceof AvatarRequestManager);
        // Applying plain RequestOptions must keep the typed builder class, so adding options does
        // not hand back a plain RequestBuilder.
        assertTrue(manager.load("/img/a.png").apply(new RequestOptions()) instanceof AvatarRequestBuilder);
        // The method is looked up on RequestManager and made accessible. invoke dispatches on the
        // manager's runtime class, so this checks the defaults the AvatarRequestManager actually
        // uses.
        Method defaults = RequestManager.class.getDeclaredMethod("getDefaultRequestOptions");
        defaults.setAccessible(true);
        assertTrue(defaults.invoke(manager) instanceof AvatarRequestOptions);
    }
}
