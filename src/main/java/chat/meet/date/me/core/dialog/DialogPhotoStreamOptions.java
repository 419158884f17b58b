/*
 * Lets the user pick a gender and a search distance for the photo stream, then hands both to a
 * listener when Search is pressed. onCreateView seeds the gender selector and distance slider from
 * the session preferences. It keeps the distance label in step with the slider and converts slider
 * progress back to kilometres for the listener. This dialog only reads those preference keys; the
 * chosen values leave only through the listener.
 */
package chat.meet.date.me.core.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.core.view.GenderSelector;

public class DialogPhotoStreamOptions extends DialogFragment {

    private PhotoStreamOptionsListener mListener;
    /**
     * Slider progress 0 stands for this many kilometres, and every progress value is offset by it.
     */
    private static final int SEEK_BAR_MIN_VALUE = 10;
    private static final int SEEK_BAR_INTERVAL = 990; // 1000km - <SEEK_BAR_MIN_VALUE> km

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_photo_stream_options, container, false);
        int PHOTO_STREAM_TYPE_DEFAULT = -1;
        // -1 is what the gender selector receives when no gender has been saved.
        int gender = DateMeApplication.getInstance().getSessionSharedPreferencesManager().getInt("photo_stream_gender", PHOTO_STREAM_TYPE_DEFAULT);
        int DISTANCE_KM_DEFAULT = 100;
        // 100 km is used when no distance is saved; on the slider that is progress 90.
        int distance = DateMeApplication.getInstance().getSessionSharedPreferencesManager().getInt("photo_stream_distance", DISTANCE_KM_DEFAULT);
        final TextView distanceTV = (TextView) rootView.findViewById(R.id.tv_distance);
        distanceTV.setText(distance + " KM");
        final GenderSelector genderSelector = (GenderSelector) rootView.findViewById(R.id.gender_selector);
        genderSelector.setSelectedGender(gender);
        final SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.sb_distance);
        // A max of 990 gives progress 0 to 990, that is 10 to 1000 km.
        seekBar.setMax(SEEK_BAR_INTERVAL);
        // progress is the distance minus the minimum value
        seekBar.setProgress(distance - SEEK_BAR_MIN_VALUE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label uses the same offset: progress 0 shows 10 KM and progress 990 shows
                // 1000 KM.
                distanceTV.setText((progress + SEEK_BAR_MIN_VALUE) + " KM");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        rootView.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Converts back to kilometres, so progress 90 reports 100. The dialog closes
                    // whether or not a listener was set.
                    mListener.onOptionsSet(genderSelector.getSelectedGender(), seekBar.getProgress() + SEEK_BAR_MIN_VALUE);
                }
                dismiss();
            }
        });
        return rootView;
    }

    public void setListener(PhotoStreamOptionsListener listener) {
        mListener = listener;
    }

    public interface PhotoStreamOptionsListener {
        void onOptionsSet(int gender, int distance);
    }
}
