/*
 * Shows the subscription screen and uses two intent extras to choose between the introduction
 * fragment and the purchase fragment, and between a full-width background and the user's profile
 * header. The introduction fragment calls back through onBecomeVipClicked to swap in the purchase
 * fragment, which is created once and reused. Each warehouse refresh reloads the subscription info
 * text and turns its terms and privacy phrases into tappable links. Scrolling the content moves
 * the background at a slower rate and fades and shifts the profile header.
 */
package chat.meet.date.me.iab.subscription;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tr.com.pelmelin.support.iab.IIabInterceptor;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.app.ScreenName;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.view.FullWidthImageView;
import pelmelin.core.view.NetworkRoundedImageView;
import pelmelin.core.warehouse.base.Warehouse;

public class SubscriptionActivity extends DateMeActivity implements View.OnClickListener, ViewTreeObserver.OnScrollChangedListener, SubscriptionIntroductionFragment.SubscriptionIntoductionInterface
{
	public static final String EXTRA_FRAGMENT = "Fragment";
	public static final String EXTRA_HOOK = "Hook";
	/**
	 * Values for EXTRA_FRAGMENT; any value other than 2 falls through to the introduction branch
	 * in onCreate.
	 */
	public static final int FRAGMENT_INTRODUCTION = 1;
	public static final int FRAGMENT_SUBSCRIPTION_ITEMS = 2;
	/**
	 * Values for EXTRA_HOOK; any value other than 1 takes the profile-header branch in onCreate.
	 */
	public static final int HOOK_BECOME_VIP = 1;
	public static final int HOOK_BE_ON_TOP = 2;

	@BindView(R.id.bg_activity)
	FullWidthImageView mBgActivity;
	@BindView(R.id.sv_credit)
	ScrollView mSvCredit;
	@BindView(R.id.tv_message)
	TextView mTvMessage;
	@BindView(R.id.photos)
	ImageView mPhotos;
	@BindView(R.id.rl_profile_holder)
	RelativeLayout mRlProfileHolder;
	@BindView(R.id.fl_fragment_holder)
	FrameLayout mFlFragmentHolder;
	@BindView(R.id.placeholder_profile)
	ImageView mPlaceholderProfile;
	@BindView(R.id.iv_profile_photo)
	NetworkRoundedImageView mIvProfilePhoto;
	@BindView(R.id.tv_subs_info)
	TextView mSubsInfo;
	/**
	 * Created on first display and kept, so returning to the purchase view reuses the same
	 * fragment.
	 */
	private SubscriptionPurchaseFragment mPurchaseFragment;
	private int mHook;
	private int mMode;
	private SubscriptionWarehouse mWarehouse;

	public static void startActivity(Context context, int fragment, int hook)
	{
		Intent intent = new Intent(context, SubscriptionActivity.class);
		intent.putExtra(EXTRA_FRAGMENT, fragment);
		intent.putExtra(EXTRA_HOOK, hook);
		context.startActivity(intent);
	}

	public static void startActivity(Context context)
	{
		startActivity(context, FRAGMENT_INTRODUCTION, HOOK_BECOME_VIP);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);
		ButterKnife.bind(this);
		mToolbar.setNavigationOnClickListener(this);

		// If there is no intent, both fields stay 0, which matches neither constant, so the
		// profile-header and introduction branches run.
		Intent intent = getIntent();
		if (intent != null)
		{
			mMode = intent.getIntExtra(EXTRA_FRAGMENT, FRAGMENT_INTRODUCTION);
			mHook = intent.getIntExtra(EXTRA_HOOK, HOOK_BECOME_VIP);
		}
		// Registered on the scroll view's tree observer so that onScrollChanged runs on every
		// scroll of the content.
		mSvCredit.getViewTreeObserver().addOnScrollChangedListener(this);
		if (mHook == HOOK_BECOME_VIP)
		{
			mRlProfileHolder.setVisibility(View.GONE);
			// In landscape the placeholder is removed from the layout; in portrait it stays
			// INVISIBLE so it still takes up space.
			mPlaceholderProfile.setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.INVISIBLE);
			mTvMessage.setVisibility(View.GONE);
		}
		else
		{
			mBgActivity.setVisibility(View.GONE);
			// Without the background image the toolbar gets the solid primary color, and the tint
			// is set to match.
			mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_primary));
			setUpToolbarTintManually(ContextCompat.getColor(this, R.color.color_primary));
			mIvProfilePhoto.setDefaultImageResId(R.drawable.user_avatar);
			// Loads the profile picture address stored in the session preferences; the avatar
			// drawable is the default image.
			mIvProfilePhoto.setImageUrl(VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getProfilePicture(), VLCoreApplication.getInstance().getImageLoader());
		}

		if (mMode == FRAGMENT_SUBSCRIPTION_ITEMS)
		{
			displayPurchaseFragment();
		}
		else
		{
			// The subscription info text stays hidden until the purchase fragment is displayed.
			mSubsInfo.setVisibility(View.GONE);
			displayFragment(SubscriptionIntroductionFragment.newInstance());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view)
	{
		onBackPressed();
	}

	/**
	 * Replaces whatever fragment is in the container; commitAllowingStateLoss lets the commit run
	 * after state has been saved, and an IllegalStateException from the transaction is caught and
	 * dropped, which leaves the old fragment in place.
	 */
	private void displayFragment(Fragment fragment)
	{
		try
		{
			getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_holder, fragment).commitAllowingStateLoss();
		}
		catch (IllegalStateException ignored)
		{

		}
	}

	private void displayPurchaseFragment()
	{
		if (mPurchaseFragment == null)
		{
			mPurchaseFragment = SubscriptionPurchaseFragment.newInstance();
		}
		displayFragment(mPurchaseFragment);
		mSubsInfo.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDataRefreshed(Warehouse warehouse)
	{
		super.onDataRefreshed(warehouse);
		// Each refresh reloads the raw text from the warehouse and then rebuilds the links, so the
		// placeholders are replaced again from scratch; setupTermsAndPrivacyString replaces the
		// scrolling movement method set here with the link movement method.
		mSubsInfo.setText(getWarehouse().getSubscriptonInfoText());
		mSubsInfo.setMovementMethod(new ScrollingMovementMethod());
		setupTermsAndPrivacyString(mSubsInfo);
	}

	@Override
	public SubscriptionWarehouse getWarehouse()
	{
		if (mWarehouse == null)
		{
			mWarehouse = new SubscriptionWarehouse(getInterceptor());
		}

		return mWarehouse;
	}

	private void setupTermsAndPrivacyString(TextView textView)
	{
		String textToFilter = textView.getText() + "";
		String termsOfService = getResources().getString(R.string.terms_of_service);
		String privacyPolicy = getResources().getString(R.string.privacy_policy);

		// The placeholders are swapped for the localized link texts only when both are present;
		// with just one, the text is left as it is and the search below may find nothing.
		if (textToFilter.contains(":terms") && textToFilter.contains(":privacy"))
		{
			textToFilter = textToFilter.replace(":terms", termsOfService).replace(":privacy", privacyPolicy);
		}
		Pattern pTerm = Pattern.compile(termsOfService);
		Pattern pPrivacy = Pattern.compile(privacyPolicy);
		int startTermOfService = 0, endTermOfService = 0;
		int startPrivacyPolicy = 0, endPrivacyPolicy = 0;
		Matcher mTerms = pTerm.matcher(textToFilter);

		// Keep the last occurrence of each link text
		while (mTerms.find())
		{
			// Example: if the terms text appears at 5 to 17 and again at 30 to 42, the loop ends
			// holding 30 and 42.
			startTermOfService = mTerms.start();
			endTermOfService = mTerms.end();
		}

		Matcher mPrivacy = pPrivacy.matcher(textToFilter);

		while (mPrivacy.find())
		{
			startPrivacyPolicy = mPrivacy.start();
			endPrivacyPolicy = mPrivacy.end();
		}

		SpannableString spannableString = new SpannableString(textToFilter);

		// Opens the terms page with a view intent for a web address; both spans keep the link
		// color from the base draw state and force an underline.
		ClickableSpan clickableSpanTerm = new ClickableSpan()
		{
			@Override
			public void onClick(View view)
			{
				Uri uri = Uri.parse("https://app.example/home/terms_of_service");

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds)
			{
				super.updateDrawState(ds);
				ds.setUnderlineText(true);
			}
		};

		ClickableSpan clickableSpanPrivacy = new ClickableSpan()
		{
			@Override
			public void onClick(View view)
			{
				Uri uri = Uri.parse("https://app.example/home/privacy_policy");

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds)
			{
				super.updateDrawState(ds);
				ds.setUnderlineText(true);
			}
		};

		// Zero-length exclusive spans are rejected, so only link texts that were found get a span
		if (startTermOfService != endTermOfService)
			spannableString.setSpan(clickableSpanTerm, startTermOfService, endTermOfService, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (startPrivacyPolicy != endPrivacyPolicy)
			spannableString.setSpan(clickableSpanPrivacy, startPrivacyPolicy, endPrivacyPolicy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		textView.setText(spannableString);

		textView.setMovementMethod(LinkMovementMethod.getInstance());
		// A transparent highlight stops a tapped link from showing a colored selection background.
		textView.setHighlightColor(Color.TRANSPARENT);
	}

	@Override
	public void onScrollChanged()
	{
		// The background moves at one fifth of the scroll: a scroll of 100 pixels shifts it by 20.
		mBgActivity.setScrollY(mSvCredit.getScrollY() / 5);
		// The scroll distance as a fraction of the header height; with a height of 200 and a
		// scroll of 100 this is 0.5, which gives an alpha of 0.25 for the header and the message.
		float what = (float) mSvCredit.getScrollY() / mRlProfileHolder.getHeight();
		mRlProfileHolder.setAlpha((1 - what) * (1 - what));
		mTvMessage.setAlpha((1 - what) * (1 - what));
		// Sets the header top to the scroll view's top, moved up by the scroll and down by 16 dp
		// converted to pixels for this display.
		mRlProfileHolder.setTop(mSvCredit.getTop() - mSvCredit.getScrollY() + (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics())));
	}

	@Override
	public StaticAdBoardAddress getAdBoardAddress()
	{
		return StaticAdBoardAddress.EXCLUDE;
	}

	@Override
	public void onBecomeVipClicked()
	{
		// Called by the introduction fragment; swaps it out for the purchase fragment and shows
		// the info text.
		displayPurchaseFragment();
	}

	public IIabInterceptor getInterceptor()
	{
		return mIabInterceptor;
	}

	@Override
	public ScreenName getScreenName()
	{
		return ScreenName.SCREEN_BECOME_VIP;
	}
}
