/*
 * Lists exhibition subjects, each row showing a picture and a name with spaces removed, and opens
 * InfoSubjectSecondActivity when a row is tapped. getView recycles rows through the ViewHolder in
 * the view tag, cleans the title, and binds a click listener. That listener forwards the subject's
 * list id, description and image url along with a fixed type id of "6". getView then starts the
 * picture load, and loadImage tags the ImageView with the url and sets the picture as the view's
 * background rather than its image.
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

import com.jaltevex.businfo.domain.InfoSubjectBean;
import com.jaltevex.businfo.main.InfoSubjectSecondActivity;
import com.jaltevex.businfo.main.R;
import com.jaltevex.businfo.util.AsyncImageLoader;

import java.util.List;

/**
 * 商展的列表数据适配器
 *
 */
public class BusShowAdapter extends BaseAdapter {
	private Context context;
	private List<InfoSubjectBean> subjectList;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader;
	
	public BusShowAdapter(Context context, List<InfoSubjectBean> subjectList){
		this.context = context;
		this.subjectList = subjectList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		asyncImageLoader = new AsyncImageLoader();
	}
	
	@Override
	public int getCount() {
		return subjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return subjectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated only when nothing can be recycled; otherwise its views come from
		// the tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.info_subje_item, null);
			viewHolder.ivSubjectImg = (ImageView) convertView.findViewById(R.id.iv_infoSubjectItemPic);
			viewHolder.tvSubjectTitle = (TextView) convertView.findViewById(R.id.tv_infoSubjectDes);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		//去空格
		String title = subjectList.get(position).getSubjectName()
				.replaceAll(" ", "")
				.replaceAll(" ", "") //html中的空格占两个字节
				.replaceAll("　", ""); // 全角状态，typeface="simsun"有的空格用这个代替

		// The name passes through three replaceAll calls, each removing a different space
		// character, so an ASCII name "A B" is shown as "AB". getSubjectName must not return null,
		// or the first call throws NullPointerException.
		viewHolder.tvSubjectTitle.setText(title);
		//启动“商展”列表详情二级界面
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, InfoSubjectSecondActivity.class);
				// The type id is the same constant for every subject, whatever row is tapped.
				intent.putExtra("typeId", "6");
				intent.putExtra("listId", subjectList.get(position).getListId());
				intent.putExtra("des", subjectList.get(position).getSubjectDes());
	            // The same url the row's picture is loaded from, so the next screen receives the
	            // picture's source too.
	            intent.putExtra("imgUrl", subjectList.get(position).getSubjectImg());
				context.startActivity(intent);
			}
		});
		
		loadImage(subjectList.get(position).getSubjectImg(), viewHolder.ivSubjectImg);
		return convertView;
	}
	 /**
     * 加载图片Drawable
     * @param imgUrl
     */
    private void loadImage(final String imgUrl, final ImageView iv){
        // Unlike the other adapters the picture is set as the background, which stretches it to
        // the view's bounds. A cached drawable is shown at once, otherwise the old picture is
        // cleared and the callback sets it later, unless the row has since been bound to another
        // url.
        iv.setTag(imgUrl);
        Drawable cacheImage = asyncImageLoader.loadDrawable(imgUrl,
                new AsyncImageLoader.ImageCallback() {
                    // 请参见实现：如果第一次加载url时下面方法会执行
                    public void imageLoaded(Drawable imageDrawable) {
                    	// For example, a row bound to urlA and then rebound to urlB carries the
                    	// tag urlB, so urlA's late result is ignored.
                    	if (imgUrl.equals(iv.getTag())) {
                    		iv.setBackgroundDrawable(imageDrawable);
                    		iv.setVisibility(View.VISIBLE);
                    	}
                    }
                });
        // On a miss this sets a null background, removing the picture a recycled row still showed.
        iv.setBackgroundDrawable(cacheImage);
        if (cacheImage != null) {
        	iv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps a row's picture and title views so that recycled rows skip findViewById.
     */
    class ViewHolder{
    	ImageView ivSubjectImg;
    	TextView tvSubjectTitle;
    }
}
