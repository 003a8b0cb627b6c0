/*
 * Feeds an ExpandableListView with service-centre groups: each group name is a header row, and
 * each child is a map holding address and phone text. Group order comes from groupNames, and each
 * name is looked up in childrenByGroup to find its children, so every listed name needs an entry
 * in the map or the child lookups throw. Views are reused through convertView and inflated only
 * when none is passed in, and both row kinds apply the typeface given to the constructor.
 */
package com.drararel.saravanastores.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararel.saravanastores.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceCenterListAdapter extends BaseExpandableListAdapter {

    /**
     * These fields hold the views of the child row bound most recently; every getChildView call
     * overwrites them, so they mean nothing between calls.
     */
    TextView addressView;

    TextView phoneView;

    Context childContext;
    Typeface typeface;
    private Context context;
    private Context groupContext;
    private Activity activity;
    private List<String> groupNames;
    /**
     * Maps a group name to its child rows; each row map is read through the keys "address" and
     * "phoneNumber".
     */
    private HashMap<String, ArrayList<HashMap<String, String>>> childrenByGroup;

    public ServiceCenterListAdapter(Activity activity, Context context, List<String> groupNames,
                                    HashMap<String, ArrayList<HashMap<String, String>>> childerenByGroup, Typeface typeface) {
        super();
        this.context = context;
        this.activity = activity;
        this.groupNames = groupNames;
        this.childrenByGroup = childerenByGroup;
        this.typeface = typeface;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The group is resolved by name, so two groups with the same name share one child list.
        List<HashMap<String, String>> children = this.childrenByGroup.get(this.groupNames.get(groupPosition));
        return children.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Ids are plain positions, which matches hasStableIds returning false: the same id can
        // name a different row after the data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        HashMap<String, String> childData = (HashMap<String, String>) this.getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the layout params declared on the row's root, so
            // the list's defaults size the row.
            convertView = infalInflater.inflate(R.layout.row_servicecenters_list, null);
        }

        childContext = convertView.getContext();
        groupContext = parent.getContext();
        addressView = (TextView) convertView.findViewById(R.id.addressTextView);
        phoneView = (TextView) convertView.findViewById(R.id.phoneTextView);

        //Typeface
        addressView.setTypeface(typeface);
        phoneView.setTypeface(typeface);
        addressView.setTypeface(typeface);
        phoneView.setTypeface(typeface);

        // A missing key yields null, which the TextView shows as empty text.
        addressView.setText(childData.get("address"));
        phoneView.setText(childData.get("phoneNumber"));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Throws if the group name has no entry in the map, because get then returns null.
        return this.childrenByGroup.get(this.groupNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return this.groupNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String groupText = (String) this.getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.servicecentere_header, null);
        }

        TextView groupBrandHeader = (TextView) convertView.findViewById(R.id.brandtHeaderTextView);
        groupBrandHeader.setTypeface(null, Typeface.BOLD);
        // The second call replaces the first, so the header ends up bold in the given typeface; a
        // null typeface falls back to the default bold font.
        groupBrandHeader.setTypeface(typeface, Typeface.BOLD);
        groupBrandHeader.setText(groupText);

        ImageView indicatorImage = (ImageView) convertView.findViewById(R.id.brandGroupIndicator);
        // The arrow points down while the group is open and up while it is closed.
        indicatorImage.setImageResource(isExpanded ? R.drawable.down_arrow : R.drawable.up_arrow);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        // Child rows are reported as not selectable, so the list does not treat taps on them as
        // child selections.
        return false;
    }

}
