/*
 * Plain holder for a printer's integer id and name, with getter and setter pairs.
 */
package com.lenovo.cloudPrint.util;

class Printer {
	
	private int _Id;
	private String printername;
	
	
	public int get_Id() {
		return _Id;
	}
	public void set_Id(int _Id) {
		this._Id = _Id;
	}
	public String getPrintername() {
		return printername;
	}
	public void setPrintername(String printername) {
		this.printername = printername;
	}

}
