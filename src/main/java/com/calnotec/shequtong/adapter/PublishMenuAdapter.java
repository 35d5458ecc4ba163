/*
 * Feeds a RecyclerView with one row per PublishMenu, each showing an icon resource, a title and a
 * description. onCreateViewHolder inflates the row, and SimpleViewHolder looks up its three views
 * once. onBindViewHolder fills them from the bean at that position and makes a tap show the title
 * in a short toast.
 */
package com.calnotec.shequtong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnotec.shequtong.R;
import com.calnotec.shequtong.bean.PublishMenu;

import java.util.List;

public class PublishMenuAdapter extends
		RecyclerView.Adapter<PublishMenuAdapter.SimpleViewHolder> {

	private Context mContext;
	private List<PublishMenu> mList;

	public PublishMenuAdapter(Context context, List<PublishMenu> mlist) {
		mContext = context;
		this.mList = mlist;
	}

	@Override
	public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing parent with false gives the row the parent's layout params without attaching it,
		// because the RecyclerView adds the row itself.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.adapter_publish_menu, parent, false);
		return new SimpleViewHolder(view);
	}

	@Override
	public void onBindViewHolder(SimpleViewHolder holder, int position) {
		final PublishMenu bean = mList.get(position);

		holder.mIcon.setImageResource(bean.getIcon());
		holder.mTitle.setText(bean.getTitle());
		holder.mDesc.setText(bean.getDesc());
		
		// A new listener is set on every bind so that a recycled row toasts its current bean,
		// which is captured as final above.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(mContext, bean.getTitle(), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	public class SimpleViewHolder extends RecyclerView.ViewHolder {
		public ImageView mIcon;
		public TextView mTitle;
		public TextView mDesc;

		public SimpleViewHolder(View view) {
			super(view);
			mIcon = (ImageView) view.findViewById(R.id.adapter_menu_icon);
			mTitle = (TextView) view.findViewById(R.id.adapter_menu_title);
			mDesc = (TextView) view.findViewById(R.id.adapter_menu_desc);
		}
	}

}
