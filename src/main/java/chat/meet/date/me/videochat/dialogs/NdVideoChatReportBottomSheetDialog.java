/*
 * Bottom-sheet dialog for reporting during a video call. It lists report options, each with an
 * image and text, above either a captured bitmap or a default face image. Tapping an option sends
 * its id to the listener when the item is marked for the server, reports a cancel otherwise, and
 * then dismisses the sheet. Cancelling the sheet also reports a cancel. The constructor keeps the
 * list, listener, bitmap and flag in fields, and onCreate builds the adapter from the list before
 * onCreateView attaches it.
 */
package chat.meet.date.me.videochat.dialogs;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import chat.meet.date.me.R;
import chat.meet.date.me.app.DateMeApplication;
import chat.meet.date.me.app.DateMeBottomSheetDialogFragment;
import chat.meet.date.me.pojos.NdReportItem;
import chat.meet.date.me.videochat.NdVideoChatInCallReportClickListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import pelmelin.core.util.ContextUtils;
import pelmelin.core.view.NetworkImageView;

public class NdVideoChatReportBottomSheetDialog extends DateMeBottomSheetDialogFragment {

    private NdVideoChatInCallReportClickListener listener;
    private NdUserReportItemAdapter adapter;
    private Bitmap mReportedImageBitmap;
    private boolean isForAnythingWrong;
    private final List<NdReportItem> reportOptions;

    public NdVideoChatReportBottomSheetDialog(List<NdReportItem> reportOptions,
                                              NdVideoChatInCallReportClickListener listener, Bitmap reportedImageBitmap, boolean isForAnythingWrong) {
        this.reportOptions = reportOptions;
        this.listener = listener;
        this.mReportedImageBitmap = reportedImageBitmap;
        this.isForAnythingWrong = isForAnythingWrong;
    }

    /**
     * Leaves the list, listener and bitmap null. The adapter turns the null list into an empty
     * one, so the sheet then shows no options and the default face.
     */
    public NdVideoChatReportBottomSheetDialog() {
        reportOptions = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so it exists before onCreateView attaches it. The adapter holds the same list
        // instance it was given.
        adapter = new NdUserReportItemAdapter(reportOptions);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_report_video_call, container, false);
        RecyclerView reportOptions = view.findViewById(R.id.rv_report_options);
        reportOptions.setAdapter(adapter);
        reportOptions.setLayoutManager(new LinearLayoutManager(getContext()));
        ImageView topFace = view.findViewById(R.id.iv_top_face);
        // With the flag set, the prompt is replaced by the "what bothered you" string; otherwise
        // the layout's text stays.
        if (isForAnythingWrong) {
            TextView whatBotheredYou = view.findViewById(R.id.tv_what_bothered_you);
            whatBotheredYou.setText(R.string.What_Bothered_You);
        }
        ImageView reportedImage = view.findViewById(R.id.iv_reported_image);
        // A bitmap hides the default face and shows the capture. Without one, the capture view is
        // hidden and the face shown instead.
        if (mReportedImageBitmap != null) {
            topFace.setVisibility(View.GONE);
            reportedImage.setImageBitmap(mReportedImageBitmap);
        } else {
            topFace.setVisibility(View.VISIBLE);
            reportedImage.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A cancel of the sheet, such as Back or a tap outside, is reported the same way as a
        // cancel press.
        if (listener != null) {
            listener.onCancelButtonClicked();
        }
    }

    private class NdUserReportItemAdapter extends RecyclerView.Adapter<NdUserReportItemAdapter.NdUserReportItemViewHolder> {

        private List<NdReportItem> reportOptions;

        NdUserReportItemAdapter(List<NdReportItem> reportOptions) {
            this.reportOptions = reportOptions;
            // A null list becomes an empty one, so get and size in this adapter always work on a
            // list.
            if (this.reportOptions == null) {
                this.reportOptions = new ArrayList<>();
            }
        }

        @NonNull
        @Override
        public NdUserReportItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.nd_item_user_report_option, parent, false);
            return new NdUserReportItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull NdUserReportItemViewHolder holder, int position) {
            NdReportItem item = reportOptions.get(position);
            holder.reportImage.setImageUrl(item.getImage(), DateMeApplication.getInstance().getImageLoader());
            holder.reportText.setText(item.getText());
            // Each tap dismisses the sheet, even when no listener is set. Items not marked for the
            // server report a cancel rather than their id.
            holder.itemView.setOnClickListener(v -> {
                String id = item.getId();
                if (listener != null) {
                    if (item.isReportToServer()) {
                        listener.onVideochatReportResult(id);
                    } else {
                        listener.onCancelButtonClicked();
                    }
                }
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            // If size() throws, the exception is recorded in Crashlytics, an error toast is shown
            // and the sheet closes, with 0 items reported.
            try {
                return reportOptions.size();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                ContextUtils.showToast(getContext(), getResources().getString(R.string.error));
                dismiss();
            }

            return 0;
        }

        private class NdUserReportItemViewHolder extends RecyclerView.ViewHolder {

            NetworkImageView reportImage;
            TextView reportText;

            public NdUserReportItemViewHolder(View view) {
                super(view);
                reportImage = (NetworkImageView) view.findViewById(R.id.niv_report_image);
                reportText = (TextView) view.findViewById(R.id.tv_report_text);
            }
        }
    }
}
