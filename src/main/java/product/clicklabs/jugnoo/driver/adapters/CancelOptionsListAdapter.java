/*
 * Adapts the shared Data.cancelOptionsList without copying it, so it always shows the list's
 * current contents. A checked row shows its reason in bold with a check image. Tapping a row makes
 * it the only checked reason and then calls the Callback, whose owner has to refresh the list for
 * the new state to show.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.R;
import product.clicklabs.jugnoo.driver.datastructure.CancelOption;
import product.clicklabs.jugnoo.driver.utils.Fonts;

/**
 * Lists Data.cancelOptionsList; a tap checks that reason alone.
 */
public class CancelOptionsListAdapter extends BaseAdapter {
    public interface Callback {
        void onOptionSelected();
    }

    private final Activity activity;
    private final Callback callback;

    public CancelOptionsListAdapter(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // A null list, before sign-in fills it, counts as empty.
        return Data.cancelOptionsList == null ? 0 : Data.cancelOptionsList.size();
    }

    @Override
    public CancelOption getItem(int position) {
        return Data.cancelOptionsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each bind sets text, typeface, image and listener again, and a
        // reused view never keeps the previous option.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_item_cancel_option, parent, false);
        }
        CancelOption option = getItem(position);
        TextView textView = convertView.findViewById(R.id.textViewCancelOption);
        textView.setText(option.name);
        textView.setTypeface(option.checked ? Fonts.mavenBold : Fonts.mavenRegular);
        ((ImageView) convertView.findViewById(R.id.imageViewCancelOptionCheck))
                .setImageResource(option.checked ? R.drawable.ic_new_radio_cheched : 0);
        convertView.setOnClickListener(v -> {
            for (CancelOption cancelOption : Data.cancelOptionsList) {
                // Compared by identity, so exactly the tapped option becomes checked, even when
                // two reasons share a name.
                cancelOption.checked = cancelOption == option;
            }
            // The adapter does not notify itself of the change; the callback runs after every flag
            // is updated.
            callback.onOptionSelected();
        });
        return convertView;
    }
}
