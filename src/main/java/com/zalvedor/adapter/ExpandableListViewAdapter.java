/*
 * Feeds a two-level list. Each group is a string key, and its children are the User list stored
 * under that exact key in the child map. A group string carries a title and an unread count
 * separated by a comma. getGroupView splits that string for display and hides the badge when the
 * count is "0". Child rows show the user's name, type and unread count, with the same hiding rule.
 * The adapter also holds the ExpandableListView so that expanding one group collapses the group
 * expanded before it, which is tracked in last.
 */
package com.zalvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalvedor.activity.R;
import com.zalvedor.bean.User;

import java.util.HashMap;
import java.util.List;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
	private List<String> group;
	/**
	 * Keyed by the full group string, count included, so a key must match its group entry exactly
	 * or that group reports zero children.
	 */
	private HashMap<String, List<User>> child;
	private LayoutInflater inflater;
	private ExpandableListView listView;
	/**
	 * Starts at 0, so the first expansion of any other group also calls collapseGroup(0).
	 */
	private int last;// 代表上一个group的position

	public ExpandableListViewAdapter(Context context, List<String> group, HashMap<String, List<User>> child,
			ExpandableListView listView) {
		super();
		this.group = group;
		this.child = child;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps both collections and asks the list to rebuild. The map passed in must be keyed by the
	 * new group strings.
	 */
	public void setOnDataChanged(List<String> group, HashMap<String, List<User>> child) {
		this.group = group;
		this.child = child;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<User> tempList = child.get(group.get(groupPosition));
		// A group with no entry in the map counts as empty instead of failing.
		return tempList != null ? tempList.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this assumes the group has a map entry.
		return child.get(group.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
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

	// 决定GroupView绑定视图，组名格式为"名称,未读数"
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String groupName=group.get(groupPosition);
		// For "Math,3" the count is "3" and the title is "Math". The count is taken after the last
		// comma and the title before the first, so "A,B,2" gives the title "A" and the count "2".
		String count=groupName.substring(groupName.lastIndexOf(",")+1);
		String[] parts =  groupName.split(",");
		String title =parts[0];
		View view;
		TextView name;
		TextView unread;
		if (convertView == null) {
			view = inflater.inflate(R.layout.group_item, null);
			name = (TextView) view.findViewById(R.id.group_number);
			unread = (TextView) view.findViewById(R.id.unread);
			// Each view is stored under its own id key rather than in a holder object; getTag with
			// the same id reads it back for recycled rows.
			view.setTag(R.id.group_number, name);
			view.setTag(R.id.unread, unread);
		} else {
			view = convertView;
			name = (TextView) view.getTag(R.id.group_number);
			unread = (TextView) view.getTag(R.id.unread);
		}
		name.setText(title);
		if(count.equals("0"))
		{
			unread.setVisibility(View.GONE);
		}
		else
		{
			unread.setVisibility(View.VISIBLE);
			unread.setText(count);
			
		}
		return view;
	}

	 //决定ChildView绑定视图
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		User user= child.get(group.get(groupPosition)).get(childPosition);

		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			view = inflater.inflate(R.layout.child_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.child_name);
			viewHolder.type = (TextView) view.findViewById(R.id.type);
			viewHolder.child_unread=(TextView) view.findViewById(R.id.child_unread);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.name.setText(user.getName() + "孩子");
		viewHolder.type.setText(user.getType());
		// getiCount is compared as text, so only "0" hides the badge; a value such as "00" is
		// still shown.
		if (user.getiCount().equals("0")) {
			// 没有未读消息时隐藏未读数
			viewHolder.child_unread.setVisibility(View.GONE);
		} else {
			viewHolder.child_unread.setVisibility(View.VISIBLE);
			viewHolder.child_unread.setText(user.getiCount());
		}
		
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	// 实现当一个Group被展开时，其他的Group自动合起来
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		// Re-expanding the same group skips the collapse. Otherwise the previously expanded group
		// is closed, so one group stays open at a time.
		if (groupPosition != last) {
			listView.collapseGroup(last);
		}
		last = groupPosition;
	}

	private class ViewHolder {
		TextView name;
		TextView type;
		TextView child_unread;
	}
}
