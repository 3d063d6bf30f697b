/*
 * Click callback that passes both the row view and the tapped child view.
 */
package product.clicklabs.jugnoo.driver.adapters;

import android.view.View;

public interface ItemListener {
    void onClickItem(View parentView, View childView);
}
