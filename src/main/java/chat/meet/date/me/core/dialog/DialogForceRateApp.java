/*
 * Asks the user to rate the app with a row of stars, then either opens the store listing or
 * collects written feedback, and reports each choice through VLAppRater. An optional JSON config
 * from newInstance replaces the texts. It also sets two flags, show_star_view and
 * feedback_enabled, which decide the path the positive button takes and what selection is
 * reported. Touching the stars first reveals the buttons and sets selectedStarCount. The button
 * handlers and onCancel then report that count.
 */
package chat.meet.date.me.core.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import chat.meet.date.me.R;
import chat.meet.date.me.core.utils.DateMeUtils;
import chat.meet.date.me.core.view.RateStarView;

import org.json.JSONException;
import org.json.JSONObject;

import pelmelin.core.app.VLCoreDialogFragment;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.util.VLAppRater;
import pelmelin.core.volley.VolleyProxy;

public class DialogForceRateApp extends VLCoreDialogFragment {
	private static final String ARG_CONFIG = "config";
	private String mConfig;
	/**
	 * Number of stars under the last touch, from 0 up to the number of star views; only exactly 5
	 * counts as a full rating.
	 */
	private int selectedStarCount = 0;
	private LinearLayout buttonLayout;
	private TextView startText;
	private TextView yesButton;
	private String positiveButtonTextRate;
	private String positiveButtonTextFeedback;
	/**
	 * These defaults hold when there is no config or the config is not valid JSON. A valid config
	 * sets both flags from its keys, and a missing key reads as false.
	 */
	private boolean feedbackEnabled = true;
	private boolean showStarView = true;

	public static DialogForceRateApp newInstance(String config) {
		DialogForceRateApp dialogFlash = new DialogForceRateApp();

		// An empty config sets no arguments, so mConfig stays null and the built-in texts are
		// used.
		if (!TextUtils.isEmpty(config)) {
			Bundle args = new Bundle();
			args.putString(ARG_CONFIG, config);
			dialogFlash.setArguments(args);
		}
		return dialogFlash;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read here because onCreateDialog runs before onCreateView, which needs mConfig.
		if (getArguments() != null) {
			mConfig = getArguments().getString(ARG_CONFIG);
		}

		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Requested on the freshly created dialog, before any content is set, as window features
		// require.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_force_rate_app, container, false);
		// Dialog takes 90% of the visible window width
		Rect displayRectangle = new Rect();
		Window window = getActivity().getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		view.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
		buttonLayout = (LinearLayout) view.findViewById(R.id.button_layout);
		startText = (TextView) view.findViewById(R.id.txt_stars);
		LinearLayout starLayout = (LinearLayout) view.findViewById(R.id.star_layout);
		starLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the first touch reveals the buttons. They grow in vertically from zero
				// height over one second.
				if (buttonLayout.getVisibility() == View.GONE) {
					ScaleAnimation scaleAnimation = new ScaleAnimation(
							1.0f, 1.0f, 0, 1.0f);
					scaleAnimation.setFillAfter(false);
					scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
					scaleAnimation.setDuration(1000);
					buttonLayout.setVisibility(View.VISIBLE);
					buttonLayout.startAnimation(scaleAnimation);
				}

				LinearLayout linearLayout = (LinearLayout) v;
				selectedStarCount = 0;
				// A star counts when the touch x lies past its left edge. Example with five stars:
				// touching inside the third star lights stars 1 to 3 and gives a count of 3. Every
				// child must be a RateStarView for the cast to succeed.
				for (int i = 0; i < linearLayout.getChildCount(); i++) {
					RateStarView rateStarView = (RateStarView) linearLayout.getChildAt(i);
					rateStarView.setPaintColor(event.getX() > rateStarView.getLeft());
					if (event.getX() > rateStarView.getLeft()) {
						selectedStarCount++;
					}
				}

				// Without a config, the prompt and button text depend on a full score: 5 asks the
				// user to share, anything lower asks them to send feedback.
				if (TextUtils.isEmpty(mConfig)) {
					startText.setVisibility(View.VISIBLE);
					if (selectedStarCount == 5) {
						startText.setText(R.string.rate_us_over3);
						yesButton.setText(R.string.yes_share_it);
					} else {
						startText.setText(R.string.rate_us_under3);
						yesButton.setText(R.string.yes_send_it);
					}
				} else if (feedbackEnabled) {
					if (selectedStarCount == 5) {
						yesButton.setText(positiveButtonTextRate);
					} else {
						yesButton.setText(positiveButtonTextFeedback);
					}
				}
				return true;
			}
		});

		// Assigned after the touch listener that uses it. Touches arrive only once the view is
		// shown, by which time this line has run.
		yesButton = (TextView) view.findViewById(R.id.tv_send);
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reported before branching, using the flags as they stand at this moment.
				selectionCompleted(true, selectedStarCount);
				VLAppRater.rateGiven(selectedStarCount);

				// Goes to the store on a full score, or whenever the config turns off the stars or
				// feedback. Otherwise, for example with 3 stars and both flags on, it asks for
				// written feedback.
				if (selectedStarCount == 5 || !showStarView || !feedbackEnabled) {
					String appPackageName = DateMeUtils.getPackageName(getActivity());
					dismiss();
					ContextUtils.openStoreListing(getActivity(), appPackageName);
					VLAppRater.forceRatingEnded(true);
				} else {
					if(getContext() != null) {
						// Inflated without a parent because the AlertDialog adds it as its content
						// view.
						final View alertView = inflater.inflate(R.layout.fragment_feedback, null);
						new AlertDialog.Builder(getContext())
								.setTitle(R.string.feedback)
								.setView(alertView)
								.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										EditText mEtFeedback = (EditText) alertView.findViewById(R.id.et_body);
										final String feedback = mEtFeedback.getText().toString();
										VLAppRater.sendFeedback(VolleyProxy.getDefaultVolleyProxy(), feedback);
										// Ends the forced rating with true after feedback is sent;
										// the cancel button below ends it with false.
										VLAppRater.forceRatingEnded(true);
										dismiss();
									}
								})
								.setNegativeButton(R.string.cancel_uppercase, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										VLAppRater.forceRatingEnded(false);
										dismiss();
									}
								}).show();
					}
				}
			}
		});

		TextView cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectionCompleted(false, selectedStarCount);
				VLAppRater.dialogDismissed();
				dismiss();
			}
		});

		if (!TextUtils.isEmpty(mConfig)) {
			try {
				// If the string is not valid JSON, this constructor throws before any field or
				// text changes, so the defaults remain.
				JSONObject jsonObject = new JSONObject(mConfig);
				String header = jsonObject.optString("header");
				String description = jsonObject.optString("description");
				positiveButtonTextRate = jsonObject.optString("positive_button_rate");
				positiveButtonTextFeedback = jsonObject.optString("positive_button_feedback");
				String negativeButtonText = jsonObject.optString("negative_button");
				// optBoolean gives false for a missing key, so a config must set these keys to
				// keep the stars or feedback.
				showStarView = jsonObject.optBoolean("show_star_view");
				feedbackEnabled = jsonObject.optBoolean("feedback_enabled");

				((TextView) view.findViewById(R.id.title)).setText(header);
				((TextView) view.findViewById(R.id.rate_prompt)).setText(description);
				yesButton.setText(positiveButtonTextRate);
				cancelButton.setText(negativeButtonText);
				// Hiding the stars also leaves selectedStarCount at 0 for every report.
				if (!showStarView)
					starLayout.setVisibility(View.GONE);
			} catch (JSONException e) {
			}
		}
		return view;
	}


	/**
	 * Reports "no" for a cancel, "yes" for a positive tap with both stars and feedback on, and
	 * "forcerate_closed" for any other positive tap, each with the current star count.
	 */
	private void selectionCompleted(boolean selection, int starCount) {
		if (!selection) {
			VLAppRater.sendSelectionToServer(VolleyProxy.getDefaultVolleyProxy(), "no", starCount);
		} else {
			if (showStarView && feedbackEnabled) {
				VLAppRater.sendSelectionToServer(VolleyProxy.getDefaultVolleyProxy(), "yes", starCount);
			} else {
				VLAppRater.sendSelectionToServer(VolleyProxy.getDefaultVolleyProxy(), "forcerate_closed", starCount);
			}
		}
	}

	/**
	 * Runs on a back press or a touch outside the dialog. The cancel button reports the same way
	 * by itself, because dismiss does not go through onCancel.
	 */
	public void onCancel(DialogInterface dialog) {
		selectionCompleted(false, selectedStarCount);
		VLAppRater.dialogDismissed();
		super.onCancel(dialog);
	}
}
