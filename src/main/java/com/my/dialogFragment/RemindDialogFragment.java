/*
 * Shows HTML-formatted text in a dialog with an OK button and an optional cancel button, and
 * passes button clicks and key presses to a caller-supplied listener. The caller sets content,
 * cancel visibility and listener through the chained setters, which must run before the view is
 * created because onCreateView reads those fields once. onCreateDialog builds a dialog with no
 * title, routes every key event to the listener and blocks cancelling by an outside tap. The
 * buttons do not dismiss the dialog on their own, so closing it is left to the listener.
 */
package com.my.dialogFragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.wisdomcity.haoche.R;

public class RemindDialogFragment extends DialogFragment{
 
	/**
	 * Commits with commitAllowingStateLoss, so showing after the host has saved its state does not
	 * throw; the added fragment may then be lost if that state is restored.
	 */
	public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
	}
	
	/**
	 * The boolean from onKeyListener becomes the dialog's key result: true consumes the key and
	 * false lets the dialog handle it, for example back cancelling it.
	 */
	public interface NoticeDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
        public boolean onKeyListener(int keyCode);
    }
    private String contentHtml = "";

    public RemindDialogFragment setContent(String contentHtml) {
     this.contentHtml = contentHtml;
     return this;
     }
    
    private boolean isShowCancel=true;
    
    public RemindDialogFragment setShowCancel(boolean isShowCancel){
    	this.isShowCancel=isShowCancel;
    	return this;
    }
    
    /**
     * With no listener, both buttons do nothing and key events fall through to the dialog's
     * default handling.
     */
    NoticeDialogListener mListener = null;
 
    public RemindDialogFragment setOnListener(NoticeDialogListener listener) {
    	this.mListener=listener;
	    return this;
    }
 
    private LinearLayout cancelLayout;
    private LinearLayout okLayout;
    private TextView content;
    private TextView cancel;
    private TextView ok;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.reminddialogfragment, container, false);
			cancelLayout=(LinearLayout) view.findViewById(R.id.reminddialogfragment_cancelLayout);
			okLayout=(LinearLayout) view.findViewById(R.id.reminddialogfragment_okLayout);
			content=(TextView) view.findViewById(R.id.reminddialogfragment_content);
			cancel=(TextView) view.findViewById(R.id.reminddialogfragment_cancel);
			ok=(TextView) view.findViewById(R.id.reminddialogfragment_ok);
			// Html.fromHtml turns markup in the content into styled text; the empty default leaves
			// the text blank.
			content.setText(Html.fromHtml(contentHtml));
			if(isShowCancel){
				cancelLayout.setVisibility(View.VISIBLE);
			}else{
				// GONE rather than INVISIBLE, so the hidden cancel area takes no space in the
				// layout.
				cancelLayout.setVisibility(View.GONE);
			}
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener!=null){
						 mListener.onDialogNegativeClick(RemindDialogFragment.this);
					}
				}
			});
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener!=null)
					 mListener.onDialogPositiveClick(RemindDialogFragment.this);
				}
			});
            return view;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// Android calls this for each key event, both down and up, but only the key code
				// is passed on, so one press can reach the listener twice.
				return mListener!=null?mListener.onKeyListener(keyCode):false;
			}
 	    });
        // An outside tap cannot close the dialog, so the key listener and the buttons are the only
        // ways out.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
