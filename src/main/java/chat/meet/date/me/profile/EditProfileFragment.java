/*
 * Edits the signed-in user's personal profile on a working copy, mPersonalInfo, cloned from the
 * profile warehouse's user. onViewCreated copies the fields into the widgets and then attaches
 * listeners that set mEdited. Birth date and gender are chosen through dialogs that write straight
 * into the copy. The send menu item calls sendServer, which copies the remaining widget values
 * into the copy and passes it to the warehouse's editUser. The warehouse's onProfileEdited
 * callback stores the new name in the session and hands off to the hosting ProfileEditListener, or
 * closes the activity if there is none.
 */
package chat.meet.date.me.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeWarehouseFragment;
import chat.meet.date.me.core.dialog.DatePickerFragment;
import chat.meet.date.me.core.dialog.GenderSelectorDialog;
import chat.meet.date.me.pojos.PersonalInfo;
import chat.meet.date.me.pojos.UserProfile;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.util.DateUtils;
import pelmelin.core.warehouse.ProfileWarehouse;
import pelmelin.core.warehouse.ProfileWarehouseListener;
import pelmelin.core.warehouse.base.Warehouse;

public class EditProfileFragment extends DateMeWarehouseFragment implements
    ProfileWarehouseListener {

  private static final String TAG = "EditProfileFragment";

  /**
   * Bound in onCreateView and cleared by unbinder in onDestroyView, so these fields may only be
   * used while the view exists.
   */
  @BindView(R.id.tv_gender) TextView mTvGender;
  @BindView(R.id.tv_status_header) TextView mTvStatusHeader;
  @BindView(R.id.et_update_status) EditText mEtUpdateStatus;
  @BindView(R.id.et_namesurname) EditText mEtNamesurname;
  @BindView(R.id.sp_age) Spinner mSpAge;
  @BindView(R.id.sp_gender) Spinner mSpGender;
  @BindView(R.id.sp_interest) Spinner mSpInterest;
  @BindView(R.id.sp_looking) Spinner mSpLooking;
  @BindView(R.id.sp_relationship) Spinner mSpRelationship;
  @BindView(R.id.sp_education) Spinner mSpEducation;
  @BindView(R.id.sp_eye_color) Spinner mSpEyeColor;
  @BindView(R.id.sp_hair_color) Spinner mSpHairColor;
  @BindView(R.id.sp_height) Spinner mSpHeight;
  @BindView(R.id.et_favorite_music) EditText mEtFavoriteMusic;
  @BindView(R.id.et_favorite_tv_show) EditText mEtFavoriteTvShow;
  @BindView(R.id.et_favorite_movie) EditText mEtFavoriteMovie;
  @BindView(R.id.et_favorite_book) EditText mEtFavoriteBook;

  private Unbinder unbinder;

  /**
   * Edits go to this clone, not to the object the warehouse returns, until sendServer hands it
   * over through editUser.
   */
  private PersonalInfo mPersonalInfo;
  private ProfileWarehouse<UserProfile> mWarehouse;
  /**
   * Null until the options menu is created.
   */
  private MenuItem mSendMenuItem;
  /**
   * Only profileEdited sets this to true. While it is false, sendServer sends nothing.
   */
  private boolean mEdited;

  private ProfileEditListener mListener;

  /**
   * Hold the date exactly 18 years before now, with the month zero-based as in Calendar.MONTH.
   * setMinRequirementsForAge refills them before each check.
   */
  private int yearMin;
  private int monthMin;
  private int dayMin;

  public static EditProfileFragment newInstance() {
    return new EditProfileFragment();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mEdited = false;

    // When the warehouse has no user yet, an empty PersonalInfo is used so that view setup still
    // has an object to read while the activity finishes.
    if(getWarehouse().isInitialized()) {
      mPersonalInfo = getWarehouse().getUser().getPersonalInfo().clone();
    } else {
      mPersonalInfo = new PersonalInfo();
      if(getActivity() != null) {
        getActivity().finish();
      }
    }

    setHasOptionsMenu(true);
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // Null when the host does not implement the interface. onProfileEdited then finishes the
    // activity instead.
    mListener = context instanceof ProfileEditListener ? (ProfileEditListener) context : null;
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    super.onCreateOptionsMenu(menu, menuInflater);
    menuInflater.inflate(R.menu.menu_edit_profile, menu);
    mSendMenuItem = menu.findItem(R.id.send_server);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      case android.R.id.home:
        getActivity().finish();
        return true;
      case R.id.send_server:
        sendServer();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

    unbinder = ButterKnife.bind(this, view);

    // The spinner only displays the date; its touch listener returns true for every event, so the
    // dropdown never opens and a date picker is shown on ACTION_UP. PersonalInfo keeps months
    // 1-based and the picker uses 0-based months, so a stored month of 3 is passed as 2.
    mSpAge.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent motionEvent) {
        if(MotionEvent.ACTION_UP == motionEvent.getAction()) {
          DatePickerFragment newFragment = DatePickerFragment.newInstance(
              mPersonalInfo.getBirthYear(),
              mPersonalInfo.getBirthMonth() - 1,
              mPersonalInfo.getBirthDay());

          newFragment.setListener(new DatePickerFragment.VLDateSetListener() {
            @Override public void onDateSet(int year, int month, int dayOfMonth) {
              // A failed check leaves mPersonalInfo and the displayed text unchanged and only
              // shows a toast.
              if(EditProfileFragment.this.isBirthDateValid(year, month, dayOfMonth)) {
                mPersonalInfo.setBirthYear(year);
                // Converts the picker's 0-based month back to the 1-based value stored in
                // PersonalInfo, so a picked month of 2 is stored as 3.
                mPersonalInfo.setBirthMonth(month + 1);
                mPersonalInfo.setBirthDay(dayOfMonth);

                setAgeSpinnerText(DateUtils.toString(year, month, dayOfMonth));
                EditProfileFragment.this.profileEdited();
              } else {
                ContextUtils.showToast(getContext(), R.string.you_dont_meet_the_meetme_age_requirement);
              }
            }
          });

          newFragment.show(getChildFragmentManager(), "datePicker");
        }
        return true;
      }
    });

    // Gender is chosen the same way: touches are consumed and a selector dialog opens on ACTION_UP
    // with the current value.
    mSpGender.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        if(MotionEvent.ACTION_UP == event.getAction()) {
          GenderSelectorDialog genderSelectorDialog = GenderSelectorDialog.newInstance(
              mPersonalInfo.getGender());

          genderSelectorDialog.setListener(new GenderSelectorDialog.GenderSelectorDialogListener() {
            @Override public void onGenderSelected(int gender) {
              mPersonalInfo.setGender(gender);
              // A gender of 0 is shown as male and any other value as female.
              setGenderSpinnerText(
                  getString(mPersonalInfo.getGender() == 0 ? R.string.male : R.string.female), true);
              EditProfileFragment.this.profileEdited();
            }
          });

          genderSelectorDialog.showDialog(getActivity());
        }

        return true;
      }
    });

    // Each of these spinners keeps its stored field as a plain position: onViewCreated selects the
    // position equal to the stored int, and sendServer reads getSelectedItemPosition back. The
    // order of each string array must therefore match the stored codes.
    ArrayAdapter<CharSequence> adapterInterest = new ArrayAdapter<CharSequence>(getActivity(),
        R.layout.item_spinner_textview,
        getResources().getStringArray(R.array.interested_in_array));
    adapterInterest.setDropDownViewResource(R.layout.spinner_dropdown_item);
    mSpInterest.setAdapter(adapterInterest);

    ArrayAdapter<CharSequence> adapterLooking = new ArrayAdapter<CharSequence>(getActivity(),
        R.layout.item_spinner_textview,
        getResources().getStringArray(R.array.looking_for_array));
    adapterLooking.setDropDownViewResource(R.layout.spinner_dropdown_item);
    mSpLooking.setAdapter(adapterLooking);

    ArrayAdapter<CharSequence> adapterEyeColor = new ArrayAdapter<CharSequence>(getActivity(),
        R.layout.item_spinner_textview,
        getResources().getStringArray(R.array.eye_color_array));
    adapterEyeColor.setDropDownViewResource(R.layout.spinner_dropdown_item);
    mSpEyeColor.setAdapter(adapterEyeColor);

    ArrayAdapter<CharSequence> adapterHairColor = new ArrayAdapter<CharSequence>(getActivity(),
        R.layout.item_spinner_textview,
        getResources().getStringArray(R.array.hair_color_array));
    adapterHairColor.setDropDownViewResource(R.layout.spinner_dropdown_item);
    mSpHairColor.setAdapter(adapterHairColor);

    ArrayAdapter<CharSequence> adapterHeight = new ArrayAdapter<CharSequence>(getActivity(),
        R.layout.item_spinner_textview,
        getResources().getStringArray(R.array.height_array));
    adapterHeight.setDropDownViewResource(R.layout.spinner_dropdown_item);
    mSpHeight.setAdapter(adapterHeight);

    ArrayAdapter<CharSequence> adapterRelationship = new ArrayAdapter<CharSequence>(getActivity(),
        R.layout.item_spinner_textview,
        getResources().getStringArray(R.array.relationship_array));
    adapterRelationship.setDropDownViewResource(R.layout.spinner_dropdown_item);
    mSpRelationship.setAdapter(adapterRelationship);

    ArrayAdapter<CharSequence> adapterEducation = new ArrayAdapter<CharSequence>(getActivity(),
        R.layout.item_spinner_textview,
        getResources().getStringArray(R.array.education_array));
    adapterEducation.setDropDownViewResource(R.layout.spinner_dropdown_item);
    mSpEducation.setAdapter(adapterEducation);

    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Gives the header the initial focus instead of the first edit field.
    mTvStatusHeader.requestFocus();

    mEtUpdateStatus.setText(mPersonalInfo.getStatus());
    mEtNamesurname.setText(mPersonalInfo.getNameSurname());

    setAgeSpinnerText(
        DateUtils.toString(mPersonalInfo.getBirthYear(), mPersonalInfo.getBirthMonth() - 1,
            mPersonalInfo.getBirthDay()));

    // The gender spinner is disabled and drawn with the disabled layout when the profile does not
    // allow a gender change.
    mSpGender.setEnabled(mPersonalInfo.canChangeGender());
    setGenderSpinnerText(
        getString(mPersonalInfo.getGender() == 0 ? R.string.male : R.string.female),
        mPersonalInfo.canChangeGender());
    // The gender spinner's adapter holds only the label, so position 0 is its only item.
    mSpGender.setSelection(0, false);
    mSpInterest.setSelection(mPersonalInfo.getInterestedIn(), false);
    mSpLooking.setSelection(mPersonalInfo.getLookingFor(), false);
    mSpEyeColor.setSelection(mPersonalInfo.getEyeColor(), false);
    mSpHairColor.setSelection(mPersonalInfo.getHairColor(), false);
    mSpHeight.setSelection(mPersonalInfo.getHeight(), false);
    mSpRelationship.setSelection(mPersonalInfo.getRelationship(), false);
    mSpEducation.setSelection(mPersonalInfo.getEducation(), false);
    mEtFavoriteBook.setText(mPersonalInfo.getFavouriteBooks());
    mEtFavoriteMovie.setText(mPersonalInfo.getFavouriteMovies());
    mEtFavoriteTvShow.setText(mPersonalInfo.getFavouriteTVShows());
    mEtFavoriteMusic.setText(mPersonalInfo.getFavouriteMusic());

    // Add listeners
    TextWatcher textWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        profileEdited();
      }

      @Override public void afterTextChanged(Editable editable) {

      }
    };

    AdapterView.OnItemSelectedListener itemSelectedListener =
        new AdapterView.OnItemSelectedListener() {
          @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            profileEdited();
          }

          @Override public void onNothingSelected(AdapterView<?> adapterView) {

          }
        };

    mEtUpdateStatus.addTextChangedListener(textWatcher);
    mEtNamesurname.addTextChangedListener(textWatcher);
    mSpInterest.setOnItemSelectedListener(itemSelectedListener);
    // Selecting the single gender item sets the flag through this listener, in addition to the
    // dialog callback.
    mSpGender.setOnItemSelectedListener(itemSelectedListener);
    mSpLooking.setOnItemSelectedListener(itemSelectedListener);
    mSpEyeColor.setOnItemSelectedListener(itemSelectedListener);
    mSpHairColor.setOnItemSelectedListener(itemSelectedListener);
    mSpHeight.setOnItemSelectedListener(itemSelectedListener);
    mSpRelationship.setOnItemSelectedListener(itemSelectedListener);
    mSpEducation.setOnItemSelectedListener(itemSelectedListener);

    mEtFavoriteMusic.addTextChangedListener(textWatcher);
    mEtFavoriteTvShow.addTextChangedListener(textWatcher);
    mEtFavoriteMovie.addTextChangedListener(textWatcher);
    mEtFavoriteBook.addTextChangedListener(textWatcher);
  }

  /**
   * Accepts a birth date on or before the date 18 years ago, comparing year first, then month,
   * then day. Both months are 0-based. With a minimum of year Y, month 5, day 10: year Y-1 passes,
   * and Y/5/10 passes, but Y/5/11 fails. Y/6/1 matches neither month branch and reaches the final
   * false.
   */
  private boolean isBirthDateValid(int year, int month, int day) {
    setMinRequirementsForAge();

    if(year > yearMin) {
      return false;
    } else if (year < yearMin) {
      return true;
    } else {
      if(month < monthMin) {
        return true;
      } else if(month == monthMin) {
        if(day <= dayMin) {
          return true;
        } else {
          return false;
        }
      }
    }

    return false;
  }

  private void setMinRequirementsForAge() {
    GregorianCalendar calendar = new GregorianCalendar();
    // A new GregorianCalendar starts at the current time in the default zone, and only the year is
    // moved back.
    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 18);

    yearMin = calendar.get(Calendar.YEAR);
    monthMin = calendar.get(Calendar.MONTH);
    dayMin = calendar.get(Calendar.DAY_OF_MONTH);
  }

  @Override public boolean needShadow() {
    return true;
  }

  /**
   * Gender and birth date are not read here because their dialogs already wrote them into
   * mPersonalInfo. The spinners and text fields are copied only when something has been edited.
   */
  private void sendServer() {
    if(mEdited) {
      mPersonalInfo.setNameSurname(mEtNamesurname.getText().toString());
      mPersonalInfo.setLookingFor(mSpLooking.getSelectedItemPosition());
      mPersonalInfo.setInterestedIn(mSpInterest.getSelectedItemPosition());
      mPersonalInfo.setRelationship(mSpRelationship.getSelectedItemPosition());
      mPersonalInfo.setEducation(mSpEducation.getSelectedItemPosition());
      mPersonalInfo.setHeight(mSpHeight.getSelectedItemPosition());
      mPersonalInfo.setEyeColor(mSpEyeColor.getSelectedItemPosition());
      mPersonalInfo.setHairColor(mSpHairColor.getSelectedItemPosition());
      mPersonalInfo.setFavouriteMusic(mEtFavoriteMusic.getText().toString());
      mPersonalInfo.setFavouriteTVShows(mEtFavoriteTvShow.getText().toString());
      mPersonalInfo.setFavouriteMovies(mEtFavoriteMovie.getText().toString());
      mPersonalInfo.setFavouriteBooks(mEtFavoriteBook.getText().toString());
      mPersonalInfo.setStatus(mEtUpdateStatus.getText().toString());

      getWarehouse().editUser(mPersonalInfo);
    }
  }

  /**
   * Swaps the send icon to show that there are unsent changes. The exception is swallowed for the
   * case where the menu, and so mSendMenuItem, does not exist yet.
   */
  private void profileEdited() {
    mEdited = true;
    try {
      mSendMenuItem.setIcon(R.drawable.edit_check);
    } catch (Exception exp) {
      // no op
    }
  }

  /**
   * The age spinner always holds a single entry, the formatted birth date, and is rebuilt with a
   * new adapter each time the date changes.
   */
  private void setAgeSpinnerText(String text) {
    ArrayAdapter<CharSequence> adapterAge = new ArrayAdapter<CharSequence>(getActivity(),
        R.layout.item_spinner_textview, new CharSequence[] { text });
    mSpAge.setAdapter(adapterAge);
  }

  /**
   * The disabled layout and text colour are applied only when the gender cannot be changed. The
   * enabled path leaves mTvGender's colour unchanged.
   */
  private void setGenderSpinnerText(String text, boolean enabled) {
    int layoutResId = enabled ? R.layout.item_spinner_textview
        : R.layout.item_spinner_textview_disabled;

    ArrayAdapter<CharSequence> adapterGender = new ArrayAdapter<CharSequence>(getActivity(),
        layoutResId, new CharSequence[] { text });
    mSpGender.setAdapter(adapterGender);

    if (!enabled) {
      mTvGender.setTextColor(getResources().getColor(R.color.item_spinner_text_view_disabled));
    }
  }

  /**
   * Fetched from the application's factory on first use and cached. onCreate calls this before the
   * view exists.
   */
  @Override public ProfileWarehouse<UserProfile> getWarehouse() {
    if(mWarehouse == null) {
      mWarehouse = DateMeApplication.getInstance().getProfileWarehouseFactory().getInstance();
    }

    return mWarehouse;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // After this call the bound view fields are null, so callbacks that arrive later must not use
    // them.
    unbinder.unbind();
  }

  /**
   * Called through ProfileWarehouseListener. The session name is updated before the host is
   * notified, because EditProfileActivity builds its Smart Lock credential from the session
   * preferences.
   */
  @Override public void onProfileEdited() {
    VLCoreApplication.getInstance().getSessionSharedPreferencesManager()
        .setNameSurname(mPersonalInfo.getNameSurname());

    if(mListener != null) {
      mListener.onProfileEdited();
    } else if (getActivity() != null) {
      getActivity().finish();
    }
  }

  @Override public void onDataRefreshed(Warehouse warehouse) {
    // Replaces the working copy with a fresh clone from the warehouse. Birth date or gender picked
    // but not yet sent are lost, while the widgets keep what they show.
    mPersonalInfo = getWarehouse().getUser().getPersonalInfo().clone();
  }

  /**
   * The remaining warehouse callbacks do nothing on this screen.
   */
  @Override public void onProfileError() {

  }

  @Override public void onJsonDialogExist(JSONObject info) {

  }

  @Override public void onFriendshipStatusChanged(String status) {

  }

  @Override public void onFriendshipStatusError() {

  }

  @Override public void onFriendshipStatusPrivacyError(String status) {

  }

  @Override public void onBlockStatusChanged() {

  }

  @Override public void onLikeStatusChanged() {

  }

  /**
   * Implemented by EditProfileActivity. Called once the warehouse reports that the edit was saved.
   */
  public interface ProfileEditListener {
    void onProfileEdited();
  }
}
