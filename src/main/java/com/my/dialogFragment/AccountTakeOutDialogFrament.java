/*
 * Shows a withdrawal form in a dialog, laid out for a bank card (type 0) or a second account kind
 * (type 1) from static state in AccountTakeOutParameter, with the balance taken from
 * MyParameter.infoMap. A non-empty AccountTakeOutParameter.atoSelectMap fills the form from an
 * existing record; an empty one starts a blank form for the preset type. The captcha and submit
 * buttons each show the shared progress dialog and start a GetDataTask on a background thread. The
 * task stores its outcome in its own fields, then onPostExecute hides the progress dialog, shows a
 * toast with the message, and closes this dialog only after a successful submission.
 */
package com.my.dialogFragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.file.MyCookie;
import com.file.MySSLwebControl;
import com.file.MyString;
import com.my.parameter.AccountTakeOutParameter;
import com.my.parameter.MyParameter;
import com.my.wisdomcity.haoche.AccountTakeOutActivity;
import com.my.wisdomcity.haoche.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AccountTakeOutDialogFrament extends DialogFragment {
	private String TAG = "AccountTakeOutDialogFrament";
	private ImageView imageTitle,imageClose;
	private TextView tTitle,tBalance;
	private EditText eBank,ecard,ename,eprice,ecaptcha;
	private Button bgetCap,bsumbit;
	/**
	 * One progress dialog serves both requests: it is shown before each task starts and dismissed
	 * in that task's onPostExecute.
	 */
	private ProgressDialog pgd = null;
	public AccountTakeOutDialogFrament() {
		// Empty constructor required for DialogFragment
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.accounttakeout_dialog, container,false);

		imageTitle = (ImageView) view.findViewById(R.id.accounttakeout_dialog_image);
		imageClose = (ImageView) view.findViewById(R.id.accounttakeout_dialog_close);
		tTitle = (TextView) view.findViewById(R.id.accounttakeout_dialog_title);
		eBank = (EditText) view.findViewById(R.id.accounttakeout_dialog_bankName);
		ecard = (EditText) view.findViewById(R.id.accounttakeout_dialog_card);
		ename = (EditText) view.findViewById(R.id.accounttakeout_dialog_name);
		eprice = (EditText) view.findViewById(R.id.accounttakeout_dialog_price);
		ecaptcha = (EditText) view.findViewById(R.id.accounttakeout_dialog_Captcha);
		tBalance = (TextView) view.findViewById(R.id.accounttakeout_dialog_balance);
		bgetCap = (Button) view.findViewById(R.id.accounttakeout_dialog_getCaptcha);
		bsumbit = (Button) view.findViewById(R.id.accounttakeout_dialog_sumbit);
		pgd = new ProgressDialog(getActivity());
        pgd.setTitle("处理中...");
        pgd.setMessage("请等待...");
        
        // Edit mode: TypeID "0" selects the bank layout and any other value the second one. The
        // chosen kind is written back to AccountTakeOutParameter.type, because the submit handler
        // reads its rules from there.
        if(!AccountTakeOutParameter.atoSelectMap.isEmpty()){//编辑内容
			if(AccountTakeOutParameter.atoSelectMap.get("TypeID").equals("0")){
				imageTitle.setImageResource(R.drawable.logo_card_gray);
				tTitle.setText("提现到银行卡");
				ecard.setHint("银行卡号");
				eBank.setText(AccountTakeOutParameter.atoSelectMap.get("BankName"));
				AccountTakeOutParameter.type = 0;
			}else{
				imageTitle.setImageResource(R.drawable.logo_zfb_gray);
				tTitle.setText("提现到支付宝");
				eBank.setVisibility(View.GONE);
				ecard.setHint("支付宝账号");
				AccountTakeOutParameter.type = 1;
			}
			ecard.setText(AccountTakeOutParameter.atoSelectMap.get("AccountNo"));
			ename.setText(AccountTakeOutParameter.atoSelectMap.get("TrueName"));
        }else{//添加内容
        	// Add mode relies on type being set before the dialog opens; a value other than 0 or 1
        	// leaves the layout's default image, title and hints.
        	if(AccountTakeOutParameter.type == 0){
        		imageTitle.setImageResource(R.drawable.logo_card_gray);
				tTitle.setText("提现到银行卡");
				ecard.setHint("银行卡号");
        	}else if(AccountTakeOutParameter.type == 1){
        		imageTitle.setImageResource(R.drawable.logo_zfb_gray);
				tTitle.setText("提现到支付宝");
				eBank.setVisibility(View.GONE);
				ecard.setHint("支付宝账号");
        	}
        	// Clears any card number and name left from an earlier dialog, so add mode starts with
        	// empty fields.
        	ecard.setText(null);
			ename.setText(null);
        }
		
		// A missing balance is shown as 0, which matches the limit the submit handler applies.
		if(MyParameter.infoMap.get("CurrentBalance") != null){
			tBalance.setText(Html.fromHtml("可提现金额:"+"<font color=\"#FF0000\">"+MyString.doubleDelzero(MyParameter.infoMap.get("CurrentBalance"))+"</font>元"));
		}else{
			tBalance.setText(Html.fromHtml("可提现金额:"+"<font color=\"#FF0000\">"+"0"+"</font>元"));
		}
		
		imageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		bgetCap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The isShowing check avoids a second show() call; the request still starts, so
				// repeated taps send repeated requests.
				if (!pgd.isShowing())
					pgd.show();
				// Sends the user's phone number from infoMap "Tel" through the two-argument
				// constructor, which sets no account fields.
				new GetDataTask(1,MyParameter.infoMap.get("Tel")).execute();
			}
		});
		
		bsumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing balance counts as 0, and an amount that is no number is out of range.
				String balance = MyParameter.infoMap.get("CurrentBalance") == null ? "0" : MyParameter.infoMap.get("CurrentBalance");
				if(AccountTakeOutParameter.type == 0){
					// Type 0 needs all five fields; the other kind skips the bank name, which is
					// hidden for it.
					if(TextUtils.isEmpty(eBank.getText()) || TextUtils.isEmpty(ecard.getText())  || TextUtils.isEmpty(ename.getText()) || TextUtils.isEmpty(eprice.getText()) || TextUtils.isEmpty(ecaptcha.getText())){
						Toast.makeText(getActivity(),"输入框不能为空",Toast.LENGTH_LONG).show();
					}else{
						// The regex passes "12", "12.", "12.5" and ".5" but rejects "-1", "1e3"
						// and "1,000". Because && short-circuits, parseDouble sees only text that
						// matched. With a balance of "100", "100.00" passes, while "100.01" and
						// "0" fail.
						if(eprice.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+") && Double.parseDouble(eprice.getText().toString()) > 0 && Double.parseDouble(eprice.getText().toString()) <= Double.parseDouble(balance)){
							if (!pgd.isShowing())
								pgd.show();
							// Type 0 submits the bank name as well; doInBackground sends it only
							// for this type.
							new GetDataTask(2,0,ecard.getText().toString(),ename.getText().toString(),eBank.getText().toString(),eprice.getText().toString(),ecaptcha.getText().toString()).execute();
						}else{
							Toast.makeText(getActivity(),"提现金额不在有效范围内",Toast.LENGTH_LONG).show();
						}
					}
				}else{
					if(TextUtils.isEmpty(ecard.getText())  || TextUtils.isEmpty(ename.getText()) || TextUtils.isEmpty(eprice.getText()) || TextUtils.isEmpty(ecaptcha.getText())){
						Toast.makeText(getActivity(),"输入框不能为空",Toast.LENGTH_LONG).show();
					}else{
						if(eprice.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+") && Double.parseDouble(eprice.getText().toString()) > 0 && Double.parseDouble(eprice.getText().toString()) <= Double.parseDouble(balance)){
							if (!pgd.isShowing())
								pgd.show();
							// Passes null for the bank name, which is never added to the request
							// for type 1.
							new GetDataTask(2,1,ecard.getText().toString(),ename.getText().toString(),null,eprice.getText().toString(),ecaptcha.getText().toString()).execute();
						}else{
							Toast.makeText(getActivity(),"提现金额不在有效范围内",Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Removes the dialog's title bar. Touches outside the dialog do not close it, so the close
		// icon, the back key or a successful submit must dismiss it.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	/**
	 * Runs one request, chosen by tasktype. Use the (tasktype, tel) constructor for 1 and the full
	 * constructor for 2. Results go into the fields rather than the return value, and
	 * onPostExecute reads them on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private int tasktype;//1: 获取验证码, 2: 提交提现申请
		/**
		 * Used only when tasktype is 2: 0 selects the bank endpoint and the bankname parameter;
		 * any other value selects the second endpoint.
		 */
		private int type;
		private String accountno;
		private String name;
		private String bankname;
		private String money;
		private String code;
		/**
		 * Set only by the two-argument constructor; the other constructor leaves it null.
		 */
		private String tel;
		/**
		 * Written on the background thread and read only in onPostExecute, after doInBackground
		 * has returned.
		 */
		private boolean codeSuccess = false;
		private String codemsg = "";
		private boolean submitSuccess = false;
		private String submitmsg = "";
		
		public GetDataTask(int tasktype,int type,String accountno,String name,String bankname,String money,String code){
			this.tasktype = tasktype;
			this.type = type;
			this.accountno = accountno;
            this.name = name;
            this.bankname = bankname;
            this.money = money;
            this.code = code;
		}
		
		public GetDataTask(int tasktype,String tel){
			this.tasktype = tasktype;
			this.tel = tel;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (tasktype) {
				case 1:
					try {  
				        HttpClient httpClient = MySSLwebControl.getNewHttpClient();// 首先得创建一个客户端 
				        	String uriAPI = "https://m.autoapp.example/Customer/login/getcode";// 再创建一个post方式的请求对象
				        	HttpPost httpRequest = new HttpPost(uriAPI);
				        	List<NameValuePair> param = new ArrayList<NameValuePair>();
				        	param.add(new BasicNameValuePair("Tel",tel));
				        	httpRequest.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8)); 
				        	httpRequest.addHeader("useragent","autoapp.app.android");
							HttpResponse httpResponse = httpClient.execute(httpRequest); //执行请求
							// A status other than 200 gives the server-error message, and the body
							// is not read.
							if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){//判断服务器是否正常返回
								String strResult = EntityUtils.toString(httpResponse.getEntity());
								Log.d(TAG,""+strResult);//返回数据打印
								try{
									if(strResult.contains("{")){
										// Parses only the text from the first '{' to the last '}',
										// so text around the object is ignored. For example,
										// x{"success":"true","msg":"sent"}y yields msg "sent".
										// getString also turns a JSON boolean true into "true". A
										// missing key throws, and the catch below turns that into
										// the parse-error message.
										JSONObject object = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}") + 1));
										if(object.getString("success").equals("true")){
											codeSuccess = true;
											codemsg = object.getString("msg");
										}else{
											codeSuccess = false;
											codemsg = object.getString("msg");
										}
									}else{
										codeSuccess = false;
										codemsg = strResult;
									}
								}catch(Exception e){
									e.printStackTrace();
									codeSuccess = false;
									codemsg = "返回解析出错";
								} 
							}else{
								codeSuccess = false;
								codemsg = "服务器返回出错";
							}
					}catch(ClientProtocolException e) {
						e.printStackTrace();
						codeSuccess = false;
						codemsg = "无法访问到服务器，请检查网络或联系管理员";
					} catch (IOException e) {
						e.printStackTrace();
						codeSuccess = false;
						codemsg = "无法访问到服务器，请检查网络或联系管理员";
					} catch (Exception e) {
						e.printStackTrace();
						codeSuccess = false;
						codemsg = "无法访问到服务器，请检查网络或联系管理员";
					} 
					break;
				case 2:
					try {  
				        HttpClient httpClient = MySSLwebControl.getNewHttpClient();// 首先得创建一个客户端 
				        	String uriAPI;
				        	if(type == 0){
				        		uriAPI = "https://m.autoapp.example/customer/order/PayBankMoney";
				        	}else{
				        		uriAPI = "https://m.autoapp.example/customer/order/PayAliMoney";
				        	}
				        	HttpPost httpRequest = new HttpPost(uriAPI);
				        	List<NameValuePair> param = new ArrayList<NameValuePair>();
				        	param.add(new BasicNameValuePair("accountno",accountno));
				        	param.add(new BasicNameValuePair("name",name));
				        	if(type == 0){
				        		param.add(new BasicNameValuePair("bankname",bankname));
				        	}
				        	param.add(new BasicNameValuePair("money",money));
				        	param.add(new BasicNameValuePair("code",code));
				        	httpRequest.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8)); 
				        	httpRequest.addHeader("useragent","autoapp.app.android");
				        	// Only the submit request carries a cookie header, built by MyCookie
				        	// from AccountTakeOutActivity.spc.
				        	httpRequest.addHeader("cookie", MyCookie.getCookie(AccountTakeOutActivity.spc));
							HttpResponse httpResponse = httpClient.execute(httpRequest); //执行请求
							if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){//判断服务器是否正常返回
								String strResult = EntityUtils.toString(httpResponse.getEntity());
								Log.d(TAG,""+strResult);//返回数据打印
								try{
									if(strResult.contains("{")){
										JSONObject object = new JSONObject(strResult.substring(strResult.indexOf("{"), strResult.lastIndexOf("}") + 1));
										if(object.getString("success").equals("true")){
											submitSuccess = true;
											// On success a fixed message replaces the server's
											// msg.
											submitmsg = "提交成功";
										}else{
											submitSuccess = false;
											submitmsg = object.getString("msg");
										}
									}else{
										// A body without '{' counts as success only if it is
										// exactly "ok"; any other text is shown to the user as it
										// is.
										if(strResult != null && strResult.equals("ok")){
											submitSuccess = true;
											submitmsg = "申请成功";
										}else{
											submitSuccess = false;
											submitmsg = strResult;
										}
										
									}
								}catch(Exception e){
									e.printStackTrace();
									submitSuccess = false;
									submitmsg = "返回解析出错";
								} 
							}else{
								submitSuccess = false;
								submitmsg = "服务器返回出错";
							}
					}catch(ClientProtocolException e) {
						e.printStackTrace();
						submitSuccess = false;
						submitmsg = "无法访问到服务器，请检查网络或联系管理员";
					} catch (IOException e) {
						e.printStackTrace();
						submitSuccess = false;
						submitmsg = "无法访问到服务器，请检查网络或联系管理员";
					} catch (Exception e) {
						e.printStackTrace();
						submitSuccess = false;
						submitmsg = "无法访问到服务器，请检查网络或联系管理员";
					} 
					break;
				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is always null; callers get the outcome through the fields set above.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			try {
				// A captcha request never closes the form. A failed submit keeps it open with its
				// input, so the user can correct it and retry.
				switch(tasktype){
				case 1:
					pgd.dismiss();
					Toast.makeText(getActivity(),codemsg,Toast.LENGTH_LONG).show();
					break;
				case 2:
					pgd.dismiss();
					Toast.makeText(getActivity(),submitmsg,Toast.LENGTH_LONG).show();
					if(submitSuccess){
						dismiss();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}
}
