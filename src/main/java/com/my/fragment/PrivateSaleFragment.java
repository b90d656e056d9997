/*
 * Shows a grid of private-sale car listings backed by the shared static
 * SaleParameter.privateSalelist. It also shows a panel that either offers a button to enter the
 * user's own car or displays the car already entered. GetDataTask runs SaleService calls off the
 * UI thread in three modes: reload the first page for the current area, fetch the next page, or
 * re-read the user's car. Its onPostExecute then reads SaleParameter's flags, message and counts
 * to update the adapter, the pull-to-refresh view and the panel. onActivityCreated starts the
 * first header refresh once, and onResume re-checks the car each time the page is shown.
 */
package com.my.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.file.MyCookie;
import com.file.myImageSDCardCache;
import com.my.adapter.PrivateSaleAdapter;
import com.my.customView.PullToRefreshView;
import com.my.parameter.SaleDetailParameter;
import com.my.parameter.SaleParameter;
import com.my.service.SaleService;
import com.my.wisdomcity.haoche.PrivateSaleDetailActivity;
import com.my.wisdomcity.haoche.R;
import com.my.wisdomcity.haoche.WisdomCityActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrivateSaleFragment extends Fragment{
	public static final String TAG = "PrivateSaleFragment";
	/**
	 * Starts at 1 and is raised to 2 by the first onActivityCreated; the fragment object can
	 * outlive its view, so later view rebuilds see 2 and restore the saved label instead of
	 * refreshing again.
	 */
	public int oncreat=1;//初次到达判断
	/**
	 * Set only by a pull-down refresh, from WisdomCityActivity.currentAreaId, and reused by
	 * pull-up loads, so further pages come from the area of the last full refresh; null until the
	 * first one.
	 */
	public String currentId=null;//当前区域Id
	/**
	 * Header label built after a successful pull-down and replayed when the view is rebuilt.
	 */
	public String refreshTime="";//更新保留数据
	
	//ui
    private Button btn;//私卖购买车（未填写信息）
    private LinearLayout btnLinear,successLinear;//私卖填写状态
    private TextView carName;//信息填写成功车型
    private ImageView carImage;//信息填写成功图片
    
    private PullToRefreshView refreshView;//销售刷新布局
	private GridView privatesaleGv;//销售列表
	private ScrollView sv;//私卖购加载页
	private PrivateSaleAdapter saleadapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // Made once per fragment instance over the shared static list, so it survives view rebuilds
	  // and notifyDataSetChanged shows whatever the service calls left in that list.
	  saleadapter=new PrivateSaleAdapter(getActivity(),SaleParameter.privateSalelist);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	  Bundle savedInstanceState) {
		//销售主页面
		View saleLayout = inflater.inflate(R.layout.sale_privatesale,container, false);
		sv = (ScrollView) saleLayout.findViewById(R.id.sale_privatesale_scrollview);
		btnLinear =(LinearLayout) saleLayout.findViewById(R.id.sale_privatesale_btnLinear);
		successLinear =(LinearLayout) saleLayout.findViewById(R.id.sale_privatesale_successLinear);
		btn = (Button) saleLayout.findViewById(R.id.sale_privatesale_btn);
		carName=(TextView) saleLayout.findViewById(R.id.sale_privatesale_carName);
		carImage=(ImageView) saleLayout.findViewById(R.id.sale_privatesale_carImage);
		refreshView = (PullToRefreshView) saleLayout.findViewById(R.id.sale_privatesale_refreshview);
		privatesaleGv = (GridView) saleLayout.findViewById(R.id.sale_privatesale_gridview);
	
		//判断私卖车信息填写状态
		if(SaleParameter.privateCarSuccess&&!SaleParameter.privateCarMap.isEmpty()){
			//信息填写成功
			btnLinear.setVisibility(View.GONE);
			successLinear.setVisibility(View.VISIBLE);
			try{
				// Both values are comma lists and the last item is used, e.g. "A,B,C" gives "C"; a
				// missing key makes split throw, and the catch leaves the panel partly filled.
				String brandNames[]=(SaleParameter.privateCarMap.get("BrnadNames")).split(",");
				if(brandNames.length>0){
					carName.setText(brandNames[brandNames.length-1]);
				}
				String brandIds[]=(SaleParameter.privateCarMap.get("BrandIDs")).split(",");
				if(brandIds.length>0){
					// The image address is built from the last brand id, and the SD-card cache
					// loads it into carImage.
					myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.get("http://img.carsale.example/car/"+brandIds[brandIds.length-1]+".jpg", carImage);
				}else{
					carImage.setImageBitmap(null);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}			
		}else{
			// Reached when the success flag is off or the map is empty; the mode-3 update in
			// GetDataTask checks only the map.
			btnLinear.setVisibility(View.VISIBLE);
			successLinear.setVisibility(View.GONE);
		}
		privatesaleGv.setAdapter(saleadapter);
		
		//下拉刷新列表
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				new GetDataTask(1).execute();
			}
		});
		
		//上拉刷新
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				new GetDataTask(2).execute();
				Log.d(TAG, "滑动到底部");
			}
		});
		
		//私卖填写信息
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(getActivity().getApplicationContext(),PrivateSaleDetailActivity.class);
				// Emptied so the detail screen opens with no listing selected; the grid item path
				// below adds the chosen listing instead.
				SaleDetailParameter.PSDselectMap.clear();
				getActivity().startActivity(i);
			}
		});
		
		//私卖点击事件
		privatesaleGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Taken here, while attached: the thread may run after the fragment is detached.
				final Activity activity=getActivity();
				new Thread(){
					@Override
					public void run() {
						// The list is shared and a refresh can change it before this thread runs,
						// so the position is checked again here.
						if(position>=0&&position<SaleParameter.privateSalelist.size()){
							SaleDetailParameter.PSDselectMap.putAll(SaleParameter.privateSalelist.get(position));
							Intent i=new Intent(activity.getApplicationContext(),PrivateSaleDetailActivity.class);
							activity.startActivity(i);
						}
					}
				}.start();
			}
		});
		return saleLayout;
	}
	
	//更换城市
	public void setAddress(String areaId){};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// First arrival puts the header into its refreshing state; later calls only restore the
		// last label.
		if(oncreat==1){
			refreshView.headerRefreshing();
			oncreat+=1;
		}else if(refreshTime!=null){
			refreshView.onHeaderRefreshComplete(refreshTime);
		}
		
		// Load-more stays enabled only while fewer items are held than the total, e.g. 20 of 35
		// enables it and 35 of 35 disables it.
		if(SaleParameter.privateSalelist.size()<SaleParameter.privateSaleNum){
			refreshView.setEnablePullLoadMoreDataStatus(true);
		}else{
			refreshView.setEnablePullLoadMoreDataStatus(false);
		}
	}
	
	//返回页面时获取私卖信息填写状态
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the page, so the panel follows the current login and car state.
		new GetDataTask(3).execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	//多线程，下载数据
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Chooses both the request made in doInBackground and the UI update in onPostExecute; the
		 * result array is always null.
		 */
		private int tasktype=0;//下拉刷新——1；上拉刷新——2；判断私卖车信息填写状态——3；
		public GetDataTask(int tasktype){
			this.tasktype=tasktype;
		}
		@Override
		protected String[] doInBackground(Void... params) {
			// Errors are caught here so onPostExecute still runs and completes the pull-to-refresh
			// state.
			try{
				switch(tasktype){
				//下拉刷新
				case 1:
					currentId=WisdomCityActivity.currentAreaId;
					SaleService.getPrivateSale(currentId, 1, SaleParameter.privateSalePageSize);
					break;
					//上拉刷新
				case 2:
					// The page index is only read in this class, e.g. with index 2, page 3 is
					// requested.
					SaleService.getPrivateSale(currentId,SaleParameter.privateSalePageIndex+1,SaleParameter.privateSalePageSize);
					break;
				case 3:
					// Without a login cookie no request is made, and the stored car is reset with
					// null.
					if (MyCookie.isCookie(WisdomCityActivity.spc)) {
					    SaleService.getPrivateCar(WisdomCityActivity.spc);
					} else {
						SaleParameter.setPrivateCarMap(null);
					}
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try{
				switch(tasktype){
				//下拉刷新
				case 1:
					// On success the header gets a fresh "MM-dd HH:mm:ss" stamp, also kept in
					// refreshTime; on failure it completes without a label and the service message
					// is shown.
					if(SaleParameter.privateSaleSuccess){
						saleadapter.notifyDataSetChanged();
						SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
						String newRefreshTime=PrivateSaleFragment.this.getString(R.string.update_at)+dateFormat.format(new Date());
						refreshTime=newRefreshTime;
						refreshView.onHeaderRefreshComplete(newRefreshTime);
						if(SaleParameter.privateSalelist.size()<SaleParameter.privateSaleNum){
							refreshView.setEnablePullLoadMoreDataStatus(true);
						}else{
							refreshView.setEnablePullLoadMoreDataStatus(false);
						}
					}else{
						refreshView.onHeaderRefreshComplete();
						Toast.makeText(getActivity(), SaleParameter.privateSaleMsg, Toast.LENGTH_LONG).show();
					}
					break;
				//上拉刷新
				case 2:
					// The grid is refreshed even on failure, and in this mode load-more is only
					// turned off, once the list reaches the total.
					saleadapter.notifyDataSetChanged();
					if(SaleParameter.privateSalelist.size()>=SaleParameter.privateSaleNum){
						refreshView.setEnablePullLoadMoreDataStatus(false);
					}
					refreshView.onFooterRefreshComplete();
					if(!SaleParameter.privateSaleSuccess){
						Toast.makeText(getActivity(), SaleParameter.privateSaleMsg, Toast.LENGTH_LONG).show();
					}
					Log.d(TAG,"list数量"+SaleParameter.privateSalelist.size());
					break;
				case 3:
					//判断私卖车信息填写状态
					if(!SaleParameter.privateCarMap.isEmpty()){
						//信息填写成功
						btnLinear.setVisibility(View.GONE);
						successLinear.setVisibility(View.VISIBLE);
						try{
							String brandNames[]=(SaleParameter.privateCarMap.get("BrnadNames")).split(",");
							if(brandNames.length>0){
								carName.setText(brandNames[brandNames.length-1]);
							}
							String brandIds[]=(SaleParameter.privateCarMap.get("BrandIDs")).split(",");
							if(brandIds.length>0){
								myImageSDCardCache.getMyImageSDCardCache().IMAGE_SD_CACHE.get("http://img.carsale.example/car/"+brandIds[brandIds.length-1]+".jpg", carImage);
							}else{
								carImage.setImageBitmap(null);
							}
						}catch (Exception e) {
							e.printStackTrace();
						}			
					}else{
						btnLinear.setVisibility(View.VISIBLE);
						successLinear.setVisibility(View.GONE);
					}
					break;
				}
			}catch(Exception e){
				// getString and view calls can fail once the fragment has left its activity; such
				// errors are printed and dropped here.
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}	
}
