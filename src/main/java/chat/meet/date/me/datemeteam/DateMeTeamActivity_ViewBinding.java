/*
 * Connects DateMeTeamActivity's @BindView fields to views found under a root view. It also routes
 * clicks on the suggestions text to openSuggestions. unbind nulls every field and removes that
 * click listener, after which the binder cannot be used again.
 */
package chat.meet.date.me.datemeteam;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class DateMeTeamActivity_ViewBinding implements Unbinder {

    private DateMeTeamActivity target;
    private View viewTvSuggestionsAndFeedback;

    public DateMeTeamActivity_ViewBinding(DateMeTeamActivity target) {
        // The window's decor view is the root of the whole activity layout, so every bound id can
        // be found below it.
        this(target, target.getWindow().getDecorView());
    }

    public DateMeTeamActivity_ViewBinding(final DateMeTeamActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mIvLauncher = Utils.findRequiredViewAsType(source, R.id.iv_launcher, "field 'mIvLauncher'", ImageView.class);
        target.mRvDateMeTeam = Utils.findRequiredViewAsType(source, R.id.rv_date_me_team, "field 'mRvDateMeTeam'", RecyclerView.class);
        target.mTvLoadingMessage = Utils.findRequiredViewAsType(source, R.id.tv_loading_message, "field 'mTvLoadingMessage'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
        target.mLlLoadingContentFirstTime = Utils.findRequiredViewAsType(source, R.id.ll_loading_content_first_time, "field 'mLlLoadingContentFirstTime'", RelativeLayout.class);
        // One lookup serves both the field and the click binding, and the description names both
        // for ButterKnife's error message if the view is missing.
        View view = Utils.findRequiredView(source, R.id.tv_suggestions_and_feedback, "field 'mTvSuggestionsAndFeedback' and method 'openSuggestions'");
        target.mTvSuggestionsAndFeedback = Utils.castView(view, R.id.tv_suggestions_and_feedback, "field 'mTvSuggestionsAndFeedback'", TextView.class);
        // The clicked view is kept so unbind can later remove its listener.
        this.viewTvSuggestionsAndFeedback = view;
        // ButterKnife's DebouncingOnClickListener ignores rapid repeat clicks, so a quick double
        // tap does not start the drawer screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.openSuggestions();
            }
        });
    }

    @Override
    public void unbind() {
        DateMeTeamActivity target = this.target;
        // Calling unbind a second time throws, because target was already set to null by the first
        // call.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mIvLauncher = null;
        target.mRvDateMeTeam = null;
        target.mTvLoadingMessage = null;
        target.mProgressBar = null;
        target.mLlLoadingContentFirstTime = null;
        target.mTvSuggestionsAndFeedback = null;

        // The anonymous listener captures the activity, so removing it stops the view from keeping
        // a reference to the activity after unbind.
        this.viewTvSuggestionsAndFeedback.setOnClickListener(null);
        this.viewTvSuggestionsAndFeedback = null;
    }
}
