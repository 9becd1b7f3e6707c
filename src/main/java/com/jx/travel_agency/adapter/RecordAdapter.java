/*
 * Shows sales records held in a JSONArray, one row per element, with the product name and sold
 * quantity read from each element's ProductsName and SellNum fields. Rows reuse recycled views
 * through a ViewHolder stored as the view's tag.
 */
package com.jx.travel_agency.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jx.travel_agency.R;
import com.jx.travel_agency.bean.OrderBean2;

import org.json.JSONArray;

/**
 * 销售记录页面数据适配器
 */
public class RecordAdapter extends BaseAdapter {

    private Context activityContext;
    private JSONArray data;

    public RecordAdapter(Context activityContext, JSONArray data) {
        this.activityContext = activityContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        // The row count follows the array's length, so the array given to the constructor must not
        // be null.
        return data.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activityContext).inflate(R.layout.item_record, null);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tv_rname);
            holder.tvNum = convertView.findViewById(R.id.tv_rnum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A missing field or an element that is not an object throws inside this block. The
        // exception is only printed, and the row keeps whatever text its recycled or freshly
        // inflated views already held.
        try {
            holder.tvName.setText("商品名称:"+data.getJSONObject(position).getString("ProductsName"));
            holder.tvNum.setText("销售数量:"+data.getJSONObject(position).getString("SellNum"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    public class ViewHolder {

        public TextView tvName;
        public TextView tvNum;

    }

    public interface Onclick {
        void print(OrderBean2 item);

        void data(OrderBean2 item);
    }
}
