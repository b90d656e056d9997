/*
 * Static state for the car and area reminder screens, kept in two sets. The "0" set and
 * remindActivityList hold reminders already on record and are emptied by remindClear0. The "1" set
 * holds the selection being edited before it is submitted. In that set the key lists hold ids in
 * the same order as the row lists, and the add and remove methods keep the two in step. clear
 * resets the "1" set along with carList, arealist and HotCarList.
 */
package com.my.parameter;

import java.util.ArrayList;
import java.util.HashMap;

/*
 *  赛选校园，车源提醒信息
 */
public class saleRemindParameter {
	/*
	 * 车源提醒用到的，老标签：
	 * 用于 onActivityResult 返回传值
	 */
	public static final String CAR_children="children",CAR_dep="dep",CAR_id="id",//json-map+array
			CAR_letter="letter",CAR_name="name",CAR_pid="pid",//string
			CAR_pidName="pidName",CAR_price="price";//string
	/**
	 * The constant names differ from their values: ADDRESS_id reads "AreaID" and ADDRESS_name
	 * reads "AreaName" from an area row.
	 */
	public static final String ADDRESS_IsHot="IsHot",ADDRESS_IsSite="IsSite",ADDRESS_id="AreaID",//string
			ADDRESS_jc="jc",ADDRESS_name="AreaName",ADDRESS_parant="parant",//string
			ADDRESS_parantName="parantName",ADDRESS_parantPosition="parantPosition";//string
	public static ArrayList<HashMap<String, String>> remindCarList0=new ArrayList<HashMap<String,String>>(),//car
			remindAreaList0=new ArrayList<HashMap<String,String>>();
	public static ArrayList<String> keyCar0=new ArrayList<String>(),keyArea0=new ArrayList<String>();//id
	public static int remindPerson=0;
	/**
	 * Switches the screens between car-source reminders when true and activity reminders when
	 * false.
	 */
	public static boolean isRemind=true;//控制是车源提醒还是活动提醒
	/**
	 * Empties the recorded "0" set and remindActivityList, but leaves the "1" set and carList
	 * alone.
	 */
	public static void remindClear0(){
		keyCar0.clear();
		keyArea0.clear();
		remindCarList0.clear();
		remindAreaList0.clear();
		remindActivityList.clear();
	}
	/*
	 * 有记录的提醒参数，老标签：
	 */
	public static ArrayList<HashMap<String, String>> remindActivityList=new ArrayList<HashMap<String,String>>();
	/*
	 * 这个还要用来获取相应字段内容的显示
	 * 在提醒的主界面显示区分使用，老标签：
	 */
	public static ArrayList<HashMap<String, String>> carList=new ArrayList<HashMap<String,String>>(),
			arealist=new ArrayList<HashMap<String,String>>();
	/*
	 * 在勾选提交之前，实际与服务器交互起作用的参数，老标签：
	 * 对于它的list，都有点尴尬-cry，
	 * carList--补充了pidName字段--加了新map作记录比较
	 * remindCarList--->actual 
	 * keyCar--->car[id]--->remindCarList
	 * 以下区域的参数一样。
	 * addRemindArea
	 * removeRemindArea
	 * addRemindCar
	 * removeRemindCar
	 */
	public static ArrayList<HashMap<String, String>> remindCarList1=new ArrayList<HashMap<String,String>>(),//car
			remindAreaList1=new ArrayList<HashMap<String,String>>();
	/**
	 * keyCar1.get(i) is the CAR_id of remindCarList1.get(i), and keyArea1 pairs with
	 * remindAreaList1 the same way.
	 */
	public static ArrayList<String> keyCar1=new ArrayList<String>(),keyArea1=new ArrayList<String>();//id
	public static void addRemindCar(HashMap<String, String> car){
		if (car!=null && !car.isEmpty()) {
			// Cars are de-duplicated by id, so a second car with the same id is ignored; a car
			// with no id stores a null key, which blocks any further car without an id.
			if (!keyCar1.contains(car.get(CAR_id))) {
				keyCar1.add(car.get(CAR_id));
				remindCarList1.add(car);
			}
		}
	}
	public static void removeRemindCar(HashMap<String, String> car){
		if (car!=null && !car.isEmpty()) {
			if (keyCar1.contains(car.get(CAR_id))) {
				// The same index is removed from both lists, which keeps keys and rows aligned;
				// removing by int index removes the position, not the value.
				int position=keyCar1.indexOf(car.get(CAR_id));
				remindCarList1.remove(position);
				keyCar1.remove(position);
			}
		}
	}
	public static void addRemindArea(HashMap<String, String> area){
		if (area!=null && !area.isEmpty()) {
			// Areas are de-duplicated by their AreaID value in the same way as cars.
			if (!keyArea1.contains(area.get(ADDRESS_id))) {
				keyArea1.add(area.get(ADDRESS_id));
				remindAreaList1.add(area);
			}
		}
	}
	public static void removeRemindArea(HashMap<String, String> area){
		if (area!=null && !area.isEmpty()) {
			if (keyArea1.contains(area.get(ADDRESS_id))) {
				// Removes the row and its key at the same position, so the two lists stay
				// parallel.
				int position=keyArea1.indexOf(area.get(ADDRESS_id));
				remindAreaList1.remove(position);
				keyArea1.remove(position);
			}
		}
	}
	/**
	 * Does not touch the "0" set or remindActivityList; remindClear0 handles those.
	 */
	public static void clear(){
		carList.clear();
		arealist.clear();
		remindCarList1.clear();
		remindAreaList1.clear();
		keyCar1.clear();
		keyArea1.clear();
		HotCarList.clear();
	}
	
	/*
	 * 热门车型，有记录的提醒参数
	 */
	public static ArrayList<HashMap<String, String>> HotCarList=new ArrayList<HashMap<String,String>>();
	
}
