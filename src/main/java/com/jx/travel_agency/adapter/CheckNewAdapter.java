/*
 * Binds a list of goods entities to rows that each carry an optional package header and a nested
 * list of products, and tracks the quantity chosen for each. Package rows, those whose combination
 * flag is "1", get their own add and reduce controls; every row gets a fresh ItemAdapter over its
 * products. Product taps go up through OnclickItem as a barcode, and the outer adapter changes the
 * count of every product with that barcode in every entity, capped by stock and floored at zero.
 * After each change the edited list is handed to the caller through Onclick.list.
 */
package com.jx.travel_agency.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jx.travel_agency.R;
import com.jx.travel_agency.bean.GoodesBean;
import com.jx.travel_agency.bean.GoodsEntity;
import com.jx.travel_agency.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class CheckNewAdapter extends BaseAdapter {
    private Context activityContext;
    /**
     * The entities are edited in place by the click handlers below, and this same list object is
     * what onclick.list receives.
     */
    private ArrayList<GoodsEntity> goods;
    private Onclick onclick;

    public CheckNewAdapter(ArrayList<GoodsEntity> goods, Context activityContext, Onclick onclick) {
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
        final ViewHolder holder;
        // convertView is reused when given, with its ViewHolder read back from the tag, so
        // tvIName's visibility is set in both branches below or a reused row would keep the last
        // row's setting.
        if (convertView == null) {
            convertView = LayoutInflater.from(activityContext).inflate(R.layout.item_new_goods, null);
            holder = new ViewHolder();
            holder.tvIName = convertView.findViewById(R.id.i_name);
            holder.listView = convertView.findViewById(R.id.i_list);
            holder.llcontent = convertView.findViewById(R.id.ll_num);
            holder.tvAdd = convertView.findViewById(R.id.i_add);
            holder.tvReduce = convertView.findViewById(R.id.i_reduce);
            holder.tvNum = convertView.findViewById(R.id.i_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }



        // Only the exact string "1" marks a package row; the value must not be null, since equals
        // is called on it. The package count is shown as stored, as a string.
        if (goods.get(position).getIsCombination().equals("1")) {
            holder.tvIName.setVisibility(View.VISIBLE);
            holder.llcontent.setVisibility(View.GONE);
            holder.tvNum.setText(goods.get(position).getNum());
            // Listeners are attached again on every bind and capture this position, so a reused
            // view acts on the row it now shows.
            holder.tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Add only switches the package between "0" and "1". It sets the package and
                    // every product in it to 1 (0 where no stock is left), and a repeated tap
                    // changes nothing and skips the refresh.
                    if (!goods.get(position).getNum().equals("1")){
                        goods.get(position).setNum("1");
                        for (int i = 0; i <goods.get(position).getProductSendinfo().size() ; i++) {
                            goods.get(position).getProductSendinfo().get(i).setNum(Math.min(1, goods.get(position).getProductSendinfo().get(i).getStock()));
                        }
                        notifyDataSetChanged();
                        onclick.list(goods);
                    }
                }
            });
            holder.tvReduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors add. It sets the package and every product to 0, refreshes this
                    // adapter and reports the list through onclick.list.
                    if (!goods.get(position).getNum().equals("0")){
                        goods.get(position).setNum("0");
                        for (int i = 0; i <goods.get(position).getProductSendinfo().size() ; i++) {
                            goods.get(position).getProductSendinfo().get(i).setNum(0);
                        }
                        notifyDataSetChanged();
                        onclick.list(goods);
                    }
                }
            });
            holder.tvIName.setText(goods.get(position).getPackageName());
        } else {
            holder.tvIName.setVisibility(View.GONE);
        }

        // The nested adapter is rebuilt on each bind, so it starts from the counts held at bind
        // time.
        ItemAdapter adapternew = new ItemAdapter(goods.get(position).getProductSendinfo(), activityContext, new OnclickItem() {
            @Override
            public void add(String barCode) {
                // Products are matched by barcode across every entity, not only this row, so a
                // product that sits in several packages changes in all of them at once, each
                // within its stock. For example, counts 2 and 3 in two packages become 3 and 4.
                for (int i=0;i<goods.size();i++){
                    for (int j=0;j<goods.get(i).getProductSendinfo().size();j++){
                        if (goods.get(i).getProductSendinfo().get(j).getTSST_BarCode().equals(barCode)
                                && goods.get(i).getProductSendinfo().get(j).getNum() < goods.get(i).getProductSendinfo().get(j).getStock()){
                            goods.get(i).getProductSendinfo().get(j).setNum(goods.get(i).getProductSendinfo().get(j).getNum()+1);
                        }
                    }
                }
                // Only the listener is told here; the outer adapter isn't redrawn, and the tapped
                // nested adapter calls notifyDataSetChanged on itself once this returns.
                onclick.list(goods);
            }

            @Override
            public void reduce(String barCode) {
                // Same barcode search as add. For example, counts 1 and 0 for one barcode in two
                // packages become 0 and 0.
                for (int i=0;i<goods.size();i++){
                    for (int j=0;j<goods.get(i).getProductSendinfo().size();j++){
                        // Entries with the same barcode are decremented only while above zero.
                        if (goods.get(i).getProductSendinfo().get(j).getTSST_BarCode().equals(barCode)
                                && goods.get(i).getProductSendinfo().get(j).getNum() > 0){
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

    /**
     * Cached row views, found once per inflated row and stored in its tag.
     */
    public class ViewHolder {
        public TextView tvIName;
        public TextView tvNum;
        public TextView tvAdd;
        public TextView tvReduce;
        public LinearLayout llcontent;




        public MyListView listView;
    }


    /**
     * Receives the whole entity list, already changed, after each package or product count change
     * that passes its limit.
     */
    public interface Onclick{
        public void list(List<GoodsEntity> list);
    }



    /**
     * Shows one line per product with its name, price, count and add and reduce buttons. It
     * changes no count itself: it checks the limit, forwards the barcode through OnclickItem and
     * redraws.
     */
    private class ItemAdapter extends BaseAdapter{
        private Context activityContext;
        private ArrayList<GoodesBean> goods2;
        private OnclickItem onclick;

        /**
         * Overwritten on every getView, so they hold only the most recently bound line's views;
         * the click listeners read goods2 by index and don't use them.
         */
        private TextView iiName,iiPrice,iiReduce,iiNum,iiAdd;

        public ItemAdapter(ArrayList<GoodesBean> goods,Context activityContext,OnclickItem onclick){
            this.activityContext=activityContext;
            this.goods2=goods;
            this.onclick=onclick;
        }
        @Override
        public int getCount() {
            return goods2.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is returned; getView reads goods2 directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new view is inflated on every call and the recycled one is ignored, so hiding the
            // price below can't carry over to another line.
            view= LayoutInflater.from(activityContext).inflate(R.layout.item_new_item_goods,null);

            iiName=view.findViewById(R.id.ii_name);
            iiPrice=view.findViewById(R.id.ii_price);
            iiReduce=view.findViewById(R.id.ii_reduce);
            iiNum=view.findViewById(R.id.ii_num);
            iiAdd=view.findViewById(R.id.ii_add);

            iiName.setText(goods2.get(i).getName());
            // A price of exactly "0" hides the price view; the text is still set.
            if (goods2.get(i).getPrice().equals("0")){
                iiPrice.setVisibility(View.GONE);
            }
            iiPrice.setText("¥"+goods2.get(i).getPrice());
            iiNum.setText(goods2.get(i).getNum()+"");

            iiAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards only while the count is below stock, so count 3 with stock 3 sends
                    // nothing; the redraw runs either way.
                    if (goods2.get(i).getNum()<goods2.get(i).getStock()){
                        onclick.add(goods2.get(i).getTSST_BarCode());
                    }
                    notifyDataSetChanged();
                }
            });
            iiReduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A zero count sends nothing and skips the redraw.
                    if (goods2.get(i).getNum()!=0){
                        onclick.reduce(goods2.get(i).getTSST_BarCode());
                        notifyDataSetChanged();
                    }
                }
            });

            return view;
        }
    }

    /**
     * Child-to-parent callbacks. barCode is the product's TSST barcode.
     */
    public interface OnclickItem{
        public void add(String barCode);
        public void reduce(String barCode);
    }
}
