/*
 * Single lazily created instance holding one shared list of product rows, each row a
 * string-to-string map, plus key names and integer codes for list operations and status. Callers
 * get the instance through getProduct, then replace the list with setProductList, append with
 * addProductList, or empty it with clear.
 */
package com.my.parameter;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductParameter {
	private ProductParameter() {}
	private static ProductParameter product=null;
	public static ProductParameter getProduct(){
		if (product==null) {
			// Created only on the first call; later calls return this same object.
			product=new ProductParameter();
		}
		return product;
	}
	
	/*
	 *用于product传值和存储
	 */
	public ArrayList<HashMap<String, String>> productList=new ArrayList<HashMap<String,String>>();
	public void setProductList(
			ArrayList<HashMap<String, String>> productList) {
		try {
			if (productList!=null && !productList.isEmpty()) {
				this.productList.clear();
				this.productList.addAll(productList);
			}
			else {
				this.productList.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Appends after the existing rows with no duplicate check, and a null or empty argument leaves
	 * the list as it was.
	 */
	public void addProductList(
			ArrayList<HashMap<String, String>> productList) {
		try {
			if (productList!=null && !productList.isEmpty()) {
				this.productList.addAll(productList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void clear(){
		try {
			productList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 列表操作相关的参数
	 */
	public static final String OPERATE = "operate"; //string
	public static final String OPERATEVALUSE = "operatevalue"; //string
	public static final String MESSAGE = "message"; //string

	/**
	 * Value shared with Success, so the two codes can only be told apart by which key they are
	 * stored under.
	 */
	public static final int OperateAddMore = 1;
	
	//状态标记
	public static final int Success = 1;
	public static final int Fail = 2;
}
