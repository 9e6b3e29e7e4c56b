package com.lenovo.cloudPrint.crm;

/**
 * 基类数据包bean
 *
 */
public abstract class BaseDataBean {
		
	/**
	 * Declaring toString abstract forces every concrete subclass to supply its own text instead of
	 * Object's.
	 */
	public BaseDataBean(){
		//empty constructor do
	}
	
	/**
	 * 字符化抽象方法, 子类必须实现
	 */
	public abstract String toString();
}
