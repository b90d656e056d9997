/*
 * Shows an order's title, contact details, model and price in a dialog and passes close and
 * confirm clicks to a DialogListener. The caller sets the data and the listener with the chainable
 * setContent and setOnListener before the view is created. Neither click dismisses the dialog
 * here, so the listener has to do it.
 */
package com.my.dialogFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.MyString;
import com.my.wisdomcity.haoche.R;

import java.util.HashMap;

public class OrderCancelDialogFrament extends DialogFragment {

	private String TAG = "OrderCancelDialogFrament";
	/**
	 * Starts empty so that, if setContent is never called, onCreateView leaves the text views as
	 * the layout defines them.
	 */
	private HashMap<String, String> map = new HashMap<String,String>();
	private TextView tsaleName,tsaleContent,tPrice;
	private ImageView imageClose;
	private Button bsumbit;
	/**
	 * When no listener is set, both the close icon and the submit button do nothing.
	 */
	DialogListener mListener = null;
	
	public interface DialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }
	
	public OrderCancelDialogFrament() {
        // Empty constructor required for DialogFragment
    }
	
	/**
	 * Stores the given map itself and reads it only in onCreateView, so it must be set before the
	 * dialog is shown.
	 */
	public OrderCancelDialogFrament setContent(HashMap<String, String> map){
		this.map = map;
		return this;
    }
	
	public OrderCancelDialogFrament setOnListener(DialogListener listener) {
		mListener = listener;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_cancel, container, false);
        tsaleName = (TextView) view.findViewById(R.id.order_cancel_saleName);
        tsaleContent = (TextView) view.findViewById(R.id.order_cancel_saleContent);
        tPrice = (TextView) view.findViewById(R.id.order_cancel_price);
        imageClose = (ImageView) view.findViewById(R.id.order_cancel_close);
        bsumbit = (Button) view.findViewById(R.id.order_cancel_sumbit);
        
		if(!map.isEmpty()) {
			tsaleName.setText(map.get("Title"));
			// The &nbsp; runs pad two- and three-character labels to line up with the
			// four-character ones. The keys used are Title, TrueName, Tel, Intention and Price.
			String content = "<font>姓&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;名:"+map.get("TrueName")+"</font><br>";
			content += "<font>电&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;话:"+map.get("Tel")+"</font><br>";
			content += "<font>下定车型:"+map.get("Intention")+"</font><br>";
			// Price appears twice, here as the deposit line and again in tPrice as the cash
			// amount.
			content += "<font>保&nbsp;&nbsp;证&nbsp;&nbsp;金:<font><font color=\"#FF0000\">￥"+MyString.doubleDelzero(map.get("Price"))+"</font>";
			
			tsaleContent.setText(Html.fromHtml(content));
			tPrice.setText(Html.fromHtml("现金:"+"<font color=\"#FF0000\">￥"+MyString.doubleDelzero(map.get("Price"))+"</font>"));
		}
		
		imageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onDialogNegativeClick(OrderCancelDialogFrament.this);
				}
			}
		});
		
		bsumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onDialogPositiveClick(OrderCancelDialogFrament.this);
				}
			}
		});
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not close the dialog, so apart from the back key it closes only
        // through the listener.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
	
}
