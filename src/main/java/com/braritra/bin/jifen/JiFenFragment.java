/*
 * Points-shop screen shown inside ShouYeActivity. onCreateView takes the uid from the host,
 * creates the HTTP client and a Volley image loader, requests the carousel image paths and wires
 * the tab, cart and recharge listeners. Each onResume fetches the profile, and that request's
 * onFinish fills in phone and score and then loads the product grid, so the grid adapter always
 * gets the score from the profile step. Price tabs reload the same grid with min and max bounds.
 * The carousel advances itself every TIME milliseconds through handler2 until onDestroyView
 * removes the pending step.
 */
package com.braritra.bin.jifen;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.MyGrid;
import com.braritra.bin.jiaju.MyPager;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.jifen.shangpinxiangqing.gouwuche.GouWuCheActivity;
import com.braritra.bin.shouye.BitmapCache;
import com.braritra.bin.shouye.ShouYeActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiFenFragment extends Fragment {
    /**
     * Delay in milliseconds between carousel steps, used both for the first step and for each step
     * scheduled after a page is selected.
     */
    private static int TIME = 4000;
    TextView textView2,textView3,textView4,textView5,textView6,textView7,textView8,textView9;
    RelativeLayout layout2,layout3,layout4,layout5,layout6,layout7;
    AsyncHttpClient client;
    /**
     * yhdh and yhjf hold the phone and score from the latest profile reply; min and max are the
     * price bounds the tabs set before getShangPinSX posts them.
     */
    String uid,yhdh,yhjf,max,min;
    ViewPager pager;
    List<View> views;
    MyGrid gridView;
    ImageLoader imageLoader;
    RequestQueue queue;
    Handler handler2 = new Handler();
    /**
     * Null until getLunBo() builds the carousel.
     */
    Runnable viewpagerRunnable;
    List<ImageView> imageViews;
    LinearLayout layout;
    /**
     * Relative image paths for the carousel, filled by getLunBo(String) and read by getLunBo().
     */
    List<String> lunBoList;
    List<ShangPinInfo>shangPinList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.suipian_jfsp,null);
        // The cast requires the host to be ShouYeActivity; any other host throws
        // ClassCastException here.
        uid=((ShouYeActivity)getActivity()).getUid();
        client=new AsyncHttpClient();
        queue = Volley.newRequestQueue(getActivity());
        imageLoader = new ImageLoader(queue, new BitmapCache(getActivity()));
        // client and imageLoader must exist before this call. The reply is delivered
        // asynchronously, so layout and pager below are assigned before getLunBo() uses them.
        getLunBo(GongJuActivity.path()+"api/index/score_turn");
        textView2= (TextView) view.findViewById(R.id.jifen_yhm);
        textView3= (TextView) view.findViewById(R.id.jifen_hqjf);
        textView4= (TextView) view.findViewById(R.id.jifen_yhjf);
        textView5= (TextView) view.findViewById(R.id.jifen_onezt);
        textView6= (TextView) view.findViewById(R.id.jifen_twozt);
        textView7= (TextView) view.findViewById(R.id.jifen_threezt);
        textView8= (TextView) view.findViewById(R.id.jifen_fourzt);
        textView9= (TextView) view.findViewById(R.id.jifen_qbzt);
        layout= (LinearLayout) view.findViewById(R.id.jifen_dotLayout_lt);
        layout2= (RelativeLayout) view.findViewById(R.id.jifen_one);
        layout3= (RelativeLayout) view.findViewById(R.id.jifen_two);
        layout4= (RelativeLayout) view.findViewById(R.id.jifen_three);
        layout5= (RelativeLayout) view.findViewById(R.id.jifen_four);
        layout6= (RelativeLayout) view.findViewById(R.id.jifen_qb);
        layout7= (RelativeLayout) view.findViewById(R.id.jifen_gwc);
        pager= (ViewPager) view.findViewById(R.id.jifen_pager);
        gridView= (MyGrid) view.findViewById(R.id.jf_grid);
        layout2.setOnClickListener(new MyClick());
        layout3.setOnClickListener(new MyClick());
        layout4.setOnClickListener(new MyClick());
        layout5.setOnClickListener(new MyClick());
        layout6.setOnClickListener(new MyClick());
        layout7.setOnClickListener(new MyClick());
        textView3.setOnClickListener(new MyClick());
        return view;
    }
    @Override
    public void onResume(){
        super.onResume();
        // Runs on each return to the fragment, for example after the cart or recharge screens, so
        // the score and the grid built from it are refreshed.
        getYHInfo(GongJuActivity.path()+"api/User/getProfile");
    }
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Removes the pending carousel step so the runnable does not move a pager whose view is
        // gone.
        handler2.removeCallbacks(viewpagerRunnable);
    }
    private void getYHInfo(String path){
        RequestParams params=new RequestParams();
        try{
            params.put("uid",uid);

        }
        catch (Exception e){}
        client.post(path, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content){
                try{
                    JSONObject jsonObject=new JSONObject(content);
                    // When success is not "true" the fields keep their earlier values (null before
                    // the first good reply), and onFinish writes them anyway.
                    if (jsonObject.getString("success").equals("true")){
                        yhdh=jsonObject.getString("mobile");
                        yhjf=jsonObject.getString("score");

                    }
                }
                catch (Exception e){
                    if (getActivity()!=null) Toast.makeText(getActivity(), "访问失败", Toast.LENGTH_SHORT).show();
                }
                super.onSuccess(statusCode, content);
            }
            @Override
            public void onFailure(Throwable error, String content){
                if (getActivity()==null) return;
                Toast.makeText(getActivity(), "访问失败", Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }
            @Override
            public void onFinish(){
                super.onFinish();
                textView2.setText(yhdh);
                textView4.setText("积分: "+yhjf);
                getShangPin(GongJuActivity.path()+"api/Index/scoreShop");

            }
        });
    }
    /**
     * Loads the unfiltered product list. The reply replaces shangPinList, and onFinish sets a new
     * MyGridJF adapter with the current uid and score.
     */
    private void getShangPin(String path){
        // A fresh empty list here means that after a failed request onFinish shows an empty grid
        // instead of the previous products.
        shangPinList=new ArrayList<ShangPinInfo>();
        client.post(path, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content){
                System.out.println(content);
                shangPinList=new ArrayList<ShangPinInfo>();
                try{
                    JSONObject jsonObject=new JSONObject(content);
                    if (jsonObject.getString("success").equals("true")){
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        // Each array element becomes one ShangPinInfo. The constructor order is
                        // id, price, name, pic, produce, which differs from the order the keys are
                        // read.
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject2=jsonArray.getJSONObject(i);
                            String spid=jsonObject2.getString("id");
                            String spname=jsonObject2.getString("name");
                            String sptp=jsonObject2.getString("pic");
                            String spxx=jsonObject2.getString("produce");
                            String spjg=jsonObject2.getString("price");
                            ShangPinInfo info=new ShangPinInfo(spid,spjg,spname,sptp,spxx);
                            shangPinList.add(info);
                        }
                    }
                }
                catch (Exception e){

                }
                super.onSuccess(statusCode, content);
            }
            @Override
            public void onFailure(Throwable error, String content){
                if (getActivity()==null) return;
                Toast.makeText(getActivity(), "访问失败", Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }
            @Override
            public void onFinish(){
                super.onFinish();
                // The reply can arrive after the fragment is detached, and without an activity
                // there is no context for the adapter.
                if (getActivity()==null) return;
                gridView.setAdapter(new MyGridJF(getActivity(),shangPinList,uid,yhjf));
            }
        });
    }
    /**
     * Same flow and parsing as getShangPin, but posts the current min and max to the same
     * endpoint; the tabs set those before calling.
     */
    private void getShangPinSX(String path){
        shangPinList=new ArrayList<ShangPinInfo>();
        RequestParams params=new RequestParams();
        try{
            params.put("min",min);
            params.put("max",max);

        }
        catch (Exception e){}
        client.post(path, params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content){
                System.out.println(content);
                shangPinList=new ArrayList<ShangPinInfo>();
                try{
                    JSONObject jsonObject=new JSONObject(content);
                    if (jsonObject.getString("success").equals("true")){
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject2=jsonArray.getJSONObject(i);
                            String spid=jsonObject2.getString("id");
                            String spname=jsonObject2.getString("name");
                            String sptp=jsonObject2.getString("pic");
                            String spxx=jsonObject2.getString("produce");
                            String spjg=jsonObject2.getString("price");
                            ShangPinInfo info=new ShangPinInfo(spid,spjg,spname,sptp,spxx);
                            shangPinList.add(info);
                        }
                    }
                }
                catch (Exception e){

                }
                super.onSuccess(statusCode, content);
            }
            @Override
            public void onFailure(Throwable error, String content){
                if (getActivity()==null) return;
                Toast.makeText(getActivity(), "访问失败", Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }
            @Override
            public void onFinish(){
                super.onFinish();
                if (getActivity()==null) return;
                gridView.setAdapter(new MyGridJF(getActivity(),shangPinList,uid,yhjf));
            }
        });
    }

    /**
     * Collects the data string of every entry in info.turn. onFinish builds the carousel even
     * after a failure; the list is then empty and no pages or dots are made.
     */
    private void getLunBo(String path){
        lunBoList=new ArrayList<>();
        client.post(path, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content){
                try{
                    JSONObject jsonObject=new JSONObject(content);
                    if (jsonObject.getString("success").equals("true")){
                        JSONObject jsonObject2=jsonObject.getJSONObject("info");
                        JSONArray jsonArray=jsonObject2.getJSONArray("turn");
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject3=jsonArray.getJSONObject(i);
                            lunBoList.add(jsonObject3.getString("data"));

                        }
                    }

                }
                catch (Exception e){
                    if (getActivity()!=null) Toast.makeText(getActivity(), "访问失败", Toast.LENGTH_SHORT).show();
                }
                super.onSuccess(statusCode, content);
            }
            @Override
            public void onFailure(Throwable error, String content){
                if (getActivity()==null) return;
                Toast.makeText(getActivity(), "访问失败", Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }
            @Override
            public void onFinish(){
                super.onFinish();
                if (getActivity()==null) return;
                getLunBo();

            }
        });
    }
    /**
     * Builds one page and one indicator dot per path. Each page loads path() plus the relative
     * path through Volley, showing kong_03 while loading and on error. Each dot is a 10 by 10
     * pixel view with 4 pixels of margin on each side, and only the first starts highlighted.
     */
    private void getLunBo(){
        imageViews=new ArrayList<>();
        views = new ArrayList<>();

        for (int i = 0; i < lunBoList.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.kong_03, R.drawable.kong_03);
            imageLoader.get(GongJuActivity.path() + lunBoList.get(i), listener);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(imageView);
            ImageView imageView2 = new ImageView(getActivity());
            if (i == 0) {
                imageView2.setBackgroundResource(R.drawable.shouye_lan_03);
            } else {
                imageView2.setBackgroundResource(R.drawable.shouye_bai_03);
            }
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(10, 10);
            params.leftMargin=4;
            params.rightMargin=4;
            layout.addView(imageView2, params);
            views.add(imageView2);

        }

        // Pages and dots share indexes, so page i is marked by dot i in onPageSelected.
        pager.setAdapter(new MyPager(imageViews));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Set by a settling phase and cleared when a new drag starts; it tells the idle check
            // whether the pager actually moved after the last drag.
            boolean isScrolled = false;

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                for (int j = 0; j < views.size(); j++) {
                    if (j == i) {
                        handler2.postDelayed(viewpagerRunnable, TIME);
                        views.get(i).setBackgroundResource(R.drawable.shouye_lan_03);
                    } else {
                        views.get(j).setBackgroundResource(R.drawable.shouye_bai_03);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                switch (i) {
                    // A drag cancels the pending step; the next page selection schedules a new
                    // one.
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        isScrolled = false;
                        handler2.removeCallbacks(viewpagerRunnable);
                        break;

                    case ViewPager.SCROLL_STATE_IDLE:
                        // Going idle without settling means the pager did not move. On the last
                        // page it wraps to 0, and on page 0 it wraps to the last; with 3 pages,
                        // index 2 goes to 0 and index 0 goes to 2.
                        if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1 && !isScrolled) {
                            pager.setCurrentItem(0);
                        } else if (pager.getCurrentItem() == 0 && !isScrolled) {
                            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                        }
                        break;

                    case ViewPager.SCROLL_STATE_SETTLING:
                        isScrolled = true;
                        break;
                }
            }
        });
        // Advances by one and wraps: with 4 pages, index 2 goes to 3 and index 3 goes back to 0.
        viewpagerRunnable = new Runnable() {
            @Override
            public void run() {
                int nowIndex = pager.getCurrentItem();
                int count = pager.getAdapter().getCount();
                if (nowIndex + 1 >= count) {
                    pager.setCurrentItem(0);
                } else {
                    pager.setCurrentItem(nowIndex + 1);
                }
            }
        };
        // Starts the first step; later steps are posted from onPageSelected.
        handler2.postDelayed(viewpagerRunnable, TIME);
    }

    /**
     * Dispatches by view id. The cart row passes uid and score to GouWuCheActivity, and the
     * recharge label opens ChongZhiActivity with uid. Each price tab colours its own label #00b5fe
     * and the other four #919191 before reloading the grid with its bounds.
     */
    private class MyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId()==R.id.jifen_gwc){
                Intent intent=new Intent(getActivity(),GouWuCheActivity.class);
                intent.putExtra("uid",uid);
                intent.putExtra("jifen",yhjf);
                startActivity(intent);
            }
            if (v.getId()==R.id.jifen_hqjf){
                Intent intent=new Intent(getActivity(),ChongZhiActivity.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
            }
            if (v.getId()==R.id.jifen_one){
                textView5.setTextColor(Color.parseColor("#00b5fe"));
                textView6.setTextColor(Color.parseColor("#919191"));
                textView7.setTextColor(Color.parseColor("#919191"));
                textView8.setTextColor(Color.parseColor("#919191"));
                textView9.setTextColor(Color.parseColor("#919191"));
                // Bounds per tab are 1 to 300 here, then 301 to 800, 801 to 2000, from 2001 with
                // max null, and both null for the all tab.
                min="1";
                max="300";
                getShangPinSX(GongJuActivity.path()+"api/Index/scoreShop");
            }
            if (v.getId()==R.id.jifen_two){
                textView5.setTextColor(Color.parseColor("#919191"));
                textView6.setTextColor(Color.parseColor("#00b5fe"));
                textView7.setTextColor(Color.parseColor("#919191"));
                textView8.setTextColor(Color.parseColor("#919191"));
                textView9.setTextColor(Color.parseColor("#919191"));
                min="301";
                max="800";
                getShangPinSX(GongJuActivity.path()+"api/Index/scoreShop");
            }
            if (v.getId()==R.id.jifen_three){
                textView5.setTextColor(Color.parseColor("#919191"));
                textView6.setTextColor(Color.parseColor("#919191"));
                textView7.setTextColor(Color.parseColor("#00b5fe"));
                textView8.setTextColor(Color.parseColor("#919191"));
                textView9.setTextColor(Color.parseColor("#919191"));
                min="801";
                max="2000";
                getShangPinSX(GongJuActivity.path()+"api/Index/scoreShop");
            }
            if (v.getId()==R.id.jifen_four){
                textView5.setTextColor(Color.parseColor("#919191"));
                textView6.setTextColor(Color.parseColor("#919191"));
                textView7.setTextColor(Color.parseColor("#919191"));
                textView8.setTextColor(Color.parseColor("#00b5fe"));
                textView9.setTextColor(Color.parseColor("#919191"));
                min="2001";
                max=null;
                getShangPinSX(GongJuActivity.path()+"api/Index/scoreShop");
            }
            if (v.getId()==R.id.jifen_qb){
                textView5.setTextColor(Color.parseColor("#919191"));
                textView6.setTextColor(Color.parseColor("#919191"));
                textView7.setTextColor(Color.parseColor("#919191"));
                textView8.setTextColor(Color.parseColor("#919191"));
                textView9.setTextColor(Color.parseColor("#00b5fe"));
                min=null;
                max=null;
                getShangPinSX(GongJuActivity.path()+"api/Index/scoreShop");
            }

        }

    }

}
