/*
 * Shows messages from the app team. onCreate sends a GET request to the "WaplogTeam" endpoint, and
 * its callback turns the "statuses" array into DateMeWallItem objects in mMessages. The
 * RecyclerView adapter reads the same list for every row. A first-time loading panel covers the
 * screen until a response fills the list. The toolbar's navigation button goes back, and the
 * feedback text opens the navigation drawer screen.
 */
package chat.meet.date.me.datemeteam;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.main.NavigationDrawerActivity;
import chat.meet.date.me.main.adapter.UserActionItemView;
import chat.meet.date.me.pojos.DateMeWallItem;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.volley.CustomJsonRequest;

public class DateMeTeamActivity extends DateMeActivity implements View.OnClickListener {

    public static final int REQUEST_CODE = 109;

    public static final String EXTRA_CALLBACK = "callback";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.iv_launcher)
    ImageView mIvLauncher;

    @BindView(R.id.rv_date_me_team)
    RecyclerView mRvDateMeTeam;

    @BindView(R.id.tv_loading_message)
    TextView mTvLoadingMessage;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    @BindView(R.id.ll_loading_content_first_time)
    RelativeLayout mLlLoadingContentFirstTime;

    @BindView(R.id.tv_suggestions_and_feedback)
    TextView mTvSuggestionsAndFeedback;

    private List<DateMeWallItem> mMessages;

    private DateMeTeamAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_me_team);
        ButterKnife.bind(this);
        setUpToolbarTintManually(getResources().getColor(R.color.color_primary));
        mToolbar.setNavigationOnClickListener(this);
        mMessages = new ArrayList<>();
        mRvDateMeTeam.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DateMeTeamAdapter();
        mRvDateMeTeam.setAdapter(mAdapter);
        mTvSuggestionsAndFeedback.setText(getString(R.string.feedback) + " & " + getString(R.string.suggestions));
        // mDateMeTeamCallback is a field initializer, so it already exists when onCreate runs and
        // can be passed here.
        sendVolleyRequestToServer(Request.Method.GET, "WaplogTeam", null, mDateMeTeamCallback, true);
    }

    @OnClick(R.id.tv_suggestions_and_feedback)
    public void openSuggestions() {
        Intent intent = new Intent(this, NavigationDrawerActivity.class);
        // The target screen is set through a static call before the intent starts, because the
        // intent carries no extra for it.
        NavigationDrawerActivity.setScreen(13);
        // These flags clear the current task, so this activity and everything under it close and
        // the drawer activity becomes the new root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // The only listener registered with this method is the toolbar's navigation click, so any
        // call here means going back.
        onBackPressed();
    }

    private CustomJsonRequest.JsonRequestListener<JSONObject> mDateMeTeamCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean isCached, boolean isUpToDate) {
            // An up-to-date response leaves a shown list unchanged; it still fills the screen while
            // the loader shows (the cached copy is not delivered once it has expired).
            if (!isUpToDate || mLlLoadingContentFirstTime.getVisibility() == View.VISIBLE) {
                // The list is cleared first, so a second delivery of the same data, such as a
                // cached copy followed by a network copy, replaces the rows instead of duplicating
                // them.
                mMessages.clear();
                JSONArray messages = response.optJSONArray("statuses");
                // A missing or empty "statuses" array leaves an empty list, but the loading panel
                // is still hidden below.
                if (messages != null && messages.length() > 0) {
                    for (int i = 0; i < messages.length(); i++) {
                        mMessages.add(new DateMeWallItem(messages.optJSONObject(i)));
                    }
                }
                mAdapter.notifyDataSetChanged();
                mRvDateMeTeam.setVisibility(View.VISIBLE);
                mLlLoadingContentFirstTime.setVisibility(View.GONE);
            }
        }
    };

    public class DateMeTeamAdapter extends RecyclerView.Adapter<DateMeTeamAdapter.DateMeTeamViewHolder> {

        public class DateMeTeamViewHolder extends RecyclerView.ViewHolder {

            public TextView mDate;

            @BindView(R.id.self)
            UserActionItemView mSelf;

            public DateMeTeamViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
                // The notification panel is inflated into the row's right panel once per holder.
                // The date view is therefore looked up here and reused each time the holder is
                // bound again.
                LayoutInflater.from(DateMeTeamActivity.this).inflate(R.layout.panel_notification, mSelf.mFlRightPanel, true);
                mDate = (TextView) mSelf.mFlRightPanel.findViewById(R.id.tv_date);
                // The subtitle holds the full message text, so it is allowed to wrap onto several
                // lines.
                mSelf.mTvSubtitle.setSingleLine(false);
                // The title and default photo are the same for every row, so they are set once at
                // creation; onBindViewHolder sets only the subtitle and date.
                mSelf.mTvTitle.setText(R.string.app_team);
                mSelf.mIvProfilePhoto.setDefaultImageResId(R.mipmap.ic_launcher);
            }
        }

        public DateMeTeamAdapter() {
        }

        @Override
        public DateMeTeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(DateMeTeamActivity.this).inflate(R.layout.item_user_action, parent, false);
            DateMeTeamViewHolder holder = new DateMeTeamViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(DateMeTeamViewHolder holder, int position) {
            DateMeWallItem item = (DateMeWallItem) mMessages.get(position);
            holder.mSelf.mTvSubtitle.setText(item.getText());
            holder.mDate.setText(item.getDate());
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }
    }
}
