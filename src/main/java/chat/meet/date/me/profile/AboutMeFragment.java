/*
 * Shows a user's profile details in a read-only layout. onCreateView inflates the layout and binds
 * the view fields through ButterKnife, onDestroyView releases them, and updateUI fills them from a
 * UserProfile, so updateUI only works between those two calls. Coded profile attributes are turned
 * into text by indexing string-array resources, free-text favourites are shown as they are, and
 * each row or section heading is hidden when it has nothing to show.
 */
package chat.meet.date.me.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeFragment;
import chat.meet.date.me.core.view.RobotoTextView;
import chat.meet.date.me.pojos.PersonalInfo;
import chat.meet.date.me.pojos.UserProfile;

public class AboutMeFragment extends DateMeFragment {

    /**
     * Filled by ButterKnife.bind in onCreateView and set back to null by unbind in onDestroyView,
     * like every bound field below.
     */
    @BindView(R.id.tv_namesurname)
    TextView mTvNamesurname;
    @BindView(R.id.tv_gender)
    TextView mTvGender;
    @BindView(R.id.tv_age)
    TextView mTvAge;
    @BindView(R.id.tv_country)
    TextView mTvCountry;
    /**
     * Heading above the interest, looks, height, relationship and education rows; updateUI shows
     * it only when at least one of those rows is visible.
     */
    @BindView(R.id.tv_other_information)
    RobotoTextView mTvOtherInformation;
    @BindView(R.id.tv_interest)
    TextView mTvInterest;
    @BindView(R.id.tv_looking)
    TextView mTvLooking;
    /**
     * One row holds both the interested-in and looking-for values, so the two share a single
     * visibility switch.
     */
    @BindView(R.id.ll_interested_in_looking_for)
    LinearLayout mLlInterestedInLookingFor;
    @BindView(R.id.tv_eye_color)
    TextView mTvEyeColor;
    @BindView(R.id.tv_hair_color)
    TextView mTvHairColor;
    /**
     * Eye and hair colour also share one row and one visibility switch.
     */
    @BindView(R.id.ll_eye_color_hair_color)
    LinearLayout mLlEyeColorHairColor;
    @BindView(R.id.tv_height)
    TextView mTvHeight;
    @BindView(R.id.ll_height)
    LinearLayout mLlHeight;
    @BindView(R.id.tv_relationship)
    TextView mTvRelationship;
    @BindView(R.id.ll_relationship)
    LinearLayout mLlRelationship;
    @BindView(R.id.tv_education)
    TextView mTvEducation;
    @BindView(R.id.ll_education)
    LinearLayout mLlEducation;
    /**
     * Heading above the four favourites rows; shown only when at least one of them has text.
     */
    @BindView(R.id.tv_favorites)
    RobotoTextView mTvFavorites;
    @BindView(R.id.tv_favorite_music)
    TextView mTvFavoriteMusic;
    @BindView(R.id.ll_favorite_music)
    LinearLayout mLlFavoriteMusic;
    @BindView(R.id.tv_favorite_tv_show)
    TextView mTvFavoriteTvShow;
    @BindView(R.id.ll_favorite_tv_shows)
    LinearLayout mLlFavoriteTvShows;
    @BindView(R.id.tv_favorite_movie)
    TextView mTvFavoriteMovie;
    @BindView(R.id.ll_favorite_movies)
    LinearLayout mLlFavoriteMovies;
    @BindView(R.id.tv_favorite_book)
    TextView mTvFavoriteBook;
    @BindView(R.id.ll_favorite_books)
    LinearLayout mLlFavoriteBooks;
    /**
     * Handle returned by ButterKnife.bind; it is set in onCreateView, and onDestroyView relies on
     * that having happened.
     */
    private Unbinder unbinder;

    public AboutMeFragment() {
    }


    /**
     * Takes no arguments; the profile arrives later through updateUI rather than through a Bundle.
     */
    public static Fragment newInstance() {
        return new AboutMeFragment();
    }

    /**
     * Inflates with attachToRoot false so the fragment machinery attaches the view itself, then
     * binds the fields to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_me, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Unbinding drops the view references so the destroyed hierarchy is not held while the
     * fragment lives on; updateUI after this would hit null fields.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Each block sets visibility in both directions, so calling this again for another profile
     * leaves no stale rows. Coded values must be valid indexes into their string arrays, or the
     * lookup throws ArrayIndexOutOfBoundsException.
     */
    public void updateUI(UserProfile userProfile) {
        PersonalInfo personalInfo = userProfile.getPersonalInfo();
        mTvNamesurname.setText(userProfile.getDisplayName());

        // Gender 0 shows male; every other value, not just 1, shows female.
        mTvGender.setText(personalInfo.getGender() == 0 ? R.string.male : R.string.female);
        mTvAge.setText(String.valueOf(userProfile.getAge()));
        // An empty city shows only the country, e.g. "" and "Norway" give "Norway", while "Oslo"
        // and "Norway" give "Oslo, Norway".
        mTvCountry.setText(userProfile.getCity().isEmpty() ? userProfile.getCountry() : userProfile.getCity() + ", " + userProfile.getCountry());

        // Set by any visible row below; decides whether the two section headings appear.
        boolean showOtherInformation = false;
        boolean showFavorites = false;

        int interestedIn = personalInfo.getInterestedIn();
        int lookingFor = personalInfo.getLookingFor();
        // Zero counts as unset, but the row appears if either value is set and then both are
        // looked up, so an unset one shows entry 0 of its array; e.g. interestedIn 2 and
        // lookingFor 0 show entries 2 and 0.
        if (interestedIn != 0 || lookingFor != 0) {
            mLlInterestedInLookingFor.setVisibility(View.VISIBLE);
            mTvInterest.setText(getResources().getStringArray(R.array.interested_in_array)[personalInfo.getInterestedIn()]);
            mTvLooking.setText(getResources().getStringArray(R.array.looking_for_array)[personalInfo.getLookingFor()]);
            showOtherInformation = true;
        } else {
            mLlInterestedInLookingFor.setVisibility(View.GONE);
        }

        int eyeColor = personalInfo.getEyeColor();
        int hairColor = personalInfo.getHairColor();
        // Same pairing rule as above: a set eye colour with an unset hair colour shows hair entry
        // 0.
        if (eyeColor != 0 || hairColor != 0) {
            mLlEyeColorHairColor.setVisibility(View.VISIBLE);
            mTvEyeColor.setText(getResources().getStringArray(R.array.eye_color_array)[personalInfo.getEyeColor()]);
            mTvHairColor.setText(getResources().getStringArray(R.array.hair_color_array)[personalInfo.getHairColor()]);
            showOtherInformation = true;
        } else {
            mLlEyeColorHairColor.setVisibility(View.GONE);
        }


        // Height, relationship and education each stand alone: shown only when nonzero, with the
        // code itself used as the array index.
        if (personalInfo.getHeight() != 0) {
            mLlHeight.setVisibility(View.VISIBLE);
            mTvHeight.setText(getResources().getStringArray(R.array.height_array)[personalInfo.getHeight()]);
            showOtherInformation = true;
        } else {
            mLlHeight.setVisibility(View.GONE);
        }

        if (personalInfo.getRelationship() != 0) {
            mLlRelationship.setVisibility(View.VISIBLE);
            mTvRelationship.setText(getResources().getStringArray(R.array.relationship_array)[personalInfo.getRelationship()]);
            showOtherInformation = true;
        } else {
            mLlRelationship.setVisibility(View.GONE);
        }

        if (personalInfo.getEducation() != 0) {
            mLlEducation.setVisibility(View.VISIBLE);
            mTvEducation.setText(getResources().getStringArray(R.array.education_array)[personalInfo.getEducation()]);
            showOtherInformation = true;
        } else {
            mLlEducation.setVisibility(View.GONE);
        }

        // Decided only after all five rows, so the heading matches them.
        if (showOtherInformation) {
            mTvOtherInformation.setVisibility(View.VISIBLE);
        } else {
            mTvOtherInformation.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty treats null and "" alike, so either one hides the row.
        if (TextUtils.isEmpty(personalInfo.getFavouriteMusic())) {
            mLlFavoriteMusic.setVisibility(View.GONE);
        } else {
            mLlFavoriteMusic.setVisibility(View.VISIBLE);
            mTvFavoriteMusic.setText(personalInfo.getFavouriteMusic());
            showFavorites = true;
        }

        if (TextUtils.isEmpty(personalInfo.getFavouriteTVShows())) {
            mLlFavoriteTvShows.setVisibility(View.GONE);
        } else {
            mLlFavoriteTvShows.setVisibility(View.VISIBLE);
            mTvFavoriteTvShow.setText(personalInfo.getFavouriteTVShows());
            showFavorites = true;
        }

        if (TextUtils.isEmpty(personalInfo.getFavouriteMovies())) {
            mLlFavoriteMovies.setVisibility(View.GONE);
        } else {
            mLlFavoriteMovies.setVisibility(View.VISIBLE);
            mTvFavoriteMovie.setText(personalInfo.getFavouriteMovies());
            showFavorites = true;
        }

        if (TextUtils.isEmpty(personalInfo.getFavouriteBooks())) {
            mLlFavoriteBooks.setVisibility(View.GONE);
        } else {
            mLlFavoriteBooks.setVisibility(View.VISIBLE);
            mTvFavoriteBook.setText(personalInfo.getFavouriteBooks());
            showFavorites = true;
        }

        // The favourites heading shows when at least one of the four text rows did.
        if (showFavorites) {
            mTvFavorites.setVisibility(View.VISIBLE);
        } else {
            mTvFavorites.setVisibility(View.GONE);
        }
    }
}
