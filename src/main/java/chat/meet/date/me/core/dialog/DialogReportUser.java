/*
 * Lists report reasons in a RecyclerView and tells a listener which one the user chose. Each row
 * shows a reason's image and text; tapping it reports the reason id with true. The negative button
 * instead reports a null id with false, and both paths close the dialog. The list is passed to the
 * constructor rather than stored in arguments, and setRetainInstance keeps the same instance, and
 * so the same list, across configuration changes. The listener comes from the attached activity or
 * from setListener and is cleared on detach.
 */
package chat.meet.date.me.core.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.pojos.NdReportItem;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import pelmelin.core.app.VLCoreDialogFragment;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.view.NetworkImageView;

public class DialogReportUser extends VLCoreDialogFragment {

    private Unbinder unbinder;

    private OnReportUserInteraction mListener;

    /**
     * Null when the no-argument constructor created the dialog; the adapter then shows no rows.
     */
    private final List<NdReportItem> reportOptions;
    private NdUserReportItemAdapter adapter;
    private RecyclerView userReportOptions;

    public DialogReportUser(List<NdReportItem> reportOptions) {
        this.reportOptions = reportOptions;
    }

    public static DialogReportUser newInstance(List<NdReportItem> reportOptions) {
        return new DialogReportUser(reportOptions);
    }

    public DialogReportUser() {
        reportOptions = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a retained instance, onCreate runs once per instance, so the adapter built here is
        // reused by each new view.
        setRetainInstance(true);
        adapter = new NdUserReportItemAdapter(this.reportOptions);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View popupView = inflater.inflate(R.layout.dialog_report_user, container, false);
        this.userReportOptions = popupView.findViewById(R.id.rv_report_options);
        this.userReportOptions.setAdapter(adapter);
        this.userReportOptions.setLayoutManager(new LinearLayoutManager(getContext()));
        // This binding only wires the negative button's click; the recycler view is looked up by
        // hand above.
        unbinder = ButterKnife.bind(this, popupView);
        return popupView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // When the activity implements the interface, it replaces any listener set before
            // attach. If it does not, the ClassCastException is thrown before assignment, so an
            // earlier listener stays.
            mListener = (OnReportUserInteraction) activity;
        } catch (ClassCastException ignored) {
        }
    }

    public void setListener(OnReportUserInteraction listener) {
        mListener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.tv_negative_button)
    public void negativeButtonSelected() {
        if (mListener != null) {
            // The tag identifies this dialog for a shared listener; a null id with false means
            // nothing was reported.
            mListener.onReportUserResult(getTag(), null, false);
        }
        dismiss();
    }


    public interface OnReportUserInteraction {
        void onReportUserResult(String tag, String reportId, boolean flag);
    }

    private class NdUserReportItemAdapter extends RecyclerView.Adapter<NdUserReportItemAdapter.NdUserReportItemViewHolder> {

        private List<NdReportItem> reportOptions;

        NdUserReportItemAdapter(List<NdReportItem> options) {
            this.reportOptions = options;
            // Substitutes an empty list so getItemCount and binding work when no options were
            // given.
            if (this.reportOptions == null) {
                this.reportOptions = new ArrayList<>();
            }
        }

        @Override
        public NdUserReportItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View ndView = LayoutInflater.from(getContext()).inflate(R.layout.nd_item_user_report_option, parent, false);
            return new NdUserReportItemViewHolder(ndView);
        }

        @Override
        public void onBindViewHolder(NdUserReportItemViewHolder holder, int position) {
            NdReportItem option = this.reportOptions.get(position);
            holder.reportImage.setImageUrl(option.getImage(), DateMeApplication.getInstance().getImageLoader());
            holder.reportText.setText(option.getText());
            // mListener is read when the row is tapped, not when it is bound, so a listener set
            // later still receives the result.
            holder.itemView.setOnClickListener(v -> {
                final String id = option.getId();
                if (mListener != null) {
                    // The chosen option's id with true tells the listener a report reason was
                    // picked.
                    mListener.onReportUserResult(getTag(), id, true);
                }
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            try {
                // Any exception from size is recorded in Crashlytics, shown as an error toast and
                // closes the dialog, with zero rows reported.
                return this.reportOptions.size();
            }
            catch (Exception ex){
                FirebaseCrashlytics.getInstance().recordException(ex);
                ContextUtils.showToast(getContext(), getResources().getString(R.string.error));
                dismiss();
                return 0;
            }
        }

        private class NdUserReportItemViewHolder extends RecyclerView.ViewHolder {
            NetworkImageView reportImage;
            TextView reportText;

            public NdUserReportItemViewHolder(View itemView) {
                super(itemView);
                // Row views are looked up once per holder and reused on every later bind.
                this.reportImage = itemView.findViewById(R.id.niv_report_image);
                this.reportText = itemView.findViewById(R.id.tv_report_text);
            }
        }
    }
}
