/*
 * Shows bargain-group car data as a row of model names above a grid of entries, both fed from the
 * shared lists in SaleParameter. On the first onResume a GetDataTask calls
 * SaleService.getBargain() off the main thread, and its onPostExecute reads the SaleParameter
 * flags and lists to show either the data or a retry panel. Tapping a name moves both adapters to
 * the same position, tapping a grid entry opens BargainDetailActivity with that entry's map, and
 * the header button opens CarSelectActivity.
 */
package com.my.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.file.DisplayUtil;
import com.my.adapter.BargainDataAdapter;
import com.my.adapter.BargainNameAdapter;
import com.my.customView.HorizontalListView;
import com.my.customView.MyGridView;
import com.my.parameter.SaleParameter;
import com.my.service.SaleService;
import com.my.wisdomcity.haoche.BargainDetailActivity;
import com.my.wisdomcity.haoche.CarSelectActivity;
import com.my.wisdomcity.haoche.R;

import java.util.HashMap;

public class BargainFragment extends Fragment {
	public static final String TAG="BargainFragment";

	private PullToZoomScrollViewEx pullzoom;
	private HorizontalListView hlv;						//车型名称
	private MyGridView mgv;								//车型数据
	private BargainNameAdapter nameAdapter;
	private BargainDataAdapter dataAdapter;
	
	private LinearLayout wlinear;						//等待
	private TextView wtext;
	private ProgressBar wprogbar;
	private TextView wBtn;
	
	private Button headBtn;								//点击选择车型
	/**
	 * Guards the automatic load in onResume: it starts at 1 and is raised to 2 after the first
	 * load, so later resumes do not fetch again.
	 */
	public int oncreat = 1;								//是否是第一次创见界面
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both adapters are built over the static SaleParameter lists, so the background task's
		// results reach them without being handed over.
		nameAdapter = new BargainNameAdapter(this.getActivity(), SaleParameter.bargainNameList);
		dataAdapter = new BargainDataAdapter(this.getActivity(), SaleParameter.bargainDatalist);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sale_bargain, container, false);
		pullzoom = (PullToZoomScrollViewEx) v.findViewById(R.id.sale_bargain_scrollview);
		
		//动态设定控件显示大小
		DisplayMetrics dm = new DisplayMetrics();						//获取手机屏幕信息
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenHeight = dm.heightPixels;          					//获取屏幕分辨的宽高
        int mScreenWidth = dm.widthPixels;
        
	    // h is the screen height passed through px2dip and then compared against 345 + 185. If h
	    // is 700, 700 - 345 = 355 > 185, so the header gets the screen height minus dip2px(345).
	    // If h is 500, 155 is not > 185, so the header falls back to a fixed dip2px(185).
	    int h=DisplayUtil.px2dip(this.getActivity(), mScreenHeight);	//高
        int mHeaderHeight;												//计算不同手机的头部高
        if(h-345>185){
        	mHeaderHeight=mScreenHeight-DisplayUtil.dip2px(getActivity(), 345);
        }else{
        	mHeaderHeight=DisplayUtil.dip2px(getActivity(), 185);
        }
        LinearLayout.LayoutParams headerParams=new LinearLayout.LayoutParams(mScreenWidth,mHeaderHeight);
        
        pullzoom.setHeaderLayoutParams(headerParams);
        hlv=(HorizontalListView) pullzoom.getRootView().findViewById(R.id.sale_bargain_content_horizontallistview);
		mgv=(MyGridView) pullzoom.getRootView().findViewById(R.id.sale_bargain_content_myGridView);
		hlv.setAdapter(nameAdapter);
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both adapters get the same position so the selected name and the grid data stay
				// in step.
				nameAdapter.setSelect(position);
				dataAdapter.setSelect(position);
				hlv.setSelection(position);
			}});
		mgv.setAdapter(dataAdapter);
		mgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The entry is cast to a HashMap, and null or empty entries open nothing; HashMap
				// is Serializable, so putExtra stores it as a Serializable extra under "data".
				HashMap<String,String>result = (HashMap<String, String>) dataAdapter.getItem(position);
				if(result !=null && !result.isEmpty()){
					Intent i = new Intent(getActivity(),BargainDetailActivity.class);//跳转到详情
					i.putExtra("data",result);
					getActivity().startActivity(i);
				}
			}
		});
		
		headBtn=(Button) pullzoom.getRootView().findViewById(R.id.sale_bargain_head_btn);
		headBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getActivity(),CarSelectActivity.class);
				getActivity().startActivity(i);
			}
		});
		
		wlinear=(LinearLayout) pullzoom.getRootView().findViewById(R.id.sale_bargain_content_waitLinear);
		wtext=(TextView) pullzoom.getRootView().findViewById(R.id.sale_bargain_content_waitText);
		wprogbar=(ProgressBar) pullzoom.getRootView().findViewById(R.id.sale_bargain_content_waitProgressbar);
		wBtn=(TextView) pullzoom.getRootView().findViewById(R.id.sale_bargain_content_waitButton);
		wBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts the panel back into its loading state before retrying, so a second failure
				// shows the message and button again from a known state.
				wlinear.setVisibility(View.VISIBLE);
				wtext.setText("请等待...");
				wprogbar.setVisibility(View.VISIBLE);
				wBtn.setVisibility(View.GONE);
				new GetDataTask(1).execute();
			}
		});
		
		return v;
	}
	
	public void setAddress(String areaId){
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Only the first resume loads data; after that the retry button is the only way to load
		// again.
		if(oncreat==1){
			new GetDataTask(1).execute();
			oncreat=oncreat+1;
		}
	}
	
	//获取砍价团数据
	private class GetDataTask extends AsyncTask<Void, Void, String[]>{
	    private int tasktype;			//1：加载砍价团数据
	    /**
	     * tasktype picks the work. Only 1 does anything; any other value loads nothing and
	     * updates no view.
	     */
	    public GetDataTask(int tasktype){
	    	this.tasktype=tasktype;
	    }
	    @Override
	    protected String[] doInBackground(Void... params) {
	      try {
	    	  switch (tasktype) {
	    	  case 1:
	        	SaleService.getBargain();
	        	break;
			}
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	      return null;
	    }
	    @Override
	    protected void onPostExecute(String[] result) {
	      try {
		      switch (tasktype) {
		      	case 1:
		      		// Failure is shown only when the success flag is false and both lists are
		      		// empty; any data already in either list is shown even if the flag is false.
		      		if(SaleParameter.bargainSuccess==false&&SaleParameter.bargainNameList.isEmpty()&&SaleParameter.bargainDatalist.isEmpty()){
		      			wlinear.setVisibility(View.VISIBLE);
		      			wtext.setText("砍价团信息获取失败！");
		      			wprogbar.setVisibility(View.GONE);
		      			wBtn.setVisibility(View.VISIBLE);
		      		}else{
		      			wlinear.setVisibility(View.GONE);
			      		nameAdapter.notifyDataSetChanged();
			      		// Selects the first name's data by default after a load.
			      		dataAdapter.setSelect(0);		//默认第一个
		      		}
		      		break;
			  }
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	      super.onPostExecute(result);
	    }
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
