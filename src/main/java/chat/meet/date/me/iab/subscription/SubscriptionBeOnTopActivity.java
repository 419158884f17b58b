/*
 * Shows a screen that promotes appearing on top, with a single button whose label and action
 * depend on whether the user is already subscribed, as read from the stored session flag.
 */
package chat.meet.date.me.iab.subscription;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;

public class SubscriptionBeOnTopActivity extends DateMeActivity implements View.OnClickListener
{
    @BindView(R.id.btn_become_vip)
    TextView mBtnBecomeVip;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_be_on_top);
        ButterKnife.bind(this);
        mToolbar.setNavigationOnClickListener(this);

        if (SubscriptionManager.isUserSubscribed())
        {
            // Subscribed users see the member label instead of the purchase prompt.
            mBtnBecomeVip.setText(R.string.vip_member_big_txt);
        }
    }

    @Override
    public void onClick(View view)
    {
        onBackPressed();
    }

    @Override
    public StaticAdBoardAddress getAdBoardAddress()
    {
        return StaticAdBoardAddress.EXCLUDE;
    }

    @OnClick(R.id.btn_become_vip)
    public void onBecomeVipClicked()
    {
        if (!SubscriptionManager.isUserSubscribed())
        {
            // The values 2 and 2 equal FRAGMENT_SUBSCRIPTION_ITEMS and HOOK_BE_ON_TOP, which opens
            // the purchase fragment with the profile header; this screen finishes either way.
            SubscriptionActivity.startActivity(this, 2, 2);
        }
        finish();
    }
}
