/*
 * Drives the personal page hosted by ShouYeActivity, whose uid is passed into every request and
 * into most of the screens it opens. Each onResume posts the uid to getProfile and, once the
 * request finishes, loads the avatar through Volley and shows mobile and score. Tapping the avatar
 * opens a dialog holding a grid of nine asset images; a tap in the grid stores the index in biaoji
 * and previews that image. Confirming the dialog uploads the matching file from external storage
 * and then posts the returned pic_id to saveUserImage. The other rows start activities, and the
 * logout row overwrites saved credentials before returning to DengLuActivity.
 */
package com.braritra.bin.geren;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.braritra.bin.geren.anquan.AnQuanActivity;
import com.braritra.bin.geren.bangzhu.BangZhuActivity;
import com.braritra.bin.geren.baojingjilu.BaoJingJLActivity;
import com.braritra.bin.geren.dingdan.DingDanActivity;
import com.braritra.bin.geren.guanyu.GuanYuActivity;
import com.braritra.bin.geren.jifenjilu.JiFenJLActivity;
import com.braritra.bin.geren.shebeishizhi.SheBeiSZActivity;
import com.braritra.bin.geren.tuiguang.TuiGuangActivity;
import com.braritra.bin.geren.xinxi.XinXiActivity;
import com.braritra.bin.jiaju.DengLuActivity;
import com.braritra.bin.jiaju.GongJuActivity;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.jiaju.RoundImageView;
import com.braritra.bin.jifen.ChongZhiActivity;
import com.braritra.bin.shouye.BitmapCache;
import com.braritra.bin.shouye.ShouYeActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人
 */

public class GeRenFragment extends Fragment {
    RoundImageView yhtpImage;
    TextView yhmText, yhjfText, hqjfText;
    RelativeLayout ddxxLayout, tgzxLayout, jfjlLayout, bjjlLayout,
            aqzxLayout, xxzxLayout, sbszLayout, bzLayout, tcLayout, gyLayout;
    AsyncHttpClient client;
    RequestQueue queue;
    /**
     * Read once in onCreateView and sent with the profile, avatar-save and screen-launch calls.
     */
    String uid;
    /**
     * pic_id carries the upload response to postTupianInfo; the other three hold the latest
     * profile values and stay null until a profile reply with success "true" arrives.
     */
    String pic_id, avatarUrl, mobile, score;
    /**
     * Index into list of the grid image last tapped; it starts at 0 and is never reset, so the
     * next dialog begins from the earlier choice.
     */
    int biaoji;
    SharedPreferences sharedPreferences;
    ImageLoader imageLoader;
    Bitmap bitmap;
    /**
     * Stays null until the avatar dialog is opened, and both MyGrid and postTupian index into it.
     */
    List<String> list;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.suipian_gr, null);
        yhmText = (TextView) view.findViewById(R.id.gr_yhm);
        yhjfText = (TextView) view.findViewById(R.id.gr_yhjf);
        hqjfText = (TextView) view.findViewById(R.id.gr_hqjf);
        ddxxLayout = (RelativeLayout) view.findViewById(R.id.gr_ddxx);
        tgzxLayout = (RelativeLayout) view.findViewById(R.id.gr_tgzx);
        jfjlLayout = (RelativeLayout) view.findViewById(R.id.gr_jfjl);
        bjjlLayout = (RelativeLayout) view.findViewById(R.id.gr_bjjl);
        aqzxLayout = (RelativeLayout) view.findViewById(R.id.gr_aqzx);
        xxzxLayout = (RelativeLayout) view.findViewById(R.id.gr_xxzx);
        sbszLayout = (RelativeLayout) view.findViewById(R.id.gr_sbsz);
        bzLayout = (RelativeLayout) view.findViewById(R.id.gr_bz);
        yhtpImage = (RoundImageView) view.findViewById(R.id.gr_yhtp);
        tcLayout = (RelativeLayout) view.findViewById(R.id.gr_tc);
        gyLayout = (RelativeLayout) view.findViewById(R.id.gr_gy);

        // This cast requires the host to be ShouYeActivity, or a ClassCastException is thrown
        // here.
        uid = ((ShouYeActivity) getActivity()).getUid();

        client = new AsyncHttpClient();
        queue = Volley.newRequestQueue(getActivity());
        imageLoader = new ImageLoader(queue, new BitmapCache(getActivity()));

        // Each view gets its own MyClick instance, but all of them dispatch on the clicked view
        // id, so one class handles every row.
        jfjlLayout.setOnClickListener(new MyClick());
        ddxxLayout.setOnClickListener(new MyClick());
        tgzxLayout.setOnClickListener(new MyClick());
        hqjfText.setOnClickListener(new MyClick());
        bjjlLayout.setOnClickListener(new MyClick());
        aqzxLayout.setOnClickListener(new MyClick());
        xxzxLayout.setOnClickListener(new MyClick());
        sbszLayout.setOnClickListener(new MyClick());
        bzLayout.setOnClickListener(new MyClick());
        yhtpImage.setOnClickListener(new MyClick());
        tcLayout.setOnClickListener(new MyClick());
        gyLayout.setOnClickListener(new MyClick());

        // Only the logout branch writes to these "jiaju" preferences.
        sharedPreferences = getActivity().getSharedPreferences("jiaju", Context.MODE_PRIVATE);
        return view;
    }

    public void onResume() {
        super.onResume();
        // Refetches on every resume, so a new avatar or score saved elsewhere shows up after
        // coming back to this page.
        getYHInfo(GongJuActivity.path()+"api/User/getProfile");
    }

    private void getYHInfo(String url) {
        RequestParams params = new RequestParams();

        try {
            params.put("uid", uid);
        } catch (Exception e) {
        }
        client.post(url, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);

                    // Fields update only when "success" is the string "true"; otherwise they keep
                    // their previous values, and any JSON error is silently dropped.
                    if (jsonObject.getString("success").equals("true")) {
                        mobile = jsonObject.getString("mobile");
                        score = jsonObject.getString("score");
                        avatarUrl = jsonObject.getString("avatar_url");
                    }
                } catch (Exception e) {
                }
                super.onSuccess(statusCode, content);
            }

            public void onFailure(Throwable error, String content) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "访问失败", Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }

            // onFinish also runs after a failure, so the views are filled with whatever was last
            // stored; on a first failed load score is still null and concatenation shows "积分:
            // null". kong_03 is used both while loading and on error.
            public void onFinish() {
                super.onFinish();
                ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(yhtpImage, R.drawable.kong_03, R.drawable.kong_03);
                imageLoader.get(GongJuActivity.path() + avatarUrl, imageListener);
                yhmText.setText(mobile);
                yhjfText.setText("积分: " + score);
            }
        });
    }

    private void postTupian(String url) {
        RequestParams params = new RequestParams();
        // Uploads from external storage under /jiaju/ rather than from assets; with biaoji at its
        // default of 0 this is "/jiaju/touxiang01_03.png". list must already be filled, which
        // holds here because this call is only reached from the dialog's confirm button.
        String tupianPath = Environment.getExternalStorageDirectory() + "/jiaju/" + list.get(biaoji);

        File file = new File(tupianPath);
        try {
            // If the file cannot be attached, the exception is swallowed and the request is still
            // sent without it.
            params.put("uploadify", file);
        } catch (Exception e) {
        }

        client.post(url, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The server must reply with a "pic_id" array, and only element 0 is used; a
                    // reply with no such array shows the failure toast and saveUserImage is never
                    // called.
                    JSONArray jsonArray = jsonObject.getJSONArray("pic_id");
                    pic_id = jsonArray.getString(0);
                    String saveUrl = GongJuActivity.path()+"api/User/saveUserImage";
                    // The save request is chained inside the upload callback because it needs the
                    // pic_id that only the upload returns.
                    postTupianInfo(saveUrl);
                } catch (Exception e) {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), "访问失败", Toast.LENGTH_SHORT).show();
                }
                super.onSuccess(statusCode, content);
            }

            public void onFailure(Throwable error, String content) {
                // Callbacks can arrive after the fragment is detached, when getActivity() is null
                // and a Toast has no context.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "访问失败", Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }
        });
    }

    private void postTupianInfo(String url) {
        RequestParams params = new RequestParams();
        try {
            params.put("uid", uid);
            params.put("pic", pic_id);
        } catch (Exception e) {
        }

        client.post(url, params, new AsyncHttpResponseHandler() {
            // Shows success for any successful HTTP status, whatever the body says.
            public void onSuccess(int statusCode, String content) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();
                super.onSuccess(statusCode, content);
            }

            public void onFailure(Throwable error, String content) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "访问失败", Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }
        });
    }

    // bitmap转换成string类型
    public static String convertIconToString(Bitmap bitmap) {
        // Encodes the bitmap as PNG, which is lossless so the quality value 100 has no effect, and
        // then Base64 encodes it with DEFAULT flags, which insert line breaks.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] appicon = baos.toByteArray();// 转为byte数组
        return Base64.encodeToString(appicon, Base64.DEFAULT);
    }

    private class MyClick implements View.OnClickListener {
        public void onClick(View v) {
            if (v.getId() == R.id.gr_yhtp) {
                View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.tuxiangmb, null);
                GridView gridView = (GridView) inflate.findViewById(R.id.tx_grid);
                // The nine asset names are rebuilt every time the dialog opens, and MyGrid and the
                // upload both index into them by the same position.
                list = new ArrayList<String>();
                list.add("touxiang01_03.png");
                list.add("touxiang03_03.png");
                list.add("touxiang04_03.png");
                list.add("touxiang05_03.png");
                list.add("touxiang06_03.png");
                list.add("touxiang07_03.png");
                list.add("touxiang08_03.png");
                list.add("touxiang09_03.png");
                list.add("touxiang_03.png");
                gridView.setAdapter(new MyGrid());
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("选择头像：").setIcon(android.R.drawable.ic_dialog_info).setView(inflate);
                // Only a confirm button exists, and it uploads list.get(biaoji) even if no image
                // was tapped, in which case it is the first name or the earlier choice.
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String uploadUrl = GongJuActivity.path()+"api/Public/uploandFile";
                        postTupian(uploadUrl);
                    }
                });

                builder.show();
            }
            if (v.getId() == R.id.gr_ddxx) {
                Intent intent = new Intent(getActivity(), DingDanActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
            if (v.getId() == R.id.gr_tgzx) {
                Intent intent = new Intent(getActivity(), TuiGuangActivity.class);
                intent.putExtra("fenxiang", "0");
                startActivity(intent);
            }
            if (v.getId() == R.id.gr_jfjl) {
                Intent intent = new Intent(getActivity(), JiFenJLActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
            if (v.getId() == R.id.gr_bjjl) {
                Intent intent = new Intent(getActivity(), BaoJingJLActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
            if (v.getId() == R.id.gr_aqzx) {
                Intent intent = new Intent(getActivity(), AnQuanActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
            if (v.getId() == R.id.gr_hqjf) {
                Intent intent = new Intent(getActivity(), ChongZhiActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
            if (v.getId() == R.id.gr_xxzx) {
                Intent intent = new Intent(getActivity(), XinXiActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
            if (v.getId() == R.id.gr_sbsz) {
                Intent intent = new Intent(getActivity(), SheBeiSZActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
            if (v.getId() == R.id.gr_bz) {
                Intent intent = new Intent(getActivity(), BangZhuActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
            if (v.getId() == R.id.gr_gy) {
                Intent intent = new Intent(getActivity(), GuanYuActivity.class);
                startActivity(intent);
            }
            if (v.getId() == R.id.gr_tc) {
                Toast.makeText(getActivity(), "退出登录成功", Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The fixed strings replace the stored username and password, so the saved login
                // no longer matches the user.
                editor.putString("username", "aaaaa");
                editor.putString("password", "bbbbb");
                editor.commit();
                Intent intent = new Intent(getActivity(), DengLuActivity.class);
                startActivity(intent);
                // Finishing the host removes it from the back stack, so Back from the login screen
                // does not return here.
                getActivity().finish();
            }
        }
    }

    /**
     * Feeds list into the dialog grid, decoding each image from assets on every bind.
     */
    private class MyGrid extends BaseAdapter {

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tuxiangmb_mb, null);

                holder.tpImage = (ImageView) convertView.findViewById(R.id.tx_tp);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // May be null if the asset is missing, since getImageFromAssetsFile returns null on
            // IOException, and a null bitmap leaves the cell empty.
            Bitmap icon = getImageFromAssetsFile(list.get(position));
            holder.tpImage.setImageBitmap(icon);
            // The listener is set again on every bind so a recycled cell reports its current
            // position and not the one it was first built for.
            holder.tpImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only records the choice and previews it on the avatar; nothing is sent until
                    // the dialog is confirmed.
                    biaoji = position;
                    bitmap = getImageFromAssetsFile(list.get(position));
                    yhtpImage.setImageBitmap(bitmap);
                }
            });

            return convertView;
        }
    }

    /**
     * Opens the named file from the app's assets and decodes it, returning null if opening fails.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Caches the one ImageView of a grid cell in the cell's tag so it is looked up once.
     */
    class ViewHolder {
        ImageView tpImage;
    }

}
