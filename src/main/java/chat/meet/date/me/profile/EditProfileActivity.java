/*
 * Hosts the profile editing screen and, when the fragment reports a finished edit, offers to save
 * the user's login to Google Smart Lock. onProfileEdited builds a Credential from the session
 * preferences and passes it to a SmartLockInterceptor; the interceptor's callbacks then decide
 * when the screen closes. SmartLockEventHelper events come in pairs: beginSaveSystem here is
 * closed by endSaveSystem in onCredentialSaveResult, and beginSaveUser there is closed by
 * endSaveUser on a successful or rejected save. The interceptor relies on the activity forwarding
 * onActivityResult and onStop to it.
 */
package chat.meet.date.me.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeActivity;
import chat.meet.date.me.utils.SmartLockEventHelper;
import chat.meet.date.me.utils.SmartLockManager;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import tr.com.pelmelin.support.helper.smartlock.SmartLockInterceptor;

import pelmelin.core.adconfig.board.StaticAdBoardAddress;
import pelmelin.core.app.ScreenName;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.content.SessionSharedPreferencesManager;

public class EditProfileActivity extends DateMeActivity implements
    EditProfileFragment.ProfileEditListener,
    SmartLockInterceptor.SmartLockCredentialSaveListener,
    SmartLockInterceptor.SmartLockInterceptorInternalListener {

  /**
   * Created in onCreate and used by later lifecycle methods, so none of them may run before
   * onCreate.
   */
  private SmartLockInterceptor mSmartLockInterceptor;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_profile, false);

    // The timeout is 5 * 1000 = 5000 ms, and this activity receives both the save callbacks and
    // the connection failure callbacks.
    mSmartLockInterceptor = new SmartLockInterceptor.Builder(this)
        .setCredentialSaveListener(this)
        .setTimeoutMs(5 * 1000)
        .setSmartLockInternalListener(this)
        .build();

    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(mToolbar);
    setUpToolbarTintManually(getResources().getColor(R.color.color_primary));

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    setTitle(R.string.edit_profile);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarded so the interceptor sees the results of any screens it launched itself.
    mSmartLockInterceptor.onActivityResult(requestCode, resultCode, data);
  }

  @Override protected void onStop() {
    super.onStop();
    mSmartLockInterceptor.onStop();
  }

  @Override public StaticAdBoardAddress getAdBoardAddress() {
    return StaticAdBoardAddress.SCREEN_EDIT_PROFILE;
  }

  @Override public ScreenName getScreenName() {
    return ScreenName.SCREEN_EDIT_PROFILE;
  }

  /**
   * Called through ProfileEditListener by EditProfileFragment after the warehouse confirms the
   * edit. When Smart Lock is disabled, this method does nothing.
   */
  @Override public void onProfileEdited() {
    if(SmartLockManager.isSmartLockEnabled()) {
      SmartLockEventHelper.beginSaveSystem();

      // The fragment writes the new name into these preferences before calling here, so
      // getNameSurname already returns the edited value.
      SessionSharedPreferencesManager sessionSharedPreferencesManager = VLCoreApplication.getInstance().getSessionSharedPreferencesManager();
      mSmartLockInterceptor.saveCredential(new Credential.Builder(sessionSharedPreferencesManager.getUsername())
          .setName(sessionSharedPreferencesManager.getNameSurname())
          .setPassword(sessionSharedPreferencesManager.getPassword())
          .setProfilePictureUri(Uri.parse(sessionSharedPreferencesManager.getProfilePicture()))
          .build());
    }
  }

  /**
   * The screen closes whether or not saving succeeded. Only a successful save closes the user
   * stage of the event tracking.
   */
  @Override public void onCredentialSaved(boolean saved) {
    if(saved) {
      SmartLockEventHelper.endSaveUser();
    }
    finish();
  }

  @Override public void onCredentialSaveFailed() {
    finish();
  }

  /**
   * Rejection still counts as the end of the user stage, so beginSaveUser and endSaveUser stay
   * paired.
   */
  @Override public void onCredentialSaveRejected() {
    SmartLockEventHelper.onUserRejectedSave();
    SmartLockEventHelper.endSaveUser();
    finish();
  }

  /**
   * Unlike the other outcomes, a cancellation does not close the screen.
   */
  @Override public void onCredentialSaveCancelled() {
    SmartLockEventHelper.onUserCancelledSave();
  }

  /**
   * The system stage always ends here. A failed status that carries a resolution starts the user
   * stage, which a later saved or rejected callback closes.
   */
  @Override public void onCredentialSaveResult(Result result) {
    SmartLockEventHelper.endSaveSystem();

    Status status = result.getStatus();
    if(!status.isSuccess()) {
      if(status.hasResolution()) {
        SmartLockEventHelper.beginSaveUser();
      }
    }
  }

  @Override public void onCredentialRequestResult(CredentialRequestResult requestResult) {
    // no op
  }

  @Override public void onCredentialRemoveResult(Status status) {
    // no op
  }

  @Override public void onSmartLockConnectionFailed(ConnectionResult connectionResult) {
    SmartLockEventHelper.onConnectionFailure();
  }

  @Override public void onNonFatalException(Exception e) {
    // no op
  }
}
