package chat.meet.date.me.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import chat.meet.date.me.R;
import chat.meet.date.me.core.fcm.VLGCMWrapper;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.utils.AlarmBroadcastReceiver;
import chat.meet.date.me.utils.GiftManager;
import chat.meet.date.me.utils.NdUserReportManager;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.PublishedMarketOptions;
import pelmelin.core.util.ReferrerUtils;

/**
 * The launcher. With a saved session it moves on to the main screen at once; otherwise it offers
 * log in, register and the social sign-ins.
 */
public class WelcomeActivity extends DateMeAuthenticationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (VLCoreApplication.getInstance().getSessionSharedPreferencesManager().isUserLoggedIn()) {
            // A cold start does what moveToMainScreen does after a fresh login.
            GiftManager.initialize(this, null);
            NdUserReportManager.initialize(this);
            VLGCMWrapper.getInstance().register();
            startActivity(new Intent(this, NavigationDrawerActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);
        // Without an account yet, the lure notification comes a day later; a login cancels it.
        AlarmBroadcastReceiver.setAlarm(this, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
        if (!VLCoreApplication.getInstance().getPersistentSharedPreferencesManager().getBoolean("FACEBOOK_BUTTON_ENABLED", true)) {
            findViewById(R.id.btn_fb_login).setVisibility(View.GONE);
        }
        if (!PublishedMarketOptions.supportsGooglePlayServices(this)) {
            mBtnGoogleLogin.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(WelcomeActivity.this, LoginActivity.class), LOGIN_ACTIVITY_CODE);
            }
        });
        findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegister(VLCoreApplication.getInstance().getSessionSharedPreferencesManager()
                        .getBoolean("IsSteppedRegisterOn", false));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Branch's referring parameters of this start go to the install report.
        Branch.sessionBuilder(this).withCallback((JSONObject referringParams, BranchError error) -> {
            if (error == null && referringParams != null) {
                ReferrerUtils.sendReferrerFromBranchToServer(referringParams.toString());
            }
        }).withData(getIntent().getData()).init();
    }

    private void openRegister(boolean stepped) {
        if (stepped) {
            startActivityForResult(new Intent(this, SteppedRegisterActivity.class), STEPPED_REGISTER_ACTIVITY_CODE);
        } else {
            startActivityForResult(new Intent(this, RegisterActivity.class), REGISTER_ACTIVITY_CODE);
        }
    }

    /**
     * LoginActivity answers 5 or 6 from its register link, and RESULT_OK once it has opened the
     * main screen; the register screens answer RESULT_OK the same way.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_ACTIVITY_CODE && resultCode == REGISTER_ACTIVITY_CODE) {
            openRegister(false);
        } else if (requestCode == LOGIN_ACTIVITY_CODE && resultCode == STEPPED_REGISTER_ACTIVITY_CODE) {
            openRegister(true);
        } else if ((requestCode == LOGIN_ACTIVITY_CODE || requestCode == REGISTER_ACTIVITY_CODE
                || requestCode == STEPPED_REGISTER_ACTIVITY_CODE) && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
