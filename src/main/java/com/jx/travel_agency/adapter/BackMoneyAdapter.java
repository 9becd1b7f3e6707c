/*
 * Binds refund order records to list rows, one row per OrderBean2 in the given list, showing
 * transaction, refund code, member, phone, time and amount. Each row has a refund button, shown
 * only for records whose state is "0", and a reprint button. Both buttons hand the row's record to
 * the caller's Onclick, which decides what happens next. Rows are recycled through a ViewHolder
 * kept in the view tag.
 */
package com.jx.travel_agency.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jx.travel_agency.R;
import com.jx.travel_agency.bean.OrderBean2;

import java.util.ArrayList;

public class BackMoneyAdapter extends BaseAdapter {
	private Context activityContext;// 上下文
	/**
	 * Held by reference, so the caller must call notifyDataSetChanged after changing the list.
	 */
	private ArrayList<OrderBean2> list;// 数据的数组
	private Onclick onclick;// 点击回调接口

	/*
	 * 构造方法
	 */
	public BackMoneyAdapter(ArrayList<OrderBean2> list, Context activityContext,Onclick onclick) {
		this.activityContext = activityContext;
		this.list = list;
		this.onclick=onclick;
	}

	/*
	 * 重写父类的getcount方法返回数据的长度
	 */
	@Override
	public int getCount() {
		return list.size();
	}

	/*
	 * 返回指定位置的元素
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/*
	 * 返回指定位置元素的id
	 */
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever the list changes.
		return position;
	}

	/*
	 * 返回view实例(non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row already carries its ViewHolder in the tag, so the view lookups below run
		// only once for each inflated row.
		if (convertView == null) {
			// 加载item_backmoney的item布局
			convertView = LayoutInflater.from(activityContext).inflate(R.layout.item_backmoney, null);
			// 用一个viewholder封装起来
			holder = new ViewHolder();
			holder.tvSonOrder=convertView.findViewById(R.id.item_son_order);
			holder.tvMumOrder=convertView.findViewById(R.id.item_mum_order);
			holder.tvName=convertView.findViewById(R.id.item_name);
			holder.tvMember=convertView.findViewById(R.id.item_member);
			holder.tvPhone=convertView.findViewById(R.id.item_phone);
			holder.tvTime=convertView.findViewById(R.id.item_time);
			holder.tvMoney=convertView.findViewById(R.id.item_money);
			holder.tvBack=convertView.findViewById(R.id.item_back_money);
			holder.verify_record_reprint=convertView.findViewById(R.id.verify_record_reprint);
			// 把holder存到convertView中
			convertView.setTag(holder);
		} else {
			// 如果不为空拿缓存区的
			holder = (ViewHolder) convertView.getTag();
		}
		//赋值
		holder.tvSonOrder.setText("交易号:"+list.get(position).getTSS_Transaction());
		holder.tvMumOrder.setText("订单号:"+list.get(position).getTSP_RefundCode());
		holder.tvName.setText("姓    名:"+list.get(position).getUM_Name());
		holder.tvMember.setText("会员号:"+list.get(position).getUM_MerberNO());
		holder.tvPhone.setText("电    话:"+list.get(position).getUM_Phone());
		holder.tvTime.setText("时    间:"+list.get(position).getTSS_CheckoutTime());
		holder.tvMoney.setText("¥"+list.get(position).getTSP_Money());
		// Only state "0" shows the refund button; a state of "1", for example, hides it. Both
		// branches are needed because a recycled row would otherwise keep the visibility of the
		// record it showed before.
		if(list.get(position).getTSS_State().equals("0")){
			holder.tvBack.setVisibility(View.VISIBLE);
		}else{
			holder.tvBack.setVisibility(View.GONE);
		}
		// Listeners are set on every bind, not only at inflation, so a recycled row replaces its
		// old listener and reports the record at its current position.
		holder.tvBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onclick.data(list.get(position));
			}
		});
		//补打单据的回调
		holder.verify_record_reprint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onclick.print(list.get(position));
			}
		});
		return convertView;
	}
	/*
	 * 定义接口回调
	 */
	public interface Onclick {
		/**
		 * Called with the row's record when the refund button is pressed.
		 */
		public void data(OrderBean2 orderbean2);
		/**
		 * Called with the row's record when the reprint button is pressed.
		 */
		public void print(OrderBean2 orderbean2);
	}
	/*
	 * ViewHolder来优化加载布局
	 */
	public class ViewHolder {
		public TextView tvSonOrder,tvMumOrder,tvName,tvMember,tvPhone,tvTime,tvMoney,tvBack;
		public Button verify_record_reprint;
	}
}
