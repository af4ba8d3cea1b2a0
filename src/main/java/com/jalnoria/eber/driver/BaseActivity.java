/*
 * Base for the driver screens. It creates the shared preference and response helpers, builds the
 * toolbar, and connects each screen to connectivity broadcasts and to ApiClient's loading state. A
 * subclass supplies the abstract callbacks. The network dialog calls onDialogCancel and
 * onErrorRetry, the connectivity receiver calls onNetworkChanged, and ApiClient calls setLoading
 * around every queued request. Both listeners are dropped in onPause, so a screen has to register
 * them again each time it returns to the foreground.
 */
package com.jalnoria.eber.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jalnoria.eber.driver.components.TwoButtonDialog;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.ParseContent;
import com.jalnoria.eber.driver.utils.PreferenceHelper;

import io.cordova.ubuntudrive.R;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected PreferenceHelper preferenceHelper;
    protected ParseContent parseContent;
    private BroadcastReceiver connectivityReceiver;
    private TwoButtonDialog networkDialog;

    public abstract void navigateBack();

    public abstract void setLoading(boolean isLoading);

    public abstract void onDialogCancel();

    public abstract void onNetworkChanged(boolean isConnect);

    public abstract void onErrorRetry();

    /**
     * Subclasses must call super.onCreate before using preferenceHelper or parseContent, which
     * stay null until here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceHelper = new PreferenceHelper(this);
        parseContent = new ParseContent(this);
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, so setConnectivityListener must
     * have run since the last pause. Clearing the static listener stops ApiClient from driving the
     * loading state of a paused screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
        ApiClient.setLoadingListener(null);
    }

    /**
     * Needs a layout that holds R.id.toolbar. The back arrow hands control to navigateBack rather
     * than finishing the screen directly.
     */
    protected void initToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
    }

    protected void setTitleOnToolbar(String title) {
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(title);
    }

    protected void setToolbarRightSideIcon(Drawable drawable, View.OnClickListener listener) {
        ImageView icon = findViewById(R.id.ivToolbarIcon);
        icon.setImageDrawable(drawable);
        icon.setOnClickListener(listener);
    }

    /**
     * Opens this app's details page in system settings, which is chosen by a package: URI built
     * from the package name.
     */
    protected Intent getIntentForPermission() {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
    }

    /**
     * Fills the two placeholders of msg_phone_length, for example (10, 10) for a country that
     * allows exactly ten digits.
     */
    protected String getPhoneLengthMessage(int minLength, int maxLength) {
        return getString(R.string.msg_phone_length, minLength, maxLength);
    }

    protected void showLoading() {
        AppUtils.showCustomProgressDialog(this, getString(R.string.msg_loading), false, null);
    }

    protected void hideLoading() {
        AppUtils.removeCustomProgressDialog();
    }

    protected void openNetworkDialog() {
        // While a network dialog is up, further calls do nothing, so repeated offline broadcasts
        // do not stack dialogs. The buttons do not dismiss the dialog themselves, so the subclass
        // callbacks decide when to call closeNetworkDialog.
        if (networkDialog != null && networkDialog.isShowing()) return;
        networkDialog = new TwoButtonDialog(this, getString(R.string.msg_no_network),
                getString(R.string.text_cancel), getString(R.string.text_re_try)) {
            @Override
            public void onClickLeftButton() {
                onDialogCancel();
            }

            @Override
            public void onClickRightButton() {
                onErrorRetry();
            }
        };
        networkDialog.show();
    }

    protected void closeNetworkDialog() {
        if (networkDialog != null) {
            networkDialog.dismiss();
        }
    }

    protected void closeDialog() {
        closeNetworkDialog();
    }

    protected void retryLastRequest() {
        ApiClient.retryLastRequest();
    }

    protected void setConnectivityListener(final BaseActivity listener) {
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // EXTRA_NO_CONNECTIVITY is true only when offline, so a broadcast without the
                // extra counts as connected.
                listener.onNetworkChanged(
                        !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
            }
        };
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Routes setLoading from every request queued through ApiClient to the given screen until the
     * next pause.
     */
    protected void setLoadingListener(BaseActivity listener) {
        ApiClient.setLoadingListener(listener);
    }
}
