/*
 * Hosts four tab pages in the container R.id.sy_sp and switches between them by hiding and showing
 * fragments rather than replacing them, so each page keeps its state once it has been added.
 * onCreate starts BridgeService, initialises the native caller, reads the "uid" extra, wires the
 * four tab layouts to MyClick and creates the four fragments, then stateCheck either adds the home
 * page or recovers the fragments the manager restored. The field mContent holds the page now shown
 * and is shared by stateCheck, switchContent and MyClick. The back key must be pressed twice
 * within two seconds to close the activity.
 */
package com.braritra.bin.shouye;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braritra.bin.bianmin.BianMinFragment;
import com.braritra.bin.geren.GeRenFragment;
import com.braritra.bin.jiaju.BridgeService;
import com.braritra.bin.jiaju.R;
import com.braritra.bin.jifen.JiFenFragment;

import vstc2.nativecaller.NativeCaller;

public class ShouYeActivity extends FragmentActivity {
	ShouYeFragment shouYeFragment;
	JiFenFragment jiFenFragment;
	BianMinFragment bianMinFragment;
	GeRenFragment geRenFragment;
	FragmentTransaction fts;
	RelativeLayout layout,layout2,layout3,layout4;
	ImageView imageView,imageView2,imageView3,imageView4,imageView5,imageView6,imageView7,imageView8;
	TextView textView,textView2,textView3,textView4;
	/**
	 * Page currently shown; switchContent compares against it to skip a transaction when the
	 * selected tab is tapped again.
	 */
	Fragment mContent;
	/**
	 * Fragment tags by tab index, 0 home to 3 last; the index passed to switchContent selects the
	 * tag, and stateCheck uses the same tags to find restored fragments, so the order must match
	 * the tabs.
	 */
	String tags[]={"0","1","2","3"} ;
	FragmentManager manager;
	/**
	 * Read from the launch intent in onCreate and exposed through getUid; it is null if the extra
	 * was not supplied.
	 */
	String uid;
	
	
	
	public String getUid() {
		return uid;
	}



	public void setUid(String uid) {
		this.uid = uid;
	}



	protected void onCreate(Bundle savedInstanceState) {
  	  super.onCreate(savedInstanceState);
  	  setContentView(R.layout.shouye);
  	    Intent intent=new Intent();
  	    intent.setClass(ShouYeActivity.this, BridgeService.class);
  	    startService(intent);
  	    // Passes a fixed string to the native library's initialisation, after the bridge service
  	    // has been asked to start.
  	    NativeCaller.PPPPInitialOther("ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL");
  	    uid=getIntent().getStringExtra("uid");
  	    layout=(RelativeLayout)findViewById(R.id.shouye_sy);
  	    layout2=(RelativeLayout)findViewById(R.id.shouye_jf);
  	    layout3=(RelativeLayout)findViewById(R.id.shouye_bm);
  	    layout4=(RelativeLayout)findViewById(R.id.shouye_gr);
  	    imageView=(ImageView)findViewById(R.id.shouye_sy_bj);
  	    imageView2=(ImageView)findViewById(R.id.shouye_jf_bj);
  	    imageView3=(ImageView)findViewById(R.id.shouye_bm_bj);
  	    imageView4=(ImageView)findViewById(R.id.shouye_gr_bj);
  	    imageView5=(ImageView)findViewById(R.id.shouye_sy_tp);
  	    imageView6=(ImageView)findViewById(R.id.shouye_jf_tp);
  	    imageView7=(ImageView)findViewById(R.id.shouye_bm_tp);
  	    imageView8=(ImageView)findViewById(R.id.shouye_gr_tp);
  	    textView=(TextView)findViewById(R.id.shouye_sy_zt);
  	    textView2=(TextView)findViewById(R.id.shouye_jf_zt);
  	    textView3=(TextView)findViewById(R.id.shouye_bm_zt);
  	    textView4=(TextView)findViewById(R.id.shouye_gr_zt);
  	    layout.setOnClickListener(new MyClick());
  	    layout2.setOnClickListener(new MyClick());
  	    layout3.setOnClickListener(new MyClick());
  	    layout4.setOnClickListener(new MyClick());
  	    // Fresh instances on every creation; when state is restored, stateCheck swaps in any
  	    // instance the fragment manager already holds under the same tag.
  	    shouYeFragment = new ShouYeFragment();
  	    jiFenFragment= new JiFenFragment();
  	    bianMinFragment=new BianMinFragment();
  	    geRenFragment=new GeRenFragment();
  	    stateCheck(savedInstanceState);
        
    }
	
	
	
	
	/**
	 * Time of the last back press that showed the toast; starting at 0 means the first press is
	 * always more than 2000 ms later and only warns. Example: press at t, then again at t+1500
	 * finishes; again at t+2500 warns again and resets the time.
	 */
	private long exitTime = 0;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次就退出",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Consuming the key here stops the default back handling from closing the activity on
			// the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
  private void stateCheck(Bundle savedInstanceState){
	  manager =this.getSupportFragmentManager();
	  // On a fresh start only the home page is added; the other pages are added lazily the first
	  // time their tab is clicked.
	  if(savedInstanceState ==null){
		  fts = manager.beginTransaction();
		  mContent=shouYeFragment;
		  fts.add(R.id.sy_sp,shouYeFragment,tags[0]);
		  fts.commit();
	  }else{
		  // After recreation the manager has already re-added every fragment that was added
		  // before, so the restored instances are reused by tag instead of adding new ones; the
		  // home page is shown and any other restored page is hidden, so the view returns to the
		  // home page.
		  mContent=shouYeFragment =(ShouYeFragment)manager.findFragmentByTag(tags[0]);
		  fts=manager.beginTransaction().show(shouYeFragment);
		  // 没打开过的页还没有添加，留用新建的
		  if (manager.findFragmentByTag(tags[1])!=null) fts.hide(jiFenFragment =(JiFenFragment)manager.findFragmentByTag(tags[1]));
		  if (manager.findFragmentByTag(tags[2])!=null) fts.hide(bianMinFragment =(BianMinFragment)manager.findFragmentByTag(tags[2]));
		  if (manager.findFragmentByTag(tags[3])!=null) fts.hide(geRenFragment =(GeRenFragment)manager.findFragmentByTag(tags[3]));
		  fts.commit();
	  }
	  
  }
  
  /**
   * Switches the visible page: from must be the fragment now shown, and index is used only for the
   * tag on first add. Example: the first click on tab 1 finds jiFenFragment not added, so it hides
   * the current page and adds it with tag "1"; later clicks only hide and show.
   */
  public void switchContent(Fragment from, Fragment to,int index) {
	    if (mContent != to) {
		        mContent = to;
		        FragmentTransaction transaction = manager.beginTransaction();
		        if (!to.isAdded()) { // 先判断是否被add过
			            transaction.hide(from).add(R.id.sy_sp, to, tags[index]).commit(); // 隐藏当前的fragment，add下一个到Activity中
			        } else {
			            transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			        }
		    }
		}
  
  /**
   * Each branch switches to its page, then shows only that tab's indicator, gives its icon the pre
   * drawable and the others nor drawables, and colours its label #00b5fe and the rest #9d9d9d.
   */
  private class MyClick implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		// The view ids are distinct, so at most one of these separate checks matches a click.
		if (v.getId()==R.id.shouye_sy){
			
			switchContent(mContent, shouYeFragment, 0);
			imageView.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.INVISIBLE);
			imageView3.setVisibility(View.INVISIBLE);
			imageView4.setVisibility(View.INVISIBLE);
			imageView5.setBackgroundResource(R.drawable.caidan_pre_icon_58);
			imageView6.setBackgroundResource(R.drawable.caidan_nor_icon_61);
			imageView7.setBackgroundResource(R.drawable.shanjia_nor_icon_63);
			imageView8.setBackgroundResource(R.drawable.caidan_nor_icon_66);
			textView.setTextColor(Color.parseColor("#00b5fe"));
			textView2.setTextColor( Color.parseColor("#9d9d9d"));
			textView3.setTextColor(Color.parseColor("#9d9d9d"));
			textView4.setTextColor( Color.parseColor("#9d9d9d"));
		}
		
		if (v.getId()==R.id.shouye_jf){
			
			switchContent(mContent, jiFenFragment, 1);
			imageView.setVisibility(View.INVISIBLE);
			imageView2.setVisibility(View.VISIBLE);
			imageView3.setVisibility(View.INVISIBLE);
			imageView4.setVisibility(View.INVISIBLE);
			imageView5.setBackgroundResource(R.drawable.caidan_nor_icon_58);
			imageView6.setBackgroundResource(R.drawable.caidan_pre_icon_61);
			imageView7.setBackgroundResource(R.drawable.shanjia_nor_icon_63);
			imageView8.setBackgroundResource(R.drawable.caidan_nor_icon_66);
			textView.setTextColor(Color.parseColor("#9d9d9d"));
			textView2.setTextColor(Color.parseColor("#00b5fe"));
			textView3.setTextColor(Color.parseColor("#9d9d9d"));
			textView4.setTextColor(Color.parseColor("#9d9d9d"));
		}
		
		if (v.getId()==R.id.shouye_bm){
			
			switchContent(mContent, bianMinFragment, 2);
			imageView.setVisibility(View.INVISIBLE);
			imageView2.setVisibility(View.INVISIBLE);
			imageView3.setVisibility(View.VISIBLE);
			imageView4.setVisibility(View.INVISIBLE);
			imageView5.setBackgroundResource(R.drawable.caidan_nor_icon_58);
			imageView6.setBackgroundResource(R.drawable.caidan_nor_icon_61);
			imageView7.setBackgroundResource(R.drawable.shanjia_pre_icon_63);
			imageView8.setBackgroundResource(R.drawable.caidan_nor_icon_66);
			textView.setTextColor(Color.parseColor("#9d9d9d"));
			textView2.setTextColor(Color.parseColor("#9d9d9d"));
			textView3.setTextColor(Color.parseColor("#00b5fe"));
			textView4.setTextColor(Color.parseColor("#9d9d9d"));
		}
		
		if (v.getId()==R.id.shouye_gr){
			
			switchContent(mContent, geRenFragment, 3);
			imageView.setVisibility(View.INVISIBLE);
			imageView2.setVisibility(View.INVISIBLE);
			imageView3.setVisibility(View.INVISIBLE);
			imageView4.setVisibility(View.VISIBLE);
			imageView5.setBackgroundResource(R.drawable.caidan_nor_icon_58);
			imageView6.setBackgroundResource(R.drawable.caidan_nor_icon_61);
			imageView7.setBackgroundResource(R.drawable.shanjia_nor_icon_63);
			imageView8.setBackgroundResource(R.drawable.caidan_pre_icon_66);
			textView.setTextColor(Color.parseColor("#9d9d9d"));
			textView2.setTextColor(Color.parseColor("#9d9d9d"));
			textView3.setTextColor(Color.parseColor("#9d9d9d"));
			textView4.setTextColor(Color.parseColor("#00b5fe"));
		}
		
	}
	  
  }
  
  /**
   * Public wrapper so code holding this activity can close it.
   */
  public void fin(){
	  finish();
  }
  
  
}
