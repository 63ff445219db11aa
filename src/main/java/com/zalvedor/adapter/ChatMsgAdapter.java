/*
 * Binds chat messages to list rows using one layout that holds two sets of name, content and time
 * views, one for each side of the conversation. getView reads the entity's chat_user_style. The
 * value "Parent" fills and shows ivName, tvContent and tvSendTime and hides the other set. Any
 * other value fills tvName, ivContent and ivSendTime, with the fixed sender label 我, and hides the
 * first set. Every call sets the visibility of all six views, so a recycled row never shows both
 * sides at once. The holder built on first inflation is kept in the row's tag.
 */
package com.zalvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvedor.activity.R;
import com.zalvedor.bean.ChatMsgEntity;

import java.util.List;

/**
 * 
 * ListView的适配器.
 * 
 */
public class ChatMsgAdapter extends BaseAdapter {

	/**
	 * Messages in display order; the position index into this list is also returned as the item
	 * id.
	 */
	private List<ChatMsgEntity> coll;

	private Context context;

	public ChatMsgAdapter(Context context, List<ChatMsgEntity> coll) {
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Created in the constructor from the given context and used to inflate every row.
	 */
	private LayoutInflater mInflater;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMsgEntity entity = coll.get(position);
		String chat_user_style = entity.getChat_user_style();
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Both sides share this single layout; which half is visible is decided below, not by
			// choosing a view type.
			convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.ivName = (TextView) convertView.findViewById(R.id.iv_name);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.ivSendTime = (TextView) convertView.findViewById(R.id.iv_sendtime);
			viewHolder.ivContent = (TextView) convertView.findViewById(R.id.iv_chatcontent);
			// The holder is stored on the row so that recycled rows reuse the six looked-up views.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 设置内容和日期
			if (chat_user_style.equals("Parent")) {
				viewHolder.ivName.setVisibility(View.VISIBLE);
				viewHolder.tvContent.setVisibility(View.VISIBLE);
				viewHolder.tvSendTime.setVisibility(View.VISIBLE);
				
				viewHolder.ivName.setText(entity.getParent_name());
				viewHolder.tvContent.setText(entity.getContent());
				viewHolder.tvSendTime.setText(entity.getTime());
				
				viewHolder.tvName.setVisibility(View.GONE);
				viewHolder.ivContent.setVisibility(View.GONE);
				viewHolder.ivSendTime.setVisibility(View.GONE);
			} else {
				viewHolder.tvName.setVisibility(View.VISIBLE);
				viewHolder.ivContent.setVisibility(View.VISIBLE);
				viewHolder.ivSendTime.setVisibility(View.VISIBLE);
				
				viewHolder.tvName.setText("我");
				viewHolder.ivContent.setText(entity.getContent());
				viewHolder.ivSendTime.setText(entity.getTime());
				
				viewHolder.ivName.setVisibility(View.GONE);
				viewHolder.tvContent.setVisibility(View.GONE);
				viewHolder.tvSendTime.setVisibility(View.GONE);
			}

		return convertView;
	}

	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvContent;
		public TextView ivName;
		public TextView tvName;
		public TextView ivSendTime;
		public TextView ivContent;

	}

	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;// 收到的消息
		int IMVT_TO_MSG = 1;// 自己发送出去的消息
	}
}
