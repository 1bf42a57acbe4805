// Stand-in for kankan android-wheel's AbstractWheelTextAdapter: makes a WheelView row from an item layout whose text view shows getItemText.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    /** itemTextResource 0 means the item layout itself is the TextView. */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** cachedView, when given, is an earlier row of this adapter to fill again. */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // There is no built-in TextView layout here: kankan's adapter builds a styled TextView
        // when itemResource is TEXT_VIEW_ITEM_RESOURCE (-1), a value this stub would pass straight
        // to inflate.
        View view = cachedView != null ? cachedView : inflater.inflate(itemResourceId, parent, false);
        View text = itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId);
        if (text instanceof TextView) {
            CharSequence value = getItemText(index);
            ((TextView) text).setText(value != null ? value : "");
        }
        return view;
    }
}
