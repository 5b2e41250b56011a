/*
 * Shows community posts as rows with a nickname, a date, text, a discussion count, a user icon and
 * a VIP badge, and opens InfoCenterActivity for the tapped post. getView inflates a new row on
 * every call instead of reusing convertView, fills the row, and then starts the icon load. The
 * click listener passes the whole post bean as a Serializable extra, together with fixed type
 * strings and the post's list id and title. loadImage needs no url tag check because each icon
 * view belongs to a row built in the same call.
 */
package com.jaltevex.businfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltevex.businfo.domain.InfoTopicBean;
import com.jaltevex.businfo.main.InfoCenterActivity;
import com.jaltevex.businfo.main.R;
import com.jaltevex.businfo.util.AsyncImageLoader;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯中心的商业社区的列表适配器
 * 
 */
public class BusTraderingAdapter extends BaseAdapter {
	private Context context;
	private List<InfoTopicBean> dataList;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader;
	
	public BusTraderingAdapter(Context context, List<InfoTopicBean> dataList){
		this.context = context;
		this.dataList = dataList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        asyncImageLoader = new AsyncImageLoader();
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Read once for the bindings below; the click listener rereads the bean by position when
		// tapped.
		String ListDate = dataList.get(position).getListDate();
		String ListText = dataList.get(position).getListText();
		String NickName = dataList.get(position).getNickName();
		String DiscussNum = dataList.get(position).getDiscussNum();
		String vip = dataList.get(position).getVip();
		
		// convertView is never used, so each call costs one inflate plus six findViewById lookups.
		ChildViewHolder viewHolder = new ChildViewHolder();
		//获取视图
		View view = inflater.inflate(R.layout.trading_com_activity_item, null);
		//获取listview各控件
		viewHolder.tv_NickName = (TextView) view.findViewById(R.id.tv_nickName);
		viewHolder.tv_ListDate = (TextView) view.findViewById(R.id.tv_pubTime);
		viewHolder.tv_ListText = (TextView) view.findViewById(R.id.tv_content);
		viewHolder.tv_DiscussNum = (TextView) view.findViewById(R.id.tv_disNum);
		viewHolder.iv_UserIcon = (ImageView) view.findViewById(R.id.iv_touxiang);
		viewHolder.iv_VIP = (ImageView) view.findViewById(R.id.iv_1);
		view.setTag(viewHolder);
		//设置VIP图标
		if(vip != null && "true".equals(vip)){
			// Visibility changes only for the exact strings "true" and "false"; null or any other
			// value leaves the badge as the layout inflated it.
			viewHolder.iv_VIP.setVisibility(View.VISIBLE);
		}else if(vip != null && "false".equals(vip)){
			viewHolder.iv_VIP.setVisibility(View.GONE);
		}
		//给控件赋值
		viewHolder.tv_NickName.setText(NickName);
		viewHolder.tv_ListDate.setText(ListDate);
		viewHolder.tv_ListText.setText(ListText);
		viewHolder.tv_DiscussNum.setText(DiscussNum);
        loadImage(dataList.get(position).getUserIcon(), viewHolder.iv_UserIcon);
		//设置单条点击事件
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, InfoCenterActivity.class);
				// The cast requires the list element to implement Serializable; if it does not,
				// the tap throws ClassCastException.
				intent.putExtra("busTradingBean", (Serializable) dataList.get(position));
				// These three extras are the same for every post; only the bean, the id and the
				// title vary by row.
				intent.putExtra("type", "bustrading");
				intent.putExtra("typeId", "7");
				intent.putExtra("title", "商社内容");
				intent.putExtra("articleId", dataList.get(position).getListId());
				intent.putExtra("infoTitle", dataList.get(position).getListTitle());
				context.startActivity(intent);
			}
		});
		
		return view;
	}
	
	/**
	 * Unlike the other adapters' loadImage, a cache miss leaves the view untouched, and the icon
	 * changes only once a drawable exists.
	 */
	private void loadImage(String imgUrl, final ImageView iv){
        Drawable cacheImage = asyncImageLoader.loadDrawable(imgUrl,
                new AsyncImageLoader.ImageCallback() {
                    // 请参见实现：如果第一次加载url时下面方法会执行
                    public void imageLoaded(Drawable imageDrawable) {
                    	// No url check is made, because iv is the icon of the row inflated by the
                    	// same getView call and no other item is bound to it.
                    	iv.setImageDrawable(imageDrawable);
                    	iv.setVisibility(View.VISIBLE);
                    }
                });
        if (cacheImage != null) {
        	iv.setImageDrawable(cacheImage);
        	iv.setVisibility(View.VISIBLE);
        }
    }

     /**
      * Filled for every new row and set as its tag, although getView here never reads the tag
      * back.
      */
     class ChildViewHolder{
        TextView tv_NickName, tv_ListDate, tv_ListText, tv_DiscussNum;
        ImageView iv_UserIcon, iv_VIP;
    }
}
