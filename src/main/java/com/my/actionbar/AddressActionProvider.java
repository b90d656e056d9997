/*
 * Supplies an action-bar submenu listing nine fixed place names. Because hasSubMenu returns true,
 * the framework calls onPrepareSubMenu before showing the submenu, and picking an entry shows that
 * name in a long toast.
 */
package com.my.actionbar;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

public class AddressActionProvider extends ActionProvider {
private String[] addresses={"福州","厦门","漳州","泉州","龙岩","石狮","晋江","莆田","福清"};
private Context context;
	public AddressActionProvider(Context context) {
		super(context);
		this.context=context;
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Clearing first keeps the nine entries from piling up again each time the submenu is
        // prepared.
        subMenu.clear();
        for(final String address:addresses)
        subMenu.add(address).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Toast.makeText(context, address, Toast.LENGTH_LONG).show();
				return true;
			}});
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }


	
}
