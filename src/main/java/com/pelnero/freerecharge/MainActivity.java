/*
 * Hosts the app's single screen: a toolbar, a navigation drawer whose header shows the user name
 * and total earnings, and a content area that swaps fragments. It starts on the splash fragment
 * with the action bar hidden, then moves between offer, invite and redeem fragments as drawer
 * items are picked. The shown fragment is tracked in mCurrentFragment so that picking the item
 * already open does nothing. Total earnings are summed from Parse Postback records for this
 * device, and are recomputed whenever a refresh_balance broadcast arrives. The share and rate
 * items launch outside apps with a Play Store link built from the encoded device id.
 */
package com.pelnero.freerecharge;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelnero.freerecharge.fragments.InviteFragment;
import com.pelnero.freerecharge.fragments.OfferFragment;
import com.pelnero.freerecharge.fragments.RedeemFragment;
import com.pelnero.freerecharge.fragments.SplashFragment;
import com.pelnero.freerecharge.models.Postback;
import com.pelnero.freerecharge.util.ConfigUtil;
import com.pelnero.freerecharge.util.PackageChangeReceiver;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private NavigationView mDrawer;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private TextView userName;
    private TextView payout;
    /**
     * Fragment last placed in the content area; it starts as the splash, and navigate uses it to
     * skip replacing a fragment with another of the same type.
     */
    private Fragment mCurrentFragment;
    /**
     * Created anew on each resume and null until the first onResume.
     */
    BalanceRefreshReceiver balanceRefreshReceiver;
    PackageChangeReceiver packageChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: they would be created before the action bar that
        // they set up exists. A recreated activity starts again from the splash.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        ConfigUtil.init(this);
        // setStatusBarColor exists only from Lollipop on, and it takes effect only once the
        // system-bar background flag has been added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        mDrawer = (NavigationView) findViewById(R.id.main_drawer);
        mDrawer.setNavigationItemSelectedListener(this);
        //This is required for using mutiple colors
        mDrawer.setItemIconTintList(null);
        // Initializing Drawer Layout and ActionBarToggle
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Passing the toolbar makes the toggle draw the drawer icon on it and open or close the
        // drawer when that icon is tapped.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.open, R.string.close);
        //Setting the actionbarToggle to drawer layout
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Matches the toolbar icon to the drawer's current open or closed state.
        mDrawerToggle.syncState();
        // The header holds the name and payout views that setUserName and refreshTotalEarned write
        // to later.
        View view = mDrawer.inflateHeaderView(R.layout.drawer_header);
        userName = (TextView) view.findViewById(R.id.user_name);
        payout = (TextView) view.findViewById(R.id.user_payout);
        // The splash is added rather than replaced because the container is empty on a fresh
        // start; it is tagged with its class's simple name, as the other fragments are.
        mCurrentFragment = new SplashFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.data_content, mCurrentFragment, SplashFragment.class.getSimpleName())
                .commit();
        // The action bar stays hidden while the splash shows; showHeader brings it back.
        hideHeader();
        // Runs the first earnings query now; later refreshes come through BalanceRefreshReceiver.
        refreshTotalEarned();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        packageChangeReceiver = new PackageChangeReceiver();
        // Stays registered for the activity's whole life and is removed in onDestroy.
        registerReceiver(packageChangeReceiver, filter);
    }

    public void hideHeader() {
        getSupportActionBar().hide();
    }

    public void showHeader() {
        getSupportActionBar().show();
    }

    public void setUserName(String userName) {
        this.userName.setText(userName);
    }

    public void setCurrentFragment(Fragment fragment) {
        this.mCurrentFragment = fragment;
    }

    /**
     * Fetches every Postback whose deviceId equals the encoded device id and adds up their payouts
     * in the background callback. On an error or no matches, objects is null or empty and the
     * header shows 0; for payouts 10 and 25 it shows "Total Earn :", the Rs string and 35.
     */
    public void refreshTotalEarned() {
        ParseQuery<Postback> query = Postback.getQuery();
        query.whereEqualTo("deviceId", getDeviceId(this));
        query.findInBackground(new FindCallback<Postback>() {
            @Override
            public void done(List<Postback> objects, ParseException e) {
                int sum = 0;
                if (objects != null && objects.size() > 0) {
                    for (Postback postback : objects) {
                        sum += postback.getPayout();
                    }
                }
                payout.setText("Total Earn :" + getString(R.string.Rs) + " " + sum);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops the receiver from an earlier resume so only one is registered at a time; it stays
        // registered while paused and is removed in onDestroy.
        if (balanceRefreshReceiver != null)
            unregisterReceiver(balanceRefreshReceiver);
        balanceRefreshReceiver = new BalanceRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_balance");
        registerReceiver(balanceRefreshReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        if (balanceRefreshReceiver != null)
            unregisterReceiver(balanceRefreshReceiver);
        // packageChangeReceiver is always set in onCreate, so it is unregistered without a null
        // check.
        unregisterReceiver(packageChangeReceiver);
        super.onDestroy();
    }

    /**
     * Returns ANDROID_ID URL-encoded so it can go straight into the referrer link.
     * refreshTotalEarned queries deviceId in this same encoded form. Every JVM must support UTF-8,
     * so the raw-id fallback does not run in practice.
     */
    public static String getDeviceId(Context context) {
        String id;
        try {
            id = URLEncoder.encode(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.invite:
                getSupportFragmentManager().beginTransaction().replace(R.id.data_content, new InviteFragment())
                        .commit();
                break;
            case R.id.redeem:
                getSupportFragmentManager().beginTransaction().replace(R.id.data_content, new InviteFragment())
                        .commit();
                break;
        }

        // The result comes from the superclass even when a case above handled the item.
        return super.onOptionsItemSelected(item);
    }

    public void setActionbarTitle(String title) {
        // Html.fromHtml parses the wrapping font tag, so the title shows in white; any markup
        // inside title is parsed as well.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + title + "</font>"));
    }

    private void showDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    private void hideDrawer() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        navigate(menuItem.getItemId());
        return true;
    }

    private void navigate(int selectedId) {
        // The drawer is closed first for every id, including ids no case handles.
        hideDrawer();
        switch (selectedId) {
            case R.id.offer_item:
                // Skips the transaction when an OfferFragment is already current, so tapping the
                // open item does not rebuild it; the invite and redeem cases use the same check.
                if (!(mCurrentFragment instanceof OfferFragment)) {
                    Fragment offerFragment = new OfferFragment();
                    setCurrentFragment(offerFragment);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.data_content, offerFragment, OfferFragment.class.getSimpleName()).commit();
                }
                break;
            case R.id.invite_item:
                if (!(mCurrentFragment instanceof InviteFragment)) {
                    Fragment inviteFragment = new InviteFragment();
                    setCurrentFragment(inviteFragment);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.data_content, inviteFragment, InviteFragment.class.getSimpleName()).commit();
                }
                break;
            case R.id.redeem_item:
                if (!(mCurrentFragment instanceof RedeemFragment)) {
                    Fragment redeemFragment = new RedeemFragment();
                    setCurrentFragment(redeemFragment);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.data_content, redeemFragment, RedeemFragment.class.getSimpleName()).commit();
                }
                break;
            case R.id.share_item:
                moreShare();
                break;
            case R.id.rate_item:
                rate();
                break;
            // The magic item sends the same referral text as the share item.
            case R.id.magic_item:
                moreShare();
                break;
        }
    }

    public String getTrackLink() {
        // The referrer value is percent-encoded so the store URL keeps
        // utm_source=android&utm_medium=<device id> as a single parameter; for device id x it ends
        // in referrer=utm_source%3Dandroid%26utm_medium%3Dx.
        String referrer = "https://play.google.com/store/apps/details?id=" + this.getPackageName() + "&referrer=utm_source%3Dandroid%26utm_medium%3D" + getDeviceId(this);
        return "Get free recharge with out wasting time. Just take a look at - " + referrer;
    }

    public void moreShare() {
        String shareBody = getTrackLink();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Offer on FREE Recharge");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The chooser lists every app that accepts plain-text ACTION_SEND.
        startActivity(Intent.createChooser(sharingIntent, "Choose One"));
    }

    private void rate() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // When no app handles market: links, the same page opens over http in whatever app
            // handles web URLs.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    /**
     * Registered in onResume for the refresh_balance action; each such broadcast re-runs the
     * earnings query.
     */
    class BalanceRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTotalEarned();
        }
    }
}
