/*
 * Adapts a list of CategoryItem for a spinner. The inflater comes from the Activity passed in.
 * getDropDownView reuses a passed-in row when there is one. getView inflates a new row on every
 * call. Both put the item's name into txt_name.
 */
package app.com.sml_etopup.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.com.sml_etopup.model.CategoryItem;
import game.com.sml_etopup.R;

import java.util.ArrayList;

/**
 * Both the closed spinner and its drop-down use spin_item, showing each CategoryItem's name.
 */
public class SpinnerAdapter extends ArrayAdapter<CategoryItem> {

    LayoutInflater inflater;

    public SpinnerAdapter(Activity activity, int resource, int textViewResourceId,
                          ArrayList<CategoryItem> objects) {
        super(activity, resource, textViewResourceId, objects);
        // Taken from the Activity, so rows inflate with that Activity's theme.
        inflater = activity.getLayoutInflater();

    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        View vi = cnvtView;
        // A recycled drop-down row is reused as is, and only its text is replaced.
        if (cnvtView == null) {
            vi = inflater.inflate(R.layout.spin_item, prnt, false);
        }

        // Rows are built by this code, not from the resource ids handed to the superclass.
        CategoryItem model = getItem(position);

        TextView txtName = vi.findViewById(R.id.txt_name);

        txtName.setText(model.getName());

        return vi;
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        CategoryItem model = getItem(pos);

        // A new view on every call, whatever cnvtView holds. With a null root, attachToRoot has no
        // effect, and the root's layout params from spin_item are not applied.
        View vi = inflater.inflate(R.layout.spin_item, null, true);

        TextView txtName = vi.findViewById(R.id.txt_name);

        txtName.setText(model.getName());

        return vi;
    }


}
