/*
 * Shows product packages as an outer list, where each row holds a package name and a nested
 * MyListView of that package's GoodesBean products with add and reduce buttons. Each outer bind
 * builds a fresh ItemAdapter for the nested list. Its buttons report a product id through
 * OnclickItem, and the outer handler steps num by one on every product with that id across all
 * packages. It then passes the whole package list to Onclick.list, and the nested adapter redraws
 * itself. Because matching is by id, a product listed in two packages changes in both.
 */
package com.jx.travel_agency.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jx.travel_agency.R;
import com.jx.travel_agency.bean.GoodesBean;
import com.jx.travel_agency.bean.GoodsEntity;
import com.jx.travel_agency.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键收银数据适配器
 */
public class SaleNewAdapter extends BaseAdapter {

    private Context activityContext;
    private ArrayList<GoodsEntity> goods;
    private Onclick onclick;

    public SaleNewAdapter(ArrayList<GoodsEntity> goods, Context activityContext,Onclick onclick) {
        this.activityContext = activityContext;
        this.goods = goods;
        this.onclick = onclick;
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activityContext).inflate(R.layout.item_new_goods, null);
                holder = new ViewHolder();
                holder.tvIName = convertView.findViewById(R.id.i_name);
                holder.listView = convertView.findViewById(R.id.i_list);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvIName.setText(goods.get(position).getPackageName());
        // A new nested adapter is created on every bind, so a recycled row never shows the
        // previous package's products. Its callbacks work on the outer goods list, not just this
        // row's products.
        ItemAdapter adapternew = new ItemAdapter(goods.get(position).getProductSendinfo(), activityContext, new OnclickItem() {
            @Override
            public void add(String id) {
                // Scans every package, not only this row's, and changes each match. For example,
                // id A present in packages 0 and 2 gets num+1 in both.
                for (int i = 0; i < goods.size(); i++) {
                    for (int j = 0; j < goods.get(i).getProductSendinfo().size(); j++) {
                        if(goods.get(i).getProductSendinfo().get(j).getId().equals(id)){
                            goods.get(i).getProductSendinfo().get(j).setNum(goods.get(i).getProductSendinfo().get(j).getNum()+1);
                        }
                    }
                }
                onclick.list(goods);
            }
            @Override
            public void reduce(String id) {
                // Mirrors add with num-1. The nested adapter calls this only while the clicked
                // entry's num is not 0.
                for (int i = 0; i < goods.size(); i++) {
                    for (int j = 0; j < goods.get(i).getProductSendinfo().size(); j++) {
                        if(goods.get(i).getProductSendinfo().get(j).getId().equals(id)){
                            goods.get(i).getProductSendinfo().get(j).setNum(goods.get(i).getProductSendinfo().get(j).getNum()-1);
                        }
                    }
                }
                onclick.list(goods);
            }
        });
        holder.listView.setAdapter(adapternew);
        return convertView;
    }


    public class ViewHolder {

        public TextView tvIName;
        public MyListView listView;

    }

    public interface Onclick{
        void list(List<GoodsEntity> goods);
    }


    /**
     * Binds one package's products. It inflates a new view for every row and ignores convertView,
     * so the text-view fields hold the most recently bound row's views.
     */
    private class ItemAdapter extends BaseAdapter {

        private Context activityContext;
        private ArrayList<GoodesBean> goods2;
        private TextView iiName;
        private TextView iiPrice;
        private TextView iiReduce;
        private TextView iiNum;
        private TextView iiAdd;
        private OnclickItem onclick;

        public ItemAdapter(ArrayList<GoodesBean> goods2, Context activityContext,OnclickItem onclick) {
            this.activityContext = activityContext;
            this.goods2 = goods2;
            this.onclick = onclick;
        }

        @Override
        public int getCount() {
            return goods2.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view =  LayoutInflater.from(activityContext).inflate(R.layout.item_new_item_goods, null);
            iiName = view.findViewById(R.id.ii_name);
            iiPrice = view.findViewById(R.id.ii_price);
            iiReduce = view.findViewById(R.id.ii_reduce);
            iiNum = view.findViewById(R.id.ii_num);
            iiAdd = view.findViewById(R.id.ii_add);
            iiName.setText(goods2.get(position).getName());
            iiPrice.setText("¥" + goods2.get(position).getPrice());
            // The empty-string prefix converts the int count to text, so setText does not read it
            // as a resource id.
            iiNum.setText("" +goods2.get(position).getNum());
            iiAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclick.add(goods2.get(position).getId());
                    // Redraws only this nested list so the changed num shows; the outer adapter is
                    // not notified here.
                    notifyDataSetChanged();
                }
            });
            iiReduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        // A reduce at count 0 is ignored, so this button cannot take the clicked
                        // entry below zero.
                        if(goods2.get(position).getNum()!=0){
                            onclick.reduce(goods2.get(position).getId());
                            notifyDataSetChanged();
                        }
                   
                }
            });
            return view;
        }
    }

    /**
     * Links the nested adapter back to the outer one; both methods take a product id, not a
     * position.
     */
    public interface OnclickItem {
        void reduce(String id);

        void add(String id);
    }

}
