/*
 * Binds the team list row's mSelf field to the R.id.self view in the row layout and clears it
 * again on unbind, in the ButterKnife binder style.
 */
package chat.meet.date.me.datemeteam;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import chat.meet.date.me.R;
import chat.meet.date.me.main.adapter.UserActionItemView;

public class DateMeTeamActivity$DateMeTeamAdapter$DateMeTeamViewHolder_ViewBinding implements Unbinder {

    private DateMeTeamActivity.DateMeTeamAdapter.DateMeTeamViewHolder target;

    public DateMeTeamActivity$DateMeTeamAdapter$DateMeTeamViewHolder_ViewBinding(
            DateMeTeamActivity.DateMeTeamAdapter.DateMeTeamViewHolder target, View source) {
        this.target = target;

        // ButterKnife's findRequiredViewAsType throws if the id is missing or the view is not a
        // UserActionItemView; the description string is used in that error message.
        target.mSelf = Utils.findRequiredViewAsType(source, R.id.self, "field 'mSelf'", UserActionItemView.class);
    }

    @Override
    public void unbind() {
        DateMeTeamActivity.DateMeTeamAdapter.DateMeTeamViewHolder target = this.target;
        // target is cleared before the field, so a second unbind throws instead of silently doing
        // nothing.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSelf = null;
    }
}
