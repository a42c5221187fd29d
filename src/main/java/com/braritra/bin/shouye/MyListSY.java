/*
 * Binds a list of ShiPinInfo items to rows in a ListView, giving null entries a separate
 * placeholder layout. For each item row, the item's sbbh is the key into two maps: map supplies
 * the status text and also gates filling the name, address, date and image, and map2's value, "-1"
 * or anything else, picks the first button's background and which command a tap on it sends
 * through NativeCaller. The other buttons and the image start further activities, passing uid and
 * the item's ids through MyClick. times turns a seconds string into a formatted date for display
 * and for one of those Intents.
 */
package com.braritra.bin.shouye;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.shouye.quanxian.QuanXianActivity;
import com.braritra.bin.shouye.shipin.ShiPinActivity;
import com.braritra.bin.shouye.weixiu.WeiXiuActivity;
import com.braritra.bin.shouye.xufei.XuFeiActivity;
import com.loopj.android.http.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

public class MyListSY extends BaseAdapter {
    Context context;
    String uid;
    List<ShiPinInfo> list;
    /**
     * Keyed by sbbh; its value is shown as the status text, and a row is only filled with details
     * when its sbbh is found here.
     */
    HashMap<String, String> map;
    /**
     * Keyed by sbbh; the value "-1" picks the bufang_25 background, and any other value picks
     * cefang_25.
     */
    HashMap<String, String> map2;
    AsyncHttpClient client;
    RequestQueue queue;
    ImageLoader imageLoader;
    public MyListSY(Context context,String uid,List<ShiPinInfo> list, HashMap<String, String> map,HashMap<String, String> map2) {
        this.context=context;
        this.uid=uid;
        this.list=list;
        this.map=map;
        this.map2=map2;
        client=new AsyncHttpClient();
        queue = Volley.newRequestQueue(context);
        // One request queue and image loader are made per adapter and shared by every row, with
        // BitmapCache as the image cache.
        imageLoader = new ImageLoader(queue, new BitmapCache(context));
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
    public int getViewTypeCount() {
        // Two view types let the ListView recycle item rows and placeholder rows separately, so a
        // convertView always comes from the same layout as the row being bound.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for real items, type 1 for null entries.
        return list.get(position)!=null?0:1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (list.get(position)!=null){
            final ViewHolder holder;
            // A fresh row gets a new holder stored in its tag; a recycled row reuses the holder,
            // so only the data binding below runs again.
            if (convertView==null){
                holder=new ViewHolder();
                convertView= LayoutInflater.from(context).inflate(R.layout.sy_threeitem,null);
                holder.button= (Button) convertView.findViewById(R.id.shouye_bufang);
                holder.button2= (Button) convertView.findViewById(R.id.shouye_weihu);
                holder.button3= (Button) convertView.findViewById(R.id.shouye_quanxian);
                holder.textView5= (TextView) convertView.findViewById(R.id.shouye_xufei);
                holder.textView= (TextView) convertView.findViewById(R.id.shouye_didian);
                holder.textView2= (TextView) convertView.findViewById(R.id.shouye_qixian);
                holder.textView3= (TextView) convertView.findViewById(R.id.shouye_zt);
                holder.textView4= (TextView) convertView.findViewById(R.id.shouye_sbmc);
                holder.imageView= (ImageView) convertView.findViewById(R.id.shouye_shipin);

                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }
                // The body does not use i; each pass scans both maps again from fresh iterators
                // with the same result.
                for (int i=0;i<list.size();i++){
                    Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
                    Iterator<Map.Entry<String, String>> it2 = map2.entrySet().iterator();
                    while (it2.hasNext()){
                        Map.Entry<String, String> element = it2.next();
                        Object strKey = element.getKey();
                        if (list.get(position).getSbbh().equals(strKey.toString())){
                            Object strObj = element.getValue();
                            // Only the exact string "-1" counts; a missing key leaves the
                            // background as it was on a recycled row.
                            if (strObj.toString().equals("-1")){
                                holder.button.setBackgroundResource(R.drawable.bufang_25);
                            }else {
                                holder.button.setBackgroundResource(R.drawable.cefang_25);
                            }
                        }
                    }
                    while (it.hasNext()) {
                        Map.Entry<String, String> element = it.next();
                        Object strKey = element.getKey();
                        // When sbbh is not a key of map, the text, date and image are not set, so
                        // a recycled row can keep the values from its earlier item.
                        if (list.get(position).getSbbh().equals(strKey.toString())){
                            Object strObj = element.getValue();
                            holder.textView3.setText(strObj.toString());
                            holder.textView.setText(list.get(position).getSbdz());
                            holder.textView4.setText(list.get(position).getSbname());
                            // The literal string "null" gives an empty date after the label; any
                            // other value must parse as an int or times throws.
                            holder.textView2.setText("使用期限："+("null".equals(list.get(position).getSbdqsj())?"":times(list.get(position).getSbdqsj())));
                            // 加载中和加载失败时都显示默认图片
                            ImageLoader.ImageListener image=ImageLoader.getImageListener(holder.imageView,R.drawable.kong_03,R.drawable.kong_03);
                            // The server path is prefixed to getSbtp; kong_03 is shown while
                            // loading and on error.
                            imageLoader.get(GongJuActivity.path()+list.get(position).getSbtp(),image);
                            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                }
            }
            // New listeners are attached each time the row is bound, so a recycled row always acts
            // for its current position.
            holder.imageView.setOnClickListener(new MyClick(position));
            holder.button2.setOnClickListener(new MyClick(position));
            holder.button3.setOnClickListener(new MyClick(position));
            holder.textView5.setOnClickListener(new MyClick(position));
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads map2 at tap time, not at bind time; this handler never writes map2, so
                    // the command sent next depends on whatever else updates it.
                    final Iterator<Map.Entry<String, String>> it2 = map2.entrySet().iterator();
                    while (it2.hasNext()) {
                        Map.Entry<String, String> element = it2.next();
                        Object strKey = element.getKey();
                        if (list.get(position).getSbbh().equals(strKey.toString())) {
                            Object strObj = element.getValue();
                            // For "-1" it sends cmd=0 and switches to cefang_25; otherwise cmd=1
                            // and bufang_25, so a tap shows the background the bind step would
                            // give the other state.
                            if (strObj.toString().equals("-1")) {
                                // Sends to the item's sbbh a query string that carries getSbmm as
                                // both loginpas and pwd.
                                NativeCaller.TransferMessage(list.get(position).getSbbh(), "set_sensorstatus.cgi?cmd=0&loginuse=admin&loginpas=" + list.get(position).getSbmm() + "&user=admin&pwd=" + list.get(position).getSbmm(), 1);
                                holder.button.setBackgroundResource(R.drawable.cefang_25);
                            } else {
                                NativeCaller.TransferMessage(list.get(position).getSbbh(), "set_sensorstatus.cgi?cmd=1&loginuse=admin&loginpas=" + list.get(position).getSbmm() + "&user=admin&pwd=" + list.get(position).getSbmm(), 1);
                                holder.button.setBackgroundResource(R.drawable.bufang_25);
                            }
                        }
                    }
                }
            });
        }else {
            // Null entries inflate the plain layout each time, without a holder or listeners.
            convertView= LayoutInflater.from(context).inflate(R.layout.sy_threeitem_two,null);
        }
        return convertView;
    }
    class ViewHolder{
        Button button,button2,button3;
        TextView textView,textView2,textView3,textView4,textView5;
        ImageView imageView;
    }
    /**
     * One instance per view, holding the row position at bind time so the click reads the matching
     * item.
     */
    private class MyClick implements View.OnClickListener {
        public int position;
        public MyClick(int p) {
            position = p;
        }

        @Override
        public void onClick(View v) {
            // The image opens ShiPinActivity with the item's sbid as "id" and its sbbh as "sbid".
            if (v.getId()==R.id.shouye_shipin){
                Intent intent=new Intent(context,ShiPinActivity.class);
                intent.putExtra("uid",uid);
                intent.putExtra("id",list.get(position).getSbid());
                intent.putExtra("sbid",list.get(position).getSbbh());
                context.startActivity(intent);
            }
            if (v.getId()==R.id.shouye_xufei){
                Intent intent=new Intent(context,XuFeiActivity.class);
                intent.putExtra("uid",uid);
                intent.putExtra("id",list.get(position).getSbid());
                intent.putExtra("sbbh",list.get(position).getSbbh());
                // "sbdqsj" is added only when the stored value is not the string "null", so the
                // receiving screen must handle a missing extra.
                if (!"null".equals(list.get(position).getSbdqsj())){
                    intent.putExtra("sbdqsj",times(list.get(position).getSbdqsj()));
                }
                context.startActivity(intent);
            }
            if (v.getId()==R.id.shouye_weihu){
                Intent intent=new Intent(context,WeiXiuActivity.class);
                intent.putExtra("uid",uid);
                intent.putExtra("id",list.get(position).getSbid());
                context.startActivity(intent);
            }
            if (v.getId()==R.id.shouye_quanxian){
                Intent intent=new Intent(context,QuanXianActivity.class);
                intent.putExtra("uid",uid);
                intent.putExtra("id",list.get(position).getSbid());
                context.startActivity(intent);
            }
        }
    }

    /*******
     * @方法说明：格式化日期
     * @注意事项：1000L  乘1000，表示将时间戳 带入  标准的时间 毫秒要乘以 1000
     ********/
    public String times(String times) {
        // Pattern gives year, month and day with Chinese unit characters.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy年MM月dd日");
        Long.valueOf(times);
        int i = Integer.parseInt(times);
        // The text is read as seconds; it is parsed as an int and multiplied by 1000L so the
        // product is a long, for example "1500000000" becomes 1500000000000 ms. A value beyond int
        // range or non-numeric text throws NumberFormatException.
        times = sdr.format(new Date(i * 1000L));
        return times;
    }
}
