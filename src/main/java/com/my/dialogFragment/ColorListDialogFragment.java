package com.my.dialogFragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A plain notice opened from ColorListFragment; its one button closes it.
 */
public class ColorListDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage("颜色列表来自 res/xml/color.xml")
				.setPositiveButton("确定", null)
				.create();
	}
}
