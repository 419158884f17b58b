/*
 * A switch preference row that reads optional header and sub-text strings from the NdPreference
 * styleable and, on each bind, shows them in the item layout's left text views beside a switch
 * widget that is always made visible.
 */
package chat.meet.date.me.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import chat.meet.date.me.R;

public class NdSwitchPreference extends SwitchPreferenceCompat {

    protected String  header;
    protected String  subText;
    private SwitchCompat rightSwitchView;
    
    /**
     * This constructor reads no styled attributes, so header and subText stay null and the bind
     * step shows no custom texts for rows built through it.
     */
    public NdSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NdSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Both strings come back null when the attribute is absent; the typed array is recycled
        // right after reading because it is a pooled resource.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NdPreference);
        
        header = a.getString(R.styleable.NdPreference_nd_header);
        subText = a.getString(R.styleable.NdPreference_nd_sub_text);
        
        a.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        // The bound layout must contain views with these ids; when a string is null its text view
        // keeps whatever visibility and text the layout gave it.
        rightSwitchView = (SwitchCompat) view.itemView.findViewById(R.id.switchWidget);
        rightSwitchView.setVisibility(View.VISIBLE);
        if (header != null) {
            TextView leftTextView = (TextView)view.itemView.findViewById(R.id.tv_generic_list_item_left_text);
            leftTextView.setVisibility(View.VISIBLE);
            leftTextView.setText(header);
        }
        if (subText != null) {
            TextView leftSubTextView = (TextView)view.itemView.findViewById(R.id.tv_generic_list_item_left_subtext);
            leftSubTextView.setVisibility(View.VISIBLE);
            leftSubTextView.setText(subText);
        }
    }

}
