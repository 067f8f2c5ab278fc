/*
 * Shows Channel, Activity and Comment objects mixed in one list, each in the same
 * othercouponlistitem row with a title, a description and a date line. getView inflates a new row
 * for every position and fills it after checking the item's runtime type; an item of any other
 * type keeps the layout as inflated.
 */
package com.dorranix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorranix.android.ui.R;
import com.dorranix.background.entity.Activity;
import com.dorranix.background.entity.Channel;
import com.dorranix.background.entity.Comment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OtherCouponAdapter extends BaseAdapter {
	private List list;
	private Context context;

	public OtherCouponAdapter(Context context, List list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a field left unset because its value is null shows the
		// layout's default text, not stale text from a recycled row.
		View view = LayoutInflater.from(
				this.context).inflate(R.layout.othercouponlistitem, null);
		TextView couponName = (TextView) view
				.findViewById(R.id.otherCouponName);
		TextView couponLife=(TextView)view.findViewById(R.id.couponLife);
		TextView couponDesc=(TextView)view.findViewById(R.id.otherCouponDescription);
		Object object = list.get(position);
		// Dates use the pattern yyyy/MM/dd; channels and activities show start and end joined by a
		// hyphen, and only when both are present.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
		if (object instanceof Channel) {
			Channel channel = (Channel) object;
			if (channel.getName() != null) {
				couponName.setText(channel.getName());
			}
			if(channel.getDescription()!=null){
				couponDesc.setText(channel.getDescription());
			}
			Date endDate=channel.getEnd_time();
			Date startDate=channel.getStart_time();
			if(endDate!=null&&startDate!=null){
				String life=sdf.format(startDate)+"-"+sdf.format(endDate);
				couponLife.setText(life);
			}
		} else if (object instanceof Activity) {
			Activity act = (Activity) object;
			if (act.getName() != null) {
				couponName.setText(act.getName());
			}
			if(act.getDescription()!=null){
				couponDesc.setText(act.getDescription());
			}
			Date endDate=act.getEnd_time();
			Date startDate=act.getStart_time();
			if(endDate!=null&&startDate!=null){
				String life=sdf.format(startDate)+"-"+sdf.format(endDate);
				couponLife.setText(life);
			}
		} else if(object instanceof Comment){
			Comment comment = (Comment) object;
			// Comment rows put the author name with a trailing colon in the title slot, or a fixed
			// visitor label when the name is null, and show only the creation date.
			if (comment.getUser_name() != null) {
				couponName.setText(comment.getUser_name()+":");
			}else{
				couponName.setText("游客：");
			}
			if(comment.getContent()!=null){
				couponDesc.setText(comment.getContent());
			}
			Date creatTime=comment.getCreate_time();
			if(creatTime!=null){
				couponLife.setText(sdf.format(creatTime));
			}
		}
		return view;
	}

}
