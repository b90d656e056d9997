/*
 * Runs the account withdrawal screen, which shows the balance from MyParameter.infoMap, requests
 * an SMS code and submits a withdrawal through a bound AccountTakeOutService1. onCreate builds the
 * progress dialog, the views and the handler, then binds the service; onServiceConnected installs
 * a callback whose results dismiss the dialog and post toasts, the resend countdown, a
 * picture-code dialog or finish() through the handler. Each button click checks its input, shows
 * the dialog and starts the service call on a new thread. A "need" reply to a code request opens
 * GetCodeDialogActivity for result 1, and onActivityResult repeats the code request with the
 * returned code and session. The service is unbound in onDestroy.
 */
package com.my.wisdomcity.haoche;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.file.MyApplication;
import com.file.MyString;
import com.my.customView.CustomImageAndText;
import com.my.customView.CustomTitleBar;
import com.my.customView.SwipeBackActivity;
import com.my.dialog.GetCodeDialogActivity;
import com.my.parameter.MyParameter;
import com.my.service.AccountTakeOutService1;

public class AccountTakeOutActivity1 extends SwipeBackActivity {
    public static final String TAG = "AccountTakeOutActivity1";
    /**
     * Created once in onCreate and reused for every request; shown before each service call and
     * dismissed in both callback methods.
     */
    private ProgressDialog pgd = null;
    /**
     * Created on the main thread, so the callback posts its toasts, button changes and finish()
     * through it, because the service calls are started from background threads.
     */
    private Handler handler = null;

    private CustomTitleBar ctb = null;
    private CustomImageAndText leftCiat = null;

    public SharedPreferences spc = null;
    public SharedPreferences.Editor spcSet = null;
    public ImageView iTxselect = null;
    public TextView tBalance = null;
    public EditText ePrice = null;
    public EditText eCaptcha = null;
    public Button bgetCaptcha = null;
    public Button bSumbit = null;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; the click handlers and
     * onActivityResult call it directly.
     */
    private AccountTakeOutService1 atoService = null;
    private ServiceConnection sc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the bound service to return an AccountTakeOutService1.MyBinder.
            atoService = ((AccountTakeOutService1.MyBinder) service).getService();
            if (atoService != null) {
                atoService.setOnBackListener(new AccountTakeOutService1.ICallBack() {
                    @Override
                    public void onTakeMoneySave(final boolean flag, final String msg) {
                        pgd.dismiss();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                // Only a successful withdrawal closes the screen; on failure the
                                // user stays and can correct the amount or code.
                                if (flag) {
                                    finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onGetCode(final boolean flag, final String msg) {
                        pgd.dismiss();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (flag) {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                    // Passing false disables the button and starts the 120-second
                                    // countdown.
                                    changeBgetCaptcha(false);
                                } else if (msg.trim().toLowerCase().equals("need")) {
                                    Intent it = new Intent(AccountTakeOutActivity1.this, GetCodeDialogActivity.class);
                                    AccountTakeOutActivity1.this.startActivityForResult(it, 1);
                                } else {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            atoService = null;
        }
    };
    /**
     * 120000 ms in total with a tick every 1000 ms drives the resend countdown label on
     * bgetCaptcha.
     */
    private TimeCount time = new TimeCount(120000, 1000);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.accounttakeout1);

        // Holds "setting_tel", the account phone number used for code requests; the whole
        // preferences object is also passed to TakeMoneySave.
        spc = PreferenceManager.getDefaultSharedPreferences(this);
        spcSet = spc.edit();

        pgd = new ProgressDialog(this);
        pgd.setTitle("处理中...");
        pgd.setMessage("请等待...");
        pgd.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves the dialog's default back
                // handling in place.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    pgd.isShowing();
                }
                return false;
            }
        });

        initTitleBar();

        init();

        // Created before connection() binds the service, so the handler exists before any callback
        // can post to it.
        handler = new Handler();

        connection();

        MyApplication.getInstance().addActivity(this);
    }

    public void initTitleBar() {
        ctb = (CustomTitleBar) findViewById(R.id.accounttakeout1_titlebar);
        // Back arrow in the title bar; clicking it closes the screen.
        leftCiat = new CustomImageAndText(this, R.drawable.arrow_white_left, -1, R.drawable.textview_useby_button, "",
                this.getResources().getColorStateList(R.color.white),
                this.getResources().getDimension(R.dimen.text_title_size));
        leftCiat.setonClick(new com.my.customView.CustomImageAndText.ICallBack() {
            @Override
            public void onClick() {
                finish();
            }
        });
        ctb.leftAddView(leftCiat);
    }

    public void init() {
        iTxselect = (ImageView) findViewById(R.id.accounttakeout1_tx_select1);
        tBalance = (TextView) findViewById(R.id.accounttakeout1_balance);
        ePrice = (EditText) findViewById(R.id.accounttakeout1_price);
        eCaptcha = (EditText) findViewById(R.id.accounttakeout1_Captcha);
        bgetCaptcha = (Button) findViewById(R.id.accounttakeout1_getCaptcha);
        bSumbit = (Button) findViewById(R.id.accounttakeout1_sumbit);

        iTxselect.setSelected(true);

        // CurrentBalance is kept as a string; a missing value shows 0 and leaves the amount field
        // empty, and only a balance above 0 is prefilled as the amount.
        if (MyParameter.infoMap.get("CurrentBalance") != null) {
            tBalance.setText(Html.fromHtml("可提现金额:<font color=\"#FF0000\">"
                    + com.file.MyString.doubleDelzero(MyParameter.infoMap.get("CurrentBalance")) + "</font>元"));
            if (Double.parseDouble(MyParameter.infoMap.get("CurrentBalance")) > 0) {
                ePrice.setText(com.file.MyString.doubleDelzero(MyParameter.infoMap.get("CurrentBalance")));
            }
        } else {
            tBalance.setText(Html.fromHtml("可提现金额:<font color=\"#FF0000\">0</font>元"));
        }

        bgetCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked: any 11-character string passes, and a missing
                // setting defaults to "", which fails.
                if (spc.getString("setting_tel", "").length() == 11) {
                    // The check keeps a second click from calling show() on a dialog that is
                    // already visible.
                    if (!pgd.isShowing()) {
                        pgd.show();
                    }
                    // The request runs off the main thread; its result comes back through
                    // onGetCode.
                    new Thread() {
                        public void run() {
                            atoService.getCode(spc.getString("setting_tel", ""), null, null);
                        }

                        ;
                    }.start();
                } else {
                    Toast.makeText(getApplicationContext(), "账户号码不是正确的手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });

        bSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty, and the amount must satisfy 0 < amount <=
                // CurrentBalance. With a balance of 100, 100 is accepted and 100.01 or 0 is
                // rejected. A missing balance counts as 0, and an amount that is no number is out of range.
                String balance = MyParameter.infoMap.get("CurrentBalance") == null ? "0" : MyParameter.infoMap.get("CurrentBalance");
                if (!TextUtils.isEmpty(eCaptcha.getText()) && !TextUtils.isEmpty(ePrice.getText())) {
                    // The regex must match before the parseDouble calls run, because && stops at
                    // the first false: "12", "12.", "12.5" and ".5" pass, while "-1", "1e3" and
                    // "1,000" are rejected.
                    if (ePrice.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")
                            && Double.parseDouble(ePrice.getText().toString()) > 0
                            && Double.parseDouble(ePrice.getText().toString()) <= Double
                                    .parseDouble(balance)) {
                        if (!pgd.isShowing()) {
                            pgd.show();
                        }
                        new Thread() {
                            public void run() {
                                // Sends the amount and code as typed; the result comes back
                                // through onTakeMoneySave.
                                atoService.TakeMoneySave(spc, ePrice.getText().toString(), eCaptcha.getText().toString());
                            }

                            ;
                        }.start();
                    } else {
                        Toast.makeText(getApplicationContext(), "提现金额不在有效范围内", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "提现金额与验证码不能为空!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void connection() {
        // Binds by action string; BIND_AUTO_CREATE creates the service if it is not already
        // running.
        Intent intent = new Intent("com.my.service.accounttakeoutservice1.bind");
        bindService(intent, sc, BIND_AUTO_CREATE);
    }

    /**
     * True re-enables the button only if it is disabled, cancelling the timer and restoring the
     * label; false disables it only if it is clickable. The isClickable checks turn repeated calls
     * into no-ops, so a second false does not restart the countdown.
     */
    public void changeBgetCaptcha(boolean flag) {
        if (flag) {
            if (!bgetCaptcha.isClickable()) {
                time.cancel();
                bgetCaptcha.setClickable(true);
                bgetCaptcha.setSelected(false);
                bgetCaptcha.setText("获取验证码");
            }
        } else {
            if (bgetCaptcha.isClickable()) {
                bgetCaptcha.setClickable(false);
                bgetCaptcha.setSelected(true);
                time.start();
            }
        }
    }

    /**
     * An inner class so that it can reach bgetCaptcha; one instance is reused by start() and
     * cancel().
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Ends in the same state as changeBgetCaptcha(true), without calling cancel.
            bgetCaptcha.setClickable(true);
            bgetCaptcha.setSelected(false);
            bgetCaptcha.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Ticks only relabel while the button is disabled, so a timer cancelled and re-enabled
            // early keeps the normal label.
            if (!bgetCaptcha.isClickable()) {
                // Integer division truncates: 45999 ms left gives "45" in the label.
                bgetCaptcha.setText(millisUntilFinished / 1000 + "s后重新获取");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Request code 1 is the one used when onGetCode opens GetCodeDialogActivity.
        case 1:
            if (resultCode == RESULT_OK) {
                // A cancelled dialog or empty result sends nothing and leaves the progress dialog
                // closed.
                if (data != null) {
                    if (!pgd.isShowing()) {
                        pgd.show();
                    }
                    new Thread() {
                        public void run() {
                            // The repeat request carries the "code" and "cookieSession" extras
                            // from the dialog, where the first request passed null for both.
                            atoService.getCode(spc.getString("setting_tel", ""), data.getStringExtra("code"),
                                    data.getStringExtra("cookieSession"));
                        }

                        ;
                    }.start();
                }
            }
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = this.getResources().getConfiguration().orientation;
        }

        if (newConfig.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO) {
            int hardKeyboardHidden = newConfig.hardKeyboardHidden;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the bindService call made in onCreate through connection().
        unbindService(sc);
    }
}
