/*
 * Backs an ExpandableListView from three collections supplied by the caller. groupTitles sets the
 * group order and is the key into childValues, and groupValues gives the second line of each group
 * row. The constructor stores references rather than copies, so later changes to those collections
 * show up in the rows that are drawn next. Group rows use the platform's two-line layout and child
 * rows its one-line layout.
 */
package app.com.sml_etopup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The dashboard summary: each group shows its title with its header value, and expands to its
 * child values. groupValues is parallel to groupTitles.
 */
public class SummaryExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groupTitles;
    private Map<String, List<String>> childValues;
    private List<String> groupValues;

    public SummaryExpandableAdapter(Context context, List<String> groupTitles,
                                    Map<String, List<String>> childValues, List<String> groupValues) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.childValues = childValues;
        this.groupValues = groupValues;
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every title must be a key in childValues; a missing key returns null, and size() then
        // throws. Two groups with the same title share one child list.
        return childValues.get(groupTitles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childValues.get(groupTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are simply positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is reused, and both texts are set on every call, so a reused row
            // never shows the previous group's values.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(groupTitles.get(groupPosition));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(groupValues.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false makes child rows unselectable, so tapping them is not reported as a
        // child click.
        return false;
    }
}
