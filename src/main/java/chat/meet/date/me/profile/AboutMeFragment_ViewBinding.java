/*
 * Connects AboutMeFragment's view fields to the views of its inflated layout and later disconnects
 * them. ButterKnife.bind, called from the fragment's onCreateView, finds this class by the
 * fragment's class name and runs its constructor, which looks up each view by id and assigns it to
 * the matching field. The fragment keeps this object as its Unbinder and calls unbind in
 * onDestroyView, which clears the same fields.
 */
package chat.meet.date.me.profile;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;
import chat.meet.date.me.core.view.RobotoTextView;

public class AboutMeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null as its already-cleared marker.
   */
  private AboutMeFragment target;

  /**
   * source is the root view returned by inflate, and every id below must be found beneath it.
   */
  public AboutMeFragment_ViewBinding(AboutMeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id is
    // missing or the view has another type, so a layout change shows up here at bind time.
    target.mTvNamesurname = Utils.findRequiredViewAsType(source, R.id.tv_namesurname, "field 'mTvNamesurname'", TextView.class);
    target.mTvGender = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'mTvGender'", TextView.class);
    target.mTvAge = Utils.findRequiredViewAsType(source, R.id.tv_age, "field 'mTvAge'", TextView.class);
    target.mTvCountry = Utils.findRequiredViewAsType(source, R.id.tv_country, "field 'mTvCountry'", TextView.class);
    // The two section headings are looked up as RobotoTextView, so the layout must use that class
    // or a subclass for these ids.
    target.mTvOtherInformation = Utils.findRequiredViewAsType(source, R.id.tv_other_information, "field 'mTvOtherInformation'", RobotoTextView.class);
    target.mTvInterest = Utils.findRequiredViewAsType(source, R.id.tv_interest, "field 'mTvInterest'", TextView.class);
    target.mTvLooking = Utils.findRequiredViewAsType(source, R.id.tv_looking, "field 'mTvLooking'", TextView.class);
    target.mLlInterestedInLookingFor = Utils.findRequiredViewAsType(source, R.id.ll_interested_in_looking_for, "field 'mLlInterestedInLookingFor'", LinearLayout.class);
    target.mTvEyeColor = Utils.findRequiredViewAsType(source, R.id.tv_eye_color, "field 'mTvEyeColor'", TextView.class);
    target.mTvHairColor = Utils.findRequiredViewAsType(source, R.id.tv_hair_color, "field 'mTvHairColor'", TextView.class);
    target.mLlEyeColorHairColor = Utils.findRequiredViewAsType(source, R.id.ll_eye_color_hair_color, "field 'mLlEyeColorHairColor'", LinearLayout.class);
    target.mTvHeight = Utils.findRequiredViewAsType(source, R.id.tv_height, "field 'mTvHeight'", TextView.class);
    target.mLlHeight = Utils.findRequiredViewAsType(source, R.id.ll_height, "field 'mLlHeight'", LinearLayout.class);
    target.mTvRelationship = Utils.findRequiredViewAsType(source, R.id.tv_relationship, "field 'mTvRelationship'", TextView.class);
    target.mLlRelationship = Utils.findRequiredViewAsType(source, R.id.ll_relationship, "field 'mLlRelationship'", LinearLayout.class);
    target.mTvEducation = Utils.findRequiredViewAsType(source, R.id.tv_education, "field 'mTvEducation'", TextView.class);
    target.mLlEducation = Utils.findRequiredViewAsType(source, R.id.ll_education, "field 'mLlEducation'", LinearLayout.class);
    target.mTvFavorites = Utils.findRequiredViewAsType(source, R.id.tv_favorites, "field 'mTvFavorites'", RobotoTextView.class);
    target.mTvFavoriteMusic = Utils.findRequiredViewAsType(source, R.id.tv_favorite_music, "field 'mTvFavoriteMusic'", TextView.class);
    target.mLlFavoriteMusic = Utils.findRequiredViewAsType(source, R.id.ll_favorite_music, "field 'mLlFavoriteMusic'", LinearLayout.class);
    target.mTvFavoriteTvShow = Utils.findRequiredViewAsType(source, R.id.tv_favorite_tv_show, "field 'mTvFavoriteTvShow'", TextView.class);
    target.mLlFavoriteTvShows = Utils.findRequiredViewAsType(source, R.id.ll_favorite_tv_shows, "field 'mLlFavoriteTvShows'", LinearLayout.class);
    target.mTvFavoriteMovie = Utils.findRequiredViewAsType(source, R.id.tv_favorite_movie, "field 'mTvFavoriteMovie'", TextView.class);
    target.mLlFavoriteMovies = Utils.findRequiredViewAsType(source, R.id.ll_favorite_movies, "field 'mLlFavoriteMovies'", LinearLayout.class);
    target.mTvFavoriteBook = Utils.findRequiredViewAsType(source, R.id.tv_favorite_book, "field 'mTvFavoriteBook'", TextView.class);
    target.mLlFavoriteBooks = Utils.findRequiredViewAsType(source, R.id.ll_favorite_books, "field 'mLlFavoriteBooks'", LinearLayout.class);
  }

  /**
   * Meant to run once per binding, from the fragment's onDestroyView.
   */
  @Override
  public void unbind() {
    AboutMeFragment target = this.target;
    // A second call fails at once instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the fragment reference means this binder no longer keeps the fragment reachable.
    this.target = null;

    // Nulling the fields releases the destroyed views; this list matches the constructor's one for
    // one, so adding a bound view means adding it in both places.
    target.mTvNamesurname = null;
    target.mTvGender = null;
    target.mTvAge = null;
    target.mTvCountry = null;
    target.mTvOtherInformation = null;
    target.mTvInterest = null;
    target.mTvLooking = null;
    target.mLlInterestedInLookingFor = null;
    target.mTvEyeColor = null;
    target.mTvHairColor = null;
    target.mLlEyeColorHairColor = null;
    target.mTvHeight = null;
    target.mLlHeight = null;
    target.mTvRelationship = null;
    target.mLlRelationship = null;
    target.mTvEducation = null;
    target.mLlEducation = null;
    target.mTvFavorites = null;
    target.mTvFavoriteMusic = null;
    target.mLlFavoriteMusic = null;
    target.mTvFavoriteTvShow = null;
    target.mLlFavoriteTvShows = null;
    target.mTvFavoriteMovie = null;
    target.mLlFavoriteMovies = null;
    target.mTvFavoriteBook = null;
    target.mLlFavoriteBooks = null;
  }
}
