/*
 * Fetches the image on a worker thread when the screen opens and again on each tap of the image.
 * Each successful fetch posts its bitmap and joined cookie string to the UI thread, so OK returns
 * the typed code with the cookie of the most recently posted fetch. Cancel returns RESULT_CANCELED
 * with no data.
 */
package com.my.dialog;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.file.MySSLwebControl;
import com.my.wisdomcity.haoche.R;

// 图片验证码：返回输入的验证码和取图时的会话cookie
public class GetCodeDialogActivity extends Activity {
	private ImageView iCode;
	private EditText eCode;
	private Button bOk, bCancel;
	private Handler handler;
	/**
	 * Empty until a fetch succeeds, so pressing OK before that returns an empty cookie string.
	 */
	private String cookieSession = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getcode_dialog);
		setTitle("请输入图片验证码");
		handler = new Handler();
		iCode = (ImageView) findViewById(R.id.getcode_dialog_image);
		eCode = (EditText) findViewById(R.id.getcode_dialog_code);
		bOk = (Button) findViewById(R.id.getcode_dialog_ok);
		bCancel = (Button) findViewById(R.id.getcode_dialog_cancel);

		iCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getImage();
			}
		});
		bOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("code", eCode.getText().toString());
				intent.putExtra("cookieSession", cookieSession);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		bCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		getImage();
	}

	// 取验证码图片，并记下这次取图的cookie
	private void getImage() {
		new Thread() {
			public void run() {
				try {
					HttpClient client = MySSLwebControl.getNewHttpClient();
					HttpGet httpRequest = new HttpGet("https://m.carsite.example/Customer/login/captcha");
					httpRequest.addHeader("useragent", "carsite.app.android");
					HttpResponse httpResponse = client.execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
						final Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
						// The cast expects the client to be a DefaultHttpClient; if it is not, the
						// exception is caught below and the network error is shown.
						List<Cookie> cookies = ((DefaultHttpClient) client).getCookieStore().getCookies();
						// Joins the cookies into one header value, e.g. "a=1; b=2".
						StringBuilder sb = new StringBuilder();
						for (Cookie cookie : cookies) {
							if (sb.length() > 0) {
								sb.append("; ");
							}
							sb.append(cookie.getName()).append('=').append(cookie.getValue());
						}
						final String session = sb.toString();
						// The field and the image are changed on the UI thread, because this code
						// runs on the worker thread.
						handler.post(new Runnable() {
							public void run() {
								cookieSession = session;
								iCode.setImageBitmap(bm);
							}
						});
					} else {
						// A non-200 reply keeps the previous image and cookie.
						toast("服务器返回出错");
					}
				} catch (Exception e) {
					e.printStackTrace();
					toast("无法访问到服务器，请检查网络或联系管理员");
				}
			}
		}.start();
	}

	/**
	 * Posted because callers run on the worker thread.
	 */
	private void toast(final String msg) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
