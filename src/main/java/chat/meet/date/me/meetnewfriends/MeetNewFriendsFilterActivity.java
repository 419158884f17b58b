/*
 * Shows a search-filter form for finding new people and saves the chosen filter to the server. On
 * creation it GETs the saved options from profile/search_friends_options, fills the gender
 * selector, the three checkboxes and an alphabetically sorted country spinner, then fills the city
 * spinner from the same reply or from a second request keyed by country. Picking a country
 * requests that country's cities again. The search button POSTs the chosen values with save=1 to
 * the same endpoint and finishes with RESULT_OK once the server answers. mCountry and mCity keep
 * the server's saved values so the spinners can reselect them after their adapters arrive, and one
 * shared ProgressDialog covers each request.
 */
package chat.meet.date.me.meetnewfriends;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.core.view.GenderSelector;
import chat.meet.date.me.core.view.RobotoTextView;
import chat.meet.date.me.utils.DialogUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.pelmelin.support.permission.PermissionManager;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.app.ScreenName;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.volley.CustomJsonRequest;

public class MeetNewFriendsFilterActivity extends DateMeActivity implements View.OnClickListener {

    @BindView(R.id.tv_female)
    TextView mTvFemale;
    @BindView(R.id.gender_selector)
    GenderSelector mGenderSelector;
    @BindView(R.id.tv_near_by)
    TextView mTvNearBy;
    @BindView(R.id.cb_near_by)
    CheckBox mCbNearBy;
    @BindView(R.id.rl_near_by)
    RelativeLayout mRlNearBy;
    @BindView(R.id.tv_country)
    TextView mTvCountry;
    @BindView(R.id.sp_country)
    Spinner mSpCountry;
    @BindView(R.id.ll_country)
    LinearLayout mLlCountry;
    @BindView(R.id.tv_city)
    TextView mTvCity;
    @BindView(R.id.sp_city)
    Spinner mSpCity;
    @BindView(R.id.ll_city)
    LinearLayout mLlCity;
    @BindView(R.id.tv_with_profile_picture)
    TextView mTvWithProfilePicture;
    @BindView(R.id.cb_with_profile_picture)
    CheckBox mCbWithProfilePicture;
    @BindView(R.id.rl_with_profile_picture)
    RelativeLayout mRlWithProfilePicture;
    @BindView(R.id.tv_age)
    TextView mTvAge;
    @BindView(R.id.cb_near_my_age)
    CheckBox mCbNearMyAge;
    @BindView(R.id.rl_age)
    RelativeLayout mRlAge;
    @BindView(R.id.sv_filter_content)
    ScrollView mSvFilterContent;
    @BindView(R.id.pb_meet_new_friends_filter)
    ProgressBar mPbMeetNewFriendsFilter;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.vl_drop_shadow)
    View mVlDropShadow;
    @BindView(R.id.btn_search)
    RobotoTextView mBtnSearch;
    /**
     * Saved country and city from the options reply: mCity picks the preselected city in
     * fillCityListSpinner, and mCountry drives the first city request and is the fallback in
     * onSubmit when the spinner has no selection.
     */
    private String mCountry;
    private String mCity;
    /**
     * Created on the first showLoading call and reused, so every request shows and cancels the
     * same dialog.
     */
    private ProgressDialog mLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_new_friends_filter);
        ButterKnife.bind(this);

        // The dialog stays up until the options callback or the shared error listener calls
        // hideLoading.
        showLoading();
        sendVolleyRequestToServer(Request.Method.GET, "profile/search_friends_options", null, mGetSearchFriendOptionsCallback, errorListener);

        mToolbar.setTitle(R.string.search);
        mToolbar.setNavigationIcon(R.drawable.navigation_back);
        // The activity is its own navigation listener, so the back arrow reaches onClick and
        // closes the screen without saving.
        mToolbar.setNavigationOnClickListener(this);

        mVlDropShadow.setVisibility(View.VISIBLE);
    }

    /**
     * Only a successful save closes the screen. A failed save shows the form again.
     */
    private CustomJsonRequest.JsonRequestListener<JSONObject> mPostSearchFriendOptionsCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject json, boolean cacheHit, boolean cacheSameFlag) {
            // The reply body is ignored; RESULT_OK only tells the caller that the filter was
            // saved.
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * onSubmit hid the form behind the progress bar, so a failed save must swap them back or the
     * screen stays blank.
     */
    private Response.ErrorListener mPostSearchFriendOptionsErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            defaultNetworkError();
            mPbMeetNewFriendsFilter.setVisibility(View.GONE);
            mSvFilterContent.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Shared by every askForCityList call: it closes the dialog that call opened, then rebuilds
     * the city spinner from the reply.
     */
    private CustomJsonRequest.JsonRequestListener<JSONObject> getCityListCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject json, boolean cacheHit, boolean cacheSameFlag) {
            hideLoading();

            fillCityListSpinner(json);
        }
    };

    /**
     * Shared by the initial options request and every city-list request; it reports the failure
     * and closes the dialog.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            defaultNetworkError();
            hideLoading();
        }
    };

    private CustomJsonRequest.JsonRequestListener<JSONObject> mGetSearchFriendOptionsCallback = new CustomJsonRequest.JsonRequestListener<JSONObject>() {
        @Override
        public void onResponse(JSONObject json, boolean cacheHit, boolean cacheSameFlag) {
            // When the base class's isUnavailable() returns true, the reply is dropped before any
            // view is touched.
            if (isUnavailable()) {
                return;
            }

            JSONObject options = json.optJSONObject("options");
            JSONObject countryList = json.optJSONObject("country_list");
            JSONObject cityListJson = json.optJSONObject("city_list");
            // options and country_list are both required; city_list is optional and is fetched
            // separately when missing.
            if (options == null || countryList == null) {
                hideLoading();
                defaultNetworkError();
                return;
            }

            // A missing gender arrives as -1.
            int gender = options.optInt("gender", -1);
            mGenderSelector.setSelectedGender(gender);

            // Each flag is true only for the string "1": "0", any other value, or a missing key
            // (optString returns "") all give false. Checking mCbNearBy here runs onNearByChecked,
            // which starts the location-permission flow.
            boolean near_my_age = options.optString("near_my_age").equals("1");
            mCbNearMyAge.setChecked(near_my_age);

            boolean nearby = options.optString("nearby").equals("1");
            mCbNearBy.setChecked(nearby);

            boolean withPhoto = options.optString("with_photo").equals("1") ? true : false;
            mCbWithProfilePicture.setChecked(withPhoto);

            mCountry = options.optString("country");

            mCity = options.optString("city");

            // Country names are the keys of country_list; its values are not read.
            JSONArray countryListJson = countryList.names();
            List<String> countryList2 = new ArrayList<>();
            for (int i = 0; i < countryListJson.length(); i++) {
                countryList2.add(countryListJson.optString(i));
            }

            Collections.sort(countryList2);


            int countryIndex = countryList2.indexOf(mCountry);
            ArrayAdapter<String> countries = new ArrayAdapter<>(MeetNewFriendsFilterActivity.this, R.layout.item_spinner_filter, countryList2);
            countries.setDropDownViewResource(R.layout.item_spinner_textview);
            mSpCountry.setAdapter(countries);
            mSpCountry.setSelection(countryIndex);

            // Each later country choice asks the server for that country's cities, and the reply
            // replaces the whole city adapter.
            mSpCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    askForCityList(mSpCountry.getSelectedItem().toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Closed before a possible askForCityList, which opens the dialog again for its own
            // request.
            hideLoading();

            // An embedded city_list saves a round trip; otherwise the cities of the saved country
            // are requested.
            if (cityListJson != null) {
                fillCityListSpinner(cityListJson);
            } else {
                askForCityList(mCountry);
            }

            mPbMeetNewFriendsFilter.setVisibility(View.GONE);
            mSvFilterContent.setVisibility(View.VISIBLE);
        }
    };

    @OnCheckedChanged(R.id.cb_near_by)
    public void onNearByChecked(CompoundButton buttonView, boolean isChecked) {
        // Checking near-by requires fine-location permission; once granted, the country and city
        // rows are hidden (both orientation branches do the same). Denial or a block unchecks the
        // box, which calls this method again with false and shows the rows again.
        if (isChecked) {
            PermissionManager.getInstance().accessFineLocationPermission(this, new PermissionManager.PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    hideLoading();
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        mLlCountry.setVisibility(View.GONE);
                        mLlCity.setVisibility(View.GONE);
                    } else {
                        mLlCountry.setVisibility(View.GONE);
                        mLlCity.setVisibility(View.GONE);

                    }
                }

                @Override
                public void onPermissionDenied() {
                    hideLoading();
                    mCbNearBy.setChecked(false);
                    ContextUtils.showToast(MeetNewFriendsFilterActivity.this, R.string.permission_blocked_location);
                }

                @Override
                public void onPermissionBlocked() {
                    hideLoading();
                    mCbNearBy.setChecked(false);
                    DialogUtils.showPermissionBlockedAlertDialog(MeetNewFriendsFilterActivity.this, R.string.permission_blocked_location);
                }
            });
        } else {
            mLlCountry.setVisibility(View.VISIBLE);
            mLlCity.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_search)
    public void onSubmit() {
        // With no country selected, the saved mCountry is sent and an error toast is shown, but
        // the save still goes ahead.
        String country;
        if (mSpCountry.getSelectedItem() != null) {
            country = mSpCountry.getSelectedItem().toString();
        } else {
            country = mCountry;
            ContextUtils.showToast(MeetNewFriendsFilterActivity.this, R.string.error);
        }

        // Position 0 is the "all" entry that fillCityListSpinner puts first, so it and "no
        // selection" (-1) both send an empty city.
        String city = mSpCity.getSelectedItemPosition() <= 0 ? "" : mSpCity.getSelectedItem().toString();

        boolean withPhoto = mCbWithProfilePicture.isChecked();
        boolean nearMyAge = mCbNearMyAge.isChecked();
        boolean nearBy = mCbNearBy.isChecked();
        String gender = String.valueOf(mGenderSelector.getSelectedGender());


        // Flags are sent as "1" only when set and left out otherwise; gender goes out as its int
        // value, e.g. -1 becomes "-1".
        Map<String, String> params = new HashMap<>();
        params.put("country", country);
        params.put("city", city);
        if (nearMyAge) {
            params.put("near_my_age", "1");
        }
        if (nearBy) {
            params.put("nearby", "1");
        }
        if (withPhoto) {
            params.put("with_photo", "1");
        }
        params.put("gender", gender);
        params.put("save", "1");

        // The form stays hidden until the save callback finishes the activity or the error
        // listener shows it again.
        mPbMeetNewFriendsFilter.setVisibility(View.VISIBLE);
        mSvFilterContent.setVisibility(View.GONE);
        sendVolleyRequestToServer(Request.Method.POST, "profile/search_friends_options", params, mPostSearchFriendOptionsCallback, mPostSearchFriendOptionsErrorListener);
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    private void askForCityList(String country) {
        showLoading();
        // The country becomes one URL path segment, so Uri.encode escapes spaces and slashes, e.g.
        // "United States" becomes "United%20States".
        sendVolleyRequestToServer(Request.Method.GET, "android/get_city_list_new" + "/" + Uri.encode(country), null, getCityListCallback, errorListener);
    }

    private void fillCityListSpinner(JSONObject cityListJson) {
        // City names are the keys of the JSON object; names() gives null for an empty object,
        // which the loop's null check turns into a list holding only the "all" entry.
        JSONArray cityListJsonArray = cityListJson.names();
        List<String> cityList = new ArrayList<>();
        List<String> cityListItem = new ArrayList<>();

        for (int i = 0; cityListJsonArray != null && i < cityListJsonArray.length(); i++) {
            cityList.add(cityListJsonArray.optString(i));
        }

        // Sorting first and then inserting keeps the "all" entry at index 0 above the alphabetical
        // cities.
        Collections.sort(cityList);
        cityList.add(0, getString(R.string.all_uppercase));

        cityListItem.addAll(cityList);

        ArrayAdapter<String> citys = new ArrayAdapter<>(MeetNewFriendsFilterActivity.this, R.layout.item_spinner_filter, cityList);
        citys.setDropDownViewResource(R.layout.item_spinner_textview);
        mSpCity.setAdapter(citys);

        // The saved city is preselected when present; an empty mCity, or one not in the list
        // (indexOf gives -1), falls back to 0, the "all" entry. For example, with ["all",
        // "Ankara", "Izmir"] and mCity "Izmir", the index is 2.
        int cityIndex = TextUtils.isEmpty(mCity) ? 0 : Math.max(cityList.indexOf(mCity), 0);
        // The false argument turns off the selection animation.
        mSpCity.setSelection(cityIndex, false);
    }

    private void showLoading() {
        // Built once, with no title bar, and reused.
        if (mLoader == null) {
            mLoader = new ProgressDialog(this);
            mLoader.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoader.setMessage(getString(R.string.loading));
        }

        mLoader.show();
    }

    private void hideLoading() {
        // Does nothing if showLoading was never called.
        if (mLoader != null) {
            mLoader.cancel();
        }
    }

    /**
     * Fixed enum constants identify this screen to the base class.
     */
    @Override
    public StaticAdBoardAddress getAdBoardAddress() {
        return StaticAdBoardAddress.SCREEN_MEET_NEW_FRIENDS_FILTER;
    }

    @Override
    public ScreenName getScreenName() {
        return ScreenName.SCREEN_SEARCH_CRITERIA;
    }
}
