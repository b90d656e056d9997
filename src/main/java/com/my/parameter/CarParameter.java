/*
 * Keeps two shared static car lists: carListone for the top level, and carListtwo for children
 * gathered from a map keyed by parent id. setCarList type 1 copies the given list into carListone.
 * Types 2 and 3 rebuild carListtwo from the parents in list, and clear(1) empties both lists while
 * clear(2) empties only the lower one.
 */
package com.my.parameter;

import java.util.ArrayList;
import java.util.HashMap;

public class CarParameter {
	public static final String CAR_id="id";
	public static final String CAR_name="name";
	public static final String CAR_letter="letter";
	public static final String CAR_dep="dep";
	public static final String CAR_pid="pid";
	public static final String CAR_pidName="pidName";
	public static final String CAR_price="price";
	public static final String CAR_children="children";
	
	public static ArrayList<HashMap<String,String>> carListone=new ArrayList<HashMap<String,String>>();
	public static ArrayList<HashMap<String,String>> carListtwo=new ArrayList<HashMap<String,String>>();
	
	//按层级设置车型列表，二、三级列表记录上级名称
	public static void setCarList(int type,ArrayList<HashMap<String,String>> list,HashMap<String,ArrayList<HashMap<String,String>>> maplist){
		// Types 2 and 3 run the same steps. Each parent's children come from maplist by CAR_id,
		// get CAR_pidName set in place, then are appended. A parent with no maplist entry adds none.
		try {
			switch (type) {
			case 1:
				carListone.clear();
				// A null list throws here, and the catch then leaves carListone empty after the
				// clear.
				if(!list.isEmpty()){
					carListone.addAll(list);
				}
				break;
			case 2:
				carListtwo.clear();
				if(!list.isEmpty()&&!maplist.isEmpty()){	    	
					for(int i=0;i<list.size();i++){
						if(maplist.get(list.get(i).get(CAR_id))!=null&&!maplist.get(list.get(i).get(CAR_id)).isEmpty()){
							for(int j=0;j<maplist.get(list.get(i).get(CAR_id)).size();j++){
								// E.g. parent {id "5", name "X"} with maplist entry "5" holding
								// two children: both get pidName "X" and are appended in parent
								// order; the child maps are changed in place, so maplist's holders
								// see the new key.
								maplist.get(list.get(i).get(CAR_id)).get(j).put(CAR_pidName,list.get(i).get(CAR_name));
							}
							carListtwo.addAll(maplist.get(list.get(i).get(CAR_id)));
						}
					}
				}
				break;
			case 3:
				carListtwo.clear();
				if(!list.isEmpty()&&!maplist.isEmpty()){
					for(int i=0;i<list.size();i++){
						if(maplist.get(list.get(i).get(CAR_id))!=null&&!maplist.get(list.get(i).get(CAR_id)).isEmpty()){
							for(int j=0;j<maplist.get(list.get(i).get(CAR_id)).size();j++){
								maplist.get(list.get(i).get(CAR_id)).get(j).put(CAR_pidName,list.get(i).get(CAR_name));
							}
							carListtwo.addAll(maplist.get(list.get(i).get(CAR_id)));
						}
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	//清空列表
	public static void clear(int type){
		try {
			// Any other type value does nothing.
			switch (type) {
			case 1:
				carListone.clear();
				carListtwo.clear();
				break;
			case 2:
				carListtwo.clear();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
