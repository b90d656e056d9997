/*
 * Lets the user pick a car brand, then a model under it, then loads bargain data for that model
 * and opens BargainDetailActivity with it. onCreate binds PrivateSaleDetailService, and a
 * background thread waits for the binding before asking for the brand list. Service callbacks are
 * posted through a main-thread Handler. There they swap SaleDetailParameter.PSDlist for
 * CarParameter.carListone or carListtwo and refresh the adapter built over PSDlist. The depth
 * field records which level is shown and steers taps, refresh, the back key and the left title
 * button. The static lists are shared with other classes and are emptied in onDestroy.
 */
package com.my.wisdomcity.haoche;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.file.MyApplication;
import com.my.adapter.CarSelectAdapter;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.SideBar;
import com.my.customView.SwipeBackActivity;
import com.my.parameter.CarParameter;
import com.my.parameter.SaleDetailParameter;
import com.my.parameter.SaleParameter;
import com.my.service.PrivateSaleDetailService;

import java.util.HashMap;

public class CarSelectActivity extends SwipeBackActivity {
    private String TAG = "CarSelectActivity";
    private CustomImageAndText leftCiat, rightCiat;
    private CustomTitleBar ctb;
    private TextView sNote;
    private ListView sList;
    private CarSelectAdapter adapter;
    private Handler handler;
    /**
     * Set by onServiceConnected on the main thread and read by the polling thread started in
     * onCreate; volatile lets that loop see the write and stop. It is null before binding and
     * after a disconnect.
     */
    private volatile PrivateSaleDetailService psdService;
    private ProgressDialog pgd = null;
    /**
     * CarID is taken from a tapped model row at depth 2 and is the id sent to
     * getBargainSeriesData.
     */
    private String CarID = null, CarName = null;
    /**
     * ParentID is the brand id taken from a tapped row at depth 1; refresh and the depth-2 request
     * both send it.
     */
    private String ParentID = null, ParentName = null;
    /**
     * 1 means the brand list is shown and 2 the model list. Background threads write it as well as
     * the UI thread, and onGetCar reads it to choose which cached list to display.
     */
    private int depth = 1;
    private SideBar sidebar;
    private LinearLayout wlinear;
    private ProgressBar wprogbar;
    private TextView wtext;

    /**
     * The listener is attached before psdService is published, so the polling thread in onCreate
     * cannot send getCar before the callbacks are in place.
     */
    private ServiceConnection sc = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            PrivateSaleDetailService bound = ((PrivateSaleDetailService.MyBinder) iBinder).getService();
            if (bound != null) {
                bound.setOnBackListener(new PrivateSaleDetailService.ICallBack() {
                    @Override
                    public void onGetCar(final boolean haseResult, String errormsg) {
                        // The callback may come on a service thread, so the view updates are
                        // posted to the Handler created on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (haseResult) {
                                    wlinear.setVisibility(View.GONE);
                                    // Only levels 1 and 2 repopulate the list; any other depth
                                    // just hides the wait panel.
                                    if (depth == 1) {
                                        SaleDetailParameter.setPSDlist(CarParameter.carListone);
                                        adapter.notifyDataSetChanged();
                                        sList.setSelection(0);
                                    } else if (depth == 2) {
                                        SaleDetailParameter.setPSDlist(CarParameter.carListtwo);
                                        adapter.notifyDataSetChanged();
                                        sList.setSelection(0);
                                    }
                                } else {
                                    // On failure the wait panel stays up with a retry message and
                                    // its spinner hidden, so the user is prompted to use the
                                    // refresh button.
                                    wlinear.setVisibility(View.VISIBLE);
                                    wtext.setText("获取失败，请刷新");
                                    wprogbar.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onPrivateReg(boolean isReged, String stime) {

                    }

                    @Override
                    public void onGetBargainSeriesData(final boolean haseResult, final String errormsg) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Dismisses the dialog shown when a model row was tapped, whether
                                // the request succeeded or failed.
                                pgd.dismiss();
                                if (haseResult) {
                                    // Only the first entry of bargainCarList is used. If the list
                                    // is empty or that map is empty, nothing else happens and the
                                    // user stays on the model list.
                                    if (SaleParameter.bargainCarList.size() > 0) {
                                        HashMap<String, String> map = SaleParameter.bargainCarList.get(0);
                                        if (map != null && !map.isEmpty()) {
                                            Intent intent = new Intent(CarSelectActivity.this, BargainDetailActivity.class);
                                            intent.putExtra("data", map);
                                            startActivity(intent);
                                            // Finishing here means that pressing back in the
                                            // detail screen does not return to this picker.
                                            finish();
                                        }
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), errormsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onBargainReg(boolean isReged, String errormsg, String sday) {

                    }
                });
            }
            // Assigned after the listener is set, and also when bound is null, so the polling
            // thread keeps waiting in that case.
            psdService = bound;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            psdService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carselect);
        initTitleBar();
        init();
        // The callbacks post through this handler, so it has to exist before connection() binds
        // the service.
        handler = new Handler();
        connection();
        pgd = new ProgressDialog(CarSelectActivity.this);
        pgd.setTitle("处理中...");
        pgd.setMessage("请等待...");
        // Always returns false, so the back key is never consumed here and the dialog keeps its
        // default handling.
        pgd.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (pgd.isShowing()) {
                    }
                }
                return false;
            }
        });
        // Checks once a second until the service is bound, then requests the brand list (depth 1,
        // no parent) off the main thread.
        new Thread() {
            public void run() {
                try {
                    while (psdService == null) {
                        sleep(1000);
                    }
                    depth = 1;
                    psdService.getCar(depth, null, null, false, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        //添加到Activity栈中
        MyApplication.getInstance().addActivity(this);
    }

    /**
     * The left button mirrors onKeyDown. At depth 2 it goes back to the brands, using carListone
     * if it is filled and otherwise reloading it; at depth 1 it closes the activity.
     */
    public void initTitleBar() {
        ctb = (CustomTitleBar) findViewById(R.id.carselect_titlebar);
        leftCiat = new CustomImageAndText(this, R.drawable.arrow_white_left, -1, R.drawable.textview_useby_button, "", getResources().getColorStateList(R.color.white), getResources().getDimension(R.dimen.text_title_size));
        leftCiat.setonClick(new CustomImageAndText.ICallBack() {
            public void onClick() {
                if (depth == 2) {
                    // A filled carListone is shown at once with no network call, and depth changes
                    // here on the UI thread.
                    if (CarParameter.carListone.isEmpty() == false) {
                        depth = 1;
                        SaleDetailParameter.setPSDlist(CarParameter.carListone);
                        adapter.notifyDataSetChanged();
                        sList.setSelection(0);
                        sNote.setText("请选择意向品牌");
                        sidebar.setVisibility(View.VISIBLE);
                    } else {
                        sNote.setText("请选择意向品牌");
                        sidebar.setVisibility(View.VISIBLE);
                        wlinear.setVisibility(View.VISIBLE);
                        wtext.setText("请等待...");
                        wprogbar.setVisibility(View.VISIBLE);
                        // The brand list is not cached, so depth goes back to 1 on the worker
                        // thread, and the reply in onGetCar then shows carListone.
                        new Thread() {
                            public void run() {
                                try {
                                    depth = 1;
                                    psdService.getCar(depth, null, null, false, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                } else {
                    finish();
                }
            }
        });
        // The refresh button shows the wait panel and reloads the current level on a worker
        // thread. At depth 2 it reuses ParentID when one is set.
        rightCiat = new CustomImageAndText(this, -1, R.drawable.refresh, R.drawable.textview_useby_button, "", getResources().getColorStateList(R.color.white), getResources().getDimension(R.dimen.text_title_size));
        rightCiat.setonClick(new CustomImageAndText.ICallBack() {
            public void onClick() {
                wlinear.setVisibility(View.VISIBLE);
                wtext.setText("请等待...");
                wprogbar.setVisibility(View.VISIBLE);
                new Thread() {
                    public void run() {
                        try {
                            if (depth == 2) {
                                if (ParentID != null && ParentID.length() > 0) {
                                    psdService.getCar(depth, ParentID, null, true, true);
                                } else {
                                    // Without a usable ParentID the request is sent with depth
                                    // still at 2 but with no parent id.
                                    psdService.getCar(depth, null, null, false, true);
                                }
                            } else {
                                psdService.getCar(depth, null, null, false, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
        ctb.leftAddView(leftCiat);
        ctb.rightAddView(rightCiat);
    }

    /**
     * The wait-panel views are looked up after the listeners are set. This is fine because the
     * listeners only touch them when a tap or callback arrives.
     */
    private void init() {
        sNote = (TextView) findViewById(R.id.carselect_Note);
        sList = (ListView) findViewById(R.id.carselect_List);
        sidebar = (SideBar) findViewById(R.id.carselect_sidebar);
        adapter = new CarSelectAdapter(getApplicationContext(), SaleDetailParameter.PSDlist);
        sList.setAdapter(adapter);
        sList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The bounds check ignores a position that falls outside the current PSDlist.
                if (position >= 0 && position < SaleDetailParameter.PSDlist.size()) {
                    if (depth == 1) {
                        // A brand tap records the parent and clears any earlier model choice. The
                        // sidebar is hidden because the letter index is only used at the brand
                        // level.
                        ParentID = SaleDetailParameter.PSDlist.get(position).get("id");
                        ParentName = SaleDetailParameter.PSDlist.get(position).get("name");
                        CarID = null;
                        CarName = null;

                        sNote.setText("请选择意向车型");
                        sidebar.setVisibility(View.GONE);
                        wlinear.setVisibility(View.VISIBLE);
                        wtext.setText("请等待...");
                        wprogbar.setVisibility(View.VISIBLE);
                        new Thread() {
                            public void run() {
                                try {
                                    if (ParentID != null && ParentID.length() > 0) {
                                        // depth becomes 2 only on the worker thread just before
                                        // the request, so a successful onGetCar shows carListtwo.
                                        // An empty id keeps the user at the brand level.
                                        depth = 2;
                                        psdService.getCar(depth, ParentID, null, true, true);
                                    } else {
                                        depth = 1;
                                        psdService.getCar(depth, null, null, false, true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else if (depth == 2) {
                        CarID = SaleDetailParameter.PSDlist.get(position).get("id");
                        CarName = SaleDetailParameter.PSDlist.get(position).get("name");

                        // Guarded so that a quick second tap does not show the dialog twice;
                        // onGetBargainSeriesData dismisses it.
                        if (!pgd.isShowing()) {
                            pgd.show();
                        }
                        new Thread() {
                            public void run() {
                                try {
                                    psdService.getBargainSeriesData(CarID);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
            }
        });
        // Touching a letter jumps to the first row whose letter matches; a -1 result leaves the
        // list where it is.
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (s != null && s.length() > 0) {
                    int position = getPositionBySidebar(s);
                    if (position >= 0) {
                        sList.setSelection(position);
                    }
                }
            }
        });
        wlinear = (LinearLayout) findViewById(R.id.carselect_wait);
        wtext = (TextView) findViewById(R.id.carselect_waitText);
        wprogbar = (ProgressBar) findViewById(R.id.carselect_waitProgressbar);
    }

    /**
     * Scans PSDlist in order and returns the first row whose "letter" value starts with s. It
     * returns -1 when the list or s is null or no row matches. Example: with letters A, B, B and s
     * = "B", it returns 1.
     */
    public int getPositionBySidebar(String s) {
        int position = -1;
        if (SaleDetailParameter.PSDlist != null && s != null) {
            for (int i = 0; i < SaleDetailParameter.PSDlist.size(); i++) {
                if (SaleDetailParameter.PSDlist.get(i).get("letter") != null && SaleDetailParameter.PSDlist.get(i).get("letter").startsWith(s)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Binds by an action string with BIND_AUTO_CREATE, which starts the service if needed;
     * psdService is filled in by sc once the binding completes.
     */
    private void connection() {
        Intent service_intent = new Intent("com.my.service.privatesaledetailservice.bind");
        bindService(service_intent, sc, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
        //检测实体键盘状态
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
        }
    }

    /**
     * Unbinds and empties the static PSDlist, then calls CarParameter.clear(1), so the shared list
     * is left empty after this screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(sc);
        SaleDetailParameter.PSDlist.clear();
        CarParameter.clear(1);
    }

    /**
     * Back at depth 2 returns to the brand level in the same way as the left title button and
     * returns true so the activity stays open. Any other key, or back at depth 1, falls through to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && depth == 2) {
            // A filled carListone is reused directly; otherwise the worker thread below sets depth
            // to 1 and reloads it.
            if (CarParameter.carListone.isEmpty() == false) {
                depth = 1;
                SaleDetailParameter.setPSDlist(CarParameter.carListone);
                adapter.notifyDataSetChanged();
                sList.setSelection(0);
                sNote.setText("请选择意向品牌");
                sidebar.setVisibility(View.VISIBLE);
            } else {
                sNote.setText("请选择意向品牌");
                sidebar.setVisibility(View.VISIBLE);
                wlinear.setVisibility(View.VISIBLE);
                wtext.setText("请等待...");
                wprogbar.setVisibility(View.VISIBLE);
                new Thread() {
                    public void run() {
                        try {
                            depth = 1;
                            psdService.getCar(depth, null, null, false, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
