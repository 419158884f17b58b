/*
 * Binds the edit-profile form's views into the fields of an EditProfileFragment and later releases
 * them. The constructor looks up each view by resource id under the given root, checks that it has
 * the expected widget type, and assigns it to the matching fragment field. unbind nulls the same
 * set of fields and may run only once per binding.
 */
package chat.meet.date.me.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;

public class EditProfileFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields were filled; unbind sets it to null, and that null is what
   * marks the binding as cleared.
   */
  private EditProfileFragment target;

  /**
   * The source view must contain every listed id; a missing id or a view of the wrong type makes
   * the lookup throw. The quoted field name is used only in that error message.
   */
  public EditProfileFragment_ViewBinding(EditProfileFragment target, View source) {
    this.target = target;

    target.mTvStatusHeader = Utils.findRequiredViewAsType(source, R.id.tv_status_header, "field 'mTvStatusHeader'", TextView.class);
    target.mEtNamesurname = Utils.findRequiredViewAsType(source, R.id.et_namesurname, "field 'mEtNamesurname'", EditText.class);
    target.mSpGender = Utils.findRequiredViewAsType(source, R.id.sp_gender, "field 'mSpGender'", Spinner.class);
    target.mSpAge = Utils.findRequiredViewAsType(source, R.id.sp_age, "field 'mSpAge'", Spinner.class);
    target.mSpInterest = Utils.findRequiredViewAsType(source, R.id.sp_interest, "field 'mSpInterest'", Spinner.class);
    target.mSpLooking = Utils.findRequiredViewAsType(source, R.id.sp_looking, "field 'mSpLooking'", Spinner.class);
    target.mSpEyeColor = Utils.findRequiredViewAsType(source, R.id.sp_eye_color, "field 'mSpEyeColor'", Spinner.class);
    target.mSpHairColor = Utils.findRequiredViewAsType(source, R.id.sp_hair_color, "field 'mSpHairColor'", Spinner.class);
    target.mSpHeight = Utils.findRequiredViewAsType(source, R.id.sp_height, "field 'mSpHeight'", Spinner.class);
    target.mSpRelationship = Utils.findRequiredViewAsType(source, R.id.sp_relationship, "field 'mSpRelationship'", Spinner.class);
    target.mSpEducation = Utils.findRequiredViewAsType(source, R.id.sp_education, "field 'mSpEducation'", Spinner.class);
    target.mEtFavoriteMusic = Utils.findRequiredViewAsType(source, R.id.et_favorite_music, "field 'mEtFavoriteMusic'", EditText.class);
    target.mEtFavoriteTvShow = Utils.findRequiredViewAsType(source, R.id.et_favorite_tv_show, "field 'mEtFavoriteTvShow'", EditText.class);
    target.mEtFavoriteMovie = Utils.findRequiredViewAsType(source, R.id.et_favorite_movie, "field 'mEtFavoriteMovie'", EditText.class);
    target.mEtFavoriteBook = Utils.findRequiredViewAsType(source, R.id.et_favorite_book, "field 'mEtFavoriteBook'", EditText.class);
    target.mEtUpdateStatus = Utils.findRequiredViewAsType(source, R.id.et_update_status, "field 'mEtUpdateStatus'", EditText.class);
    target.mTvGender = Utils.findRequiredViewAsType(source, R.id.tv_gender, "field 'mTvGender'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copies the target to a local and clears the shared field before touching the views, so a
    // second unbind call fails fast instead of nulling fields again.
    EditProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the fragment stop referencing its old views, for example
    // after its view hierarchy is destroyed while the fragment object itself lives on.
    target.mTvStatusHeader = null;
    target.mEtNamesurname = null;
    target.mSpGender = null;
    target.mSpAge = null;
    target.mSpInterest = null;
    target.mSpLooking = null;
    target.mSpEyeColor = null;
    target.mSpHairColor = null;
    target.mSpHeight = null;
    target.mSpRelationship = null;
    target.mSpEducation = null;
    target.mEtFavoriteMusic = null;
    target.mEtFavoriteTvShow = null;
    target.mEtFavoriteMovie = null;
    target.mEtFavoriteBook = null;
    target.mEtUpdateStatus = null;
    target.mTvGender = null;
  }
}
