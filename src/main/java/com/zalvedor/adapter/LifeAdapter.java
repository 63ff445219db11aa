/*
 * Shows string-keyed maps in life_item rows. Each row holds a project, an amount, a description
 * and an end time, read from the map by fixed keys. getView reuses the holder kept in a recycled
 * row's tag.
 */
package com.zalvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvedor.activity.R;

import java.util.HashMap;
import java.util.List;

public class LifeAdapter extends BaseAdapter {
	private LayoutInflater listContainer; 
	private Context context;
	/**
	 * Each map must hold String values under ProgectName, ProgectAmount, ProgectDescript and
	 * EndTime; a value of any other type fails the cast in getView.
	 */
	private List<HashMap<String, Object>> data = null;
	public LifeAdapter(Context context,List<HashMap<String, Object>> data){
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.data = data;
		
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position, so items cannot be fetched through the adapter and must
		// be read from the list itself.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		//自定义视图
		if(convertView == null){
			convertView = listContainer.inflate(R.layout.life_item, null);
			holder = new ViewHolder();
			// The tag is set before the lookups; this works because the same holder object is
			// filled in on the next lines.
			convertView.setTag(holder);
			holder.project = (TextView) convertView.findViewById(R.id.user_project);
			holder.money = (TextView) convertView.findViewById(R.id.user_money);
			holder.explain = (TextView) convertView.findViewById(R.id.user_explain);
			holder.time = (TextView) convertView.findViewById(R.id.user_time);
		}else{
			//这里已经被解析过了，取出保存在tag中的holder便可以用来
			holder = (ViewHolder) convertView.getTag();
		}
		// Each getter re-reads the map for the position; a missing key yields null, which setText
		// shows as empty.
		holder.project.setText((String)data.get(position).get("ProgectName"));
		holder.money.setText((String)data.get(position).get("ProgectAmount"));
		holder.explain.setText((String)data.get(position).get("ProgectDescript"));
		holder.time.setText((String)data.get(position).get("EndTime"));
		
		return convertView;
	}
	//将控件都做成类似于引用，以便记录下来。
	public class ViewHolder {
		public TextView project;
		public TextView money;
		public TextView explain;
		public TextView time;
	}


}
